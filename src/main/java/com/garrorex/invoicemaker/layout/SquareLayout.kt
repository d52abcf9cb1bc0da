package com.garrorex.invoicemaker.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * RelativeLayout whose height always follows its width.
 */
class SquareLayout : RelativeLayout {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    // Measure with the width spec for both dimensions so the layout stays square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed for both dimensions, so the height spec from the parent is
        // ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
