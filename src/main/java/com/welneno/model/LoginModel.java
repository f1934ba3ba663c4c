/*
 * Carries one account row as String fields, each with a getter and setter, and is built either
 * from an Android Cursor or by hand. The cursor constructor copies one column per field from
 * whatever row the cursor is on at the time, through the same setters callers use. It never moves
 * the cursor, so the caller must position it first and advance it between instances. The
 * no-argument constructor leaves every field null for callers that set fields themselves. Unlike
 * HistoryModel and OpenOrderModel, this class does not implement Serializable.
 */
package com.welneno.model;

import android.database.Cursor;

public class LoginModel {
	/**
	 * All fields are text, including Balance, the dates, flags such as GlobalTradeBit and the
	 * Password value. Nothing is parsed or validated on the way in or out.
	 */
	private String AccountID;
	private String LoginID;
	private String Name;
	private String City;
	private String State;
	private String zip;
	private String Address;
	private String ContactNo;
	private String Email;
	private String Comment;
	private String Password;
	private String GroupId;
	private String Status;
	private String TradeStatus;
	private String AllowChangePassword;
	private String ReadOnlyPassword;
	private String SetMargin;
	private String Mac;
	private String DeviceType;
	private String RegistrationDate;
	private String ModifiedDate;
	private String ServerTime;
	private String Balance;
	private String GlobalTradeBit;
	private String GlobalLoginBit;
	private String AuthorisedPersonName;

	/**
	 * Looks up each column by name on every call. getColumnIndex returns -1 for a name the cursor
	 * lacks, so the query behind the cursor must include all 26 columns named below.
	 */
	public LoginModel(Cursor cursor) {
		setAccountID(cursor.getString(cursor.getColumnIndex("account_id")));
		setLoginID(cursor.getString(cursor.getColumnIndex("login_id")));
		setName(cursor.getString(cursor.getColumnIndex("name")));
		setCity(cursor.getString(cursor.getColumnIndex("city")));
		setState(cursor.getString(cursor.getColumnIndex("state")));
		setZip(cursor.getString(cursor.getColumnIndex("zip")));
		setAddress(cursor.getString(cursor.getColumnIndex("address")));
		// The column is contactno, with no underscore, unlike most names here.
		setContactNo(cursor.getString(cursor.getColumnIndex("contactno")));
		setEmail(cursor.getString(cursor.getColumnIndex("email")));
		setComment(cursor.getString(cursor.getColumnIndex("comment")));
		setPassword(cursor.getString(cursor.getColumnIndex("password")));
		setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
		setStatus(cursor.getString(cursor.getColumnIndex("status")));
		setTradeStatus(cursor.getString(cursor.getColumnIndex("trade_status")));
		setAllowChangePassword(cursor.getString(cursor.getColumnIndex("allow_change_password")));
		// Column readonly_password feeds ReadOnlyPassword and set_margin feeds SetMargin. When
		// renaming, match these exact strings rather than the field names.
		setReadOnlyPassword(cursor.getString(cursor.getColumnIndex("readonly_password")));
		setSetMargin(cursor.getString(cursor.getColumnIndex("set_margin")));
		setMac(cursor.getString(cursor.getColumnIndex("mac")));
		setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
		setRegistrationDate(cursor.getString(cursor.getColumnIndex("registration_date")));
		setModifiedDate(cursor.getString(cursor.getColumnIndex("modified_date")));
		setServerTime(cursor.getString(cursor.getColumnIndex("server_time")));
		setBalance(cursor.getString(cursor.getColumnIndex("balance")));
		setGlobalTradeBit(cursor.getString(cursor.getColumnIndex("global_trade_bit")));
		setGlobalLoginBit(cursor.getString(cursor.getColumnIndex("global_login_bit")));
		setAuthorisedPersonName(cursor.getString(cursor.getColumnIndex("authorised_person_name")));	}

	/**
	 * Leaves all 26 fields null until setters fill them.
	 */
	public LoginModel() {

	}

	public String getAccountID() {
		return AccountID;
	}

	public void setAccountID(String _AccountID) {
		this.AccountID = _AccountID;
	}

	public String getLoginID() {
		return LoginID;
	}

	public void setLoginID(String _LoginID) {
		this.LoginID = _LoginID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String _Name) {
		this.Name = _Name;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String _City) {
		this.City = _City;
	}

	public String getState() {
		return State;
	}

	public void setState(String _State) {
		this.State = _State;
	}

	public String getZip() {
		return zip;
	}

	/**
	 * The field and the parameter share the name zip, so this. is needed to reach the field.
	 * Without it the assignment would only change the parameter.
	 */
	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String _Address) {
		this.Address = _Address;
	}

	public String getContactNo() {
		return ContactNo;
	}

	public void setContactNo(String _ContactNo) {
		this.ContactNo = _ContactNo;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String _Email) {
		this.Email = _Email;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String _Comment) {
		this.Comment = _Comment;
	}

	/**
	 * Returns the password exactly as stored by setPassword or the cursor constructor, with no
	 * transformation.
	 */
	public String getPassword() {
		return Password;
	}

	public void setPassword(String _Password) {
		this.Password = _Password;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String _GroupId) {
		this.GroupId = _GroupId;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String _Status) {
		this.Status = _Status;
	}

	public String getTradeStatus() {
		return TradeStatus;
	}

	public void setTradeStatus(String _TradeStatus) {
		this.TradeStatus = _TradeStatus;
	}

	public String getAllowChangePassword() {
		return AllowChangePassword;
	}

	public void setAllowChangePassword(String _AllowChangePassword) {
		this.AllowChangePassword = _AllowChangePassword;
	}

	public String getReadOnlyPassword() {
		return ReadOnlyPassword;
	}

	public void setReadOnlyPassword(String _ReadOnlyPassword) {
		this.ReadOnlyPassword = _ReadOnlyPassword;
	}

	public String getSetMargin() {
		return SetMargin;
	}

	public void setSetMargin(String _SetMargin) {
		this.SetMargin = _SetMargin;
	}

	public String getMac() {
		return Mac;
	}

	public void setMac(String _Mac) {
		this.Mac = _Mac;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(String _DeviceType) {
		this.DeviceType = _DeviceType;
	}

	public String getRegistrationDate() {
		return RegistrationDate;
	}

	public void setRegistrationDate(String _RegistrationDate) {
		this.RegistrationDate = _RegistrationDate;
	}

	public String getModifiedDate() {
		return ModifiedDate;
	}

	public void setModifiedDate(String _ModifiedDate) {
		this.ModifiedDate = _ModifiedDate;
	}

	public String getServerTime() {
		return ServerTime;
	}

	/**
	 * Stored as the raw string from the server_time column or the caller; no time zone or format
	 * is applied.
	 */
	public void setServerTime(String _ServerTime) {
		this.ServerTime = _ServerTime;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String _Balance) {
		this.Balance = _Balance;
	}

	/**
	 * The bit fields hold whatever text the column or caller supplied; interpreting them as on or
	 * off is left to callers.
	 */
	public String getGlobalTradeBit() {
		return GlobalTradeBit;
	}

	public void setGlobalTradeBit(String _GlobalTradeBit) {
		this.GlobalTradeBit = _GlobalTradeBit;
	}

	public String getGlobalLoginBit() {
		return GlobalLoginBit;
	}

	public void setGlobalLoginBit(String _GlobalLoginBit) {
		this.GlobalLoginBit = _GlobalLoginBit;
	}

	public String getAuthorisedPersonName() {
		return AuthorisedPersonName;
	}

	public void setAuthorisedPersonName(String _AuthorisedPersonName) {
		this.AuthorisedPersonName = _AuthorisedPersonName;
	}

}
