/*
 * Lets a frame layout take part in a Material circular reveal. Each constructor builds the helper
 * with this view, and the drawing, opacity, reveal info, scrim colour, overlay drawable and cache
 * calls all pass through it. Only draw and isOpaque have a path that does not use the helper.
 */
package app.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.layout.BaseFrameLayout;
import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * A frame layout that hands its circular reveal calls to a {@link CircularRevealHelper}.
 */
public class CircularRevealFrameLayout extends BaseFrameLayout implements CircularRevealWidget {
  /**
   * Created by each constructor. It is null only while the super constructor runs; draw and
   * isOpaque then fall back to the plain frame layout.
   */
  private CircularRevealHelper helper;

  public CircularRevealFrameLayout(Context context) {
    // The helper must be built after super returns, because it is given this view.
    super(context);
    helper = new CircularRevealHelper(this);
  }

  public CircularRevealFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    helper = new CircularRevealHelper(this);
  }

  @Override
  public void draw(Canvas canvas) {
    if (helper != null) {
      helper.draw(canvas);
    } else {
      super.draw(canvas);
    }
  }

  @Override
  public boolean isOpaque() {
    if (helper != null) {
      return helper.isOpaque();
    } else {
      return super.isOpaque();
    }
  }

  @Override
  public void buildCircularRevealCache() {
    // Unlike draw and isOpaque, these delegating calls do not check for null, so they rely on a
    // constructor having finished.
    helper.buildCircularRevealCache();
  }

  @Override
  public void destroyCircularRevealCache() {
    helper.destroyCircularRevealCache();
  }

  @Override
  public RevealInfo getRevealInfo() {
    return helper.getRevealInfo();
  }

  @Override
  public void setRevealInfo(RevealInfo revealInfo) {
    // The helper holds the reveal info, and getRevealInfo reads it back from there.
    helper.setRevealInfo(revealInfo);
  }

  @Override
  public int getCircularRevealScrimColor() {
    return helper.getCircularRevealScrimColor();
  }

  @Override
  public void setCircularRevealScrimColor(int color) {
    // The scrim colour is stored by the helper and read back through getCircularRevealScrimColor.
    helper.setCircularRevealScrimColor(color);
  }

  public Drawable getCircularRevealOverlayDrawable() {
    return helper.getCircularRevealOverlayDrawable();
  }

  @Override
  public void setCircularRevealOverlayDrawable(Drawable drawable) {
    helper.setCircularRevealOverlayDrawable(drawable);
  }
}
