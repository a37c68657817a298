/*
 * Stores the user's saved development times in one SQLite table of 23 columns keyed by _id, which
 * SQLiteOpenHelper creates on first use. A caller gets a free id from getNextFavID, writes a whole
 * row with addFav, and then reads or changes single columns through the getX and setX wrappers
 * over getValue and setValue. Each of those runs one statement on the helper's database and closes
 * it again. getAllFavs is the exception: it reads through myDataBase, which open() must fill
 * first. getJSON turns one row into an export object, pairing columns with JSON_KEYS by position.
 */
package com.garlario.mdc;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's saved times ("My Times"), one row per time, in their own database file. Temperatures
 * are °C, times and agitation seconds, volumes ml; filmType 0 is 35mm, 1 is 120, 2 is sheet.
 */
public class favDBAdapter extends SQLiteOpenHelper {

	private static String DB_NAME = "favorites.db";
	private static String TABLE = "favorites";

	/**
	 * JSON key of each column after _id, in table order. tempTimeConv set means the stored
	 * temperature and times are the compensated ones the user saw.
	 */
	private static final String[] JSON_KEYS = { "name", "filmName", "filmISO", "filmType",
			"developerName", "developerDilution", "developerVolume", "developmentTemperature",
			"developmentTimeA", "developmentTimeB", "stopBathTime", "fixingTimeA", "fixingTimeB",
			"hypoClearTime", "rinsingTime", "photofloTime", "inversionsInitial", "inversionsNext",
			"inversionsRepeat", "notes", "notesLong", "developmentTimesAdjusted" };

	/**
	 * Set only by open() and read only by getAllFavs; every other method fetches the database from
	 * the helper itself.
	 */
	private SQLiteDatabase myDataBase;

	public favDBAdapter(Context context) {
		// Schema version 1 with an empty onUpgrade, so a change to the columns in onCreate only
		// reaches installs that have no favorites.db yet.
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Column order here is the order addFav binds its 23 values in and the order getJSON reads by
	 * index: _id 0, filmType 4, devTimeA 9, devTimeB 10, tempTimeConv 22.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// NUMERIC keeps a whole °C as an integer ("20") and 20.5 as a real ("20.5").
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, name TEXT, filmName TEXT, filmISO TEXT, "
				+ "filmType INTEGER, devName TEXT, devDilu TEXT, devVolume INTEGER, devTemp NUMERIC, devTimeA INTEGER, "
				+ "devTimeB INTEGER, stopBath INTEGER, fixingA INTEGER, fixingB INTEGER, hypoClear INTEGER, "
				+ "rinsing INTEGER, photoFlo INTEGER, agiStart INTEGER, agiAfter INTEGER, agiRepeat INTEGER, "
				+ "notesTitle TEXT, notesBody TEXT, tempTimeConv INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * getAllFavs uses myDataBase, so this must be called before it.
	 */
	public void open() {
		myDataBase = getWritableDatabase();
	}

	/**
	 * Returns only the list columns, _id through devTimeB, lowest id first; myDataBase is still
	 * null unless open() ran before. The caller closes the cursor.
	 */
	public Cursor getAllFavs() {
		return myDataBase.rawQuery("SELECT _id, name, filmName, filmISO, filmType, devName, devDilu, devVolume, "
				+ "devTemp, devTimeA, devTimeB FROM " + TABLE + " ORDER BY _id", null);
	}

	/**
	 * The next id is one above the highest id in use, e.g. ids 1, 2 and 5 give 6; freed ids below
	 * the highest are not reused.
	 */
	public int getNextFavID() {
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(_id) FROM " + TABLE, null);
		c.moveToFirst();
		// MAX of an empty table is NULL, which getInt reads as 0.
		int nextID = c.getInt(0) + 1;
		c.close();
		close();
		return nextID;
	}

	public void addFav(int id, String name, String filmName, String filmISO, int filmType, String devName,
			String devDilu, int devVolume, double devTempInC, int devTimeA, int devTimeB, int stopBath,
			int fixingA, int fixingB, int hypoClear, int rinsing, int photoFlo, int agiStart, int agiAfter,
			int agiRepeat, String notesTitle, String notesBody, int tempTimeConv) {
		// Values bind by position to all 23 columns, id first. An id that already exists breaks
		// the primary key, and execSQL throws.
		getWritableDatabase().execSQL("INSERT INTO " + TABLE
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { id, name, filmName, filmISO, filmType, devName, devDilu, devVolume, devTempInC,
						devTimeA, devTimeB, stopBath, fixingA, fixingB, hypoClear, rinsing, photoFlo, agiStart,
						agiAfter, agiRepeat, notesTitle, notesBody, tempTimeConv });
		close();
	}

	public void deleteFav(int id) {
		// An id with no row deletes nothing and raises no error.
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { Integer.toString(id) });
		close();
	}

	public void deleteAllFav() {
		// A null where clause removes every row but keeps the table.
		getWritableDatabase().delete(TABLE, null, null);
		close();
	}

	public boolean favsExist() {
		// True as soon as at least one row exists.
		boolean exist = DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) > 0;
		close();
		return exist;
	}

	/**
	 * One saved time as an entry of the export file, in the form main's import reads. When
	 * tempTimeConv is set the import takes the Adjusted keys, so they carry the stored values.
	 */
	public JSONObject getJSON(String id) {
		JSONObject obj = new JSONObject();
		// With all columns selected, cursor index i+1 is table column i+1, which pairs with
		// JSON_KEYS[i].
		Cursor c = getReadableDatabase().query(TABLE, null, "_id = ?", new String[] { id }, null, null, null);
		try {
			// An unknown id leaves the object empty.
			if (c.moveToFirst()) {
				for (int i = 0; i < JSON_KEYS.length; i++) {
					// Each value keeps its stored SQLite type: integers become longs, reals
					// doubles, text stays text and NULL becomes an empty string. A devTemp of 20
					// thus exports as 20 and 20.5 as 20.5.
					if (c.getType(i + 1) == Cursor.FIELD_TYPE_INTEGER) {
						obj.put(JSON_KEYS[i], c.getLong(i + 1));
					} else if (c.getType(i + 1) == Cursor.FIELD_TYPE_FLOAT) {
						obj.put(JSON_KEYS[i], c.getDouble(i + 1));
					} else {
						obj.put(JSON_KEYS[i], c.isNull(i + 1) ? "" : c.getString(i + 1));
					}
				}
				// Replaces the number the loop wrote for filmType with its label; any value other
				// than 0 or 1 is written as Sheet.
				obj.put("filmType", c.getInt(4) == 0 ? "35mm" : c.getInt(4) == 1 ? "120" : "Sheet");
				// When tempTimeConv is non-zero, the temperature and both development times are
				// also copied into the Adjusted keys, e.g. devTimeA 480 gives
				// developmentTimeAAdjusted 480.
				if (c.getInt(22) != 0) {
					obj.put("developmentTemperatureAdjusted", obj.get("developmentTemperature"));
					obj.put("developmentTimeAAdjusted", c.getInt(9));
					obj.put("developmentTimeBAdjusted", c.getInt(10));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a JSONException too, so the cursor and database are closed and a partly
		// filled object is returned.
		c.close();
		close();
		return obj;
	}

	/**
	 * Reads one column of one row as text and returns none if the row is missing or the value is
	 * NULL. Integer columns come back as decimal text, which getInt and getDevTempInC parse.
	 * column must be a real column name; the wrappers below pass fixed ones.
	 */
	private String getValue(int id, String column, String none) {
		String value = none;
		Cursor c = getReadableDatabase().query(TABLE, new String[] { column }, "_id = ?",
				new String[] { Integer.toString(id) }, null, null, null);
		if (c.moveToFirst() && !c.isNull(0)) {
			value = c.getString(0);
		}
		c.close();
		close();
		return value;
	}

	/**
	 * The column name is put into the SQL text, while the value and the id are bound. An id with
	 * no row updates nothing.
	 */
	private void setValue(int id, String column, Object value) {
		getWritableDatabase().execSQL("UPDATE " + TABLE + " SET " + column + " = ? WHERE _id = ?",
				new Object[] { value, id });
		close();
	}

	/**
	 * A missing row or NULL reads as 0. Text that is not a whole number throws
	 * NumberFormatException.
	 */
	private int getInt(int id, String column) {
		return Integer.parseInt(getValue(id, column, "0"));
	}

	public String getFavName(int id) { return getValue(id, "name", ""); }
	public String getFilmName(int id) { return getValue(id, "filmName", ""); }
	public int getFilmType(int id) { return getInt(id, "filmType"); }
	public String getFilmISO(int id) { return getValue(id, "filmISO", ""); }
	public String getDevName(int id) { return getValue(id, "devName", ""); }
	public String getDevDilu(int id) { return getValue(id, "devDilu", ""); }
	public int getDevVolume(int id) { return getInt(id, "devVolume"); }
	/**
	 * devTemp is read as text, so a stored 20 parses to 20.0 and 20.5 to 20.5.
	 */
	public double getDevTempInC(int id) { return Double.parseDouble(getValue(id, "devTemp", "0")); }
	public int getDevTimeA(int id) { return getInt(id, "devTimeA"); }
	public int getDevTimeB(int id) { return getInt(id, "devTimeB"); }
	public int getStopBathTime(int id) { return getInt(id, "stopBath"); }
	public int getFixingTimeA(int id) { return getInt(id, "fixingA"); }
	public int getFixingTimeB(int id) { return getInt(id, "fixingB"); }
	public int getHypoClearTime(int id) { return getInt(id, "hypoClear"); }
	public int getRinsingTime(int id) { return getInt(id, "rinsing"); }
	public int getPhotoFloTime(int id) { return getInt(id, "photoFlo"); }
	public int getAgitationStart(int id) { return getInt(id, "agiStart"); }
	public int getAgitationAfter(int id) { return getInt(id, "agiAfter"); }
	public int getAgitationRepeat(int id) { return getInt(id, "agiRepeat"); }
	public String getNotesTitle(int id) { return getValue(id, "notesTitle", ""); }
	public String getNotesBody(int id) { return getValue(id, "notesBody", ""); }
	public int getTempTimeConv(int id) { return getInt(id, "tempTimeConv"); }

	public void setFavName(int id, String value) { setValue(id, "name", value); }
	public void setFilmName(int id, String value) { setValue(id, "filmName", value); }
	public void setFilmType(int id, int value) { setValue(id, "filmType", value); }
	public void setFilmISO(int id, String value) { setValue(id, "filmISO", value); }
	public void setDevName(int id, String value) { setValue(id, "devName", value); }
	public void setDevDilu(int id, String value) { setValue(id, "devDilu", value); }
	public void setDevVolume(int id, int value) { setValue(id, "devVolume", value); }
	public void setDevTempInC(int id, double value) { setValue(id, "devTemp", value); }
	public void setDevTimeA(int id, int value) { setValue(id, "devTimeA", value); }
	public void setDevTimeB(int id, int value) { setValue(id, "devTimeB", value); }
	public void setStopBathTime(int id, int value) { setValue(id, "stopBath", value); }
	public void setFixingTimeA(int id, int value) { setValue(id, "fixingA", value); }
	public void setFixingTimeB(int id, int value) { setValue(id, "fixingB", value); }
	public void setHypoClearTime(int id, int value) { setValue(id, "hypoClear", value); }
	public void setRinsingTime(int id, int value) { setValue(id, "rinsing", value); }
	public void setPhotoFloTime(int id, int value) { setValue(id, "photoFlo", value); }
	public void setAgitationStart(int id, int value) { setValue(id, "agiStart", value); }
	public void setAgitationAfter(int id, int value) { setValue(id, "agiAfter", value); }
	public void setAgitationRepeat(int id, int value) { setValue(id, "agiRepeat", value); }
	public void setNotesTitle(int id, String value) { setValue(id, "notesTitle", value); }
	public void setNotesBody(int id, String value) { setValue(id, "notesBody", value); }
	public void setTempTimeConv(int id, int value) { setValue(id, "tempTimeConv", value); }
}
