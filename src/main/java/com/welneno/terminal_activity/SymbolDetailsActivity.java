/*
 * Fetches one symbol's properties from the SOAP service and fills a fixed grid of text views with
 * them. The symbol ID arrives in the "Symbol_id1" intent extra. onCreate binds the views through
 * initView first and then starts SymbolSynch, but only when Utils.isOnline reports a connection;
 * offline, the views keep their layout text. SymbolSynch makes the call off the main thread, and
 * its onPostExecute splits the reply into fields and places each one into its view by position.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class SymbolDetailsActivity extends AppCompatActivity {
    Context context;
    TextView tv_sym_name, tv_contract_size_s, tv_contract_size_d, tv_margin_initial_s, tv_margin_initial_d, tv_margin_mantinace_s,
            tv_margin_mantinace_d, tv_margin_hadge_s, tv_margin_hadge_d, tv_margin_percentage_s, tv_margin_percentage_d,
            tv_trade_s, tv_trade_d, tv_exicution_s, tv_exicution_d, tv_disc_s, tv_disc_d, tv_session_h, tv_quotes_h, tv_trade_h,
            tv_gram_s, tv_gram_d, tv_profit_d,
            tv_sun_s, tv_sun_q, tv_sun_t,
            tv_mon_s, tv_mon_q, tv_mon_t,
            tv_tue_s, tv_tue_q, tv_tue_t,
            tv_wed_s, tv_wed_q, tv_wed_t,
            tv_thu_s, tv_thu_q, tv_thu_t,
            tv_fri_s, tv_fri_q, tv_fri_t,
            tv_sat_s, tv_sat_q, tv_sat_t;

    /**
     * Read from the intent in onCreate before SymbolSynch starts; doInBackground sends it as
     * StrSymbolID.
     */
    String symbolid;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symbol_details);
        context = SymbolDetailsActivity.this;
        ImageButton back_btn = findViewById(R.id.menu);
        back_btn.setImageResource(R.drawable.backbtn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        TextView tv = findViewById(R.id.title_text);
        tv.setText("Symbol Detail");
        // initView must run before SymbolSynch can finish, since onPostExecute writes into these
        // fields.
        initView();
        symbolid = getIntent().getStringExtra("Symbol_id1");
        if (Utils.isOnline(context)) {
            // execute() queues the task on AsyncTask's serial executor.
            new SymbolSynch().execute();
        }


    }

    private void initView() {
        tv_sym_name = findViewById(R.id.symbol_name);
        tv_contract_size_s = findViewById(R.id.contractsize_s);
        tv_contract_size_d = findViewById(R.id.contractsize_d);
        tv_margin_initial_s = findViewById(R.id.margininitial_s);
        tv_margin_initial_d = findViewById(R.id.margininitial_d);
        tv_margin_mantinace_s = findViewById(R.id.marginmantinace_s);
        tv_margin_mantinace_d = findViewById(R.id.marginmantinace_d);
        tv_margin_hadge_s = findViewById(R.id.marginhedge_s);
        tv_margin_hadge_d = findViewById(R.id.marginhedge_d);
        tv_margin_percentage_s = findViewById(R.id.marginpercentage_s);
        tv_margin_percentage_d = findViewById(R.id.marginpercentage_d);
        tv_trade_s = findViewById(R.id.trade_s);
        tv_trade_d = findViewById(R.id.trade_d);
        tv_exicution_s = findViewById(R.id.execcution_s);
        tv_exicution_d = findViewById(R.id.execcution_D);
        tv_disc_s = findViewById(R.id.discription_s);
        tv_disc_d = findViewById(R.id.discription_d);
        tv_session_h = findViewById(R.id.session);
        tv_quotes_h = findViewById(R.id.quotes);
        tv_trade_h = findViewById(R.id.trade);
        tv_gram_s = findViewById(R.id.gram_s);
        tv_gram_d = findViewById(R.id.gram_d);
        tv_profit_d = findViewById(R.id.profit_d);

        tv_sun_s = findViewById(R.id.sunday_s);
        tv_sun_q = findViewById(R.id.sunday_q);
        tv_sun_t = findViewById(R.id.sunday_t);

        tv_mon_s = findViewById(R.id.monday_s);
        tv_mon_q = findViewById(R.id.monday_q);
        tv_mon_t = findViewById(R.id.monday_t);

        tv_tue_s = findViewById(R.id.tuesday_s);
        tv_tue_q = findViewById(R.id.tuesday_q);
        tv_tue_t = findViewById(R.id.tuesday_t);

        tv_wed_s = findViewById(R.id.wednesday_s);
        tv_wed_q = findViewById(R.id.wednesday_q);
        tv_wed_t = findViewById(R.id.wednesday_t);

        tv_thu_s = findViewById(R.id.thursday_s);
        tv_thu_q = findViewById(R.id.thursday_q);
        tv_thu_t = findViewById(R.id.thursday_t);

        tv_fri_s = findViewById(R.id.friday_s);
        tv_fri_q = findViewById(R.id.friday_q);
        tv_fri_t = findViewById(R.id.friday_t);

        tv_sat_s = findViewById(R.id.saturday_s);
        tv_sat_q = findViewById(R.id.saturday_q);
        tv_sat_t = findViewById(R.id.saturday_t);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home (up) item is treated like back, and the superclass call still runs afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the fade exit animation used as this screen finishes.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private class SymbolSynch extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the call throws an IOException or XmlPullParserException; other
         * exceptions are not caught in doInBackground.
         */
        String symbolResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_SYMBOL_PROPERTY_DETAIL_BY_ID);
            // A missing extra becomes the text "null" through the "" + concatenation.
            request.addProperty("StrSymbolID", "" + symbolid);

            try {
                symbolResponse = Utils.loadServiceTerminal(request, Constant.API_GET_SYMBOL_PROPERTY_DETAIL_BY_ID);
                Log.d("sym_response", symbolResponse);

            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the call failed: there is no record to show
            if (symbolResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.genral_error_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // The reply must contain at least one '^'. The part after the first one holds the
            // record, and anything after a second '^' is dropped. For example, "A^B~C" gives
            // get_detail "B~C" and detail {"B", "C"}.
            String get_detail = symbolResponse.split("\\^")[1];
            // detail needs at least 26 entries, since indices up to 25 are read below.
            // String.split drops trailing empty fields, so empty values at the end of the record
            // make the array shorter.
            String[] detail = get_detail.split("~");

            // detail[0] is never shown. Index 1 is the symbol name, and indices 2 to 8 fill the
            // labelled rows, each prefixed with ":  ".
            tv_sym_name.setText(detail[1]);
            tv_contract_size_d.setText(":  " + detail[2]);
            tv_margin_initial_d.setText(":  " + detail[3]);
            tv_margin_mantinace_d.setText(":  " + detail[4]);
            tv_margin_hadge_d.setText(":  " + detail[5]);
            tv_margin_percentage_d.setText(":  " + detail[6]);
            tv_trade_d.setText(":  " + detail[7]);
            tv_exicution_d.setText(":  " + detail[8]);
            // Indices 23 to 25 sit after the day table in the record, so these three rows take
            // values from its end.
            tv_disc_d.setText(":  " + detail[23]);
            tv_gram_d.setText(":  " + detail[24]);
            tv_profit_d.setText(":  " + detail[25]);


            // The day table reads two consecutive entries per day, from Sunday at 9 and 10 through
            // Saturday at 21 and 22. For example, Wednesday, the fourth day, starts at 9 + 3 × 2 =
            // 15 and ends at 16. Each _q view takes the first entry of its pair and the matching
            // _t view takes the second.
            tv_sun_q.setText(detail[9]);
            tv_sun_t.setText(detail[10]);

            tv_mon_q.setText(detail[11]);
            tv_mon_t.setText(detail[12]);

            tv_tue_q.setText(detail[13]);
            tv_tue_t.setText(detail[14]);

            tv_wed_q.setText(detail[15]);
            tv_wed_t.setText(detail[16]);

            tv_thu_q.setText(detail[17]);
            tv_thu_t.setText(detail[18]);

            tv_fri_q.setText(detail[19]);
            tv_fri_t.setText(detail[20]);

            tv_sat_q.setText(detail[21]);
            tv_sat_t.setText(detail[22]);

        }
    }
}
