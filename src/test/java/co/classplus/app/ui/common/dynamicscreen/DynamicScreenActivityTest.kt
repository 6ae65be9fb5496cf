/*
 * Launches DynamicScreenActivity with an ActionCarouselModel and display extras, then inspects the
 * rows of its RecyclerView. It checks heading text and colour, the icon loaded from a file URI,
 * and what a click does: an event appended to AnalyticsRecorder.events, the activity started for
 * the card's deeplink, and WebViewTracker.isWhatsapp. AnalyticsRecorder.events is static and
 * cleared before each test, so sizes and last() refer to this test's clicks.
 * WebViewTracker.isWhatsapp is also static and overwritten by each web view click, so click order
 * matters.
 */
package co.classplus.app.ui.common.dynamicscreen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import co.classplus.app.R
import co.classplus.app.data.analytics.AnalyticsRecorder
import co.classplus.app.data.analytics.webengage.WebEngageCentrailzedEvents
import co.classplus.app.data.model.base.CTAModel
import co.classplus.app.data.model.base.DeeplinkModel
import co.classplus.app.data.model.dynamiccards.ActionCarousel.ActionCarouselCardModel
import co.classplus.app.data.model.dynamiccards.ActionCarousel.ActionCarouselModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webview.WebViewTracker
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DynamicScreenActivityTest {

    /**
     * A null screen gives a card without a CTA. The title is derived from the heading, for example
     * "title of Mock tests".
     */
    private fun card(heading: String?, color: String?, screen: String?, param: String? = null, image: String? = null) =
        ActionCarouselCardModel(heading, color, image, "title of $heading",
            screen?.let { CTAModel(DeeplinkModel(it, param)) })

    private fun start(model: ActionCarouselModel): DynamicScreenActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DynamicScreenActivity::class.java)
            .putExtra(DynamicScreenActivity.EXTRA_MODEL, model)
            .putExtra(DynamicScreenActivity.EXTRA_SOURCE_SCREEN, "home")
            .putExtra(DynamicScreenActivity.EXTRA_SOURCE_TAG, "carousel")
            .putExtra(DynamicScreenActivity.EXTRA_WIDGET_INDEX, 2)
        return Robolectric.buildActivity(DynamicScreenActivity::class.java, intent).setup().get()
    }

    /**
     * Idles after the lookup so layout runs and the row view holders exist before row(i) is
     * called.
     */
    private fun rows(activity: DynamicScreenActivity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.rv_cards).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Fails with a NullPointerException if that position has not been laid out.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Before
    fun clear() {
        AnalyticsRecorder.events.clear()
    }

    @Test
    fun showsCardsAndOpensTheirDeeplinks() {
        val png = File.createTempFile("icon", ".png").apply { deleteOnExit() }
        // Writes a real 4x4 PNG so the image loader receives a decodable file URI.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = start(ActionCarouselModel(listOf(
            card("Join the whatsapp group", "#FF0000", "UTIL_WEBVIEW", "https://chat.example/join", png.toURI().toString()),
            card("Mock tests", "not-a-colour", "TEST_LIST", "42"),
            card("Free notes", "#00AA00", null),
        )))
        val list = rows(activity)
        assertEquals(3, list.adapter!!.itemCount)
        val heading = { i: Int -> list.row(i).findViewById<TextView>(R.id.heading) }
        assertEquals("Join the whatsapp group", heading(0).text.toString())
        assertEquals(Color.RED, heading(0).currentTextColor)
        // The colour "not-a-colour" is expected to fall back to black.
        assertEquals(Color.BLACK, heading(1).currentTextColor)
        assertEquals(Color.parseColor("#00AA00"), heading(2).currentTextColor)

        val icon = list.row(0).findViewById<ImageView>(R.id.iv_icon)
        val deadline = System.currentTimeMillis() + 5000
        // The icon loads asynchronously, so this polls for up to 5 seconds, idling the looper so
        // the result is delivered.
        while (icon.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(icon.drawable is BitmapDrawable)

        list.row(0).performClick()
        // single() also asserts that exactly one event was recorded.
        val event = AnalyticsRecorder.events.single()
        assertEquals(WebEngageCentrailzedEvents.EVENT_CARD_CLICKED, event.name)
        assertEquals(0, event.attributes["position"])
        // widget_index comes from the EXTRA_WIDGET_INDEX value 2, not from the row.
        assertEquals(2, event.attributes["widget_index"])
        assertEquals("UTIL_WEBVIEW", event.attributes["deeplink_screen"])
        assertEquals("home", event.attributes["source_screen"])
        assertEquals("carousel", event.attributes["source_tag"])
        assertEquals("title of Join the whatsapp group", event.attributes["title"])
        assertEquals("Join the whatsapp group", event.attributes["heading"])
        assertEquals(png.toURI().toString(), event.attributes["image_url"])
        // A UTIL_WEBVIEW card opens its param URL with ACTION_VIEW.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://chat.example/join", opened.dataString)
        // The heading contains the lower-case mention, so the flag is true.
        assertEquals(true, WebViewTracker.isWhatsapp)

        list.row(1).performClick()
        assertEquals(1, AnalyticsRecorder.events.last().attributes["position"])
        // Other screens open a deeplink built from the screen name with the param as paramOne.
        assertEquals("classplus://TEST_LIST?paramOne=42", shadowOf(activity).nextStartedActivity.dataString)

        list.row(2).performClick()
        // The card without a CTA still records the third click event but starts no activity.
        assertEquals(3, AnalyticsRecorder.events.size)
        assertEquals(2, AnalyticsRecorder.events.last().attributes["position"])
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun whatsappIsReportedOnlyForALowerCaseMention() {
        val list = rows(start(ActionCarouselModel(listOf(
            card("WhatsApp help", "#000000", "UTIL_WEBVIEW", "https://help.example"),
            card(null, "#000000", "UTIL_WEBVIEW", "https://help.example"),
            card("chat on whatsapp", "#000000", "UTIL_WEBVIEW", "https://help.example"),
        ))))
        // Lower-case mention gives true, the capitalised one gives false, and a null heading gives
        // null rather than false.
        list.row(2).performClick()
        assertEquals(true, WebViewTracker.isWhatsapp)
        list.row(0).performClick()
        assertEquals(false, WebViewTracker.isWhatsapp)
        list.row(1).performClick()
        assertNull(WebViewTracker.isWhatsapp)
    }

    @Test
    fun emptyModelShowsNoRows() {
        // For a null card list only the child count is checked. For an empty list the adapter
        // reports zero items.
        assertEquals(0, rows(start(ActionCarouselModel(null))).childCount)
        assertEquals(0, rows(start(ActionCarouselModel(emptyList()))).adapter!!.itemCount)
    }
}
