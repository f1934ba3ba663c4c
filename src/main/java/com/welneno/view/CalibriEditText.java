package com.welneno.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText in the app's Calibri font (assets/calibri.otf); a textStyle set in the layout is kept.
 */
public class CalibriEditText extends AppCompatEditText {

    public CalibriEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        setTypeface(CalibriTextView.calibri(context), style);
    }
}
