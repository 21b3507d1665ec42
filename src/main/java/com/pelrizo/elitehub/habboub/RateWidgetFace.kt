/*
 * Renders the rate widget into a single ARGB bitmap and builds the matching spoken text from the
 * same fields. The bitmap has a top row with the logo, title and brand, two columns each holding a
 * label above a rate, and an optional note along the bottom edge, all mirrored horizontally when
 * rtl is set. paint takes its colours as arguments, so one instance can be painted once in day
 * colours and once in night colours. drawLead and drawTrail turn a distance from the start or end
 * edge into an x position for either direction.
 */
package com.pelrizo.elitehub.habboub

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.pelrizo.elitehub.R

/**
 * The widget drawn as ONE image instead of `TextView`s, so the text keeps
 * the app's own fonts.
 */
internal class RateWidgetFace(
    private val title: String,
    private val brand: String,
    private val buyLabel: String,
    private val buy: String?,
    private val sellLabel: String,
    private val sell: String?,
    private val note: String,
    private val rtl: Boolean,
) {
    fun paint(context: Context, widthDp: Int, heightDp: Int, density: Float,
              ink: Int, muted: Int): Bitmap {
        // Pixel size, kept within 120..1400 wide and 80..1400 high.
        val w = (widthDp * density).toInt().coerceIn(120, 1400)
        val h = (heightDp * density).toInt().coerceIn(80, 1400)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val regular = font(context, R.font.ibm_plex_sans_arabic_regular)
        val bold = font(context, R.font.ibm_plex_sans_arabic_semibold)

        val padX = dp(density, 14f)
        // Rate text grows with the widget height relative to 120dp, clamped to 0.85–1.35; for
        // example a 180dp-tall widget gives 1.5, capped at 1.35, so the rates are drawn at about
        // 35dp.
        val size = (h / dp(density, 120f)).coerceIn(0.85f, 1.35f)

        val title = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            textSize = dp(density, 15f); color = ink; typeface = bold
        }
        val brand = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            textSize = dp(density, 11f); color = muted; typeface = regular
        }
        val label = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            textSize = dp(density, 12f); color = muted; typeface = regular
        }
        val rate = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            textSize = dp(density, 26f * size); color = ink; typeface = bold
        }

        // Shrink the numbers when the wider one does not fit its column.
        val half = (w - padX * 2f) / 2f
        val room = half - dp(density, 14f)
        // Example: with 100px of room and a widest rate of 125px, the size is scaled by 100/125 =
        // 0.8 so both rates share one size; the widest > 0 check keeps the division away from zero
        // when both strings are absent.
        val widest = maxOf(rate.measureText(buy ?: ""), rate.measureText(sell ?: ""))
        if (widest > room && widest > 0f) {
            rate.textSize = rate.textSize * room / widest
        }

        val note = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            textSize = dp(density, 11f); color = muted; typeface = regular
        }

        // --- top row ---------------------------------------------------
        val icon = dp(density, 28f)
        val rowY = dp(density, 12f)
        val logo = ContextCompat.getDrawable(context, R.drawable.habboub_face) as? BitmapDrawable
        logo?.bitmap?.let { bmp ->
            val left = if (rtl) w - padX - icon else padX
            canvas.drawBitmap(bmp, null, RectF(left, rowY, left + icon, rowY + icon),
                Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        }
        // Centers the title baseline on the icon: ascent is negative, so subtracting half of
        // ascent plus descent moves the baseline below the icon's midline by half the text height.
        val titleY = rowY + icon / 2f - (title.descent() + title.ascent()) / 2f
        // The local paints shadow the constructor fields, so this.title, this.brand and this.note
        // select the strings while the bare names select the paints.
        drawLead(canvas, rtl, w, this.title, title, padX + icon + dp(density, 8f), titleY)
        if (this.brand.isNotEmpty()) {
            drawTrail(canvas, rtl, w, this.brand, brand, padX, titleY)
        }

        // --- note ------------------------------------------------------
        val noteY = (h - dp(density, 12f)) - note.descent()
        // The baseline is placed so the note's descent ends 12dp above the bottom edge.
        if (this.note.isNotEmpty()) drawLead(canvas, rtl, w, this.note, note, padX, noteY)

        // --- the two numbers -------------------------------------------
        if (buy == null && sell == null) return bitmap
        val top = rowY + icon
        // Without a note the block may reach down to 12dp above the bottom; with one it stops at
        // the top of the note's text.
        val bottom = if (this.note.isEmpty()) h - dp(density, 12f) else noteY + note.ascent()
        // Half the leftover height, so the label line plus rate line sit vertically centered
        // between the top row and the bottom limit.
        val block = (bottom - top - (label.descent() - label.ascent() + rate.descent() - rate.ascent())) / 2f
        val labelY = top + block - label.ascent()
        val rateY = labelY + label.descent() - rate.ascent()

        drawLead(canvas, rtl, w, buyLabel, label, padX, labelY)
        drawLead(canvas, rtl, w, buy ?: "—", rate, padX, rateY)
        // The sell column starts half the inner width further from the start edge, so in rtl it
        // lands on the left half.
        drawLead(canvas, rtl, w, sellLabel, label, padX + half, labelY)
        drawLead(canvas, rtl, w, sell ?: "—", rate, padX + half, rateY)
        return bitmap
    }

    /**
     * Text for accessibility services: title, both rates and the note,
     * separated by Arabic commas.
     */
    fun spoken(): String {
        val b = buy?.let { "$buyLabel $it" }
        val s = sell?.let { "$sellLabel $it" }
        // Empty note and missing rates are dropped; for example a title, a buy rate and no note
        // give "title، Buy 41,000".
        return listOfNotNull(title, b, s, note.ifEmpty { null }).joinToString("، ")
    }

    private fun drawLead(c: Canvas, rtl: Boolean, w: Int, text: String, paint: Paint, fromStart: Float, y: Float) {
        // In rtl the text ends fromStart pixels from the right edge; for example w 400, fromStart
        // 28 and a 100px-wide text give x = 272.
        val x = if (rtl) w - fromStart - paint.measureText(text) else fromStart
        c.drawText(text, x, y, paint)
    }

    private fun drawTrail(c: Canvas, rtl: Boolean, w: Int, text: String, paint: Paint, fromEnd: Float, y: Float) {
        // In rtl the text starts fromEnd pixels from the left edge; otherwise it ends fromEnd
        // pixels from the right edge.
        val x = if (rtl) fromEnd else w - fromEnd - paint.measureText(text)
        c.drawText(text, x, y, paint)
    }

    /**
     * A font that fails to load yields null, which leaves the Paint on the default typeface.
     */
    private fun font(context: Context, id: Int): Typeface? =
        try { ResourcesCompat.getFont(context, id) } catch (_: Exception) { null }

    private fun dp(density: Float, v: Float) = v * density
}
