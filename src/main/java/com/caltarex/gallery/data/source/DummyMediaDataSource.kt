/*
 * Builds an in-memory gallery library of 38 MediaItem records, media-01 to media-38, and holds no
 * other state. The records span nine day offsets: 0, 1, 2, 4, 7, 14, 25, 40 and 60 days back.
 * Every read of dummyMedia calls getDummyMedia, which builds a new list and calls getTimeMillis
 * once per item, so dateAddedMillis is always worked out from the clock at the moment of the read
 * and not stored. The list runs from most recent to oldest: by day offset first, then by later
 * hour and minute within each day, so callers get it already sorted newest-first without sorting
 * it themselves. Only the VIDEO entries pass videoDurationMs; the IMAGE entries leave it to
 * MediaItem's default. The @get:JvmName annotation renames the property's JVM getter to
 * dummyMediaList, because its default JVM name, getDummyMedia(), would have the same signature as
 * the getDummyMedia() function below and the two would clash.
 */
package com.caltarex.gallery.data.source

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.VisualTheme
import java.util.Calendar

/**
 * Provides a dataset of mock media items.
 * Covers common folders (Camera, Screenshots, WhatsApp, Downloads) with a spread of visual themes.
 * Timestamps are back-dated relative to the current date.
 */
object DummyMediaDataSource {

    /** The demo library, built fresh (timestamps relative to now) on each read. */
    @get:JvmName("dummyMediaList")
    val dummyMedia: List<MediaItem> get() = getDummyMedia()

    /** Helper to generate time millis n days back, at the given hour and minute. */
    private fun getTimeMillis(daysAgo: Int, hour: Int, minute: Int): Long {
        // Calendar.getInstance gives a calendar set to the current moment in the device's default
        // time zone and locale, so the result is local wall-clock time and every call reads the
        // clock again. A new instance is made on each call because the fields are changed below; a
        // shared instance would carry one item's changes into the next.
        val calendar = Calendar.getInstance()
        // The day offset is negated so that a positive daysAgo moves backward in time and 0 keeps
        // today. add, unlike roll, carries into the larger fields, so crossing a month or year
        // boundary works. For example, from March 3, daysAgo = 4 gives February 27 in a common
        // year and February 28 in a leap year. Shifting the day before setting the clock fields
        // keeps the final time of day exactly as requested.
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
        // HOUR_OF_DAY is the 24-hour field, so the entries' hour arguments run from 7 to 23 with
        // no AM/PM handling; 18 here means 6 pm. set replaces the current hour instead of adding
        // to it, so the result does not depend on what time it is now, only on which day it is.
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        // The minute also replaces the current value. For getTimeMillis(1, 22, 15) the calendar
        // now reads yesterday at 22:15, but it still holds whatever seconds and milliseconds the
        // clock had when it was created.
        calendar.set(Calendar.MINUTE, minute)
        // Seconds are zeroed so the timestamp falls exactly on the requested minute, and so the
        // minute cannot shift when the timestamp is formatted for display.
        calendar.set(Calendar.SECOND, 0)
        // Milliseconds are zeroed as well. Without this and the line above, each read of
        // dummyMedia would give slightly different values for the same item, even within the same
        // minute. Together they make getTimeMillis(1, 22, 15) resolve to yesterday at 22:15:00.000
        // local time.
        calendar.set(Calendar.MILLISECOND, 0)
        // Reading timeInMillis makes the calendar recompute from the fields set above and returns
        // milliseconds since the Unix epoch. That is the single Long that each MediaItem stores as
        // dateAddedMillis, and the list's newest-first order depends on it.
        return calendar.timeInMillis
    }

    /**
     * Generates the complete pool of images and videos.
     * Includes IDs, paths, timestamps, resolutions and file sizes.
     */
    fun getDummyMedia(): List<MediaItem> = listOf(
        // ==========================================
        // TODAY
        // ==========================================
        MediaItem(
            id = "media-01",
            uriString = "asset://media/mountain_sunset_01.jpg",
            displayName = "IMG_20260912_183245.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(0, 18, 32),
            width = 4032, height = 3024, sizeBytes = 4120000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.MOUNTAIN_SUNSET,
            collageTitle = "Golden Hour Ridge"
        ),
        MediaItem(
            id = "media-02",
            uriString = "asset://media/ocean_waves_01.jpg",
            displayName = "IMG_20260912_164510.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(0, 16, 45),
            width = 3840, height = 2160, sizeBytes = 3850000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.OCEAN_WAVES,
            collageTitle = "Azure Coastline"
        ),
        MediaItem(
            id = "media-03",
            uriString = "asset://media/video_dune_run.mp4",
            displayName = "VID_20260912_151200.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(0, 15, 12),
            videoDurationMs = 24000L,
            width = 1920, height = 1080, sizeBytes = 28400000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.DESERT_GOLD,
            collageTitle = "Desert Sprint"
        ),
        MediaItem(
            id = "media-04",
            uriString = "asset://media/forest_mist_01.jpg",
            displayName = "IMG_20260912_112005.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(0, 11, 20),
            width = 4032, height = 3024, sizeBytes = 5120000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.FOREST_MIST,
            collageTitle = "Morning Redwood Mist"
        ),
        MediaItem(
            id = "media-05",
            uriString = "asset://media/screenshot_order.png",
            displayName = "Screenshot_20260912-094122.png",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(0, 9, 41),
            width = 1080, height = 2400, sizeBytes = 1280000L,
            folderName = "Screenshots", isFavorite = false, visualTheme = VisualTheme.ARCHITECTURE_MINIMAL,
            collageTitle = "Receipt Confirmation"
        ),

        // ==========================================
        // YESTERDAY
        // ==========================================
        MediaItem(
            id = "media-06",
            uriString = "asset://media/city_lights_01.jpg",
            displayName = "IMG_20260911_221508.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(1, 22, 15),
            width = 4032, height = 3024, sizeBytes = 4670000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.CITY_LIGHTS,
            collageTitle = "Tokyo Neon Crossing"
        ),
        MediaItem(
            id = "media-07",
            uriString = "asset://media/neon_cyber_01.jpg",
            displayName = "IMG_20260911_204533.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(1, 20, 45),
            width = 3840, height = 2160, sizeBytes = 3450000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.NEON_CYBER,
            collageTitle = "Cyber Alleyway"
        ),
        MediaItem(
            id = "media-08",
            uriString = "asset://media/video_night_timelapse.mp4",
            displayName = "VID_20260911_193040.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(1, 19, 30),
            videoDurationMs = 45000L,
            width = 3840, height = 2160, sizeBytes = 82100000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.NIGHT_SKY,
            collageTitle = "Night Traffic Flow"
        ),
        MediaItem(
            id = "media-09",
            uriString = "asset://media/coffee_warmth_01.jpg",
            displayName = "IMG_20260911_141022.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(1, 14, 10),
            width = 3024, height = 4032, sizeBytes = 2890000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.COFFEE_WARMTH,
            collageTitle = "Pour-over Espresso"
        ),
        MediaItem(
            id = "media-10",
            uriString = "asset://media/whatsapp_doc_img.jpg",
            displayName = "WA_IMG_20260911_110254.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(1, 11, 2),
            width = 1200, height = 1600, sizeBytes = 850000L,
            folderName = "WhatsApp", isFavorite = false, visualTheme = VisualTheme.ABSTRACT_GRADIENT,
            collageTitle = "Shared Infographic"
        ),

        // ==========================================
        // 2 DAYS AGO
        // ==========================================
        MediaItem(
            id = "media-11",
            uriString = "asset://media/emerald_lake_01.jpg",
            displayName = "IMG_20260910_175512.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(2, 17, 55),
            width = 4032, height = 3024, sizeBytes = 6240000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.EMERALD_LAKE,
            collageTitle = "Moraine Lake Reflection"
        ),
        MediaItem(
            id = "media-12",
            uriString = "asset://media/arctic_glacier_01.jpg",
            displayName = "IMG_20260910_161240.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(2, 16, 12),
            width = 3840, height = 2160, sizeBytes = 5110000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.ARCTIC_GLACIER,
            collageTitle = "Glacier Fjords"
        ),
        MediaItem(
            id = "media-13",
            uriString = "asset://media/video_waterfall.mp4",
            displayName = "VID_20260910_142011.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(2, 14, 20),
            videoDurationMs = 18000L,
            width = 1920, height = 1080, sizeBytes = 21500000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.OCEAN_WAVES,
            collageTitle = "Cascading Falls"
        ),
        MediaItem(
            id = "media-14",
            uriString = "asset://media/cherry_blossom_01.jpg",
            displayName = "IMG_20260910_103015.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(2, 10, 30),
            width = 4032, height = 3024, sizeBytes = 4350000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.CHERRY_BLOSSOM,
            collageTitle = "Sakura Garden"
        ),
        MediaItem(
            id = "media-15",
            uriString = "asset://media/download_wallpaper_01.jpg",
            displayName = "Wallpaper_Space_Nebula.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(2, 8, 15),
            width = 3840, height = 2160, sizeBytes = 7450000L,
            folderName = "Downloads", isFavorite = false, visualTheme = VisualTheme.DEEP_SPACE,
            collageTitle = "Orion Nebula"
        ),

        // ==========================================
        // 4 DAYS AGO
        // ==========================================
        MediaItem(
            id = "media-16",
            uriString = "asset://media/autumn_leaves_01.jpg",
            displayName = "IMG_20260908_163420.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(4, 16, 34),
            width = 4032, height = 3024, sizeBytes = 5800000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.AUTUMN_LEAVES,
            collageTitle = "Maple Trail"
        ),
        MediaItem(
            id = "media-17",
            uriString = "asset://media/video_drone_beach.mp4",
            displayName = "VID_20260908_152000.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(4, 15, 20),
            videoDurationMs = 62000L,
            width = 3840, height = 2160, sizeBytes = 98000000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.TROPICAL_PALM,
            collageTitle = "Aerial Coastline Flight"
        ),
        MediaItem(
            id = "media-18",
            uriString = "asset://media/screenshot_map.png",
            displayName = "Screenshot_20260908-112344.png",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(4, 11, 23),
            width = 1080, height = 2400, sizeBytes = 1850000L,
            folderName = "Screenshots", isFavorite = false, visualTheme = VisualTheme.FOREST_MIST,
            collageTitle = "Hiking Trail Coordinates"
        ),
        MediaItem(
            id = "media-19",
            uriString = "asset://media/tropical_palm_01.jpg",
            displayName = "IMG_20260908_091530.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(4, 9, 15),
            width = 3024, height = 4032, sizeBytes = 3700000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.TROPICAL_PALM,
            collageTitle = "Palms in Breeze"
        ),

        // ==========================================
        // 7 DAYS AGO
        // ==========================================
        MediaItem(
            id = "media-20",
            uriString = "asset://media/fire_ember_01.jpg",
            displayName = "IMG_20260905_214510.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(7, 21, 45),
            width = 4032, height = 3024, sizeBytes = 4200000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.FIRE_EMBER,
            collageTitle = "Campfire Embers"
        ),
        MediaItem(
            id = "media-21",
            uriString = "asset://media/video_fireworks.mp4",
            displayName = "VID_20260905_201530.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(7, 20, 15),
            videoDurationMs = 35000L,
            width = 1920, height = 1080, sizeBytes = 41200000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.CITY_LIGHTS,
            collageTitle = "Harbor Fireworks"
        ),
        MediaItem(
            id = "media-22",
            uriString = "asset://media/architecture_minimal_01.jpg",
            displayName = "IMG_20260905_151240.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(7, 15, 12),
            width = 3840, height = 2160, sizeBytes = 3920000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.ARCHITECTURE_MINIMAL,
            collageTitle = "Modern Glass Facade"
        ),
        MediaItem(
            id = "media-23",
            uriString = "asset://media/whatsapp_team.jpg",
            displayName = "WA_IMG_20260905_134015.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(7, 13, 40),
            width = 1600, height = 1200, sizeBytes = 1100000L,
            folderName = "WhatsApp", isFavorite = false, visualTheme = VisualTheme.COFFEE_WARMTH,
            collageTitle = "Team Lunch Photo"
        ),

        // ==========================================
        // 14 DAYS AGO
        // ==========================================
        MediaItem(
            id = "media-24",
            uriString = "asset://media/vintage_sepia_01.jpg",
            displayName = "IMG_20260829_174055.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(14, 17, 40),
            width = 4032, height = 3024, sizeBytes = 4580000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.VINTAGE_SEPIA,
            collageTitle = "Old Town Alley"
        ),
        MediaItem(
            id = "media-25",
            uriString = "asset://media/video_cooking.mp4",
            displayName = "VID_20260829_162000.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(14, 16, 20),
            videoDurationMs = 52000L,
            width = 1920, height = 1080, sizeBytes = 65000000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.FIRE_EMBER,
            collageTitle = "Wood-fired Pizza"
        ),
        MediaItem(
            id = "media-26",
            uriString = "asset://media/download_schematic.png",
            displayName = "System_Architecture_Diagram.png",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(14, 11, 10),
            width = 2560, height = 1440, sizeBytes = 980000L,
            folderName = "Downloads", isFavorite = false, visualTheme = VisualTheme.ARCHITECTURE_MINIMAL,
            collageTitle = "System Diagram"
        ),
        MediaItem(
            id = "media-27",
            uriString = "asset://media/desert_gold_01.jpg",
            displayName = "IMG_20260829_083045.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(14, 8, 30),
            width = 4032, height = 3024, sizeBytes = 5300000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.DESERT_GOLD,
            collageTitle = "Morning Dune Ridges"
        ),

        // ==========================================
        // 25 DAYS AGO
        // ==========================================
        MediaItem(
            id = "media-28",
            uriString = "asset://media/night_sky_01.jpg",
            displayName = "IMG_20260818_231050.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(25, 23, 10),
            width = 4032, height = 3024, sizeBytes = 6890000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.NIGHT_SKY,
            collageTitle = "Milky Way Over Peaks"
        ),
        MediaItem(
            id = "media-29",
            uriString = "asset://media/video_mountain_climb.mp4",
            displayName = "VID_20260818_142510.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(25, 14, 25),
            videoDurationMs = 115000L,
            width = 3840, height = 2160, sizeBytes = 142000000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.MOUNTAIN_SUNSET,
            collageTitle = "Summit Push"
        ),
        MediaItem(
            id = "media-30",
            uriString = "asset://media/screenshot_stats.png",
            displayName = "Screenshot_20260818-101402.png",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(25, 10, 14),
            width = 1080, height = 2400, sizeBytes = 1430000L,
            folderName = "Screenshots", isFavorite = false, visualTheme = VisualTheme.ABSTRACT_GRADIENT,
            collageTitle = "Monthly Running Distance"
        ),
        MediaItem(
            id = "media-31",
            uriString = "asset://media/deep_space_01.jpg",
            displayName = "IMG_20260818_073000.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(25, 7, 30),
            width = 3840, height = 2160, sizeBytes = 4950000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.DEEP_SPACE,
            collageTitle = "Cosmic Aurora"
        ),

        // ==========================================
        // 40 DAYS AGO
        // ==========================================
        MediaItem(
            id = "media-32",
            uriString = "asset://media/whatsapp_family.jpg",
            displayName = "WA_IMG_20260803_192033.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(40, 19, 20),
            width = 1600, height = 1200, sizeBytes = 1250000L,
            folderName = "WhatsApp", isFavorite = false, visualTheme = VisualTheme.CHERRY_BLOSSOM,
            collageTitle = "Family Gathering"
        ),
        MediaItem(
            id = "media-33",
            uriString = "asset://media/video_dog_fetch.mp4",
            displayName = "VID_20260803_161545.mp4",
            type = MediaType.VIDEO,
            dateAddedMillis = getTimeMillis(40, 16, 15),
            videoDurationMs = 14000L,
            width = 1920, height = 1080, sizeBytes = 16800000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.FOREST_MIST,
            collageTitle = "Park Frisbee Catch"
        ),
        MediaItem(
            id = "media-34",
            uriString = "asset://media/autumn_leaves_02.jpg",
            displayName = "IMG_20260803_120510.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(40, 12, 5),
            width = 4032, height = 3024, sizeBytes = 4720000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.AUTUMN_LEAVES,
            collageTitle = "Golden Birch Trees"
        ),
        MediaItem(
            id = "media-35",
            uriString = "asset://media/download_car.jpg",
            displayName = "Classic_Vintage_Coupe.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(40, 10, 20),
            width = 3840, height = 2160, sizeBytes = 5800000L,
            folderName = "Downloads", isFavorite = true, visualTheme = VisualTheme.VINTAGE_SEPIA,
            collageTitle = "Vintage Coupe 1967"
        ),

        // ==========================================
        // 60 DAYS AGO
        // ==========================================
        MediaItem(
            id = "media-36",
            uriString = "asset://media/emerald_lake_02.jpg",
            displayName = "IMG_20260714_152010.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(60, 15, 20),
            width = 4032, height = 3024, sizeBytes = 5600000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.EMERALD_LAKE,
            collageTitle = "Pristine Alpine Basin"
        ),
        MediaItem(
            id = "media-37",
            uriString = "asset://media/ocean_waves_02.jpg",
            displayName = "IMG_20260714_134025.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(60, 13, 40),
            width = 3840, height = 2160, sizeBytes = 4120000L,
            folderName = "Camera", isFavorite = false, visualTheme = VisualTheme.OCEAN_WAVES,
            collageTitle = "Crashing Surf"
        ),
        MediaItem(
            id = "media-38",
            uriString = "asset://media/neon_cyber_02.jpg",
            displayName = "IMG_20260714_091500.jpg",
            type = MediaType.IMAGE,
            dateAddedMillis = getTimeMillis(60, 9, 15),
            width = 3024, height = 4032, sizeBytes = 3900000L,
            folderName = "Camera", isFavorite = true, visualTheme = VisualTheme.NEON_CYBER,
            collageTitle = "Cyber Hologram Sign"
        )
    )
}
