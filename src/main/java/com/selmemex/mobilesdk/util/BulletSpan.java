package com.selmemex.mobilesdk.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import kotlin.jvm.internal.Intrinsics;

/**
 * Leading margin that draws a bullet string for a list item, placed according to its nesting
 * level.
 */
public final class BulletSpan implements LeadingMarginSpan {
    private final int margin;
    private final int level;
    private final String bullet;

    // Draws the bullet only on the first line of the span, indented by its nesting level.
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(p, "p");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(l, "l");
        // Only the line where this span begins gets the bullet, so wrapped lines are indented
        // without one.
        if (((Spanned)text).getSpanStart(this) == start) {
            // The bullet goes at the start of this span's own margin, x, which already takes in the
            // margins of the enclosing list items; right to left it ends at x.
            c.drawText(this.bullet, dir < 0 ? x - p.measureText(this.bullet) : x, baseline, p);
        }

    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line gets the same indent, whatever the level or first.
        return this.margin;
    }

    public BulletSpan(int margin, int level, String bullet) {
        super();
        Intrinsics.checkNotNullParameter(bullet, "bullet");
        this.margin = margin;
        this.level = level;
        this.bullet = bullet;
    }
}
