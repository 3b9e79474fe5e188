package support.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads font resources through AndroidX.
 */
public final class FontLoader {

    public interface Callback {
        void onFontLoadFailed(int reason);

        void onFontLoaded(Typeface typeface);
    }

    public static Typeface loadFont(Context context, int id) {
        return ResourcesCompat.getFont(context, id);
    }

    public static void loadFont(Context context, int id, final Callback callback, Handler handler) {
        ResourcesCompat.getFont(context, id, new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface) {
                callback.onFontLoaded(typeface);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontLoadFailed(reason);
            }
        }, handler);
    }
}
