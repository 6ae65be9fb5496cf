/*
 * Keeps what a card reported about the web view it opens: whether its heading mentions whatsapp
 * (null when the card had no heading), for the web view to read when it tracks the page.
 */
package webview

object WebViewTracker {
    @JvmStatic
    var isWhatsapp: Boolean? = null
        private set

    @JvmStatic
    fun trackWhatsapp(whatsapp: Boolean?) {
        isWhatsapp = whatsapp
    }
}
