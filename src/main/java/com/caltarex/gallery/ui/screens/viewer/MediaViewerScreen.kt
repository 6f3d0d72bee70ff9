/*
 * Runs the full-screen viewer: a horizontal pager over items, where photos are drawn by
 * ZoomablePhoto and the current video by VideoPlayer, beneath top and bottom control bars. Photo
 * pages report zoom and drag-to-dismiss progress back up, where they lock paging, fade the black
 * background and hide the bars. The bars act on the page currently shown and stop presses through
 * the consume-first-down handlers. MediaDetails reads EXIF tags on the IO dispatcher through
 * readExifMetadata, and shareItem hands the item to the system chooser.
 */
package com.caltarex.gallery.ui.screens.viewer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.SurfaceView
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.exifinterface.media.ExifInterface
import androidx.media3.exoplayer.ExoPlayer
import com.caltarex.gallery.data.model.ExifMetadata
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.ui.components.ConfirmDialog
import com.caltarex.gallery.ui.components.MediaArtwork
import com.caltarex.gallery.util.SharingHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Full-screen pager over [items], opened at [startIndex]. Photos zoom and drag to dismiss through the
 * handlers of this package; videos play with ExoPlayer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaViewerScreen(
    items: List<MediaItem>,
    startIndex: Int,
    onBack: () -> Unit,
    onToggleFavorite: (String) -> Unit,
    onDelete: (String) -> Unit,
    onEdit: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The page count is read from items on each call, so the pager follows the list as it grows or
    // shrinks.
    val pagerState = rememberPagerState(initialPage = startIndex) { items.size }
    // The list may arrive after the first composition (album flows start empty): jump to the
    // start item once, when items first appear, and never again (a delete must not jump back).
    var positioned by remember { mutableStateOf(items.isNotEmpty()) }
    // Keyed on whether items is non-empty, the effect runs at start and again only when the list
    // flips between empty and non-empty, and positioned stops any second scroll. startIndex is
    // clamped, so index 9 with 4 items opens the last page, 3.
    LaunchedEffect(items.isNotEmpty()) {
        if (!positioned && items.isNotEmpty()) {
            pagerState.scrollToPage(startIndex.coerceIn(0, items.lastIndex))
            positioned = true
        }
    }
    var showControls by remember { mutableStateOf(true) }
    var showDetails by remember { mutableStateOf(false) }
    // isZoomed and dismissProgress are written only by photo pages; the pager, the background and
    // the bars read them.
    var isZoomed by remember { mutableStateOf(false) }
    var dismissProgress by remember { mutableStateOf(0f) }
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }

    // Once positioned, an empty list means the last item went away, so the viewer calls onBack
    // from an effect rather than during composition and draws nothing.
    if (positioned && items.isEmpty()) {
        LaunchedEffect(Unit) { onBack() }
        return
    }
    // currentPage is capped at lastIndex so it never reads past the end after the last page is
    // deleted; current is null only for an empty list.
    val current = items.getOrNull(pagerState.currentPage.coerceAtMost(items.lastIndex))

    // The dialog names and deletes whichever item is current at that moment, and is skipped while
    // current is null.
    if (showDeleteConfirmDialog && current != null) {
        ConfirmDialog("Delete item?", "Move ${current.filename} to trash?", "Delete", {
            showDeleteConfirmDialog = false
            onDelete(current.id)
        }) { showDeleteConfirmDialog = false }
    }

    // The background fades as the photo is dragged down (progress is in pixels).
    val backgroundAlpha = 1f - (dismissProgress / 800f).coerceIn(0f, 0.8f)
    // With a 400 px drag, alpha is 1 - 0.5 = 0.5. From 800 px on, the fraction caps at 0.8,
    // leaving 0.2. A zero or upward value keeps the background fully black.
    Box(modifier = modifier.fillMaxSize().background(Color.Black.copy(alpha = backgroundAlpha))) {
        // Paging is off while a photo is zoomed, so a pan moves the photo; keying pages by item id
        // keeps each page's state with its item when items are inserted or removed.
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = !isZoomed,
            key = { page -> items[page].id },
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val item = items[page]
            // Only the page currently shown plays video; neighbouring pages the pager composes
            // show the artwork, so swiping away takes that page's player out of composition.
            val isCurrentPage = page == pagerState.currentPage
            if (item.type == MediaType.VIDEO) {
                if (isCurrentPage) VideoPlayer(item, Modifier.fillMaxSize()) else MediaArtwork(item, Modifier.fillMaxSize(), ContentScale.Fit, null)
            } else {
                // Every photo page writes the same shared zoom and dismiss state; isActive tells
                // the page whether it is the one on screen.
                ZoomablePhoto(
                    item = item,
                    isActive = isCurrentPage,
                    onZoomChanged = { isZoomed = it },
                    onDismissProgress = { dismissProgress = it },
                    onDismiss = onBack,
                    onTap = { showControls = !showControls }
                )
            }
        }

        // The bars are hidden during any dismiss drag and whenever there is no current item.
        if (showControls && current != null && dismissProgress == 0f) {
            TopAppBar(
                title = { Text(current.filename, maxLines = 1, style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Black.copy(alpha = 0.5f),
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                ),
                modifier = Modifier.align(Alignment.TopCenter).pointerInput(Unit) { consumeFirstDownOnTopBar() }
            )
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .pointerInput(Unit) { consumeFirstDownOnBottomBar() }
            ) {
                // The details panel sits above the buttons in the same bar, so it shares the bar's
                // background and press blocking.
                if (showDetails) MediaDetails(current)
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceEvenly) {
                    IconButton(onClick = { shareItem(context, current) }) {
                        Icon(Icons.Default.Share, contentDescription = "Share", tint = Color.White)
                    }
                    // Editing is offered only for images.
                    if (current.type == MediaType.IMAGE) {
                        IconButton(onClick = { onEdit(current) }) {
                            Icon(Icons.Default.Edit, contentDescription = "Edit", tint = Color.White)
                        }
                    }
                    // The heart reflects current.isFavorite from items, so it changes only once
                    // the caller supplies an updated list.
                    IconButton(onClick = { onToggleFavorite(current.id) }) {
                        Icon(
                            if (current.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            contentDescription = if (current.isFavorite) "Remove from Favorites" else "Add to Favorites",
                            tint = if (current.isFavorite) Color.Red else Color.White
                        )
                    }
                    IconButton(onClick = { showDetails = !showDetails }) {
                        Icon(Icons.Default.Info, contentDescription = "Details", tint = Color.White)
                    }
                    IconButton(onClick = { showDeleteConfirmDialog = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete", tint = Color.White)
                    }
                }
            }
        }
    }
}

/** One photo page: pinch/pan/drag-to-dismiss through [DragModifierHandler], taps through [zoomableTapGestures]. */
@Composable
private fun ZoomablePhoto(
    item: MediaItem,
    isActive: Boolean,
    onZoomChanged: (Boolean) -> Unit,
    onDismissProgress: (Float) -> Unit,
    onDismiss: () -> Unit,
    onTap: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Scale and pan start at identity; dismissOffsetY is kept apart from the pan, and the two are
    // added only when drawn.
    val scaleAnim = remember { Animatable(1f) }
    val offsetXAnim = remember { Animatable(0f) }
    val offsetYAnim = remember { Animatable(0f) }
    val dismissOffsetY = remember { Animatable(0f) }
    // The page's measured size, filled by onSizeChanged and shared with both gesture handlers; it
    // stays zero until the first layout.
    val viewSize = remember { mutableStateOf(IntSize.Zero) }
    // The drag handler is built once per isActive value, so it calls these wrappers, which always
    // forward to the latest callbacks passed in.
    val zoomChanged by rememberUpdatedState(onZoomChanged)
    val dismissProgress by rememberUpdatedState(onDismissProgress)
    val dismiss by rememberUpdatedState(onDismiss)
    val tap by rememberUpdatedState(onTap)
    // Remembered so recompositions during a gesture keep the same handler and don't restart it.
    val dragHandler = remember(isActive) {
        DragModifierHandler(
            isActive, scaleAnim, dismissOffsetY, coroutineScope,
            { dismissProgress(it) }, { zoomChanged(it) },
            offsetXAnim, offsetYAnim, viewSize, { dismiss() }
        )
    }
    // pointerInput is keyed on isActive, so the gesture loop, dragHandler itself, restarts
    // whenever the page becomes active or inactive.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { viewSize.value = it }
            .pointerInput(isActive, dragHandler)
            .zoomableTapGestures(isActive, coroutineScope, scaleAnim, { zoomChanged(it) }, offsetXAnim, offsetYAnim, viewSize) { tap() }
    ) {
        // Zoom and pan are applied in the graphics layer, where the state is read when the layer
        // is drawn, so changes do not re-lay out the image.
        MediaArtwork(
            item,
            Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = scaleAnim.value
                    scaleY = scaleAnim.value
                    translationX = offsetXAnim.value
                    // The vertical shift is the pan offset plus the dismiss offset.
                    translationY = offsetYAnim.value + dismissOffsetY.value
                },
            ContentScale.Fit,
            null
        )
    }
}

/** Plays a video item with ExoPlayer; the player is released when the page leaves composition. */
@Composable
private fun VideoPlayer(item: MediaItem, modifier: Modifier) {
    val context = LocalContext.current
    // Mirrors the player's playing flag for the icon, and is handed to the listener together with
    // the player.
    val isPlaying = remember { mutableStateOf(false) }
    // Starts at the duration stored on the item and is handed to the listener.
    val totalDurationMs = remember { mutableLongStateOf(item.durationMs) }
    // A new player is built whenever the uri changes; it is prepared and set to start playing as
    // soon as it is ready.
    val exoPlayer = remember(item.uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(androidx.media3.common.MediaItem.fromUri(item.uri))
            prepare()
            playWhenReady = true
        }
    }
    // Keyed on the player, so a new player gets a fresh listener; ExoPlayerDisposable, built from
    // the player and listener, is what the effect returns for disposal.
    DisposableEffect(exoPlayer) {
        val listener = VideoPlayerListener(isPlaying, exoPlayer, totalDurationMs)
        exoPlayer.addListener(listener)
        ExoPlayerDisposable(exoPlayer, listener)
    }
    Box(modifier = modifier) {
        // The factory runs once per view, so the surface is attached to the player when it is
        // created; the 72 dp vertical padding keeps the video off the top and bottom edges.
        AndroidView(
            factory = { ctx -> SurfaceView(ctx).also { exoPlayer.setVideoSurfaceView(it) } },
            modifier = Modifier.fillMaxSize().padding(vertical = 72.dp)
        )
        Row(
            modifier = Modifier.align(Alignment.Center),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The click checks exoPlayer.isPlaying directly, while the icon follows the mirrored
            // state.
            IconButton(onClick = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() }) {
                Icon(
                    if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isPlaying.value) "Pause video" else "Play video",
                    tint = Color.White
                )
            }
            // formattedDuration runs on a copy of the item carrying the current duration, so item
            // itself is not changed.
            Text(item.copy(durationMs = totalDurationMs.longValue).formattedDuration(), color = Color.White)
        }
    }
}

/** File facts and the EXIF details read from the item's file. */
@Composable
private fun MediaDetails(item: MediaItem) {
    val context = LocalContext.current
    // Starts as null and rereads on the IO dispatcher whenever the uri changes; until the read
    // finishes, only the file facts show.
    val exif by produceState<ExifMetadata?>(null, item.uri) {
        value = withContext(Dispatchers.IO) { readExifMetadata(context, item) }
    }
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp).pointerInput(Unit) { consumeFirstDownOnDetails() }) {
        Text(item.filename, color = Color.White, fontWeight = FontWeight.Bold)
        Text("${item.formattedDate()} · ${item.formattedTime()}", color = Color.White)
        Text("${item.resolutionString()} · ${item.formattedFileSize()} · ${item.fileExtension()}", color = Color.White)
        Text("Album: ${item.album}", color = Color.White)
        exif?.let { meta ->
            if (meta.hasCameraDetails) {
                Text(meta.formattedCamera, color = Color.White)
                // The settings line shows only for items with camera details, and only when its
                // text is not empty.
                if (meta.formattedSettings.isNotEmpty()) Text(meta.formattedSettings, color = Color.White)
            }
            meta.flash?.let { Text(it, color = Color.White) }
            if (meta.hasLocation) {
                // Without a place name, the coordinates print with five decimals and a dot
                // separator whatever the device locale, so 12.345678 shows as 12.34568.
                Text(meta.locationName ?: String.format(java.util.Locale.US, "%.5f, %.5f", meta.latitude, meta.longitude), color = Color.White)
            }
        }
    }
}

/**
 * Builds a share intent for this single item through SharingHelper and opens the system chooser
 * with it.
 */
private fun shareItem(context: Context, item: MediaItem) {
    val shareIntent = SharingHelper.createShareIntent(context, listOf(item))
    context.startActivity(Intent.createChooser(shareIntent, "Share Media"))
}

/** Reads the camera, exposure and location tags of the item's file; null when it has none or can't be read. */
internal fun readExifMetadata(context: Context, item: MediaItem): ExifMetadata? {
    // Only images with a non-blank uri are read; anything else gives null without opening a
    // stream.
    if (item.type != MediaType.IMAGE || item.uri.isBlank()) return null
    return try {
        // A null stream makes the whole result null, and use closes the stream once the tags are
        // read or parsing fails.
        context.contentResolver.openInputStream(Uri.parse(item.uri))?.use { input ->
            val exif = ExifInterface(input)
            // Missing numeric tags come back as the 0.0 and -1 defaults, which the checks below
            // turn into null fields.
            val fNumber = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0.0)
            val exposure = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0)
            val focal = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
            val flash = exif.getAttributeInt(ExifInterface.TAG_FLASH, -1)
            val latLong = exif.latLong
            // Make, model and ISO are the raw tag strings and may be null. An f-number of 2.8
            // becomes f/2.8. For flash, bit 0 marks whether it fired: 25 gives Flash fired, and 16
            // gives No flash.
            ExifMetadata(
                cameraMake = exif.getAttribute(ExifInterface.TAG_MAKE),
                cameraModel = exif.getAttribute(ExifInterface.TAG_MODEL),
                iso = exif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY),
                aperture = if (fNumber > 0) "f/$fNumber" else null,
                shutterSpeed = when {
                    exposure <= 0 -> null
                    // Exposures under one second become a fraction, so 0.004 gives 1/250 s and 0.5
                    // gives 1/2 s; longer ones print the double, so 2.0 gives 2.0 s.
                    exposure < 1 -> "1/${Math.round(1 / exposure)} s"
                    else -> "$exposure s"
                },
                focalLength = if (focal > 0) "$focal mm" else null,
                flash = if (flash < 0) null else if (flash and 1 == 1) "Flash fired" else "No flash",
                latitude = latLong?.get(0),
                longitude = latLong?.get(1)
            )
        }
    } catch (e: Exception) {
        // Any exception while opening or parsing gives null, and the details panel then shows only
        // the file facts.
        null
    }
}
