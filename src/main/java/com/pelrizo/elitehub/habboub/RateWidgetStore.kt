/*
 * Keeps the widget's state in a private SharedPreferences file: language, the last buy and sell
 * rates with their update time, the enabled flag and the server base address. The provider's fetch
 * writes the enabled flag and the rates, and its draw reads them, each through a fresh instance
 * reading the same file. Rates are held as strings and parsed back on every read.
 */
package com.pelrizo.elitehub.habboub

import android.content.Context
import java.util.Locale

/**
 * Widget state kept in shared preferences: language, the last rates and
 * when they were updated, whether the feature is on, and the server
 * address.
 */
internal class RateWidgetStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("habboub_widget", Context.MODE_PRIVATE)

    /** Defaults to the device language. */
    var arabic: Boolean
        get() = prefs.getBoolean("arabic", Locale.getDefault().language == "ar")
        set(value) = prefs.edit().putBoolean("arabic", value).apply()

    /**
     * A stored value that does not parse as a number reads as null.
     */
    val buy: Double?
        get() = prefs.getString("buy", null)?.toDoubleOrNull()

    val sell: Double?
        get() = prefs.getString("sell", null)?.toDoubleOrNull()

    /** Epoch millis of the rates' update time; 0 if unknown. */
    val updatedAt: Long
        get() = prefs.getLong("updated_at", 0L)

    /**
     * Defaults to true, so before any server reply the widget asks the user to open the app to get
     * the rate.
     */
    var enabled: Boolean
        get() = prefs.getBoolean("enabled", true)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()

    fun saveRate(buy: Double?, sell: Double?, updatedAt: Long) {
        // Putting a null string removes the key, so a missing side reads back as null.
        prefs.edit()
            .putString("buy", buy?.toString())
            .putString("sell", sell?.toString())
            .putLong("updated_at", updatedAt)
            .apply()
    }

    /** Server address to pull the rates from, stored without trailing slashes. */
    var base: String
        get() = prefs.getString("base", DEFAULT_BASE) ?: DEFAULT_BASE
        set(value) = prefs.edit().putString("base", value.trimEnd('/')).apply()

    companion object {
        private const val DEFAULT_BASE = "https://rates.example"
    }
}
