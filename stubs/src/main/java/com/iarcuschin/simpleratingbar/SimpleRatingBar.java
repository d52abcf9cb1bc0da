// Stand-in for the unserved library SimpleRatingBar (com.iarcuschin:simpleratingbar).
// A View holding a rating out of a number of stars; a tap sets the rating from the touch position
// and reports it to the listener (fromUser = true). Stars are drawn as plain discs.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStars = 5;
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) { this(context, null); }

    /**
     * The attrs are only passed to View, so the srb_ XML attributes that the library reads, such
     * as srb_numberOfStars, have no effect here: the bar always has 5 stars and starts at rating
     * 0.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) { super(context, attrs); }

    public float getRating() { return rating; }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float value, boolean fromUser) {
        rating = Math.max(0f, Math.min(numberOfStars, value));
        invalidate();
        if (listener != null) listener.onRatingChanged(this, rating, fromUser);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float starWidth = getWidth() / (float) numberOfStars;
            if (starWidth > 0) setRating((float) Math.ceil(event.getX() / starWidth), true);
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = getWidth() / (float) numberOfStars;
        float radius = Math.min(starWidth, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < numberOfStars; i++) {
            paint.setStyle(i < rating ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.rgb(255, 193, 7));
            canvas.drawCircle(starWidth * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
