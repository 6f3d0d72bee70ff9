/*
 * Sorts media items newest first: comparing b's dateTaken to a's reverses the natural order.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import kotlin.comparisons.compareValues

class DateTakenDescendingComparator : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int = compareValues(b.dateTaken, a.dateTaken)
}
