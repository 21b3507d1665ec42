/*
 * Starts MainActivity with a habboub_tool extra through the DartSide driver, then checks over the
 * activity's own messenger which channels it registers and how pendingTool hands out the tool
 * named by the launching intent or a later one.
 */
package com.pelrizo.elitehub

import android.content.Intent
import host.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val power = "com.pelrizo.elitehub/habboub_power"

    @Test
    fun startRegistersTheChannelsAndNotesTheToolOfEachIntent() {
        val activity = DartSide.start("tools")
        val messenger = activity.get().flutterEngine.dartExecutor.binaryMessenger
        assertEquals(
            setOf(power, "com.pelrizo.elitehub/habboub_device", "com.pelrizo.elitehub/habboub_device/tilt",
                "com.pelrizo.elitehub/habboub_widget", "com.pelrizo.elitehub/stickers"),
            messenger.channels(),
        )
        assertEquals("tools", DartSide.call(messenger, power, "pendingTool", null).value)
        // pendingTool hands the tool out once, so a second call answers null.
        assertNull(DartSide.call(messenger, power, "pendingTool", null).value)

        activity.newIntent(Intent().putExtra("habboub_tool", "dollar_calculator"))
        assertEquals("dollar_calculator", DartSide.call(messenger, power, "pendingTool", null).value)
        // The extra is expected to be removed from the activity's intent, so the same tool is not
        // read again.
        assertNull(activity.get().intent.getStringExtra("habboub_tool"))
    }
}
