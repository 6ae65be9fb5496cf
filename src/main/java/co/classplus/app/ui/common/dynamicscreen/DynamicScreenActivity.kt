/*
 * Shows the action carousel given in its Intent (EXTRA_MODEL, an ActionCarouselModel) as a
 * horizontal list of cards, with the source screen, source tag and widget index that the card
 * events carry.
 */
package co.classplus.app.ui.common.dynamicscreen

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R
import co.classplus.app.data.model.dynamiccards.ActionCarousel.ActionCarouselModel
import ui.dynamiccards.ActionCarouselAdapter

class DynamicScreenActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_screen)
        @Suppress("DEPRECATION")
        val model = intent.getSerializableExtra(EXTRA_MODEL) as? ActionCarouselModel ?: ActionCarouselModel(null)
        findViewById<RecyclerView>(R.id.rv_cards).apply {
            layoutManager = LinearLayoutManager(this@DynamicScreenActivity, RecyclerView.HORIZONTAL, false)
            adapter = ActionCarouselAdapter(
                this@DynamicScreenActivity,
                model,
                intent.getStringExtra(EXTRA_SOURCE_SCREEN),
                intent.getStringExtra(EXTRA_SOURCE_TAG),
                intent.getIntExtra(EXTRA_WIDGET_INDEX, 0),
            )
        }
    }

    companion object {
        const val EXTRA_MODEL = "extra_action_carousel"
        const val EXTRA_SOURCE_SCREEN = "extra_source_screen"
        const val EXTRA_SOURCE_TAG = "extra_source_tag"
        const val EXTRA_WIDGET_INDEX = "extra_widget_index"
    }
}
