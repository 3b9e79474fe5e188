/*
 * Robolectric tests of CircularRevealFrameLayout, with native graphics so that pixels are really
 * drawn. One test checks that a layout built with attributes stores and returns its reveal info,
 * scrim colour and overlay drawable. The other draws a white 50 by 50 layout into a bitmap and
 * checks the centre pixel before and after a red scrim is set.
 */
package app.reveal;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularRevealFrameLayoutTest {

    @Test
    public void revealCallsPassThroughTheHelperWhenBuiltFromXml() {
        // The attribute set goes to the two-argument constructor, the one inflation uses.
        CircularRevealFrameLayout layout = new CircularRevealFrameLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "match_parent").build());
        // RevealInfo takes centre x, centre y and radius, so centerY reads back as 20.
        layout.setRevealInfo(new RevealInfo(10, 20, 30));
        assertEquals(20, layout.getRevealInfo().centerY, 0);
        layout.setCircularRevealScrimColor(Color.BLUE);
        assertEquals(Color.BLUE, layout.getCircularRevealScrimColor());
        ColorDrawable overlay = new ColorDrawable(Color.GREEN);
        layout.setCircularRevealOverlayDrawable(overlay);
        // assertSame checks that the layout hands back the very drawable it was given.
        assertSame(overlay, layout.getCircularRevealOverlayDrawable());
    }

    @Test
    public void drawingGoesThroughTheHelperWhichAddsTheScrim() {
        CircularRevealFrameLayout layout = new CircularRevealFrameLayout(RuntimeEnvironment.getApplication());
        layout.setBackgroundColor(Color.WHITE);
        layout.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 50, 50);
        // A radius of 100 around (25, 25) reaches past every corner, each about 35.4 pixels away,
        // so the whole view is revealed.
        layout.setRevealInfo(new RevealInfo(25, 25, 100));
        assertEquals(Color.WHITE, draw(layout));
        // With a fully revealed opaque white background, the layout reports itself opaque.
        assertTrue(layout.isOpaque());

        layout.setCircularRevealScrimColor(Color.RED);
        // The red scrim is drawn over the content, so the centre turns red.
        assertEquals(Color.RED, draw(layout));
    }

    private static int draw(View view) {
        // The bitmap matches the laid-out 50 by 50 size, and only the centre pixel is sampled.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(25, 25);
    }
}
