/*
 * Shrinks its text one pixel at a time until it fits one line of the view's width or reaches 8 sp.
 * It calls its listener after every layout, so sibling buttons can agree on the smallest size
 * through setTextSizeRaw.
 */
package com.selmemex.mobilesdk.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shrinks its text until it fits on one line of its width, then tells its
 * listener, so that buttons side by side can share the smallest size.
 */
public class AutoFitTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;
    private NotifyListener notifyListener;

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNotifyListener(NotifyListener listener) {
        notifyListener = listener;
    }

    /** Sets the size in pixels, as getTextSize returns it. */
    public void setTextSizeRaw(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This is the width left for text once the compound padding is taken off; before the first
        // measure it is zero or less, and then no shrinking happens.
        float available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = getTextSize();
        String text = getText().toString();
        if (available > 0) {
            // Measures with a copy so the view's own paint stays unchanged while sizes are tried;
            // at density 2 the 8 sp floor is 16 px.
            TextPaint paint = new TextPaint(getPaint());
            while (size > minSize && paint.measureText(text) > available) {
                size -= 1f;
                paint.setTextSize(size);
            }
            // Applies only a changed size, since setTextSize asks for a new layout and the next
            // pass must find nothing to do.
            if (size != getTextSize()) {
                setTextSizeRaw(size);
            }
        }
        if (notifyListener != null) {
            notifyListener.onLaidOut();
        }
    }

    public interface NotifyListener {
        void onLaidOut();
    }
}
