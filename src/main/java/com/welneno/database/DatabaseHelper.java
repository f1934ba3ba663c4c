/*
 * Keeps a local SQLite copy of one trading session: a login row, group, security and symbol
 * settings, open orders and a log of order messages. The private create methods build the schema
 * text, and onCreate runs it; onUpgrade drops every table and rebuilds it, so any version change
 * throws away all stored rows. Writers take positional String arrays and map each index to a
 * column. Readers walk a cursor from the first row to the last, and either collect a model per row
 * or keep only the last row's value. Sync writes set delete_record to "1", and manageOldRecords
 * then sweeps out the rows a sync did not touch.
 */
package com.welneno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.welneno.model.LoginModel;
import com.welneno.model.OpenOrderModel;
import com.welneno.model.OrderHistoryModel;
import com.welneno.model.SecurityDetailsModel;
import com.welneno.model.SymbolDetailsModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each public method opens the writable database through SQLiteOpenHelper. The helper caches that
 * connection, so repeated calls reuse it and do not open the file again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The table names are public static but not final. If any caller reassigns one, every query
	 * built afterwards uses the new name.
	 */
	public static String LOGIN_TABLE = "login_detail";
	/**
	 * SYMBOL_TABLE appears only in onUpgrade's drop list. onCreate builds no table by this name.
	 */
	public static String SYMBOL_TABLE = "symbol_table";
	public static String SYMBOL_DETAILS_TABLE = "Symbol_detail_table";
	public static String SECURITY_DETAILS_TABLE = "security_detail_table";
	public static String GROUP_DETAILS_TABLE = "group_detail_table";
	public static String OPEN_ORDER_DETAILS_TABLE = "open_order_detail_table";
	public static String ORDER_HISTORY_TABLE = "order_history";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
	 * every table listed there.
	 */
	private static final int DATABASE_VERSION = 8;
	private static final String DATABASE_NAME = "nakoda.db";

	public DatabaseHelper(Context context) {
		// The file is not opened here. SQLiteOpenHelper creates or opens it on the first
		// getWritableDatabase call, and runs onCreate or onUpgrade at that point.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The symbol table has no primary key, so rows with the same symbol_id can coexist;
	 * getMainSymbolDetailsData groups them back into one. Only order_id and order_number are
	 * INTEGER, so ordering by them is numeric. Every flag column holds text such as "true".
	 */
	private String createSymbolDetailsTable() {
		StringBuffer createSymbolDetailsTableQuery = new StringBuffer();
		createSymbolDetailsTableQuery.append("CREATE TABLE IF NOT EXISTS ");
		createSymbolDetailsTableQuery.append(SYMBOL_DETAILS_TABLE);
		createSymbolDetailsTableQuery.append("(");
		createSymbolDetailsTableQuery.append("symbol_id TEXT,");
		createSymbolDetailsTableQuery.append("security_id TEXT,");
		createSymbolDetailsTableQuery.append("symbol TEXT,");
		createSymbolDetailsTableQuery.append("maximum_lots TEXT,");
		createSymbolDetailsTableQuery.append("ask TEXT,");
		createSymbolDetailsTableQuery.append("bid TEXT,");
		createSymbolDetailsTableQuery.append("status TEXT,");
		createSymbolDetailsTableQuery.append("date_time TEXT,");
		createSymbolDetailsTableQuery.append("date TEXT,");
		createSymbolDetailsTableQuery.append("delete_record TEXT,");
		createSymbolDetailsTableQuery.append("time TEXT,");
		createSymbolDetailsTableQuery.append("is_visible TEXT,");
		createSymbolDetailsTableQuery.append("is_display TEXT,");
		createSymbolDetailsTableQuery.append("order_id INTEGER,");
		createSymbolDetailsTableQuery.append("description TEXT,");
		createSymbolDetailsTableQuery.append("execution TEXT,");
		createSymbolDetailsTableQuery.append("currency TEXT,");
		createSymbolDetailsTableQuery.append("trade TEXT,");
		createSymbolDetailsTableQuery.append("background_color TEXT,");
		createSymbolDetailsTableQuery.append("orders TEXT,");
		createSymbolDetailsTableQuery.append("limit_stop_level TEXT,");
		createSymbolDetailsTableQuery.append("freeze_level TEXT,");
		createSymbolDetailsTableQuery.append("contract_size TEXT,");
		createSymbolDetailsTableQuery.append("initial_margin TEXT,");
		createSymbolDetailsTableQuery.append("maintenance TEXT,");
		createSymbolDetailsTableQuery.append("hedged TEXT,");
		createSymbolDetailsTableQuery.append("percentage TEXT,");
		createSymbolDetailsTableQuery.append("tick_size TEXT,");
		createSymbolDetailsTableQuery.append("tick_price TEXT,");
		createSymbolDetailsTableQuery.append("margin_calculation TEXT,");
		createSymbolDetailsTableQuery.append("profit_calculation TEXT,");
		createSymbolDetailsTableQuery.append("is_market_closed TEXT,");
		createSymbolDetailsTableQuery.append("bid_exchange_rate TEXT,");
		createSymbolDetailsTableQuery.append("ask_exchange_rate TEXT,");
		createSymbolDetailsTableQuery.append("high TEXT,");
		createSymbolDetailsTableQuery.append("low TEXT,");
		createSymbolDetailsTableQuery.append("source TEXT,");
		createSymbolDetailsTableQuery.append("gram TEXT,");
		createSymbolDetailsTableQuery.append("symbol_rate_type TEXT,");
		createSymbolDetailsTableQuery
				.append("symbol_trade_second_quote TEXT,");
		// This is the last column, so it has no trailing comma. Any column added after it needs a
		// comma here.
		createSymbolDetailsTableQuery.append("order_number INTEGER");
		createSymbolDetailsTableQuery.append(");");

		return createSymbolDetailsTableQuery.toString();
	}

	/**
	 * The security table is keyed in practice by security_id through the update and lookup
	 * methods, but nothing in the schema enforces uniqueness.
	 */
	private String createSecurityDetailsTable() {
		StringBuffer createSecurityDetailsTableQuery = new StringBuffer();
		createSecurityDetailsTableQuery.append("CREATE TABLE IF NOT EXISTS ");
		createSecurityDetailsTableQuery.append(SECURITY_DETAILS_TABLE);
		createSecurityDetailsTableQuery.append("(");
		createSecurityDetailsTableQuery.append("security_id TEXT,");
		createSecurityDetailsTableQuery.append("security TEXT,");
		createSecurityDetailsTableQuery.append("enable TEXT,");
		createSecurityDetailsTableQuery.append("trade TEXT,");
		createSecurityDetailsTableQuery.append("delete_record TEXT,");
		createSecurityDetailsTableQuery.append("minimum_lots TEXT,");
		createSecurityDetailsTableQuery.append("maximum_lots TEXT,");
		createSecurityDetailsTableQuery.append("step_lot TEXT,");
		createSecurityDetailsTableQuery.append("is_display TEXT");
		createSecurityDetailsTableQuery.append(");");

		return createSecurityDetailsTableQuery.toString();
	}

	/**
	 * Every open-order column is TEXT. calculateFreeMargin therefore parses margin in Java, and
	 * getAllSomeOrderData sorts date_time as a string.
	 */
	private String createOpenOrderDetailsTable() {
		StringBuffer createOpenOrderDetailsTableQuery = new StringBuffer();
		createOpenOrderDetailsTableQuery.append("CREATE TABLE IF NOT EXISTS ");
		createOpenOrderDetailsTableQuery.append(OPEN_ORDER_DETAILS_TABLE);
		createOpenOrderDetailsTableQuery.append("(");
		createOpenOrderDetailsTableQuery.append("order_id TEXT,");
		createOpenOrderDetailsTableQuery.append("login_id TEXT,");
		createOpenOrderDetailsTableQuery.append("deal_no  TEXT,");
		createOpenOrderDetailsTableQuery.append("symbol_id TEXT,");
		createOpenOrderDetailsTableQuery.append("symbol_name TEXT,");
		createOpenOrderDetailsTableQuery.append("rate TEXT,");
		createOpenOrderDetailsTableQuery.append("delete_record TEXT,");
		createOpenOrderDetailsTableQuery.append("ip TEXT,");
		createOpenOrderDetailsTableQuery.append("mac TEXT,");
		createOpenOrderDetailsTableQuery.append("volume TEXT,");
		createOpenOrderDetailsTableQuery.append("trade_type TEXT,");
		createOpenOrderDetailsTableQuery.append("trade_from TEXT,");
		createOpenOrderDetailsTableQuery.append("is_display TEXT,");
		createOpenOrderDetailsTableQuery.append("margin TEXT,");
		createOpenOrderDetailsTableQuery.append("pandl TEXT,");
		createOpenOrderDetailsTableQuery.append("current_rate TEXT,");
		createOpenOrderDetailsTableQuery.append("date_time TEXT,");
		createOpenOrderDetailsTableQuery.append("exchange_rate TEXT,");
		createOpenOrderDetailsTableQuery.append("pending_limit TEXT");
		createOpenOrderDetailsTableQuery.append(");");

		return createOpenOrderDetailsTableQuery.toString();
	}

	/**
	 * Group rows are written by insertGroupDetailsData and updateGroupDetailsData, matched on
	 * group_id.
	 */
	private String createGroupDetailsTable() {
		StringBuffer createGroupDetailsTableQuery = new StringBuffer();
		createGroupDetailsTableQuery.append("CREATE TABLE IF NOT EXISTS ");
		createGroupDetailsTableQuery.append(GROUP_DETAILS_TABLE);
		createGroupDetailsTableQuery.append("(");
		createGroupDetailsTableQuery.append("group_id TEXT,");
		createGroupDetailsTableQuery.append("group_name TEXT,");
		createGroupDetailsTableQuery.append("owner TEXT,");
		createGroupDetailsTableQuery.append("group_status TEXT,");
		createGroupDetailsTableQuery.append("delete_record TEXT,");
		// SQLite ignores the extra space before the type, so the column is named
		// prohibit_hedge_positions.
		createGroupDetailsTableQuery
				.append("prohibit_hedge_positions  TEXT,");
		createGroupDetailsTableQuery.append("auto_closed_buy_sell TEXT,");
		createGroupDetailsTableQuery.append("margin_call_level TEXT,");
		createGroupDetailsTableQuery.append("stop_out_level TEXT,");
		createGroupDetailsTableQuery.append("level_in TEXT,");
		createGroupDetailsTableQuery.append("open_only TEXT,");
		createGroupDetailsTableQuery.append("premium TEXT,");
		createGroupDetailsTableQuery.append("is_display TEXT");
		createGroupDetailsTableQuery.append(");");

		return createGroupDetailsTableQuery.toString();
	}

	/**
	 * The login table holds the account and session fields. getLoginData and getUserColumn both
	 * read whichever row comes last in the cursor.
	 */
	private String createLoginTable() {
		StringBuffer createLoginTableQuery = new StringBuffer();
		createLoginTableQuery.append("CREATE TABLE IF NOT EXISTS ");
		createLoginTableQuery.append(LOGIN_TABLE);
		createLoginTableQuery.append("(");
		createLoginTableQuery.append("account_id TEXT,");
		createLoginTableQuery.append("login_id TEXT,");
		createLoginTableQuery.append("name TEXT,");
		createLoginTableQuery.append("city TEXT,");
		createLoginTableQuery.append("state TEXT,");
		createLoginTableQuery.append("zip TEXT,");
		createLoginTableQuery.append("address TEXT,");
		createLoginTableQuery.append("contactno TEXT,");
		createLoginTableQuery.append("email TEXT,");
		createLoginTableQuery.append("comment TEXT,");
		createLoginTableQuery.append("password TEXT,");
		createLoginTableQuery.append("group_id TEXT,");
		createLoginTableQuery.append("status TEXT,");
		createLoginTableQuery.append("trade_status TEXT,");
		createLoginTableQuery.append("allow_change_password TEXT,");
		createLoginTableQuery.append("readonly_password TEXT,");
		createLoginTableQuery.append("set_margin TEXT,");
		createLoginTableQuery.append("mac TEXT,");
		createLoginTableQuery.append("device_type TEXT,");
		createLoginTableQuery.append("registration_date TEXT,");
		createLoginTableQuery.append("modified_date TEXT,");
		createLoginTableQuery.append("server_time TEXT,");
		createLoginTableQuery.append("balance TEXT,");
		createLoginTableQuery.append("global_trade_bit TEXT,");
		createLoginTableQuery.append("global_login_bit TEXT,");
		createLoginTableQuery.append("authorised_person_name TEXT");
		createLoginTableQuery.append(");");

		return createLoginTableQuery.toString();
	}

	/**
	 * The date column is TEXT, so the DESC ordering in getOrderHistoryData compares characters. It
	 * follows time order only when the date format runs from the largest unit to the smallest.
	 */
	private String createOrderHistoryTable() {
		StringBuffer createNotificationTableQuery = new StringBuffer();
		createNotificationTableQuery.append("CREATE TABLE IF NOT EXISTS ");
		createNotificationTableQuery.append(ORDER_HISTORY_TABLE);
		createNotificationTableQuery.append("(");
		createNotificationTableQuery.append("deal_no TEXT,");
		createNotificationTableQuery.append("date TEXT,");
		createNotificationTableQuery.append("message TEXT,");
		createNotificationTableQuery.append("title TEXT");
		createNotificationTableQuery.append(");");

		return createNotificationTableQuery.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createLoginTable());
		db.execSQL(createGroupDetailsTable());
		db.execSQL(createOpenOrderDetailsTable());
		db.execSQL(createSecurityDetailsTable());
		db.execSQL(createSymbolDetailsTable());
		db.execSQL(createOrderHistoryTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + SYMBOL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SYMBOL_DETAILS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SECURITY_DETAILS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + GROUP_DETAILS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + OPEN_ORDER_DETAILS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ORDER_HISTORY_TABLE);
		// Runs after the drops, so the tables come back with the current column lists.
		onCreate(db);
	}

	/**
	 * Returns a model built from the last login row, or null when the table is empty. For example,
	 * after two inserts the second row wins.
	 */
	public LoginModel getLoginData() {
		LoginModel loginModel = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + LOGIN_TABLE;
		Cursor curser = database.rawQuery(selectQuery, null);
		// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		curser.moveToFirst();
		while (!curser.isAfterLast()) {
			loginModel = new LoginModel(curser);
			curser.moveToNext();
		}
		curser.close();
		return loginModel;
	}

	/**
	 * Reads indexes 0–21 and 23–26, so the array must have at least 27 elements. A shorter array
	 * raises ArrayIndexOutOfBoundsException before anything is written.
	 */
	public void insertLoginData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("account_id", data[0]);
		values.put("login_id", data[1]);
		values.put("name", data[2]);
		values.put("city", data[3]);
		values.put("state", data[4]);
		values.put("zip", data[5]);
		values.put("address", data[6]);
		values.put("contactno", data[7]);
		values.put("email", data[8]);
		values.put("comment", data[9]);
		values.put("password", data[10]);
		values.put("group_id", data[11]);
		values.put("status", data[12]);
		values.put("trade_status", data[13]);
		values.put("allow_change_password", data[14]);
		values.put("readonly_password", data[15]);
		values.put("set_margin", data[16]);
		values.put("mac", data[17]);
		values.put("device_type", data[18]);
		values.put("registration_date", data[19]);
		values.put("modified_date", data[20]);
		values.put("server_time", data[21]);
		values.put("balance", data[23]);
		values.put("global_trade_bit", data[24]);
		values.put("global_login_bit", data[25]);
		values.put("authorised_person_name", data[26]);

		// Each call appends a new row and never replaces one. SQLiteDatabase.insert returns -1 on
		// a constraint failure rather than throwing.
		database.insert(LOGIN_TABLE, null, values);
	}

	// ************* For Notification Data***************

	public void insertOrderHistoryData(OrderHistoryModel orderHistoryModel) {

		// Appends one message row built from the model's getters. Nothing checks for duplicate
		// deal numbers.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("message", orderHistoryModel.getMessage());
		values.put("title", orderHistoryModel.getTitle());
		values.put("deal_no", orderHistoryModel.getDeal_number());
		values.put("date", orderHistoryModel.getDate());

		database.insert(ORDER_HISTORY_TABLE, null, values);
	}

	/**
	 * Loads every history row, newest date string first, into a new list. The list is empty when
	 * there are no rows.
	 */
	public ArrayList<OrderHistoryModel> getOrderHistoryData() {
		OrderHistoryModel orderHistoryModel;
		String orderBy = "date DESC";
		ArrayList<OrderHistoryModel> array_list = new ArrayList<OrderHistoryModel>();
		SQLiteDatabase db = getWritableDatabase();
		// The null arguments select all columns and all rows. Only the orderBy clause is set.
		Cursor res = db.query(ORDER_HISTORY_TABLE, null, null, null, null, null,
				orderBy);
		res.moveToFirst();
		while (!res.isAfterLast()) {
			orderHistoryModel = new OrderHistoryModel();
			orderHistoryModel.setDeal_number(res.getString(res
					.getColumnIndex("deal_no")));
			orderHistoryModel.setTitle(res.getString(res
					.getColumnIndex("title")));
			orderHistoryModel.setMessage(res.getString(res
					.getColumnIndex("message")));
			orderHistoryModel.setDate(res.getString(res.getColumnIndex("date")));
			array_list.add(orderHistoryModel);
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	/**
	 * Returns the given column from the last row of the table, or "" when the table is empty. The
	 * column name must exist in that table for getColumnIndex to find it.
	 */
	public String getUserColumn(String table, String column) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor res = db.query(table, null, null, null, null, null, null);
		res.moveToFirst();
		// The empty-string default is what callers get when the table has no rows.
		// calculateFreeMargin passes this value to Float.parseFloat.
		String returnData = "";
		while (!res.isAfterLast()) {
			returnData = res.getString(res.getColumnIndex(column));
			res.moveToNext();
		}
		res.close();
		return returnData;
	}

	// ************* Delete group, security and symbol details****************

	public void deletegid() {
		// Issues deletes on the group, security and symbol tables. The login, open-order and
		// history tables are not touched.
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(GROUP_DETAILS_TABLE, "group_id", null);
		database.delete(SECURITY_DETAILS_TABLE, "security_id", null);
		database.delete(SYMBOL_DETAILS_TABLE, "symbol_id", null);
	}

	// ************* For Symbol Details***************

	public ArrayList<SymbolDetailsModel> getAllSymbolDetailsData() {
		// Returns every symbol row, with no filter or ordering. Duplicate symbol_ids and hidden
		// symbols are included.
		SymbolDetailsModel symbolDetailsModel;
		ArrayList<SymbolDetailsModel> array_list = new ArrayList<SymbolDetailsModel>();

		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + SYMBOL_DETAILS_TABLE;
		Cursor res = db.rawQuery(selectQuery, null);
		res.moveToFirst();

		while (!res.isAfterLast()) {
			symbolDetailsModel = new SymbolDetailsModel(res);
			array_list.add(symbolDetailsModel);
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	public ArrayList<SymbolDetailsModel> getMainSymbolDetailsData(
			String isVisible) {
		SymbolDetailsModel symbolDetailsModel;
		ArrayList<SymbolDetailsModel> array_list = new ArrayList<SymbolDetailsModel>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Keeps only rows whose is_display is the text 'true' and whose is_visible equals the
		// argument. GROUP BY collapses duplicate symbol_ids to one row, and ORDER BY sorts
		// numerically on the INTEGER order_number.
		String selectQuery = "SELECT * FROM " + SYMBOL_DETAILS_TABLE
				+ " WHERE is_display = 'true'  AND is_visible = ?"
				+ " GROUP BY symbol_id ORDER BY order_number ASC";
		Cursor res = db.rawQuery(selectQuery,
				new String[] { String.valueOf(isVisible) });
		res.moveToFirst();
		while (!res.isAfterLast()) {
			symbolDetailsModel = new SymbolDetailsModel(res);
			array_list.add(symbolDetailsModel);
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	/**
	 * Starts with an empty model, so a symbol_id that matches nothing returns that blank model
	 * rather than null. When several rows match, the last one read is returned.
	 */
	public SymbolDetailsModel getSymbolDetails(String SymbolID) {
		SymbolDetailsModel symbolDetailsModel;
		symbolDetailsModel = new SymbolDetailsModel();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + SYMBOL_DETAILS_TABLE
				+ " WHERE symbol_id = ?";
		Cursor res = db.rawQuery(selectQuery, new String[] { SymbolID });
		res.moveToFirst();
		while (!res.isAfterLast()) {
			symbolDetailsModel = new SymbolDetailsModel(res);
			res.moveToNext();
		}
		res.close();
		return symbolDetailsModel;
	}

	/**
	 * Returns one more than the largest order_id. For example, if the highest stored order_id is
	 * 7, this returns 8. The long result is cast to int.
	 */
	public int getMaxColumnData() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT MAX(order_id) + 1 FROM " + SYMBOL_DETAILS_TABLE;
		SQLiteStatement statement = db.compileStatement(sql);
		long nextOrderId = statement.simpleQueryForLong();
		statement.close();
		return (int) nextOrderId;
	}

	/**
	 * Reads indexes 0–21 and 23–27, so the array needs at least 28 elements. The live quote fields
	 * start as "" until updateSymbolDetailsData(SymbolDetailsModel) fills them. is_visible starts
	 * at "true".
	 */
	public void insertSymbolDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("symbol_id", data[0]);
		values.put("security_id", data[1]);
		values.put("symbol", data[2]);
		values.put("maximum_lots", data[3]);
		values.put("ask", "");
		values.put("bid", "");
		values.put("status", "");
		values.put("date_time", "");
		values.put("is_visible", "true");
		// order_id comes from a separate query run before this row is inserted. Each call
		// therefore takes the next number after the current maximum.
		values.put("order_id", getMaxColumnData());
		values.put("description", data[4]);
		values.put("execution", data[5]);
		values.put("currency", data[6]);
		values.put("trade", data[7]);
		values.put("background_color", data[8]);
		values.put("orders", data[9]);
		values.put("limit_stop_level", data[10]);
		values.put("freeze_level", data[11]);
		values.put("contract_size", data[12]);
		values.put("initial_margin", data[13]);
		values.put("maintenance", data[14]);
		values.put("hedged", data[15]);
		values.put("percentage", data[16]);
		values.put("tick_size", data[17]);
		values.put("tick_price", data[18]);
		values.put("margin_calculation", data[19]);
		values.put("profit_calculation", data[20]);
		values.put("is_market_closed", data[21]);
		values.put("bid_exchange_rate", "");
		values.put("ask_exchange_rate", "");
		values.put("high", "");
		values.put("low", "");
		values.put("source", "");
		values.put("gram", data[23]);
		values.put("symbol_rate_type", data[24]);
		values.put("symbol_trade_second_quote", data[25]);
		// Runs outside the try block. Text that is not an integer, such as "3.0" or "", throws
		// NumberFormatException, and no row is inserted.
		values.put("order_number", Integer.valueOf(data[26]));
		// Lowercasing makes "TRUE" or "True" match the literal 'true' in getMainSymbolDetailsData.
		// A null element throws NullPointerException here.
		values.put("is_display", data[27].toLowerCase());
		// "1" marks this row as refreshed in the current sync, so the next manageOldRecords call
		// keeps it.
		values.put("delete_record", "1");
		try {
			database.insert(SYMBOL_DETAILS_TABLE, null, values);
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}

	}

	/**
	 * Uses the same array layout as the insert and rewrites the row whose symbol_id equals
	 * data[0]. A symbol_id with no row changes nothing and inserts nothing.
	 */
	public void updateSymbolDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("symbol_id", data[0]);
		values.put("security_id", data[1]);
		values.put("symbol", data[2]);
		values.put("maximum_lots", data[3]);
		values.put("ask", "");
		values.put("bid", "");
		values.put("status", "");
		values.put("date_time", "");
		// A fresh MAX+1 is assigned on every update, so an updated symbol takes the next order_id
		// after all existing ones.
		values.put("order_id", getMaxColumnData());
		values.put("description", data[4]);
		values.put("execution", data[5]);
		values.put("currency", data[6]);
		values.put("trade", data[7]);
		values.put("background_color", data[8]);
		values.put("orders", data[9]);
		values.put("limit_stop_level", data[10]);
		values.put("freeze_level", data[11]);
		values.put("contract_size", data[12]);
		values.put("initial_margin", data[13]);
		values.put("maintenance", data[14]);
		values.put("hedged", data[15]);
		values.put("percentage", data[16]);
		values.put("tick_size", data[17]);
		values.put("tick_price", data[18]);
		values.put("margin_calculation", data[19]);
		values.put("profit_calculation", data[20]);
		// is_visible is not written in this method, so a visibility change made through
		// updateVisibleValueInSymbolDetailsTable survives a catalogue update.
		values.put("is_market_closed", data[21]);
		values.put("bid_exchange_rate", "");
		values.put("ask_exchange_rate", "");
		values.put("high", "");
		values.put("low", "");
		values.put("source", "");
		values.put("gram", data[23]);
		values.put("symbol_rate_type", data[24]);
		values.put("symbol_trade_second_quote", data[25]);
		values.put("order_number", Integer.valueOf(data[26]));
		values.put("is_display", data[27].toLowerCase());
		values.put("delete_record", "1");
		try {
			database.update(SYMBOL_DETAILS_TABLE, values, "symbol_id = ?",
					new String[] { data[0] });
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
		}
	}

	/**
	 * Writes only the live quote fields for one symbol.
	 */
	public void updateSymbolDetailsData(SymbolDetailsModel symbolDetail) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bid", symbolDetail.getBid());
		values.put("ask", symbolDetail.getAsk());
		values.put("status", symbolDetail.getStatus());
		values.put("date_time", symbolDetail.getDatetime());
		values.put("date", symbolDetail.getDate());
		values.put("time", symbolDetail.getTime());
		values.put("bid_exchange_rate", symbolDetail.getBidExchangeRate());
		values.put("ask_exchange_rate", symbolDetail.getAskExchangeRate());
		values.put("high", symbolDetail.getHigh());
		values.put("low", symbolDetail.getLow());
		values.put("source", symbolDetail.getSource());
		// order_number is also overwritten from the model, which changes the ordering that
		// getMainSymbolDetailsData returns.
		values.put("order_number", symbolDetail.getOrderNo());

		database.update(SYMBOL_DETAILS_TABLE, values, "symbol_id = ?",
				new String[] { String.valueOf(symbolDetail.getSymbolID()) });
	}

	/**
	 * Sets is_visible for every row with this symbol_id. getMainSymbolDetailsData only returns the
	 * symbol when called with the same string; for example, storing "false" hides it from calls
	 * that pass "true".
	 */
	public void updateVisibleValueInSymbolDetailsTable(String symblid,
			String value) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_visible", value);
		database.update(SYMBOL_DETAILS_TABLE, values,
				"symbol_id = ?", new String[] { symblid });
	}

	// ************* For Security Details***************

	public SecurityDetailsModel getSecurityDetailsData(String securityID) {
		SecurityDetailsModel securityDetailsModel;
		securityDetailsModel = new SecurityDetailsModel();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + SECURITY_DETAILS_TABLE
				+ " WHERE security_id = ?";
		Cursor res = db.rawQuery(selectQuery, new String[] { securityID });
		res.moveToFirst();
		while (!res.isAfterLast()) {
			securityDetailsModel = new SecurityDetailsModel(res);
			res.moveToNext();
		}
		res.close();
		return securityDetailsModel;
	}

	/**
	 * Reads indexes 0–6 only. is_display is always set to "true", and delete_record to "1" so the
	 * row survives the next sweep.
	 */
	public void insertSecurityDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("security_id", data[0]);
		values.put("security", data[1]);
		values.put("enable", data[2]);
		values.put("trade", data[3]);
		values.put("minimum_lots", data[4]);
		values.put("maximum_lots", data[5]);
		values.put("step_lot", data[6]);

		values.put("is_display", "true");
		values.put("delete_record", "1");

		database.insert(SECURITY_DETAILS_TABLE, null, values);
	}

	/**
	 * Rewrites the row whose security_id equals data[0]. If no row matches, nothing changes;
	 * callers must insert instead.
	 */
	public void updateSecurityDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("security_id", data[0]);
		values.put("security", data[1]);
		values.put("enable", data[2]);
		values.put("trade", data[3]);
		values.put("minimum_lots", data[4]);
		values.put("maximum_lots", data[5]);
		values.put("step_lot", data[6]);
		values.put("is_display", "true");
		values.put("delete_record", "1");

		database.update(SECURITY_DETAILS_TABLE, values, "security_id = ?",
				new String[] { data[0] });
	}

	// ************* For Group Details***************

	public void insertGroupDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("group_id", data[0]);
		values.put("group_name", data[1]);
		values.put("owner", data[2]);
		values.put("group_status", data[3]);
		values.put("prohibit_hedge_positions ", data[4]);
		values.put("auto_closed_buy_sell", data[5]);
		values.put("margin_call_level", data[6]);
		values.put("stop_out_level", data[7]);
		values.put("level_in", data[8]);
		values.put("open_only", data[9]);
		values.put("premium", data[10]);

		values.put("is_display", "true");
		values.put("delete_record", "1");

		database.insert(GROUP_DETAILS_TABLE, null, values);
	}

	/**
	 * Matches on group_id = data[0] and writes the same fields as the insert. It adds no row when
	 * nothing matches.
	 */
	public void updateGroupDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("group_id", data[0]);
		values.put("group_name", data[1]);
		values.put("owner", data[2]);
		values.put("group_status", data[3]);
		values.put("prohibit_hedge_positions ", data[4]);
		values.put("auto_closed_buy_sell", data[5]);
		values.put("margin_call_level", data[6]);
		values.put("stop_out_level", data[7]);
		values.put("level_in", data[8]);
		values.put("open_only", data[9]);
		values.put("premium", data[10]);
		values.put("is_display", "true");
		values.put("delete_record", "1");

		database.update(GROUP_DETAILS_TABLE, values, "group_id = ?",
				new String[] { data[0] });
	}

	// ************** getAllOpenOrderData *****************

	public ArrayList<OpenOrderModel> getAllOpenOrderData() {
		OpenOrderModel openOrderModel;
		ArrayList<OpenOrderModel> orderDetailArray = new ArrayList<OpenOrderModel>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor res = db.query(OPEN_ORDER_DETAILS_TABLE, null, null, null, null,
				null, null);
		res.moveToFirst();
		while (!res.isAfterLast()) {
			openOrderModel = new OpenOrderModel(res);
			orderDetailArray.add(openOrderModel);
			res.moveToNext();
		}
		res.close();
		return orderDetailArray;
	}

	// ************** Calculate Free Margin *****************

	public float calculateFreeMargin() {
		String margin;
		float totalMargin = 0;
		SQLiteDatabase db = getWritableDatabase();
		Cursor res = db.query(OPEN_ORDER_DETAILS_TABLE, null, null, null, null,
				null, null);
		res.moveToFirst();
		while (!res.isAfterLast()) {
			margin = res.getString(res.getColumnIndex("margin"));
			// Float.parseFloat throws NumberFormatException for a margin such as "" and
			// NullPointerException for a null margin. Either one aborts the whole sum.
			totalMargin = totalMargin + Float.parseFloat(margin);
			res.moveToNext();
		}
		res.close();
		// With no login row, getUserColumn returns "", and parsing it throws
		// NumberFormatException.
		return Float.parseFloat(getUserColumn(LOGIN_TABLE, "balance"))
				- totalMargin;
	}

	// ************** getOpenOrderData *****************

	public ArrayList<OpenOrderModel> getOpenOrderData(String order_id) {

		OpenOrderModel openOrderModel;
		ArrayList<OpenOrderModel> orderDetailArray = new ArrayList<OpenOrderModel>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns every order whose order_id differs from the argument. Rows with a NULL order_id
		// are also left out, because NULL <> x is not true in SQL.
		String selectQuery = "SELECT * FROM " + OPEN_ORDER_DETAILS_TABLE
				+ " WHERE order_id <> ?";
		Cursor res = db.rawQuery(selectQuery, new String[] { order_id });
		res.moveToFirst();
		while (!res.isAfterLast()) {
			openOrderModel = new OpenOrderModel(res);
			orderDetailArray.add(openOrderModel);
			res.moveToNext();
		}
		res.close();
		return orderDetailArray;
	}

	// ************** getAllSomeOrderData *****************

	public ArrayList<OpenOrderModel> getAllSomeOrderData(String buy, String sell) {
		OpenOrderModel openOrderModel;
		ArrayList<OpenOrderModel> orderDetailArray = new ArrayList<OpenOrderModel>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches either trade_type value. Passing the same value twice filters on a single type.
		// Newest date_time strings come first.
		String selectQuery = "SELECT * FROM " + OPEN_ORDER_DETAILS_TABLE
				+ " WHERE trade_type = ?  OR  trade_type = ?"
				+ "  ORDER BY  date_time  DESC";
		Cursor res = db.rawQuery(selectQuery, new String[] {
				String.valueOf(buy), String.valueOf(sell) });
		res.moveToFirst();
		while (!res.isAfterLast()) {
			openOrderModel = new OpenOrderModel(res);
			orderDetailArray.add(openOrderModel);
			res.moveToNext();
		}
		res.close();
		return orderDetailArray;
	}

	/**
	 * The array order is not the column order. Index 9 is date_time, 10 and 11 are trade_type and
	 * trade_from, and 12–14 follow; indexes 0–14 must all exist.
	 */
	public void insertOpenOrderDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("order_id", data[0]);
		values.put("login_id", data[1]);
		values.put("deal_no", data[2]);
		values.put("symbol_id", data[3]);
		values.put("symbol_name", data[4]);
		values.put("rate", data[5]);
		values.put("ip", data[6]);
		values.put("mac", data[7]);
		values.put("volume", data[8]);
		values.put("trade_type", data[10]);
		values.put("trade_from", data[11]);

		values.put("is_display", "true");
		values.put("margin", data[12]);
		// pandl and current_rate start at "0" until a later write, such as updatePL, replaces
		// them.
		values.put("pandl", "0");
		values.put("current_rate", "0");
		values.put("delete_record", "1");
		values.put("date_time", data[9]);
		values.put("exchange_rate", data[13]);
		values.put("pending_limit", data[14]);

		database.insert(OPEN_ORDER_DETAILS_TABLE, null, values);
	}

	/**
	 * Matches on order_id = data[0] and leaves pandl and current_rate as they are, so a running
	 * P&L value survives the refresh.
	 */
	public void updateOpenOrderDetailsData(String data[]) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("order_id", data[0]);
		values.put("login_id", data[1]);
		values.put("deal_no", data[2]);
		values.put("symbol_id", data[3]);
		values.put("symbol_name", data[4]);
		values.put("rate", data[5]);
		values.put("ip", data[6]);
		values.put("mac", data[7]);
		values.put("volume", data[8]);
		values.put("trade_type", data[10]);
		values.put("trade_from", data[11]);

		values.put("is_display", "true");
		values.put("margin", data[12]);
		values.put("date_time", data[9]);
		values.put("exchange_rate", data[13]);
		values.put("pending_limit", data[14]);
		values.put("delete_record", "1");

		database.update(OPEN_ORDER_DETAILS_TABLE, values, "order_id = ?",
				new String[] { data[0] });
	}

	/**
	 * Value of questionCol from the last row where questionCol equals value, or "" when none
	 * match.
	 */
	public String checkIn(String table, String value, String questionCol) {
		// Only the value is bound. The table and column names are pasted into the SQL text, so
		// they must be real identifiers. For example, checkIn(LOGIN_TABLE, "42", "login_id")
		// returns "42" when that login exists and "" when it does not.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res = db.rawQuery("SELECT * FROM " + table + " WHERE " + questionCol
				+ "=?", new String[] { value });
		res.moveToFirst();
		String data = "";
		while (!res.isAfterLast()) {
			data = res.getString(res.getColumnIndex(questionCol));
			res.moveToNext();
		}
		res.close();
		return data;
	}

	/**
	 * Same filter as the three-argument form, but returns getCol from the last matching row, or
	 * "" when none match.
	 */
	public String checkIn(String table, String value, String questionCol,
			String getCol) {
		// Uses the same query as the three-argument form. getCol must be a column of the given
		// table for getColumnIndex to find it.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res = db.rawQuery("SELECT * FROM " + table + " WHERE " + questionCol
				+ "=?", new String[] { value });
		res.moveToFirst();
		String data = "";
		while (!res.isAfterLast()) {
			data = res.getString(res.getColumnIndex(getCol));
			res.moveToNext();
		}
		res.close();
		return data;
	}

	/**
	 * Collects getCol from every row where questionCol equals value. The list is empty when
	 * nothing matches.
	 */
	public ArrayList<String> getSingleList(String table, String value,
			String questionCol, String getCol) {
		// The list keeps the cursor's row order, and keeps duplicates when several rows hold the
		// same getCol value.
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res = db.rawQuery("SELECT * FROM " + table + " WHERE " + questionCol
				+ "=?", new String[] { value });
		res.moveToFirst();
		while (!res.isAfterLast()) {
			list.add(res.getString(res.getColumnIndex(getCol)));
			res.moveToNext();
		}
		res.close();
		return list;
	}

	/**
	 * Returns true whenever the delete runs without an exception, even when no row matched. It
	 * returns false only if delete throws.
	 */
	public boolean deleteRecord(String table, String key, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(table, key + " = ?", new String[] { value });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sweeps one sync cycle in two steps. Rows not rewritten since the last call still hold 0 and
	 * are deleted; the survivors are reset to 0. For example, if A and B were refreshed to "1" and
	 * C was not, C is removed and A and B become 0. The table must have a delete_record column.
	 */
	public void manageOldRecords(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		// This order matters. Resetting first would set every row to 0, and the delete would then
		// remove all of them.
		db.delete(table, "delete_record =0", null);
		ContentValues values = new ContentValues();
		values.put("delete_record", "0");
		db.update(table, values, "delete_record =1", null);
	}

	/**
	 * Behaves like the four-argument checkIn, but questionCol comes before value here. Swapping
	 * those two arguments filters on the wrong column.
	 */
	public String getSingleData(String table, String questionCol, String value,
			String getCol) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res = db.rawQuery("SELECT * FROM " + table + " WHERE "
				+ questionCol + "=?", new String[] { value });
		res.moveToFirst();
		String data = "";
		while (!res.isAfterLast()) {
			data = res.getString(res.getColumnIndex(getCol));
			res.moveToNext();
		}
		res.close();
		return data;
	}

	/**
	 * Empties the login, symbol, security and open-order tables but keeps their definitions. Group
	 * and history rows remain.
	 */
	public void clearAllTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + LOGIN_TABLE);
		db.execSQL("delete from " + SYMBOL_DETAILS_TABLE);
		db.execSQL("delete from " + SECURITY_DETAILS_TABLE);
		db.execSQL("delete from " + OPEN_ORDER_DETAILS_TABLE);
	}

	/**
	 * Returns one map per symbol, holding the symbol name and the sum of rate over its orders with
	 * trade_type '1'. For example, rates "10.5" and "4.5" give StrRate "15.0".
	 */
	public ArrayList<HashMap<String, String>> getNetData() {
		ArrayList<HashMap<String, String>> TradeArray = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
		// rate is TEXT, so sum() converts each value to a number. The result column is read back
		// as a string at index 1.
		String selectQuery = "SELECT symbol,sum(rate) FROM "
				+ SYMBOL_DETAILS_TABLE + " INNER JOIN "
				+ OPEN_ORDER_DETAILS_TABLE + " ON " + SYMBOL_DETAILS_TABLE
				+ ".symbol_id = " + OPEN_ORDER_DETAILS_TABLE
				+ ".symbol_id WHERE trade_type='1'"
				+ " GROUP BY " + OPEN_ORDER_DETAILS_TABLE + ".symbol_id";
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Symbol", cursor.getString(0));
			map.put("StrRate", cursor.getString(1));
			TradeArray.add(map);
			cursor.moveToNext();
		}
		cursor.close();
		return TradeArray;
	}

	/**
	 * Applies the caller's values to the rows of the given table whose order_id matches. The table
	 * must have an order_id column.
	 */
	public void updatePL(ContentValues contentValues, String orderId,
			String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(table, contentValues, "order_id =?",
				new String[] { orderId });
	}

	/**
	 * Condition is a raw where clause with no bound arguments. A null Condition updates every row
	 * in the table.
	 */
	public void updateSymbolTable(ContentValues contentValues,
			String Condition, String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(table, contentValues, Condition, null);
	}

	/**
	 * A null condition deletes every row, as SQLiteDatabase.delete does with no where clause.
	 */
	public void delete(String table, String condition) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table, condition, null);
	}

}
