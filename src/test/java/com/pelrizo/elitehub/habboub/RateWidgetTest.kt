/*
 * Tests the home-screen rate widgets and the habboub_widget channel against a local RateServer
 * that serves whatever JSON the test writes into rate.json. The settings call points the widgets
 * at that server and picks the language. A placed widget's provider fetches the rate, stores it in
 * the habboub_widget preferences and draws its views. settle polls for that result because it is
 * not ready at once. Tapping a widget launches the app with a habboub_tool extra.
 */
package com.pelrizo.elitehub.habboub

import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.pelrizo.elitehub.R
import host.DartSide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rates.RateServer
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class RateWidgetTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val messenger = DartSide.start(null).get().flutterEngine.dartExecutor.binaryMessenger
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val prefs = app.getSharedPreferences("habboub_widget", 0)
    /**
     * Both are lazy so the file is made only after the folder rule is set up, and the server binds
     * a free port (0) and serves that file.
     */
    private val rate by lazy { folder.newFile("rate.json") }
    private val server by lazy { RateServer.start(0, rate.toPath()) }

    @After
    fun tearDown() = server.stop(0)

    private fun widget(method: String, args: Any? = null) =
        DartSide.call(messenger, "com.pelrizo.elitehub/habboub_widget", method, args).value

    private fun settings(arabic: Boolean) =
        widget("settings", mapOf("arabic" to arabic, "base" to "http://127.0.0.1:${server.address.port}/"))

    /**
     * Pumps up to 500 times with 10 ms sleeps, about five seconds in all, and returns as soon as
     * done holds; a timeout does not fail, so the asserts that follow decide.
     */
    private fun settle(done: () -> Boolean) {
        for (i in 0 until 500) {
            DartSide.pump()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun tap(id: Int): String? {
        widgets.getViewFor(id).performClick()
        return shadowOf(app).nextStartedActivity.getStringExtra("habboub_tool")
    }

    @Test
    fun placedWidgetsFetchTheRateAndDrawEachLook() {
        rate.writeText("""{"enabled": true, "buy": 13150, "sell": 13250.5, "updated_at": "2026-12-24T09:30:00Z"}""")
        assertEquals(true, settings(false))
        // Creates one widget per RateWidgetLook, each through that look's own provider, all on the
        // same layout.
        val ids = RateWidgetLook.values().map { widgets.createWidget(it.provider, R.layout.habboub_rate_widget) }
        // Waits until every widget's description shows the sell rate with grouping, 13,250.5.
        settle { ids.all { widgets.getViewFor(it).contentDescription?.contains("13,250.5") == true } }
        // Rates are stored as double strings, so the integer 13150 comes back as "13150.0";
        // updated_at is stored as epoch milliseconds.
        assertEquals(listOf("13150.0", "13250.5"), listOf(prefs.getString("buy", null), prefs.getString("sell", null)))
        assertEquals(Instant.parse("2026-12-24T09:30:00Z").toEpochMilli(), prefs.getLong("updated_at", 0))
        for (id in ids) {
            val view = widgets.getViewFor(id)
            // The text after the updated part depends on the current time, so only the part before
            // it is compared.
            assertEquals("USD / SYP، Buy 13,150، Sell 13,250.5", view.contentDescription.toString().substringBefore("، Updated"))
            assertTrue(view.findViewById<ImageView>(R.id.habboub_widget_light)!!.drawable is BitmapDrawable)
            assertTrue(view.findViewById<ImageView>(R.id.habboub_widget_dark)!!.drawable is BitmapDrawable)
        }
        assertEquals(3, widget("count"))
        assertEquals("dollar_calculator", tap(ids.first()))
    }

    @Test
    fun settingsRedrawAndADisabledReplyDrawsTheNote() {
        rate.writeText("""{"enabled": false}""")
        settings(false)
        val id = widgets.createWidget(RateWidgetSandProvider::class.java, R.layout.habboub_rate_widget)
        // A disabled reply is stored as enabled false, and the default true keeps the wait going
        // until that value has been written.
        settle { !prefs.getBoolean("enabled", true) }
        assertEquals(true, settings(true))
        settle { widgets.getViewFor(id).contentDescription == "Acme Rates، افتح التطبيق" }
        assertEquals("Acme Rates، افتح التطبيق", widgets.getViewFor(id).contentDescription)
        assertEquals(1, widget("count"))
        // With the rate disabled, a tap opens the tools screen instead of the calculator.
        assertEquals("tools", tap(id))
    }

    @Test
    fun millisReadsIsoTimesAndGivesZeroOtherwise() {
        val time = Instant.parse("2026-12-24T09:30:00Z").toEpochMilli()
        // An offset time maps to the same instant (12:30 at +03:00 is 09:30 UTC); empty or
        // unparseable text gives 0.
        assertEquals(listOf(time, time, 0L, 0L), listOf("2026-12-24T09:30:00Z", "2026-12-24T12:30:00+03:00", "", "soon")
            .map { RateWidgetChannel.millis(it) })
    }
}
