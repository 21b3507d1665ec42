/*
 * Checks StickerContentProvider, registered under its authority, and the stickers method channel.
 * The provider answers metadata, stickers and stickers_asset URIs for the pack kept in the app's
 * flutter_assets, and refuses other paths and packs. The channel reports whether the com.whatsapp
 * package is installed and sends it a request to enable a pack. Installs are faked through the
 * package manager shadow.
 */
package com.pelrizo.elitehub.stickers

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import host.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val authority = "com.pelrizo.elitehub.stickercontentprovider"
    private val provider = Robolectric.setupContentProvider(StickerContentProvider::class.java, authority)

    private fun uri(path: String) = Uri.parse("content://$authority/$path")

    /**
     * Reads one column from every row of a query and closes the cursor; each path used here must
     * answer a cursor rather than null.
     */
    private fun rows(path: String, column: String): List<String> = provider.query(uri(path), null, null, null, null)!!
        .use { c: Cursor -> List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow(column)) } }

    @Test
    fun providerServesTheShippedPack() {
        assertEquals(listOf("elite"), rows("metadata", "sticker_pack_identifier"))
        assertEquals(listOf("tray.png"), rows("metadata/elite", "sticker_pack_icon"))
        assertEquals(listOf("01.webp", "02.webp", "03.webp"), rows("stickers/elite", "sticker_file_name"))
        // The served bytes must equal the asset read straight from the app's assets, so the file
        // is passed through unchanged.
        val served = provider.openAssetFile(uri("stickers_asset/elite/02.webp"), "r")!!.createInputStream().readBytes()
        assertEquals(app.assets.open("flutter_assets/assets/stickers/elite/02.webp").readBytes().toList(), served.toList())
        // The MIME type follows the file extension.
        assertEquals("image/webp", provider.getType(uri("stickers_asset/elite/02.webp")))
        assertEquals("image/png", provider.getType(uri("stickers_asset/elite/tray.png")))
    }

    @Test
    fun providerRefusesUnknownUrisAndPacks() {
        // An unknown path throws IllegalArgumentException, while a known path with an unknown pack
        // gives an empty cursor.
        assertThrows(IllegalArgumentException::class.java) { provider.query(uri("packs"), null, null, null, null) }
        assertEquals(emptyList<String>(), rows("metadata/none", "sticker_pack_identifier"))
        assertEquals(emptyList<String>(), rows("stickers/none", "sticker_file_name"))
        assertNull(provider.openAssetFile(uri("stickers_asset/none/01.webp"), "r"))
        // contents.json is refused even within the known pack.
        assertNull(provider.openAssetFile(uri("stickers_asset/elite/contents.json"), "r"))
    }

    @Test
    fun addPackStartsWhatsAppOnlyWhenInstalled() {
        val activity = DartSide.start(null).get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        fun stickers(method: String, args: Any? = null) =
            DartSide.call(messenger, "com.pelrizo.elitehub/stickers", method, args).value
        val pack = mapOf("identifier" to "elite", "name" to "Elite Hub")
        // Before any package is installed, both calls answer false and nothing is started.
        assertEquals(false, stickers("anyInstalled"))
        assertEquals(false, stickers("addPack", pack))

        // Installs an enabled com.whatsapp package so that the app sees it as present.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp"; enabled = true }
        })
        assertEquals(true, stickers("anyInstalled"))
        assertEquals(true, stickers("addPack", pack))
        // The request goes out with startActivityForResult, so it is read from
        // nextStartedActivityForResult.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(
            listOf("com.whatsapp.intent.action.ENABLE_STICKER_PACK", "com.whatsapp", "elite", authority, "Elite Hub"),
            listOf(intent.action, intent.`package`, intent.getStringExtra("sticker_pack_id"),
                intent.getStringExtra("sticker_pack_authority"), intent.getStringExtra("sticker_pack_name")),
        )
        // isAdded is expected to be false right after the request was sent.
        assertEquals(false, stickers("isAdded", mapOf("identifier" to "elite")))
    }
}
