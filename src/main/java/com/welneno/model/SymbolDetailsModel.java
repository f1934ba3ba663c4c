/*
 * Holds one symbol's quote and trading settings as plain fields, filled either column by column
 * from a database Cursor row or one value at a time through the setters. Prices, margins, levels
 * and flags are all kept as text exactly as the source gives them, so any parsing into numbers,
 * booleans or colors falls to the code that reads them. The order id and the order number are the
 * only int fields. The four premium fields are never read by the Cursor constructor and stay null
 * until a caller sets them. No accessor validates, copies or derives anything: each getter returns
 * what the constructor or the last setter stored.
 */
package com.welneno.model;

import android.database.Cursor;

public class SymbolDetailsModel {

    /**
     * Gold and silver premiums. The Cursor constructor skips them, so a model built from a row has
     * all four null until setGoldBidPremium and the other three setters are called.
     */
    private String GoldBidPremium, GoldAskPremium, SilverBidPremium, SilverAskPremium;
    private String Source;
    /**
     * Filled from the order_number column. It is kept apart from orderid, which comes from
     * order_id, so the two ints can hold different values for the same row.
     */
    private int OrderNo;
    private String SymbolTradeSecondQuote;
    private String SymbolRateType;
    private String Gram;
    /**
     * Kept as text, so comparing High with Low or applying an exchange rate needs a parse by the
     * caller. IsMareketClosed holds the is_market_closed column value as given, not a boolean.
     */
    private String Low, High, AskExchangeRate, BidExchangeRate, IsMareketClosed, ProfitCalculation, MarginCalculation;
    /**
     * Contract and margin settings, also text. FreeZeLevel is filled from freeze_level and
     * Limit_StopLevel from limit_stop_level.
     */
    private String TickPrice, TickSize, Percentage, Hedged, Maintenance, InitialMargin, ContractSize, FreeZeLevel, Limit_StopLevel, Orders;
    /**
     * BackgroundColor stays a raw string, so turning it into a color is left to whoever displays
     * it.
     */
    private String BackgroundColor, Trade, Currency, Execution, Description;
    private int orderid;
    /**
     * Datetime comes from the date_time column, while Date and Time come from their own columns.
     * The three are stored independently, and nothing keeps them consistent with each other.
     */
    private String isDisplay, isVisible, Time, Date, Datetime, Status, Bid, Ask, MaximumLots, Symbol, SecurityID, SymbolID;

    /**
     * Leaves every String field null and both int fields at 0. Code using this path must call the
     * setter for each value it later reads.
     */
    public SymbolDetailsModel() {
    }

    /**
     * Reads the row the cursor currently points at and never moves the cursor, so the caller must
     * position it first, for example with moveToFirst or inside a moveToNext loop, and close it
     * afterwards. Columns are looked up by name, so their order in the query does not matter.
     * getColumnIndex returns -1 for a name that is absent, though, so the query must select every
     * column read below.
     */
    public SymbolDetailsModel(Cursor cursor) {

        setSymbolID(cursor.getString(cursor.getColumnIndex("symbol_id")));
        setSecurityID(cursor.getString(cursor.getColumnIndex("security_id")));
        setSymbol(cursor.getString(cursor.getColumnIndex("symbol")));
        setMaximumLots(cursor.getString(cursor.getColumnIndex("maximum_lots")));
        setAsk(cursor.getString(cursor.getColumnIndex("ask")));
        setBid(cursor.getString(cursor.getColumnIndex("bid")));
        setStatus(cursor.getString(cursor.getColumnIndex("status")));
        setDatetime(cursor.getString(cursor.getColumnIndex("date_time")));
        setDate(cursor.getString(cursor.getColumnIndex("date")));
        setTime(cursor.getString(cursor.getColumnIndex("time")));
        setIsVisible(cursor.getString(cursor.getColumnIndex("is_visible")));
        setIsDisplay(cursor.getString(cursor.getColumnIndex("is_display")));
        // order_id is read with getInt, so that column must hold a value the cursor can convert to
        // an integer. Every other column here is read as a string.
        setOrderid(cursor.getInt(cursor.getColumnIndex("order_id")));
        setDescription(cursor.getString(cursor.getColumnIndex("description")));
        setExecution(cursor.getString(cursor.getColumnIndex("execution")));
        setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        setTrade(cursor.getString(cursor.getColumnIndex("trade")));
        setBackgroundColor(cursor.getString(cursor.getColumnIndex("background_color")));
        setOrders(cursor.getString(cursor.getColumnIndex("orders")));
        setLimit_StopLevel(cursor.getString(cursor.getColumnIndex("limit_stop_level")));
        setFreeZeLevel(cursor.getString(cursor.getColumnIndex("freeze_level")));
        setContractSize(cursor.getString(cursor.getColumnIndex("contract_size")));
        setInitialMargin(cursor.getString(cursor.getColumnIndex("initial_margin")));
        setMaintenance(cursor.getString(cursor.getColumnIndex("maintenance")));
        setHedged(cursor.getString(cursor.getColumnIndex("hedged")));
        setPercentage(cursor.getString(cursor.getColumnIndex("percentage")));
        setTickSize(cursor.getString(cursor.getColumnIndex("tick_size")));
        setTickPrice(cursor.getString(cursor.getColumnIndex("tick_price")));
        setMarginCalculation(cursor.getString(cursor.getColumnIndex("margin_calculation")));
        setProfitCalculation(cursor.getString(cursor.getColumnIndex("profit_calculation")));
        // The is_market_closed column feeds IsMareketClosed unchanged.
        setIsMareketClosed(cursor.getString(cursor.getColumnIndex("is_market_closed")));
        setBidExchangeRate(cursor.getString(cursor.getColumnIndex("bid_exchange_rate")));
        setAskExchangeRate(cursor.getString(cursor.getColumnIndex("ask_exchange_rate")));
        setHigh(cursor.getString(cursor.getColumnIndex("high")));
        setLow(cursor.getString(cursor.getColumnIndex("low")));
        setGram(cursor.getString(cursor.getColumnIndex("gram")));
        setSymbolRateType(cursor.getString(cursor.getColumnIndex("symbol_rate_type")));
        setSymbolTradeSecondQuote(cursor.getString(cursor.getColumnIndex("symbol_trade_second_quote")));
        // order_number is the second int column. It sets OrderNo, independent of orderid, which
        // was set above from order_id.
        setOrderNo(cursor.getInt(cursor.getColumnIndex("order_number")));
        // source is the last column read. After this line, every field except the four premiums
        // has been assigned from the row.
        setSource(cursor.getString(cursor.getColumnIndex("source")));
    }


    /**
     * Returns null on a model built from a Cursor unless setGoldBidPremium was called afterwards.
     * The same holds for the other three premium getters.
     */
    public String getGoldBidPremium() {
        return GoldBidPremium;
    }

    public void setGoldBidPremium(String goldBidPremium) {
        GoldBidPremium = goldBidPremium;
    }

    public String getGoldAskPremium() {
        return GoldAskPremium;
    }

    public void setGoldAskPremium(String goldAskPremium) {
        GoldAskPremium = goldAskPremium;
    }

    public String getSilverBidPremium() {
        return SilverBidPremium;
    }

    public void setSilverBidPremium(String silverBidPremium) {
        SilverBidPremium = silverBidPremium;
    }

    public String getSilverAskPremium() {
        return SilverAskPremium;
    }

    public void setSilverAskPremium(String silverAskPremium) {
        SilverAskPremium = silverAskPremium;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    /**
     * Returns 0 when the model came from the no-argument constructor and setOrderNo was never
     * called.
     */
    public int getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(int orderNo) {
        OrderNo = orderNo;
    }

    /**
     * Value from the order_id column. It is 0 on a model built without a Cursor until setOrderid
     * runs.
     */
    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getSymbolID() {
        return SymbolID;
    }

    public void setSymbolID(String symbolID) {
        SymbolID = symbolID;
    }

    public String getSecurityID() {
        return SecurityID;
    }

    public void setSecurityID(String securityID) {
        SecurityID = securityID;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public String getMaximumLots() {
        return MaximumLots;
    }

    public void setMaximumLots(String maximumLots) {
        MaximumLots = maximumLots;
    }

    public String getAsk() {
        return Ask;
    }

    public void setAsk(String ask) {
        Ask = ask;
    }

    public String getBid() {
        return Bid;
    }

    public void setBid(String bid) {
        Bid = bid;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        Datetime = datetime;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public String getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(String isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getExecution() {
        return Execution;
    }

    public void setExecution(String execution) {
        Execution = execution;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public String getTrade() {
        return Trade;
    }

    public void setTrade(String trade) {
        Trade = trade;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        BackgroundColor = backgroundColor;
    }

    public String getOrders() {
        return Orders;
    }

    public void setOrders(String orders) {
        Orders = orders;
    }

    public String getLimit_StopLevel() {
        return Limit_StopLevel;
    }

    public void setLimit_StopLevel(String limit_StopLevel) {
        Limit_StopLevel = limit_StopLevel;
    }

    public String getFreeZeLevel() {
        return FreeZeLevel;
    }

    public void setFreeZeLevel(String freeZeLevel) {
        FreeZeLevel = freeZeLevel;
    }

    public String getContractSize() {
        return ContractSize;
    }

    public void setContractSize(String contractSize) {
        ContractSize = contractSize;
    }

    public String getInitialMargin() {
        return InitialMargin;
    }

    public void setInitialMargin(String initialMargin) {
        InitialMargin = initialMargin;
    }

    public String getMaintenance() {
        return Maintenance;
    }

    public void setMaintenance(String maintenance) {
        Maintenance = maintenance;
    }

    public String getHedged() {
        return Hedged;
    }

    public void setHedged(String hedged) {
        Hedged = hedged;
    }

    public String getPercentage() {
        return Percentage;
    }

    public void setPercentage(String percentage) {
        Percentage = percentage;
    }

    public String getTickSize() {
        return TickSize;
    }

    public void setTickSize(String tickSize) {
        TickSize = tickSize;
    }

    public String getTickPrice() {
        return TickPrice;
    }

    public void setTickPrice(String tickPrice) {
        TickPrice = tickPrice;
    }

    public String getMarginCalculation() {
        return MarginCalculation;
    }

    public void setMarginCalculation(String marginCalculation) {
        MarginCalculation = marginCalculation;
    }

    public String getProfitCalculation() {
        return ProfitCalculation;
    }

    public void setProfitCalculation(String profitCalculation) {
        ProfitCalculation = profitCalculation;
    }

    /**
     * Returns the stored text unchanged. Any open or closed decision depends on how the caller
     * reads this string.
     */
    public String getIsMareketClosed() {
        return IsMareketClosed;
    }

    public void setIsMareketClosed(String isMareketClosed) {
        IsMareketClosed = isMareketClosed;
    }

    public String getBidExchangeRate() {
        return BidExchangeRate;
    }

    public void setBidExchangeRate(String bidExchangeRate) {
        BidExchangeRate = bidExchangeRate;
    }

    public String getAskExchangeRate() {
        return AskExchangeRate;
    }

    public void setAskExchangeRate(String askExchangeRate) {
        AskExchangeRate = askExchangeRate;
    }

    public String getHigh() {
        return High;
    }

    public void setHigh(String high) {
        High = high;
    }

    public String getLow() {
        return Low;
    }

    public void setLow(String low) {
        Low = low;
    }

    public String getGram() {
        return Gram;
    }

    public void setGram(String gram) {
        Gram = gram;
    }

    public String getSymbolRateType() {
        return SymbolRateType;
    }

    public void setSymbolRateType(String symbolRateType) {
        SymbolRateType = symbolRateType;
    }

    public String getSymbolTradeSecondQuote() {
        return SymbolTradeSecondQuote;
    }

    public void setSymbolTradeSecondQuote(String symbolTradeSecondQuote) {
        SymbolTradeSecondQuote = symbolTradeSecondQuote;
    }
}
