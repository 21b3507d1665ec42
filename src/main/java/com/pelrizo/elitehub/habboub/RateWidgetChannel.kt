/*
 * Answers the Flutter method channel of the home-screen rate widget. settings saves what the app
 * tells the widget (arabic, base) into RateWidgetStore and asks the placed widgets to update,
 * which runs the providers' own onUpdate: draw, then fetch off the main thread and draw again.
 * count reports how many widgets are placed. millis reads the server's updated_at.
 */
package com.pelrizo.elitehub.habboub

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.time.OffsetDateTime

class RateWidgetChannel(private val context: Context) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "settings" -> {
                val store = RateWidgetStore(context)
                // A missing value keeps the stored one.
                call.argument<Boolean>("arabic")?.let { store.arabic = it }
                call.argument<String>("base")?.let { store.base = it }
                update()
                result.success(true)
            }
            "count" -> result.success(RateWidgetProvider.count(context))
            else -> result.notImplemented()
        }
    }

    /**
     * One update broadcast to the first look that has placed widgets is enough: its onUpdate
     * redraws and refreshes the widgets of every look.
     */
    private fun update() {
        val manager = AppWidgetManager.getInstance(context) ?: return
        for (look in RateWidgetLook.values()) {
            val ids = manager.getAppWidgetIds(ComponentName(context, look.provider))
            if (ids.isEmpty()) continue
            context.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClass(context, look.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            )
            return
        }
    }

    companion object {
        private const val CHANNEL = "com.pelrizo.elitehub/habboub_widget"

        /** The ISO-8601 time (with offset or Z) as epoch millis; 0 for an empty or unreadable text. */
        fun millis(text: String): Long = try {
            OffsetDateTime.parse(text).toInstant().toEpochMilli()
        } catch (e: Exception) {
            0L
        }

        fun register(context: Context, engine: FlutterEngine) {
            MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL)
                .setMethodCallHandler(RateWidgetChannel(context.applicationContext))
        }
    }
}
