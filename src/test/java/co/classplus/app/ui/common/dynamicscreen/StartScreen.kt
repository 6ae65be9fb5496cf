/*
 * Start of the cards screen under Robolectric: opens DynamicScreenActivity with the carousel read from
 * the JSON file named by -Dcards (else cards/sample.json), prints each row, then clicks each row and
 * prints the card event and what it opened.
 * ./start.sh cards [-Dcards=file.json]
 */
package co.classplus.app.ui.common.dynamicscreen

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.data.analytics.AnalyticsRecorder
import co.classplus.app.data.model.dynamiccards.ActionCarousel.ActionCarouselModel
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import webview.WebViewTracker
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun run() {
        // -Dcards names a file. Otherwise the bundled resource is used, and the !! fails if that
        // resource is missing.
        val json = System.getProperty("cards")?.let { File(it).readText() }
            ?: javaClass.getResource("/cards/sample.json")!!.readText()
        // Gson leaves fields missing from the JSON as null.
        val model = Gson().fromJson(json, ActionCarouselModel::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), DynamicScreenActivity::class.java)
            .putExtra(DynamicScreenActivity.EXTRA_MODEL, model)
            .putExtra(DynamicScreenActivity.EXTRA_SOURCE_SCREEN, "start")
        val activity = Robolectric.buildActivity(DynamicScreenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_cards)
        println("DynamicScreenActivity shows ${list.adapter!!.itemCount} card(s)")
        for (i in 0 until list.adapter!!.itemCount) {
            // Scrolling binds the row. findViewHolderForAdapterPosition returns null for a
            // position not laid out, which the !! would turn into a crash.
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            val heading = row.findViewById<TextView>(R.id.heading)
            val icon = row.findViewById<ImageView>(R.id.iv_icon).drawable
            println("row $i: heading='${heading.text}' colour=#%06X icon=%s"
                .format(heading.currentTextColor and 0xFFFFFF, icon?.javaClass?.simpleName))
            row.performClick()
            // last() throws if no event has been recorded by this point.
            println("  click -> event ${AnalyticsRecorder.events.last().name} ${AnalyticsRecorder.events.last().attributes}")
            println("  opened: ${shadowOf(activity).nextStartedActivity?.dataString ?: "nothing"}")
            // Uses the model's card at the same index as the adapter row, and prints the flag only
            // for web view cards.
            if (model.cards!![i].cta?.deeplink?.screen == "UTIL_WEBVIEW") {
                println("  web view whatsapp report: ${WebViewTracker.isWhatsapp}")
            }
        }
    }
}
