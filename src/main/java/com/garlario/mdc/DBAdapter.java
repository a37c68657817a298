package com.garlario.mdc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBAdapter extends SQLiteOpenHelper {

	private static String DB_PATH = "/data/data/com.garlario.mdc/databases/";
	private static String ORIG_DB_NAME = "MassiveDevChart.jpg";
	private static String DB_NAME = "MassiveDevChart.sqlite";

	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBAdapter(Context context) {

		// Version 1 with empty onCreate and onUpgrade means the schema comes only from the copied
		// asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// DB_PATH is static, so this assignment changes the path for every later instance, not
			// just this one.
			DB_PATH = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
		}
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		// Both branches end in a fresh copy from the asset, so any rows written to the device
		// database are replaced on every call.
		if (dbExist) {

			String myPath = DB_PATH + DB_NAME;
			File oldDBFile = new File(myPath);
			boolean exist = oldDBFile.exists();

			// Check if db is present and delete it
			if (exist) {
				oldDBFile.delete();
			}

			oldDBFile.exists();

			// Opening through the helper first creates the databases directory and an empty file,
			// so the FileOutputStream in copyDataBase has a place to write.
			this.getReadableDatabase();

			copyDataBase();

		} else {

			this.getReadableDatabase();

			copyDataBase();

		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring byte stream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(ORIG_DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * The cursor getters use myDataBase directly, so this must be called before them. The
	 * single-value getters call it themselves.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		// myDataBase is opened separately from the helper's own connection, so both are closed
		// here.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Grouping gives one row per film. _id comes from one row of that group, and getFilmName can
	 * use it to read the name back.
	 */
	public Cursor getFilms35mm() {
		return myDataBase
				.rawQuery(
						"SELECT _id, film FROM devchart WHERE x35mm != \"\" and x35mm is not null group by film ORDER BY film ASC",
						null);
	}

	public Cursor getFilms120() {
		return myDataBase
				.rawQuery(
						"SELECT _id, film FROM devchart WHERE x120 != \"\" and x120 is not null group by film ORDER BY film ASC",
						null);
	}

	public Cursor getFilmsSheet() {
		return myDataBase
				.rawQuery(
						"SELECT _id, film FROM devchart WHERE sheet != \"\" and sheet is not null group by film ORDER BY film ASC",
						null);
	}

	public Cursor getFilmDevelopers(String filmName, int filmType) {

		String typeWhere = "";
		// Any filmType other than 0, 1 or 2 adds no format filter, so every format matches.
		switch (filmType) {
		case 0:
			typeWhere = " and x35mm != \"\" and x35mm is not null";
			break;
		case 1:
			typeWhere = " and x120 != \"\" and x120 is not null";
			break;
		case 2:
			typeWhere = " and sheet != \"\" and sheet is not null";
			break;
		}

		// The name goes in as a parameter, so quotes in it need no escaping.
		return myDataBase
				.rawQuery(
						"SELECT _id, developer, dilution FROM devchart WHERE film = ?"
								+ typeWhere
								+ " group by developer, dilution ORDER BY developer ASC",
						new String[] { filmName });

	}

	public Cursor getDevISOList(String devName, String filmName,
			String dilution, int filmType) {

		String typeWhere = "";
		switch (filmType) {
		case 0:
			typeWhere = " and x35mm != \"\" and x35mm is not null";
			break;
		case 1:
			typeWhere = " and x120 != \"\" and x120 is not null";
			break;
		case 2:
			typeWhere = " and sheet != \"\" and sheet is not null";
			break;
		}

		// The values go in as parameters, so quotes in them need no escaping.
		return myDataBase.rawQuery("SELECT _id, asa FROM devchart "
				+ "WHERE developer = ? and " + "film = ? and " + "dilution = ?"
				+ typeWhere + " ORDER BY asa ASC", new String[] { devName, filmName, dilution });

	}

	public String getFilmName(int filmID) {

		String filmName = "";

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT film FROM devchart WHERE _id = " + filmID, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			filmName = c.getString(0);
		}
		// The value has already been copied into the returned string, so closing the connection
		// here does not affect the result.
		close();
		c.close();

		return filmName;
	}

	public String getDeveloperNameDilu(int filmId) {

		String devNameDilu = "";

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT developer, dilution FROM devchart WHERE _id = "
						+ filmId, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			devNameDilu = c.getString(0) + " (" + c.getString(1) + ")";
		}
		close();
		c.close();

		return devNameDilu;
	}

	public String getDeveloperDilution(int filmId) {

		String devNameDilu = "";

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT dilution FROM devchart WHERE _id = " + filmId, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			devNameDilu = c.getString(0);
		}
		close();
		c.close();

		return devNameDilu;
	}
	
	public String getISOValue(int filmId) {

		String isoValue = "";

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT asa FROM devchart WHERE _id = " + filmId, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			isoValue = c.getString(0);
		}
		close();
		c.close();

		return isoValue;
	}

	public String getDeveloperName(int filmID) {

		String filmName = "";

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT developer FROM devchart WHERE _id = " + filmID, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			filmName = c.getString(0);
		}
		close();
		c.close();

		return filmName;
	}

	public int getDeveloperTemp(int filmId) {

		int devTemp = 0;

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT temp FROM devchart WHERE _id = " + filmId, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			devTemp = c.getInt(0);
		}
		close();
		c.close();

		return devTemp;
	}

	// get development time A
	public int getDeveloperTimeA(int isoID, int filmType) {

		String devTimeA = "0";

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT x35mm, x120, sheet FROM devchart WHERE _id = " + isoID,
				null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			// filmType indexes the selected columns: 0 is x35mm, 1 is x120 and 2 is sheet, the
			// same mapping the typeWhere switches use.
			devTimeA = c.getString(filmType);
		}

		// The part before "+" is the first stage time. From a range, the upper bound is kept. For
		// example, "5-6+2" gives "6", which is 360 seconds.
		if (devTimeA.contains("+")) {
			devTimeA = devTimeA.split("\\+")[0];
		}

		if (devTimeA.contains("-")) {
			devTimeA = devTimeA.split("-")[1];
		}
		close();
		c.close();

		try {
			// The stored time is in minutes and the result is in whole seconds. For example, "7.5"
			// gives 450. Text that is not a number gives 0.
			final float f = Float.valueOf(devTimeA) * 60;
			return (int) Math.floor(f);
		} catch (final Exception ex) {
			return 0;
		}
	}

	// get development time B
	public int getDeveloperTimeB(int isoID, int filmType) {

		String devTimeA = "0";

		openDataBase();
		Cursor c = myDataBase.rawQuery(
				"SELECT x35mm, x120, sheet FROM devchart WHERE _id = " + isoID,
				null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			devTimeA = c.getString(filmType);
		}

		// The part after "+" is the second stage time. A value without "+" means there is no
		// second stage, so 0 is returned.
		if (devTimeA.contains("+")) {
			devTimeA = devTimeA.split("\\+")[1];
		} else {
			close();
			c.close();
			return 0;
		}
		if (devTimeA.contains("-")) {
			devTimeA = devTimeA.split("-")[1];
		}
		close();
		c.close();

		try {
			final float f = Float.valueOf(devTimeA) * 60;
			return (int) Math.floor(f);
		} catch (final Exception ex) {
			return 0;
		}
	}

	// get DevNotes
	public String getDevNotes(int isoID) {

		String devNotes = "";

		openDataBase();

		// get notes
		Cursor c = myDataBase.rawQuery(
				"SELECT notes FROM devchart WHERE _id = " + isoID, null);
		c.moveToFirst();
		c.moveToFirst();

		if (!c.isAfterLast()) {

			devNotes = c.getString(0);

		}

		close();
		c.close();
		return devNotes;
	}

	// get DevNotes (long)
	public String getDevNotesLong(int isoID) {

		String devNotes = "";
		// IDs are collected and this cursor is closed before the notes are queried, so only one
		// cursor is open at a time.
		ArrayList<String> noteIds = new ArrayList<String>();

		openDataBase();

		// get Note IDs
		Cursor c = myDataBase.rawQuery(
				"SELECT noteId FROM filmnotes WHERE devchartId = " + isoID,
				null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			while (!c.isAfterLast()) {
				noteIds.add(c.getString(0));
				c.moveToNext();
			}
		}
		c.close();

		// get Notes
		for (String noteId : noteIds) {
			c = myDataBase.rawQuery("SELECT note FROM notes WHERE _id = '"
					+ noteId + "'", null);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				while (!c.isAfterLast()) {
					// Every note, including the last, is followed by the separator. No notes gives
					// an empty string.
					devNotes += c.getString(0) + "\n\n----\n\n";
					c.moveToNext();
				}
			}
			c.close();
		}

		close();
		return devNotes;
	}
}
