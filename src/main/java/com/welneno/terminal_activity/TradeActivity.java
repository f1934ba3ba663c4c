/*
 * Shows four tabs: a NetFragment first, then three TradeFragment pages that each receive their
 * position as "type" plus a BUY and SELL code pair. While the screen is resumed, a background
 * thread reads the balance and all open orders every 700 ms, sums margin and profit/loss, derives
 * free margin, and posts the figures to the UI thread, blue when above zero and red otherwise.
 * onPause and a back press clear isUpdateUI to end that loop, and each new updateUI call replaces
 * updateThread so an older thread exits at its next check. Back either closes
 * MainActivityTerminal's shared drawer or selects its first item.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.fragments.NetFragment;
import com.welneno.fragments.TradeFragment;
import com.welneno.model.OpenOrderModel;
import com.welneno.session_manager.SessionManager;

import java.util.ArrayList;

public class TradeActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pg;
    TextView bal, freemargin, margin, pl, tv_margin, tv_freemargin, tv_balance, tv_pandl;
    private Handler handler;
    private Runnable runnable;
    SessionManager utils;
    Context context;
    /**
     * Written on the UI thread and read by the polling thread, so volatile makes a change visible
     * to the loop.
     */
    private volatile boolean isUpdateUI = true;
    // the latest polling thread; an older one still sleeping ends instead of polling beside it
    private volatile Thread updateThread;
    private DatabaseHelper db;
    ArrayList<OpenOrderModel> arrayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        context = this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);
        initViews();

        tabLayout.addTab(tabLayout.newTab().setText("NET"));
        tabLayout.addTab(tabLayout.newTab().setText("POSITION"));
        tabLayout.addTab(tabLayout.newTab().setText("LIMIT"));
        tabLayout.addTab(tabLayout.newTab().setText("REQUEST"));
        // The count comes from the four tabs added just above.
        pg = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pg);
        viewPager.setPageMargin(10);
        // Swiping the pager moves the tab indicator, and the listener below moves the pager when a
        // tab is tapped, keeping both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit equal to the page count keeps all four pages alive instead of recreating them on
        // swipe.
        viewPager.setOffscreenPageLimit(pg.getCount());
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
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        isUpdateUI = false;
    }


    private void initViews() {
        tv_balance = findViewById(R.id.balance_d);
        tv_margin = findViewById(R.id.margin_d);
        tv_freemargin = findViewById(R.id.free_margin_d);
        tv_pandl = findViewById(R.id.pl_d);
        bal = findViewById(R.id.balance_s);
        margin = findViewById(R.id.margin_s);
        freemargin = findViewById(R.id.free_margin_s);
        pl = findViewById(R.id.pl_s);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        private PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes a notifyDataSetChanged call rebuild all pages.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new TradeFragment();
            Bundle bundle = new Bundle();
            // "type" is the tab position, so TradeFragment pages get 1, 2 or 3.
            bundle.putInt("type", position);
            switch (position) {
                case 0:
                    return new NetFragment();
                case 1:
                    bundle.putString("BUY", "1");
                    bundle.putString("SELL", "2");
                    fragment.setArguments(bundle);
                    return fragment;
                case 2:
                    bundle.putString("BUY", "3");
                    bundle.putString("SELL", "4");
                    fragment.setArguments(bundle);
                    return fragment;
                case 3:
                    bundle.putString("BUY", "5");
                    bundle.putString("SELL", "6");
                    fragment.setArguments(bundle);
                    return fragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    public void updateUI() {
      updateThread = new Thread(new Runnable() {
            // These fields are shared between the loop and the UI runnable it posts, which reads
            // them when it runs.
            String login_balance;
            float f_margin = 0.0f, f_pandl = 0.0f, f_freemargin = 0.0f;

            @Override
            public void run() {
                // Ends when the flag is cleared or when a newer updateUI call has made another
                // thread the current one.
                while (isUpdateUI && Thread.currentThread() == updateThread) {
                    // Totals are reset each pass; otherwise every 700 ms pass would add the same
                    // orders again.
                    f_margin = 0.0f;
                    f_pandl = 0.0f;
                    f_freemargin = 0.0f;
                    login_balance = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "balance");
                    // an empty login table (as at logout) gives "": no balance, as null is
                    if (login_balance != null && login_balance.isEmpty())
                        login_balance = null;
                    // A new list is built each pass from the database and stored in the activity's
                    // field.
                    arrayList = new ArrayList<OpenOrderModel>();
                    arrayList.addAll(db.getAllOpenOrderData());
                    for (int i = 0; i < arrayList.size(); i++) {
                        // Margin and P&L are stored as strings and parsed per order before
                        // summing.
                        f_margin = f_margin + Float.parseFloat(arrayList.get(i).getStrMargin());
                        f_pandl = f_pandl + Float.parseFloat(arrayList.get(i).getStrPandL());
                    }
                    // free margin is computed from the unsigned margin; f_margin keeps its sign
                    float absMargin = Math.abs(f_margin);
                    // With no balance, free margin stays at 0.0 from the reset above.
                    if (login_balance != null)
                        f_freemargin = Float.parseFloat(login_balance) - absMargin;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (login_balance != null)
                                tv_balance.setText(login_balance);
                            // Uses the default locale with two decimals, so -100.5 shows as
                            // -100.50.
                            tv_margin.setText(String.format("%.2f", f_margin));
                            tv_pandl.setText(String.format("%.2f", f_pandl));
                            tv_freemargin.setText(String.format("%.2f", f_freemargin));
                            if (login_balance != null) {
                                // Only a balance above zero is blue; zero or below is red, as with
                                // the other three figures.
                                if (Float.parseFloat(login_balance) > 0.0f) {
                                    tv_balance.setTextColor(Color.parseColor("#1f4a7a"));
                                } else {
                                    tv_balance.setTextColor(Color.parseColor("#FF0000"));
                                }
                            }
                            if (f_margin > 0.0f) {
                                tv_margin.setTextColor(Color.parseColor("#1f4a7a"));
                            } else {
                                tv_margin.setTextColor(Color.parseColor("#FF0000"));
                            }
                            if (f_pandl > 0.0f) {
                                tv_pandl.setTextColor(Color.parseColor("#1f4a7a"));
                            } else {
                                tv_pandl.setTextColor(Color.parseColor("#FF0000"));
                            }
                            if (f_freemargin > 0.0f) {
                                tv_freemargin.setTextColor(Color.parseColor("#1f4a7a"));
                            } else {
                                tv_freemargin.setTextColor(Color.parseColor("#FF0000"));
                            }
                        }
                    });
                    try {
                        // An interrupt is only logged; the loop carries on and rechecks its
                        // conditions.
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
      updateThread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer belongs to MainActivityTerminal and is reached through its static fields.
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout)) {
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        } else {
            // Back here does not finish the activity; it selects the first item and stops the
            // polling loop.
            MainActivityTerminal.setSelection(0);
            isUpdateUI = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivityTerminal.setTitle("Trade");
        // The flag must be set before the thread starts, or a loop started after onPause cleared
        // it would exit at once.
        isUpdateUI = true;
        updateUI();
    }
}
