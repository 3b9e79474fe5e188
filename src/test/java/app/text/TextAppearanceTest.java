/*
 * Robolectric tests, with native graphics, of how TextAppearance reads a text style, resolves its
 * font and applies it to a TextPaint. button() reads a Material button style that sets a family,
 * bold style and size. body() reads the platform's plain style, which sets only a typeface index.
 * The tests check the parsed fields, the typeface that loadFont and getFont give, what
 * applyToPaintWithShadow and applyTypeface put on a paint, and that fetchFont answers
 * synchronously.
 */
package app.text;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAppearanceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** sans-serif-medium, bold, 14sp */
    private TextAppearance button() {
        return new TextAppearance(context, R.style.Base_TextAppearance_MaterialComponents_Button);
    }

    /** the platform's plain text appearance: no family and no typeface */
    private TextAppearance body() {
        // Read through a context wrapped in Theme.AppCompat.Light, so the theme attributes the
        // style refers to resolve against a known theme.
        return new TextAppearance(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light),
                android.R.style.TextAppearance);
    }

    @Test
    public void readsTheStyleAndResolvesItsFont() {
        TextAppearance button = button();
        assertEquals("sans-serif-medium", button.fontFamily);
        assertEquals(Typeface.BOLD, button.textStyle);
        // The size is in pixels: 14sp times scaledDensity, so 14 at scaledDensity 1 or 28 at 2,
        // within 0.01.
        assertEquals(14 * context.getResources().getDisplayMetrics().scaledDensity, button.textSize, 0.01);
        // Without a font resource, the font is the family created with the style.
        assertEquals(Typeface.create("sans-serif-medium", Typeface.BOLD), button.getFont());
        // loadFont returns the same typeface as getFont here.
        assertEquals(button.getFont(), button.loadFont(context));

        TextAppearance body = body();
        assertNull(body.fontFamily);
        // No family is set, so loadFont maps typefaceIndex 1 to Typeface.SANS_SERIF.
        assertEquals(1, body.typefaceIndex);
        assertEquals(Typeface.SANS_SERIF, body.loadFont(context));
    }

    @Test
    public void paintGetsTypefaceSizeColourAndNoShadowWhenNoneIsSet() {
        TextAppearance body = body();
        TextPaint paint = new TextPaint();
        // With a null third argument the paint still gets typeface, size and default colour, and
        // no shadow layer is added because the style sets none.
        body.applyToPaintWithShadow(context, paint, null);
        assertEquals(Typeface.SANS_SERIF, paint.getTypeface());
        assertEquals(body.textSize, paint.getTextSize(), 0.01);
        assertEquals(body.textColor.getDefaultColor(), paint.getColor());
        assertFalse(paint.hasShadowLayer());
    }

    @Test
    public void fakesOnlyTheStyleTheTypefaceLacks() {
        TextAppearance button = button();
        TextPaint paint = new TextPaint();
        // Plain DEFAULT lacks the bold the style asks for, so bold is faked; italic is not asked
        // for, so skew stays 0.
        button.applyTypeface(paint, Typeface.DEFAULT);
        assertTrue(paint.isFakeBoldText());
        assertEquals(0, paint.getTextSkewX(), 0);
        // A bold-italic typeface already has bold, so fake bold is switched off again on the same
        // paint.
        button.applyTypeface(paint, Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        assertFalse(paint.isFakeBoldText());
    }

    @Test
    public void fetchFontAnswersAtOnceWithoutAFontResource() {
        // One-element arrays let the anonymous callback store its results, since captured locals
        // must be effectively final.
        Typeface[] got = new Typeface[1];
        boolean[] synchronous = new boolean[1];
        button().fetchFont(context, new FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                got[0] = typeface;
                synchronous[0] = fontResolvedSynchronously;
            }

            @Override
            public void onFontRequestFailed(int reason) {
                // Any failure report fails the test.
                fail();
            }
        });
        assertEquals(Typeface.create("sans-serif-medium", Typeface.BOLD), got[0]);
        // With no font resource to load, the callback runs before fetchFont returns and is flagged
        // synchronous.
        assertTrue(synchronous[0]);
    }
}
