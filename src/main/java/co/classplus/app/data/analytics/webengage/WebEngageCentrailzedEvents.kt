/*
 * Builds the analytics events of the app's widgets and records them with the analytics service.
 */
package co.classplus.app.data.analytics.webengage

import android.content.Context
import co.classplus.app.data.analytics.AnalyticsRecorder
import co.classplus.app.data.model.base.DeeplinkModel

object WebEngageCentrailzedEvents {
    const val EVENT_CARD_CLICKED = "card_clicked"

    @JvmStatic
    fun triggerWebEngageEventForCards(
        context: Context,
        position: Int,
        widgetIndex: Int,
        cardType: String,
        cardId: String?,
        deeplink: DeeplinkModel?,
        sourceScreen: String?,
        title: String?,
        sourceTag: String?,
        properties: HashMap<String, Any>,
    ) {
        val attributes = hashMapOf<String, Any>(
            "position" to position,
            "widget_index" to widgetIndex,
            "card_type" to cardType,
        )
        cardId?.let { attributes["card_id"] = it }
        deeplink?.screen?.let { attributes["deeplink_screen"] = it }
        deeplink?.paramOne?.let { attributes["deeplink_param"] = it }
        sourceScreen?.let { attributes["source_screen"] = it }
        title?.let { attributes["title"] = it }
        sourceTag?.let { attributes["source_tag"] = it }
        attributes.putAll(properties)
        AnalyticsRecorder.track(EVENT_CARD_CLICKED, attributes)
    }
}
