/*
 * Checks that EventTypes.toMap has one entry per enum value. Each entry is keyed by the "top" name
 * and maps registrationName to the matching "on" name.
 */
package cn.miteren.videoplayer.react

import org.junit.Assert.assertEquals
import org.junit.Test

class EventTypesTest {
    @Test
    fun toMapGivesTopKeysWithOnRegistrationNames() {
        val map = EventTypes.toMap()
        assertEquals(EventTypes.values().size, map.size)
        assertEquals(mapOf("registrationName" to "onPrepared"), map["topPrepared"])
        assertEquals(mapOf("registrationName" to "onVideoFullscreenPlayerDidPresent"), map["topVideoFullscreenPlayerDidPresent"])
    }
}
