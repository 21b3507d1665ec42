/*
 * Reads the battery's state on demand and flattens it into one map of plain values that can be
 * passed on as they are. read() takes the sticky battery broadcast and the BatteryManager
 * properties, converts units, and turns codes into short strings. A missing or unusable reading
 * becomes null (or -1 for the level) rather than an error. The design capacity comes from a
 * reflective lookup whose result, including failure, is kept in a field so the lookup runs once
 * per process.
 */
package com.pelrizo.elitehub.habboub

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build

import kotlin.math.roundToInt

/// Battery state read from the sticky ACTION_BATTERY_CHANGED broadcast and
/// BatteryManager, returned in one map together with the cycle count
/// (Android API 34+) and the design capacity.
object HabboubBattery {

    @Volatile private var design: Int? = null

    /**
     * With a null receiver, registerReceiver registers nothing and only returns the last sticky
     * ACTION_BATTERY_CHANGED intent, or null if there is none.
     */
    fun sticky(context: Context): Intent? = context.registerReceiver(
        null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    )

    /// Level 0–100, -1 if the intent does not tell it.
    fun percent(intent: Intent?): Int {
        // Both extras default to -1 so that a null intent or a missing extra falls into the -1
        // result below.
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Scales the level against the reported scale, e.g. level 150 with scale 200 gives
        // 150*100/200 = 75; the check on scale also keeps the division away from zero.
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    /**
     * Any nonzero EXTRA_PLUGGED value counts as connected to some power source.
     */
    fun plugged(intent: Intent?): Boolean =
        (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0

    fun read(context: Context): Map<String, Any?> {
        val intent = sticky(context)
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        // Only the CHARGING status counts, so a full battery on the charger is not charging and
        // gets no current reading below.
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING
        // Int.MIN_VALUE marks "no temperature"; the extra is in tenths of a degree Celsius, so 295
        // becomes 29.5 below.
        val temp = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        // values below 100 are taken as volts and turned into millivolts
        val rawVoltage = intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0
        // For example, a raw value of 4 becomes 4000 mV, while 4200 is kept as it is.
        val voltageMv = if (rawVoltage in 1..99) rawVoltage * 1000 else rawVoltage
        // A null manager leaves both the charge counter and the current as missing values.
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        // charge counter in µAh
        val charge = manager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
            ?: Int.MIN_VALUE
        // CURRENT_NOW is only reported while charging
        return mapOf(
            "level" to percent(intent),
            "charging" to charging,
            "full" to (status == BatteryManager.BATTERY_STATUS_FULL),
            "plug" to when (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) {
                // Codes not named here, such as AC, fall through to "wall".
                0 -> "none"
                BatteryManager.BATTERY_PLUGGED_USB -> "usb"
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> "wireless"
                else -> "wall"
            },
            "temperature" to (if (temp == Int.MIN_VALUE) null else temp / 10.0),
            "millivolts" to voltageMv.takeIf { it > 0 },
            "milliamps" to (if (charging) manager
                ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)?.milliamps() else null),
            "microamp_hours" to charge.takeIf { it != Int.MIN_VALUE && it > 0 },
            "health" to when (intent?.getIntExtra(
                BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN
            )) {
                // Unknown or unlisted health codes give null.
                BatteryManager.BATTERY_HEALTH_GOOD -> "good"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "overheat"
                BatteryManager.BATTERY_HEALTH_DEAD -> "dead"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "over_voltage"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "failure"
                BatteryManager.BATTERY_HEALTH_COLD -> "cold"
                else -> null
            },
            "cycles" to cycles(intent),
            "design_milliamp_hours" to designMilliampHours(context)
        )
    }

    /**
     * EXTRA_CYCLE_COUNT exists only from API 34; a 0 or missing count gives null.
     */
    private fun cycles(intent: Intent?): Int? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return null
        val n = intent?.getIntExtra(BatteryManager.EXTRA_CYCLE_COUNT, 0) ?: 0
        return n.takeIf { it > 0 }
    }

    /// Design capacity in mAh. There is no public API for it, so it is read
    /// from the internal com.android.internal.os.PowerProfile via
    /// reflection; the result, 0 on failure, is cached.
    private fun designMilliampHours(context: Context): Int? {
        // A cached 0 returns null at once, so a failed lookup is never retried.
        design?.let { return it.takeIf { v -> v > 0 } }
        // runCatching turns any reflection failure, such as a missing class or method, into 0.
        val value = runCatching {
            val clazz = Class.forName("com.android.internal.os.PowerProfile")
            (clazz.getMethod("getBatteryCapacity")
                .invoke(clazz.getConstructor(Context::class.java).newInstance(context)) as? Double)
                ?.takeIf { it > 0 && it < Int.MAX_VALUE }?.roundToInt() ?: 0
        }.getOrDefault(0)
        // The value is cached before returning, whether it is a capacity or the 0 failure marker.
        design = value
        return value.takeIf { it > 0 }
    }

    /// `BATTERY_PROPERTY_CURRENT_NOW` comes in µA or mA depending on the
    /// device — normalize to mA.
    private fun Int.milliamps(): Int? {
        // Int.MIN_VALUE and 0 are treated as "no reading".
        if (this == Int.MIN_VALUE || this == 0) return null
        // The sign is dropped, so the result is always a magnitude.
        val abs = kotlin.math.abs(toLong())
        // For example, 1_500_000 becomes 1500 mA, while 800 stays 800 mA.
        val ma = if (abs > 20_000) abs / 1000 else abs // > 20 A means it was µA
        // Anything outside 1..20000 mA is rejected, e.g. 25_000_000 µA gives 25000 and so null.
        return ma.takeIf { it in 1..20_000 }?.toInt()
    }
}
