/*
 * Holds optional camera and location metadata and derives display strings from it.
 */
package com.caltarex.gallery.data.model

data class ExifMetadata(
    val cameraMake: String? = null,
    val cameraModel: String? = null,
    val iso: String? = null,
    val aperture: String? = null,
    val shutterSpeed: String? = null,
    val focalLength: String? = null,
    val flash: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationName: String? = null
) {
    /**
     * The make alone does not count as camera details.
     */
    val hasCameraDetails: Boolean
        get() = !cameraModel.isNullOrBlank() || !iso.isNullOrBlank() || !aperture.isNullOrBlank()
    
    val hasLocation: Boolean
        get() = latitude != null && longitude != null
    
    val formattedCamera: String
        get() {
            val make = cameraMake
            val model = cameraModel
            return if (!make.isNullOrBlank() && !model.isNullOrBlank()) {
                // Skips repeating the make when the model already starts with it, so make "AB"
                // with model "ab 100" gives "ab 100", but model "100" gives "AB 100".
                if (model.startsWith(make, ignoreCase = true)) model else "$make $model"
            } else {
                // Without a usable model the make is ignored.
                if (!model.isNullOrBlank()) model else "Unknown Camera"
            }
        }
        
    val formattedSettings: String
        get() {
            val list = listOfNotNull(
                aperture?.takeIf { it.isNotBlank() },
                shutterSpeed?.takeIf { it.isNotBlank() },
                iso?.takeIf { it.isNotBlank() }?.let { "ISO $it" },
                focalLength?.takeIf { it.isNotBlank() }
            )
            // Blank fields are dropped, so aperture "f/2" and ISO "100" give "f/2 • ISO 100"; all
            // blank gives an empty string.
            return list.joinToString(" • ")
        }
}
