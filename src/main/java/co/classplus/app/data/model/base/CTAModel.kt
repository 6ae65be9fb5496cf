/*
 * A call to action and the deeplink it opens. A deeplink names a screen; paramOne carries its
 * argument (for UTIL_WEBVIEW, the page's address).
 */
package co.classplus.app.data.model.base

import java.io.Serializable

class CTAModel(val deeplink: DeeplinkModel?) : Serializable

class DeeplinkModel(val screen: String?, val paramOne: String?) : Serializable
