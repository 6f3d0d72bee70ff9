package com.caltarex.gallery.data.repository

/** Queries the device media again and publishes the result to the raw media state. */
internal class RawMediaRefresh(private val repository: DeviceMediaRepository) {
    suspend fun refresh() {
        val items = repository.queryRawDeviceMedia()
        // Replaces the whole list at once rather than merging with earlier results.
        repository.rawMediaState.value = items
    }
}
