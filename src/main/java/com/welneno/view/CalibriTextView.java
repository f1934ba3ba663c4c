package com.welneno.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the app's Calibri font (assets/calibri.otf); a textStyle set in the layout is kept.
 */
public class CalibriTextView extends AppCompatTextView {

    private static Typeface calibri;

    /** The font is read from the assets once and shared by every Calibri view. */
    static Typeface calibri(Context context) {
        if (calibri == null)
            calibri = Typeface.createFromAsset(context.getAssets(), "calibri.otf");
        return calibri;
    }

    public CalibriTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        setTypeface(calibri(context), style);
    }
}
