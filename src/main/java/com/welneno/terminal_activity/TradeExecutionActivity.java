/*
 * Lets the user place a buy or sell order for one symbol as a market, pending limit or request
 * order. A background thread reloads the symbol, security, login and open-order data from the
 * local database every 400 ms. It posts each snapshot to the UI thread, which redraws bid and ask,
 * picks the order mode and, on the first pass, seeds the volume. Text watchers on the volume and
 * price fields then enable or grey out the Buy and Sell cards from those snapshots. Pressing Buy
 * or Sell runs the account, symbol and quote checks, chooses a trade type code and starts
 * ExecuteTrade, which sends the order over SOAP and opens the confirmation screen with the reply.
 * The snapshot fields are null until the first poll has run.
 */
package com.welneno.terminal_activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.LoginModel;
import com.welneno.model.SecurityDetailsModel;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;
import com.welneno.view.MyNestedScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

@SuppressLint({"SetTextI18n", "StaticFieldLeak"})
public class TradeExecutionActivity extends AppCompatActivity {
    // Bid and ask show the latest quote; Tv_gms shows the volume times the symbol's grams per lot,
    // so 3 lots at 10 gm read "(30.0 gm)".
    TextView ask, bid, symbol, Tv_gms;
    Context context;
    // cvBuy and cvSell serve as the order buttons and are switched between enabled and greyed;
    // only one of cvMarket and cvRequest is visible, chosen each poll from the symbol's execution
    // mode.
    CardView cvSell, cvBuy, cvMarket, cvRequest;
    EditText ed_quantity, ed_prize;
    RadioGroup rg_group;
    // symbolid keys both the symbol lookup and the open-order filter, security_id the security
    // lookup; group_openonly is reloaded each poll, and the value "true" blocks selling in
    // exeSell.
    String symbolid, security_id, symbol_name, group_openonly;
    // Resolved colours for a rising, falling or unchanged quote; eq is also used whenever a price
    // reads "--".
    private int up;
    private int down;
    private int eq;
    // Each poll replaces these three snapshots with fresh database rows, and the UI thread reads
    // whichever objects were stored last.
    SymbolDetailsModel sdm;
    SecurityDetailsModel sec;
    LoginModel lm;
    SessionManager utils;
    // Volumes of this symbol's open orders as strings, cleared and refilled on every poll and
    // summed by getTotalTradeVolume.
    ArrayList<String> list_tradvolyume;
    LinearLayout price_lay;
    // Empty until the first poll, then "market", "pending" or "request"; it decides the trade type
    // code, whether a price is required and which price is sent.
    String selectedType = "";
    private DatabaseHelper db;
    // True only until the first UI pass, which seeds the volume and reveals the form.
    boolean isFirst = true;
    MyNestedScrollView scroll;
    // Checked by the polling loop on each pass; volatile so a change made on the UI thread is seen
    // by that thread.
    private volatile boolean isUpdateUI = true;
    // the latest polling thread; an older one still sleeping ends instead of polling beside it
    private volatile Thread pollThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_trade_execution_new);
        context = this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);
        list_tradvolyume = new ArrayList<>();
        eq = ContextCompat.getColor(context, R.color.blk);
        up = ContextCompat.getColor(context, R.color.high_color);
        down = ContextCompat.getColor(context, R.color.low_color);
        // symbolid and security_id drive every database lookup in the poll, and symbol_name is the
        // title of every alert.
        symbolid = getIntent().getStringExtra("symbol_id2");
        security_id = getIntent().getStringExtra("security_id2");
        symbol_name = getIntent().getStringExtra("title");
        ImageView menu = findViewById(R.id.menu);
        menu.setImageResource(R.drawable.backbtn);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("New Order");
        // Must run before the listeners are attached and before symbol is used, because it assigns
        // all the view fields.
        initViews();
        symbol.setText(symbol_name);
        // Accepts a volume only if it is within the minimum and maximum lots (inclusive) and,
        // added to the open volume for this symbol, does not exceed the maximum. Otherwise both
        // buttons are disabled. An accepted volume enables them again outside pending mode.
        ed_quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() != 0) {
                        // Example: minimum 1, maximum 10 and 7 lots already open; typing 3 gives
                        // 10, which passes, while typing 4 gives 11 and greys both cards.
                        int tradvalue = getTotalTradeVolume();
                        // A non-numeric or too-large entry throws here, and the catch below leaves
                        // the cards as they were.
                        int editTradvolm = Integer.parseInt(ed_quantity.getText().toString());
                        // The minimum comes from the security row and the maximum from the symbol
                        // row.
                        int minvalue = Integer.parseInt(sec.getMinimumLots());
                        int maxvalue = Integer.parseInt(sdm.getMaximumLots());
                        if (editTradvolm >= minvalue && editTradvolm <= maxvalue) {
                            if ((tradvalue + editTradvolm) <= maxvalue) {
                                Tv_gms.setText("(" + Float.toString(Float.parseFloat(sdm.getGram()) * editTradvolm) + " gm)");
                                // a volume put right opens the buttons again; in pending mode the
                                // price decides them
                                if (!selectedType.equals("pending")) {
                                    setEnableBuy();
                                    setEnableSell();
                                }
                            } else {
                                Utils.Alert(context, "You Have Reach To Your Maximum Volume Limit.", symbol_name);
                                setDisable(cvBuy);
                                setDisable(cvSell);
                            }
                        } else {
                            Utils.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
                            setDisable(cvBuy);
                            setDisable(cvSell);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only in pending mode. A buy limit must sit at least the freeze level below ask and a
        // sell limit at least that far above bid. With ask 100.5, bid 100.0 and freeze 0.5, a
        // price of 99.8 enables Buy (at most 100.0) and greys Sell (below 100.5).
        ed_prize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() != 0) {
                        if (selectedType.equals("pending")) {
                            float value = Float.parseFloat(ed_prize.getText().toString());
                            if (value <= (Float.parseFloat(sdm.getAsk()) - Float.parseFloat(sdm.getFreeZeLevel()))) {
                                setEnableBuy();
                            } else {
                                setDisable(cvBuy);
                            }
                            if (value >= (Float.parseFloat(sdm.getBid()) + Float.parseFloat(sdm.getFreeZeLevel()))) {
                                setEnableSell();
                            } else {
                                setDisable(cvSell);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Limit means pending and shows the price field. The next poll may overwrite the choice:
        // under Request execution it sets "request" on every pass, and under Market execution it
        // keeps "pending" but turns any other value into "market".
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.limit:
                        price_lay.setVisibility(View.VISIBLE);
                        selectedType = "pending";
                        break;
                    case R.id.market:
                        price_lay.setVisibility(View.GONE);
                        selectedType = "market";
                        break;
                }
            }
        });
        // Started after the listeners are attached so that the first pass setting the volume fires
        // the quantity watcher, which enables the cards.
        updateRate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only sets the flag; the polling thread itself is started in onCreate and onRestart.
        isUpdateUI = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop ended the polling loop, so a new one starts on the way back
        isUpdateUI = true;
        updateRate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the polling loop in updateRate after its current pass; onRestart starts another.
        isUpdateUI = false;
    }

    // Sums the open volumes, for example ["2", "5"] gives 7; an empty list gives 0, and a
    // non-numeric entry throws NumberFormatException to the caller.
    private int getTotalTradeVolume() {
        int totaltrade = 0;
        for (int k = 0; k < list_tradvolyume.size(); k++) {
            totaltrade = totaltrade + Integer.parseInt(list_tradvolyume.get(k));
        }
        return totaltrade;
    }

    // Greys the card and stops it from taking clicks; setEnableBuy and setEnableSell restore the
    // blue and red colours.
    private void setDisable(CardView view) {
        view.setEnabled(false);
        view.setCardBackgroundColor((ContextCompat.getColor(context, R.color.disable)));
    }

    private void setEnableBuy() {
        cvBuy.setEnabled(true);
        cvBuy.setCardBackgroundColor((ContextCompat.getColor(context, R.color.blue)));
    }

    private void setEnableSell() {
        cvSell.setEnabled(true);
        cvSell.setCardBackgroundColor((ContextCompat.getColor(context, R.color.red)));
    }

    private void initViews() {
        scroll = findViewById(R.id.scroll);
        scroll.setVisibility(View.INVISIBLE);
        symbol = findViewById(R.id.symbol);
        cvMarket = findViewById(R.id.cvMarket);
        cvRequest = findViewById(R.id.cvRequest);
        rg_group = findViewById(R.id.rg_group);
        ed_quantity = findViewById(R.id.ed_quantity);
        bid = findViewById(R.id.bid);
        ask = findViewById(R.id.ask);
        Tv_gms = findViewById(R.id.Tv_gms);
        price_lay = findViewById(R.id.price_lay);
        ed_prize = findViewById(R.id.ed_prize);
        cvSell = findViewById(R.id.cvSell);
        cvBuy = findViewById(R.id.cvBuy);
    }

    // Raises the volume by one while open volume plus the current volume stays below the
    // security's maximum. With 7 open, volume 2 and maximum 10, 9 is below 10 so the volume
    // becomes 3; at 3, 10 is not below 10 and the alert shows. Setting the text also fires the
    // quantity watcher. An empty field shows the volume alert.
    public void add(View view) {
        if (!ed_quantity.getText().toString().equals("")) {
            int vol = Integer.parseInt(ed_quantity.getText().toString());
            if (((getTotalTradeVolume() + vol) < Integer.parseInt(sec.getMaximumLots()))) {
                Tv_gms.setText("(" + Float.toString(Float.parseFloat(sdm.getGram()) * (vol + 1)) + " gm)");
                ed_quantity.setText(String.valueOf(vol + 1));
                ed_quantity.setSelection(ed_quantity.length());
            } else {
                Utils.Alert(context, "You Have Reach To Your Maximum Volume Limit.", symbol_name);
            }
        } else {
            Utils.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
        }
    }

    // Lowers the volume by one while it is above the security's minimum, compared as floats; with
    // minimum 1, volume 2 becomes 1 and volume 1 shows the minimum alert.
    public void remove(View view) {
        if (!ed_quantity.getText().toString().equals("")) {
            int vol = Integer.parseInt(ed_quantity.getText().toString());
            if (Float.parseFloat(sec.getMinimumLots()) < vol) {
                Tv_gms.setText("(" + Float.toString(Float.parseFloat(sdm.getGram()) * (vol - 1)) + " gm)");
                ed_quantity.setText(String.valueOf(vol - 1));
                ed_quantity.setSelection(ed_quantity.length());
            } else {
                Utils.Alert(context, "You Have Reach To Your Minimum Volume Limit.", symbol_name);
            }
        } else {
            Utils.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
        }

    }

    // A pending sell (code 4) needs a price at least bid plus the freeze level, and a market sell
    // sends code 2 with no price. Any other mode, "request" or the empty value before the first
    // poll, needs a non-empty price and sends code 6.
    private void checkSell() {
        if (selectedType.equals("pending")) {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
            } else {
                if (Float.parseFloat(ed_prize.getText().toString()) >= (Float.parseFloat(sdm.getBid()) + Float.parseFloat(sdm.getFreeZeLevel()))) {
                    new ExecuteTrade("4").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Utils.Alert(context, "Please Insert Proper Limit Prize.", symbol_name);
                }
            }
        } else if (selectedType.equals("market")) {
            new ExecuteTrade("2").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
            } else {
                new ExecuteTrade("6").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    // Mirrors checkSell for buys: a pending buy (code 3) needs a price at most ask minus the
    // freeze level, a market buy sends code 1, and any other mode needs a price and sends code 5.
    private void checkBuy() {
        if (selectedType.equals("pending")) {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
            } else {
                if (Float.parseFloat(ed_prize.getText().toString()) <= (Float.parseFloat(sdm.getAsk()) - Float.parseFloat(sdm.getFreeZeLevel()))) {
                    new ExecuteTrade("3").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Utils.Alert(context, "Please Insert Proper Limit Prize.", symbol_name);
                }
            }
        } else if (selectedType.equals("market")) {
            new ExecuteTrade("1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (ed_prize.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter Prise", Toast.LENGTH_SHORT).show();
            } else {
                new ExecuteTrade("5").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    // Runs the gates in a fixed order and stops at the first that fails, showing its alert and
    // returning false. The order is: market-closed preference "0", global trade bit "1", read-only
    // password not "true", account trade status not "no" or "close", symbol trade not "no" or
    // "close only", quote age for non-fix symbols, security trade "1", and the symbol's
    // market-closed flag "0". It returns true only when every gate passes.
    private boolean checkForTradeStatus() {
        if (utils.getPrefrence("is_market_closed", "").equals("0")) {
            if (lm.getGlobalTradeBit().equals("1")) {
                if (!lm.getReadOnlyPassword().equals("true")) {
                    if (lm.getTradeStatus().toLowerCase().equals("no") || lm.getTradeStatus().toLowerCase().equals("close")) {
                        Utils.Alert(context, "Trade Activity is Disable");
                        return false;
                    } else {
                        if (sdm.getTrade().toLowerCase().equals("no") || sdm.getTrade().toLowerCase().equals("close only")) {
                            Utils.Alert(context, "Trade Activity is Disable for this Symbol.");
                            return false;
                        } else {
                            if (!sdm.getSymbolRateType().toLowerCase().equals("fix")) {
                                // Quote age in seconds against the symbol's allowed seconds: 45
                                // against 30 fails. A parse failure in getTimeDiff yields 0, which
                                // passes, while a non-numeric limit throws to the caller's catch.
                                if (getTimeDiff() > Integer.valueOf(sdm.getSymbolTradeSecondQuote())) {
                                    Utils.Alert(context, "Symbol Timeout");
                                    return false;
                                }
                            }
                            if (sec.getTrade().equals("1")) {
                                if (sdm.getIsMareketClosed().equals("0")) {
                                    return true;
                                } else {
                                    Utils.Alert(context, "Market is Closed for this Symbol.");
                                    return false;
                                }
                            } else {
                                Utils.Alert(context, "Security Trade is Disable");
                                return false;
                            }
                        }
                    }
                } else {
                    Utils.Alert(context, "Read Only Password");
                    return false;
                }
            } else {
                Utils.Alert(context, "Trade session Closed. Please Contact to admin");
                return false;
            }
        } else {
            Utils.Alert(context, "Market is Closed. Please Contact to admin");
            return false;
        }


    }

    // Selling is allowed on account trade status "2" or "3" unless the group is open-only. Status
    // "4" means no access, and any other value, "1" included, is treated as buy-only and greys
    // Sell. A failed status check greys both cards, and exceptions, such as null snapshots before
    // the first poll, are only logged.
    public void exeSell(View view) {
        try {
            if (checkForTradeStatus()) {
                if ((lm.getTradeStatus().equals("2") || lm.getTradeStatus().equals("3")) && !group_openonly.equals("true")) {
                    checkSell();
                } else if (lm.getTradeStatus().equals("4")) {
                    Utils.Alert(context, "No Access", symbol_name);
                    setDisable(cvSell);
                } else {
                    Utils.Alert(context, "Buy Only", symbol_name);
                    setDisable(cvSell);
                }
            } else {
                setDisable(cvSell);
                setDisable(cvBuy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Buying is allowed on status "1" or "3", "4" means no access, and any other value is treated
    // as sell-only; the open-only group flag is not consulted here.
    public void exeBuy(View view) {
        try {
            if (checkForTradeStatus()) {
                if (lm.getTradeStatus().equals("1") || lm.getTradeStatus().equals("3")) {
                    checkBuy();
                } else if (lm.getTradeStatus().equals("4")) {
                    Utils.Alert(context, "No Access", symbol_name);
                    setDisable(cvBuy);
                } else {
                    Utils.Alert(context, "Sell Only", symbol_name);
                    setDisable(cvBuy);
                }
            } else {
                setDisable(cvSell);
                setDisable(cvBuy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Both strings are parsed with the same pattern, in the US locale and the default time zone,
    // so the zone cancels out. A quote at 10:00:00 and a server time of 10:00:45 give 45, and
    // integer division drops the remaining milliseconds. A quote newer than server time gives a
    // negative value, and a parse failure returns 0.
    private long getTimeDiff() {
        SimpleDateFormat myFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss", Locale.US);
        long quoteTime, serverTime, diffSeconds = 0;
        try {
            Date date = myFormat.parse(sdm.getDatetime());
            quoteTime = date.getTime();
            date = myFormat.parse(lm.getServerTime());
            serverTime = date.getTime();
            long differenceMilliSeconds = serverTime - quoteTime;
            diffSeconds = differenceMilliSeconds / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffSeconds;
    }

    public float calculateMargin() {
        // Example: volume 2, initial margin 500 and a margin setting of 50 give 2 × 500 × (100 /
        // 50) = 2000. A setting of 0 yields Infinity, which exceeds any finite free margin.
        return Float.parseFloat(ed_quantity.getText().toString()) * Float.parseFloat(sdm.getInitialMargin()) * (100f / Float.parseFloat(lm.getSetMargin()));
    }

    // Starts a new polling thread and records it in pollThread, so any older loop sees that it is
    // no longer current and ends after its sleep.
    private void updateRate() {
        pollThread = new Thread(new Runnable() {
            public void run() {
                while (isUpdateUI && Thread.currentThread() == pollThread) {
                    // Each pass reloads every snapshot on this worker thread, so the UI thread
                    // only formats what is already loaded.
                    sdm = db.getSymbolDetails(symbolid);
                    sec = db.getSecurityDetailsData(security_id);
                    lm = db.getLoginData();
                    group_openonly = db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "open_only");
                    list_tradvolyume.clear();
                    list_tradvolyume.addAll(db.getSingleList(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, symbolid, "symbol_id", "volume"));
                    // The redraw is posted rather than run here because views may only be touched
                    // on the UI thread; exceptions inside it are logged and the next pass tries
                    // again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isFirst) {
                                    int tradvalue = getTotalTradeVolume();
                                    int maxvalue = Integer.parseInt(sdm.getMaximumLots());
                                    // The volume is seeded only while open volume is below the
                                    // symbol's maximum: with 10 open and maximum 10, both cards
                                    // are greyed instead. Seeding uses setText, which fires the
                                    // quantity watcher.
                                    if (tradvalue < maxvalue) {
                                        ed_quantity.setText(sec.getMinimumLots());
                                        ed_quantity.setSelection(ed_quantity.length());
                                    } else {
                                        Utils.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
                                        setDisable(cvBuy);
                                        setDisable(cvSell);
                                    }
                                    // The form stays invisible until this first pass, so no button
                                    // can be pressed before the snapshots exist.
                                    scroll.setVisibility(View.VISIBLE);
                                    isFirst = false;
                                }

                                bid.setText(sdm.getBid());
                                ask.setText(sdm.getAsk());
                                // The colour follows the quote's direction, but a price of "--"
                                // always uses the neutral colour; any status other than "down",
                                // "up" or "eq" leaves the colours unchanged.
                                if (sdm.getStatus().equals("down")) {
                                    if (sdm.getAsk().equals("--")) {
                                        ask.setTextColor(eq);
                                    } else {
                                        ask.setTextColor(down);
                                    }
                                    if (sdm.getBid().equals("--")) {
                                        bid.setTextColor(eq);
                                    } else {
                                        bid.setTextColor(down);
                                    }
                                } else if (sdm.getStatus().equals("up")) {
                                    if (sdm.getAsk().equals("--")) {
                                        ask.setTextColor(eq);
                                    } else {
                                        ask.setTextColor(up);
                                    }
                                    if (sdm.getBid().equals("--")) {
                                        bid.setTextColor(eq);
                                    } else {
                                        bid.setTextColor(up);
                                    }
                                } else if (sdm.getStatus().equals("eq")) {
                                    ask.setTextColor(eq);
                                    bid.setTextColor(eq);
                                }

                                // The symbol's execution mode overrides the radio choice on every
                                // pass, as described at the radio listener; only the "Market"
                                // value shows the market panel.
                                if (sdm.getExecution().equals("Market")) {
                                    cvMarket.setVisibility(View.VISIBLE);
                                    cvRequest.setVisibility(View.GONE);
                                    if (selectedType.equals("pending")) {
                                        price_lay.setVisibility(View.VISIBLE);
                                    } else {
                                        price_lay.setVisibility(View.GONE);
                                        selectedType = "market";

                                    }
                                } else {
                                    cvMarket.setVisibility(View.GONE);
                                    cvRequest.setVisibility(View.VISIBLE);
                                    price_lay.setVisibility(View.VISIBLE);
                                    selectedType = "request";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // Pauses 400 ms between passes; an interrupt is logged and the loop
                        // carries on to its condition check.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        pollThread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same fade used when this screen opened.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    // Sends a single order; type is the code chosen by checkBuy or checkSell, where 1, 3 and 5 are
    // the buy codes. A progress dialog covers the screen from onPreExecute to onPostExecute.
    public class ExecuteTrade extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * response stays null unless the service call returns.
         */
        String type, response;

        public ExecuteTrade(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(context, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Checks in order: a non-empty volume, a network connection, then enough free margin;
            // each failure posts its alert to the UI thread and sends nothing.
            if (ed_quantity.getText().toString().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
                    }
                });
            } else if (Utils.isOnline(context)) {
                float tot_margin = calculateMargin();
                // The margin this order needs must not exceed the free margin that the database
                // helper computes.
                if (tot_margin <= db.calculateFreeMargin()) {
                    SoapObject request = new SoapObject(Constant.LINK, Constant.API_INSERT_OPEN_ORDER_DETAIL_WITH_REG_ID);
                    request.addProperty("StrLoginID", db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
                    request.addProperty("StrSymbolID", symbolid);
                    request.addProperty("StrSymbolName", symbol_name);
                    request.addProperty("StrIP", Utils.getLocalIpAddress());
                    request.addProperty("StrMac", Utils.getUniqueId(context));
                    request.addProperty("StrVolume", ed_quantity.getText().toString());
                    request.addProperty("StrTradeFrom", "android");
                    request.addProperty("StrMargin", String.valueOf(tot_margin));
                    request.addProperty("RegID", utils.getPrefrence("reg_id", "") + "");
                    request.addProperty("StrTradeType", type);
                    // A limit price is sent only for pending orders; every other mode sends "0".
                    if (selectedType.equals("pending"))
                        request.addProperty("StrLimit", ed_prize.getText().toString());
                    else
                        request.addProperty("StrLimit", "0");
                    // Request orders send the typed price as the rate; otherwise buy codes send
                    // the current ask and sell codes the current bid.
                    if (selectedType.equals("request"))
                        request.addProperty("StrRate", ed_prize.getText().toString());
                    else if (type.equals("1") || type.equals("3") || type.equals("5"))
                        request.addProperty("StrRate", sdm.getAsk());
                    else
                        request.addProperty("StrRate", sdm.getBid());
                    // The exchange rate follows the same side as the rate: ask side for buy codes,
                    // bid side for sell codes.
                    if (type.equals("1") || type.equals("3") || type.equals("5"))
                        request.addProperty("StrExchange", sdm.getAskExchangeRate());
                    else
                        request.addProperty("StrExchange", sdm.getBidExchangeRate());
                    Log.e("TRDE_REqq", request.toString());


                    try {
                        // A failure is logged and leaves response null.
                        response = Utils.loadServiceTerminal(request, Constant.API_INSERT_OPEN_ORDER_DETAIL_WITH_REG_ID);
                        Log.e("TRDE_RES", response);
                    } catch (Exception e) {
                        Log.e("EXECUTION_ERROR", e + "");
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.Alert(context, "You Have Not Enough Margin For Execute This Trade.", symbol_name);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.Alert(context, "Internet Connection Not Detected please Check Internet Connection On Your Device.", "Internet Connection");
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd.isShowing())
                pd.dismiss();
            try {
                // The reply is split on "~": for "A~B~C", A goes to the confirmation screen as the
                // trade response, while B is shown and also sent with C over the web socket. A
                // null response or fewer than three parts throws, and the catch keeps this screen
                // open.
                String rec[] = response.split("~");
                Utils.sendMSGUsingWebSocket((Activity) context, rec[1], rec[2]);
                Intent i = new Intent(context, TradeConformationActivity.class);
                i.putExtra("String_traderesponse", rec[0]);
                i.putExtra("String_to_show", rec[1]);
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // Finishes so that Back from the confirmation screen does not return to this order
                // form.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Does the same reload and redraw as the polling loop, but as a chain of tasks: each
    // onPostExecute schedules a new one 400 ms later.
    private class UpdateRates extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            sdm = db.getSymbolDetails(symbolid);
            sec = db.getSecurityDetailsData(security_id);
            lm = db.getLoginData();
            group_openonly = db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "open_only");
            list_tradvolyume.clear();
            list_tradvolyume.addAll(db.getSingleList(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, symbolid, "symbol_id", "volume"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (isFirst) {
                    int tradvalue = getTotalTradeVolume();
                    int maxvalue = Integer.parseInt(sdm.getMaximumLots());
                    if (tradvalue < maxvalue) {
                        ed_quantity.setText(sec.getMinimumLots());
                        ed_quantity.setSelection(ed_quantity.length());
                    } else {
                        Utils.Alert(context, "You Have Not Enough Volume For Execute This Trade.", symbol_name);
                        setDisable(cvBuy);
                        setDisable(cvSell);
                    }
                    scroll.setVisibility(View.VISIBLE);
                    isFirst = false;
                }

                bid.setText(sdm.getBid());
                ask.setText(sdm.getAsk());
                if (sdm.getStatus().equals("down")) {
                    if (sdm.getAsk().equals("--")) {
                        ask.setTextColor(eq);
                    } else {
                        ask.setTextColor(down);
                    }
                    if (sdm.getBid().equals("--")) {
                        bid.setTextColor(eq);
                    } else {
                        bid.setTextColor(down);
                    }
                } else if (sdm.getStatus().equals("up")) {
                    if (sdm.getAsk().equals("--")) {
                        ask.setTextColor(eq);
                    } else {
                        ask.setTextColor(up);
                    }
                    if (sdm.getBid().equals("--")) {
                        bid.setTextColor(eq);
                    } else {
                        bid.setTextColor(up);
                    }
                } else if (sdm.getStatus().equals("eq")) {
                    ask.setTextColor(eq);
                    bid.setTextColor(eq);
                }

                if (sdm.getExecution().equals("Market")) {
                    cvMarket.setVisibility(View.VISIBLE);
                    cvRequest.setVisibility(View.GONE);
                    if (selectedType.equals("pending")) {
                        price_lay.setVisibility(View.VISIBLE);
                    } else {
                        price_lay.setVisibility(View.GONE);
                        selectedType = "market";

                    }
                } else {
                    cvMarket.setVisibility(View.GONE);
                    cvRequest.setVisibility(View.VISIBLE);
                    price_lay.setVisibility(View.VISIBLE);
                    selectedType = "request";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The chain continues only while the session reports a login; isUpdateUI does not stop
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (utils.isLoggedIn())
                        new UpdateRates().execute();
                }
            }, 400);
        }
    }
}
