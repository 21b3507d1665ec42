/*
 * Checks which WhatsApp apps, consumer and business, are installed and enabled, and asks each
 * one's whitelist content provider whether a pack identifier is already added. It builds the
 * import intent only for the apps that lack the pack. Both the check and the intent carry this
 * app's sticker provider authority along with the pack identifier.
 */
package com.pelrizo.elitehub.stickers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object WhatsAppStickers {

    private const val CONSUMER = "com.whatsapp"
    private const val BUSINESS = "com.whatsapp.w4b"
    private val apps = listOf(CONSUMER, BUSINESS)

    /**
     * A missing package and an installed but disabled one both count as not installed.
     */
    private fun installed(pm: PackageManager, pkg: String): Boolean = try {
        pm.getApplicationInfo(pkg, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Whether [pkg]'s whitelist provider reports this pack as added. */
    private fun isAdded(context: Context, pkg: String, identifier: String): Boolean {
        val providerAuthority = "$pkg.provider.sticker_whitelist_check"
        // With no such provider in that app, the pack reads as not added and no query is made.
        if (context.packageManager.resolveContentProvider(providerAuthority, PackageManager.GET_META_DATA) == null) return false
        val uri = Uri.Builder().scheme("content").authority(providerAuthority)
            .appendPath("is_whitelisted")
            .appendQueryParameter("authority", StickerContentProvider.authority(context))
            .appendQueryParameter("identifier", identifier)
            .build()
        // A thrown query, a null or empty cursor, or any result other than 1 all give false.
        return try {
            context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getInt(c.getColumnIndexOrThrow("result")) == 1 else false
            } ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Build the WhatsApp-import intent (ENABLE_STICKER_PACK) for the installed WhatsApp
     * package(s) that don't yet have this pack, or null if none installed / all already added.
     */
    fun addIntent(context: Context, identifier: String, name: String): Intent? {
        val targets = apps.filter { pkg -> installed(context.packageManager, pkg) && !isAdded(context, pkg, identifier) }
        if (targets.isEmpty()) return null
        val intent = Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK")
            .putExtra("sticker_pack_id", identifier)
            .putExtra("sticker_pack_authority", StickerContentProvider.authority(context))
            .putExtra("sticker_pack_name", name)
        return when (targets.size) {
            // A single target gets the intent directly, so no chooser is shown.
            1 -> intent.setPackage(targets.first())
            else -> Intent.createChooser(intent, null) // both consumer + business present → let user pick
        }
    }

    fun anyInstalled(packageManager: PackageManager): Boolean = apps.any { installed(packageManager, it) }

    /** True only if this pack is present in every installed WhatsApp app. */
    fun isAddedEverywhere(context: Context, identifier: String): Boolean {
        val targets = apps.filter { installed(context.packageManager, it) }
        // With no WhatsApp app installed this returns false, rather than the true that all() would
        // give on an empty list.
        if (targets.isEmpty()) return false
        return targets.all { isAdded(context, it, identifier) }
    }
}
