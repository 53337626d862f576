package com.dranebex.ui.utils.extensions

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.Toast

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Hidden, still taking its space.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

/**
 * Hidden, taking no space.
 */
fun View.remove() {
    visibility = View.GONE
}

/**
 * Short toast; call it from a thread with a Looper, usually the main thread.
 */
fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * The date of a timestamp in milliseconds, as the device's locale writes it.
 */
fun Long.asMessageTimestampText(context: Context): String =
    DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
