/*
 * Answers the Flutter method channel for battery watching. Calls from Dart write the switches, the
 * charge target, the quiet hours and the texts into PowerStore. After a switch changes, apply
 * passes the stored state to PowerWatchService through its channels step, then either calls sync
 * or sends a STOP action. Reads go back through state and log, which are built from the store and
 * a sticky battery reading. An alarm-sound preview plays locally on at most one MediaPlayer for
 * four seconds, and a tool name taken from an intent waits in a companion field until Dart fetches
 * it once through pendingTool.
 */
package com.pelrizo.elitehub.habboub

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

/**
 * Canal nativo da vigilância de bateria: guarda a configuração em [PowerStore]
 * e controla o serviço ([PowerWatchService]).
 */
class HabboubPowerChannel(private val context: Context) : MethodCallHandler {

    private val store = PowerStore(context)
    private val handler = Handler(Looper.getMainLooper())
    private var preview: MediaPlayer? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setCharge" -> {
                // saveTexts ignores a null or empty map, so a call without texts keeps the ones
                // saved earlier.
                store.saveTexts(call.argument<Map<*, *>>("texts"))
                // A missing target keeps the stored one, and a given one is clamped by the store
                // to 20..100, so 150 is saved as 100.
                call.argument<Int>("target")?.let { store.chargeTarget = it }
                // A missing or null on counts as off, not as unchanged.
                store.chargeOn = call.argument<Boolean>("on") == true
                result.success(apply())
            }
            "setPower" -> {
                store.saveTexts(call.argument<Map<*, *>>("texts"))
                store.powerOn = call.argument<Boolean>("on") == true
                result.success(apply())
            }
            "setQuiet" -> {
                // A missing hour becomes -1, which quietNow treats as no window; only the store
                // changes here, and apply is not called.
                store.quietFrom = call.argument<Int>("from") ?: -1
                store.quietTo = call.argument<Int>("to") ?: -1
                result.success(true)
            }
            "state" -> result.success(state())
            "log" -> result.success(store.log())
            "clearLog" -> {
                store.clearLog()
                result.success(true)
            }
            // Silencia o alarme no serviço e a pré-visualização.
            "silence" -> {
                PowerWatchService.send(context, PowerWatchService.SILENCE)
                stopPreview()
                result.success(true)
            }
            // Pré-visualização do som de alarme.
            "preview" -> result.success(preview())
            "pendingTool" -> {
                // The pending tool is handed out once: it is read and then cleared, so a second
                // call gets null until noteTool stores another.
                result.success(pendingTool)
                pendingTool = null
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Aplica o estado guardado ao serviço: com algum interruptor ligado
     * sincroniza-o, senão pára-o.
     */
    private fun apply(): Boolean {
        // channels runs with the store before either branch, whether the watch is then synced or
        // stopped.
        PowerWatchService.channels(context, store)
        // With chargeOn or powerOn set, the result is whatever sync returns; with both off, STOP
        // is sent and the result is true.
        return if (store.anyOn) {
            PowerWatchService.sync(context)
        } else {
            PowerWatchService.send(context, PowerWatchService.STOP)
            true
        }
    }

    private fun state(): Map<String, Any?> {
        // The sticky battery reading is taken once and is used only for the plugged entry.
        val battery = HabboubBattery.sticky(context)
        // background is always reported as true; the other entries are read fresh from the store
        // on each call.
        return mapOf(
            "background" to true,
            "charge_on" to store.chargeOn,
            "charge_target" to store.chargeTarget,
            "power_on" to store.powerOn,
            "quiet_from" to store.quietFrom,
            "quiet_to" to store.quietTo,
            // O nome do que está a soar, ou null.
            "ringing" to store.ringing,
            "plugged" to HabboubBattery.plugged(battery),
        )
    }

    private fun preview(): Boolean {
        // Any running preview is stopped first, so no more than one player is kept at a time.
        stopPreview()
        var player: MediaPlayer? = null
        return try {
            player = MediaPlayer()
            // MediaPlayer needs audio attributes before prepare, so alarm usage is set ahead of
            // the data source.
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            player.setDataSource(context, PowerWatchService.alarmSound(context))
            // prepare is synchronous and blocks the caller until the sound is ready.
            player.prepare()
            player.start()
            // If any step above throws, the new player is released, false is returned and preview
            // stays null from the stopPreview call at the top.
            preview = player
            // Corta-se sozinha ao fim de quatro segundos
            handler.postDelayed({ stopPreview() }, 4000)
            true
        } catch (e: Exception) {
            player?.release()
            false
        }
    }

    private fun stopPreview() {
        // Clearing every callback on this handler drops a pending four-second timeout, so an old
        // timer cannot cut off a newer preview.
        handler.removeCallbacksAndMessages(null)
        try {
            // stop can throw when the player is not in a started state; that is ignored so release
            // still runs.
            preview?.stop()
        } catch (e: Exception) {
        }
        preview?.release()
        preview = null
    }

    companion object {
        private const val CHANNEL = "com.pelrizo.elitehub/habboub_power"

        /** Ferramenta pedida por um intent, à espera de a UI a apanhar. */
        @Volatile
        private var pendingTool: String? = null

        /**
         * Guarda a ferramenta pedida pelo intent até a UI a ir buscar e
         * silencia o alarme se estiver a soar.
         */
        fun noteTool(context: Context, intent: Intent?) {
            // No intent, or no habboub_tool extra, ends here with nothing changed.
            val tool = intent?.getStringExtra("habboub_tool") ?: return
            // The extra is removed, so handling the same intent again does not store the tool a
            // second time.
            intent.removeExtra("habboub_tool")
            pendingTool = tool
            // A fresh PowerStore reads the same preferences file as any other instance, so it sees
            // the ringing value saved elsewhere.
            if (PowerStore(context).ringing != null) {
                PowerWatchService.send(context, PowerWatchService.SILENCE)
            }
        }

        fun register(context: Context, engine: FlutterEngine) {
            // The handler is given the application context, so it keeps no reference to an
            // activity.
            MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL)
                .setMethodCallHandler(HabboubPowerChannel(context.applicationContext))
        }
    }
}
