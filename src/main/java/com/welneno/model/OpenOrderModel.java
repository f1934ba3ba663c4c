/*
 * Represents one open order as String fields, built either from the current row of an Android
 * Cursor or empty and then filled through setters. The cursor constructor reads 18 named columns
 * through the setters without moving the cursor, so the caller positions it on a row first. The
 * class implements Serializable, so an instance can be written out whole with all its fields.
 */
package com.welneno.model;

import android.database.Cursor;

import java.io.Serializable;

public class OpenOrderModel implements Serializable {
	/**
	 * Columns are found by name each time. getColumnIndex returns -1 for an absent name, so the
	 * query must select every column listed here, including pandl, current_rate, exchange_rate and
	 * pending_limit.
	 */
	public OpenOrderModel(Cursor cursor){
		setStrOrderID(cursor.getString(cursor.getColumnIndex("order_id")));
		setStrLoginID(cursor.getString(cursor.getColumnIndex("login_id")));
		setStrDealNo(cursor.getString(cursor.getColumnIndex("deal_no")));
		setStrSymbolID(cursor.getString(cursor.getColumnIndex("symbol_id")));
		setStrSymbolName(cursor.getString(cursor.getColumnIndex("symbol_name")));
		setStrRate(cursor.getString(cursor.getColumnIndex("rate")));
		setStrIP(cursor.getString(cursor.getColumnIndex("ip")));
		setStrMac(cursor.getString(cursor.getColumnIndex("mac")));
		setStrVolume(cursor.getString(cursor.getColumnIndex("volume")));
		setStrTradeType(cursor.getString(cursor.getColumnIndex("trade_type")));
		setStrTradeFrom(cursor.getString(cursor.getColumnIndex("trade_from")));
		// is_display is read as text like the rest; the constructor does not turn it into a
		// boolean.
		setIsDisplay(cursor.getString(cursor.getColumnIndex("is_display")));
		setStrMargin(cursor.getString(cursor.getColumnIndex("margin")));
		// The column is pandl, with no underscore, and it feeds StrPandL.
		setStrPandL(cursor.getString(cursor.getColumnIndex("pandl")));
		setStrCurrentRate(cursor.getString(cursor.getColumnIndex("current_rate")));
		setStrDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
		setExchangeRate(cursor.getString(cursor.getColumnIndex("exchange_rate")));
		setPendingLimit(cursor.getString(cursor.getColumnIndex("pending_limit")));
	}

	/**
	 * Leaves every field null for callers that set values one at a time.
	 */
	public OpenOrderModel(){}

	/**
	 * Rates, volume, margin and profit are all stored as strings, so arithmetic on them needs
	 * parsing by the caller. Fields that were never set read back as null.
	 */
	private String StrOrderID;

	public String getStrOrderID() {
		return StrOrderID;
	}

	public void setStrOrderID(String _StrOrderID) {
		this.StrOrderID = _StrOrderID;
	}

	private String StrLoginID;

	public String getStrLoginID() {
		return StrLoginID;
	}

	public void setStrLoginID(String _StrLoginID) {
		this.StrLoginID = _StrLoginID;
	}

	private String StrDealNo;

	public String getStrDealNo() {
		return StrDealNo;
	}

	public void setStrDealNo(String _StrDealNo) {
		this.StrDealNo = _StrDealNo;
	}

	private String StrSymbolID;

	public String getStrSymbolID() {
		return StrSymbolID;
	}

	public void setStrSymbolID(String _StrSymbolID) {
		this.StrSymbolID = _StrSymbolID;
	}

	private String StrSymbolName;

	public String getStrSymbolName() {
		return StrSymbolName;
	}

	public void setStrSymbolName(String _StrSymbolName) {
		this.StrSymbolName = _StrSymbolName;
	}

	private String StrRate;

	public String getStrRate() {
		return StrRate;
	}

	public void setStrRate(String _StrRate) {
		this.StrRate = _StrRate;
	}

	private String StrIP;

	public String getStrIP() {
		return StrIP;
	}

	public void setStrIP(String _StrIP) {
		this.StrIP = _StrIP;
	}

	private String StrMac;

	public String getStrMac() {
		return StrMac;
	}

	public void setStrMac(String _StrMac) {
		this.StrMac = _StrMac;
	}

	private String StrVolume;

	public String getStrVolume() {
		return StrVolume;
	}

	public void setStrVolume(String _StrVolume) {
		this.StrVolume = _StrVolume;
	}

	private String StrTradeType;

	public String getStrTradeType() {
		return StrTradeType;
	}

	public void setStrTradeType(String _StrTradeType) {
		this.StrTradeType = _StrTradeType;
	}

	private String StrTradeFrom;

	public String getStrTradeFrom() {
		return StrTradeFrom;
	}

	public void setStrTradeFrom(String _StrTradeFrom) {
		this.StrTradeFrom = _StrTradeFrom;
	}

	private String isDisplay;

	public String getIsDisplay() {
		return isDisplay;
	}

	/**
	 * The parameter shadows the field of the same name, so this. is required to store it.
	 */
	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;
	}

	private String StrMargin;

	public String getStrMargin() {
		return StrMargin;
	}

	public void setStrMargin(String _StrMargin) {
		this.StrMargin = _StrMargin;
	}

	private String StrPandL;

	public String getStrPandL() {
		return StrPandL;
	}

	public void setStrPandL(String _StrPandL) {
		this.StrPandL = _StrPandL;
	}

	/**
	 * StrCurrentRate is set only from the current_rate column or this setter; the class never
	 * recomputes it from StrRate or other fields.
	 */
	private String StrCurrentRate;

	public String getStrCurrentRate() {
		return StrCurrentRate;
	}

	public void setStrCurrentRate(String _StrCurrentRate) {
		this.StrCurrentRate = _StrCurrentRate;
	}

	private String StrDateTime;

	public String getStrDateTime() {
		return StrDateTime;
	}

	public void setStrDateTime(String _StrDateTime) {
		this.StrDateTime = _StrDateTime;
	}

	private String ExchangeRate;

	public String getExchangeRate() {
		return ExchangeRate;
	}

	public void setExchangeRate(String _ExchangeRate) {
		this.ExchangeRate = _ExchangeRate;
	}

	private String PendingLimit;

	public String getPendingLimit() {
		return PendingLimit;
	}

	public void setPendingLimit(String _PendingLimit) {
		this.PendingLimit = _PendingLimit;
	}



}
