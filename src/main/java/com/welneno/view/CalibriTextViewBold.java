package com.welneno.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the app's Calibri font (assets/calibri.otf), always bold.
 */
public class CalibriTextViewBold extends AppCompatTextView {

    public CalibriTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CalibriTextView.calibri(context), Typeface.BOLD);
    }
}
