package com.pelrizo.elitehub.stickers

/**
 * One decoded sticker — a single entry of a pack's `stickers` list. [emojis] are surfaced
 * by [StickerContentProvider] as a comma-joined emoji list, next to [imageFile] and
 * [accessibilityText].
 */
data class Sticker(
    val imageFile: String,
    val emojis: List<String>,
    val accessibilityText: String,
)
