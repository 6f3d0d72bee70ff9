package com.caltarex.gallery.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.HapticFeedbackConstants

/** Short haptic ticks through the window's view, which needs no vibrate permission. */
object HapticFeedbackHelper {

    /** One tick per section passed while dragging the timeline scrubber. */
    fun performScrub(context: Context) {
        var current: Context? = context
        while (current is ContextWrapper && current !is Activity) current = current.baseContext
        (current as? Activity)?.window?.decorView?.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
}
