package com.caltarex.gallery

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun resourceTableResolvesTheIdsOfTheHandWrittenR() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Caltarex Gallery", context.getString(R.string.app_name))
        assertEquals(0xFF6650A4.toInt(), context.getColor(R.color.purple_40))
        assertEquals(0xFFEFB8C8.toInt(), context.getColor(R.color.pink_80))
    }
}
