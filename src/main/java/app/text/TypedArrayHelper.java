package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import com.google.android.material.resources.MaterialResources;

final class TypedArrayHelper {

    /**
     * The colour state list at index, also when it names a colour resource; null when unset.
     */
    static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        return MaterialResources.getColorStateList(context, attributes, index);
    }

    /**
     * The first index when it holds a value, else the second.
     */
    static int resolveFontFamilyIndex(TypedArray attributes, int first, int second) {
        return attributes.hasValue(first) ? first : second;
    }
}
