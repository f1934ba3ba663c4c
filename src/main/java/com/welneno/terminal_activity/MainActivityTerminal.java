/*
 * Hosts the trading terminal: a TabHost of six child activities, switched by four bottom buttons
 * and by a side drawer whose last entry logs out. Its views and drawer adapter sit in static
 * fields, so the child tabs can call the static setTitle and setSelection; both need onCreate to
 * have assigned those fields first. onCreate starts the GetGroupDetails, GetOpenOrderDetails,
 * LoginSync and LoadPL tasks, builds the tabs and the drawer, and picks the starting tab from any
 * notification extras. onPostLogin takes a login response string. On success it stores the parsed
 * account fields and reruns the group and open-order tasks; otherwise it logs the user out and
 * closes.
 */
package com.welneno.terminal_activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.adapters.DrawerListAdapter;
import com.welneno.async.GetAccountLoginDetail;
import com.welneno.async.GetGroupDetails;
import com.welneno.async.GetOpenOrderDetails;
import com.welneno.async.LoadPL;
import com.welneno.async.LoginSync;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.NavigationDrawerItemModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.view.NonScrollListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class MainActivityTerminal extends TabActivity implements View.OnClickListener, LoginSync.OnPostLoginListener {
    /**
     * Reused by initTabHost for every tab it builds, so after that method it holds the last tab's
     * spec.
     */
    public static TabHost.TabSpec spec;
    public static TabHost tabHost;
    public static AppCompatButton btnQuotes, btnTrade, btnHistory, btnSetting;
    public static TextView title_text;
    protected static DrawerLayout mDrawerLayout;
    protected static FrameLayout drawar_layout, frameLayout;
    protected static ImageButton add, edit;
    static DrawerListAdapter adapter;
    /**
     * The tab view shown before the current change; onTabChanged gives it the fade-out animation
     * and then moves it on to the new current view.
     */
    View previousView = null;
    /**
     * Refreshed by onTabChanged; setSelection works from its own argument, not from this field.
     */
    int currentTab = 0;
    ArrayList<NavigationDrawerItemModel> menuItems;
    NonScrollListView menus;
    Context context;
    SessionManager sessionManager;
    private DatabaseHelper db;
    /**
     * True until the first login response containing AccountID creates the login session; later
     * successful responses only refresh the stored data.
     */
    private boolean isFirstTime = true;

    /**
     * Switches to tab currentTab and marks the matching bottom button. Indices follow the addTab
     * order in initTabHost: 0 Quotes, 1 Trade, 2 History, 3 Settings, 4 Updates, 5 OrderHistory.
     * For 4 or 5 no button is selected. The add and edit buttons show only on tab 0. Needs
     * tabHost, the four buttons, add, edit and adapter to be set, so it must not run before
     * onCreate has built them.
     */
    public static void setSelection(int currentTab) {
        tabHost.setCurrentTab(currentTab);
        btnQuotes.setSelected(currentTab == 0);
        btnTrade.setSelected(currentTab == 1);
        btnHistory.setSelected(currentTab == 2);
        btnSetting.setSelected(currentTab == 3);
        if (currentTab == 0) {
            add.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        }
        // Redraws the drawer list after the change, which is why onCreate creates adapter before
        // its own setSelection calls.
        adapter.notifyDataSetChanged();
    }

    /**
     * True when the shown tab has this index, e.g. getSelection(0) while Quotes is showing.
     */
    public static boolean getSelection(int currentTab) {
        return tabHost.getCurrentTab() == currentTab;
    }

    @SuppressLint("SetTextI18n")
    public static void setTitle(String title) {
        // The leading space means setTitle("Quotes") shows " Quotes".
        title_text.setText(" " + title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_terminal);
        context = this;
        db = ApplicationController.getDBHelperObj();
        sessionManager = new SessionManager(context);
        // These fetches run in parallel on the pool executor, and again after every successful
        // login response in onPostLogin.
        new GetGroupDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetOpenOrderDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        title_text = findViewById(R.id.title_text);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        drawar_layout = findViewById(R.id.container);
        frameLayout = findViewById(android.R.id.tabcontent);
        menus = findViewById(R.id.menus);
        add = findViewById(R.id.add);
        add.setOnClickListener(this);
        edit = findViewById(R.id.edit);
        edit.setOnClickListener(this);
        // Logs in again with the name and password kept in the session; this activity implements
        // LoginSync.OnPostLoginListener, and its onPostLogin below handles the login response.
        new LoginSync(context, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionManager.getSavedUser("name"), sessionManager.getSavedUser("password"));
        new LoadPL(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.e("ContentValues", "sendRegistrationToServer: " + sessionManager.getSavedUser("reg_id"));
        // The tabs must exist before getCurrentView is read for previousView below.
        initTabHost();
        btnQuotes = findViewById(R.id.btnQuotes);
        btnQuotes.setOnClickListener(this);
        btnTrade = findViewById(R.id.btnTrade);
        btnTrade.setOnClickListener(this);
        btnHistory = findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(this);
        btnSetting = findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);
        // Seeded with the first tab's view, so the first tab change has an outgoing view to fade
        // out.
        previousView = getTabHost().getCurrentView();
        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // The incoming view gets R.anim.fadein and the outgoing view gets R.anim.fadeout.
                Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
                Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout);
                getTabHost().getCurrentView().setAnimation(fadeIn);
                previousView.setAnimation(fadeOut);
                currentTab = getTabHost().getCurrentTab();
                previousView = getTabHost().getCurrentView();
            }
        });

        /**---For Menu---**/

        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_title);
        // Read only for icon resource ids and recycled once the loop has copied them.
        TypedArray navMenuIcon = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        menuItems = new ArrayList<>();
        // The icon array's length sets the item count, so the title array needs at least that many
        // entries; a missing icon id becomes -1.
        for (int i = 0; i < navMenuIcon.length(); i++) {
            menuItems.add(new NavigationDrawerItemModel(navMenuTitles[i], navMenuIcon.getResourceId(
                    i, -1)
            ));
        }
        navMenuIcon.recycle();

        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Every position but the last switches to the tab with the same index, and the
                // last asks to log out. With seven items, positions 0 to 5 open tabs 0 to 5 and
                // position 6 shows the dialog.
                if (position != adapter.getCount() - 1) {
                    // The tab switch, drawer close and options menu refresh run 150 ms later on
                    // the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSelection(position);
                            mDrawerLayout.closeDrawers();
                            invalidateOptionsMenu();
                        }
                    }, 150);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDrawerLayout.closeDrawers();
                            // Stops the 7-second re-login, as onPostLogin's failure path does.
                            LoginSync.autoAPICallingDisable(false);
                            // Started before finish() and before logoutUser clears the
                            // credentials. The task runs on the pool executor.
                            new GetAccountLoginDetail(context, "Logout")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            sessionManager.getSavedUser("name"),
                                            sessionManager.getSavedUser("password"));
                            // Clears the saved session with an empty message, after which finish()
                            // closes the terminal.
                            sessionManager.logoutUser(false, "");
                            finish();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setTitle("Logout!");
                    alert.setMessage("Are you sure you want to logout?");
                    alert.show();
                }
            }
        });
        // Must exist before the setSelection calls below, since setSelection notifies it.
        adapter = new DrawerListAdapter(context, menuItems);
        menus.setAdapter(adapter);

        // A launch from a notification picks the starting tab: news updates open tab 4 (Updates)
        // and trade notifications open tab 5 (OrderHistory). Any other type, or no extras, opens
        // tab 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(Constant.KEY_NOTIFICATION_TYPE)) {
            if (bundle.getString(Constant.KEY_NOTIFICATION_TYPE).equals(Constant.NEWS_UPDATE_NOTIFICATION)) {
                setSelection(4);
            } else if (bundle.getString(Constant.KEY_NOTIFICATION_TYPE).equals(Constant.TRADE_NOTIFICATION)) {
                setSelection(5);
            } else {
                setSelection(0);
            }
        } else {
            setSelection(0);
        }
    }

    /**
     * Opens the drawer panel held in drawar_layout; the public signature taking a View is the form
     * a layout onClick attribute needs.
     */
    public void openMenu(View view) {
        mDrawerLayout.openDrawer(drawar_layout);
    }

    /**
     * Builds the six tabs, each running a child activity from an Intent, with empty indicators
     * because the bottom buttons and the drawer do the switching. clearAllTabs first removes any
     * earlier tabs, so a second run does not add duplicates. The addTab order fixes the indices
     * that setSelection and the drawer positions rely on.
     */
    private void initTabHost() {
        tabHost = getTabHost();
        tabHost.clearAllTabs();

        // Tab for Quotes
        Intent intentQuotes = new Intent().setClass(this, QuotesActivity.class);
        spec = tabHost.newTabSpec("QuotesActivity").setIndicator("").setContent(intentQuotes);
        tabHost.addTab(spec);

        // Tab for Trade
        Intent intentTrade = new Intent().setClass(this, TradeActivity.class);
        spec = tabHost.newTabSpec("TradeActivity").setIndicator("").setContent(intentTrade);
        tabHost.addTab(spec);

        // Tab for History
        Intent intentHistory = new Intent().setClass(this, HistoryActivity.class);

        spec = tabHost.newTabSpec("HistoryActivity").setIndicator("").setContent(intentHistory);
        tabHost.addTab(spec);

        // Tab for Settings
        Intent intentSettings = new Intent().setClass(this, SettingsActivity.class);
        spec = tabHost.newTabSpec("SettingsActivity").setIndicator("").setContent(intentSettings);
        tabHost.addTab(spec);

        // Tab for Updates
        Intent intenUpdates = new Intent().setClass(this, UpdatesActivity.class);
        spec = tabHost.newTabSpec("Updates").setIndicator("").setContent(intenUpdates);
        tabHost.addTab(spec);

        // Tab for Order History
        Intent intenOrderHistory = new Intent().setClass(this, OrderHistoryActivity.class);
        spec = tabHost.newTabSpec("OrderHistory").setIndicator("").setContent(intenOrderHistory);
        tabHost.addTab(spec);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnQuotes:
                setSelection(0);
                break;
            case R.id.btnTrade:
                setSelection(1);
                break;
            case R.id.btnHistory:
                setSelection(2);
                break;
            case R.id.btnSetting:
                setSelection(3);
                break;
            case R.id.add:
                startActivity(new Intent(context, SymbolAddActivity.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.stable);
                break;
            case R.id.edit:
                startActivity(new Intent(context, SymbolEditActivity.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.stable);
                break;
        }
    }

    @Override
    public void onPostLogin(String response) {
        try {
            if (!response.isEmpty()) {
                if (response.contains("AccountID")) {
                    String[] responseParts = response.split("\\^");
                    String[] loginUserDetails = responseParts[1].split("~");
                    db.insertLoginData(loginUserDetails);
                    sessionManager.setPrefrences("is_market_closed", loginUserDetails[22]);

                    if (isFirstTime) {
                        sessionManager.createLoginSession(loginUserDetails[1], sessionManager.getSavedUser("name"), sessionManager.getSavedUser("password"));
                        isFirstTime = false;
                    }
                    new GetGroupDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new GetOpenOrderDetails(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    LoginSync.autoAPICallingDisable(false);
                    sessionManager.logoutUser(true, response.substring(1));
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the running tasks and returns true at the first one whose base activity class name
     * matches activityClass's canonical name, ignoring case.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }
}
