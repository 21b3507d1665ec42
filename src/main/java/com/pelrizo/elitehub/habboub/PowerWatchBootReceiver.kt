/*
 * Restarts battery watching after a boot or an update of this app, calling sync only when a switch
 * is on in the stored settings. Any other action is ignored.
 */
package com.pelrizo.elitehub.habboub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Relança a vigilância depois de a máquina reiniciar ou a app ser atualizada,
 * se algum interruptor estiver ligado.
 */
class PowerWatchBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            if (PowerStore(context).anyOn) PowerWatchService.sync(context)
        }
    }
}
