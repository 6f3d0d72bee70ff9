/*
 * Runs DeviceMediaRepository against a real folder of sample files served through a MediaStore
 * stub, with media permissions granted through Robolectric. setUp writes the files, installs the
 * stub and opens a fresh preferences file for each test. That store is shared by the repository
 * and the test, which reads vault ids from it and writes to it directly. Each test first waits in
 * loaded() until the timeline holds one item per file on disk. It then drives the repository and
 * awaits the flow emission that reflects each change, checking results against the files
 * themselves.
 */
package com.caltarex.gallery.data

import android.Manifest
import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaType.IMAGE
import com.caltarex.gallery.data.model.MediaType.VIDEO
import com.caltarex.gallery.data.repository.DeviceMediaRepository
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import com.caltarex.gallery.stubs.MediaStoreStub
import com.caltarex.gallery.stubs.SampleMedia
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceMediaRepositoryTest {
    /**
     * Each test gets its own temporary folder, deleted afterwards, which holds both the media tree
     * and the preferences file.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var root: File
    private lateinit var prefs: UserPreferencesRepository
    private lateinit var repo: DeviceMediaRepository

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Both media read permissions are granted on the application before the repository is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        root = tmp.newFolder("media")
        SampleMedia.writeTo(root)
        // The stub is installed after the files are written, and the timeline is later expected to
        // list exactly the files under root.
        MediaStoreStub.install(root)
        // The preferences file sits beside the media folder, so each test starts from an empty
        // store.
        prefs = UserPreferencesRepository(PreferenceDataStoreFactory.create { File(tmp.root, "p.preferences_pb") })
        repo = DeviceMediaRepository(app, prefs)
    }

    /**
     * This is a getter, so every read walks the disk again and sees files deleted during the test.
     */
    private val files get() = root.walk().filter { it.isFile }.toList()
    /**
     * Suspends until the flow emits a value that passes test; after 10 s withTimeout throws, so
     * the test fails instead of hanging.
     */
    private suspend fun <T> Flow<T>.await(test: (T) -> Boolean): T = withTimeout(10_000) { first(test) }
    /**
     * The vault ids flow is passed in so that vaulted items are left out of the timeline.
     */
    private fun timeline() = repo.getMediaSortedByDateDesc(MediaFilterType.ALL, prefs.vaultMediaIds)
    /**
     * Earlier, smaller emissions are skipped, and the timeline counts as loaded once it has one
     * item per file.
     */
    private suspend fun loaded() = timeline().await { it.size == files.size }

    @Test
    fun timelineIsNewestFirstWithFiltersAlbumsAndSearch() = runBlocking {
        val items = loaded()
        // The timeline order must match the files' modification times, newest first.
        assertEquals(files.sortedByDescending { it.lastModified() }.map { it.name }, items.map { it.filename })

        val photos = repo.getMediaItems(MediaFilterType.PHOTOS).first()
        val videos = repo.getMediaItems(MediaFilterType.VIDEOS).first()
        assertTrue(photos.all { it.type == IMAGE } && videos.all { it.type == VIDEO } && videos.isNotEmpty())
        // Every item is either a photo or a video, so the two filtered lists together cover the
        // whole timeline.
        assertEquals(items.size, photos.size + videos.size)

        val buckets = files.groupBy { it.parentFile!!.name }
        // Albums must match the parent folders by name and by item count.
        assertEquals(buckets.mapValues { it.value.size }, repo.albums.first().associate { it.name to it.itemCount })
        val (bucket, inBucket) = buckets.entries.first()
        // Searching for a folder's name returns exactly that folder's files.
        assertEquals(inBucket.map { it.name }.toSet(), repo.searchMedia(bucket, prefs.vaultMediaIds).first().map { it.filename }.toSet())
    }

    @Test
    fun favoritesTrashRestoreAndEmptyTrash() = runBlocking {
        val items = loaded()
        // Takes the first two timeline items: one to favorite, one to delete for good.
        val (fav, gone) = items
        repo.toggleFavorite(fav.id)
        assertEquals(listOf(fav.id), repo.favorites.await { it.isNotEmpty() }.map { it.id })

        repo.moveToTrash(setOf(fav.id, gone.id))
        assertEquals(setOf(fav.id, gone.id), repo.trash.await { it.size == 2 }.map { it.id }.toSet())
        // While trashed, both items leave the timeline, and the favorite also leaves Favorites.
        assertTrue(timeline().first().none { it.id == fav.id || it.id == gone.id })
        assertTrue(repo.favorites.first().isEmpty())

        repo.restoreFromTrash(setOf(fav.id))
        // Restoring brings the item back into Favorites, so its favorite flag outlived its time in
        // the trash.
        assertEquals(listOf(fav.id), repo.favorites.await { it.isNotEmpty() }.map { it.id })

        repo.emptyTrash() // deletes the trashed file through MediaStore
        // Only gone was still trashed, so emptying removes one item from the timeline and one file
        // from disk.
        val left = timeline().await { it.size == items.size - 1 }
        assertTrue(left.none { it.id == gone.id })
        assertTrue(repo.trash.first().isEmpty())
        assertEquals(items.size - 1, files.size)
    }

    @Test
    fun hiddenVideosAndVaultedItemsLeaveTimelineAndSearch() = runBlocking {
        val items = loaded()
        val photo = items.first { it.type == IMAGE }
        prefs.addToVault(setOf(photo.id))
        repo.setShowVideos(false)
        // Waits for an emission with no videos and without the vaulted photo, since both changes
        // reach the timeline asynchronously.
        val shown = timeline().await { l -> l.none { it.type == VIDEO || it.id == photo.id } }
        // Only the other images remain, one fewer than the image count.
        assertEquals(items.count { it.type == IMAGE } - 1, shown.size)
        // A search for the vaulted photo's exact filename finds nothing.
        assertTrue(repo.searchMedia(photo.filename, prefs.vaultMediaIds).first().isEmpty())
    }
}
