/*
 * Builds a small badge in code: one bold white "NEW" label on a solid-colour background, inside a
 * LinearLayout that sizes itself to the label.
 */
package com.garrorex.invoicemaker.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The "NEW" badge NewUpdatesDialog lays over the corner of each new template.
 */
@SuppressLint("ViewConstructor")
class CustomNewTagLayout(context: Context) : LinearLayout(context) {

    init {
        // 4 dp turned into pixels for this display, e.g. 8 px at density 2.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
        val tag = TextView(context)
        tag.text = "NEW"
        tag.setTextColor(Color.WHITE)
        tag.setTypeface(tag.typeface, Typeface.BOLD)
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        tag.gravity = Gravity.CENTER
        // The sides get double padding, so the badge is wider than it is tall.
        tag.setPadding(padding * 2, padding, padding * 2, padding)
        tag.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35))
        addView(tag, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
