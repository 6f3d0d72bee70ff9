/*
 * Checks the size-based analyses that CleanupRepository and StorageAnalysisRepository run over
 * plain MediaItem lists. item() builds a fixed library of ten items. Each item is placed so that
 * exactly one rule picks it up or turns it away: equal-size copies, a timed burst, near misses in
 * date or orientation, a video, a large photo and a screenshot. The last test passes the same
 * library plus a trash list to both repositories and checks that the counts and byte sums agree
 * with the groups found earlier.
 */
package com.caltarex.gallery.data

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.MediaType.IMAGE
import com.caltarex.gallery.data.model.MediaType.VIDEO
import com.caltarex.gallery.data.repository.CleanupRepository
import com.caltarex.gallery.data.repository.StorageAnalysisRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CleanupAndStorageTest {
    /**
     * Sizes are built in MiB so the expected sums read as whole units plus a few stray bytes.
     */
    private val mib = 1024L * 1024

    /**
     * The defaults give a 4000x3000 camera image dated 0, so each test overrides only the field a
     * rule should see.
     */
    private fun item(id: String, size: Long, date: Long = 0, type: MediaType = IMAGE, w: Int = 4000, h: Int = 3000, album: String = "Camera") =
        MediaItem(id = id, uri = "content://media/$id", filename = "$id.jpg", type = type, dateTaken = date,
            width = w, height = h, fileSize = size, album = album)

    private val copyA = item("copyA", 2 * mib, date = 1_000)
    private val copyB = item("copyB", 2 * mib, date = 900_000)
    /**
     * The burst sizes differ by one or two bytes, so no two are duplicates, and the shots are
     * 4,000 and then 6,000 apart in date.
     */
    private val burst = listOf(item("b1", 3 * mib, 100_000), item("b2", 3 * mib + 1, 104_000), item("b3", 3 * mib + 2, 110_000))
    /**
     * It has the burst's dimensions but is dated 90,000 after b3, so it stays out of the similar
     * group.
     */
    private val lateShot = item("late", 3 * mib + 3, 200_000)
    /**
     * It has b3's size but rotated dimensions, so it is neither a duplicate of b3 nor part of the
     * burst.
     */
    private val otherSize = item("rotated", 3 * mib + 2, 111_000, w = 3000, h = 4000)
    private val clip = item("clip", 6 * mib, 300_000, type = VIDEO)
    private val bigPhoto = item("big", 5 * mib, 400_000)
    private val screenshot = item("shot", mib, 500_000, w = 1080, h = 2400, album = "Screenshots")
    private val all = listOf(copyA, copyB, lateShot, otherSize, clip, bigPhoto, screenshot) + burst

    @Test
    fun duplicatesNeedEqualSizeDimensionsAndType() {
        // twinVideo matches copyA in size and dimensions but not in type, and b3 and rotated share
        // a size but not dimensions, so only the two image copies group.
        val twinVideo = item("copyV", 2 * mib, type = VIDEO)
        val groups = CleanupRepository().findDuplicates(all + twinVideo)
        assertEquals(listOf(setOf("copyA", "copyB")), groups.map { g -> g.items.map { it.id }.toSet() })
        // One copy's 2 MiB counts as wasted, not both copies.
        assertEquals(2 * mib, groups.single().totalWastedSize)
    }

    @Test
    fun similarPhotosAreBurstsOfTheSameDimensions() {
        val groups = CleanupRepository().findSimilarPhotos(all)
        assertEquals(listOf(listOf("b1", "b2", "b3")), groups.map { g -> g.items.map { it.id } })
        // 6 MiB + 3 is b2 (3 MiB + 1) plus b3 (3 MiB + 2), which is every burst item except b1.
        assertEquals(6 * mib + 3, groups.single().potentialSavingsBytes)
    }

    @Test
    fun largeFilesStartAtFiveMebibytesLargestFirst() {
        // bigPhoto at exactly 5 MiB is included, so the bound is inclusive, while the 3 MiB items
        // are not.
        assertEquals(listOf("clip", "big"), CleanupRepository().getLargeFiles(all).map { it.id })
    }

    @Test
    fun storageBreakdownAndCleanupMetricsSortEachItemOnce() {
        val trash = listOf(item("gone", 7 * mib))
        val b = StorageAnalysisRepository().calculateStorageBreakdown(all, trash)
        // Each of the ten items lands in exactly one bucket: eight camera images, the clip and the
        // screenshot, with none left over.
        assertEquals(listOf(8, 1, 1, 0), listOf(b.photosCount, b.videosCount, b.screenshotsCount, b.otherCount))
        // Photo bytes are the total less the clip's 6 MiB and the screenshot's 1 MiB, and trash
        // bytes come only from the trash list.
        assertEquals(all.sumOf { it.fileSize } - 6 * mib - mib, b.photosBytes)
        assertEquals(listOf(6 * mib, mib, 7 * mib), listOf(b.videosBytes, b.screenshotsBytes, b.trashBytes))
        assertEquals(2 * mib, b.duplicateWastedBytes)

        val m = CleanupRepository().calculateCleanupMetrics(all, trash)
        assertEquals(listOf(1, 1, 2, 1, 1), listOf(m.duplicateGroupCount, m.similarGroupCount, m.largeFileCount, m.qualityIssueCount, m.trashCount))
        // Reclaimable bytes add the duplicate waste (2 MiB), the burst savings (6 MiB + 3) and the
        // trash (7 MiB), so the large files' 11 MiB is not part of the sum.
        assertEquals(2 * mib + 6 * mib + 3 + 7 * mib, m.totalReclaimableBytes)
    }
}
