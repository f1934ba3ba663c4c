/*
 * Holds one security's settings, such as enable and trade flags and minimum, maximum and step lot
 * sizes. They are String fields, copied from the current row of an Android Cursor or set by hand.
 * The cursor constructor reads eight named columns through the setters and does not move the
 * cursor. The class does not implement Serializable.
 */
package com.welneno.model;

import android.database.Cursor;

public class SecurityDetailsModel {
	public SecurityDetailsModel(Cursor cursor){
		setSecurityID(cursor.getString(cursor.getColumnIndex("security_id")));
		setSecurity(cursor.getString(cursor.getColumnIndex("security")));
		setEnable(cursor.getString(cursor.getColumnIndex("enable")));
		setTrade(cursor.getString(cursor.getColumnIndex("trade")));
		// Lot limits stay as text; the class does not check that the minimum, step and maximum
		// agree.
		setMinimumLots(cursor.getString(cursor.getColumnIndex("minimum_lots")));
		setMaximumLots(cursor.getString(cursor.getColumnIndex("maximum_lots")));
		setStepLot(cursor.getString(cursor.getColumnIndex("step_lot")));
		setIsDisplay(cursor.getString(cursor.getColumnIndex("is_display")));
	}
	
	public SecurityDetailsModel(){}

	private String SecurityID;

	public String getSecurityID() {
		return SecurityID;
	}

	public void setSecurityID(String _SecurityID) {
		this.SecurityID = _SecurityID;
	}

	private String Security;

	public String getSecurity() {
		return Security;
	}

	public void setSecurity(String _Security) {
		this.Security = _Security;
	}

	private String Enable;

	public String getEnable() {
		return Enable;
	}

	public void setEnable(String _Enable) {
		this.Enable = _Enable;
	}

	private String Trade;

	public String getTrade() {
		return Trade;
	}

	public void setTrade(String _Trade) {
		this.Trade = _Trade;
	}

	private String MinimumLots;

	public String getMinimumLots() {
		return MinimumLots;
	}

	public void setMinimumLots(String _MinimumLots) {
		this.MinimumLots = _MinimumLots;
	}

	private String MaximumLots;

	public String getMaximumLots() {
		return MaximumLots;
	}

	public void setMaximumLots(String _MaximumLots) {
		this.MaximumLots = _MaximumLots;
	}

	private String StepLot;

	public String getStepLot() {
		return StepLot;
	}

	public void setStepLot(String _StepLot) {
		this.StepLot = _StepLot;
	}

	private String isDisplay;

	public String getIsDisplay() {
		return isDisplay;
	}

	/**
	 * this. is needed because the parameter has the same name as the field.
	 */
	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;
	}

}
