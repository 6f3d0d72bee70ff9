/*
 * Checks that UserPreferencesRepository, and the album and people repositories that keep their
 * records in it, hold values across new instances over the same DataStore file. Each test writes
 * through one instance and reads through another, so a value held only in memory would fail. The
 * first test ends its store's scope before reopening the file. The album and people tests share
 * one store between a writer and a later reader.
 */
package com.caltarex.gallery.data

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.data.repository.AlbumRepository
import com.caltarex.gallery.data.repository.PeopleRepository
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesAndStoredJsonTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Each call opens a new DataStore over the same file, and DataStore allows one active store
     * per file, so every test calls this at most once.
     */
    private fun prefs() = UserPreferencesRepository(PreferenceDataStoreFactory.create { File(tmp.root, "p.preferences_pb") })

    @Test
    fun preferencesSurviveANewRepositoryOverTheSameFile() = runBlocking {
        val file = File(tmp.root, "user.preferences_pb")
        // Giving the first store's scope its own Job makes it cancellable, and the second store
        // may open the file only after that scope ends.
        val job = Job()
        val first = UserPreferencesRepository(PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + job)) { file })
        // Surrounding spaces are trimmed, so the second store reads "Ada".
        first.setUserName("  Ada ")
        first.setOnboardingCompleted(true)
        first.setThemeMode(ThemeMode.AMOLED_BLACK)
        // The favorite id, the trash id and the recent search are each read back unchanged by the
        // second store.
        first.toggleFavorite("img_1")
        first.moveToTrash(setOf("img_2"))
        first.addRecentSearch("beach")
        job.cancelAndJoin() // the first store lets go of the file

        // The second store runs over the same file with the default scope, so every value below is
        // read from disk.
        val second = UserPreferencesRepository(PreferenceDataStoreFactory.create { file })
        assertEquals("Ada", second.userName.first())
        assertTrue(second.isOnboardingCompleted.first())
        assertEquals(ThemeMode.AMOLED_BLACK, second.themeMode.first())
        assertEquals(setOf("img_1"), second.favoriteIds.first())
        assertEquals(setOf("img_2"), second.trashIds.first())
        assertEquals(listOf("beach"), second.recentSearches.first())

        // Sign-out forgets the name and sends the next start to onboarding.
        second.clearUserProfile()
        assertEquals("", second.userName.first())
        assertTrue(!second.isOnboardingCompleted.first())
    }

    @Test
    fun theAppsContextConstructorSharesOneStorePerFile() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Two repositories are built from the application context, and the second sees the first's
        // write at once.
        UserPreferencesRepository(app).setShowVideos(false)
        assertEquals(false, UserPreferencesRepository(app).showVideos.first())
    }

    @Test
    fun customAlbumsSurviveTheirJsonRoundTrip() = runBlocking {
        val prefs = prefs()
        val albums = AlbumRepository(prefs)
        // The name is padded with spaces and one id is listed twice.
        val trip = albums.createCustomAlbum(" Trip ", listOf("a", "b", "a"))
        val empty = albums.createCustomAlbum("")
        // Trace: [a, b, a] plus b and c, minus every a, reads back as [b, c], so neither the
        // repeated a nor the second b survives.
        albums.addMediaToAlbum(trip.id, listOf("b", "c"))
        albums.removeMediaFromAlbum(trip.id, listOf("a"))

        // A new AlbumRepository over the same store is used, so the albums come from storage
        // rather than from the first instance.
        val read = AlbumRepository(prefs).customAlbums.first()
        // The album created second is listed first.
        assertEquals(listOf(empty.id, trip.id), read.map { it.id })
        assertEquals(empty, read[0]) // "New Album" without media: its null cover stays null
        assertEquals("Trip", read[1].name)
        assertEquals(listOf("b", "c"), read[1].mediaIds)
        assertEquals("b", read[1].coverUri) // the removed cover falls to the first remaining id
        // The creation time is kept exactly through storage.
        assertEquals(trip.createdAt, read[1].createdAt)
    }

    @Test
    fun peopleSurviveTheirJsonRoundTripAndAutoClustersOnlyWhileNoneIsStored() = runBlocking {
        // Three near-identical selfies, all 1080x1350 in Camera and dated 1 to 3.
        val media = (1..3).map {
            MediaItem(id = "p$it", uri = "content://media/$it", filename = "selfie_$it.jpg", type = MediaType.IMAGE,
                dateTaken = it.toLong(), width = 1080, height = 1350, fileSize = 10, album = "Camera")
        }
        val people = PeopleRepository(prefs())
        val auto = people.getPeople(media).first()
        // With nothing stored, getPeople groups the three into a single generated person.
        assertEquals(listOf("Person 1"), auto.map { it.name })

        val ann = people.createPerson("Ann", listOf("p2", "p3"))
        people.renamePerson(ann.id, " Anna ")
        people.setPersonCover(ann.id, "p3")
        // Once a person is stored, only stored people are returned: a single result, with no
        // generated one.
        val stored = people.getPeople(media).first().single()
        assertEquals(ann.id, stored.id)
        // The rename is trimmed.
        assertEquals("Anna", stored.name)
        assertEquals("p3", stored.coverItem?.id)
        // The count follows the two media ids given at creation, not the three images passed in.
        assertEquals(2, stored.photoCount)
        assertEquals(listOf("p2", "p3"), stored.mediaIds)
    }
}
