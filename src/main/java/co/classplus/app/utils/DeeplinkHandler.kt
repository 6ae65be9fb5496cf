/*
 * Opens what a deeplink names: a UTIL_WEBVIEW page at its address, any other screen as a
 * classplus://<screen> link with its argument as the query parameter paramOne.
 */
package co.classplus.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.classplus.app.data.model.base.DeeplinkModel

object DeeplinkHandler {
    const val SCHEME = "classplus"
    const val SCREEN_WEBVIEW = "UTIL_WEBVIEW"

    @JvmStatic
    fun handleDeeplink(context: Context, deeplink: DeeplinkModel, extras: Bundle?) {
        val uri = if (deeplink.screen == SCREEN_WEBVIEW && deeplink.paramOne != null) {
            Uri.parse(deeplink.paramOne)
        } else {
            Uri.Builder().scheme(SCHEME).authority(deeplink.screen).apply {
                deeplink.paramOne?.let { appendQueryParameter("paramOne", it) }
            }.build()
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        extras?.let { intent.putExtras(it) }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
