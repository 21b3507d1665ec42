/*
 * Serves one Flutter method channel and one event channel from a single handler instance with
 * device, battery, sensor, vibration and microphone functions. Battery, info, sensors and vibrate
 * are answered right away on the calling thread. The four mic calls are queued on a single-thread
 * executor, and their results are posted back to the main looper through answer(). Because only
 * those queued tasks touch recorder, clip and peak, that recording state is used on one thread
 * only. micStart must succeed before micLevel and micStop return anything useful. The tilt stream
 * registers an accelerometer listener in onListen and removes it in onCancel.
 */
package com.pelrizo.elitehub.habboub

import android.Manifest
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.os.storage.StorageManager

import androidx.core.content.ContextCompat

import device.DeviceRequest

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

/// Flutter channel exposing device info, battery, microphone, vibration,
/// available sensors and an accelerometer tilt stream to Habboub.
class HabboubDeviceChannel(private val context: Context) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /// Microphone work runs on its own thread, off the platform thread.
    private val mic = Executors.newSingleThreadExecutor()
    /**
     * Results from the mic thread are delivered on the main thread, because Flutter expects
     * channel replies there.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Used only by the mic tasks; direct calls reply with result.success themselves.
     */
    private fun answer(result: MethodChannel.Result, value: Any?) {
        main.post { result.success(value) }
    }
    private var recorder: MediaRecorder? = null
    /**
     * The file of the current or last recording; it is not cleared by a successful micStop, so the
     * returned file is deleted by the next micStart or micDiscard.
     */
    private var clip: File? = null
    /// Highest amplitude seen since micStart.
    private var peak = 0

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "battery" -> result.success(HabboubBattery.read(context))
            // microphone work off the platform thread
            "micStart" -> {
                // A missing or false argument records the ordinary test clip instead of a voice
                // clip.
                val voice = call.argument<Boolean>("voice") == true
                mic.execute { answer(result, micStart(voice)) }
            }
            "micLevel" -> mic.execute(ChannelTask(this, DeviceRequest(result), 0))
            "micStop" -> mic.execute(ChannelTask(this, DeviceRequest(result), 1))
            "micDiscard" -> mic.execute(ChannelTask(this, DeviceRequest(result), 2))
            "info" -> result.success(info())
            "sensors" -> result.success(sensors())
            "vibrate" -> result.success(vibrate())
            else -> result.notImplemented()
        }
    }

    /**
     * At most one listener is registered at a time; onCancel clears it.
     */
    private var tilt: SensorEventListener? = null

    /// Streams the accelerometer's x, y and z values to the tilt channel.
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val gravity = sensors?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // If the sensor manager, accelerometer or sink is missing, the stream is ended at once
        // (when there is a sink) and nothing is registered.
        if (sensors == null || gravity == null || events == null) {
            events?.endOfStream()
            return
        }
        // Removes any listener left from an earlier listen before registering a new one.
        onCancel(null)
        val listener = object : SensorEventListener {
            // Each event sends a list of three doubles: acceleration along x, y and z in m/s²,
            // gravity included.
            override fun onSensorChanged(e: SensorEvent) =
                events.success(listOf(e.values[0].toDouble(), e.values[1].toDouble(), e.values[2].toDouble()))
            override fun onAccuracyChanged(s: Sensor?, accuracy: Int) = Unit
        }
        tilt = listener
        sensors.registerListener(listener, gravity, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onCancel(arguments: Any?) {
        // The SensorManager is looked up again here, so no reference to it is kept between listen
        // and cancel.
        tilt?.let { (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(it) }
        tilt = null
    }

    // --- System: OS, brand, model, storage and RAM ------------------------
    private fun info(): Map<String, Any?> {
        // Both stay null unless one of the two sources below fills them.
        var total: Long? = null
        var free: Long? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A failed cast or call throws here and is swallowed, leaving the values for the
                // fallback.
                val stats = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                // UUID_DEFAULT is the primary volume
                total = stats.getTotalBytes(StorageManager.UUID_DEFAULT)
                free = stats.getFreeBytes(StorageManager.UUID_DEFAULT)
            }
        } catch (_: Exception) { }
        // fall back to the /data filesystem
        if (total == null || free == null) try {
            val stat = android.os.StatFs(android.os.Environment.getDataDirectory().path)
            total = stat.totalBytes
            free = stat.availableBytes
        } catch (_: Exception) { }
        // device RAM, not the app's heap
        val memory = android.app.ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager)
            ?.getMemoryInfo(memory)
        // The brand gets an upper-case first letter, e.g. "samsung" becomes "Samsung"; ram_total
        // is null when the memory info reports 0.
        return mapOf(
            "system" to "android",
            "system_version" to (Build.VERSION.RELEASE ?: ""),
            "brand" to (Build.MANUFACTURER ?: "").replaceFirstChar { it.titlecase(Locale.ROOT) },
            "model" to (Build.MODEL ?: ""),
            "storage_total" to total,
            "storage_free" to free,
            "ram_total" to memory.totalMem.takeIf { it > 0 },
        )
    }

    /**
     * Gives one 500 ms buzz; true means the call was issued without an exception, false means
     * there is no vibrator or a call threw.
     */
    private fun vibrate(): Boolean {
        try {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            if (!vibrator.hasVibrator()) return false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Alarm usage is set on both newer paths.
                vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE), VibrationAttributes.createForUsage(VibrationAttributes.USAGE_ALARM))
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE),
                    android.media.AudioAttributes.Builder().setUsage(android.media.AudioAttributes.USAGE_ALARM).setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                )
            } else {
                @Suppress("DEPRECATION", "MissingPermission")
                vibrator.vibrate(500)
            }
            return true
        } catch (_: Exception) {
            return false
        }
    }

    // --- Microphone: MediaRecorder amplitude ------------------------------

    private fun micStart(voice: Boolean = false): Boolean {
        // Without the permission, false is returned and any ongoing recording is left untouched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) return false
        // Releases any earlier recorder and deletes its file before starting over.
        discard()
        val file = File(context.cacheDir, if (voice) "address-voice.m4a" else "habboub-mic-test.m4a")
        // The constructor taking a Context exists only from API 31.
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        return try {
            // MediaRecorder requires this order: source, then format, then encoder and its
            // settings, then output file, prepare and start.
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // voice recordings: mono, low rate
            if (voice) {
                r.setAudioSamplingRate(22050)
                r.setAudioEncodingBitRate(32000)
                r.setAudioChannels(1)
            } else {
                r.setAudioSamplingRate(44100)
                r.setAudioEncodingBitRate(96000)
            }
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
            // Shared state is set only after start succeeds, so a failure leaves recorder and clip
            // null.
            recorder = r
            clip = file
            peak = 0
            true
        } catch (_: Exception) {
            // On failure the new recorder and any partial file are cleaned up.
            r.release()
            file.delete()
            false
        }
    }

    /// 0.0–1.0 of the maximum amplitude since the last call.
    private fun micLevel(): Double {
        // Stays 0 when there is no recorder or the read throws, giving 0.0.
        var current = 0
        try {
            // maxAmplitude returns the highest sample since its previous call, so every call also
            // restarts the window.
            current = recorder?.maxAmplitude ?: 0
        } catch (_: Exception) {
        }
        // peak keeps the running maximum over all calls since micStart.
        peak = maxOf(peak, current)
        // Divides by the 16-bit maximum, e.g. 16384 gives about 0.5.
        return current / 32767.0
    }

    private fun micStop(): Map<String, Any?>? {
        // Without an active recording there is nothing to stop, and null is returned.
        val r = recorder ?: return null
        // Reads the samples since the last poll so that the final stretch counts toward peak.
        micLevel() // the last peak
        // Cleared first so that discard() below does not release the recorder a second time.
        recorder = null
        val stopped = try {
            r.stop()
            true
        } catch (_: Exception) {
            // no usable recording
            false
        } finally {
            // release() runs whether or not stop() threw.
            r.release()
        }
        val file = clip
        // Deletes the clip file and clears clip; recorder is already null here.
        if (!stopped || file == null || !file.exists()) {
            discard()
            return null
        }
        // For example, a peak of 32767 gives 1.0.
        return mapOf("path" to file.absolutePath, "peak" to peak / 32767.0)
    }

    private fun discard() {
        try {
            // Releases without calling stop(), so an ongoing recording is dropped rather than
            // finished.
            recorder?.release()
        } catch (_: Exception) {
        }
        recorder = null
        clip?.delete()
        clip = null
    }


    // --- Sensors: which ones the device has -------------------------------

    private fun sensors(): List<String> {
        // With no SensorManager, an empty list is returned.
        val sensors = context.getSystemService(Context.SENSOR_SERVICE)
            as? SensorManager ?: return emptyList()
        // The order of the list is kept, e.g. a device with only an accelerometer and a light
        // sensor gives ["accelerometer", "light"].
        return listOf(
            "accelerometer" to Sensor.TYPE_ACCELEROMETER,
            "gyroscope" to Sensor.TYPE_GYROSCOPE,
            "proximity" to Sensor.TYPE_PROXIMITY,
            "light" to Sensor.TYPE_LIGHT,
            "compass" to Sensor.TYPE_MAGNETIC_FIELD,
        ).filter { (_, type) -> sensors.getDefaultSensor(type) != null }
            .map { (name, _) -> name }
    }

    companion object {
        private const val CHANNEL = "com.pelrizo.elitehub/habboub_device"
        private const val TILT = "com.pelrizo.elitehub/habboub_device/tilt"

        /// The mic tasks that ChannelTask runs on the mic thread.
        @JvmStatic
        fun runMicLevel(channel: HabboubDeviceChannel, payload: DeviceRequest) =
            channel.answer(payload.result, channel.micLevel())

        @JvmStatic
        fun runMicStop(channel: HabboubDeviceChannel, payload: DeviceRequest) =
            channel.answer(payload.result, channel.micStop())

        @JvmStatic
        fun runMicDiscard(channel: HabboubDeviceChannel, payload: DeviceRequest) {
            channel.discard()
            channel.answer(payload.result, null)
        }

        /// Registers the method channel and the tilt event channel on the engine.
        fun register(context: Context, engine: FlutterEngine) {
            // One handler with the application context serves both channels, so its mic and tilt
            // state is shared between them.
            val handler = HabboubDeviceChannel(context.applicationContext)
            MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL)
                .setMethodCallHandler(handler)
            EventChannel(engine.dartExecutor.binaryMessenger, TILT).setStreamHandler(handler)
        }
    }
}
