/*
 * Small view helpers for cards: a text colour from a colour string with a fallback, and an image
 * loaded from its address off the main thread, with a placeholder shown until it arrives or when
 * there is none or loading fails.
 */
package co.classplus.app.utils

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import co.classplus.app.R
import java.net.URI
import kotlin.concurrent.thread

object ViewUtils {

    @JvmStatic
    fun setTextColor(view: TextView, color: String?, fallback: String) {
        val parsed = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        view.setTextColor(parsed ?: Color.parseColor(fallback))
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String?, @DrawableRes placeholder: Int?) {
        view.setImageResource(placeholder ?: R.drawable.card_placeholder)
        view.tag = url
        if (url.isNullOrBlank()) return
        thread(isDaemon = true) {
            try {
                val bitmap = URI.create(url).toURL().openStream().use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) view.post { if (view.tag == url) view.setImageBitmap(bitmap) }
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }
        }
    }
}
