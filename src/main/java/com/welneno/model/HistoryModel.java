/*
 * Holds one history record as plain text fields, each read and written through a getter and setter
 * pair with no checks or conversion. Unlike the cursor-backed models beside it, it has only the
 * implicit no-argument constructor, so callers fill it one field at a time. It implements
 * Serializable, so all of its String fields go along when an instance is serialized.
 */
package com.welneno.model;

import java.io.Serializable;

public class HistoryModel implements Serializable {
	/**
	 * Every field is a String, including numbers and timestamps. Any parsing, such as of Rate,
	 * Volume or P_L, falls to the caller, and a field that was never set reads back as null.
	 */
	private String CloseOrderID;
	
	public String getCloseOrderID() {
		return CloseOrderID;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the bare name
	 * here refers to the field. Renaming the parameter to match the field would make this line
	 * assign the parameter to itself.
	 */
	public void setCloseOrderID(String closeOrderID) {
		CloseOrderID = closeOrderID;
	}

	private String DealNo;

	public String getDealNo() {
		return DealNo;
	}

	public void setDealNo(String dealNo) {
		this.DealNo = dealNo;
	}

	

	private String LoginID;

	public String getLoginID() {
		return LoginID;
	}

	public void setLoginID(String _LoginID) {
		this.LoginID = _LoginID;
	}

	

	private String UserName;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String _UserName) {
		this.UserName = _UserName;
	}

	
private String SymbolID;

	public String getSymbolID() {
		return SymbolID;
	}

	public void setSymbolID(String _SymbolID) {
		this.SymbolID = _SymbolID;
	}

	private String SymbolName;

	public String getSymbolName() {
		return SymbolName;
	}

	public void setSymbolName(String _SymbolName) {
		this.SymbolName = _SymbolName;
	}

	private String Rate;

	public String getRate() {
		return Rate;
	}

	public void setRate(String _Rate) {
		this.Rate = _Rate;
	}

	

	private String IP;

	public String getIP() {
		return IP;
	}

	public void setIP(String _IP) {
		this.IP = _IP;
	}

	private String Mac;

	public String getMac() {
		return Mac;
	}

	public void setMac(String _Mac) {
		this.Mac = _Mac;
	}

	private String Volume;

	public String getVolume() {
		return Volume;
	}

	public void setVolume(String _Volume) {
		this.Volume = _Volume;
	}

	private String OpenTradeDateTime;

	public String getOpenTradeDateTime() {
		return OpenTradeDateTime;
	}

	public void setOpenTradeDateTime(String _OpenTradeDateTime) {
		this.OpenTradeDateTime = _OpenTradeDateTime;
	}

	private String SymbolDisplayRateType;

	public String getSymbolDisplayRateType() {
		return SymbolDisplayRateType;
	}

	public void setSymbolDisplayRateType(String _SymbolDisplayRateType) {
		this.SymbolDisplayRateType = _SymbolDisplayRateType;
	}

	private String TradeType;

	public String getTradeType() {
		return TradeType;
	}

	public void setTradeType(String _TradeType) {
		this.TradeType = _TradeType;
	}

	private String TradeFrom;

	public String getTradeFrom() {
		return TradeFrom;
	}

	public void setTradeFrom(String _TradeFrom) {
		this.TradeFrom = _TradeFrom;
	}

	private String CloseDateTime;

	public String getCloseDateTime() {
		return CloseDateTime;
	}

	public void setCloseDateTime(String _CloseDateTime) {
		this.CloseDateTime = _CloseDateTime;
	}

	private String ClosePrice;

	public String getClosePrice() {
		return ClosePrice;
	}

	public void setClosePrice(String _ClosePrice) {
		this.ClosePrice = _ClosePrice;
	}

	/**
	 * P_L is kept as text exactly as given; no sign or number format is enforced.
	 */
	private String P_L;

	public String getP_L() {
		return P_L;
	}

	public void setP_L(String _P_L) {
		this.P_L = _P_L;
	}

	private String Comment;

	public String getComment() {
		return Comment;
	}

	public void setComment(String _Comment) {
		this.Comment = _Comment;
	}

	private String Margin;

	public String getMargin() {
		return Margin;
	}

	public void setMargin(String _Margin) {
		this.Margin = _Margin;
	}
}
