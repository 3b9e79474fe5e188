/*
 * Reads a text appearance style once into fields and applies them to a TextPaint, resolving its
 * typeface in stages. resolveFont builds a font from the family name or the typeface index.
 * loadFont first tries the font resource synchronously, and fetchFont can instead request it
 * asynchronously and report through a FontCallback. The shared font field and fontLoaded flag tie
 * these together: once fontLoaded is true, loadFont and fetchFont return the stored font without
 * loading again. applyToPaintOrLoad chooses the synchronous or the callback route using
 * VersionCompat.supportsFontLoading.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;

public class TextAppearance {
  private static final String TAG = "TextAppearance";
  private final int fontFamilyResId;
  public final String fontFamily;
  /**
   * Becomes true when any load attempt ends, whether it succeeded or failed, and is never reset.
   */
  private boolean fontLoaded = false;
  private Typeface font;

  public final ColorStateList textColor;
  public final float textSize;
  public final int typefaceIndex, textStyle;
  public final ColorStateList shadowColor;
  public final float shadowDx, shadowDy, shadowRadius;

  public Typeface getFont() {
    resolveFont();
    return font;
  }

  private void resolveFont() {
    // Does nothing once a font is set. Otherwise it tries the family name, then maps typefaceIndex
    // 1, 2 and 3 to sans serif, serif and monospace, and any other value to the default. For
    // example, no family with index 2 and a BOLD style gives bold serif.
    if (font == null && fontFamily != null) {
      font = Typeface.create(fontFamily, textStyle);
    }

    if (font != null) {
      return;
    }

    switch (typefaceIndex) {
      case 1:
        font = Typeface.SANS_SERIF;
        break;
      case 2:
        font = Typeface.SERIF;
        break;
      case 3:
        font = Typeface.MONOSPACE;
        break;
      case 0:
      default:
        font = Typeface.DEFAULT;
        break;
    }

    // Applies textStyle to the chosen built-in family.
    font = Typeface.create(font, textStyle);
  }

  /**
   * Loads the font and returns the Typeface. If the font is already loaded, this method returns
   * immediately with the cached Typeface.
   */
  public Typeface loadFont(Context context) {
    if (fontLoaded) {
      return font;
    }

    // A restricted context skips the resource lookup and gets only the fallback from resolveFont.
    if (!context.isRestricted()) {
      try {
        font = ResourcesCompat.getFont(context, fontFamilyResId);

        if (font != null) {
          // Applies textStyle to the font loaded from the resource.
          font = Typeface.create(font, textStyle);
        }
      } catch (UnsupportedOperationException | Resources.NotFoundException e) {
        // Falls back to the typeface attributes below.
      } catch (Exception e) {
        // Other errors are only logged; resolveFont below still supplies a font.
        Log.d(TAG, "Error loading font " + fontFamily, e);
      }
    }
    // Keeps a font loaded from the resource; otherwise builds one from the family name or the
    // typeface index.
    resolveFont();
    fontLoaded = true;
    return font;
  }

  public TextAppearance(Context context, final int textAppearanceResId) {
    TypedArray styleAttrs = context.obtainStyledAttributes(textAppearanceResId, R.styleable.TextAppearance);


    textSize = styleAttrs.getDimension(R.styleable.TextAppearance_android_textSize, 0);
    textColor = MaterialResources.getColorStateList(context, styleAttrs,
            R.styleable.TextAppearance_android_textColor);
    MaterialResources.getColorStateList(context, styleAttrs, R.styleable.TextAppearance_android_textColorHint);
    MaterialResources.getColorStateList(context, styleAttrs, R.styleable.TextAppearance_android_textColorLink);
    textStyle = styleAttrs.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);

    // With no typeface attribute the index is 1, which resolveFont maps to sans serif.
    typefaceIndex = styleAttrs.getInt(R.styleable.TextAppearance_android_typeface, 1);

    int fontFamilyIndex =
            TypedArrayHelper.resolveFontFamilyIndex(styleAttrs,
                    R.styleable.TextAppearance_fontFamily,
                    R.styleable.TextAppearance_android_fontFamily);
    // This is 0 when the chosen attribute holds no resource reference, and fetchFont then treats
    // the font as ready without a request.
    fontFamilyResId = styleAttrs.getResourceId(fontFamilyIndex, 0);
    fontFamily = styleAttrs.getString(fontFamilyIndex);
    styleAttrs.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
    shadowColor = MaterialResources.getColorStateList(context, styleAttrs,
            R.styleable.TextAppearance_android_shadowColor);
    shadowDx = styleAttrs.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
    shadowDy = styleAttrs.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
    shadowRadius = styleAttrs.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
    styleAttrs.recycle();
  }

  public void applyToPaint(Context context, final TextPaint paint, final FontCallback callback) {
    // The paint gets the resolved font at once, so text can draw before the fetch below completes;
    // the wrapper then applies the fetched font.
    applyTypeface(paint, getFont());

    fetchFont(context, new FontCallback() {
      @Override
      public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        applyTypeface(paint, typeface);
        callback.onFontRetrieved(typeface, fromCache);
      }

      @Override
      public void onFontRequestFailed(int reason) {
        callback.onFontRequestFailed(reason);
      }
    });
  }

  public void fetchFont(Context context, FontCallback callback) {
    if (VersionCompat.supportsFontLoading()) {
      // loadFont always leaves fontLoaded true, so on this path the asynchronous request below
      // never runs and the callback receives the loaded font synchronously.
      loadFont(context);
    } else {
      resolveFont();
    }

    if (fontFamilyResId == 0) {
      // If we don't have font family resource id then allow the font to be prepared immediately.
      fontLoaded = true;
    }

    if (fontLoaded) {
      callback.onFontRetrieved(font, true /* fontResolvedSynchronously */);
      return;
    }

    try {
      ResourcesCompat.getFont(context, fontFamilyResId, new ResourcesCompat.FontCallback() {
        @Override
        public void onFontRetrievalFailed(int result) {
          fontLoaded = true;
          callback.onFontRequestFailed(result);
        }

        @Override
        public void onFontRetrieved(Typeface typeface) {
          // The fetched font gets textStyle, just as the synchronous path does.
          font = Typeface.create(typeface, textStyle);
          fontLoaded = true;
          callback.onFontRetrieved(font, false /* fontResolvedSynchronously */);
        }
      }, null /* handler */);
    } catch (Resources.NotFoundException e) {
      // Marks the font as loaded even on failure, so later calls return the fallback font instead
      // of requesting again.
      fontLoaded = true;
      callback.onFontRequestFailed(1);
    } catch (Exception e) {
      Log.d(TAG, "Error loading font " + fontFamily, e);
      fontLoaded = true;
      callback.onFontRequestFailed(-3);
    }
  }

  public void applyTypeface(TextPaint tp, Typeface typeface) {
    int fontStyle = this.textStyle;
    tp.setTypeface(typeface);
    // Fakes the bold and italic parts of the style that the typeface itself lacks.
    int fakeStyle = fontStyle & ~typeface.getStyle();
    // Example: textStyle BOLD_ITALIC (3) with a typeface whose style is BOLD (1) gives fakeStyle 3
    // & ~1 = 2, which is ITALIC, so the text is skewed by -0.25 and no fake bold is added.
    tp.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
    tp.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);
    tp.setTextSize(this.textSize);
  }

  public void applyToPaintWithShadow(
      Context context, TextPaint textPaint, FontCallback fontCallback) {
    applyToPaintOrLoad(context, textPaint, fontCallback);
    // Uses the colour for the paint's drawableState, with the list's default colour when no state
    // matches, and black when the style has no text colour.
    textPaint.setColor(
        textColor != null
            ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
            : Color.BLACK);
    // With no shadow colour the shadow layer is transparent, so the radius and offsets have no
    // visible effect.
    textPaint.setShadowLayer(
        shadowRadius,
        shadowDx,
        shadowDy,
        shadowColor != null
            ? shadowColor.getColorForState(
                textPaint.drawableState, shadowColor.getDefaultColor())
            : Color.TRANSPARENT);
  }

  public void applyToPaintOrLoad(Context context, TextPaint textPaint, FontCallback fontCallback) {
    // Where font loading is supported the font is loaded synchronously and fontCallback is never
    // called; otherwise applyToPaint applies a font now and may apply a fetched one later.
    if (VersionCompat.supportsFontLoading()) {
      applyTypeface(textPaint, loadFont(context));
    } else {
      applyToPaint(context, textPaint, fontCallback);
    }
  }
}
