/*
 * Reads every image and video from MediaStore into one list sorted newest first and serves
 * filtered views of it as flows. refreshMedia and a ContentObserver both push into a debounced
 * trigger, whose collector reruns the query and stores the result in rawMediaState. Each read flow
 * combines that list with the favorite, trash and show-videos values from
 * UserPreferencesRepository and passes them through filterMedia. Favorite and trash marks live
 * only in preferences; permanentlyDelete removes the files through the ContentResolver and then
 * takes the deleted ids out of trash. Settings such as theme, grid columns and user name go
 * straight to preferences.
 */
package com.caltarex.gallery.data.repository

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.util.PermissionHelper
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Implements MediaRepository over MediaStore. Every flow it returns rebuilds its view from the
 * shared rawMediaState, so views from separate calls see the same query result.
 */
class DeviceMediaRepository(
    private val context: Context,
    internal val preferences: UserPreferencesRepository
) : MediaRepository {

    internal val contentResolver: ContentResolver = context.contentResolver

    /**
     * SupervisorJob keeps one failing child from cancelling the scope. Without it, a crash in the
     * refresh collector would stop all later refreshes.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * replay = 1 keeps the emission made at the end of init even if the launched collector has not
     * subscribed yet. extraBufferCapacity lets tryEmit succeed without suspending while the
     * collector is busy.
     */
    private val refreshTrigger = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    /** Null until the first MediaStore query has run, so no reader takes the empty start for the library. */
    internal val rawMediaState = MutableStateFlow<List<MediaItem>?>(null)

    /**
     * Runs onChange on the main looper. It only emits a trigger, so no query runs on the main
     * thread.
     */
    private val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // A batch import fires many changes in a row. The 250 ms debounce in init folds them
            // into one query.
            refreshMedia()
        }
    }

    init {
        try {
            // notifyForDescendants = true makes changes to single item URIs under the collection,
            // such as a deleted row, also reach onChange.
            contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                contentObserver
            )
            contentResolver.registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true,
                contentObserver
            )
        } catch (e: SecurityException) {
            // Without media access the observers are simply not registered
        }

        // debounce waits for 250 ms with no new trigger, and collectLatest cancels a query still
        // running when a newer trigger arrives. For example, triggers at 0, 100 and 200 ms lead to
        // one query at about 450 ms.
        repositoryScope.launch {
            refreshTrigger
                .debounce(250L)
                .collectLatest {
                    // The first assignment replaces null, which releases every filterNotNull
                    // reader. An empty list still counts as a loaded library.
                    rawMediaState.value = queryRawDeviceMedia()
                }
        }

        // Queues the first load, which the replay slot holds until the collector above subscribes.
        refreshMedia()
    }

    override fun refreshMedia() {
        refreshTrigger.tryEmit(Unit)
    }

    /**
     * Runs the image query and then the video query, each in its own try, so a failure in one
     * still returns the other's rows. It returns an empty list when no media access has been
     * granted, and the merged result is re-sorted at the end.
     */
    internal suspend fun queryRawDeviceMedia(): List<MediaItem> = withContext(Dispatchers.IO) {
        val hasPermission = PermissionHelper.checkPermissionStatus(context).hasAnyAccess
        if (!hasPermission) {
            return@withContext emptyList<MediaItem>()
        }

        val collectedItems = mutableListOf<MediaItem>()

        val imageProjection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )

        val imageSortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC, ${MediaStore.Images.Media.DATE_MODIFIED} DESC"

        try {
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection,
                null,
                null,
                imageSortOrder
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                // DISPLAY_NAME and SIZE are required: if either column is missing,
                // getColumnIndexOrThrow throws, the catch below runs and no image rows are added.
                // The optional columns use getColumnIndex, which returns -1 instead.
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                val dateModifiedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                val dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
                val heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)
                val bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    val deviceId = cursor.getLong(idColumn)
                    // When the row has no display name, one is built from the row id, for example
                    // id 7 gives "IMG_7.jpg".
                    val name = cursor.getString(nameColumn) ?: "IMG_$deviceId.jpg"

                    // date_taken is in milliseconds, the fallbacks are in seconds
                    var timestamp = if (dateTakenColumn != -1) cursor.getLong(dateTakenColumn) else 0L
                    // The fallbacks are scaled by 1000 to match DATE_TAKEN. For example,
                    // DATE_TAKEN 0 with DATE_MODIFIED 5 gives a timestamp of 5000.
                    if (timestamp <= 0L && dateModifiedColumn != -1) {
                        timestamp = cursor.getLong(dateModifiedColumn) * 1000L
                    }
                    if (timestamp <= 0L && dateAddedColumn != -1) {
                        timestamp = cursor.getLong(dateAddedColumn) * 1000L
                    }
                    if (timestamp <= 0L) {
                        // When no usable date exists, the item gets the current time, which places
                        // it at the top of the newest-first list.
                        timestamp = System.currentTimeMillis()
                    }

                    val size = cursor.getLong(sizeColumn)
                    // 1920 and 1080 are used when the column is absent. A value of zero or below
                    // is replaced again when the MediaItem is built.
                    val width = if (widthColumn != -1) cursor.getInt(widthColumn) else 1920
                    val height = if (heightColumn != -1) cursor.getInt(heightColumn) else 1080
                    // The elvis operator sits inside the first branch, so both a missing column
                    // and a null bucket name give "Camera".
                    val album = if (bucketColumn != -1) cursor.getString(bucketColumn) ?: "Camera" else "Camera"

                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        deviceId
                    ).toString()

                    // The "img_" prefix is what permanentlyDelete and createDeletePendingIntent
                    // read to choose the images collection when rebuilding the URI. title drops
                    // only the last extension: "a.b.jpg" gives "a.b", and a name with no dot stays
                    // whole.
                    collectedItems.add(
                        MediaItem(
                            id = "img_$deviceId",
                            uri = contentUri,
                            name = name,
                            type = MediaType.IMAGE,
                            timestamp = timestamp,
                            duration = 0L,
                            width = if (width > 0) width else 1920,
                            height = if (height > 0) height else 1080,
                            size = size,
                            albumId = album,
                            title = name.substringBeforeLast('.')
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Rows added before the exception stay in collectedItems, so a cursor failure partway
            // through keeps the earlier images.
            e.printStackTrace()
        }

        val videoProjection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        )

        val videoSortOrder = "${MediaStore.Video.Media.DATE_TAKEN} DESC, ${MediaStore.Video.Media.DATE_MODIFIED} DESC"

        try {
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection,
                null,
                null,
                videoSortOrder
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val dateTakenColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)
                val dateModifiedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)
                val dateAddedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val widthColumn = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)
                val heightColumn = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)
                val durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
                val bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    val deviceId = cursor.getLong(idColumn)
                    // As with images, a missing name is built from the row id, for example id 9
                    // gives "VID_9.mp4".
                    val name = cursor.getString(nameColumn) ?: "VID_$deviceId.mp4"

                    var timestamp = if (dateTakenColumn != -1) cursor.getLong(dateTakenColumn) else 0L
                    if (timestamp <= 0L && dateModifiedColumn != -1) {
                        timestamp = cursor.getLong(dateModifiedColumn) * 1000L
                    }
                    if (timestamp <= 0L && dateAddedColumn != -1) {
                        timestamp = cursor.getLong(dateAddedColumn) * 1000L
                    }
                    if (timestamp <= 0L) {
                        timestamp = System.currentTimeMillis()
                    }

                    val size = cursor.getLong(sizeColumn)
                    val width = if (widthColumn != -1) cursor.getInt(widthColumn) else 1920
                    val height = if (heightColumn != -1) cursor.getInt(heightColumn) else 1080
                    // Stores DURATION as read, or 0 when the column is absent. Image items always
                    // carry 0.
                    val duration = if (durationColumn != -1) cursor.getLong(durationColumn) else 0L
                    // Missing or null bucket names group videos under "Videos" rather than under
                    // the images' "Camera".
                    val album = if (bucketColumn != -1) cursor.getString(bucketColumn) ?: "Videos" else "Videos"

                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        deviceId
                    ).toString()

                    // The "vid_" prefix sends deletion of this item to the video collection. Any
                    // other prefix is treated as an image there.
                    collectedItems.add(
                        MediaItem(
                            id = "vid_$deviceId",
                            uri = contentUri,
                            name = name,
                            type = MediaType.VIDEO,
                            timestamp = timestamp,
                            duration = duration,
                            width = if (width > 0) width else 1920,
                            height = if (height > 0) height else 1080,
                            size = size,
                            albumId = album,
                            title = name.substringBeforeLast('.')
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The sort is stable, so an image and a video with equal timestamps keep images first, the
        // order in which they were added.
        collectedItems.sortedByDescending { it.timestamp }
    }

    /**
     * Each call builds a fresh combine, so every caller runs its own filterMedia pass. Nothing is
     * emitted until rawMediaState is non-null and all three preference flows have produced a
     * value.
     */
    private fun getAllMediaFlow(): Flow<List<MediaItem>> {
        return combine(
            rawMediaState.filterNotNull(),
            preferences.favoriteIds,
            preferences.trashIds,
            preferences.showVideos,
        ) { raw, fav, trash, vids ->
            filterMedia(raw, fav, trash, vids)
        }.flowOn(Dispatchers.Default)
    }

    /**
     * Trashed items are dropped first. PHOTOS and VIDEOS then narrow by type, and every other
     * filter value returns all visible items.
     */
    override fun getMediaItems(filter: MediaFilterType): Flow<List<MediaItem>> {
        return getAllMediaFlow().map { items ->
            val visible = items.filter { !it.isInTrash }
            when (filter) {
                MediaFilterType.PHOTOS -> visible.filter { it.type == MediaType.IMAGE }
                MediaFilterType.VIDEOS -> visible.filter { it.type == MediaType.VIDEO }
                else -> visible
            }
        }
    }

    /**
     * Trashed items are not excluded here, so an item in trash can still be looked up by id. Emits
     * null when no item matches.
     */
    override fun getMediaItem(id: String): Flow<MediaItem?> {
        return getAllMediaFlow().map { items ->
            items.find { it.id == id }
        }
    }

    /**
     * groupBy keeps keys in first-seen order over a newest-first list, so albums are ordered by
     * their newest item and the cover is that newest item. Buckets that share a display name merge
     * into one album. Each group has at least one item, so first() does not throw.
     */
    override val albums: Flow<List<Album>> get() {
        return getAllMediaFlow().map { items ->
            items.filter { !it.isInTrash }
                .groupBy { it.albumId }
                .map { (albumName, albumItems) ->
                    Album(
                        name = albumName,
                        coverUri = albumItems.first().uri,
                        itemCount = albumItems.size
                    )
                }
        }
    }

    /**
     * Matches albumId exactly, so the name must be the bucket display name or a fallback such as
     * "Camera" or "Videos".
     */
    override fun getAlbumMedia(albumName: String, filter: MediaFilterType): Flow<List<MediaItem>> {
        return getAllMediaFlow().map { items ->
            val albumItems = items.filter { !it.isInTrash && it.albumId == albumName }
            when (filter) {
                MediaFilterType.PHOTOS -> albumItems.filter { it.type == MediaType.IMAGE }
                MediaFilterType.VIDEOS -> albumItems.filter { it.type == MediaType.VIDEO }
                else -> albumItems
            }
        }
    }

    /**
     * An item that is both favorite and trashed appears only in trash.
     */
    override val favorites: Flow<List<MediaItem>> get() {
        return getAllMediaFlow().map { items ->
            items.filter { it.isFavorite && !it.isInTrash }
        }
    }

    override val trash: Flow<List<MediaItem>> get() {
        return getAllMediaFlow().map { items ->
            items.filter { it.isInTrash }
        }
    }

    /**
     * Matches name or album as a case-insensitive substring. An empty query matches every item not
     * in trash, since every string contains the empty string.
     */
    override fun searchMedia(query: String): Flow<List<MediaItem>> {
        return getAllMediaFlow().map { items ->
            items.filter {
                !it.isInTrash &&
                    (it.name.contains(query, ignoreCase = true) || it.albumId.contains(query, ignoreCase = true))
            }
        }.flowOn(Dispatchers.Default)
    }

    /**
     * These four methods only change preference sets. The new values reach every open view through
     * the combine in getAllMediaFlow, without a new MediaStore query.
     */
    override suspend fun toggleFavorite(id: String) {
        preferences.toggleFavorite(id)
    }

    override suspend fun toggleFavorites(ids: Set<String>, makeFavorite: Boolean) {
        preferences.setFavorites(ids, makeFavorite)
    }

    override suspend fun moveToTrash(ids: Set<String>) {
        preferences.moveToTrash(ids)
    }

    override suspend fun restoreFromTrash(ids: Set<String>) {
        preferences.restoreFromTrash(ids)
    }

    /**
     * Deletes each file directly through the ContentResolver. An exception from delete, such as a
     * refusal for a file the app may not change, is caught, and that id stays in trash.
     */
    override suspend fun permanentlyDelete(ids: Set<String>) {
        withContext(Dispatchers.IO) {
            val deletedIds = mutableSetOf<String>()
            ids.forEach { id ->
                val numericId = id.substringAfter('_').toLongOrNull() ?: return@forEach
                val contentUri = if (id.startsWith("vid_")) {
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, numericId)
                } else {
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, numericId)
                }
                try {
                    // Only a delete that reports at least one removed row counts as success.
                    if (contentResolver.delete(contentUri, null, null) > 0) deletedIds += id
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Only ids whose file was deleted leave the trash; a refused one stays there.
            preferences.removeFromTrash(deletedIds)
            // Queues a new query so rawMediaState loses the deleted rows. If the observer fires as
            // well, the debounce merges the two triggers.
            this@DeviceMediaRepository.refreshMedia()
        }
    }

    override suspend fun emptyTrash() {
        // Takes one snapshot of the trash set and deletes that. Ids trashed after this read are
        // not included.
        permanentlyDelete(preferences.trashIds.first())
    }

    /**
     * Theme, grid, video-visibility, onboarding and user-name settings are read and written
     * directly in preferences, with no extra logic here.
     */
    override val themeMode get() = preferences.themeMode
    override suspend fun setThemeMode(mode: ThemeMode) = preferences.setThemeMode(mode)

    override val gridColumns get() = preferences.gridColumns
    override suspend fun setGridColumns(columns: GridColumns) = preferences.setGridColumns(columns)

    override val showVideos get() = preferences.showVideos
    override suspend fun setShowVideos(show: Boolean) = preferences.setShowVideos(show)

    override fun getIsOnboardingCompleted() = preferences.isOnboardingCompleted
    override suspend fun setOnboardingCompleted(completed: Boolean) = preferences.setOnboardingCompleted(completed)

    override val userName get() = preferences.userName
    override suspend fun setUserName(name: String) = preferences.setUserName(name)

    /**
     * Builds a MediaStore delete request, which the system shows to the user for confirmation,
     * from the same id-prefix mapping used in permanentlyDelete. Returns null below Android 11 or
     * when no id parses to a number. This method does not change the trash set.
     */
    override fun createDeletePendingIntent(ids: Set<String>): PendingIntent? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val contentUris = ids.mapNotNull { id ->
                val numericIdStr = id.substringAfter('_')
                val numericId = numericIdStr.toLongOrNull() ?: return@mapNotNull null
                if (id.startsWith("vid_")) {
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, numericId)
                } else {
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, numericId)
                }
            }
            if (contentUris.isNotEmpty()) {
                return MediaStore.createDeleteRequest(contentResolver, contentUris)
            }
        }
        return null
    }
}
