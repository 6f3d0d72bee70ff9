/*
 * Tears down a video player when its Compose disposable effect leaves composition.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        // Detach the listener while the player is still live, then free it.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
