/*
 * Opens the timer for one chart entry through openTimer, presses its three brightness buttons and
 * checks each look with assertLook. assertLook compares both labels' text colour, the resource ids
 * the start button and progress drawables were created from, and the back view's visibility. The
 * middle button shows a warning dialog whose negative button writes setBrightnessWarning as false,
 * so the right button shows no new one. Between these steps, the timer is paused and resumed
 * around the mixer it starts, and the red look must survive that.
 */
package com.garlario.mdc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The timer's normal, green and red looks and the brightness warning. */
@RunWith(RobolectricTestRunner.class)
public class TimerModesTest {

	// Pan 400 in Devco 1+9 at ISO 400 (row 5 of the sample chart), 35mm
	static ActivityController<timer> openTimer() {
		// Every data source a media player loads is given a 300 ms duration and no preparation
		// delay, so Robolectric's media player shadow can prepare the timer's sounds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// The main activity is started first so the preferences and chart data written on a first
		// start exist before the timer reads them.
		main home = Robolectric.buildActivity(main.class).setup().get();
		Intent i = new Intent(home, timer.class).putExtra("filmType", 0).putExtra("filmID", 5);
		ActivityController<timer> t = Robolectric.buildActivity(timer.class, i).setup();
		// Runs the tasks posted to the main looper, so work the timer queued while starting is
		// done before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	static void assertLook(timer t, int textColor, int button, int progress, int back) {
		assertEquals(textColor, ((TextView) t.findViewById(R.id.tvTimerText)).getCurrentTextColor());
		assertEquals(textColor, ((TextView) t.findViewById(R.id.tvTimerDevText)).getCurrentTextColor());
		assertEquals(button, shadowOf(((ImageView) t.findViewById(R.id.ivStartButton)).getDrawable()).getCreatedFromResId());
		assertEquals(progress, shadowOf(((ProgressBar) t.findViewById(R.id.pbDevelopmentA)).getProgressDrawable()).getCreatedFromResId());
		assertEquals(back, t.findViewById(R.id.ivTimerBack).getVisibility());
	}

	@Test
	public void modesChangeTheLookAndNeverStopsTheWarning() {
		ActivityController<timer> c = openTimer();
		timer t = c.get();
		assertEquals(450, ((ProgressBar) t.findViewById(R.id.pbDevelopmentA)).getMax());

		t.findViewById(R.id.ivBrightnessMiddle).performClick();
		assertLook(t, t.getColor(R.color.dkgreen), R.drawable.greenbuttonstyle, R.drawable.progress_horizontal_green, View.INVISIBLE);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(t.getString(R.string.brightness_warning_message), shadowOf(warning).getMessage());

		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(t).getBoolean("setBrightnessWarning", true));

		t.findViewById(R.id.ivBrightnessRight).performClick();
		assertLook(t, t.getColor(R.color.dkred), R.drawable.redbuttonstyle, R.drawable.progress_horizontal_red, View.INVISIBLE);
		// The latest dialog is still the one from the middle button, which proves the red mode
		// opened no second warning.
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(warning.isShowing());

		// The red look stays when the mixer, opened from the developer box, is closed again
		t.findViewById(R.id.rlTimerDev).performClick();
		// Pausing and later resuming the timer mirrors the system doing so while the mixer it
		// started for a result is in front.
		c.pause();
		// The intent the timer started for a result is passed to DilutionMixerTest.mixer, and the
		// back view of the returned activity is clicked to close it.
		DilutionMixerTest.mixer(shadowOf(t).getNextStartedActivityForResult().intent).findViewById(R.id.ivDiluBack).performClick();
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertLook(t, t.getColor(R.color.dkred), R.drawable.redbuttonstyle, R.drawable.progress_horizontal_red, View.INVISIBLE);

		t.findViewById(R.id.ivBrightnessLeft).performClick();
		assertLook(t, Color.BLACK, R.drawable.startbuttonstyle, R.drawable.progress_horizontal, View.VISIBLE);
	}
}
