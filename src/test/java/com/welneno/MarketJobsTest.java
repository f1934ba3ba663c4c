/*
 * Robolectric tests that drive the terminal's Quotes, remove-symbol and add-symbol screens, symbol
 * details, settings, password change and updates against the broker server the base class starts
 * before each test. Each test opens the terminal through terminal(), which logs in and polls until
 * the app's database holds the three visible symbols, their securities and open orders. Tab
 * screens are then fetched from the terminal's LocalActivityManager by tag. Because the app's
 * background tasks talk to the server, checks run in waitFor loops that idle the main looper,
 * often moving its clock by POLL, until views and stored rows settle. Helpers read text, checkbox
 * states and names from views, RecyclerView rows and the app database.
 */
package com.welneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welneno.adapters.TerminalRateAdapter;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.terminal_activity.MainActivityTerminal;
import com.welneno.terminal_activity.SettingsActivity;
import com.welneno.terminal_activity.SymbolAddActivity;
import com.welneno.terminal_activity.SymbolDetailsActivity;
import com.welneno.terminal_activity.SymbolEditActivity;
import com.welneno.terminal_activity.TradeExecutionActivity;
import com.welneno.terminal_activity.UpdatesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import broker.BrokerServer;

/** Jobs 7-10, 17, 18: quotes, add and remove symbols, symbol details, settings, updates (news). */
public class MarketJobsTest extends JobTest {

    /**
     * Clock step per waitFor pass: 700 ms, so a 7-second timer in the app fires after ten passes
     * (7000 / 700).
     */
    private static final Duration POLL = Duration.ofMillis(700);
    /**
     * The three symbols expected on screen, in the order the lists show them; several waits
     * compare whole rows against this list.
     */
    private static final List<String> ALL = Arrays.asList("GOLD", "SILVER", "GOLDMINI");

    @Test
    public void quotesListLiveRatesAndTapOpensNewOrder() throws Exception {
        // terminal() rather than openTerminal(), because these checks also need the securities'
        // lot data to be stored.
        MainActivityTerminal terminal = terminal();
        Activity quotes = tab(terminal, "QuotesActivity");
        RecyclerView rates = quotes.findViewById(R.id.liverates);
        // COPPER's display flag is False. Rows: bid, ask, spread = ask - bid, high, low, time.
        waitFor("three advanced rate rows", POLL, () -> {
            // Until exactly these three names are shown in order, the lambda returns false and the
            // loop polls again.
            if (!names(rates, R.id.product).equals(ALL)) return false;
            String[] spreads = {"Spread : 25.00", "Spread : 40.00", "Spread : 30.00"};
            for (int i = 0; i < 3; i++) {
                View row = rates.getChildAt(i);
                // The spread is recomputed from the displayed bid and ask. For example, an ask of
                // 61025.00 and a bid of 61000.00 give 25.00, which the expected "Spread : 25.00"
                // must end with.
                double spread = Double.parseDouble(text(row, R.id.ask)) - Double.parseDouble(text(row, R.id.bid));
                // Any one mismatch keeps the loop waiting: the exact spread text, decimal High and
                // Low values, an HH:mm:ss time, and the advanced layout shown, since advanced view
                // is the default.
                if (!text(row, R.id.spread).equals(spreads[i]) || !spreads[i].endsWith(String.format(Locale.US, "%.2f", spread))
                        || !text(row, R.id.high).matches("High : \\d+\\.\\d+") || !text(row, R.id.low).matches("Low : \\d+\\.\\d+")
                        || !text(row, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d")
                        || row.findViewById(R.id.isAdvance_lay).getVisibility() != View.VISIBLE) return false;
            }
            // and stored (the symbol table's bids start empty)
            for (SymbolDetailsModel s : db().getMainSymbolDetailsData("true")) Double.parseDouble(s.getBid());
            return true;
        });
        // Once rates are shown, the no-symbol text stays hidden.
        assertEquals(View.GONE, quotes.findViewById(R.id.tvSymbolNotAvailable).getVisibility());

        // row() waits for layout so the row has an adapter position and the click reaches the
        // adapter.
        row(rates, 0).performClick();
        // The shadow records started intents; this call takes the oldest one and removes it.
        Intent order = shadowOf(quotes).getNextStartedActivity();
        assertEquals(TradeExecutionActivity.class.getName(), order.getComponent().getClassName());
        // The intent carries the first row's symbol id and its name for the order screen.
        assertEquals("1", order.getStringExtra("symbol_id2"));
        assertEquals("GOLD", order.getStringExtra("title"));
    }

    @Test
    public void rateColoursFollowStatusAndClosedMarketRefusesNewOrder() throws Exception {
        MainActivityTerminal terminal = terminal();
        Activity quotes = tab(terminal, "QuotesActivity");
        // Bid and ask take the colour of Status, also when a row is rebound with another one.
        List<SymbolDetailsModel> models = new ArrayList<>();
        // Models are built in the test rather than fetched from the server, one for each status
        // value.
        for (String status : new String[]{"up", "down", "eq"}) {
            SymbolDetailsModel s = new SymbolDetailsModel();
            s.setStatus(status);
            s.setBid("99.50");
            s.setAsk("100.00");
            models.add(s);
        }
        // Raw types let the test call onBindViewHolder with a plain ViewHolder without naming the
        // adapter's holder class.
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = new TerminalRateAdapter(quotes, models);
        int up = ContextCompat.getColor(quotes, R.color.high_color), down = ContextCompat.getColor(quotes, R.color.low_color),
                eq = ContextCompat.getColor(quotes, R.color.blk);
        int[] expected = {up, down, eq};
        // One holder is created and reused for every bind, so each bind has to overwrite the
        // colours and texts the previous bind left.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((ViewGroup) quotes.findViewById(R.id.liverates), 0);
        for (int i = 0; i < 3; i++) {
            adapter.onBindViewHolder(holder, i);
            assertEquals(models.get(i).getStatus(), expected[i], ((TextView) holder.itemView.findViewById(R.id.bid)).getCurrentTextColor());
            assertEquals(models.get(i).getStatus(), expected[i], ((TextView) holder.itemView.findViewById(R.id.ask)).getCurrentTextColor());
        }
        // A "--" bid has no spread; the rest of the row is still bound, not left from the row before.
        models.get(0).setBid("--");
        models.get(0).setHigh("100.20");
        // Row 0 still has status "up", but its bid is now "--".
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Spread : -- High : 100.20", text(holder.itemView, R.id.spread) + " " + text(holder.itemView, R.id.high));
        // As asserted, the "--" bid takes the eq colour, while the ask keeps the up colour of the
        // row's status.
        assertEquals(eq, ((TextView) holder.itemView.findViewById(R.id.bid)).getCurrentTextColor());
        assertEquals(up, ((TextView) holder.itemView.findViewById(R.id.ask)).getCurrentTextColor());

        // The server closes the market; the next 7-s re-login brings the flag; a tap gives the alert.
        server.setMarketClosed(true);
        // Reads the same preferences the app writes, so it sees the flag the re-login stores.
        SessionManager session = new SessionManager(terminal);
        // A 1-second step brings the 7-second re-login within about seven passes.
        waitFor("the re-login's market-closed flag", Duration.ofSeconds(1), () -> session.getPrefrence("is_market_closed", "").equals("1"));
        // Waits again until the three rows are shown before tapping.
        RecyclerView rates = rateRows(quotes);
        row(rates, 0).performClick();
        // Null means the tap started no order screen.
        assertNull(shadowOf(quotes).getNextStartedActivity());
        // The alert text is read from the decor view of the most recently shown dialog.
        assertEquals("Market is Closed. Please Contact to admin", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void removeSymbolsThenAddOneBack() throws Exception {
        MainActivityTerminal terminal = terminal();
        RecyclerView rates = rateRows(tab(terminal, "QuotesActivity"));

        // The edit button starts SymbolEditActivity; next() takes that intent and checks its
        // class.
        terminal.findViewById(R.id.edit).performClick();
        // The screen is built by hand from the recorded intent, because Robolectric does not
        // launch started activities.
        ActivityController<SymbolEditActivity> edit = Robolectric.buildActivity(SymbolEditActivity.class, next(terminal, SymbolEditActivity.class)).setup();
        RecyclerView editList = edit.get().findViewById(R.id.add_edit);
        waitFor("the remove list", POLL, () -> names(editList, R.id.edit_product).equals(ALL));
        // Tick SILVER and GOLDMINI (GOLD ticked, then unticked) and delete.
        for (int row : new int[]{1, 2, 0, 0}) {
            row(editList, row).performClick();
            // Idling after each click lets any refill finish, so row() can check positions before
            // the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(false, true, true), checks(editList));
        edit.get().findViewById(R.id.delete).performClick();
        // The stored flags change at once, checked without waiting; both lists refresh later,
        // hence the waitFor below.
        assertEquals(Arrays.asList("GOLD"), visible());
        waitFor("GOLD alone in both lists", POLL, () -> names(editList, R.id.edit_product).equals(Arrays.asList("GOLD"))
                && names(rates, R.id.product).equals(Arrays.asList("GOLD")));
        // After the refill, GOLD's checkbox comes back unticked.
        assertEquals(Arrays.asList(false), checks(editList));
        // The last one: both screens say nothing is there.
        row(editList, 0).performClick();
        edit.get().findViewById(R.id.delete).performClick();
        // The Quotes tab is fetched again to read its not-available text.
        TextView noQuotes = tab(terminal, "QuotesActivity").findViewById(R.id.tvSymbolNotAvailable);
        // All three conditions must hold together: the Quotes message shown, the rate list gone,
        // and the edit screen's own message shown.
        waitFor("the not-available texts", POLL, () -> noQuotes.getVisibility() == View.VISIBLE && rates.getVisibility() == View.GONE
                && edit.get().findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("Currently no symbol is available.", noQuotes.getText().toString());
        assertEquals("No symbol is available to remove.", text(edit.get(), R.id.no_data));
        edit.destroy();

        terminal.findViewById(R.id.add).performClick();
        // The add button likewise starts SymbolAddActivity, built here from its intent.
        ActivityController<SymbolAddActivity> add = Robolectric.buildActivity(SymbolAddActivity.class, next(terminal, SymbolAddActivity.class)).setup();
        RecyclerView addList = add.get().findViewById(R.id.add_edit);
        // With no symbol visible, the add list offers all three.
        waitFor("the add list", POLL, () -> names(addList, R.id.add_product).equals(ALL));
        // The add icon in row 1 adds SILVER.
        row(addList, 1).findViewById(R.id.img_add).performClick();
        // SILVER leaves the add list and becomes the only row in Quotes, whose list is shown
        // again.
        waitFor("SILVER back in Quotes", POLL, () -> names(addList, R.id.add_product).equals(Arrays.asList("GOLD", "GOLDMINI"))
                && rates.getVisibility() == View.VISIBLE && names(rates, R.id.product).equals(Arrays.asList("SILVER")));
        assertEquals(Arrays.asList("SILVER"), visible());
        add.destroy();
    }

    @Test
    public void longPressOnQuoteShowsSymbolDetails() throws Exception {
        MainActivityTerminal terminal = terminal();
        Activity quotes = tab(terminal, "QuotesActivity");
        RecyclerView rates = rateRows(quotes);
        // performLongClick returns true only when a listener handled the press.
        assertTrue(row(rates, 1).performLongClick());
        Intent intent = next(quotes, SymbolDetailsActivity.class);
        // The details screen gets SILVER's id 2 under its own extra key, which differs from the
        // one the order screen uses.
        assertEquals("2", intent.getStringExtra("Symbol_id1"));

        SymbolDetailsActivity details = Robolectric.buildActivity(SymbolDetailsActivity.class, intent).setup().get();
        // With no step given, waitFor still idles the looper each pass, so the details request can
        // finish.
        waitFor("SILVER's details", () -> text(details, R.id.symbol_name).equals("SILVER"));
        // ids and shown are paired by index, 15 of each; each value is displayed with a ":  "
        // prefix, except the trading-hours cells.
        int[] ids = {R.id.contractsize_d, R.id.margininitial_d, R.id.marginmantinace_d, R.id.marginhedge_d, R.id.marginpercentage_d,
                R.id.trade_d, R.id.execcution_D, R.id.discription_d, R.id.gram_d, R.id.profit_d,
                R.id.sunday_q, R.id.sunday_t, R.id.monday_q, R.id.friday_t, R.id.saturday_q};
        String[] shown = {":  1", ":  4000", ":  3000", ":  0", ":  100", ":  Full", ":  Market",
                ":  Silver 999 per kg, 1 kg lot", ":  1000", ":  1", "Closed", "Closed", "09:00-23:30", "09:00-23:30", "Closed"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(details, ids[i]));

        // no server: a toast says so, and the screen does not fall over on the missing record
        server.stop();
        // A second details screen, built from the same intent while the server is down.
        Robolectric.buildActivity(SymbolDetailsActivity.class, intent).setup();
        waitFor("the failure", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsShowProfileAndSymbolsAndStoreTheAdvancedView() throws Exception {
        MainActivityTerminal terminal = terminal();
        RecyclerView rates = rateRows(tab(terminal, "QuotesActivity"));
        // The settings button switches the tab host to index 3.
        terminal.findViewById(R.id.btnSetting).performClick();
        waitFor("the settings tab", () -> terminal.getTabHost().getCurrentTab() == 3);
        // Tag lookup returns a plain Activity; the cast gives access to the settings screen's
        // views.
        SettingsActivity settings = (SettingsActivity) tab(terminal, "SettingsActivity");

        int[] ids = {R.id.name_d, R.id.c_name_d, R.id.contact_d, R.id.email_d, R.id.address_d, R.id.c_id_d, R.id.editText};
        // Paired by index with ids; the last field, editText, shows the current password.
        String[] shown = {"Ramesh Patel", "Shree Bullion Traders", "9876543210", "ramesh@example.com", "12 Ratan Pol, Manek Chowk", "1001", "123456"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(settings, ids[i]));
        // Symbol, security's minimum lots, symbol's maximum lots, security's maximum lots.
        ListView table = settings.findViewById(R.id.listView1);
        // Each row lists the symbol, the security's minimum lots, the symbol's maximum lots and
        // the security's maximum lots.
        String[][] rows = {{"GOLD", "1", "10", "10"}, {"SILVER", "1", "20", "20"}, {"GOLDMINI", "1", "5", "10"}};
        // One row for each visible symbol.
        assertEquals(3, table.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView inflates a fresh row each time, so rows can be read
            // without laying out the ListView.
            View row = table.getAdapter().getView(i, null, table);
            assertEquals(Arrays.asList(rows[i]), Arrays.asList(text(row, R.id.list_header1), text(row, R.id.list_header2),
                    text(row, R.id.list_header3), text(row, R.id.list_header4)));
        }

        // Advanced view is on until unchecked; unchecked is stored and Quotes turns compact.
        CheckBox advanced = settings.findViewById(R.id.checkBox1);
        assertTrue(advanced.isChecked());
        // Unchecking stores "false" as a string preference.
        advanced.performClick();
        assertEquals("false", new SessionManager(settings).getPrefrence("is_advance", ""));
        // Returning to Quotes makes its list bind compact rows.
        terminal.findViewById(R.id.btnQuotes).performClick();
        // The compact row shows product1 and hides the product name, the time and the advanced
        // layout.
        waitFor("compact rows", POLL, () -> {
            View row = rates.getChildAt(0);
            return text(row, R.id.product1).equals("GOLD") && row.findViewById(R.id.product1).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.product).getVisibility() == View.GONE
                    && row.findViewById(R.id.time).getVisibility() == View.GONE
                    && row.findViewById(R.id.isAdvance_lay).getVisibility() == View.GONE;
        });
    }

    @Test
    public void changePasswordChecksThenKeepsTheSessionOnTheNewOne() throws Exception {
        MainActivityTerminal terminal = terminal();
        // setSelection is static and switches the tab host of the terminal that is open.
        MainActivityTerminal.setSelection(3);
        // tab() returns null until the tab's activity has been created.
        waitFor("the settings tab", () -> tab(terminal, "SettingsActivity") != null);
        SettingsActivity settings = (SettingsActivity) tab(terminal, "SettingsActivity");
        // The forSnack view is passed to changePass as the clicked view.
        View change = settings.findViewById(R.id.forSnack);

        // A four-letter password is refused before any server call.
        type(settings, R.id.editText, "abcd");
        settings.changePass(change);
        waitFor("the short-password message", POLL, () -> shows(settings.getWindow().getDecorView(), "Please Insert Valid Password"));
        // Entering the current password is refused as unchanged.
        type(settings, R.id.editText, PASSWORD);
        settings.changePass(change);
        waitFor("the unchanged-password message", POLL, () -> shows(settings.getWindow().getDecorView(), "Please Insert New Password"));
        // The server refuses a password with its field separator.
        type(settings, R.id.editText, "abc~def");
        settings.changePass(change);
        waitFor("the refusal", () -> ShadowToast.showedToast("Please Try Again For Change Password....."));
        // The server's stored password is still the old one after the refusal.
        assertEquals(PASSWORD, server.getPassword(USER));

        type(settings, R.id.editText, "654321");
        settings.changePass(change);
        waitFor("the change", () -> ShadowToast.showedToast("Your Password Changed Successfully....."));
        assertEquals("654321", server.getPassword(USER));
        // The session's saved credentials now hold the new password as well.
        assertEquals("654321", new SessionManager(settings).getSavedUser("password"));
        // The 7-s re-login now sends the new password: its account row arrives and the user stays in.
        waitFor("a re-login with the new password", Duration.ofSeconds(1),
                () -> db().getUserColumn(DatabaseHelper.LOGIN_TABLE, "password").equals("654321"));
        // The re-login succeeded, so the terminal was not finished.
        assertFalse(terminal.isFinishing());
    }

    @Test
    public void updatesListNewsOrSayNoneIsAvailable() throws Exception {
        MainActivityTerminal terminal = terminal();
        // Index 4 selects the updates tab, registered under the tag "Updates".
        MainActivityTerminal.setSelection(4);
        waitFor("the updates tab", () -> tab(terminal, "Updates") != null);
        Activity updates = tab(terminal, "Updates");
        ListView news = updates.findViewById(R.id.commonList);
        // The adapter is set once the news has loaded; until then getAdapter() is null, the call
        // throws, and waitFor keeps trying.
        waitFor("three news items", () -> news.getAdapter().getCount() == 3);
        assertEquals(View.GONE, updates.findViewById(R.id.no_data).getVisibility());
        // Newest first; the description's HTML is rendered; day, month and year on three lines.
        SimpleDateFormat day = new SimpleDateFormat("dd'\n'MMM'\n'yyyy", Locale.US);
        // Dates are computed when the test runs: today, then now minus 86400000 ms (24 hours),
        // then a fixed date.
        String[][] items = {{"Market timings", "Bullion trading is open Monday to Friday, 09:00 to 23:30.", day.format(new Date())},
                {"Margin update", "Initial margin for GOLD stays at 5000 per lot.", day.format(new Date(System.currentTimeMillis() - 86400000L))},
                {"Welcome", "Welcome to the Welneno trading terminal.", "15\nJan\n2025"}};
        for (int i = 0; i < 3; i++) {
            View row = news.getAdapter().getView(i, null, news);
            assertEquals(items[i][0], text(row, R.id.title));
            assertEquals(items[i][1], text(row, R.id.desc).trim());
            assertEquals(items[i][2], text(row, R.id.monthOnly));
        }

        // A server with no news.
        Path data = Files.createTempDirectory(new File("target").toPath(), "broker-data");
        // Every data file is copied first, so only the news file differs.
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), data.resolve(f.getName()));
        // Only the header line remains, so the news list has no rows.
        Files.write(data.resolve("news.txt"), "DateTime~Title~Description\n".getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property is set only around start and cleared in finally, even if start throws, so
        // it does not reach later tests.
        System.setProperty("broker.data", data.toString());
        try {
            server = BrokerServer.start();
        } finally {
            System.clearProperty("broker.data");
        }
        // A standalone updates screen, built outside the terminal, against the new server.
        Activity none = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
        waitFor("the not-available text", () -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("No updates available", text(none, R.id.no_data));
        // With no news, no adapter is ever set on the list.
        assertNull(((ListView) none.findViewById(R.id.commonList)).getAdapter());
    }

    // ---- helpers ----

    /** openTerminal with a moving clock: the start's two concurrent loads may sweep rows the 7-s re-login brings back. */
    private static MainActivityTerminal terminal() throws Exception {
        // Builds the terminal from the intent that login() returns.
        MainActivityTerminal terminal = Robolectric.buildActivity(MainActivityTerminal.class, login(USER, PASSWORD)).setup().get();
        waitFor("symbols, securities and open orders", POLL, () -> {
            List<SymbolDetailsModel> symbols = db().getMainSymbolDetailsData("true");
            for (SymbolDetailsModel s : symbols) {
                // An empty minimum-lots value means that symbol's security has not been stored
                // yet, so polling goes on.
                if (db().getSecurityDetailsData(s.getSecurityID()).getMinimumLots().isEmpty()) return false;
            }
            // Needs exactly three visible symbols and at least one open order.
            return symbols.size() == 3 && !db().getAllOpenOrderData().isEmpty();
        });
        return terminal;
    }

    /** The Quotes list, once it shows the three visible symbols. */
    private static RecyclerView rateRows(Activity quotes) throws Exception {
        // Waits until the three symbols are shown before returning the list.
        RecyclerView rates = quotes.findViewById(R.id.liverates);
        waitFor("rate rows", POLL, () -> names(rates, R.id.product).equals(ALL));
        return rates;
    }

    private static DatabaseHelper db() {
        // The app's shared database helper, which the tests read directly.
        return ApplicationController.getDBHelperObj();
    }

    private static Activity tab(MainActivityTerminal terminal, String tag) {
        // Returns null until that tab's activity has been created.
        return terminal.getLocalActivityManager().getActivity(tag);
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Takes, and removes, the oldest intent that activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Object root, int id) {
        // Accepts an Activity or a View as root, so one helper serves both screens and rows.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The row at position once the last refill is laid out (until then rows have no adapter position: a tap is lost). */
    private static View row(RecyclerView list, int position) throws Exception {
        // A 10 ms step is enough; this only waits for pending adapter changes to be laid out.
        waitFor("the rows laid out", Duration.ofMillis(10), () -> !list.hasPendingAdapterUpdates());
        View row = list.getChildAt(position);
        // Checks that the child at this index is bound to the same adapter position, so a tap goes
        // to the intended item.
        assertEquals(position, list.getChildAdapterPosition(row));
        return row;
    }

    /** The text of view id in each row a RecyclerView shows. */
    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Reads only the children laid out on screen, in display order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), id));
        return names;
    }

    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        // One checkbox state per laid-out row, in display order.
        for (int i = 0; i < list.getChildCount(); i++) checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.check)).isChecked());
        return checks;
    }

    /** The symbols stored as visible. */
    private static List<String> visible() {
        // Symbol names from the database rows flagged visible, not from the screen.
        return db().getMainSymbolDetailsData("true").stream().map(SymbolDetailsModel::getSymbol).collect(Collectors.toList());
    }

    /** Whether a shown TextView under root (a Snackbar's too) has exactly this text. */
    private static boolean shows(View root, String text) {
        // isShown is true only when the view and all its ancestors are visible, so hidden texts do
        // not match.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof ViewGroup) {
            // Depth-first search over children; it returns at the first match.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }
}
