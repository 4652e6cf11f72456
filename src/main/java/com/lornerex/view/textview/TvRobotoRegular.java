/*
 * A TextView whose constructors each set the typeface from TypefaceProvider for the given context
 * right after the superclass constructor, so the font applies whether the view is built in code or
 * inflated from layout XML.
 */
package com.lornerex.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lornerex.g.TypefaceProvider;

public class TvRobotoRegular extends TextView {
    public TvRobotoRegular(final Context context) {
        super(context);
        setTypeface(TypefaceProvider.getTypeface(context));
    }

    public TvRobotoRegular(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // This runs after super has applied the XML attributes, so it replaces any typeface or
        // fontFamily set there.
        setTypeface(TypefaceProvider.getTypeface(context));
    }

    public TvRobotoRegular(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(TypefaceProvider.getTypeface(context));
    }

    /**
     * The four-argument TextView constructor exists only from API level 21; the annotation tells
     * lint this, but it does not guard the call.
     */
    @TargetApi(21)
    public TvRobotoRegular(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeface(TypefaceProvider.getTypeface(context));
    }
}
