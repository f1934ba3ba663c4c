/*
 * Stand-in for the broker's server, for development and tests: the broker's state (accounts,
 * group, securities, symbols with moving rates, open orders, history, news, ...) loaded from the
 * plain data files in stubs/server/data, and the 18 SOAP methods the app calls, each reply
 * computed from that state and the request in the shape its caller in src/main/java parses.
 */
package broker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Broker {

    // ---- Reply layouts (field order is what the app's parsers index) ----

    /** GetUserDetailWithRegID: DatabaseHelper.insertLoginData (22 market closed, 23 balance). */
    static final String[] LOGIN_FIELDS = {"AccountID", "LoginID", "Name", "City", "State", "Zip",
            "Address", "ContactNo", "Email", "Comment", "Password", "GroupID", "Status", "TradeStatus",
            "AllowChangePassword", "ReadOnlyPassword", "SetMargin", "Mac", "DeviceType",
            "RegistrationDate", "ModifiedDate", "ServerTime", "IsMarketClosed", "Balance",
            "GlobalTradeBit", "GlobalLoginBit", "AuthorisedPersonName"};
    /** GetGroupDetail sections: insertGroupDetailsData / insertSecurityDetailsData / insertSymbolDetailsData. */
    static final String[] GROUP_FIELDS = {"GroupID", "GroupName", "Owner", "GroupStatus",
            "ProhibitHedgePositions", "AutoClosedBuySell", "MarginCallLevel", "StopOutLevel", "LevelIn",
            "OpenOnly", "Premium"};
    static final String[] SECURITY_FIELDS = {"SecurityID", "Security", "Enable", "Trade",
            "MinimumLots", "MaximumLots", "StepLot"};
    static final String[] SYMBOL_FIELDS = {"SymbolID", "SecurityID", "Symbol", "MaximumLots",
            "Description", "Execution", "Currency", "Trade", "BackgroundColor", "Orders",
            "LimitStopLevel", "FreezeLevel", "ContractSize", "InitialMargin", "Maintenance", "Hedged",
            "Percentage", "TickSize", "TickPrice", "MarginCalculation", "ProfitCalculation",
            "IsMarketClosed", "Source", "Gram", "SymbolRateType", "SymbolTradeSecondQuote", "OrderNo",
            "IsDisplay"};
    /** GetOpenOrderDetail: insertOpenOrderDetailsData (9 date time, 10 trade type, 14 pending limit). */
    static final String[] ORDER_FIELDS = {"OpenOrderID", "LoginID", "DealNo", "SymbolID", "SymbolName",
            "Rate", "IP", "Mac", "Volume", "DateTime", "TradeType", "TradeFrom", "Margin", "ExchangeRate",
            "PendingLimit"};
    /** GetAccountHistoryDetailByLoginID rows: the properties HistoryActivity.HistorySynch reads. */
    static final String[] HISTORY_FIELDS = {"CloseOrderID", "DealNo", "LoginID", "UserName", "SymbolID",
            "SymbolName", "Rate", "IP", "Mac", "Volume", "OpenTradeDateTime", "SymbolDisplayRateType",
            "TradeType", "TradeFrom", "CloseDateTime", "ClosePrice", "P_L", "Comment", "Margin", "IsClose"};
    static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    static final String[] TRADE_NAMES = {"", "Buy", "Sell", "Buy Limit", "Sell Limit", "Buy Request",
            "Sell Request"};

    /** One symbol: its static properties (data file columns) and its live, moving quote. */
    static final class Sym {
        final Map<String, String> p;
        double bid, spread, high, low, min, max, tick;
        int digits;
        String status = "eq";
        String time;

        Sym(Map<String, String> p) {
            this.p = p;
        }

        String id() {
            return p.get("SymbolID");
        }

        double ask() {
            return bid + spread;
        }

        String fmt(double rate) {
            return String.format(Locale.US, "%." + digits + "f", rate);
        }
    }

    /** One open order (position, pending limit or request). */
    static final class Order {
        int id;
        long deal;
        String login, symbolId, symbolName, ip, mac, openTime, from, exchange;
        int type, volume;
        double rate, margin, limit;
    }

    final File dir;
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    final Map<String, Map<String, String>> groups = new LinkedHashMap<>();
    final Map<String, Map<String, String>> securities = new LinkedHashMap<>();
    final Map<String, Sym> symbols = new LinkedHashMap<>();
    final Map<String, String[]> sessions = new LinkedHashMap<>();
    final List<Map<String, String>> contact;
    final List<Map<String, String>> news = new ArrayList<>();
    final List<Order> open = new ArrayList<>();
    final List<Map<String, String>> history = new ArrayList<>();
    final List<Map<String, String>> registrations = new ArrayList<>();
    final List<String> loginRecords = new ArrayList<>();
    final List<String> deviceTokens = new ArrayList<>();
    final Random random;
    int nextOrderId = 1, nextCloseId = 5001;
    long nextDeal = 100001;

    Broker(File dir) throws IOException {
        this.dir = dir;
        String seed = System.getProperty("broker.seed");
        random = seed == null ? new Random() : new Random(Long.parseLong(seed));
        for (Map<String, String> r : read("settings.txt")) settings.put(r.get("Key"), r.get("Value"));
        for (Map<String, String> r : read("accounts.txt")) accounts.put(r.get("LoginID"), r);
        for (Map<String, String> r : read("groups.txt")) groups.put(r.get("GroupID"), r);
        for (Map<String, String> r : read("securities.txt")) securities.put(r.get("SecurityID"), r);
        for (Map<String, String> r : read("symbols.txt")) {
            Sym s = new Sym(r);
            String tick = r.get("TickSize");
            s.tick = Double.parseDouble(tick);
            s.digits = tick.contains(".") ? tick.length() - tick.indexOf('.') - 1 : 0;
            s.bid = Double.parseDouble(r.get("Bid"));
            s.spread = Double.parseDouble(r.get("Spread"));
            s.high = Double.parseDouble(r.get("High"));
            s.low = Double.parseDouble(r.get("Low"));
            s.min = Double.parseDouble(r.get("MinRate"));
            s.max = Double.parseDouble(r.get("MaxRate"));
            s.time = now();
            symbols.put(s.id(), s);
        }
        for (Map<String, String> r : read("sessions.txt")) {
            String[] days = sessions.get(r.get("SymbolID"));
            if (days == null) {
                days = new String[14];
                java.util.Arrays.fill(days, "Closed");
                sessions.put(r.get("SymbolID"), days);
            }
            int d = java.util.Arrays.asList(DAYS).indexOf(r.get("Day"));
            if (d < 0) throw new IOException("sessions.txt: unknown day " + r.get("Day"));
            days[2 * d] = r.get("Quotes");
            days[2 * d + 1] = r.get("Trade");
        }
        contact = read("contact.txt");
        for (Map<String, String> r : read("news.txt")) {
            r.put("DateTime", date(r.get("DateTime")));
            news.add(r);
        }
        for (Map<String, String> r : read("orders.txt")) loadOrder(r);
        for (Map<String, String> r : read("transactions.txt")) {
            Map<String, String> acc = accounts.get(r.get("LoginID"));
            String when = date(r.get("DateTime"));
            Map<String, String> h = historyRow(nextCloseId++, nextDeal++, r.get("LoginID"),
                    acc == null ? "" : acc.get("Name"), "0", "", "0", "", "", "0", when, "",
                    "Deposit".equalsIgnoreCase(r.get("Type")) ? "Deposit" : "Withderawl", "Admin", when,
                    "0", fmt2(Double.parseDouble(r.get("Amount"))), r.get("Comment"), "0", "true");
            history.add(h);
        }
    }

    private void loadOrder(Map<String, String> r) throws IOException {
        Order o = new Order();
        o.id = Integer.parseInt(r.get("OrderID"));
        o.login = r.get("LoginID");
        o.deal = Long.parseLong(r.get("DealNo"));
        o.symbolId = r.get("SymbolID");
        Sym s = symbols.get(o.symbolId);
        Map<String, String> acc = accounts.get(o.login);
        if (s == null || acc == null) throw new IOException("orders.txt: unknown symbol or login in " + r);
        o.symbolName = s.p.get("Symbol");
        o.type = Integer.parseInt(r.get("TradeType"));
        o.volume = Integer.parseInt(r.get("Volume"));
        o.rate = Double.parseDouble(r.get("Rate"));
        o.limit = Double.parseDouble(r.get("PendingLimit"));
        o.openTime = date(r.get("OpenDateTime"));
        o.from = r.get("TradeFrom");
        o.ip = "127.0.0.1";
        o.mac = "seed";
        o.exchange = s.p.get(o.type % 2 == 1 ? "AskExchangeRate" : "BidExchangeRate");
        o.margin = margin(acc, s, o.volume);
        nextOrderId = Math.max(nextOrderId, o.id + 1);
        nextDeal = Math.max(nextDeal, o.deal + 1);
        String state = r.get("State");
        if ("Open".equalsIgnoreCase(state)) {
            open.add(o);
        } else {
            double close = Double.parseDouble(r.get("ClosePrice"));
            boolean closed = "Closed".equalsIgnoreCase(state);
            double pl = closed ? pl(o, s, close) : 0;
            history.add(toHistory(o, s, acc, nextCloseId++, close, date(r.get("CloseDateTime")), pl,
                    closed ? "Closed" : "Deleted", closed));
        }
    }

    // ---- The 18 methods ----

    /** Dispatches one SOAP method; the result is a String (text reply) or a list of rows (NewDataSet). */
    synchronized Object call(String method, Map<String, String> request) {
        // A property the caller did not send reads as "".
        Map<String, String> q = new LinkedHashMap<String, String>(request) {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        switch (method) {
            case "GetVersion": return settings.get("LatestVersion");
            case "GetBookingContactDetailMobile": return contactDetails();
            case "Auto_Registration_Details_New": return deviceToken(q);
            case "GetAccountLoginDetail": return accountLoginDetail(q);
            case "GetUserDetailWithRegID": return login(q);
            case "GetGroupDetail": return groupDetail(q);
            case "GetOpenOrderDetail": return openOrders(q);
            case "GetGroupLiveRates": return liveRates(q);
            case "GetSymbolPropertyDetailByID": return symbolProperty(q);
            case "InsertOpenOrderDetailWithRegID": return newOrder(q);
            case "CloseOpenOrderDetail": return close(q);
            case "DeleteOpenOrderDetail": return delete(q);
            case "UpdateOpenOrderDetail": return update(q);
            case "GetAccountHistoryDetailByLoginID": return history(q);
            case "GetUpdateDetail": return news();
            case "InsertRegistrationDetail": return register(q);
            case "GetUserForgotPasswordDetail": return forgotPassword(q);
            case "ChangeAllowChangePassword": return changePassword(q);
            default: return null;
        }
    }

    /** Keys joined by "~", "^", values joined by "~~" (LoadQuotesAsync). */
    private String contactDetails() {
        List<String> keys = new ArrayList<>(), values = new ArrayList<>();
        for (Map<String, String> r : contact) {
            keys.add(clean(r.get("Key")));
            values.add(clean(r.get("Value")));
        }
        return String.join("~", keys) + "^" + String.join("~~", values);
    }

    private String deviceToken(Map<String, String> q) {
        deviceTokens.add(q.get("DeviceToken"));
        loginRecords.add(now() + "~DeviceToken~" + q.get("DeviceType") + "~" + q.get("Mac") + "~" + q.get("DeviceToken"));
        return "1";
    }

    /** The login / logout record (Action "LoginActivity" or "Logout"); "1" when the credentials match. */
    private String accountLoginDetail(Map<String, String> q) {
        Map<String, String> acc = accounts.get(q.get("LoginID"));
        boolean ok = acc != null && acc.get("Password").equals(q.get("Password"));
        loginRecords.add(now() + "~" + q.get("LoginID") + "~" + q.get("Action") + "~" + q.get("DeviceType")
                + "~" + q.get("IP") + "~" + q.get("Mac") + "~" + q.get("DeviceToken") + "~" + (ok ? "ok" : "refused"));
        return ok ? "1" : "0";
    }

    /** Header row then the 27 fields; a refusal is a message whose first character the app drops. */
    private String login(Map<String, String> q) {
        Map<String, String> acc = accounts.get(q.get("LoginID"));
        if (acc == null || !acc.get("Password").equals(q.get("Password")))
            return "0Invalid Login ID or Password.";
        if (!"Active".equalsIgnoreCase(acc.get("Status")))
            return "0Your account is disabled. Please contact to admin.";
        if (!"1".equals(settings.get("GlobalLoginBit")))
            return "0Login is disabled. Please contact to admin.";
        acc.put("Mac", q.get("Mac"));
        acc.put("DeviceType", q.get("DeviceType"));
        acc.put("RegID", q.get("RegID"));
        Map<String, String> row = new LinkedHashMap<>(acc);
        row.put("ServerTime", now());
        row.put("IsMarketClosed", settings.get("MarketClosed"));
        row.put("GlobalTradeBit", settings.get("GlobalTradeBit"));
        row.put("GlobalLoginBit", settings.get("GlobalLoginBit"));
        return String.join("~", LOGIN_FIELDS) + "^" + row(row, LOGIN_FIELDS);
    }

    /** Sections headed GroupID..., SecurityID..., SymbolID... (GetGroupDetails); "---" for an unknown group. */
    private String groupDetail(Map<String, String> q) {
        Map<String, String> g = groups.get(q.get("GroupID"));
        if (g == null) return "---";
        List<String> rows = new ArrayList<>();
        rows.add(String.join("~", GROUP_FIELDS));
        rows.add(row(g, GROUP_FIELDS));
        rows.add(String.join("~", SECURITY_FIELDS));
        List<Sym> syms = groupSymbols(g.get("GroupID"));
        for (Map<String, String> sec : securities.values()) {
            for (Sym s : syms) {
                if (s.p.get("SecurityID").equals(sec.get("SecurityID"))) {
                    rows.add(row(sec, SECURITY_FIELDS));
                    break;
                }
            }
        }
        rows.add(String.join("~", SYMBOL_FIELDS));
        for (Sym s : syms) rows.add(row(s.p, SYMBOL_FIELDS));
        return String.join("^", rows);
    }

    /**
     * Header then one 15-field row per open order of the account. "---" only for an unknown login:
     * an account without orders gets the header alone, so the app's mark-and-sweep
     * (manageOldRecords) drops the order closed last, which a "---" would leave in its table.
     */
    private String openOrders(Map<String, String> q) {
        String login = q.get("StrLoginID");
        if (!accounts.containsKey(login)) return "---";
        StringBuilder sb = new StringBuilder(String.join("~", ORDER_FIELDS));
        for (Order o : open) {
            if (o.login.equals(login)) sb.append('^').append(row(orderMap(o), ORDER_FIELDS));
        }
        return sb.toString();
    }

    /** A JSON array, one object per symbol of the group; every call moves the rates. */
    private String liveRates(Map<String, String> q) {
        Map<String, String> g = groups.get(q.get("GroupID"));
        if (g == null) return "[]";
        String dateTime = now();
        StringBuilder sb = new StringBuilder("[");
        for (Sym s : groupSymbols(g.get("GroupID"))) {
            move(s);
            s.time = dateTime;
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            json(sb, "SymbolId", s.id()).append(',');
            json(sb, "Symbol", s.p.get("Symbol")).append(',');
            json(sb, "Bid", s.fmt(s.bid)).append(',');
            json(sb, "Ask", s.fmt(s.ask())).append(',');
            json(sb, "Status", s.status).append(',');
            json(sb, "DateTime", dateTime).append(',');
            json(sb, "Date", dateTime.substring(0, 10)).append(',');
            json(sb, "Time", dateTime.substring(11)).append(',');
            json(sb, "BidExchangeRate", s.p.get("BidExchangeRate")).append(',');
            json(sb, "AskExchangeRate", s.p.get("AskExchangeRate")).append(',');
            json(sb, "High", s.fmt(s.high)).append(',');
            json(sb, "Low", s.fmt(s.low)).append(',');
            json(sb, "Source", s.p.get("Source")).append(',');
            sb.append("\"OrderNo\":").append(Integer.parseInt(s.p.get("OrderNo"))).append(',');
            json(sb, "High_Low", settings.get("HighLowDisplay"));
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    /** Header "^" 26 fields as SymbolDetailsActivity reads them; "---" for an unknown symbol. */
    private String symbolProperty(Map<String, String> q) {
        Sym s = symbols.get(q.get("StrSymbolID"));
        if (s == null) return "---";
        List<String> head = new ArrayList<>(), vals = new ArrayList<>();
        for (String k : new String[]{"SymbolID", "Symbol", "ContractSize", "InitialMargin", "Maintenance",
                "Hedged", "Percentage", "Trade", "Execution"}) {
            head.add(k);
            vals.add(clean(s.p.get(k)));
        }
        String[] days = sessions.get(s.id());
        for (int d = 0; d < 7; d++) {
            head.add(DAYS[d] + "Quotes");
            head.add(DAYS[d] + "Trade");
            vals.add(clean(days == null ? "Closed" : days[2 * d]));
            vals.add(clean(days == null ? "Closed" : days[2 * d + 1]));
        }
        for (String k : new String[]{"Description", "Gram", "ProfitCalculation"}) {
            head.add(k);
            vals.add(clean(s.p.get(k)));
        }
        return String.join("~", head) + "^" + String.join("~", vals);
    }

    /**
     * "result~message~LoginID": result is the new deal number (> 0) or 0 with the refusal reason.
     * Types 1/2 open at the server's ask/bid, 3/4 wait at StrLimit, 5/6 are requests at StrRate.
     */
    private String newOrder(Map<String, String> q) {
        String login = q.get("StrLoginID");
        String who = login.isEmpty() ? "-" : clean(login);
        Map<String, String> acc = accounts.get(login);
        if (acc == null || !"Active".equalsIgnoreCase(acc.get("Status")))
            return refuse("Invalid Login ID.", who);
        if (!"1".equals(settings.get("GlobalTradeBit")))
            return refuse("Trade session closed. Please contact to admin.", who);
        if ("true".equalsIgnoreCase(acc.get("ReadOnlyPassword")))
            return refuse("Read only account. Trading is not allowed.", who);
        int type = parseInt(q.get("StrTradeType"));
        if (type < 1 || type > 6) return refuse("Invalid trade type.", who);
        boolean buy = type % 2 == 1;
        if (!mayTrade(acc, buy))
            return refuse(buy ? "Buy is not allowed for this account." : "Sell is not allowed for this account.", who);
        Sym s = symbols.get(q.get("StrSymbolID"));
        if (s == null || !s.p.get("GroupID").equals(acc.get("GroupID")))
            return refuse("Invalid symbol.", who);
        String name = s.p.get("Symbol");
        if (marketClosed(s)) return refuse("Market is closed for " + name + ".", who);
        if (!symbolTrades(s, false)) return refuse("Trading is disabled for " + name + ".", who);
        Map<String, String> sec = securities.get(s.p.get("SecurityID"));
        if (!"1".equals(sec.get("Trade")) || !"1".equals(sec.get("Enable")))
            return refuse("Security trade is disabled for " + name + ".", who);
        boolean market = "Market".equals(s.p.get("Execution"));
        if (market && type >= 5) return refuse(name + " takes market and limit orders, not requests.", who);
        if (!market && type <= 2) return refuse(name + " takes requests only.", who);
        int volume = parseInt(q.get("StrVolume"));
        String lots = lotCheck(acc, s, sec, volume, null);
        if (lots != null) return refuse(lots, who);
        double limit = 0, rate;
        if (type == 3 || type == 4) {
            limit = parseDouble(q.get("StrLimit"));
            if (limit <= 0) return refuse("Please enter the limit price.", who);
            rate = buy ? s.ask() : s.bid;
        } else if (type >= 5) {
            rate = parseDouble(q.get("StrRate"));
            if (rate <= 0) return refuse("Please enter the request price.", who);
        } else {
            rate = buy ? s.ask() : s.bid;
        }
        double margin = margin(acc, s, volume);
        if (margin > freeMargin(acc, null))
            return refuse("Not enough free margin for this trade.", who);
        Order o = new Order();
        o.id = nextOrderId++;
        o.deal = nextDeal++;
        o.login = login;
        o.symbolId = s.id();
        o.symbolName = name;
        o.rate = Double.parseDouble(s.fmt(rate));
        o.limit = Double.parseDouble(s.fmt(limit));
        o.ip = q.get("StrIP");
        o.mac = q.get("StrMac");
        o.volume = volume;
        o.openTime = now();
        o.type = type;
        o.from = q.get("StrTradeFrom");
        o.margin = margin;
        o.exchange = s.p.get(buy ? "AskExchangeRate" : "BidExchangeRate");
        open.add(o);
        String what = TRADE_NAMES[type] + " " + volume + " " + name + " at " + s.fmt(type == 3 || type == 4 ? o.limit : o.rate);
        String done = type <= 2 ? " executed" : type <= 4 ? " placed" : " sent";
        return o.deal + "~" + clean(what + done + ". Deal No " + o.deal) + "~" + who;
    }

    /** Closes a position (types 1/2) at the server's bid/ask; books the P&L. The close id (> 0), or 0. */
    private String close(Map<String, String> q) {
        Order o = ownOrder(q);
        if (o == null || o.type > 2) return "0";
        String sym = q.get("StrSymbolID");
        if (!sym.isEmpty() && !sym.equals(o.symbolId)) return "0";
        Map<String, String> acc = accounts.get(o.login);
        Sym s = symbols.get(o.symbolId);
        Map<String, String> g = groups.get(acc.get("GroupID"));
        // Closing a buy sells and closing a sell buys, so the opposite side must be allowed.
        if (!mayTradeAtAll(acc) || !mayTrade(acc, o.type == 2) || marketClosed(s) || !symbolTrades(s, true)
                || (g != null && "true".equalsIgnoreCase(g.get("OpenOnly"))))
            return "0";
        double closeRate = o.type == 1 ? s.bid : s.ask();
        double pl = pl(o, s, closeRate);
        setBalance(acc, balance(acc) + pl);
        open.remove(o);
        int closeId = nextCloseId++;
        history.add(toHistory(o, s, acc, closeId, closeRate, now(), pl, "Closed", true));
        return String.valueOf(closeId);
    }

    /** Deletes a limit or request (types 3..6) into the history as deleted: "1", else "0". */
    private String delete(Map<String, String> q) {
        Order o = ownOrder(q);
        if (o == null || o.type < 3) return "0";
        Map<String, String> acc = accounts.get(o.login);
        if (!"Active".equalsIgnoreCase(acc.get("Status")) || "true".equalsIgnoreCase(acc.get("ReadOnlyPassword")))
            return "0";
        Sym s = symbols.get(o.symbolId);
        open.remove(o);
        history.add(toHistory(o, s, acc, nextCloseId++, o.type % 2 == 1 ? s.ask() : s.bid, now(), 0,
                "Deleted", false));
        return "1";
    }

    /** Changes a limit's (types 3/4) price and volume: its order id (> 0), else "0". */
    private String update(Map<String, String> q) {
        Order o = ownOrder(q);
        if (o == null || (o.type != 3 && o.type != 4)) return "0";
        String sym = q.get("StrSymbolID");
        if (!sym.isEmpty() && !sym.equals(o.symbolId)) return "0";
        Map<String, String> acc = accounts.get(o.login);
        Sym s = symbols.get(o.symbolId);
        if (!mayTradeAtAll(acc) || !mayTrade(acc, o.type == 3) || marketClosed(s) || !symbolTrades(s, false))
            return "0";
        double limit = parseDouble(q.get("StrLimit"));
        int volume = parseInt(q.get("StrVolume"));
        if (limit <= 0 || lotCheck(acc, s, securities.get(s.p.get("SecurityID")), volume, o) != null)
            return "0";
        double margin = margin(acc, s, volume);
        if (margin > freeMargin(acc, o)) return "0";
        o.limit = Double.parseDouble(s.fmt(limit));
        o.volume = volume;
        o.margin = margin;
        if (!q.get("StrExchange").isEmpty()) o.exchange = q.get("StrExchange");
        return String.valueOf(o.id);
    }

    /** NewDataSet rows of the account whose close date is within the yyyy/MM/dd dates sent, newest first. */
    private List<Map<String, String>> history(Map<String, String> q) {
        List<Map<String, String>> rows = new ArrayList<>();
        String login = q.get("StrLoginID");
        String from = day(q.get("StrFromDate")), to = day(q.get("StrToDate"));
        if (from == null || to == null) return rows;
        for (Map<String, String> h : history) {
            String d = h.get("CloseDateTime").substring(0, 10);
            if (h.get("LoginID").equals(login) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) rows.add(h);
        }
        Collections.sort(rows, (a, b) -> b.get("CloseDateTime").compareTo(a.get("CloseDateTime")));
        return rows;
    }

    /** NewDataSet rows Title, Description (HTML), DateOnly, MonthOnly, YearOnly, time; newest first. */
    private List<Map<String, String>> news() {
        List<Map<String, String>> items = new ArrayList<>(news);
        Collections.sort(items, (a, b) -> b.get("DateTime").compareTo(a.get("DateTime")));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> n : items) {
            Date d = parse(n.get("DateTime"));
            Map<String, String> r = new LinkedHashMap<>();
            r.put("Title", n.get("Title"));
            r.put("Description", n.get("Description"));
            r.put("DateOnly", new SimpleDateFormat("dd", Locale.US).format(d));
            r.put("MonthOnly", new SimpleDateFormat("MMM", Locale.US).format(d));
            r.put("YearOnly", new SimpleDateFormat("yyyy", Locale.US).format(d));
            r.put("time", new SimpleDateFormat("hh:mm a", Locale.US).format(d));
            rows.add(r);
        }
        return rows;
    }

    /** The message shown; success is exactly "Registration Successfully". */
    private String register(Map<String, String> q) {
        String mobile = q.get("Mobile").trim(), email = q.get("Email").trim();
        if (mobile.isEmpty() || email.isEmpty() || (q.get("Name").trim().isEmpty() && q.get("CompanyName").trim().isEmpty()))
            return "Please fill name, mobile number and email id.";
        List<Map<String, String>> known = new ArrayList<>(accounts.values());
        known.addAll(registrations);
        for (Map<String, String> k : known) {
            if (email.equalsIgnoreCase(k.get("Email"))) return "Email ID is already registered.";
        }
        for (Map<String, String> k : known) {
            if (mobile.equals(k.get("ContactNo")) || mobile.equals(k.get("Mobile")))
                return "Mobile number is already registered.";
        }
        Map<String, String> r = new LinkedHashMap<>(q);
        r.put("Date", now());
        registrations.add(r);
        return "Registration Successfully";
    }

    /** The message shown: the login ID must go with the e-mail on record. */
    private String forgotPassword(Map<String, String> q) {
        Map<String, String> acc = accounts.get(q.get("LoginID").trim());
        if (acc == null || !acc.get("Email").equalsIgnoreCase(q.get("Email").trim()))
            return "Invalid Login ID or Email ID.";
        return "Your password has been sent to your registered email id " + acc.get("Email") + ".";
    }

    /** "1" when the account allows it and the new password is acceptable, else "0". */
    private String changePassword(Map<String, String> q) {
        Map<String, String> acc = accounts.get(q.get("LoginID"));
        String pass = q.get("Password");
        if (acc == null || !acc.get("AccountID").equals(q.get("AccountID"))
                || !"true".equalsIgnoreCase(acc.get("AllowChangePassword"))
                || "true".equalsIgnoreCase(acc.get("ReadOnlyPassword"))
                || pass.length() < 5 || !pass.equals(clean(pass)))
            return "0";
        acc.put("Password", pass);
        acc.put("ModifiedDate", now());
        return "1";
    }

    // ---- Rules ----

    private List<Sym> groupSymbols(String groupId) {
        List<Sym> list = new ArrayList<>();
        for (Sym s : symbols.values()) if (s.p.get("GroupID").equals(groupId)) list.add(s);
        return list;
    }

    /** Bounded random walk of up to 3 ticks a call; Status against the previous bid; High/Low kept. */
    private void move(Sym s) {
        double before = s.bid;
        double next = s.bid + (random.nextInt(7) - 3) * s.tick;
        if (next < s.min || next > s.max) next = s.bid - (next - s.bid);
        s.bid = Double.parseDouble(s.fmt(Math.max(s.min, Math.min(s.max, next))));
        s.status = s.bid > before ? "up" : s.bid < before ? "down" : "eq";
        s.high = Math.max(s.high, s.bid);
        s.low = Math.min(s.low, s.bid);
    }

    private boolean mayTradeAtAll(Map<String, String> acc) {
        return "Active".equalsIgnoreCase(acc.get("Status")) && !"true".equalsIgnoreCase(acc.get("ReadOnlyPassword"))
                && "1".equals(settings.get("GlobalTradeBit"));
    }

    /** Trade status: 1 buy only, 2 sell only, 3 both, 4 none. */
    private static boolean mayTrade(Map<String, String> acc, boolean buy) {
        String ts = acc.get("TradeStatus");
        return "3".equals(ts) || (buy && "1".equals(ts)) || (!buy && "2".equals(ts));
    }

    private boolean marketClosed(Sym s) {
        return !"0".equals(settings.get("MarketClosed")) || !"0".equals(s.p.get("IsMarketClosed"));
    }

    /** Symbol trade "No" stops all trading, "Close Only" all but closing. */
    private static boolean symbolTrades(Sym s, boolean closing) {
        String t = s.p.get("Trade").toLowerCase(Locale.US);
        return !t.equals("no") && (closing || !t.equals("close only"));
    }

    /** Null when the volume fits the security's lots and step and the symbol's maximum open lots. */
    private String lotCheck(Map<String, String> acc, Sym s, Map<String, String> sec, int volume, Order except) {
        int min = Integer.parseInt(sec.get("MinimumLots")), max = Integer.parseInt(sec.get("MaximumLots"));
        int step = Math.max(1, Integer.parseInt(sec.get("StepLot")));
        if (volume < min || volume > max || (volume - min) % step != 0)
            return "Volume must be " + min + " to " + max + " lots.";
        int openLots = 0;
        for (Order o : open) {
            if (o != except && o.login.equals(acc.get("LoginID")) && o.symbolId.equals(s.id())) openLots += o.volume;
        }
        if (openLots + volume > Integer.parseInt(s.p.get("MaximumLots")))
            return "Maximum volume limit of " + s.p.get("MaximumLots") + " lots reached for " + s.p.get("Symbol") + ".";
        return null;
    }

    /** volume x initial margin x 100 / set margin (as TradeExecutionActivity.calculateMargin). */
    private static double margin(Map<String, String> acc, Sym s, int volume) {
        return round2(volume * Double.parseDouble(s.p.get("InitialMargin")) * 100.0
                / Double.parseDouble(acc.get("SetMargin")));
    }

    /** Balance less the margin of every open order of the account (but one). */
    private double freeMargin(Map<String, String> acc, Order except) {
        double used = 0;
        for (Order o : open) if (o != except && o.login.equals(acc.get("LoginID"))) used += o.margin;
        return balance(acc) - used;
    }

    /** (close - open) x volume x contract size, the sign by side. */
    private static double pl(Order o, Sym s, double close) {
        double diff = o.type % 2 == 1 ? close - o.rate : o.rate - close;
        return round2(diff * o.volume * Double.parseDouble(s.p.get("ContractSize")));
    }

    private Order ownOrder(Map<String, String> q) {
        int id = parseInt(q.get("StrOpenOrderID"));
        for (Order o : open) if (o.id == id && o.login.equals(q.get("StrLoginID"))) return o;
        return null;
    }

    private static String refuse(String why, String who) {
        return "0~" + clean(why) + "~" + who;
    }

    // ---- Rows ----

    private Map<String, String> orderMap(Order o) {
        Sym s = symbols.get(o.symbolId);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("OpenOrderID", String.valueOf(o.id));
        m.put("LoginID", o.login);
        m.put("DealNo", String.valueOf(o.deal));
        m.put("SymbolID", o.symbolId);
        m.put("SymbolName", o.symbolName);
        m.put("Rate", s.fmt(o.rate));
        m.put("IP", o.ip);
        m.put("Mac", o.mac);
        m.put("Volume", String.valueOf(o.volume));
        m.put("DateTime", o.openTime);
        m.put("TradeType", String.valueOf(o.type));
        m.put("TradeFrom", o.from);
        m.put("Margin", fmt2(o.margin));
        m.put("ExchangeRate", o.exchange);
        m.put("PendingLimit", o.type == 3 || o.type == 4 ? s.fmt(o.limit) : "0");
        return m;
    }

    private Map<String, String> toHistory(Order o, Sym s, Map<String, String> acc, int closeId, double closeRate,
                                          String closeTime, double pl, String comment, boolean closed) {
        double shown = o.type == 3 || o.type == 4 ? o.limit : o.rate;
        return historyRow(closeId, o.deal, o.login, acc.get("Name"), o.symbolId, o.symbolName, s.fmt(shown),
                o.ip, o.mac, String.valueOf(o.volume), o.openTime, s.p.get("SymbolRateType"),
                TRADE_NAMES[o.type], o.from, closeTime, s.fmt(closeRate), fmt2(pl), comment, fmt2(o.margin),
                closed ? "true" : "false");
    }

    private static Map<String, String> historyRow(Object... v) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < HISTORY_FIELDS.length; i++) m.put(HISTORY_FIELDS[i], v[i] == null ? "" : String.valueOf(v[i]));
        return m;
    }

    /** The values of the keys in order, joined by "~"; never empty, never holding "~" or "^". */
    private static String row(Map<String, String> m, String[] keys) {
        List<String> v = new ArrayList<>();
        for (String k : keys) v.add(clean(m.get(k)));
        return String.join("~", v);
    }

    static String clean(String s) {
        if (s == null || s.trim().isEmpty()) return "-";
        return s.replace('~', ' ').replace('^', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    private static StringBuilder json(StringBuilder sb, String key, String value) {
        sb.append('"').append(key).append("\":\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"');
    }

    // ---- Accounts ----

    static double balance(Map<String, String> acc) {
        return Double.parseDouble(acc.get("Balance"));
    }

    static void setBalance(Map<String, String> acc, double value) {
        acc.put("Balance", fmt2(value));
    }

    synchronized List<Map<String, String>> openOrdersOf(String login) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Order o : open) if (o.login.equals(login)) list.add(orderMap(o));
        return list;
    }

    // ---- Dates, numbers, files ----

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** "yyyy/MM/dd HH:mm:ss" as is; "today HH:mm:ss" / "today-N HH:mm:ss" relative to the start day. */
    static String date(String s) throws IOException {
        s = s.trim();
        if (s.startsWith("today")) {
            int sp = s.indexOf(' ');
            String offset = s.substring(5, sp < 0 ? s.length() : sp);
            Calendar c = Calendar.getInstance();
            if (!offset.isEmpty()) c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(offset));
            String time = sp < 0 ? "00:00:00" : s.substring(sp + 1).trim();
            return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(c.getTime()) + " " + time;
        }
        if (parse(s) == null) throw new IOException("bad date " + s);
        return s;
    }

    static Date parse(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            f.setLenient(false);
            return f.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A yyyy/MM/dd date as sent by the app, normalised, or null. */
    private static String day(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            f.setLenient(false);
            return f.format(f.parse(s.trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    static String fmt2(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A "~"-separated file: "#" lines are comments, the first other line is the header. */
    private List<Map<String, String>> read(String name) throws IOException {
        File f = new File(dir, name);
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        int n = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            n++;
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] v = line.split("~", -1);
            if (header == null) {
                header = v;
                continue;
            }
            if (v.length != header.length)
                throw new IOException(name + ":" + n + ": " + v.length + " fields, header has " + header.length);
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < v.length; i++) m.put(header[i].trim(), v[i].trim());
            rows.add(m);
        }
        if (header == null) throw new IOException(name + ": no header line");
        return rows;
    }
}
