/*
 * Shows each card of an action-carousel model as a RecyclerView row with a heading, its color and
 * an icon. A click on a row builds analytics properties from the card at the holder's current
 * position and sends a card event with the widget index and source details. It then opens the
 * card's deeplink, and for a web-view screen it reports whether the heading mentions whatsapp.
 * When the model has no card list, the carousel is empty.
 */
package ui.dynamiccards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.data.analytics.webengage.WebEngageCentrailzedEvents
import co.classplus.app.data.model.dynamiccards.ActionCarousel.ActionCarouselModel
import co.classplus.app.utils.DeeplinkHandler
import co.classplus.app.utils.ErrorLogger
import co.classplus.app.utils.ViewUtils
import webview.WebViewTracker

class ActionCarouselAdapter(
    private val mContext: Context,
    private val data: ActionCarouselModel,
    private val sourceScreen: String?,
    private val sourceTag: String?,
    private val widgetIndex: Int,
) :
    RecyclerView.Adapter<ActionCarouselAdapter.CardViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    /**
     * May be null. getItemCount then returns 0, so onBindViewHolder is never asked to index a
     * missing list.
     */
    private val cards = data.cards

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val cardItem = cards?.get(position)

        if (cardItem != null) {
            with(holder) {
                headingView.text = cardItem.heading
                ViewUtils.setTextColor(headingView, cardItem.color, "#000000")
                ViewUtils.loadImage(iconView, cardItem.image, null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val v = inflater.inflate(R.layout.item_major_card_v2, parent, false)
        return CardViewHolder(v)
    }


    override fun getItemCount(): Int {
        return cards?.size ?: 0
    }


    /**
     * Declared inner so the click handler can read the adapter's cards, context and source fields.
     */
    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val headingView: TextView = itemView.findViewById(R.id.heading)
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)

        init {
            // Set once per holder rather than on each bind, so the handler looks up the card by
            // adapterPosition at click time.
            itemView.setOnClickListener(this::onCardClicked)
        }

        private fun onCardClicked(view: View) {
            // Analytics errors are caught and logged so that they never stop the deeplink
            // navigation below.
            try {
                val properties = hashMapOf<String, Any>()
                cards?.get(adapterPosition)?.heading?.let {
                    properties["heading"] = it
                }
                cards?.get(adapterPosition)?.image?.let {
                    properties["image_url"] = it
                }
                WebEngageCentrailzedEvents.triggerWebEngageEventForCards(
                    mContext,
                    adapterPosition,
                    widgetIndex,
                    "exam_categories_card",
                    null,
                    cards?.get(adapterPosition)?.cta?.deeplink,
                    sourceScreen,
                    cards?.get(adapterPosition)?.title,
                    sourceTag,
                    properties
                )
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }
            // Runs after the event whether or not the event succeeded; a card without a deeplink
            // only sends the event.
            cards?.getOrNull(adapterPosition)?.cta?.deeplink?.let {
                DeeplinkHandler.handleDeeplink(
                    mContext,
                    it,
                    null
                )
                // Both this match and contains("whatsapp") are case-sensitive, so a heading of
                // "WhatsApp" reports false.
                if (it.screen.equals("UTIL_WEBVIEW")) {
                    // Passes null when the card has no heading
                    WebViewTracker.trackWhatsapp(
                        cards?.get(adapterPosition)?.heading?.contains("whatsapp")
                    )
                }
            }
        }
    }
}
