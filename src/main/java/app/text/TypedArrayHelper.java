package app.text;

import android.content.res.TypedArray;

final class TypedArrayHelper {

    /**
     * The first index when it holds a value, else the second.
     */
    static int resolveFontFamilyIndex(TypedArray attributes, int first, int second) {
        return attributes.hasValue(first) ? first : second;
    }
}
