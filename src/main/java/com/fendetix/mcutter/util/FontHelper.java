package com.fendetix.mcutter.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, each loaded once and kept for the life of the process.
 */
public final class FontHelper {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    private FontHelper() {
    }

    public static synchronized Typeface typeface(Context context, String assetPath) {
        Typeface typeface = TYPEFACES.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            TYPEFACES.put(assetPath, typeface);
        }
        return typeface;
    }

    /** The text set in the asset's typeface, for the action bar title. */
    public static CharSequence spannableTitle(Context context, String text, String assetPath) {
        SpannableString title = new SpannableString(text);
        title.setSpan(new TypefaceSpan(typeface(context, assetPath)), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }
}
