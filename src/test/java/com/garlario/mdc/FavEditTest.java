/*
 * Exercises the favourite editor. A time saved from the timer is opened in favedit, where each
 * summary row starts a separate editor activity that writes its values to favDBAdapter and
 * finishes on save. Resuming favedit and the timer afterwards must show the stored values, so both
 * read back from the database and not from the editors. The remaining tests open single editors on
 * row 1, seeded by addFav, to check how dilutions are written, the required developer name,
 * temperature-linked time changes, Fahrenheit display and word dilutions. The helpers edit, open,
 * spin, save and texts keep each step to one line.
 */
package com.garlario.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A saved time edited through favedit and its eight editors; then the rules of the developer and temperature editors. */
@RunWith(RobolectricTestRunner.class)
public class FavEditTest {

	/**
	 * Robolectric gives each test a fresh application, so the first saved time has id 1, which
	 * every test here relies on.
	 */
	favDBAdapter favDB = new favDBAdapter(RuntimeEnvironment.getApplication());

	@Test
	public void everyEditorSavesWhatTheSummaryAndTimerShow() {
		Robolectric.buildActivity(main.class).setup();
		// Every media data source is given a 300 ms duration, so the timer's player can be
		// prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Intent recipe = new Intent(RuntimeEnvironment.getApplication(), timer.class).putExtra("filmID", 5).putExtra("filmType", 0);
		ActivityController<timer> tc = Robolectric.buildActivity(timer.class, recipe).setup();
		// Adding the time and then pressing edit starts favedit for the new row, and next()
		// captures that intent.
		tc.get().findViewById(R.id.ivAddFav).performClick();
		tc.get().findViewById(R.id.ivEditButton).performClick();
		ActivityController<favedit> ec = Robolectric.buildActivity(favedit.class, next()).setup();
		favedit e = ec.get();

		Activity a = edit(e, R.id.rlFavName);
		((EditText) a.findViewById(R.id.etFavName)).setText("My Pan");
		save(a, R.id.butFavSave);
		a = edit(e, R.id.rlFavFilm);
		((EditText) a.findViewById(R.id.etFavFilmName)).setText("Pan 400 Pro");
		spin(a, R.id.spFavFilmType, 1);
		((EditText) a.findViewById(R.id.etFavFilmISO)).setText("800");
		save(a, R.id.butFavSave);
		a = edit(e, R.id.rlFavDev);
		((EditText) a.findViewById(R.id.etFavDeveloperName)).setText("Devco II");
		// Position 4 for the second part, with the first part 1, gives 1+4, so the summary splits
		// 500 ml into 100 + 400.
		spin(a, R.id.spDilu2, 4);
		save(a, R.id.butFavEditSave);
		a = edit(e, R.id.rlFavDevProc);
		spin(a, R.id.spFavTempDeg, 6);
		spin(a, R.id.spFavDevAMin, 8);
		spin(a, R.id.spFavDevASec, 0);
		save(a, R.id.butFavSave);
		a = edit(e, R.id.rlFavStopBath);
		spin(a, R.id.spStopBathSec, 30);
		spin(a, R.id.spFixingAMin, 4);
		spin(a, R.id.spFixingBMin, 1);
		save(a, R.id.butFavSave);
		a = edit(e, R.id.rlFavHypoClear);
		spin(a, R.id.spHypoClearMin, 3);
		spin(a, R.id.spRinsingMin, 5);
		spin(a, R.id.spPhotoFloSec, 45);
		save(a, R.id.butFavSave);
		a = edit(e, R.id.rlFavAgitation);
		spin(a, R.id.spAgiStartMin, 0);
		spin(a, R.id.spAgiStartSec, 30);
		spin(a, R.id.spAgiAfterSec, 15);
		spin(a, R.id.spAgiRepeatMin, 2);
		save(a, R.id.butFavSave);
		a = edit(e, R.id.rlFavNotes);
		((EditText) a.findViewById(R.id.etFavNotesTitle)).setText("Home brew");
		((EditText) a.findViewById(R.id.etFavNotesBody)).setText("Mixed fresh");
		save(a, R.id.butFavSave);

		// Pausing and resuming favedit makes it reload the summary after the editors have written
		// their values.
		ec.pause().resume();
		// Fixing shows its A and B times as 04:00 + 01:00, and the agitation line reads start,
		// after and repeat.
		assertEquals("My Pan|Pan 400 Pro|120, ISO 800|Devco II (1+4)|500.0 ml = 100.0 + 400.0 ml|08:00 min at 21.0°C|"
				+ "01:30, 04:00 + 01:00 min|03:00 min, 05:00 min, 00:45 min|00:30 sec + 00:15 sec every 02:00 min|Home brew",
				texts(e, R.id.tvFavName, R.id.tvFavFilmName, R.id.tvFavFilmInfo, R.id.tvFavDevName, R.id.tvFavDevVol, R.id.tvFavTimeTemp,
						R.id.tvFavStopBathValue, R.id.tvFavHypoClearValue, R.id.tvFavAgitationValue, R.id.tvFavNotesTitle));
		// The notes body is not on the summary, so it is checked in the database.
		assertEquals("Mixed fresh", favDB.getNotesBody(1));
		tc.pause().resume();
		// The timer sums some phases: fixing 4 + 1 = 05:00, and rinsing 05:00 plus the 00:45
		// PhotoFlo step = 05:45; its developer name line drops the dilution.
		assertEquals("Pan 400 Pro|120, ISO 800|Devco II|08:00 min at 21.0°C|01:30|05:00|03:00|05:45|Home brew",
				texts(tc.get(), R.id.tvTimerFilmName, R.id.tvTimerFilmInfo, R.id.tvTimerDevName, R.id.tvTimerTimeTemp,
						R.id.tvBathTime, R.id.tvFixingTime, R.id.tvClearTime, R.id.tvRinsingTime, R.id.tvTimerNotesTitle));
	}

	@Test
	public void developerEditorLeavesOutZeroPartsWritesStockAndNeedsAName() {
		Robolectric.buildActivity(main.class).setup();
		addFav(20, 600);
		Activity a = open(faveditdev.class);
		// With the second part at 0, only the first part remains, which the editor writes as
		// stock.
		spin(a, R.id.spDilu2, 0);
		save(a, R.id.butFavEditSave);
		assertEquals("stock", favDB.getDevDilu(1));
		a = open(faveditdev.class);
		// Starting from stock, a third part of 9 with the second part at 0 is written as 1+9, with
		// the zero part left out.
		spin(a, R.id.spDilu3, 9);
		save(a, R.id.butFavEditSave);
		assertEquals("1+9", favDB.getDevDilu(1));
		a = open(faveditdev.class);
		((EditText) a.findViewById(R.id.etFavDeveloperName)).setText("");
		a.findViewById(R.id.butFavEditSave).performClick();
		// An empty name keeps the editor open with a toast and leaves the seeded name "Devco"
		// stored.
		assertFalse(a.isFinishing());
		assertEquals("You must enter a developer name!", ShadowToast.getTextOfLatestToast());
		assertEquals("Devco", favDB.getDevName(1));
	}

	@Test
	public void linkedTemperatureChangeRescalesTheTimes() {
		Robolectric.buildActivity(main.class).setup();
		addFav(20, 600);
		Activity a = open(faveditdevtimes.class);
		// Ticking the link checkbox makes the temperature change rescale the development times;
		// position 7 is 22.0 °C, two degrees above the seeded 20.
		a.findViewById(R.id.cbTempTime).performClick();
		spin(a, R.id.spFavTempDeg, 7);
		save(a, R.id.butFavSave);
		// 600 s * exp(-0.081 * 2) = 510.3 s
		assertEquals(22.0, favDB.getDevTempInC(1), 0);
		assertEquals(510, favDB.getDevTimeA(1));
		// The link flag is saved as 1 together with the new temperature and time.
		assertEquals(1, favDB.getTempTimeConv(1));
	}

	@Test
	public void fahrenheitShowsAndSavesBackTheCelsiusValue() {
		Robolectric.buildActivity(main.class).setup();
		// commit writes synchronously, so the editor reads "f" when it is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("setTemperatureScale", "f").commit();
		addFav(20.5, 600);
		Activity a = open(faveditdevtimes.class);
		// 20.5 °C is 68.9 °F, shown as 68 whole degrees on the first spinner and 90 on the
		// sub-degree spinner.
		assertEquals("68|90|°F", ((Spinner) a.findViewById(R.id.spFavTempDeg)).getSelectedItem() + "|"
				+ ((Spinner) a.findViewById(R.id.spFavTempSubDeg)).getSelectedItem() + "|" + texts(a, R.id.tvEditDevTempScale1));
		save(a, R.id.butFavSave);
		// Saving without changes stores exactly 20.5, since (68.9 − 32) × 5/9 = 20.5.
		assertEquals(20.5, favDB.getDevTempInC(1), 0);
	}

	@Test
	public void dilutionWithWordsShowsOnlyTheVolume() {
		Robolectric.buildActivity(main.class).setup();
		addFav(20, 600);
		favDB.setDevDilu(1, "1+9 fresh");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		timer t = Robolectric.buildActivity(timer.class, new Intent(RuntimeEnvironment.getApplication(), timer.class)
				.putExtra("favID", 1).putExtra("isFav", true)).setup().get();
		// A dilution with words can't be split, so the timer, the mixer and favedit all show only
		// the volume, favedit with one decimal.
		assertEquals("500 ml", texts(t, R.id.tvTimerDevVol));
		t.findViewById(R.id.rlTimerDev).performClick();
		assertEquals("500 ml", texts(DilutionMixerTest.mixer(shadowOf(t).getNextStartedActivityForResult().intent), R.id.tvDiluFinalMix));
		assertEquals("500.0 ml", texts(open(favedit.class), R.id.tvFavDevVol));
		save(open(faveditdev.class), R.id.butFavEditSave);
		// Saving the developer editor without changes rewrites the word dilution as stock.
		assertEquals("stock", favDB.getDevDilu(1));
	}

	/**
	 * Seeds row 1 with developer Devco at 1+9 and 500 ml, plus the given °C temperature and
	 * development time A in seconds; the other arguments are fixed.
	 */
	private void addFav(double temp, int timeA) {
		favDB.addFav(1, "Pan", "Pan 400", "400", 0, "Devco", "1+9", 500, temp, timeA, 0, 60, 300, 0, 120, 600, 30, 60, 10, 60, "", "", 0);
	}

	/**
	 * Takes the next intent started by any activity of the application, which is how favedit's
	 * rows are followed; it is null when nothing was started.
	 */
	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Opens the editor that the summary row click started, building whatever activity class the
	 * intent names; a class that can't be found fails the test.
	 */
	private Activity edit(favedit e, int row) {
		e.findViewById(row).performClick();
		Intent i = next();
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException ex) {
			throw new AssertionError(ex);
		}
	}

	private Activity open(Class<? extends Activity> c) {
		// favID 1 is the row seeded by addFav or saved first.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("favID", 1)).setup().get();
	}

	private void spin(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// Idling after the selection lets the spinner's selection listener run before the next
		// step reads or saves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void save(Activity a, int id) {
		a.findViewById(id).performClick();
		// Save must finish the editor, so a refused save fails here.
		assertTrue(a.isFinishing());
	}

	/**
	 * Joins the texts of the views with "|" so that several fields are compared in one assertion.
	 */
	private String texts(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
		}
		return s.toString();
	}
}
