/*
 * Drives the habboub_device method channel and its tilt event channel as the Dart side would, with
 * Robolectric shadows supplying battery broadcasts, sensors and the record-audio permission. Most
 * calls go through the messenger of an activity started by DartSide. One test puts a
 * HabboubDeviceChannel on a separate messenger so that ChannelTask can be run against that same
 * instance directly.
 */
package com.pelrizo.elitehub.habboub

import android.Manifest
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import device.DeviceRequest
import host.DartSide
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so each test gets channels registered by a
     * freshly started activity.
     */
    private val messenger = DartSide.start(null).get().flutterEngine.dartExecutor.binaryMessenger
    private val sensors = app.getSystemService(SensorManager::class.java)!!

    /**
     * Returns only the answer's value, so an error or notImplemented answer also reads as null.
     */
    private fun device(method: String, args: Any? = null, on: BinaryMessenger = messenger) =
        DartSide.call(on, "com.pelrizo.elitehub/habboub_device", method, args).value

    @Test
    fun batteryInfoSensorsAndVibrateAnswer() {
        // Worked case: level 150 of scale 200 is expected as 75 percent, plugged USB as "usb", and
        // temperature 295 in tenths of a degree as 29.5.
        DartSide.send(Intent.ACTION_BATTERY_CHANGED, mapOf("level" to 150, "scale" to 200,
            "plugged" to BatteryManager.BATTERY_PLUGGED_USB, "temperature" to 295))
        val battery = device("battery") as Map<*, *>
        assertEquals(listOf(75, "usb", 29.5), listOf(battery["level"], battery["plug"], battery["temperature"]))
        assertEquals("android", (device("info") as Map<*, *>)["system"])
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
        assertEquals(listOf("light"), device("sensors"))
        assertEquals(true, device("vibrate"))
    }

    @Test
    fun micCallsRecordOnlyWithThePermission() {
        // Without RECORD_AUDIO granted, micStart answers false instead of failing.
        assertEquals(false, device("micStart"))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(true, device("micStart", mapOf("voice" to true)))
        // The test writes the clip itself under the name the voice option is expected to use, so
        // micStop can report that path and micDiscard can be seen deleting it.
        val clip = File(app.cacheDir, "address-voice.m4a").apply { writeText("clip") }
        assertEquals(0.0, device("micLevel"))
        assertEquals(mapOf("path" to clip.absolutePath, "peak" to 0.0), device("micStop"))
        assertNull(device("micDiscard"))
        assertFalse(clip.exists())
    }

    @Test
    fun channelTaskRoutesAnyOtherTypeToDiscard() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val channel = HabboubDeviceChannel(app)
        // A separate messenger keeps this channel apart from the one the activity registered, so
        // the recording started below belongs to the instance given to ChannelTask.
        val own = BinaryMessenger()
        MethodChannel(own, "com.pelrizo.elitehub/habboub_device").setMethodCallHandler(channel)
        assertEquals(true, device("micStart", on = own))
        val clip = File(app.cacheDir, "habboub-mic-test.m4a").apply { writeText("clip") }
        val answer = DartSide.Answer()
        // With this type value the task is expected to take the discard path: the answer is null
        // and the clip is deleted.
        ChannelTask(channel, DeviceRequest(answer), 7).run()
        // Lets anything queued on the main looper run before the answer is read.
        DartSide.pump()
        assertTrue(answer.done)
        assertNull(answer.value)
        assertFalse(clip.exists())
        // After the discard, micStop on the same channel has no recording left and answers null.
        assertNull(device("micStop", on = own))
    }

    @Test
    fun tiltStreamsTheAccelerometerUntilCancelled() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val events = mutableListOf<Any?>()
        val tilt = "com.pelrizo.elitehub/habboub_device/tilt"
        // The sink appends values as they are, errors as their code and the end as "end", so one
        // list shows everything the stream emitted.
        messenger.listen(tilt, null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(code: String?, message: String?, details: Any?) { events += code }
            override fun endOfStream() { events += "end" }
        })
        val event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(1f, 2f, 9.5f)).build()
        shadowOf(sensors).sendSensorEventToListeners(event)
        // After cancel, the second event must not arrive, so the list holds exactly one reading,
        // with floats widened to doubles in x, y, z order.
        messenger.cancel(tilt, null)
        shadowOf(sensors).sendSensorEventToListeners(event)
        assertEquals(listOf(listOf(1.0, 2.0, 9.5)), events)
    }
}
