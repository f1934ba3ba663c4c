package com.welneno.view;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The line between the rows of the app's lists: the support library's divider, drawn with the
 * theme's android:listDivider.
 */
public class RecyclerDivider extends DividerItemDecoration {

    public RecyclerDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
