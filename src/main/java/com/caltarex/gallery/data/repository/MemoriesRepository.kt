/*
 * Builds up to five themed memory collections from one media list: favorites, the past seven days,
 * a month highlight, the same time a year earlier and the latest weekend. Each section filters the
 * whole list on its own, so an item can appear in several collections. A section adds its
 * collection only when it reaches a minimum count, and it keeps only a capped number of items. All
 * windows are measured from one clock reading, and a shared Calendar is reset to that reading
 * before each calendar step.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.data.model.MemoryType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MemoriesRepository() {

    /**
     * Collections come back in the order the sections add them, and the result is empty when no
     * section reaches its minimum. Each cover is the first match, so the caller's list order
     * decides it.
     */
    fun generateMemories(allMedia: List<MediaItem>, favorites: Set<String>): List<MemoryCollection> {
        if (allMedia.isEmpty()) return emptyList()

        val memories = mutableListOf<MemoryCollection>()
        val now = System.currentTimeMillis()
        val calendar = Calendar.getInstance()

        // 1. Your Favorites Memory
        val favoriteMedia = allMedia.filter { favorites.contains(it.id) || it.isFavorite }
        // Favorites need at least three matches and keep the first 30.
        if (favoriteMedia.size >= 3) {
            memories.add(
                MemoryCollection(
                    id = "memory_favorites",
                    title = "Your Favorites",
                    description = "Best of your collection",
                    subtitle = "All Time",
                    coverItem = favoriteMedia.first(),
                    mediaItems = favoriteMedia.take(30),
                    memoryType = MemoryType.FAVORITES
                )
            )
        }

        // 2. Recently Added (Past 7 days)
        val sevenDaysAgo = now - (7L * 24 * 60 * 60 * 1000)
        // The cutoff is 604,800,000 ms before now and is checked against dateTaken, so items with
        // a future date also pass.
        val recentlyAdded = allMedia.filter { it.dateTaken >= sevenDaysAgo }
        if (recentlyAdded.size >= 4) {
            memories.add(
                MemoryCollection(
                    id = "memory_recently_added",
                    title = "Recently Added",
                    description = "Fresh memories from this week",
                    subtitle = "Past 7 days",
                    coverItem = recentlyAdded.first(),
                    mediaItems = recentlyAdded.take(25),
                    memoryType = MemoryType.RECENTLY_ADDED
                )
            )
        }

        // 3. Month Highlights (Current month or Top month with high volume)
        val monthSdf = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        // Months are compared as formatted strings, so the default locale and time zone decide
        // where each month starts and ends.
        val currentMonthName = monthSdf.format(Date(now))
        
        // Try current month first
        val currentMonthMedia = allMedia.filter { 
            val monthStr = monthSdf.format(Date(it.dateTaken))
            monthStr == currentMonthName
        }
        
        // The code falls back to the busiest month in all history only when the current month has
        // fewer than four items.
        if (currentMonthMedia.size >= 4) {
            memories.add(
                MemoryCollection(
                    id = "memory_month_highlight",
                    title = "$currentMonthName Highlights",
                    description = "Captured this month",
                    subtitle = currentMonthName,
                    coverItem = currentMonthMedia.first(),
                    mediaItems = currentMonthMedia.take(30),
                    memoryType = MemoryType.MONTH_HIGHLIGHT
                )
            )
        } else {
            // Find highest volume month in the entire history
            val monthGroups = allMedia.groupBy { monthSdf.format(Date(it.dateTaken)) }
            // groupBy keeps months in order of first appearance, and maxByOrNull keeps the first
            // group of the largest size, so on a tie the month seen earliest in the input wins;
            // nothing is added if that month has fewer than four items.
            val largestGroup = monthGroups.maxByOrNull { it.value.size }
            if (largestGroup != null && largestGroup.value.size >= 4) {
                val dateStr = largestGroup.key
                memories.add(
                    MemoryCollection(
                        id = "memory_top_month_${dateStr.replace(" ", "_")}",
                        title = "$dateStr Highlights",
                        description = "Cherished moments",
                        subtitle = dateStr,
                        coverItem = largestGroup.value.first(),
                        mediaItems = largestGroup.value.take(30),
                        memoryType = MemoryType.MONTH_HIGHLIGHT
                    )
                )
            }
        }

        // 4. One Year Ago
        calendar.timeInMillis = now
        // Subtracting a calendar year keeps the day of the month where possible rather than
        // removing a fixed 365 days.
        calendar.add(Calendar.YEAR, -1)
        val exactlyOneYearAgo = calendar.timeInMillis
        
        // Match media to within 15 days of exactly 1 year ago
        val buffer = 15L * 24 * 60 * 60 * 1000
        // The buffer is 1,296,000,000 ms on each side, so the filter covers a 30-day span centered
        // on the same instant a year earlier.
        val oneYearAgoMedia = allMedia.filter {
            Math.abs(it.dateTaken - exactlyOneYearAgo) <= buffer
        }
        
        if (oneYearAgoMedia.size >= 3) {
            // The subtitle names only the month of the center instant, even when matches spill
            // into a neighboring month.
            val monthName = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Date(exactlyOneYearAgo))
            memories.add(
                MemoryCollection(
                    id = "memory_one_year_ago",
                    title = "From 1 Year Ago",
                    description = "Look back at this time last year",
                    subtitle = monthName,
                    coverItem = oneYearAgoMedia.first(),
                    mediaItems = oneYearAgoMedia.take(25),
                    memoryType = MemoryType.ONE_YEAR_AGO
                )
            )
        }

        // 5. Last Weekend
        calendar.timeInMillis = now
        val todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) // Sunday = 1, Monday = 2, ..., Saturday = 7
        // This gives the number of days back to the latest Saturday. Monday (2) goes back 2 days,
        // Wednesday (4) goes back 4 and Saturday (7) goes back 7 to the previous week. Sunday goes
        // back 1, so the current weekend, including today, is used.
        val daysSinceSaturday = if (todayDayOfWeek == Calendar.SUNDAY) 1 else todayDayOfWeek
        
        calendar.add(Calendar.DAY_OF_YEAR, -daysSinceSaturday)
        // Zeroing the time fields after the day shift gives the start of that Saturday in the
        // default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val lastSaturdayStart = calendar.timeInMillis
        // The range runs from Saturday's midnight to the last millisecond of Sunday, both inclusive.
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        // Stepping two calendar days rather than 48 hours keeps the end on Sunday across a
        // daylight-saving change.
        val lastSundayEnd = calendar.timeInMillis - 1
        
        val lastWeekendMedia = allMedia.filter {
            it.dateTaken in lastSaturdayStart..lastSundayEnd
        }
        
        if (lastWeekendMedia.size >= 3) {
            val sdf = SimpleDateFormat("MMM d", Locale.getDefault())
            val dateRange = "${sdf.format(Date(lastSaturdayStart))} - ${sdf.format(Date(lastSundayEnd))}"
            memories.add(
                MemoryCollection(
                    id = "memory_last_weekend",
                    title = "Last Weekend",
                    description = "Weekend getaway & moments",
                    subtitle = dateRange,
                    coverItem = lastWeekendMedia.first(),
                    mediaItems = lastWeekendMedia.take(20),
                    memoryType = MemoryType.LAST_WEEKEND
                )
            )
        }

        return memories
    }
}
