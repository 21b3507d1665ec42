/*
 * Enumerates the widget looks, each binding a provider class, a background drawable and day and
 * night text colours. The provider looks up the colours through ink and muted, and checks
 * sameAtNight to skip painting a second image when both sets match, which holds for GRAPHITE. of
 * maps a stored key back to a look.
 */
package com.pelrizo.elitehub.habboub

import com.pelrizo.elitehub.R

/**
 * The looks of the rate widget. Each look has its own provider class,
 * background and day / night text colours.
 */
enum class RateWidgetLook(
    /** Short tag that identifies the look. */
    val key: String,
    /** The provider class that draws this look. */
    val provider: Class<out RateWidgetProvider>,
    /** Drawable used as the widget background. */
    val background: Int,
    /** Text colours for day and night. */
    private val ink: Int,
    private val muted: Int,
    private val nightInk: Int,
    private val nightMuted: Int,
) {
    PAPER("paper", RateWidgetProvider::class.java,
        R.drawable.habboub_widget_background,
        ink = 0xFF101012.toInt(), muted = 0xFF6B6B71.toInt(),
        nightInk = 0xFFF5F5F2.toInt(), nightMuted = 0xFFA3A3A8.toInt()),
    SAND("sand", RateWidgetSandProvider::class.java,
        R.drawable.habboub_widget_background_sand,
        ink = 0xFF1A1612.toInt(), muted = 0xFF73695B.toInt(),
        nightInk = 0xFFF5F2EC.toInt(), nightMuted = 0xFFB0A698.toInt()),
    GRAPHITE("graphite", RateWidgetGraphiteProvider::class.java,
        R.drawable.habboub_widget_background_graphite,
        ink = 0xFFF5F5F2.toInt(), muted = 0xFFB7BCC3.toInt(),
        nightInk = 0xFFF5F5F2.toInt(), nightMuted = 0xFFB7BCC3.toInt());

    /**
     * Whether the night colours equal the day ones, so one image serves
     * both.
     */
    val sameAtNight: Boolean get() = ink == nightInk && muted == nightMuted

    /**
     * Night selects the night pair, otherwise the day pair is returned.
     */
    fun ink(night: Boolean): Int = if (night) nightInk else ink
    fun muted(night: Boolean): Int = if (night) nightMuted else muted

    companion object {
        /**
         * A null or unknown key falls back to PAPER rather than failing.
         */
        fun of(key: String?): RateWidgetLook =
            values().firstOrNull { it.key == key } ?: PAPER
    }
}
