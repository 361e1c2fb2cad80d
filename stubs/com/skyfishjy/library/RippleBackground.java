// Stand-in for the ripple view RippleBackground: a RelativeLayout that draws its ripple ring while running.
package com.skyfishjy.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The ring is drawn still: an endlessly repeating animator would keep Robolectric's main looper
 * from ever going idle, since its Choreographer moves the clock on while animations run.
 */
public class RippleBackground extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // A fixed colour here; the library reads the ripple's colour, radius and count from the
        // layout attributes, which are ignored.
        paint.setColor(0x400099CC);
    }

    public void startRippleAnimation() {
        running = true;
        invalidate();
    }

    public void stopRippleAnimation() {
        running = false;
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
