package com.pelrizo.elitehub.stickers

/**
 * A sticker pack with its metadata and stickers.
 */
data class StickerPack(
    val identifier: String,
    val name: String,
    val publisher: String,
    val trayImageFile: String,
    val imageDataVersion: String,
    val avoidCache: Boolean,
    val publisherEmail: String,
    val publisherWebsite: String,
    val privacyPolicyWebsite: String,
    val licenseAgreementWebsite: String,
    val animated: Boolean,
    val stickers: List<Sticker>,
)
