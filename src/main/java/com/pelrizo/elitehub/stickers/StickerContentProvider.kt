/*
 * Exposes the catalog through a read-only content provider. query returns pack metadata rows or a
 * pack's sticker rows as in-memory cursors, getType reports a MIME type for each URI shape, and
 * openAssetFile serves image bytes. onCreate registers the URI patterns under an authority built
 * from the package name, and query, getType and openAssetFile all dispatch through that matcher.
 * The catalog is parsed on first use and kept for the provider's lifetime. Image requests are
 * checked against the parsed catalog, then passed to StickerCatalog.fileFor, which stages the file
 * on disk before a read-only descriptor is opened.
 */
package com.pelrizo.elitehub.stickers

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException

/**
 * Serves the sticker catalog to WhatsApp's "Add to WhatsApp" flow.
 *
 * The URI surface is read-only.
 */
class StickerContentProvider : ContentProvider() {

    /**
     * The manifest is read on first access rather than in onCreate. Kotlin's default lazy mode is
     * synchronized, so concurrent calls parse it once. If load throws, the exception reaches that
     * caller and the next access tries again.
     */
    private val catalog by lazy { StickerCatalog.load(context!!) }

    private val matcher = UriMatcher(UriMatcher.NO_MATCH)

    /** One row per pack. */
    private fun packsCursor(packs: List<StickerPack>): Cursor =
        MatrixCursor(
            arrayOf(
                "sticker_pack_identifier",
                "sticker_pack_name",
                "sticker_pack_publisher",
                "sticker_pack_icon",
                "android_play_store_link",
                "ios_app_download_link",
                "sticker_pack_publisher_email",
                "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website",
                "image_data_version",
                "whatsapp_will_not_cache_stickers",
                "animated_sticker_pack",
            )
        ).apply {
            // The store links come from the catalog rather than the pack, so every row repeats the
            // same two values.
            for (pack in packs) {
                addRow(
                    arrayOf<Any?>(
                        pack.identifier,
                        pack.name,
                        pack.publisher,
                        pack.trayImageFile,
                        catalog.androidStoreLink,
                        catalog.iosStoreLink,
                        pack.publisherEmail,
                        pack.publisherWebsite,
                        pack.privacyPolicyWebsite,
                        pack.licenseAgreementWebsite,
                        pack.imageDataVersion,
                        // Booleans are written as 1 or 0.
                        if (pack.avoidCache) 1 else 0,
                        if (pack.animated) 1 else 0,
                    )
                )
            }
        }

    /** One row per sticker in a pack. */
    private fun stickersCursor(pack: StickerPack?): Cursor =
        MatrixCursor(
            arrayOf(
                "sticker_file_name",
                "sticker_emoji",
                "sticker_accessibility_text",
            )
        ).apply {
            // An unknown pack id gives a null pack here and so an empty cursor that still has its
            // columns, not an error. Emojis are joined without spaces: two emojis X and Y become
            // "X,Y".
            pack?.stickers?.forEach { sticker ->
                addRow(arrayOf<Any>(sticker.imageFile, sticker.emojis.joinToString(","), sticker.accessibilityText))
            }
        }

    override fun onCreate(): Boolean {
        val auth = authority(context!!)
        matcher.addURI(auth, METADATA, MATCH_ALL)
        matcher.addURI(auth, "$METADATA/*", MATCH_ONE)
        matcher.addURI(auth, "$STICKERS/*", MATCH_STICKERS)
        matcher.addURI(auth, "$STICKERS_ASSET/*/*", MATCH_FILE)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = when (matcher.match(uri)) {
        MATCH_ALL -> packsCursor(catalog.packs)
        // An unknown id gives a zero-row cursor. filter keeps every pack with that id, so
        // identifiers repeated in the manifest would give several rows.
        MATCH_ONE -> packsCursor(catalog.packs.filter { it.identifier == uri.lastPathSegment })
        // find takes the first pack with the id and yields null when there is none.
        MATCH_STICKERS -> stickersCursor(catalog.packs.find { it.identifier == uri.lastPathSegment })
        else -> throw IllegalArgumentException("Unknown URI: $uri")
    }

    override fun getType(uri: Uri): String? {
        val auth = authority(context!!)
        return when (matcher.match(uri)) {
            // With package com.example, this gives
            // vnd.android.cursor.dir/vnd.com.example.stickercontentprovider.metadata.
            MATCH_ALL -> "vnd.android.cursor.dir/vnd.$auth.$METADATA"
            MATCH_ONE -> "vnd.android.cursor.item/vnd.$auth.$METADATA"
            MATCH_STICKERS -> "vnd.android.cursor.dir/vnd.$auth.$STICKERS"
            // Only a name ending in the lowercase ".png" is reported as image/png. Every other
            // name, the tray icon included, is reported as image/webp.
            MATCH_FILE -> if (uri.lastPathSegment.orEmpty().endsWith(".png")) "image/png" else "image/webp"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * Hands WhatsApp a real cached file for a sticker or a tray icon.
     * The path is `stickers_asset/<pack-id>/<file>`.
     *
     * Anything that does not name a real pack + file returns null rather than opening an
     * arbitrary path.
     */
    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        // URIs of any other shape get null here, whereas query and getType throw on them.
        if (matcher.match(uri) != MATCH_FILE) return null

        // [stickers_asset, packId, fileName]
        val parts = uri.pathSegments
        // The matched pattern already fixes three segments; this check keeps the indexing below
        // within bounds.
        if (parts.size != 3) return null

        val pack = catalog.packs.find { it.identifier == parts[1] } ?: return null
        val name = parts[2]

        // Only the files that actually ship in this pack are servable — the tray icon
        // and the exact stickers listed in contents.json. Anything else is refused.
        val legal = name == pack.trayImageFile || pack.stickers.any { it.imageFile == name }
        if (!legal) return null

        // An unreadable asset or a failed rename inside fileFor also ends in null, not
        // FileNotFoundException.
        val file = StickerCatalog.fileFor(context!!, pack, name) ?: return null
        // The descriptor covers the whole staged file from offset 0. The mode argument is not
        // consulted, because the file is always opened read-only.
        return AssetFileDescriptor(
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
            0,
            file.length(),
        )
    }

    /**
     * Every write operation throws UnsupportedOperationException to the caller.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("Read-only")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = throw UnsupportedOperationException("Read-only")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("Read-only")

    companion object {
        // These prefixes serve both as path patterns in addURI and as the suffix of the MIME types
        // built in getType.
        private const val METADATA = "metadata"
        private const val STICKERS = "stickers"
        private const val STICKERS_ASSET = "stickers_asset"

        // These codes only need to differ from one another and from UriMatcher.NO_MATCH.
        private const val MATCH_ALL = 1
        private const val MATCH_ONE = 2
        private const val MATCH_STICKERS = 3
        private const val MATCH_FILE = 4

        /** The provider authority: the app's package name plus `.stickercontentprovider`. */
        fun authority(context: Context): String =
            "${context.packageName}.stickercontentprovider"
    }
}
