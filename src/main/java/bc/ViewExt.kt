package bc

import android.view.View

fun hasValue(value: String?): Boolean = !value.isNullOrBlank()

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}
