/*
 * A FrameLayout that acts as the delegate a CircularRevealHelper calls back into for the view's
 * plain drawing and opacity.
 */
package app.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.circularreveal.CircularRevealHelper;

/**
 * A frame layout whose own drawing a CircularRevealHelper can call.
 */
public class BaseFrameLayout extends FrameLayout implements CircularRevealHelper.Delegate {

    public BaseFrameLayout(Context context) {
        super(context);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void actualDraw(Canvas canvas) {
        // super.draw skips any draw override a subclass adds, so the helper gets the frame
        // layout's own drawing.
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        // Likewise reports FrameLayout's own opacity, not a subclass's.
        return super.isOpaque();
    }
}
