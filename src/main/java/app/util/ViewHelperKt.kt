/*
 * Funnels many helper names into a few underlying extensions: goneView, visibleView and
 * visibleCustom for visibility, rotateIfRTL for mirroring, changeColorOfSvg for background tint,
 * with small text, date, currency and ripple setters alongside. The no-argument tint helpers all
 * read defaultTintColor, so changing it recolours every one of them. Where a plain form shares its
 * name with an extension, @JvmName gives it a second JVM name, and Kotlin callers see both under
 * the same name.
 */
package app.util

import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.invoice.maker.generator.R
import com.skyfishjy.library.RippleBackground
import java.text.SimpleDateFormat
import java.util.Date

/**
 * View helpers under the names the screens call them by. Most are thin forms of the extensions in
 * ViewExtKt / ImageViewExtKt / DateExtKt / StringExtKt; the plain forms take the view first.
 */

// The colour the no-argument tint helpers paint with.
@ColorRes
val defaultTintColor: Int = R.color.colorPrimary

// region visibility
fun hideView(view: View) = view.goneView()

fun hide(view: View) = view.goneView()

fun showView(view: View) = view.visibleView()

fun View.setVisible(visible: Boolean) = visibleCustom(visible)

/**
 * The extension above and this plain form would both compile to setVisible(View, boolean) on the
 * same file class, which the JVM rejects. The distinct JVM name lets both exist while Kotlin
 * callers still write setVisible(view, flag).
 */
@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.visibleCustom(visible)

fun setVisibleOrGone(view: View, visible: Boolean) = view.visibleCustom(visible)

fun showIf(view: View, condition: Boolean) = view.visibleCustom(condition)

// Shows the view only in the mode the flag stands for (PaidReportFragment does the same inline).
fun applyModeTint(view: View, visible: Boolean) = view.visibleCustom(visible)
// endregion

// region back arrows and icons: flipped under right-to-left layouts
fun rotateViewRightToLeft(view: View) = view.rotateIfRTL()

fun View.flipForRtl() = rotateIfRTL()

/**
 * Same clash as setVisibleOf: the extension flipForRtl() and this form share one JVM signature.
 */
@JvmName("flipForRtlOf")
fun flipForRtl(view: View) = view.rotateIfRTL()

fun View.mirrorIfRtl() = rotateIfRTL()

fun View.adjustBackIcon() = rotateIfRTL()

fun View.applyBackIconStyle() = rotateIfRTL()

fun View.showBackIcon() = rotateIfRTL()

fun View.setupViewStyle() = rotateIfRTL()

fun View.styleView() = rotateIfRTL()

fun View.applyStyle() = rotateIfRTL()

fun View.setupIcon() = rotateIfRTL()

fun View.setupNextRow() = rotateIfRTL()

fun View.setupBackIcon() = rotateIfRTL()

@JvmName("setupBackIconOf")
fun setupBackIcon(view: View) = view.rotateIfRTL()

fun View.setupBackImage() = rotateIfRTL()

@JvmName("setupBackImageOf")
fun setupBackImage(view: View) = view.rotateIfRTL()

fun setupBackButton(view: View) = view.rotateIfRTL()

fun styleBackButton(view: View) = view.rotateIfRTL()

fun prepareBackImage(view: View) = view.rotateIfRTL()

fun styleSelectIcon(view: View) = view.rotateIfRTL()
// endregion

// region tint of the view's background drawable
fun View.tintBackground(@ColorRes color: Int = defaultTintColor) = changeColorOfSvg(color)

@JvmName("tintBackgroundOf")
fun tintBackground(view: View, @ColorRes color: Int = defaultTintColor) = view.changeColorOfSvg(color)

fun tintBackgroundHex(view: View, colorCode: String) = view.changeColorOfSvg(colorCode)

fun tintBackgroundDefault(view: View) = view.changeColorOfSvg(defaultTintColor)

fun tintDefault(view: View) = view.changeColorOfSvg(defaultTintColor)

fun setDefaultTint(view: View) = view.changeColorOfSvg(defaultTintColor)

fun tintView(view: View) = view.changeColorOfSvg(defaultTintColor)

fun View.applyTint() = changeColorOfSvg(defaultTintColor)

@JvmName("applyTintOf")
fun applyTint(view: View) = view.changeColorOfSvg(defaultTintColor)

fun View.applyDefaultTint() = changeColorOfSvg(defaultTintColor)

fun View.setBackImageTint() = changeColorOfSvg(defaultTintColor)

fun View.resetTint() {
    // A view without a background is left untouched; otherwise every colour filter set on its
    // drawable is removed.
    background?.clearColorFilter()
}

fun View.clearTint() = resetTint()
// endregion

// region touch feedback
/** Lays the theme's borderless ripple over the view (the background keeps its icon). */
fun View.applyRipple() {
    val outValue = TypedValue()
    // With resolveRefs true, resourceId names the drawable the theme attribute points at. If the
    // theme lacks the attribute, the foreground is left as it was.
    if (context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)) {
        foreground = ContextCompat.getDrawable(context, outValue.resourceId)
    }
    // Set even when the attribute did not resolve, because a non-clickable view does not enter the
    // pressed state that drives the ripple.
    isClickable = true
}

fun addRipple(view: View) = view.applyRipple()

fun setupClickEffect(view: View) = view.applyRipple()

fun View.setupClickable() = applyRipple()

/** Shows the ripple and starts its animation if it is not running yet. */
fun showRipple(ripple: RippleBackground) {
    ripple.visibleView()
    // Calling again while the animation runs only keeps the view visible, so the animation is not
    // restarted.
    if (!ripple.isRippleAnimationRunning) {
        ripple.startRippleAnimation()
    }
}
// endregion

// region text views
fun TextView.setTextValue(value: String?) {
    text = value ?: ""
}

fun TextView.setDisplayText(value: String?) = setTextValue(value)

fun TextView.setDefaultText(value: String?) = setTextValue(value)

fun TextView.setTextSafe(value: String?) = setTextValue(value)

fun TextView.setTextSafely(value: String?) = setTextValue(value)

fun TextView.setHintText(value: String?) {
    hint = value ?: ""
}

fun setTextColorRes(view: TextView, @ColorRes color: Int) {
    view.setTextColor(ContextCompat.getColor(view.context, color))
}

fun setTextColorHex(view: TextView, colorCode: String) {
    // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name and throws
    // IllegalArgumentException for anything else; nothing here catches it.
    view.setTextColor(Color.parseColor(colorCode))
}

/** Shows the date as "yyyy-MM-dd"; a missing date leaves the view empty. */
fun TextView.setDateText(date: Date?) {
    text = date?.getDateString() ?: ""
}

/** Server dates ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") are shown as "yyyy-MM-dd"; other text as it is. */
fun TextView.setDateText(date: String?) {
    if (date.isNullOrEmpty()) {
        text = ""
        return
    }
    val parsed = try {
        // A full timestamp parses here. A date-only string has no time part, so parse throws
        // ParseException and the fallback below runs. Trailing text after a full match is ignored
        // by parse.
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
    } catch (e: Exception) {
        try {
            // A string that neither parser accepts leaves parsed null, and the raw text is shown
            // unchanged.
            date.getDateWithoutTime()
        } catch (e2: Exception) {
            null
        }
    }
    text = parsed?.getDateString() ?: date
}

@JvmName("setDateTextOf")
fun setDateText(view: TextView, date: Date?) = view.setDateText(date)

@JvmName("setDateTextOf")
fun setDateText(view: TextView, date: String?) = view.setDateText(date)

/**
 * Writes the amount with the app's decimals and the currency symbol: symbolPosition 0 puts the
 * symbol in front ("$12.50"), any other value after it ("12.50$").
 */
fun TextView.setCurrencyText(amount: Double, symbol: String?, symbolPosition: Int) {
    val number = app.common.ServerMessages.formatDecimal(amount)
    // A null symbol adds nothing in either position, so only the number is shown.
    text = if (symbolPosition == 0) (symbol ?: "") + number else number + (symbol ?: "")
}

fun TextView.setIntText(value: Int) {
    // toString is needed because setText with an Int would be read as a string resource id and
    // fail or show an unrelated string.
    setText(value.toString())
}

fun TextView.setIntValue(value: Int) = setIntText(value)

/** Writes the value with the app's decimals; a null value leaves the view empty. */
fun TextView.setDoubleText(value: Double?) {
    setText(app.common.ServerMessages.formatOrEmpty(value))
}

fun TextView.setDoubleValue(value: Double?) = setDoubleText(value)

/** Underlines the link text, as links in the app look. */
fun setupSkipLink(view: TextView) {
    // The bitwise or keeps the paint's other flags, and running it twice changes nothing.
    view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
// endregion

// region images, dates, strings
fun loadImage(view: ImageView, path: String) = view.loadImage(path)

fun setIconResource(view: ImageView, resId: Int?) = view.setImageResourceCustom(resId)

fun toDateString(date: Date?): String = date?.getDateString() ?: ""

/**
 * Not wrapped in a try, so whatever getDateWithoutTime throws for bad text reaches the caller,
 * unlike in setDateText.
 */
fun parseDate(text: String): Date = text.getDateWithoutTime()

fun orEmpty(text: String?): String = text.orEmpty

fun String.escapeSpecialChars(): String = handleSpecialChar()

@JvmName("escapeSpecialCharsOf")
fun escapeSpecialChars(text: String?): String = (text ?: "").handleSpecialChar()

fun Double.formatDecimal(): String = app.common.ServerMessages.formatDecimal(this)
// endregion
