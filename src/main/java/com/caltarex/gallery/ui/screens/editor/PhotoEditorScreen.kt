/*
 * Shows a photo editor in Compose built on one committed `EditorState` plus a few transient
 * holders: slider values being dragged, the stroke in progress and the brush settings. Every panel
 * turns a tap or a released slider into a new state through `commit`, which records it in
 * `EditorHistory`. Undo and redo write back what history returns. The preview is rendered off the
 * main thread from a 1024 px copy whenever the committed state or the live sliders change. Save
 * runs `SaveEditedPhotoAction` on the main thread, with `isSaving` hiding the button while it
 * runs.
 */
package com.caltarex.gallery.ui.screens.editor

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.MediaArtwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * The names only feed the accessibility descriptions. The colours are compared by equality to mark
 * the selected swatch.
 */
private val brushColors = listOf(
    "White" to Color.White, "Black" to Color.Black, "Red" to Color.Red,
    "Yellow" to Color.Yellow, "Green" to Color.Green, "Blue" to Color.Blue
)

/**
 * Edits [media] (adjust, crop, rotate/flip, filters, draw, text) with undo/redo; Save writes a new
 * image through MediaStore and then calls [onSave].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoEditorScreen(
    media: MediaItem,
    onBack: () -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // These holders are remembered across recompositions and are lost when the screen leaves
    // composition.
    val state = remember { mutableStateOf(EditorState(sourceItem = media)) }
    val history = remember { EditorHistory(state.value) }
    // Kept apart from state.adjustments so a slider drag can redraw the preview without adding an
    // undo step on every move.
    val liveAdjustments = remember { mutableStateOf(AdjustmentValues()) }
    val isSaving = remember { mutableStateOf(false) }
    val selectedCategory = remember { mutableStateOf(EditorCategory.ADJUST) }
    val currentStrokePoints = remember { mutableStateOf(emptyList<DrawPoint>()) }
    val currentBrushColor = remember { mutableStateOf(Color.Red) }
    val currentBrushSize = remember { mutableFloatStateOf(8f) }
    val isEraserMode = remember { mutableStateOf(false) }
    // Created once with the same holders the screen uses, and installed as the canvas's pointer
    // input block.
    val drawHandler = remember {
        DrawGestureHandler(
            selectedCategory, currentStrokePoints, currentBrushColor, currentBrushSize,
            isEraserMode, state, history, liveAdjustments
        )
    }

    // A smaller copy of the photo is edited on screen; saving renders the full-size one.
    val previewSource by produceState<Bitmap?>(null, media.uri) {
        // Decodes on the IO dispatcher, keyed on media.uri so a different photo reloads. A failed
        // decode leaves it null.
        value = withContext(Dispatchers.IO) { PhotoEditorHelper.loadBitmap(context, media.uri, 1024) }
    }
    // Lays the live slider values over the committed state, so the preview follows a drag before
    // it is committed.
    val shownState = editorStateOf(state).copy(adjustments = adjustmentsOf(liveAdjustments))
    // Because shownState is a key, any change restarts the producer, which cancels the previous
    // one, and the preview is re-rendered on Default.
    val preview by produceState<Bitmap?>(null, previewSource, shownState) {
        val source = previewSource
        value = if (source == null) null else withContext(Dispatchers.Default) { PhotoEditorHelper.renderEdits(source, shownState) }
    }

    fun commit(next: EditorState) = updateState(history, state, liveAdjustments, next)
    // Uses the preview's size once loaded and otherwise the media's. At 90 or 270 degrees the
    // sides are swapped because crop ratios apply to the rotated photo, so 4000x3000 is centred as
    // 3000x4000.
    fun cropFor(ratio: CropAspectRatio, rotation: Int): CropRect {
        val w = previewSource?.width ?: media.width
        val h = previewSource?.height ?: media.height
        return if (rotation % 180 == 0) CropRect.centered(ratio, w, h) else CropRect.centered(ratio, h, w)
    }

    // Undo and Redo show the state history returns and reset the sliders to it without pushing a
    // new entry. Each button is disabled when history reports nothing to step to.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Edit", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.Close, contentDescription = "Cancel") }
                },
                actions = {
                    IconButton(onClick = {
                        history.undo()?.let { state.value = it; liveAdjustments.value = it.adjustments }
                    }, enabled = history.canUndo) {
                        Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = "Undo")
                    }
                    IconButton(onClick = {
                        history.redo()?.let { state.value = it; liveAdjustments.value = it.adjustments }
                    }, enabled = history.canRedo) {
                        Icon(Icons.AutoMirrored.Filled.Redo, contentDescription = "Redo")
                    }
                    if (isSaving.value) {
                        // The spinner replaces Save while a save runs, so it can't be tapped
                        // twice.
                        CircularProgressIndicator(modifier = Modifier.size(24.dp).padding(end = 8.dp))
                    } else {
                        // Setting isSaving before launching hides the button at once, before the
                        // coroutine starts.
                        TextButton(onClick = {
                            setSaving(isSaving, true)
                            // On the main thread: the action shows a Toast after the save.
                            coroutineScope.launch(Dispatchers.Main) {
                                SaveEditedPhotoAction(context, onSave, state, liveAdjustments, isSaving)()
                            }
                        }) { Text("Save", fontWeight = FontWeight.Bold) }
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth().background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                val shown = preview
                // MediaArtwork covers the time before the first render, or when the photo can't be
                // decoded.
                if (shown == null) {
                    MediaArtwork(media, Modifier.fillMaxSize(), ContentScale.Fit, null)
                } else {
                    // Sizing the box to the rendered bitmap's shape keeps FillBounds from
                    // distorting it. It also makes the canvas match the picture, so stroke ratios
                    // map onto the photo rather than onto letterbox space.
                    Box(modifier = Modifier.aspectRatio(shown.width.toFloat() / shown.height)) {
                        Image(
                            bitmap = shown.asImageBitmap(),
                            contentDescription = "Edited photo",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                        // The stroke being drawn; finished strokes are part of the rendered preview.
                        Canvas(modifier = Modifier.fillMaxSize().pointerInput(selectedCategory.value, drawHandler)) {
                            // The pointer handler restarts whenever the selected category changes.
                            // The live stroke uses the same dp-to-pixel scale as renderEdits, so
                            // its width matches the rendered one.
                            val points = strokePointsOf(currentStrokePoints)
                            if (points.isNotEmpty()) {
                                val path = Path().apply {
                                    moveTo(points.first().x * size.width, points.first().y * size.height)
                                    points.drop(1).forEach { lineTo(it.x * size.width, it.y * size.height) }
                                }
                                // An eraser stroke is shown as translucent white, because the
                                // actual clearing happens only when the strokes are rendered.
                                drawPath(
                                    path,
                                    if (eraserModeOf(isEraserMode)) Color.White.copy(alpha = 0.5f) else brushColorOf(currentBrushColor),
                                    style = Stroke(brushSizeOf(currentBrushSize) * size.width / PhotoEditorHelper.REFERENCE_WIDTH_DP, cap = StrokeCap.Round)
                                )
                            }
                        }
                    }
                }
            }

            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                // Read once per composition; every panel action copies from this snapshot.
                val current = editorStateOf(state)
                when (selectedCategoryOf(selectedCategory)) {
                    EditorCategory.ADJUST -> {
                        val live = adjustmentsOf(liveAdjustments)
                        // onChange only moves the live values. onFinished reads
                        // liveAdjustments.value at release time and commits it, so dragging
                        // brightness from 0 to 0.4 adds one undo step, not one per move.
                        AdjustSlider("Brightness", live.brightness, { liveAdjustments.value = live.copy(brightness = it) }) { commit(current.copy(adjustments = liveAdjustments.value)) }
                        AdjustSlider("Contrast", live.contrast, { liveAdjustments.value = live.copy(contrast = it) }) { commit(current.copy(adjustments = liveAdjustments.value)) }
                        AdjustSlider("Saturation", live.saturation, { liveAdjustments.value = live.copy(saturation = it) }) { commit(current.copy(adjustments = liveAdjustments.value)) }
                        AdjustSlider("Warmth", live.warmth, { liveAdjustments.value = live.copy(warmth = it) }) { commit(current.copy(adjustments = liveAdjustments.value)) }
                    }
                    // Picking a shape recomputes a centred rect for the current rotation.
                    EditorCategory.CROP -> ChipRow(CropAspectRatio.entries, { it.displayName }, current.cropRatio) {
                        commit(current.copy(cropRatio = it, cropRect = cropFor(it, current.rotationDegrees)))
                    }
                    EditorCategory.ROTATE -> Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Adding 270 is a quarter turn left (0 becomes 270), and the crop rect is
                        // recomputed because the rotated photo's shape swaps.
                        OutlinedButton(onClick = {
                            val rotation = (current.rotationDegrees + 270) % 360
                            commit(current.copy(rotationDegrees = rotation, cropRect = cropFor(current.cropRatio, rotation)))
                        }) { Text("Rotate left") }
                        OutlinedButton(onClick = {
                            val rotation = (current.rotationDegrees + 90) % 360
                            commit(current.copy(rotationDegrees = rotation, cropRect = cropFor(current.cropRatio, rotation)))
                        }) { Text("Rotate right") }
                        // Flips leave the crop rect as it is.
                        OutlinedButton(onClick = { commit(current.copy(flipHorizontal = !current.flipHorizontal)) }) { Text("Flip horizontal") }
                        OutlinedButton(onClick = { commit(current.copy(flipVertical = !current.flipVertical)) }) { Text("Flip vertical") }
                    }
                    EditorCategory.FILTERS -> ChipRow(FilterType.entries, { it.displayName }, current.filter) {
                        commit(current.copy(filter = it))
                    }
                    // This panel only changes brush settings; none of them are committed to
                    // history.
                    EditorCategory.DRAW -> DrawPanel(currentBrushColor, currentBrushSize, isEraserMode)
                    // New text takes the current brush colour.
                    EditorCategory.TEXT -> TextPanel(current, currentBrushColor.value) { commit(it) }
                }
            }

            // Switching categories changes which panel is shown and adds no history entry.
            ChipRow(EditorCategory.entries, { it.displayName }, selectedCategoryOf(selectedCategory), Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                selectedCategory.value = it
            }
        }
    }
}

@Composable
private fun AdjustSlider(label: String, value: Float, onChange: (Float) -> Unit, onFinished: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(0.3f), style = MaterialTheme.typography.labelMedium)
        // The range matches the -1 to 1 scale that colorMatrixOf expects. The label doubles as the
        // accessibility description.
        Slider(
            value = value,
            onValueChange = onChange,
            onValueChangeFinished = onFinished,
            valueRange = -1f..1f,
            modifier = Modifier.weight(0.7f).semantics { contentDescription = label }
        )
    }
}

@Composable
private fun <T> ChipRow(options: List<T>, labelOf: (T) -> String, selected: T, modifier: Modifier = Modifier, onSelect: (T) -> Unit) {
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(labelOf(option)) })
        }
    }
}

@Composable
private fun DrawPanel(
    currentBrushColor: MutableState<Color>,
    currentBrushSize: androidx.compose.runtime.MutableFloatState,
    isEraserMode: MutableState<Boolean>
) {
    // Remembered with the two holders it writes when a swatch is tapped.
    val pickColor = remember { BrushColorPickHandler(currentBrushColor, isEraserMode) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        brushColors.forEach { (name, color) ->
            val selected = !isEraserMode.value && currentBrushColor.value == color
            // A thicker 3 dp ring marks the chosen colour. No swatch is marked while the eraser is
            // on.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(color, CircleShape)
                    .border(if (selected) 3.dp else 1.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    .clickable { pickColor(color) }
                    .semantics { contentDescription = "Brush $name" }
            )
        }
        FilterChip(selected = isEraserMode.value, onClick = { setEraserMode(isEraserMode, !isEraserMode.value) }, label = { Text("Eraser") })
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Brush size", style = MaterialTheme.typography.labelMedium)
        // The size is in reference dp (2 to 40 on a 360 dp width) and applies to the next stroke
        // drawn.
        Slider(
            value = currentBrushSize.floatValue,
            onValueChange = { currentBrushSize.floatValue = it },
            valueRange = 2f..40f,
            modifier = Modifier.semantics { contentDescription = "Brush size" }
        )
    }
}

@Composable
private fun TextPanel(current: EditorState, color: Color, onChange: (EditorState) -> Unit) {
    // The typed text is local to this panel, so it is cleared when another category is shown.
    var text by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(value = text, onValueChange = { text = it }, label = { Text("Text to add") }, singleLine = true, modifier = Modifier.weight(1f))
        // Each layer gets a random UUID id and the trimmed text. The button stays disabled while
        // the field is blank.
        Button(onClick = {
            onChange(current.copy(textLayers = current.textLayers + TextLayer(UUID.randomUUID().toString(), text.trim(), color)))
            text = ""
        }, enabled = text.isNotBlank()) { Text("Add text") }
    }
    current.textLayers.forEach { layer ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(layer.text, modifier = Modifier.weight(1f))
            // `-` drops the first layer equal to this one, and the change is committed like any
            // other edit.
            IconButton(onClick = { onChange(current.copy(textLayers = current.textLayers - layer)) }) {
                Icon(Icons.Default.Close, contentDescription = "Remove text ${layer.text}")
            }
        }
    }
}
