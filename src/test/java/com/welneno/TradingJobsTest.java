/*
 * Runs the trading screens against the server and checks what each one does. Most tests start with
 * terminal(), which logs in, opens MainActivityTerminal and sets the db, terminal and user fields
 * that later helpers read, so it must run before tab, order, serverOrder or settle. Each order is
 * checked in two places: on the server through server.getOpenOrders, and in the local database
 * that the terminal's polling loops fill. Screens opened through open() are recorded and torn down
 * newest first after each test. Texts are read with t(), which joins several views with single
 * spaces, so the expected values are space-joined strings.
 */
package com.welneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welneno.database.DatabaseHelper;
import com.welneno.fragments.NetFragment;
import com.welneno.fragments.TradeFragment;
import com.welneno.model.OpenOrderModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Jobs 11-16 (new order, trade tab, close, delete a request, update/delete a limit, history) and the
 * P&L loop (LoadPL). A tall screen keeps every row of the short lists laid out.
 */
@Config(qualifiers = "h1200dp")
public class TradingJobsTest extends JobTest {
    /**
     * TICK matches the 700 ms polling pass of the trade screens and is passed to waitFor where a
     * change must come through that loop; FRAME is the short span passed where only a list redraw
     * is awaited.
     */
    private static final Duration FRAME = Duration.ofMillis(20), TICK = Duration.ofMillis(700);
    /**
     * Every controller built by open(), in opening order, so destroyScreens can pause, stop and
     * destroy each one after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * These three are set by terminal(); order(), tab(), settle() and serverOrder() read them and
     * need it to have run first.
     */
    private DatabaseHelper db;
    private MainActivityTerminal terminal;
    private String user;

    /**
     * Taps the GOLD quote row, follows the order form through a trip to the background, steps the
     * volume to 2 and buys. It then checks the confirmation text, its timed close, the server
     * order and the WebSocket message, and ends with a SILVER sell.
     */
    @Test
    public void marketOrdersFromQuoteTapReachServerConfirmationAndWebSocket() throws Exception {
        terminal(USER, PASSWORD);
        // The quotes tab is found by its tag in the terminal's LocalActivityManager.
        RecyclerView quotes = tab("QuotesActivity").findViewById(R.id.liverates);
        waitFor("the GOLD quote", FRAME, () -> row(quotes, R.id.product, "GOLD") != null);
        row(quotes, R.id.product, "GOLD").findViewById(R.id.main).performClick();
        // nextStarted drains the started intents and keeps the last one for
        // TradeExecutionActivity; newOrder opens it and waits until the form is visible with a
        // volume filled in.
        TradeExecutionActivity form = newOrder(nextStarted(TradeExecutionActivity.class));
        assertEquals("GOLD", t(form, R.id.symbol));
        String ask = t(form, R.id.ask);
        // The ask has to change from its first value and also equal the stored GOLD quote, which
        // shows that the form keeps reading new quotes from the database.
        waitFor("the quote to refresh", Duration.ofMillis(100), () ->
                !t(form, R.id.ask).equals(ask) && t(form, R.id.ask).equals(db.getSymbolDetails("1").getAsk()));
        // Away (home) and back: the quote keeps refreshing.
        ActivityController<?> formScreen = screens.get(screens.size() - 1);
        // The form was the last controller recorded, by newOrder. It stays stopped for 600 ms,
        // then comes back through restart, start and resume, the order Android uses for a return
        // from home.
        formScreen.pause().stop();
        Thread.sleep(600);
        formScreen.restart().start().resume();
        // The ask is sampled again so that the next wait needs a fresh change after the return,
        // not the one already seen.
        String before = t(form, R.id.ask);
        waitFor("the quote to refresh after coming back", Duration.ofMillis(100), () ->
                !t(form, R.id.ask).equals(before) && t(form, R.id.ask).equals(db.getSymbolDetails("1").getAsk()));

        // The volume steps by one lot from the minimum; the label follows at 100 gm a lot.
        assertEquals("1", t(form, R.id.ed_quantity));
        step(form, "+");
        assertEquals("2 (200.0 gm)", t(form, R.id.ed_quantity, R.id.Tv_gms));
        // 1 plus one step is 2; a further + and - leave it at 2, the volume that is bought.
        step(form, "+");
        step(form, "-");
        // Buying starts the confirmation screen and finishes the form.
        form.findViewById(R.id.cvBuy).performClick();
        Intent answer = nextStarted(TradeConformationActivity.class);
        assertTrue(form.isFinishing());
        // String_to_show carries the sentence the confirmation shows, built from the side, the
        // volume, the symbol and the rate.
        String shown = answer.getStringExtra("String_to_show");
        assertTrue(shown, shown.startsWith("Buy 2 GOLD at "));
        TradeConformationActivity done = open(TradeConformationActivity.class, answer);
        // The title and the message are joined with a space by t().
        assertEquals("Trade Successful " + shown, t(done, R.id.title_text, R.id.textView1));
        // It closes itself after 3.8 s, but not once the host has destroyed it (as on a rotation).
        ActivityController<TradeConformationActivity> rotated = Robolectric.buildActivity(TradeConformationActivity.class, answer).setup();
        rotated.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(done.isFinishing());
        assertFalse(rotated.get().isFinishing());
        // String_traderesponse holds the deal number. The server's TradeType 1 with Volume 2 is
        // the market buy just made.
        assertEquals("1 2", fields(serverOrder(answer.getStringExtra("String_traderesponse")), "TradeType", "Volume"));
        // The server's WebSocket message must quote the shown sentence and carry detail 1001.
        waitFor("the trade message on the WebSocket", () -> server.getWebSocketMessages().stream()
                .anyMatch(m -> m.contains(shown) && m.contains("\"detail\":\"1001\"")));

        // A market sell of SILVER, opened with the extras the quote adapter sends.
        newOrder(orderIntent("2", "2", "SILVER")).findViewById(R.id.cvSell).performClick();
        // TradeType 2 is a market sell, and the volume is the form's starting 1 lot.
        assertEquals("2 1", fields(placed(), "TradeType", "Volume"));
    }

    /**
     * Takes the GOLD form through its volume limits and limit-price rules, then GOLDMINI's request
     * mode, then a refusal once the market has closed. The server's order count is checked between
     * steps.
     */
    @Test
    public void newOrderChecksVolumeLimitPricesRequestModeAndServerRefusal() throws Exception {
        terminal(USER, PASSWORD);
        // GOLD allows 10 lots and #101 holds 1 of them: the open lots count against the maximum.
        TradeExecutionActivity gold = newOrder(orderIntent("1", "1", "GOLD"));
        // 9 plus one step is 10 new lots; with #101's 1 open lot that makes 11, over the 10
        // allowed. So the step is refused and the field stays 9.
        type(gold, R.id.ed_quantity, "9");
        step(gold, "+");
        assertEquals("You Have Reach To Your Maximum Volume Limit.", takeAlert());
        assertEquals("9", t(gold, R.id.ed_quantity));
        // Typing 10 directly fails the same way: 10 + 1 = 11.
        type(gold, R.id.ed_quantity, "10");
        assertEquals("You Have Reach To Your Maximum Volume Limit.", takeAlert());
        // While the volume is over the limit, both the buy and the sell cards are disabled; going
        // back to 1 lot enables both.
        assertEquals("false false", cards(gold));
        type(gold, R.id.ed_quantity, "1");
        assertEquals("true true", cards(gold));
        // Stepping down from 1 goes below the one-lot minimum.
        step(gold, "-");
        assertEquals("You Have Reach To Your Minimum Volume Limit.", takeAlert());
        // No volume at all: the same alert, and no order.
        type(gold, R.id.ed_quantity, "");
        gold.findViewById(R.id.cvBuy).performClick();
        waitFor("the volume alert", () -> "You Have Not Enough Volume For Execute This Trade.".equals(alert()));
        takeAlert();
        // The server still has the 3 orders from the login, so the empty volume placed nothing.
        assertEquals(3, server.getOpenOrders(USER).size());
        type(gold, R.id.ed_quantity, "1");

        // Limit: buy at or below ask - freeze level (10), sell at or above bid + 10.
        ((RadioGroup) gold.findViewById(R.id.rg_group)).check(R.id.limit);
        assertEquals(View.VISIBLE, gold.findViewById(R.id.price_lay).getVisibility());
        settle(); // the quote stays while the clock stands
        waitFor("the stored quote", () -> t(gold, R.id.ask, R.id.bid).equals(
                db.getSymbolDetails("1").getAsk() + " " + db.getSymbolDetails("1").getBid()));
        // The ask and bid are parsed only after they equal the stored quote, so the limit prices
        // below are measured from the same values the form checks against.
        float ask = Float.parseFloat(t(gold, R.id.ask)), bid = Float.parseFloat(t(gold, R.id.bid));
        // ask - 9.5 misses the buy rule (ask - 10) by 0.5, so buy is disabled and sell stays
        // enabled. bid + 9.5 misses the sell rule (bid + 10) by 0.5, which gives the reverse.
        type(gold, R.id.ed_prize, price(ask - 9.5f));
        assertEquals("false true", cards(gold));
        type(gold, R.id.ed_prize, price(bid + 9.5f));
        assertEquals("true false", cards(gold));
        // performClick calls the listener even on a disabled card, so it is the form's own price
        // check that answers with the alert.
        gold.findViewById(R.id.cvSell).performClick();
        assertEquals("Please Insert Proper Limit Prize.", takeAlert());
        // ask + 100 lies well above bid + 10, a valid sell limit. The server stores it as
        // PendingLimit with TradeType 4.
        String limit = price(ask + 100);
        type(gold, R.id.ed_prize, limit);
        gold.findViewById(R.id.cvSell).performClick();
        assertEquals("4 " + limit, fields(placed(), "TradeType", "PendingLimit"));

        // GOLDMINI is in request execution: the price is asked for and sent as the rate.
        TradeExecutionActivity mini = newOrder(orderIntent("3", "1", "GOLDMINI"));
        // In request mode the market card is hidden and the request card is shown.
        assertEquals(View.GONE + " " + View.VISIBLE, mini.findViewById(R.id.cvMarket).getVisibility() + " "
                + mini.findViewById(R.id.cvRequest).getVisibility());
        mini.findViewById(R.id.cvSell).performClick();
        // Without a price the sell is stopped with a toast only.
        assertEquals("Enter Prise", ShadowToast.getTextOfLatestToast());
        type(mini, R.id.ed_prize, "62310.00");
        mini.findViewById(R.id.cvSell).performClick();
        // TradeType 6 is a request sell, and the typed price is sent as the Rate.
        assertEquals("6 62310.00", fields(placed(), "TradeType", "Rate"));

        // The server refuses (its market closed since the login): the confirmation says so.
        server.setMarketClosed(true);
        newOrder(orderIntent("2", "2", "SILVER")).findViewById(R.id.cvBuy).performClick();
        TradeConformationActivity done = open(TradeConformationActivity.class, nextStarted(TradeConformationActivity.class));
        assertEquals("Trade Unsuccessful Market is closed for SILVER.", t(done, R.id.title_text, R.id.textView1));
        // The refused buy adds nothing: 3 orders from the login plus the limit and the request
        // placed above make 5.
        assertEquals(5, server.getOpenOrders(USER).size());
    }

    @Test
    public void readOnlyAccountMayNotTrade() throws Exception {
        // Account 1002 logs in with its read-only password.
        terminal("1002", "223344");
        TradeExecutionActivity form = newOrder(orderIntent("1", "1", "GOLD"));
        form.findViewById(R.id.cvBuy).performClick();
        assertEquals("Read Only Password", takeAlert());
        // After the alert both cards are disabled and the server has no order for the account.
        assertEquals("false false", cards(form));
        assertTrue(server.getOpenOrders("1002").isEmpty());
    }

    @Test
    public void buyOnlyAccountMayNotSellAndNeedsFreeMargin() throws Exception {
        // Account 1003 may only buy.
        terminal("1003", "334455");
        TradeExecutionActivity silver = newOrder(orderIntent("2", "2", "SILVER"));
        type(silver, R.id.ed_quantity, "20");
        silver.findViewById(R.id.cvSell).performClick();
        // The sell attempt with 20 lots answers "Buy Only" and leaves the sell card disabled; the
        // buy of the same 20 lots is then placed.
        assertEquals("Buy Only", takeAlert());
        assertFalse(silver.findViewById(R.id.cvSell).isEnabled());
        silver.findViewById(R.id.cvBuy).performClick();
        placed();

        // 20 SILVER lots hold 80000 of the 100000 balance; 5 GOLD lots would need 25000.
        waitFor("the order in the terminal", TICK, () -> db.getAllOpenOrderData().size() == 1);
        settle();
        TradeExecutionActivity gold = newOrder(orderIntent("1", "1", "GOLD"));
        type(gold, R.id.ed_quantity, "5");
        gold.findViewById(R.id.cvBuy).performClick();
        // Free margin is 100000 - 80000 = 20000, less than the 25000 that 5 GOLD lots need, so the
        // buy is stopped.
        waitFor("the margin alert", () -> "You Have Not Enough Margin For Execute This Trade.".equals(alert()));
        assertEquals(1, server.getOpenOrders("1003").size());
    }

    /**
     * Sells 2 GOLD lots, then checks the trade tab: its summary, that only one polling thread runs
     * and outlives an emptied login table, the NET page, the three order lists and the details of
     * a row.
     */
    @Test
    public void tradeTabShowsSummaryNetAndOrderLists() throws Exception {
        terminal(USER, PASSWORD);
        TradeExecutionActivity form = newOrder(orderIntent("1", "1", "GOLD"));
        type(form, R.id.ed_quantity, "2");
        form.findViewById(R.id.cvSell).performClick();
        // The rate of the sell as the server recorded it; it comes back later as the sell average.
        String sold = placed().get("Rate");
        // Four orders once the sell arrives, none with a current rate of "0", so each one has had
        // its P&L computed.
        waitFor("the sell in the terminal with its P&L", TICK, () -> db.getAllOpenOrderData().size() == 4
                && db.getAllOpenOrderData().stream().noneMatch(o -> o.getStrCurrentRate().equals("0")));
        settle();

        // Selection 1 is the trade tab.
        MainActivityTerminal.setSelection(1);
        Activity trade = tab("TradeActivity");
        // The expected P&L is the sum of the stored P&L of every order. The free margin follows as
        // 500000 - 23800 = 476200.
        float pl = 0;
        for (OpenOrderModel o : db.getAllOpenOrderData()) pl += Float.parseFloat(o.getStrPandL());
        String summary = "500000.00 23800.00 " + String.format("%.2f", pl) + " 476200.00";
        waitFor("balance, margin, P&L and free margin", () ->
                summary.equals(t(trade, R.id.balance_d, R.id.margin_d, R.id.pl_d, R.id.free_margin_d)));
        // Left and shown again within one 700 ms pass: one polling thread, not two.
        MainActivityTerminal.setSelection(0);
        MainActivityTerminal.setSelection(1);
        Thread.sleep(1500);
        assertEquals(1, pollingThreads(TradeActivity.class));
        // An empty login table (as at logout) does not end the polling.
        db.getWritableDatabase().delete(DatabaseHelper.LOGIN_TABLE, null, null);
        Thread.sleep(1500);
        assertEquals(1, pollingThreads(TradeActivity.class));

        // NET: GOLD buy 1 at 62450 against the sell of 2; the SILVER limit is no position.
        waitFor("the NET row", FRAME, () -> page(trade, 0).getChildCount() == 1);
        // getNetData holds the buy side: one GOLD row at 62450.
        List<HashMap<String, String>> buys = db.getNetData();
        assertEquals("GOLD 62450.0", buys.get(0).get("Symbol") + " " + Float.parseFloat(buys.get(0).get("StrRate")));
        assertEquals(1, buys.size());
        // The net is 1 bought - 2 sold = -1 lot, which is -100gm at 100 gm a lot; the sell average
        // is the sell rate rounded to a whole number.
        assertEquals("GOLD 1 100gm 62450 2 200gm " + Math.round(Float.parseFloat(sold)) + " (-1) (-100gm)",
                t(page(trade, 0).getChildAt(0), R.id.tv_name, R.id.total_buy, R.id.buy_gram, R.id.buy_avg,
                        R.id.total_sell, R.id.sell_gram, R.id.sell_avg, R.id.net_volume, R.id.net_gram));

        // Page 1 (POSITION) holds the GOLD buy and the sell, page 2 (LIMIT) the SILVER sell limit
        // and page 3 (REQUEST) the GOLDMINI request.
        waitFor("the order lists", FRAME, () -> page(trade, 1).getChildCount() == 2
                && page(trade, 2).getChildCount() == 1 && page(trade, 3).getChildCount() == 1);
        // The first POSITION row is the sell just placed.
        assertTrue(t(page(trade, 1).getChildAt(0), R.id.tv_buy_rates).startsWith("Sell 2 : " + sold + "  ->  "));
        // Order #101 is shown as Deal No: 100101.
        View position = row(page(trade, 1), R.id.tv_orderid, "Deal No: 100101");
        assertTrue(t(position, R.id.tv_buy_rates).startsWith("Buy 1 : 62450.00  ->  "));
        assertTrue(t(page(trade, 2).getChildAt(0), R.id.tv_name, R.id.tv_buy_rates).startsWith("SILVER Sell Limit 2 : 75600.00  ->  "));
        assertTrue(t(page(trade, 3).getChildAt(0), R.id.tv_name, R.id.tv_buy_rates).startsWith("GOLDMINI Buy Request 1 : 62300.00  ->  "));

        // A tap shows the order's date and deal number.
        assertEquals(View.GONE, position.findViewById(R.id.tv_orderid).getVisibility());
        position.performClick();
        // The row is looked up again after the tap because the list may rebind its views to other
        // rows.
        waitFor("the details", FRAME, () -> row(page(trade, 1), R.id.tv_orderid, "Deal No: 100101")
                .findViewById(R.id.tv_date).getVisibility() == View.VISIBLE);
        View shown = row(page(trade, 1), R.id.tv_orderid, "Deal No: 100101");
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tv_orderid).getVisibility());
        assertEquals(order("101").getStrDateTime(), t(shown, R.id.tv_date));
    }

    /**
     * Adds a TradeFragment and a NetFragment to a bare FragmentActivity. Their views are then
     * destroyed and rebuilt while the fragments live on, and finally the fragments are removed; no
     * main-looper task may be left scheduled.
     */
    @Test
    public void tradePagesStopPollingWhenRemovedAfterTheirViewWasRebuilt() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle positions = new Bundle();
        // BUY, SELL and type are the arguments TradeFragment is given in this test.
        positions.putString("BUY", "1");
        positions.putString("SELL", "2");
        positions.putInt("type", 1);
        Fragment list = new TradeFragment(), net = new NetFragment();
        list.setArguments(positions);
        FragmentManager pages = host.getSupportFragmentManager();
        pages.beginTransaction().add(android.R.id.content, list).add(android.R.id.content, net).commitNow();
        // Views destroyed and rebuilt while the fragments live on, as on a back-stack return
        pages.beginTransaction().detach(list).detach(net).commitNow();
        pages.beginTransaction().attach(list).attach(net).commitNow();
        pages.beginTransaction().remove(list).remove(net).commitNow();
        // getNextScheduledTaskTime is zero once no delayed task is queued on the main looper, so
        // any loop the fragments posted has ended.
        waitFor("no polling left", TICK, () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    /**
     * Closes the GOLD position from the POSITION page and checks that the server, the balance, the
     * page and the history tab agree on the P&L booked.
     */
    @Test
    public void closingAPositionBooksItsProfitIntoBalanceAndHistory() throws Exception {
        terminal(USER, PASSWORD);
        MainActivityTerminal.setSelection(1);
        Activity trade = tab("TradeActivity");
        // openFromList taps the row's icon and returns the intent of the screen it starts, with
        // the order in its "data" extra.
        CloseTradeActivity close = open(CloseTradeActivity.class, openFromList(trade, 1, "GOLD"));
        assertEquals("GOLD 62450.00 1", t(close, R.id.product_name, R.id.product_rate, R.id.product_lot));
        close.findViewById(R.id.b_close).performClick();
        confirm("Do You Want To Close Order?");
        waitFor("the close", () -> "Your Order is Closed Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(close.isFinishing());
        assertFalse(server.getOpenOrders(USER).stream().anyMatch(o -> o.get("OpenOrderID").equals("101")));

        // The server balance is formatted with two decimals in the US locale, as the tab is
        // expected to show it.
        String balance = String.format(Locale.US, "%.2f", server.getBalance(USER));
        waitFor("the order to leave POSITION and the new balance", TICK, () -> order("101") == null
                && page(trade, 1).getChildCount() == 0 && balance.equals(t(trade, R.id.balance_d)));
        MainActivityTerminal.setSelection(2);
        Activity history = tab("HistoryActivity");
        waitFor("the close in today's history", FRAME, () -> row(page(history, 0), R.id.tv_name, "GOLD") != null);
        View closed = row(page(history, 0), R.id.tv_name, "GOLD");
        String pl = t(closed, R.id.tv_pandl);
        // The starting 500000 plus the P&L of the history row equals the server balance, within
        // 0.001.
        assertEquals(500000 + Double.parseDouble(pl), server.getBalance(USER), 0.001);
        // With only one close today, the total profit of the history equals that row's P&L.
        assertEquals(pl, t(history, R.id.profit_d));
        assertEquals("Deal No: 100101", t(closed, R.id.tv_orderid));
        assertTrue(t(closed, R.id.tv_buy_rates).startsWith("Buy 1 62450.00  ->  "));
    }

    /**
     * Deletes the GOLDMINI request from the REQUEST page.
     */
    @Test
    public void deletingARequestRemovesIt() throws Exception {
        terminal(USER, PASSWORD);
        MainActivityTerminal.setSelection(1);
        Activity trade = tab("TradeActivity");
        DeleteTradeActivity delete = open(DeleteTradeActivity.class, openFromList(trade, 3, "GOLDMINI"));
        assertEquals("DELETE REQUEST GOLDMINI 62300.00 1", t(delete, R.id.head, R.id.product_name, R.id.product_rate, R.id.product_lot));
        delete.findViewById(R.id.b_delete).performClick();
        confirm("Do You Want To Delete Your Order?");
        waitFor("the delete", () -> "Your Order is Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(delete.isFinishing());
        // 3 orders - 1 deleted = 2 left on the server; order #103 must also leave the database and
        // the page.
        assertEquals(2, server.getOpenOrders(USER).size());
        waitFor("the request to leave REQUEST", TICK, () -> order("103") == null && page(trade, 3).getChildCount() == 0);
    }

    /**
     * Edits the SILVER sell limit within its price and lot rules, then checks that a closed market
     * blocks UPDATE, and finally deletes the limit.
     */
    @Test
    public void updatingAndDeletingALimit() throws Exception {
        terminal(USER, PASSWORD);
        MainActivityTerminal.setSelection(1);
        Intent limitRow = openFromList(tab("TradeActivity"), 2, "SILVER");
        UpdateDeleteTradeActivity update = open(UpdateDeleteTradeActivity.class, limitRow);
        assertEquals("SILVER 75600.00 2", t(update, R.id.product_name, R.id.product_rate, R.id.product_lot));
        // The current-rate field must first show the stored SILVER bid, the value the rules below
        // are measured from.
        waitFor("the current bid", () -> t(update, R.id.product_current_rate).equals(db.getSymbolDetails("2").getBid()));
        float bid = Float.parseFloat(t(update, R.id.product_current_rate));
        View button = update.findViewById(R.id.b_update);

        // A sell limit stays at least the freeze level (20) above the bid; lots within 1..20.
        type(update, R.id.product_rate, price(bid + 19));
        assertFalse(button.isEnabled());
        String limit = price(bid + 100);
        type(update, R.id.product_rate, limit);
        assertTrue(button.isEnabled());
        // 21 lots is over the 20 allowed, so the alert shows and UPDATE is disabled.
        type(update, R.id.product_lot, "21");
        assertEquals("You Have Not Enough Volume For Execute This Trade. Please Enter proper Volume.", takeAlert());
        assertFalse(button.isEnabled());
        // A price typed again, from a lone ".", does not open UPDATE for that lot.
        type(update, R.id.product_rate, ".");
        type(update, R.id.product_rate, limit);
        assertFalse(button.isEnabled());
        // The new lot replaces the order's own 2 lots: 19 with nothing else open on SILVER is within 20.
        type(update, R.id.product_lot, "19");
        assertTrue(button.isEnabled());
        // 3 lots is also within the range, and it is the lot that gets sent.
        type(update, R.id.product_lot, "3");
        assertTrue(button.isEnabled());
        button.performClick();
        confirm("Do You Want To Update Your Pending Order Request?");
        waitFor("the update", () -> "Your Order is Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.isFinishing());
        // serverOrder trims the deal string; the order with deal 100102 now holds the new limit
        // and 3 lots.
        assertEquals(limit + " 3", fields(serverOrder("100102"), "PendingLimit", "Volume"));

        // With the market closed no price opens UPDATE.
        SessionManager session = new SessionManager(terminal);
        // The flag is set in the session preferences before a fresh screen opens, and it is set
        // back to "0" before the delete below.
        session.setPrefrences("is_market_closed", "1");
        UpdateDeleteTradeActivity closed = open(UpdateDeleteTradeActivity.class, limitRow);
        waitFor("the current bid", () -> !t(closed, R.id.product_current_rate).isEmpty());
        type(closed, R.id.product_rate, price(Float.parseFloat(t(closed, R.id.product_current_rate)) + 100));
        assertFalse(closed.findViewById(R.id.b_update).isEnabled());
        session.setPrefrences("is_market_closed", "0");

        // A fresh screen from the same row intent; its b_close button deletes the pending order.
        open(UpdateDeleteTradeActivity.class, limitRow).findViewById(R.id.b_close).performClick();
        confirm("Do You Want To Delete Your Pending Order Request?");
        waitFor("the delete", () -> "Your Order is Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.getOpenOrders(USER).stream().anyMatch(o -> o.get("OpenOrderID").equals("102")));
    }

    /**
     * Checks the history tab's default range, which is today, and its totals after a fetch and a
     * search that overlap. It then moves the start date back to yesterday with the date picker and
     * checks the wider totals and rows.
     */
    @Test
    public void historyTotalsFollowTheDateRange() throws Exception {
        terminal(USER, PASSWORD);
        MainActivityTerminal.setSelection(2);
        Activity history = tab("HistoryActivity");
        // today is formatted before the calendar is moved back a day, so one Calendar gives both
        // dates.
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar yesterday = Calendar.getInstance();
        String today = day.format(yesterday.getTime());
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today + " " + today, t(history, R.id.s_date_P, R.id.e_date_P));
        // The fetch the tab starts on resume, and a search tapped while it runs: each row comes once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        history.findViewById(R.id.search).performClick();
        settle();
        // Today: the deposit of 25000 and the withdrawal of 5000, no trades.
        waitFor("today's totals", FRAME, () -> "0.00 25000.00 5000.00".equals(t(history, R.id.profit_d, R.id.deposite_d,
                R.id.withdrawal_d)) && page(history, 0).getChildCount() == 2 && page(history, 1).getChildCount() == 0);

        history.findViewById(R.id.s_date_P).performClick();
        // Tapping the start field opens a DatePickerDialog. Setting yesterday, pressing OK and
        // idling writes the date into s_date_P.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day.format(yesterday.getTime()), t(history, R.id.s_date_P));
        history.findViewById(R.id.search).performClick();
        // From yesterday the GOLD sell closed at +1200 and the deleted SILVER buy limit join in;
        // the withdrawal of three days ago stays out.
        waitFor("yesterday's history", FRAME, () -> "1200.00 25000.00 5000.00".equals(t(history, R.id.profit_d,
                R.id.deposite_d, R.id.withdrawal_d)) && page(history, 0).getChildCount() == 3 && page(history, 1).getChildCount() == 1);
        // Page 1 holds the deleted SILVER buy limit with both of its rates. Page 0 holds the two
        // cash rows and the GOLD close, 3 rows in all.
        assertEquals("SILVER Buy Limit 1 73000.00  ->  74950.00", t(page(history, 1).getChildAt(0), R.id.tv_name, R.id.tv_buy_rates));
        View gold = row(page(history, 0), R.id.tv_name, "GOLD");
        // 62600 - 62480 = 120 points on 1 lot at contract 10 gives 1200.
        assertEquals("Sell 1 62600.00  ->  62480.00 1200.00", t(gold, R.id.tv_buy_rates, R.id.tv_pandl));
        gold.performClick();
        waitFor("the details", FRAME, () -> row(page(history, 0), R.id.tv_name, "GOLD")
                .findViewById(R.id.tv_orderid).getVisibility() == View.VISIBLE);
        // The details show yesterday's date with the close time, and deal 100091.
        assertEquals(day.format(yesterday.getTime()) + " 12:30:00 Deal No: 100091",
                t(row(page(history, 0), R.id.tv_name, "GOLD"), R.id.tv_date, R.id.tv_orderid));
    }

    /**
     * Waits until the P&L rules have held at two different GOLD bids, which shows that the loop
     * recomputes as quotes move.
     */
    @Test
    public void profitAndLossFollowTheRates() throws Exception {
        terminal(USER, PASSWORD);
        Set<String> bids = new HashSet<>();
        waitFor("P&L at two GOLD bids", Duration.ofMillis(100), () -> {
            // GOLD's profit mode other than 1 (the 7-s reload would bring back the server's 1)
            db.getWritableDatabase().execSQL("UPDATE " + DatabaseHelper.SYMBOL_DETAILS_TABLE + " SET profit_calculation = '0' WHERE symbol_id = '1'");
            // The orders are read again on each pass because the loop rewrites them in the
            // database.
            OpenOrderModel buy = order("101"), sellLimit = order("102"), request = order("103");
            String bid = db.getSymbolDetails("1").getBid();
            // A position: the bid it would close at and (bid - 62450) x 1 lot x contract 10;
            // pending orders: the rate of their side and no P&L.
            if (bid.equals(buy.getStrCurrentRate())
                    && Math.abs(Float.parseFloat(buy.getStrPandL()) - (Float.parseFloat(bid) - 62450) * 10) < 0.01
                    && sellLimit.getStrCurrentRate().equals(db.getSymbolDetails("2").getBid()) && sellLimit.getStrPandL().equals("0")
                    && request.getStrCurrentRate().equals(db.getSymbolDetails("3").getAsk()) && request.getStrPandL().equals("0"))
                bids.add(bid);
            // The HashSet keeps only distinct bids, so a size of 2 means the values followed a
            // change of the quote.
            return bids.size() == 2;
        });
    }

    // ---- helpers ----

    @After
    public void destroyScreens() {
        // Reversed so that screens opened later, such as forms over the terminal, are destroyed
        // before the ones beneath them.
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    /**
     * Builds the activity through its whole start and records the controller for destroyScreens.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private void terminal(String user, String password) throws Exception {
        this.user = user;
        // login from the base class supplies the intent for the terminal after signing in with
        // these credentials.
        terminal = open(MainActivityTerminal.class, login(user, password));
        db = ApplicationController.getDBHelperObj();
        settle();
    }

    /** Runs the app until no task or reply is pending and every tradable symbol has a quote. */
    private void settle() throws Exception {
        // AsyncTask's shared pool; an active count of 0 means no background task is running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the terminal to settle with quotes", Duration.ofMillis(100), () -> {
            if (pool.getActiveCount() != 0 || !shadowOf(Looper.getMainLooper()).isIdle()) return false;
            // Ids 1, 2 and 3 are GOLD, SILVER and GOLDMINI in these tests; an empty ask means the
            // symbol has no quote yet.
            for (String id : new String[]{"1", "2", "3"}) if (db.getSymbolDetails(id).getAsk().isEmpty()) return false;
            return true;
        });
    }

    private Activity tab(String tag) {
        // Idling first runs posted work so that the tab's activity exists before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return terminal.getLocalActivityManager().getActivity(tag);
    }

    private TradeExecutionActivity newOrder(Intent intent) throws Exception {
        TradeExecutionActivity form = open(TradeExecutionActivity.class, intent);
        // The form counts as ready only when the scroll view is visible and the volume field is
        // filled.
        waitFor("the order form", () -> form.findViewById(R.id.scroll).getVisibility() == View.VISIBLE
                && !t(form, R.id.ed_quantity).isEmpty());
        return form;
    }

    private static Intent orderIntent(String symbolId, String securityId, String title) {
        // The same extras the quote adapter sends, so a form can be opened without tapping a quote
        // row.
        return new Intent(RuntimeEnvironment.getApplication(), TradeExecutionActivity.class)
                .putExtra("symbol_id2", symbolId).putExtra("security_id2", securityId).putExtra("title", title);
    }

    /** Clicks the volume button "+" or "-". */
    private static void step(Activity form, String sign) {
        // The + and - buttons are siblings of the volume field, and each Button whose text equals
        // the sign is clicked.
        ViewGroup line = (ViewGroup) form.findViewById(R.id.ed_quantity).getParent();
        for (int i = 0; i < line.getChildCount(); i++) {
            View v = line.getChildAt(i);
            if (v instanceof Button && sign.contentEquals(((Button) v).getText())) v.performClick();
        }
    }

    private static String cards(Activity form) {
        // "buy sell" as true/false, for example "false true" when only sell is enabled.
        return form.findViewById(R.id.cvBuy).isEnabled() + " " + form.findViewById(R.id.cvSell).isEnabled();
    }

    /** The icon of the symbol's row on a Trade page (1 POSITION, 2 LIMIT, 3 REQUEST): the intent of the screen it opens. */
    private Intent openFromList(Activity trade, int page, String symbol) throws Exception {
        // hasOnClickListeners waits until the icon is bound to its order, not just laid out.
        waitFor("the " + symbol + " row", FRAME, () -> row(page(trade, page), R.id.tv_name, symbol)
                .findViewById(R.id.add_edit_delete).hasOnClickListeners());
        row(page(trade, page), R.id.tv_name, symbol).findViewById(R.id.add_edit_delete).performClick();
        // The intent is taken from the started queue; its "data" must be the order of the tapped
        // symbol.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(symbol, ((OpenOrderModel) next.getSerializableExtra("data")).getStrSymbolName());
        return next;
    }

    /**
     * Drains every started intent and keeps the last one for the given class; the other intents
     * are discarded.
     */
    private Intent nextStarted(Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    /** The server's order that the confirmation screen now opening reports. */
    private Map<String, String> placed() throws Exception {
        return serverOrder(nextStarted(TradeConformationActivity.class).getStringExtra("String_traderesponse"));
    }

    /**
     * A missing key is joined as "null", so a wrong field name fails the comparison instead of
     * throwing.
     */
    private static String fields(Map<String, String> row, String... keys) {
        StringJoiner all = new StringJoiner(" ");
        for (String key : keys) all.add(row.get(key));
        return all.toString();
    }

    private Map<String, String> serverOrder(String deal) {
        // Fails the test with the deal in the message when the user has no open order with that
        // DealNo.
        for (Map<String, String> o : server.getOpenOrders(user)) if (o.get("DealNo").equals(deal.trim())) return o;
        throw new AssertionError("no open order with deal " + deal + " on the server");
    }

    /**
     * null when the local database has no order with that id, which lets tests wait for an order
     * to leave.
     */
    private OpenOrderModel order(String id) {
        for (OpenOrderModel o : db.getAllOpenOrderData()) if (o.getStrOrderID().equals(id)) return o;
        return null;
    }

    private static RecyclerView page(Activity screen, int i) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The pager's child count guards against asking for a page whose view has not been added
        // yet.
        if (pager.getChildCount() <= i) throw new IllegalStateException("page " + i + " not there yet");
        // instantiateItem returns the fragment that already exists for a page, and its rvHistory
        // list is what the test reads.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.rvHistory);
    }

    private static View row(RecyclerView list, int id, String text) {
        // Only laid-out children are searched, so a row off screen is not found; the tall h1200dp
        // screen keeps the short lists fully laid out.
        for (int i = 0; i < list.getChildCount(); i++) if (text.equals(t(list.getChildAt(i), id))) return list.getChildAt(i);
        return null;
    }

    private static String t(Object in, int... ids) {
        StringJoiner all = new StringJoiner(" ");
        for (int id : ids) {
            // Works on an activity or on a view; each id must name a TextView.
            View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
            all.add(((TextView) v).getText());
        }
        return all.toString();
    }

    /** The live threads now running a polling loop of this screen (an inner class of it). */
    private static long pollingThreads(Class<?> screen) {
        // Counts the threads whose stack has a frame from an inner class of the screen, which is
        // how the polling loops are spotted.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(screen.getName() + "$"))).count();
    }

    private static String price(float value) {
        // The US locale keeps '.' as the decimal point, whatever the default locale is.
        return String.format(Locale.US, "%.2f", value);
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null when the latest dialog is not an AlertDialog or is no longer showing, so an alert
        // that was dismissed is not read again.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String takeAlert() {
        String message = alert();
        // Dismissed after reading, so the next alert() call sees only a new alert.
        if (message != null) ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    private static void confirm(String message) {
        // The alert must carry this message; its positive button is then pressed, and idling runs
        // the work the press posts.
        assertEquals(message, alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
