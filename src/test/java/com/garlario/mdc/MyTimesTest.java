/*
 * Covers the My Times list kept by favDBAdapter: saving from the timer, adding through the list
 * screens, showing rows in the units set in the preferences, deleting after a dialog, exporting
 * checked rows as a JSON .mdc file, and importing a file opened with main. start builds main and
 * the adapter f before each test, seed adds rows through f, and count reads the row total with its
 * own open and close. The list, row and tap helpers find the first ListView in a window and act on
 * positions in it. openWith and file pass a written file to a new main through an ACTION_VIEW
 * intent.
 */
package com.garlario.mdc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MyTimesTest {

	main m;
	favDBAdapter f;

	@Before
	public void start() {
		// Every media data source gets a 300 ms duration, so players created by the timer can be
		// prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		m = Robolectric.buildActivity(main.class).setup().get();
		f = new favDBAdapter(m);
	}

	int seed(double temp, int flag) {
		// Returns the id taken from getNextFavID, so that callers can address the new row.
		int id = f.getNextFavID();
		f.addFav(id, "My HP5", "HP5 Plus", "400", 1, "ID-11", "1+1", 500, temp, 600, 90, 60, 300, 0, 120, 600, 30,
				60, 10, 60, "Notes", "Long notes", flag);
		return id;
	}

	int count() {
		// count opens and closes the adapter itself, so it can be called between activity steps.
		f.open();
		Cursor c = f.getAllFavs();
		int n = c.getCount();
		c.close();
		f.close();
		return n;
	}

	static ListView list(View v) {
		// Depth-first search that returns the first ListView, or null when the tree has none,
		// which the delete test relies on.
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	static View row(Activity a, int pos) {
		ListView lv = list(a.getWindow().getDecorView());
		// Builds a new row view from the adapter without a recycled view, so it works whether or
		// not the list has laid out its children.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static Intent tap(Activity a, int pos) {
		ListView lv = list(a.getWindow().getDecorView());
		// Clicks the row, passing the position as the id as well, then returns the intent that the
		// click started, or null if none.
		lv.performItemClick(row(a, pos), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs the work posted by the dialog button before the test checks the database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	main openWith(File file) {
		// Clearing the shadow's dialog record first makes getLatestAlertDialog report only what
		// this launch shows, and null if it shows none.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
	}

	File file(String json) throws Exception {
		// Always the same file in the cache directory, overwritten by each call.
		File file = new File(m.getCacheDir(), "MyTimes.mdc");
		try (FileWriter w = new FileWriter(file)) {
			w.write(json);
		}
		return file;
	}

	@Test
	public void timerAddButtonSavesChartRecipeThenOffersEdit() {
		DBAdapter db = new DBAdapter(m);
		db.openDataBase();
		Cursor c = db.getFilms35mm();
		c.moveToFirst();
		// Column 0 of the first 35 mm film is the id that the timer expects as filmID.
		int isoID = c.getInt(0);
		c.close();
		db.close();
		Intent i = new Intent(m, timer.class).putExtra("filmType", 0).putExtra("filmID", isoID);
		timer t = Robolectric.buildActivity(timer.class, i).setup().get();
		t.findViewById(R.id.ivAddFav).performClick();

		assertEquals(View.GONE, t.findViewById(R.id.ivAddFav).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.ivEditButton).getVisibility());
		// The saved name joins the film name, " in " and the developer with its dilution, and the
		// volume starts at 500 ml.
		assertEquals(db.getFilmName(isoID) + " in " + db.getDeveloperNameDilu(isoID), f.getFavName(1));
		assertEquals(db.getISOValue(isoID), f.getFilmISO(1));
		assertEquals(db.getDeveloperTimeA(isoID, 0), f.getDevTimeA(1));
		assertEquals(db.getDeveloperTemp(isoID), f.getDevTempInC(1), 0);
		assertEquals(500, f.getDevVolume(1));
		t.findViewById(R.id.ivEditButton).performClick();
		Intent edit = shadowOf(t).getNextStartedActivity();
		assertEquals(favedit.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("favID", 0));
	}

	@Test
	public void addFromMyTimesThroughFilmDeveloperIsoToTimerAndBack() {
		ActivityController<main> mc = Robolectric.buildActivity(main.class).setup();
		main m2 = mc.get();
		m2.findViewById(R.id.ivAddTime).performClick();
		// Each tap opens the first row of the next screen, from main to devlist to isolist to
		// timer, and each parent is paused as a real stack would be.
		ActivityController<devlist> dc = Robolectric.buildActivity(devlist.class, tap(m2, 0)).setup();
		mc.pause();
		ActivityController<isolist> ic = Robolectric.buildActivity(isolist.class, tap(dc.get(), 0)).setup();
		dc.pause();
		ActivityController<timer> tc = Robolectric.buildActivity(timer.class, tap(ic.get(), 0)).setup();
		ic.pause();
		// Reaching the timer this way has already saved one time, which is why the edit button is
		// visible.
		assertEquals(1, count());
		assertEquals(View.VISIBLE, tc.get().findViewById(R.id.ivEditButton).getVisibility());

		tc.get().findViewById(R.id.ivTimerBack).performClick();
		assertTrue(tc.get().isFinishing());
		// Leaving the timer makes each list finish in turn as it is resumed, so control comes back
		// to main.
		assertTrue(ic.resume().get().isFinishing());
		assertTrue(dc.resume().get().isFinishing());
		mc.resume();
		// main rebuilds its list on resume and shows the new time.
		assertEquals(1, list(m2.findViewById(R.id.rlBody)).getCount());
		assertEquals(f.getFavName(1), text(row(m2, 0), R.id.tvFav1));
	}

	@Test
	public void myTimesListsInSettingsUnitsOpensInTimerAndDeletesAfterAsking() {
		seed(20.5, 0);
		m.findViewById(R.id.rlMyTimesIcon).performClick();
		View r = row(m, 0);
		assertEquals("My HP5", text(r, R.id.tvFav1));
		assertEquals("HP5 Plus (120) at ISO 400", text(r, R.id.tvFav2));
		assertEquals("ID-11 (1+1) 500 ml", text(r, R.id.tvFav3));
		// 600 s and 90 s show as 10:00 + 1:30, and 20.5 °C is shown as stored.
		assertEquals("10:00 + 1:30 min at 20.5\u00B0C", text(r, R.id.tvFav4));
		// After commit, clicking the My Times icon again rebuilds the rows in the new units: 20.5
		// °C becomes 68.9 °F and 500 ml becomes 16.9 oz.
		PreferenceManager.getDefaultSharedPreferences(m).edit().putString("setTemperatureScale", "f")
				.putString("setVolumeScale", "o").commit();
		m.findViewById(R.id.rlMyTimesIcon).performClick();
		r = row(m, 0);
		assertEquals("ID-11 (1+1) 16.9 oz", text(r, R.id.tvFav3));
		assertEquals("10:00 + 1:30 min at 68.9\u00B0F", text(r, R.id.tvFav4));

		Intent open = tap(m, 0);
		timer t = Robolectric.buildActivity(timer.class, open).setup().get();
		assertEquals("HP5 Plus", ((TextView) t.findViewById(R.id.tvTimerFilmName)).getText().toString());
		assertEquals("120, ISO 400", ((TextView) t.findViewById(R.id.tvTimerFilmInfo)).getText().toString());

		// Deletion waits for the dialog, so the row is still counted until the positive button is
		// pressed.
		r.findViewById(R.id.ivFavItemDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(1, count());
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count());
		// With no rows left, the body holds no ListView at all.
		assertNull(list(m.findViewById(R.id.rlBody)));
	}

	@Test
	public void exportSharesCheckedTimesAsJsonAfterPermission() throws Exception {
		seed(20, 0);
		seed(21, 0);
		File out = new File(Environment.getExternalStorageDirectory(), "MyTimes.mdc");
		// Removing any earlier file lets the test check that only the granted share writes it.
		out.delete();
		m.findViewById(R.id.ivShareFav).performClick();
		ExportFavActivity e = Robolectric.buildActivity(ExportFavActivity.class, shadowOf(m).getNextStartedActivity())
				.setup().get();
		assertEquals(2, ((ListView) e.findViewById(R.id.listView1)).getCount());
		CheckBox second = (CheckBox) row(e, 1).findViewById(R.id.checkBox1);
		// Rows start checked; unchecking the second leaves only the 20 °C time to export.
		assertTrue(second.isChecked());
		second.performClick();

		e.findViewById(R.id.buttonShare).performClick();
		String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		assertEquals(perm, shadowOf(e).getLastRequestedPermission().requestedPermissions[0]);
		// Share asks for write permission first and writes nothing until it is granted.
		assertFalse(out.exists());
		// Clearing the started activities makes the chooser the next intent read after the grant.
		shadowOf(e).clearNextStartedActivities();
		shadowOf(e.getApplication()).grantPermissions(perm);
		e.onRequestPermissionsResult(shadowOf(e).getLastRequestedPermission().requestCode, new String[] { perm },
				new int[] { PackageManager.PERMISSION_GRANTED });

		Intent chooser = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The stream URI goes through the app's content provider, with "root" followed by the
		// file's canonical path.
		assertEquals("content://com.garlario.mdc.provider/root" + out.getCanonicalPath(),
				send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		JSONArray entries = new JSONObject(new String(Files.readAllBytes(out.toPath())))
				.getJSONArray("entries");
		assertEquals(1, entries.length());
		assertEquals(20, entries.getJSONObject(0).getInt("developmentTemperature"));
		assertTrue(e.isFinishing());
	}

	@Test
	public void openedMdcFileAsksAddReplaceOrCancelAndInvalidFileChangesNothing() throws Exception {
		seed(22.5, 0);
		// The file wraps row 1's JSON in an object with a source and entries; renaming row 1
		// afterwards shows that the import takes the file's name and not the current row's.
		File file = file("{\"source\":\"Pixel\",\"entries\":[" + f.getJSON("1") + "]}");
		f.setFavName(1, "Kept");

		openWith(file);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the sender from the file's source field.
		assertEquals("Import the times shared from Pixel?", shadowOf(ask).getMessage().toString());
		// Positive adds the entry as a second row with id 2.
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, count());
		assertEquals("My HP5", f.getFavName(2));
		assertEquals(22.5, f.getDevTempInC(2), 0);

		openWith(file);
		// Negative cancels and changes nothing.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, count());

		openWith(file);
		// Neutral asks again, and confirming replaces every row with the file's one entry under id
		// 3, so ids are not reused after the rows are deleted.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, count());
		assertEquals("My HP5", f.getFavName(3));
		assertEquals(22.5, f.getDevTempInC(3), 0);

		// Replace with an entry that lacks a key keeps the times there were
		openWith(file("{\"source\":\"Pixel\",\"entries\":[" + f.getJSON("3") + ",{\"name\":\"Half\"}]}"));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, count());
		// Row 3 is still there under the same id, so nothing was deleted or re-added.
		assertEquals("My HP5", f.getFavName(3));

		openWith(file("not a times file"));
		// Text that isn't JSON shows no dialog and changes nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, count());
	}

	@Test
	public void getAllFavsColumnOrderAndTemperatureText() {
		seed(20.5, 0);
		seed(20, 0);
		f.open();
		Cursor c = f.getAllFavs();
		c.moveToFirst();
		// Column order is id, name, film, ISO, film type, developer, dilution, volume,
		// temperature, time A and time B.
		String[] want = { "1", "My HP5", "HP5 Plus", "400", "1", "ID-11", "1+1", "500", "20.5", "600", "90" };
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], c.getString(i));
		}
		c.moveToNext();
		// A whole-number temperature reads back as "20", not "20.0".
		assertEquals("20", c.getString(8));
		c.close();
		f.close();
	}

	@Test
	public void tempTimeFlagSelectsAdjustedKeysAndRoundTripsThroughImport() throws Exception {
		int plain = seed(20.5, 0);
		int adjusted = seed(22.5, 0);
		f.setTempTimeConv(adjusted, 1);
		assertEquals(1, f.getTempTimeConv(adjusted));
		// Without the flag, getJSON leaves out the Adjusted keys; with it, they carry the stored
		// temperature and times.
		assertFalse(f.getJSON("" + plain).has("developmentTimeAAdjusted"));
		JSONObject j = f.getJSON("" + adjusted);
		assertEquals(22.5, j.getDouble("developmentTemperatureAdjusted"), 0);
		assertEquals(600, j.getInt("developmentTimeAAdjusted"));
		assertEquals(90, j.getInt("developmentTimeBAdjusted"));

		openWith(file("{\"source\":\"Pixel\",\"entries\":[" + f.getJSON("" + plain) + "," + j + "]}"));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Importing both entries as rows 3 and 4 gives identical JSON, so the flag and values
		// survive the round trip and the JSON holds no row id.
		assertEquals(f.getJSON("" + plain).toString(), f.getJSON("3").toString());
		assertEquals(j.toString(), f.getJSON("4").toString());
	}
}
