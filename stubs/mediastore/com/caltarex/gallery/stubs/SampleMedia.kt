// Sample media for the MediaStore stand-in: copies the small solid-colour files of stubs/media
// (made with ffmpeg) into a folder, each sub-folder a bucket, with distinct file dates.
package com.caltarex.gallery.stubs

import java.io.File

object SampleMedia {
    private const val HOUR = 3_600_000L
    private const val DAY = 24 * HOUR

    /** Relative path -> age of the file, so the timeline spreads over a few dates. */
    private val FILES = linkedMapOf(
        "Camera/IMG_sunset.jpg" to HOUR,
        "Camera/VID_clip.mp4" to 2 * DAY,
        "Camera/IMG_forest.jpg" to 5 * DAY,
        "Screenshots/Screenshot_home.png" to 20 * DAY,
        "Screenshots/Screenshot_settings.png" to 365 * DAY
    )

    /** stubs/media of the project: from the build's basedir, else the working directory. */
    private fun source(): File {
        val base = System.getProperty("basedir") ?: System.getProperty("user.dir")
        return File(base, "stubs/media").takeIf { it.isDirectory }
            ?: throw IllegalStateException("stubs/media not found under $base")
    }

    fun writeTo(root: File) {
        val now = System.currentTimeMillis()
        val source = source()
        for ((path, age) in FILES) {
            val target = File(root, path)
            File(source, path).copyTo(target, overwrite = true)
            target.setLastModified(now - age)
        }
    }
}
