/*
 * Thin facade over UserPreferencesRepository: the vault id and lock flows and the three suspend
 * writes pass straight through, while getVaultItems filters a media list in memory.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.Flow

class VaultRepository(private val preferencesRepository: UserPreferencesRepository) {

    val vaultMediaIds: Flow<Set<String>> = preferencesRepository.vaultMediaIds
    val isVaultLockEnabled: Flow<Boolean> = preferencesRepository.vaultLockEnabled

    suspend fun addToVault(mediaIds: Set<String>) { preferencesRepository.addToVault(mediaIds) }
    suspend fun removeFromVault(mediaIds: Set<String>) { preferencesRepository.removeFromVault(mediaIds) }
    suspend fun setVaultLockEnabled(enabled: Boolean) { preferencesRepository.setVaultLockEnabled(enabled) }

    /**
     * Keeps allMedia's order and drops vault ids with no matching item; an empty vaultIds gives an
     * empty list. Example: ids {b}, media [a, b, c] gives [b].
     */
    fun getVaultItems(vaultIds: Set<String>, allMedia: List<MediaItem>): List<MediaItem> {
        return allMedia.filter { it.id in vaultIds }
    }
}
