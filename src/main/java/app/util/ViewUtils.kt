/*
 * @JvmStatic lets Java call both as static methods, ViewUtils.setupBackIcon(view), without going
 * through ViewUtils.INSTANCE.
 */
package app.util

import android.view.View

/**
 * The view helpers in object form (ViewUtils.x(view)), for the screens that call them that way.
 */
object ViewUtils {
    @JvmStatic fun setupBackIcon(view: View) = view.rotateIfRTL()
    @JvmStatic fun applyTouchEffect(view: View) = view.applyRipple()
}
