package com.pelrizo.elitehub.stickers

/** The full sticker catalog — mirrors [contents.json], and backs every provider URI. */
data class Catalog(
    val androidStoreLink: String,
    val iosStoreLink: String,
    val packs: List<StickerPack>,
)
