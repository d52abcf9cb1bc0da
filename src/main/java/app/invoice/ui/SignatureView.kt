/*
 * Captures finger drawing into an ARGB bitmap that the wrapped ImageView displays. The init block
 * posts the bitmap setup so that it runs after layout, and installs a touch listener. The listener
 * adds each event to one shared Path and draws it onto the bitmap's canvas, and the path is reset
 * when the finger lifts. clear and setEraserMode work on that same canvas and the same two paints,
 * so changing a paint affects every later stroke.
 */
package app.invoice.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat

class SignatureView(
    val context: Context,
    val activity: Activity,
    private val imageView: ImageView
) {
    private var width = 0
    private var height = 0
    var bitmap: Bitmap? = null
    val path = Path()
    private var canvas: Canvas? = null
    /**
     * Drawn with PorterDuff CLEAR mode, which zeroes pixels whatever the color, so the bitmap
     * starts and is cleared as fully transparent.
     */
    private val backgroundColor = android.R.color.transparent

    /**
     * Paint for the stroke style.
     */
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 12f
    }

    /**
     * Paint for the fill style.
     */
    private val fillPaint = Paint(strokePaint).apply {
        style = Paint.Style.FILL
        strokeWidth = 12f
    }

    init {
        // Ensure that the ImageView is properly initialized
        imageView.post {
            // Check if ImageView size is not yet determined
            val imageWidth = imageView.width.takeIf { it > 0 } ?: imageView.layoutParams.width.takeIf { it > 0 } ?: run {
                val display = activity.windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                (0.8f * size.x).toInt()
            }

            // This chain ends in the same display-width fallback, so a view without a size gets a
            // square bitmap, for example 864 by 864.
            val imageHeight = imageView.height.takeIf { it > 0 } ?: imageView.layoutParams.width.takeIf { it > 0 } ?: run {
                val display = activity.windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                (0.8f * size.x).toInt()
            }

            // Set the bitmap and canvas
            bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap!!)
            imageView.setImageBitmap(bitmap)
            canvas!!.drawColor(ContextCompat.getColor(context, backgroundColor), PorterDuff.Mode.CLEAR)

            width = imageView.width
            height = imageView.height
        }

        // Set up touch listener
        imageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        path.moveTo(event.x, event.y)
                        // This branch runs only if a touch arrives before the posted block has
                        // made a bitmap. It sizes the bitmap from the view's current dimensions.
                        if (bitmap == null) {
                            // Ensure bitmap and canvas are initialized
                            bitmap = Bitmap.createBitmap(imageView.width, imageView.height, Bitmap.Config.ARGB_8888)
                            canvas = Canvas(bitmap!!)
                            imageView.setImageBitmap(bitmap)
                            canvas!!.drawColor(ContextCompat.getColor(context, backgroundColor))
                            width = imageView.width
                            height = imageView.height
                        }

                        canvas?.apply {
                            // The dot radius is the fill paint's stroke width, 12 px at the start,
                            // which gives a 24 px dot. A tap with no movement still leaves a mark.
                            drawCircle(event.x, event.y, fillPaint.strokeWidth, fillPaint)
                            drawPath(path, strokePaint)
                        }

                        imageView.invalidate()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        path.lineTo(event.x, event.y)
                        // The whole path since the down event is redrawn on every move. Because it
                        // is drawn onto the bitmap, earlier segments stay in place.
                        canvas?.drawPath(path, strokePaint)
                        imageView.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        path.lineTo(event.x, event.y)
                        canvas?.drawPath(path, strokePaint)
                        imageView.invalidate()
                        // Resetting after the lift keeps the next stroke from being joined to this
                        // one.
                        path.reset()
                    }
                }
                // Consuming the down event is what makes the view keep receiving the MOVE and UP
                // events.
                return true
            }
        })
    }

    /**
     * Returns the bitmap holding the drawing.
     */
    fun getSignatureBitmap(): Bitmap? = bitmap

    /**
     * Clears the drawing canvas.
     */
    fun clear() {
        // Wipes the bitmap's pixels but does not touch the path.
        canvas?.apply {
            Log.e("ClearCanvas", "1")
            drawColor(ContextCompat.getColor(context, backgroundColor), PorterDuff.Mode.CLEAR)
        }
        imageView.invalidate()
    }

    /**
     * Sets the eraser mode by adjusting the paint transfer mode and stroke width.
     *
     * @param erase If true, sets eraser mode; otherwise, sets drawing mode.
     */
    fun setEraserMode(erase: Boolean) {
        // In eraser mode, CLEAR makes strokes and dots remove pixels instead of painting, at width
        // 10. Turning it off restores black at width 5, narrower than the 12 the paints start
        // with.
        if (erase) {
            strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            strokePaint.strokeWidth = 10f
            fillPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            fillPaint.strokeWidth = 10f
        } else {
            strokePaint.xfermode = null
            fillPaint.xfermode = null
            strokePaint.color = Color.BLACK
            strokePaint.strokeWidth = 5f
            fillPaint.color = Color.BLACK
            fillPaint.strokeWidth = 5f
        }
    }
}
