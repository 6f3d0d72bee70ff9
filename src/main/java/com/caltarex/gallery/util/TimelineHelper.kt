/*
 * Groups media items into labeled timeline sections by comparing each item's calendar year and day
 * of year with today's. Today, yesterday and the five days before yesterday get fixed labels, and
 * any other day gets a locale-formatted full date.
 */
package com.caltarex.gallery.util

import com.caltarex.gallery.data.model.DateSection
import com.caltarex.gallery.data.model.MediaItem

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimelineHelper {

    /**
     * An empty input gives an empty list. Sections keep the order in which each header first
     * appears, so input order decides output order.
     */
    fun groupMediaByDate(items: List<MediaItem>): List<DateSection> {
        if (items.isEmpty()) return emptyList()

        val today = Calendar.getInstance()
        val todayYear = today.get(Calendar.YEAR)
        val todayDayOfYear = today.get(Calendar.DAY_OF_YEAR)

        val itemCal = Calendar.getInstance()
        val dayMonthFormatter = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())

        // Cache to avoid re-formatting the same day string
        val dateCache = HashMap<Long, String>()

        val grouped = LinkedHashMap<String, MutableList<MediaItem>>()

        for (item in items) {
            itemCal.timeInMillis = item.dateTaken
            val itemYear = itemCal.get(Calendar.YEAR)
            val itemDayOfYear = itemCal.get(Calendar.DAY_OF_YEAR)

            val header = when {
                itemYear == todayYear && itemDayOfYear == todayDayOfYear -> "TODAY"
                itemYear == todayYear && itemDayOfYear == todayDayOfYear - 1 -> "YESTERDAY"
                // With today as day 100, this covers days 94 to 98. Days from the previous year
                // never match, so early-January neighbours fall through to full dates.
                itemYear == todayYear && itemDayOfYear < todayDayOfYear - 1 && itemDayOfYear >= todayDayOfYear - 6 -> "THIS WEEK"
                else -> {
                    // Year in the high bits, day of year in the low 16 bits
                    val key = (itemYear.toLong() shl 16) or itemDayOfYear.toLong()
                    // For year 2024, day 5, the key is (2024 shl 16) or 5, so each distinct day is
                    // formatted once.
                    dateCache.getOrPut(key) {
                        dayMonthFormatter.format(Date(item.dateTaken))
                    }
                }
            }

            grouped.getOrPut(header) { mutableListOf() }.add(item)
        }

        // The header string is passed as both of the first two DateSection arguments.
        return grouped.map { (date, items) ->
            DateSection(
                date,
                date,
                items
            )
        }
    }
}
