/*
 * Shows an account's trade history for a chosen date range, split into closed and deleted entries,
 * with totals for profit, deposits and withdrawals. Two date pickers edit the start and end
 * Calendars and their yyyy/MM/dd labels. The search button copies those labels into START_DATE and
 * END_DATE and, when online, runs HistorySynch. That task fetches the rows by SOAP in the
 * background, then on the main thread fills the closed and deleted lists, sums the totals and
 * re-attaches the pager adapter, whose getItem hands the current lists to each page. On resume a
 * delayed fetch runs only while the start date is today.
 */
package com.welneno.terminal_activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.HistoryModel;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own click listener, so onClick tells the start label, end label and search button
 * apart by view id.
 */
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The _s and _d views come in pairs; only the _d views get text and colour in this class, from
     * the totals HistorySynch computes.
     */
    TextView s_date_p, e_date_P, tv_deposit_s, tv_deposit_d, tv_withdrawal_s, tv_withdrawal_d, tv_profit_s, tv_profit_d;
    TabLayout tabLayout;
    ViewPager viewPager;
    HistoryPagerAdapter adapter;
    Button search;
    Context context;
    /**
     * Date strings sent to the service, in the yyyy/MM/dd form that setDate writes; they change
     * only in onCreate and on search, so picking dates without pressing search does not alter what
     * a fetch asks for.
     */
    String START_DATE, END_DATE;
    private DatabaseHelper db;
    private LinearLayout llMainView;
    /**
     * Both start at the current moment, time of day included; the pickers change only year, month
     * and day, so both keep that time of day.
     */
    Calendar start, end;
    /**
     * Rows whose IsClose is "true" go in closed and all others in deleted; both fields are
     * replaced by new lists when a HistorySynch is built and again in its onPostExecute.
     */
    ArrayList<HistoryModel> closed;
    ArrayList<HistoryModel> deleted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        context = HistoryActivity.this;
        db = ApplicationController.getDBHelperObj();
        initViews();
        start = Calendar.getInstance();
        end = Calendar.getInstance();
        // Both labels show today at first, so a search made before touching the pickers covers
        // just the current day.
        setDate(start, s_date_p);
        setDate(end, e_date_P);
        START_DATE = s_date_p.getText().toString();
        END_DATE = e_date_P.getText().toString();
        s_date_p.setOnClickListener(this);
        e_date_P.setOnClickListener(this);
        search.setOnClickListener(this);
        tabLayout.addTab(tabLayout.newTab().setText("CLOSE"));
        tabLayout.addTab(tabLayout.newTab().setText("DELETE"));
        // The adapter is created here but only attached to the pager in onPostExecute, so the
        // pages stay empty until a fetch has finished and both lists exist.
        adapter = new HistoryPagerAdapter(getSupportFragmentManager());
        // Swiping the pager moves the tab indicator and the tab listener below moves the pager,
        // keeping them in step; tab positions 0 and 1 match the adapter's closed and deleted
        // pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initViews() {
        s_date_p = findViewById(R.id.s_date_P);
        e_date_P = findViewById(R.id.e_date_P);
        tv_deposit_s = findViewById(R.id.deposite_s);
        llMainView = findViewById(R.id.llMainView);
        tv_deposit_d = findViewById(R.id.deposite_d);
        tv_withdrawal_s = findViewById(R.id.withdrawal_s);
        tv_withdrawal_d = findViewById(R.id.withdrawal_d);
        tv_profit_s = findViewById(R.id.profit_s);
        tv_profit_d = findViewById(R.id.profit_d);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        search = findViewById(R.id.search);
    }

    /**
     * Locale.US keeps the digits and pattern fixed whatever the device locale, since this text is
     * later sent to the service as a date.
     */
    private void setDate(Calendar calendar, TextView textView) {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String date = sdf.format(calendar.getTime());
        textView.setText(date);
    }

    private void selectStartDate() {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                start.set(Calendar.YEAR, year);
                start.set(Calendar.MONTH, monthOfYear);
                start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate(start, s_date_p);
                // A start picked after the current end pulls the end to the same day, so the range
                // never runs backwards and both labels show one date.
                if (start.getTimeInMillis() > end.getTimeInMillis()) {
                    end.set(Calendar.YEAR, year);
                    end.set(Calendar.MONTH, monthOfYear);
                    end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    setDate(start, e_date_P);
                }
            }
        };
        new DatePickerDialog(this, date, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void selectEndDate() {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                end.set(Calendar.YEAR, year);
                end.set(Calendar.MONTH, monthOfYear);
                end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate(end, e_date_P);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(this, date, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // One second before start keeps the start's own day selectable while blocking earlier
        // days, so the end cannot be set before the start.
        dialog.getDatePicker().setMinDate(start.getTimeInMillis() - 1000);
        dialog.show();
    }

    /**
     * Two fixed pages; position 0 gets closed and any other position gets deleted.
     */
    private class HistoryPagerAdapter extends FragmentStatePagerAdapter {

        private HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The list is read when the page is created, so a page shows new rows only after the
            // adapter is set again following a fetch.
            Fragment fragment = new HistoryFragActivity();
            Bundle args = new Bundle();
            if (i == 0) {
                args.putSerializable("data", closed);
            } else {
                args.putSerializable("data", deleted);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.s_date_P:
                selectStartDate();
                break;

            case R.id.e_date_P:
                selectEndDate();
                break;

            case R.id.search:
                START_DATE = s_date_p.getText().toString();
                END_DATE = e_date_P.getText().toString();
                // Offline, search only updates the date strings; the thread-pool executor lets
                // this fetch run alongside other tasks instead of queuing behind them.
                if (Utils.isOnline(context)) {
                    new HistorySynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * Each instance carries its own totals starting at zero, so a new fetch never adds to an
     * earlier run's sums; response is written in doInBackground and read in onPostExecute.
     */
    private class HistorySynch extends AsyncTask<String, String, String> {
        SoapObject response;
        float f_profit = 0, f_withdrawal = 0, f_deposit = 0;

        /**
         * Runs on the thread that creates the task, which is the main thread for both callers,
         * clearing the shared lists before the fetch starts.
         */
        private HistorySynch() {
            closed = new ArrayList<>();
            deleted = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_ACCOUNT_HISTORY_DETAIL_BY_LOGIN_ID);
            // The login id comes from the local login table; the two dates are the strings
            // captured at search time or in onCreate.
            request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
            request.addProperty("StrFromDate", "" + START_DATE);
            request.addProperty("StrToDate", "" + END_DATE);
            Log.e("Requessst", request.toString());

            try {
                // On a failure response stays null: the pages show empty lists with zero totals
                // and a toast says the fetch failed.
                response = Utils.loadServiceObject(request, Constant.API_GET_ACCOUNT_HISTORY_DETAIL_BY_LOGIN_ID);
                Log.e("history_response", response.toString());
            } catch (Exception e) {
                Log.e("eeeerrrroooorr", e.toString());
                e.printStackTrace();
            }
            // The result is unused; onPostExecute reads the response field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Fresh lists here too: a fetch still running when the next one was created would
            // otherwise add its rows to the same lists.
            closed = new ArrayList<>();
            deleted = new ArrayList<>();
            // response stays null when the service call failed
            if (response == null) {
                Toast.makeText(context, R.string.genral_error_msg, Toast.LENGTH_SHORT).show();
            }
            // Rows sit under the NewDataSet property; with no response, newDataSet stays null and
            // parsing is skipped.
            SoapObject newDataSet = response == null ? null : (SoapObject) response.getProperty("NewDataSet");
            if (newDataSet != null && newDataSet.getPropertyCount() != 0) {
                for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                    Object child = newDataSet.getProperty(i);
                    // Children that are not SoapObjects are skipped.
                    if (child instanceof SoapObject) {
                        SoapObject row = (SoapObject) child;
                        HistoryModel mHistory = new HistoryModel();
                        mHistory.setCloseOrderID(row.getProperty("CloseOrderID").toString());
                        mHistory.setDealNo(row.getProperty("DealNo").toString());
                        mHistory.setLoginID(row.getProperty("LoginID").toString());
                        mHistory.setUserName(row.getProperty("UserName").toString());
                        mHistory.setSymbolID(row.getProperty("SymbolID").toString());
                        mHistory.setSymbolName(row.getProperty("SymbolName").toString());
                        mHistory.setRate(row.getProperty("Rate").toString());
                        mHistory.setIP(row.getProperty("IP").toString());
                        mHistory.setMac(row.getProperty("Mac").toString());
                        mHistory.setVolume(row.getProperty("Volume").toString());
                        mHistory.setOpenTradeDateTime(row.getProperty("OpenTradeDateTime").toString());
                        mHistory.setSymbolDisplayRateType(row.getProperty("SymbolDisplayRateType").toString());
                        String tradeType = row.getProperty("TradeType").toString();
                        mHistory.setTradeType(tradeType);
                        mHistory.setTradeFrom(row.getProperty("TradeFrom").toString());
                        mHistory.setCloseDateTime(row.getProperty("CloseDateTime").toString());
                        mHistory.setClosePrice(row.getProperty("ClosePrice").toString());
                        String prof_withd = row.getProperty("P_L").toString();
                        mHistory.setP_L(prof_withd);
                        mHistory.setComment(row.getProperty("Comment").toString());
                        mHistory.setMargin(row.getProperty("Margin").toString());
                        String isClose = row.getProperty("IsClose").toString();
                        // Only the exact text "true" counts as closed; any other value, including
                        // "True", goes to deleted.
                        if (isClose.equals("true")) {
                            closed.add(mHistory);
                        } else {
                            deleted.add(mHistory);
                        }

                        // P_L is summed by TradeType: the four trade kinds feed profit, "Deposit"
                        // feeds deposit and "Withderawl" feeds withdrawal, while any other type is
                        // listed but counted nowhere. For example, rows Buy 10.5, Sell -3 and
                        // Deposit 100 give profit 7.5, deposit 100 and withdrawal 0.
                        if (tradeType.equals("Buy") || tradeType.equals("Sell") || tradeType.equals("Buy Limit") || tradeType.equals("Sell Limit")) {
                            f_profit += Float.parseFloat(prof_withd);
                        } else if (tradeType.equals("Deposit")) {
                            f_deposit += Float.parseFloat(prof_withd);
                        } else if (tradeType.equals("Withderawl")) {
                            f_withdrawal += Float.parseFloat(prof_withd);
                        }
                    }
                }
            }
            // Setting the adapter again makes the pager call getItem for its pages, which picks up
            // the lists just built.
            viewPager.setAdapter(adapter);
            // A positive total gets #4647cf, while zero and negative totals both get #FF0000; the
            // same rule repeats for deposit and withdrawal.
            if (f_profit > 0) {
                tv_profit_d.setTextColor(Color.parseColor("#4647cf"));
            } else if (f_profit < 0) {
                tv_profit_d.setTextColor(Color.parseColor("#FF0000"));
            } else {
                tv_profit_d.setTextColor(Color.parseColor("#FF0000"));
            }

            if (f_deposit > 0) {
                tv_deposit_d.setTextColor(Color.parseColor("#4647cf"));
            } else if (f_deposit < 0) {
                tv_deposit_d.setTextColor(Color.parseColor("#FF0000"));
            } else {
                tv_deposit_d.setTextColor(Color.parseColor("#FF0000"));
            }

            if (f_withdrawal > 0) {
                tv_withdrawal_d.setTextColor(Color.parseColor("#4647cf"));
            } else if (f_withdrawal < 0) {
                tv_withdrawal_d.setTextColor(Color.parseColor("#FF0000"));
            } else {
                tv_withdrawal_d.setTextColor(Color.parseColor("#FF0000"));
            }

            tv_withdrawal_d.setText(Utils.getBigNumber(f_withdrawal));
            tv_deposit_d.setText(Utils.getBigNumber(f_deposit));
            tv_profit_d.setText(Utils.getBigNumber(f_profit));
        }
    }

    /*call fun auto api*/
    private void AutocallApi() {
        // The Handler is created on the main thread in onResume, so the check runs there 300 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat spf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                Date date = new Date();
                Log.e("CHECK_Date", spf.format(date));

                // Auto-fetch runs only while START_DATE equals today in the same yyyy/MM/dd form,
                // so once an earlier start date has been searched, resuming no longer refetches.
                if (START_DATE.equals(spf.format(date))) {
                    // execute() uses AsyncTask's default serial executor, unlike the thread pool
                    // the search button uses.
                    new HistorySynch().execute();
                }
            }
        }, 300);
    }

    //nav
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish this activity; it either
        // closes the drawer held by MainActivityTerminal or calls its setSelection(0).
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout)) {
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        } else
            MainActivityTerminal.setSelection(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MainActivityTerminal.setTitle("History");
        // Offline, no fetch is scheduled and the no-internet text is shown through
        // Utils.BuildSnake on llMainView.
        if (Utils.isOnline(context)) {
            AutocallApi();
        } else {
            Utils.BuildSnake(context, llMainView, getString(R.string.title_internet_gone));
        }
    }
}
