package app.text;

import android.graphics.Typeface;

/**
 * Told when a text appearance's font is ready, or why it is not.
 */
public interface FontCallback {
    void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);

    void onFontRequestFailed(int reason);
}
