/*
 * Exercises the in-memory FakeMediaRepository through one running scenario, reading each flow once
 * with first() after every call. The same item is favorited, trashed, restored and then deleted.
 * The order of calls therefore matters, because each assertion depends on the state the previous
 * step left behind.
 */
package com.caltarex.gallery.data

import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.repository.FakeMediaRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The in-memory MediaRepository over the demo library. */
class FakeMediaRepositoryTest {
    @Test
    fun demoLibraryBrowsesFavoritesTrashesAndSearches() = runBlocking {
        val repo = FakeMediaRepository()
        val timeline = repo.getMediaItems(MediaFilterType.ALL).first()
        assertTrue(timeline.isNotEmpty())
        // The timeline equals its own descending sort, so the demo timeline is already ordered
        // newest first.
        assertEquals(timeline.sortedByDescending { it.dateTaken }, timeline)
        assertTrue(repo.getMediaItems(MediaFilterType.VIDEOS).first().all { it.type == MediaType.VIDEO })

        // Favorites and Videos lead the albums, then the folders, largest first.
        val albums = repo.albums.first()
        assertEquals(listOf("Favorites", "Videos"), albums.take(2).map { it.name })
        val folders = albums.drop(2).map { it.itemCount }
        // The folder albums after the first two must be in non-increasing item count.
        assertEquals(folders.sortedDescending(), folders)

        // The item comes from the untouched timeline and is not yet a favorite, so a single toggle
        // makes it one.
        val item = timeline.first { !it.isFavorite }
        repo.toggleFavorite(item.id)
        assertTrue(repo.favorites.first().any { it.id == item.id })

        repo.moveToTrash(setOf(item.id))
        assertEquals(listOf(item.id), repo.trash.first().map { it.id })
        assertTrue(repo.getMediaItems(MediaFilterType.ALL).first().none { it.id == item.id })
        repo.restoreFromTrash(setOf(item.id))
        assertTrue(repo.trash.first().isEmpty())
        repo.moveToTrash(setOf(item.id))
        repo.emptyTrash()
        // After emptying, the item is gone for good, and looking it up emits null.
        assertTrue(repo.getMediaItem(item.id).first() == null)

        // This item is picked from the first timeline and differs from the deleted one, so it
        // still exists.
        val other = timeline.first { it.id != item.id }
        // The first eight characters of a filename are enough to find the item.
        assertTrue(repo.searchMedia(other.filename.take(8)).first().any { it.id == other.id })
        // A blank query yields nothing rather than the whole library.
        assertTrue(repo.searchMedia("  ").first().isEmpty())
    }
}
