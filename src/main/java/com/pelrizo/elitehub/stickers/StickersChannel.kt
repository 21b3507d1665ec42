/*
 * Answers the Flutter method channel for sticker packs over WhatsAppStickers. addPack starts
 * WhatsApp's import intent from the activity for its result; anyInstalled and isAdded only ask.
 */
package com.pelrizo.elitehub.stickers

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

class StickersChannel(private val activity: Activity) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "addPack" -> {
                // Null when no WhatsApp is installed or every one already has the pack.
                val intent = WhatsAppStickers.addIntent(
                    activity,
                    call.argument<String>("identifier") ?: "",
                    call.argument<String>("name") ?: "",
                )
                if (intent == null) {
                    result.success(false)
                } else {
                    activity.startActivityForResult(intent, ADD_PACK)
                    result.success(true)
                }
            }
            "anyInstalled" -> result.success(WhatsAppStickers.anyInstalled(activity.packageManager))
            "isAdded" -> result.success(
                WhatsAppStickers.isAddedEverywhere(activity, call.argument<String>("identifier") ?: "")
            )
            else -> result.notImplemented()
        }
    }

    companion object {
        private const val CHANNEL = "com.pelrizo.elitehub/stickers"
        private const val ADD_PACK = 200

        /** The handler keeps the activity, as starting WhatsApp for a result needs it. */
        fun register(activity: Activity, engine: FlutterEngine) {
            MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL)
                .setMethodCallHandler(StickersChannel(activity))
        }
    }
}
