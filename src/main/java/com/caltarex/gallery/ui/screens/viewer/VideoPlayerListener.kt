/*
 * Mirrors an ExoPlayer's playing flag and its duration, once known, into Compose state so the
 * viewer recomposes on player events.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val totalDurationMsState: MutableLongState,
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
    }
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            val dur = exoPlayer.duration
            // Duration reads as a negative unset value until known, so only positive values are
            // stored and any earlier duration is kept otherwise.
            if (dur > 0L) totalDurationMsState.longValue = dur
        }
    }
}
