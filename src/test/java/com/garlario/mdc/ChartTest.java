/*
 * Robolectric tests that drive the app on the sample chart the way a user would. The main screen's
 * chart icon shows the film list; a film row gives the intent for devlist, a developer row the
 * intent for isolist, and an ISO row the intent for timer. Helpers find the ListView a screen puts
 * in its body, lay out its rows, click one and read the activity that click started. Timer tests
 * start real runs and wait with sleeps on the main looper, so they depend on wall-clock time.
 * Screens pass backTo and other preferences to each other through pause and resume.
 */
package com.garlario.mdc;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Film, developer and ISO lists, the timer, notes and About on the bundled sample chart (src/main/sql/massivedevchart.sql). */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	/**
	 * Main activity, built and set up afresh before each test. Tests pause and resume it so it
	 * reacts to what other screens stored.
	 */
	ActivityController<main> home;

	@Before
	public void start() {
		// Gives every media source a 300 ms length and no preparation delay, so sounds can be
		// loaded and played under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		home = Robolectric.buildActivity(main.class).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int body) {
		// Each list screen adds its ListView as the body's first child. populateItems lays out the
		// rows so getChildAt can reach them.
		ListView lv = (ListView) ((ViewGroup) a.findViewById(body)).getChildAt(0);
		shadowOf(lv).populateItems();
		return lv;
	}

	static List<String> rows(ListView lv, int id) {
		List<String> r = new ArrayList<String>();
		// Reads the TextView with the given id from each row that has been laid out.
		for (int i = 0; i < lv.getChildCount(); i++) r.add(((TextView) lv.getChildAt(i).findViewById(id)).getText().toString());
		return r;
	}

	static Intent choose(Activity a, int body, int pos) {
		// Clicks the row at pos and returns the intent the click started, or null if the click
		// started none.
		shadowOf(list(a, body)).performItemClick(pos);
		return shadowOf(a).getNextStartedActivity();
	}

	// The 35mm film list: Mono X, Pan 100, Pan 400, Pan 3200
	Intent film(int pos) {
		// The chart icon shows the 35mm film list, whose rows are indexed from 0.
		home.get().findViewById(R.id.rlMDCIcon).performClick();
		return choose(home.get(), R.id.rlBody, pos);
	}

	// Film, developer row and ISO row, as a user picks them, down to the timer's intent
	Intent recipe(int film, int dev, int iso) {
		// e.g. recipe(2, 0, 3) is Pan 400, Devco (1+9), ISO 1600, as timerRunsChartRecipe checks.
		devlist d = Robolectric.buildActivity(devlist.class, film(film)).setup().get();
		isolist i = Robolectric.buildActivity(isolist.class, choose(d, R.id.rlDevBody, dev)).setup().get();
		return choose(i, R.id.rlIsoBody, iso);
	}

	static void idle() {
		// Runs every task that is due now on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A running timer task publishes faster than idle() drains, so the queue is run a slice at a time
	static void waitFor(BooleanSupplier ok) throws InterruptedException {
		// Polls for about 10 s at most: 200 rounds of a 50 ms sleep followed by a drain, then
		// asserts the condition.
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
			Thread.sleep(50);
			drain();
		}
		assertTrue(ok.getAsBoolean());
	}

	static void drain() {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// Runs at most 5000 tasks per drain, so a task that keeps posting more cannot hold the
		// loop forever.
		for (int j = 0; j < 5000 && !l.isIdle(); j++) l.runOneTask();
	}

	static void pauseRun(timer t) throws InterruptedException {
		// Taps start/stop, then gives the timer task 300 ms to publish before the looper runs,
		// which leaves the run stopped.
		t.findViewById(R.id.ivStartButton).performClick();
		Thread.sleep(300);
		idle();
	}

	SharedPreferences prefs() {
		// The same default preferences the settings screen writes, e.g. setAutoRun and
		// setDefStopBath.
		return PreferenceManager.getDefaultSharedPreferences(home.get());
	}

	/**
	 * The list follows the format icons, and names sort by their numbers, so Pan 400 comes before
	 * Pan 3200.
	 */
	@Test
	public void filmListFollowsFormatInNaturalOrder() {
		main m = home.get();
		m.findViewById(R.id.rlMDCIcon).performClick();
		assertEquals(asList("Mono X", "Pan 100", "Pan 400", "Pan 3200"), rows(list(m, R.id.rlBody), R.id.label));
		m.findViewById(R.id.ivFilm120).performClick();
		assertEquals(asList("Ortho 25", "Pan 100", "Pan 400", "Pan 3200"), rows(list(m, R.id.rlBody), R.id.label));
		m.findViewById(R.id.ivFilmSheet).performClick();
		assertEquals(asList("Ortho 25", "Pan 400"), rows(list(m, R.id.rlBody), R.id.label));
		// Row 1 of the sheet list is Pan 400, so its intent carries filmType 2.
		Intent dev = choose(m, R.id.rlBody, 1);
		assertEquals(2, dev.getIntExtra("filmType", -1));
		devlist d = Robolectric.buildActivity(devlist.class, dev).setup().get();
		assertEquals("Pan 400 (Sheet)", text(d, R.id.tvFilmName));

		// Back lands on the 35mm list, and a film tapped there opens as 35mm
		d.findViewById(R.id.ivDevBack).performClick();
		// After back from devlist, resuming main shows the 35mm list, so row 1 is now Pan 100.
		home.pause().resume();
		dev = choose(home.get(), R.id.rlBody, 1);
		assertEquals(0, dev.getIntExtra("filmType", -1));
		d = Robolectric.buildActivity(devlist.class, dev).setup().get();
		assertEquals("Pan 100 (35mm)", text(d, R.id.tvFilmName));
		assertEquals(asList("Devco (1+9)"), rows(list(d, R.id.rlDevBody), R.id.tvDevNameItem));
	}

	@Test
	public void developerListAndItsWayBack() {
		// film(2) is Pan 400 on 35mm.
		devlist d = Robolectric.buildActivity(devlist.class, film(2)).setup().get();
		assertEquals("Pan 400 (35mm)", text(d, R.id.tvFilmName));
		ListView lv = list(d, R.id.rlDevBody);
		assertEquals(asList("Devco (1+9)", "Devco (1+24)", "Stockol (stock)", "Tri-Mix (1+1+100)"), rows(lv, R.id.tvDevNameItem));
		List<String> isos = rows(lv, R.id.tvDevISOItem);
		// A developer's ISO line lists all of its ISOs, joined by commas.
		assertTrue(isos.get(0).contains(" 200, 400, 800"));
		assertTrue(isos.get(3).endsWith(" 400"));

		// The About icon finishes devlist, and after main resumes, its body shows the About
		// WebView.
		d.findViewById(R.id.rlDevAboutIcon).performClick();
		assertTrue(d.isFinishing());
		home.pause().resume();
		assertTrue(((ViewGroup) home.get().findViewById(R.id.rlBody)).getChildAt(0) instanceof WebView);

		d = Robolectric.buildActivity(devlist.class, film(2)).setup().get();
		// Plain back only finishes devlist; main resumes on its film list.
		d.findViewById(R.id.ivDevBack).performClick();
		assertTrue(d.isFinishing());
		home.pause().resume();
		assertEquals("Mono X", rows(list(home.get(), R.id.rlBody), R.id.label).get(0));
	}

	@Test
	public void isoListOpensTimerAndTabsLeadHome() {
		ActivityController<devlist> dc = Robolectric.buildActivity(devlist.class, film(2)).setup();
		Intent iso = choose(dc.get(), R.id.rlDevBody, 0);
		ActivityController<isolist> ic = Robolectric.buildActivity(isolist.class, iso).setup();
		isolist i = ic.get();
		assertEquals("Pan 400: Devco (1+9)", text(i, R.id.tvIsoHeader));
		assertEquals(asList("ISO 200", "ISO 400", "ISO 800", "ISO 1600"), rows(list(i, R.id.rlIsoBody), R.id.label));
		// Row 3 is ISO 1600, and its chart row id 3 goes to the timer as filmID.
		Intent t = choose(i, R.id.rlIsoBody, 3);
		assertEquals(timer.class.getName(), t.getComponent().getClassName());
		assertEquals(0, t.getIntExtra("filmType", -1));
		assertEquals(3, t.getIntExtra("filmID", -1));

		// With no icon pressed, resuming the ISO list keeps it open, and its back button leaves
		// the developer list open as well.
		ic.pause().resume();
		assertFalse(i.isFinishing());
		i.findViewById(R.id.ivIsoBack).performClick();
		assertTrue(i.isFinishing());
		dc.pause().resume();
		assertFalse(dc.get().isFinishing());

		i = Robolectric.buildActivity(isolist.class, iso).setup().get();
		// My Times stores backTo 1, so the developer list finishes on resume and main shows My
		// Times with its add button.
		i.findViewById(R.id.rlIsoMyTimesIcon).performClick();
		assertTrue(i.isFinishing());
		dc.pause().resume();
		assertTrue(dc.get().isFinishing());
		home.pause().resume();
		assertNotNull(home.get().findViewById(R.id.ivAddTime));
	}

	@Test
	public void timerRunsChartRecipe() throws Exception {
		// Pan 400, Devco (1+9), ISO 1600: 8 minutes at 20 °C, with 500 ml split 1+9 into 50 and
		// 450 ml.
		timer t = Robolectric.buildActivity(timer.class, recipe(2, 0, 3)).setup().get();
		assertEquals("Pan 400", text(t, R.id.tvTimerFilmName));
		assertEquals("35mm, ISO 1600", text(t, R.id.tvTimerFilmInfo));
		assertEquals("Devco (1+9)", text(t, R.id.tvTimerDevName));
		assertEquals("500 ml = 50.0 + 450.0 ml", text(t, R.id.tvTimerDevVol));
		assertEquals("08:00 min at 20.0\u00B0C", text(t, R.id.tvTimerTimeTemp));
		assertEquals("Push two stops", text(t, R.id.tvTimerNotesTitle));
		assertEquals(asList("08:00", "01:00", "05:00", "02:00", "10:30"), asList(text(t, R.id.tvDevelopmentTime),
				text(t, R.id.tvBathTime), text(t, R.id.tvFixingTime), text(t, R.id.tvClearTime), text(t, R.id.tvRinsingTime)));

		ProgressBar devA = (ProgressBar) t.findViewById(R.id.pbDevelopmentA);
		t.findViewById(R.id.ivStartButton).performClick();
		// Waits until the first development bar moves, then checks its 300 maximum and the Stop
		// label.
		waitFor(() -> devA.getProgress() >= 1);
		assertEquals(300, devA.getMax());
		assertEquals("Stop", text(t, R.id.tvStart));
		// the first minute agitates: the tank shakes
		assertEquals(View.VISIBLE, t.findViewById(R.id.ivTank).getVisibility());
		pauseRun(t);
		assertEquals("Continue", text(t, R.id.tvStart));
		t.findViewById(R.id.ivStartButton).performClick();
		waitFor(() -> devA.getProgress() >= 2);
		pauseRun(t);
		// After two short runs, the elapsed time is still under ten seconds.
		assertTrue(text(t, R.id.tvTimerText).startsWith("00:0"));

		// Reset returns the label, the clock and the bar to their starting values.
		t.findViewById(R.id.ivResetButton).performClick();
		assertEquals("Start", text(t, R.id.tvStart));
		assertEquals("00:00", text(t, R.id.tvTimerText));
		assertEquals(0, devA.getProgress());
	}

	@Test
	public void leavingTheTimerKeepsTheRunWhereItWas() throws Exception {
		// Mono X has no development time, so with a 1 s stop bath the first start soon ends a
		// stage and the label turns to Continue.
		prefs().edit().putString("setDefStopBath", "1").commit();
		Intent monoX = recipe(0, 0, 0);
		ActivityController<timer> c = Robolectric.buildActivity(timer.class, monoX).setup();
		timer t = c.get();
		t.findViewById(R.id.ivStartButton).performClick();
		waitFor(() -> text(t, R.id.tvStart).equals("Continue"));
		Thread.sleep(300);
		idle();
		// a finished stage still waits for start after the screen was left
		c.pause().resume();
		assertEquals("Continue", text(t, R.id.tvStart));

		// the next stage, paused and continued, goes on from the time it had when the screen is made anew
		// (the old screen's task must end first: tasks run one at a time)
		t.findViewById(R.id.ivStartButton).performClick();
		// Fixing A runs for at least 2 s, is paused, and is continued just before the screen is
		// destroyed.
		waitFor(() -> ((ProgressBar) t.findViewById(R.id.pbFixingA)).getProgress() >= 2);
		pauseRun(t);
		t.findViewById(R.id.ivStartButton).performClick();
		long continued = System.currentTimeMillis();
		c.pause().stop().destroy();
		timer again = Robolectric.buildActivity(timer.class, monoX).setup().get();
		ProgressBar fixA = (ProgressBar) again.findViewById(R.id.pbFixingA);
		// Whole seconds between continuing and building the new screen. The new screen's fixing
		// bar must already include them, proving the run went on while no screen showed it.
		long away = (System.currentTimeMillis() - continued) / 1000;
		Thread.sleep(200);
		drain();
		assertTrue(fixA.getProgress() >= 2 + away);
		pauseRun(again);
	}

	@Test
	public void autoRunSkipsStagesWithNoTime() throws Exception {
		// Auto run with a 1 s interval, 1 s stop bath and fixing, and the last three stages at 0
		// s.
		prefs().edit().putBoolean("setAutoRun", true).putString("setAutoRunInterval", "1").putString("setDefStopBath", "1")
				.putString("setDefFixingA", "1").putString("setDefHypoClear", "0").putString("setDefRinsing", "0")
				.putString("setDefPhotoFlo", "0").commit();
		// Mono X's 35mm time "?" gives no development time
		timer t = Robolectric.buildActivity(timer.class, recipe(0, 0, 0)).setup().get();
		idle();
		// The development bars are hidden for a recipe with no development time.
		assertEquals(View.GONE, t.findViewById(R.id.rlDevPBs).getVisibility());
		ProgressBar fixA = (ProgressBar) t.findViewById(R.id.pbFixingA);
		t.findViewById(R.id.ivStartButton).performClick();
		waitFor(() -> fixA.getProgress() >= 1);
		// Auto run went past the empty development stage and the 1 s stop bath on to fixing A.
		assertEquals(0, ((ProgressBar) t.findViewById(R.id.pbDevelopmentA)).getProgress());
		assertEquals(1, ((ProgressBar) t.findViewById(R.id.pbStopBath)).getProgress());
		assertEquals("Stop", text(t, R.id.tvStart));
		pauseRun(t);
	}

	@Test
	public void countdownShowsTimeLeft() throws Exception {
		prefs().edit().putBoolean("setCountdownTimer", true).commit();
		timer t = Robolectric.buildActivity(timer.class, recipe(2, 0, 1)).setup().get();
		// Counting down, the clock starts at the full development time: Pan 400, Devco (1+9), ISO
		// 400 is 7:30.
		assertEquals("07:30", text(t, R.id.tvTimerText));
		t.findViewById(R.id.ivStartButton).performClick();
		waitFor(() -> text(t, R.id.tvTimerText).startsWith("07:2"));
		pauseRun(t);

		// between auto-run stages the warning beeps are kept for the interval's last ten seconds
		prefs().edit().putBoolean("setAutoRun", true).putString("setAutoRunInterval", "20").putString("setDefStopBath", "1").commit();
		timer monoX = Robolectric.buildActivity(timer.class, recipe(0, 0, 0)).setup().get();
		monoX.findViewById(R.id.ivStartButton).performClick();
		// Waits for SoundManager to log Playing 0, then checks that Playing 2 is not logged in the
		// next 1.5 s, which is early in the 20 s interval.
		waitFor(() -> ShadowLog.getLogsForTag("SoundManager").stream().anyMatch(l -> l.msg.equals("Playing 0")));
		ShadowLog.clear();
		Thread.sleep(1500);
		drain();
		assertTrue(ShadowLog.getLogsForTag("SoundManager").stream().noneMatch(l -> l.msg.equals("Playing 2")));
		pauseRun(monoX);
	}

	@Test
	public void notesBoxOpensNotes() {
		timer t = Robolectric.buildActivity(timer.class, recipe(2, 0, 3)).setup().get();
		// Tapping the notes box starts noteviewer with the recipe's note title and body. The body
		// joins the note texts with ---- separators.
		t.findViewById(R.id.rlTimerNotes).performClick();
		noteviewer n = Robolectric.buildActivity(noteviewer.class, shadowOf(t).getNextStartedActivity()).setup().get();
		assertEquals("Push two stops", text(n, R.id.tvNoteTitle));
		assertEquals("Pushed two stops; expect more grain and contrast.\n\n----\n\nStage 2 is a water bath with no agitation.\n\n----\n\n",
				text(n, R.id.tvNoteBody));
		n.findViewById(R.id.ivNoteBack).performClick();
		assertTrue(n.isFinishing());

		// The ISO 200 recipe has no note, so tapping the notes box starts nothing.
		t = Robolectric.buildActivity(timer.class, recipe(2, 0, 0)).setup().get();
		t.findViewById(R.id.rlTimerNotes).performClick();
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void aboutShowsVersion() throws Exception {
		main m = home.get();
		m.findViewById(R.id.rlAboutIcon).performClick();
		WebView wv = (WebView) ((ViewGroup) m.findViewById(R.id.rlBody)).getChildAt(0);
		// The About page must contain the installed package's versionName.
		String version = m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionName;
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Version " + version));
	}

	@Test
	public void chartTimesInSeconds() {
		DBAdapter db = new DBAdapter(home.get());
		// The first argument is the chart row id and the second the film type, with 1 being 120
		// and 2 sheet.
		assertEquals(420, db.getDeveloperTimeA(1, 0)); // "7"
		assertEquals(450, db.getDeveloperTimeA(5, 0)); // "7.5"
		assertEquals(510, db.getDeveloperTimeA(5, 2)); // sheet "8.5"
		assertEquals(600, db.getDeveloperTimeA(2, 0)); // "9-10": upper bound
		assertEquals(0, db.getDeveloperTimeB(2, 0));
		assertEquals(300, db.getDeveloperTimeA(3, 1)); // "5+3"
		assertEquals(180, db.getDeveloperTimeB(3, 1));
		assertEquals(0, db.getDeveloperTimeA(12, 0)); // ""
		assertEquals(0, db.getDeveloperTimeA(14, 0)); // "?"
	}

	/**
	 * A list item as the comparator sees it, with only the name key filled.
	 */
	static HashMap<String, String> n(String name) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("name", name);
		return m;
	}

	@Test
	public void naturalOrderWithTextFallback() {
		InternalNumberComparator c = new InternalNumberComparator();
		// Names of the same shape compare by their number runs, so 400 sorts before 3200.
		assertTrue(c.compare(n("Pan 400"), n("Pan 3200")) < 0);
		assertTrue(c.compare(n("Pan 3200"), n("Pan 100")) > 0);
		assertTrue(c.compare(n("Devco (1+9)"), n("Devco (1+24)")) < 0);
		assertTrue(c.compare(n("3.200"), n("400")) > 0); // dots dropped
		assertEquals(0, c.compare(n("Pan 400"), n("Pan 400")));
		// different shapes, or later runs that differ: text order
		assertTrue(c.compare(n("Pan 100"), n("Mono X")) > 0);
		// Comparing 9 with 10 alone would put Dev 9 b first. Because the later runs a and b
		// differ, plain text order decides instead, and '9' after '1' puts Dev 9 b last.
		assertTrue(c.compare(n("Dev 9 b"), n("Dev 10 a")) > 0);
	}
}
