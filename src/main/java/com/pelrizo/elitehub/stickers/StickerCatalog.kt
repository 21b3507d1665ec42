/*
 * Reads the sticker manifest from the APK's Flutter asset bundle into Catalog, StickerPack and
 * Sticker values, and separately copies single sticker images out of the assets into app-private
 * storage when they are asked for. load parses the whole JSON in one pass and keeps no state.
 * fileFor needs only a pack's identifier, its image data version and a file name. Staged files sit
 * under a directory named after the version, so raising image_data_version in the manifest makes
 * fileFor extract fresh copies into a new directory.
 */
package com.pelrizo.elitehub.stickers

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Loads `assets/stickers/contents.json` from Flutter's asset bundle into the [Catalog]
 * the WhatsApp contract needs.
 */
object StickerCatalog {

    /**
     * Both the manifest and every pack's images are read beneath this path, relative to the APK's
     * assets root.
     */
    private const val ROOT = "flutter_assets/assets/stickers"

    /**
     * A sticker or tray image of [pack] as a real cached file, extracted from APK assets on
     * first use. Files are staged one per name under a directory keyed by the pack's
     * `image_data_version`. Null if the asset cannot be read or the rename fails.
     */
    @Synchronized
    fun fileFor(context: Context, pack: StickerPack, name: String): File? {
        // For example, pack "cats" with version "3" stages its files in filesDir/stickers/cats/3/.
        val dir = File(context.filesDir, "stickers/${pack.identifier}/${pack.imageDataVersion}")
        val out = File(dir, name)
        // A non-empty file at the final name is reused without touching the asset again; an empty
        // one counts as absent and is extracted again.
        if (out.isFile && out.length() > 0) return out

        dir.mkdirs()
        // Extract to a scratch file and rename it into place.
        val tmp = File(dir, "$name.part")
        // Only the final name passes the reuse check above, so a half-written copy under the .part
        // name is never served as finished.
        return try {
            context.assets.open("$ROOT/${pack.identifier}/$name").use { input ->
                tmp.outputStream().use { input.copyTo(it) }
            }
            if (tmp.renameTo(out)) out else null
        } catch (e: IOException) {
            // The partial scratch file is removed so the next call starts over from the asset.
            tmp.delete()
            null
        }
    }

    /**
     * A missing required key or malformed JSON throws JSONException out of this method, so callers
     * get a complete Catalog or nothing. Each sticker requires image_file and emojis. Each pack
     * requires identifier, name, publisher, tray_image_file and stickers. Optional strings become
     * empty through optString, image_data_version falls back to "1" and the booleans fall back to
     * false.
     */
    fun load(context: Context): Catalog {
        val text = context.assets.open("$ROOT/contents.json")
            .bufferedReader().use { it.readText() }

        val root = JSONObject(text)
        val packsJson = root.getJSONArray("sticker_packs")

        val packs = ArrayList<StickerPack>(packsJson.length())
        for (i in 0 until packsJson.length()) {
            val p = packsJson.getJSONObject(i)
            val stickersJson = p.getJSONArray("stickers")

            val stickers = ArrayList<Sticker>(stickersJson.length())
            for (j in 0 until stickersJson.length()) {
                val s = stickersJson.getJSONObject(j)
                val emojisJson = s.getJSONArray("emojis")
                val emojis = ArrayList<String>(emojisJson.length())
                for (k in 0 until emojisJson.length()) emojis.add(emojisJson.getString(k))

                stickers.add(
                    Sticker(
                        imageFile = s.getString("image_file"),
                        emojis = emojis,
                        accessibilityText = s.optString("accessibility_text"),
                    )
                )
            }

            // Required fields — a missing one raises JSONException.
            packs.add(
                StickerPack(
                    identifier = p.getString("identifier"),
                    name = p.getString("name"),
                    publisher = p.getString("publisher"),
                    // The tray icon's file name, served by [StickerContentProvider.openAssetFile].
                    trayImageFile = p.getString("tray_image_file"),
                    imageDataVersion = p.optString("image_data_version", "1"),
                    avoidCache = p.optBoolean("avoid_cache", false),
                    publisherEmail = p.optString("publisher_email"),
                    publisherWebsite = p.optString("publisher_website"),
                    privacyPolicyWebsite = p.optString("privacy_policy_website"),
                    licenseAgreementWebsite = p.optString("license_agreement_website"),
                    animated = p.optBoolean("animated_sticker_pack", false),
                    stickers = stickers,
                )
            )
        }

        return Catalog(
            androidStoreLink = root.optString("android_play_store_link"),
            iosStoreLink = root.optString("ios_app_store_link"),
            packs = packs,
        )
    }
}
