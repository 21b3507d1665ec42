/*
 * Drives the home screen rate widget for every look. onUpdate first redraws from stored values,
 * then fetches fresh rates on one shared background thread and redraws when fetch reports success,
 * holding the broadcast open with goAsync until the work ends. fetch writes the server reply into
 * RateWidgetStore, and draw reads that store to build the texts, paints a RateWidgetFace in day
 * and night colours, and pushes the result as RemoteViews. Subclasses only override look; the
 * static draw(context) walks every look's provider class so one update refreshes all placed
 * widgets.
 */
package com.pelrizo.elitehub.habboub

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.widget.RemoteViews
import com.pelrizo.elitehub.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class RateWidgetProvider : AppWidgetProvider() {

    /** Subclasses pick the look; the shared code does the rest. */
    open val look: RateWidgetLook get() = RateWidgetLook.PAPER

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        // Draw what we have first, then refresh from the server off the
        // main thread.
        draw(context)
        // finish runs in the finally block, so the broadcast is released even when fetch or draw
        // throws.
        val pending = goAsync()
        // The executor is single-threaded, so updates from several providers run their fetches one
        // after another.
        worker.execute {
            try {
                // Redraws every look's widgets, not only this provider's, because draw(context)
                // iterates all looks.
                if (fetch(context)) draw(context)
            } finally {
                pending.finish()
            }
        }
    }

    /** Redraws the widget at its new size. */
    override fun onAppWidgetOptionsChanged(
        context: Context, manager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle?
    ) = draw(context, manager, appWidgetId, look)

    companion object {
        /** Single background thread shared by every look's provider. */
        private val worker: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * Redraw every placed rate widget, whichever look it has.
         */
        fun draw(context: Context) {
            // Without a widget manager nothing is drawn and count reports 0.
            val manager = AppWidgetManager.getInstance(context) ?: return
            for (look in RateWidgetLook.values()) {
                val ids = manager.getAppWidgetIds(ComponentName(context, look.provider))
                for (id in ids) draw(context, manager, id, look)
            }
        }

        // Total of placed widgets summed across the provider classes of all looks.
        fun count(context: Context): Int {
            val manager = AppWidgetManager.getInstance(context) ?: return 0
            return RateWidgetLook.values().sumOf {
                manager.getAppWidgetIds(ComponentName(context, it.provider)).size
            }
        }

        /**
         * Downloads the current rates and stores them. Returns true when
         * the server answered and its reply was stored.
         */
        fun fetch(context: Context): Boolean {
            val store = RateWidgetStore(context)
            val connection: HttpURLConnection
            try {
                // The address is the stored base followed by RATE_PATH; an error while building or
                // opening the connection returns false before any request.
                connection = (URL(store.base + RATE_PATH).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8_000; readTimeout = 8_000
                    setRequestProperty("Accept", "application/json")
                }
            } catch (e: Exception) { return false }

            return try {
                // Any status other than 200 returns false, and the finally block still
                // disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return false
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)

                // A reply without "enabled" counts as disabled; when disabled, the stored rates
                // stay as they were and true is returned so the caller redraws the disabled state.
                store.enabled = json.optBoolean("enabled", false)
                if (!store.enabled) return true

                // optDouble gives NaN for a missing or non-numeric key; zero and negative values
                // are also turned into null, so "buy": 0 is stored as no rate.
                fun read(key: String): Double? = json.optDouble(key).let { if (it.isNaN() || it <= 0) null else it }
                store.saveRate(read("buy"), read("sell"), RateWidgetChannel.millis(json.optString("updated_at")))
                true
            } catch (e: Exception) {
                false
            } finally {
                connection.disconnect()
            }
        }

        fun draw(context: Context, manager: AppWidgetManager, appWidgetId: Int, look: RateWidgetLook) {
            val store = RateWidgetStore(context)
            val rtl = store.arabic
            val buy = store.buy
            val sell = store.sell
            // A rate is shown only when the feature is on and at least one side is stored.
            val hasRate = store.enabled && (buy != null || sell != null)

            // The currency pair when the feature is on, the app name otherwise.
            val title = when {
                store.enabled -> if (rtl) "دولار / ل.س" else "USD / SYP"
                else -> "Acme Rates"
            }
            val brand = if (hasRate || store.enabled) "Acme Rates" else ""
            // The first matching case wins: disabled, then enabled without a rate, then a known
            // update time; with rates but updatedAt 0 the note is empty.
            val note = when {
                !store.enabled -> if (rtl) "افتح التطبيق" else "Open the app"
                !hasRate -> if (rtl) "افتح التطبيق ليوصل السعر" else "Open the app to get the rate"
                store.updatedAt > 0 ->
                    (if (rtl) "آخر تحديث " else "Updated ") + clock(store.updatedAt, rtl)
                else -> ""
            }

            val face = RateWidgetFace(
                title = title,
                brand = brand,
                buyLabel = if (rtl) "شراء" else "Buy",
                buy = if (hasRate) number(buy) else null,
                sellLabel = if (rtl) "مبيع" else "Sell",
                sell = if (hasRate) number(sell) else null,
                note = note,
                rtl = rtl,
            )

            val options = manager.getAppWidgetOptions(appWidgetId)
            val density = context.resources.displayMetrics.density
            // Size in dp comes from the minimum width and maximum height options; a missing or
            // zero value falls back to 220 by 120.
            val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0).takeIf { it > 0 } ?: 220
            val height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0).takeIf { it > 0 } ?: 120

            val views = RemoteViews(context.packageName, R.layout.habboub_rate_widget)
            views.setInt(R.id.habboub_widget_root, "setBackgroundResource", look.background)
            fun render(night: Boolean) = face.paint(context, width, height, density, look.ink(night), look.muted(night))

            // One image in day colours and one in night colours; the same
            // image for both when the look has no night variant.
            val light = render(false)
            val dark = if (look.sameAtNight) light else render(true)
            views.setImageViewBitmap(R.id.habboub_widget_light, light)
            views.setImageViewBitmap(R.id.habboub_widget_dark, dark)
            views.setContentDescription(R.id.habboub_widget_root, face.spoken())
            // The tap target depends on whether the feature is on.
            views.setOnClickPendingIntent(
                R.id.habboub_widget_root,
                PowerWatchService.openApp(
                    context,
                    if (store.enabled) "dollar_calculator" else "tools",
                    7320,
                ),
            )
            manager.updateAppWidget(appWidgetId, views)
        }

        private const val RATE_PATH = "/api/v1/habboub-tools/rate"

        /** Formats a rate with Western digits and grouping. */
        private fun number(value: Double?): String {
            if (value == null) return "—"
            // US symbols force Western digits and comma grouping with at most two decimals; for
            // example 41250.5 becomes "41,250.5" and 12000 becomes "12,000".
            return java.text.DecimalFormat("#,##0.##", java.text.DecimalFormatSymbols(java.util.Locale.US))
                .format(value)
        }

        /**
         * Time of day, prefixed with "yesterday" for the day before, or
         * day/month for older dates.
         */
        private fun clock(millis: Long, rtl: Boolean): String {
            val date = java.util.Calendar.getInstance().apply { timeInMillis = millis }
            val today = java.util.Calendar.getInstance()
            val hour = date.get(java.util.Calendar.HOUR_OF_DAY)
            // Converts to a 12-hour clock: hour 0 becomes 12 and hour 13 becomes 1.
            val h12 = (hour % 12).let { if (it == 0) 12 else it }
            val minute = date.get(java.util.Calendar.MINUTE).toString().padStart(2, '0')
            // For rtl the period word comes from hour buckets 4–11, 12–15, 16–17, 18–21 and the
            // rest; otherwise hours below 12 give am.
            val period = if (rtl) when (hour) {
                in 4..11 -> "الصبح"; in 12..15 -> "الضهر"; in 16..17 -> "العصر"
                in 18..21 -> "المسا"; else -> "بالليل"
            } else if (hour < 12) "am" else "pm"
            val time = "$h12:$minute $period"

            return when {
                date.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR) &&
                    date.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR) -> time
                // today.apply moves today back one day in place, so this case compares against
                // yesterday; the year check keeps January 1 matching December 31.
                date.get(java.util.Calendar.YEAR) == today.apply { add(java.util.Calendar.DAY_OF_YEAR, -1) }
                    .get(java.util.Calendar.YEAR) &&
                    date.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR) ->
                    if (rtl) "مبارح $time" else "yesterday $time"
                else -> "${date.get(java.util.Calendar.DAY_OF_MONTH)}/${date.get(java.util.Calendar.MONTH) + 1}"
            }
        }
    }
}
