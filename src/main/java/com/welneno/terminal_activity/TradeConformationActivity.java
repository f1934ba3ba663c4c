/*
 * Shows the outcome of a trade from two intent extras: "String_traderesponse" is trimmed and
 * parsed as an integer, a value above zero gives the success icon and title and anything else the
 * failure ones, and "String_to_show" is displayed either way. The screen closes on the back
 * button, on Done, or by itself 3800 ms after creation.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneno.R;

public class TradeConformationActivity extends AppCompatActivity {

    Context context;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conformation);
        context = this;
        ImageButton back = findViewById(R.id.menu);
        back.setImageResource(R.drawable.backbtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.title_text);

        TextView done = findViewById(R.id.done_text);
        done.setVisibility(View.VISIBLE);
        final TextView tv_status = findViewById(R.id.textView1);
        final ImageView im_status = findViewById(R.id.imageView1);
        final String str_show = getIntent().getStringExtra("String_to_show");
        // For example " 12 " trims to 12 and counts as success, while "0" or "-3" count as
        // failure; a non-numeric value throws NumberFormatException here.
        if (Integer.parseInt(getIntent().getStringExtra("String_traderesponse").trim()) > 0) {
            tv_status.setText(str_show);
            im_status.setImageResource(R.drawable.success);
            title.setText(R.string.trade_succesfully);
        } else {
            tv_status.setText(str_show);
            im_status.setImageResource(R.drawable.cancel);
            title.setText(R.string.trade_un_succesfully);
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // context is null once onBackPressed has run, so the timer does not close the
                // screen a second time after the user has left.
                if (context != null)
                    onBackPressed();
            }
        }, 3800);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a destroyed screen is not closed again
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Clearing context marks the screen as closed for the delayed auto-close check.
        context = null;
        finish();
    }
}
