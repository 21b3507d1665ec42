/*
 * Keeps battery-watch settings and a plug-in history in one private SharedPreferences file named
 * habboub_power. Every property reads or writes its key directly, so separate instances see the
 * same values, and writes go through apply, which saves asynchronously. The history is a JSON
 * array string under log; note appends to it only when the plugged state changes and cuts it to
 * the last 800 entries. Texts are a JSON object string that text reads with a fallback, and
 * quietNow compares quietFrom and quietTo with the current local hour.
 */
package com.pelrizo.elitehub.habboub

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max

/**
 * Configuração e registo da vigilância de bateria, guardados nas preferências
 * nativas: os interruptores, o alvo de carga, a janela de silêncio, o alarme
 * que está a soar, os textos e a história das ligações à corrente.
 */
class PowerStore(context: Context) {
    /**
     * The application context is used so the store holds no activity reference.
     */
    private val prefs =
        context.applicationContext.getSharedPreferences("habboub_power", Context.MODE_PRIVATE)

    var chargeOn: Boolean
        get() = prefs.getBoolean("charge_on", false)
        set(value) = prefs.edit().putBoolean("charge_on", value).apply()

    /**
     * Defaults to 80; writes are clamped to 20..100, so 10 is saved as 20.
     */
    var chargeTarget: Int
        get() = prefs.getInt("charge_target", 80)
        set(value) = prefs.edit().putInt("charge_target", value.coerceIn(20, 100)).apply()

    var powerOn: Boolean
        get() = prefs.getBoolean("power_on", false)
        set(value) = prefs.edit().putBoolean("power_on", value).apply()

    /** Nome do que está a soar agora, ou null. */
    var ringing: String?
        get() = prefs.getString("ringing", null)
        set(value) = prefs.edit().putString("ringing", value).apply()

    /** Horas (0-23) da janela de silêncio; -1 = desligado. */
    var quietFrom: Int
        get() = prefs.getInt("quiet_from", -1)
        set(value) = prefs.edit().putInt("quiet_from", value).apply()

    /**
     * Same -1 default as quietFrom, with no range check on write; quietNow rejects values outside
     * 0..23.
     */
    var quietTo: Int
        get() = prefs.getInt("quiet_to", -1)
        set(value) = prefs.edit().putInt("quiet_to", value).apply()

    /** Pelo menos um interruptor ligado. */
    val anyOn: Boolean get() = chargeOn || powerOn

    /** Eventos guardados: cada um é {t, on}. Um registo ilegível conta como vazio. */
    fun events(): JSONArray = try {
        JSONArray(prefs.getString("log", "[]") ?: "[]")
    } catch (e: Exception) {
        JSONArray()
    }

    fun log(): List<Map<String, Any?>> {
        val arr = events()
        // Entries that lack t or on read as 0 and false through optLong and optBoolean.
        return List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            mapOf("t" to o.optLong("t"), "on" to o.optBoolean("on"))
        }
    }

    /** Grava a transição — repetir o mesmo estado não é gravado. Mantém só os
     *  últimos [MAX_EVENTS] eventos. */
    fun note(pluggedIn: Boolean, millis: Long = System.currentTimeMillis()) {
        val arr = events()
        // Only the last entry is compared: for plugged, plugged, unplugged, two events are stored
        // and the second plugged is dropped.
        if (arr.length() > 0 && arr.getJSONObject(arr.length() - 1).optBoolean("on") == pluggedIn) {
            return
        }
        arr.put(JSONObject().put("t", millis).put("on", pluggedIn))
        val trimmed = JSONArray()
        // Copying starts at max(0, length - 800): with 801 entries after the append it starts at
        // index 1, which drops the oldest entry.
        for (i in max(0, arr.length() - MAX_EVENTS) until arr.length()) trimmed.put(arr.get(i))
        prefs.edit().putString("log", trimmed.toString()).apply()
    }

    /**
     * Removing the key makes events fall back to an empty array.
     */
    fun clearLog() = prefs.edit().remove("log").apply()

    companion object {
        private const val MAX_EVENTS = 800
    }

    /** A hora local cabe na janela de silêncio? A janela pode atravessar a
     *  meia-noite (ex.: 22-7). */
    fun quietNow(): Boolean {
        val from = quietFrom
        val to = quietTo
        // Hours out of range, or equal hours, mean no window, so 5 to 5 is never quiet.
        if (from !in 0..23 || to !in 0..23 || from == to) return false
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        // The end hour is excluded: 9 to 17 covers hours 9 through 16, and 22 to 7 covers 22, 23
        // and 0 through 6.
        return if (from < to) hour in from until to else hour >= from || hour < to
    }

    /** Guarda os textos recebidos; só entram pares de strings. Um mapa nulo ou
     *  vazio não muda nada. */
    fun saveTexts(texts: Map<*, *>?) {
        if (texts.isNullOrEmpty()) return
        val obj = JSONObject()
        // The new object replaces all saved texts, and non-string keys or values are dropped, so a
        // map of only numbers saves an empty object.
        for ((k, v) in texts) if (k is String && v is String) obj.put(k, v)
        prefs.edit().putString("texts", obj.toString()).apply()
    }

    /** Texto guardado para a chave, ou [fallback] se faltar ou estiver vazio. */
    fun text(key: String, fallback: String): String = try {
        // A key that is present with an empty string also yields fallback through ifEmpty.
        JSONObject(prefs.getString("texts", "{}") ?: "{}").optString(key, fallback).ifEmpty { fallback }
    } catch (e: Exception) {
        fallback
    }
}
