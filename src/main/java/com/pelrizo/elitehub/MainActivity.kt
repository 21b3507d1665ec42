/*
 * The app's start: a FlutterActivity that joins the native channels to Flutter's engine and hands
 * each launching intent (on create and on a new intent) to HabboubPowerChannel.noteTool.
 */
package com.pelrizo.elitehub

import android.content.Intent
import android.os.Bundle
import com.pelrizo.elitehub.habboub.HabboubDeviceChannel
import com.pelrizo.elitehub.habboub.HabboubPowerChannel
import com.pelrizo.elitehub.habboub.RateWidgetChannel
import com.pelrizo.elitehub.stickers.StickersChannel
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HabboubPowerChannel.noteTool(this, intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        HabboubPowerChannel.noteTool(this, intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        HabboubPowerChannel.register(this, flutterEngine)
        HabboubDeviceChannel.register(this, flutterEngine)
        RateWidgetChannel.register(this, flutterEngine)
        StickersChannel.register(this, flutterEngine)
    }
}
