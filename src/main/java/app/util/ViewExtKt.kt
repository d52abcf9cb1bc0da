/*
 * Small View helpers: tint the background by a color resource or a parsed color string, set
 * visibility, and turn a view half round in right-to-left layouts; a view with no background is
 * not tinted.
 */
package app.util

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun View.changeColorOfSvg(@ColorRes color: Int) {
    background?.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP)
}

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot read, such as one
 * without the leading #.
 */
fun View.changeColorOfSvg(colorCode: String) {
    background?.setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_ATOP)
}

fun View.visibleView() {
    visibility = View.VISIBLE
}

fun View.goneView() {
    visibility = View.GONE
}

fun View.invisibleView() {
    visibility = View.INVISIBLE
}

fun View.makeVisibilityVisible() {
    visibility = View.VISIBLE
}

/**
 * Only sets rotation for RTL; in LTR any earlier rotation stays.
 */
fun View.rotateIfRTL() {
    val layoutDirection = this.resources.configuration.layoutDirection
    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        rotation = 180f
    }
}

fun View.visibleCustom(isVisible: Boolean) {
    if (isVisible){
        visibility = View.VISIBLE
    }else {
        visibility = View.GONE
    }
}
