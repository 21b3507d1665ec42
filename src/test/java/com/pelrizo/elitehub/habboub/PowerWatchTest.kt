/*
 * Exercises the habboub_power channel and PowerWatchService through DartSide: settings switches,
 * the state map, the plug log, the charge and power alarms, quiet hours and restarting after boot.
 * Battery readings go out as sticky ACTION_BATTERY_CHANGED broadcasts. DartSide.pump starts, feeds
 * or stops the service as requested and returns it, or null when none runs, which is how these
 * tests see whether the watch is active. Settings are read back through PowerStore within a test.
 */
package com.pelrizo.elitehub.habboub

import android.app.NotificationManager
import android.content.Intent
import android.os.BatteryManager
import host.DartSide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PowerWatchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = DartSide.start(null)
    private val messenger = activity.get().flutterEngine.dartExecutor.binaryMessenger

    /**
     * DartSide keeps the running service in a static field, so each test ends by stopping it and
     * pumping the stop through.
     */
    @After
    fun tearDown() {
        PowerWatchService.send(app, PowerWatchService.STOP)
        DartSide.pump()
    }

    private fun power(method: String, args: Any? = null) =
        DartSide.call(messenger, "com.pelrizo.elitehub/habboub_power", method, args).value

    private fun ringing() = (power("state") as Map<*, *>)["ringing"]

    /**
     * Scale is fixed at 100, so the level reads directly as the percentage.
     */
    private fun battery(level: Int, plugged: Int) = DartSide.send(
        Intent.ACTION_BATTERY_CHANGED, mapOf("level" to level, "scale" to 100, "plugged" to plugged))

    @Test
    fun switchesStoreSettingsMakeChannelsAndStartOrStopTheWatch() {
        // A target of 150 is expected to be stored as 100; the texts map supplies the visible name
        // of the watch notification channel.
        assertEquals(true, power("setCharge", mapOf("texts" to mapOf("watch_channel" to "Watch"), "target" to 150, "on" to true)))
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        assertEquals("Watch", notifications.getNotificationChannel("habboub_watch").name)
        assertNotNull(notifications.getNotificationChannel("habboub_alarm"))
        assertNotNull(shadowOf(DartSide.pump()).lastForegroundNotification)
        assertEquals(100, PowerStore(app).chargeTarget)

        power("setPower", mapOf("on" to true))
        // With the power switch still on, turning the charge switch off leaves the service
        // running; only once both are off does pump return null.
        power("setCharge", mapOf("on" to false))
        assertNotNull(DartSide.pump())
        assertEquals(true, power("setPower", mapOf("on" to false)))
        assertNull(DartSide.pump())
    }

    @Test
    fun stateReportsTheStoredSwitchesAndThePlug() {
        power("setQuiet", mapOf("from" to 22, "to" to 7))
        power("setPower", mapOf("on" to true))
        battery(40, BatteryManager.BATTERY_PLUGGED_USB)
        // charge_target is expected to be 80 without any setCharge call, and plugged follows the
        // latest battery reading.
        assertEquals(
            mapOf("background" to true, "charge_on" to false, "charge_target" to 80, "power_on" to true,
                "quiet_from" to 22, "quiet_to" to 7, "ringing" to null, "plugged" to true),
            power("state"),
        )
    }

    @Test
    fun theWatchLogsPlugChanges() {
        power("setPower", mapOf("on" to true))
        // Four readings give three entries: the first reading is logged and the repeated plugged
        // reading is not, so the log holds off, on, off.
        battery(40, 0)
        battery(41, 1)
        battery(42, 1)
        battery(43, 0)
        assertEquals(listOf(false, true, false), (power("log") as List<*>).map { (it as Map<*, *>)["on"] })
        power("clearLog")
        assertEquals(emptyList<Any>(), power("log"))
    }

    @Test
    fun chargeAlarmRingsAtTheTargetOutsideQuietHoursUntilSilenced() {
        battery(50, 1)
        power("setCharge", mapOf("target" to 80, "on" to true))
        // 79 stays below the target of 80; reaching exactly 80 rings.
        battery(79, 1)
        assertNull(ringing())
        battery(80, 1)
        assertEquals("charge", ringing())
        assertEquals(true, power("silence"))
        assertNull(ringing())
        assertEquals(true, power("preview"))

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Quiet hours from the current hour to the next one cover the present moment, so
        // replugging at 90 stays silent.
        power("setQuiet", mapOf("from" to hour, "to" to (hour + 1) % 24))
        battery(70, 0)
        battery(90, 1)
        assertNull(ringing())
    }

    @Test
    fun powerAlarmRingsOnAPlugChangeAndANotificationTapSilencesIt() {
        power("setPower", mapOf("on" to true))
        battery(50, 0)
        assertNull(ringing())
        battery(50, 1)
        assertEquals("power", ringing())

        // The pending intent from openApp is delivered to the activity as a notification tap would
        // be; it is expected to carry battery_alarm as the tool and to silence the ringing alarm.
        activity.newIntent(shadowOf(PowerWatchService.openApp(app, "battery_alarm", 7321)).savedIntent)
        DartSide.pump()
        assertEquals("battery_alarm", power("pendingTool"))
        assertNull(power("pendingTool"))
        assertNull(ringing())

        PowerWatchService.send(app, PowerWatchService.STOP)
        assertNull(DartSide.pump())
    }

    @Test
    fun bootResumesTheWatchOnlyWithASwitchOn() {
        // With both switches off, boot starts no service; once chargeOn is set directly in
        // PowerStore, the same broadcast starts it.
        DartSide.send(Intent.ACTION_BOOT_COMPLETED, null)
        assertNull(DartSide.pump())
        PowerStore(app).chargeOn = true
        DartSide.send(Intent.ACTION_BOOT_COMPLETED, null)
        assertNotNull(DartSide.pump())
    }
}
