package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.Album

/** Sorts albums by item count, largest first. */
internal class AlbumsByItemCountDescending : Comparator<Album> {
    /**
     * The arguments are swapped to sort descending. Equal counts return 0, so a stable sort keeps
     * their order.
     */
    override fun compare(a: Album, b: Album): Int =
        compareValues(b.itemCount, a.itemCount)
}
