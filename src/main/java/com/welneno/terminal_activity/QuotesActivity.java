/*
 * Shows live quotes for the user's group and refreshes them about every 700 ms while the activity
 * exists. updateUI posts a Runnable that reschedules itself and starts a GetLiveRate task on each
 * run. The task calls the group live rates SOAP service in the background, writes each returned
 * symbol into the database and reads back the symbols to show. onPostExecute then copies them into
 * the list the adapter holds, on the main thread. onDestroy removes the pending Runnable to stop
 * the polling.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.welneno.R;
import com.welneno.adapters.TerminalRateAdapter;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;
import com.welneno.view.CalibriTextView;
import com.welneno.view.RecyclerDivider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class QuotesActivity extends AppCompatActivity {

    RecyclerView liverates;
    Context context;
    TerminalRateAdapter adapter;
    Handler handler;
    Runnable runnable;
    CalibriTextView NoInternet, tvSymbolNotAvailable;
    LinearLayout no_internet;
    private DatabaseHelper db;
    private List<SymbolDetailsModel> symbolDetailsModelList = new ArrayList<>();
    private boolean isStop = false;
    private SessionManager sessionManager;
    private String TAG = QuotesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);

        context = this;
        sessionManager = new SessionManager(context);
        db = ApplicationController.getDBHelperObj();
        no_internet = findViewById(R.id.no_internet);
        NoInternet = findViewById(R.id.NoInternet);
        tvSymbolNotAvailable = findViewById(R.id.tvSymbolNotAvailable);
        liverates = findViewById(R.id.liverates);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        liverates.setLayoutManager(mLayoutManager);
        adapter = new TerminalRateAdapter(context, symbolDetailsModelList);
        liverates.setAdapter(adapter);
        RecyclerDivider divider = new RecyclerDivider(liverates.getContext(), LinearLayoutManager.VERTICAL);
        liverates.addItemDecoration(divider);
        updateUI();
    }

    /**
     * The first run is posted with no delay, and each run queues the next one 700 ms later even
     * when starting the task throws, so polling goes on until onDestroy removes the callback. A
     * new task is started each cycle whether or not the previous one has finished.
     */
    public void updateUI() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    new GetLiveRate().execute();
                    handler.postDelayed(this, 700);
                } catch (Exception e) {
                    handler.postDelayed(this, 700);
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    // Get Live Rates for Symbol and Update them
    private class GetLiveRate extends AsyncTask<Void, Void, Void> {
        /**
         * Set only when the whole fetch and database read succeed; null tells onPostExecute to
         * keep the rows already shown.
         */
        private List<SymbolDetailsModel> visible;

        @Override
        protected Void doInBackground(Void... unsued) {
            SoapObject soap = new SoapObject(Constant.LINK, Constant.API_GET_GROUP_LIVE_RATES);
            // The group id stored in the login table is sent as text through string concatenation.
            soap.addProperty("GroupID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "group_id"));
            try {
                String rates = Utils.loadServiceTerminal(soap, Constant.API_GET_GROUP_LIVE_RATES);
                Log.e(TAG, "Live Rate response:  " + rates);
                JSONArray jsonArray = new JSONArray(rates);
                JSONObject jsonObject;
                // The High_Low flag is read from the first element only; "1", in any case, turns
                // high/low display on. An empty array leaves the preference as it was.
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.optJSONObject(0);
                    sessionManager.setPrefrences("is_high_low_display", jsonObject.optString("High_Low").equalsIgnoreCase("1"));
                }

                // Missing keys give "" from optString and 0 from optInt, so a partial object still
                // updates its row; three objects mean three updateSymbolDetailsData calls. An
                // element that is not an object makes optJSONObject return null, and the resulting
                // exception ends the loop with visible still null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    SymbolDetailsModel symbolDetailsModel = new SymbolDetailsModel();
                    jsonObject = jsonArray.optJSONObject(i);
                    symbolDetailsModel.setSymbolID(jsonObject.optString("SymbolId"));
                    symbolDetailsModel.setBid(jsonObject.optString("Bid"));
                    symbolDetailsModel.setAsk(jsonObject.optString("Ask"));
                    symbolDetailsModel.setStatus(jsonObject.optString("Status"));
                    symbolDetailsModel.setDatetime(jsonObject.optString("DateTime"));
                    symbolDetailsModel.setDate(jsonObject.optString("Date"));
                    symbolDetailsModel.setTime(jsonObject.optString("Time"));
                    symbolDetailsModel.setBidExchangeRate(jsonObject.optString("BidExchangeRate"));
                    symbolDetailsModel.setAskExchangeRate(jsonObject.optString("AskExchangeRate"));
                    symbolDetailsModel.setHigh(jsonObject.optString("High"));
                    symbolDetailsModel.setLow(jsonObject.optString("Low"));
                    symbolDetailsModel.setSource(jsonObject.optString("Source"));
                    symbolDetailsModel.setOrderNo(jsonObject.optInt("OrderNo"));
                    db.updateSymbolDetailsData(symbolDetailsModel);
                }

                // Read here, but put into the adapter's list on the main thread (onPostExecute), so
                // a tap or a layout never sees that list half refilled.
                visible = db.getMainSymbolDetailsData("true");
                Log.e(TAG, "Live Rate response list size:  " + visible.size());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error_rates", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Refilled in place because the adapter holds this same list; kept when the fetch failed.
            if (visible != null) {
                symbolDetailsModelList.clear();
                symbolDetailsModelList.addAll(visible);
            }
            // An empty list, whether from a successful fetch or an earlier state kept after a
            // failure, shows the no-symbol text and hides the list.
            if (symbolDetailsModelList.size() > 0) {
                tvSymbolNotAvailable.setVisibility(View.GONE);
                liverates.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                tvSymbolNotAvailable.setVisibility(View.VISIBLE);
                liverates.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared terminal title each time this tab comes to the front.
        MainActivityTerminal.setTitle("Quotes");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop; a GetLiveRate task that is already running still finishes.
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

}
