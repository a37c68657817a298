/*
 * Checks that preferences changed on the settings screen reach the other screens. The temperature
 * and volume lists are set to their entry at position 1, the default stop bath to 90, and the
 * countdown preference is tapped. A timer then opened from the chart shows the new units and stop
 * bath, and a time added from it appears in main's My Times list in the same units. The tap,
 * answer and dialog helpers click a preference by its key and complete the dialog it opens.
 */
package com.garlario.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Settings changed on the settings screen are followed by the timer and My Times. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void changedSettingsReachTimerAndMyTimes() {
		ActivityController<main> mc = Robolectric.buildActivity(main.class).setup();
		mc.get().findViewById(R.id.ivSettings).performClick();
		settings s = Robolectric.buildActivity(settings.class, shadowOf(mc.get()).getNextStartedActivity()).setup().get();

		tap(s, "setTemperatureScale");
		answer(dialog().getListView().performItemClick(null, 1, 0));
		tap(s, "setVolumeScale");
		answer(dialog().getListView().performItemClick(null, 1, 0));
		tap(s, "setDefStopBath");
		((EditTextPreference) s.findPreference("setDefStopBath")).getEditText().setText("90");
		// The positive button stores the typed 90 as the default stop bath.
		answer(dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		tap(s, "setCountdownTimer");

		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Chart film 13 of type 2 shows 09:00 at 69.8 °F, which is 21 °C, and the 90 s stop bath
		// appears as 01:30.
		Intent recipe = new Intent(RuntimeEnvironment.getApplication(), timer.class).putExtra("filmID", 13).putExtra("filmType", 2);
		timer t = Robolectric.buildActivity(timer.class, recipe).setup().get();
		View tv = t.getWindow().getDecorView();
		assertEquals("01:30|09:00 min at 69.8°F|09:00", text(tv, R.id.tvBathTime) + "|" + text(tv, R.id.tvTimerTimeTemp) + "|" + text(tv, R.id.tvTimerText));

		t.findViewById(R.id.ivAddFav).performClick();
		// Pausing and resuming main makes it show the time just added.
		mc.pause().resume();
		// After resuming, main's body holds the list as its first child.
		ListView times = (ListView) ((ViewGroup) mc.get().findViewById(R.id.rlBody)).getChildAt(0);
		View row = times.getAdapter().getView(0, null, times);
		assertEquals("Stockol (stock) 16.9 oz|9:00 min at 69.8°F", text(row, R.id.tvFav3) + "|" + text(row, R.id.tvFav4));
	}

	private void tap(settings s, String key) {
		ListView list = s.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Preferences are matched by identity to find the list position to click, so a key
			// that isn't found clicks nothing.
			if (list.getAdapter().getItem(i) == s.findPreference(key)) {
				answer(list.performItemClick(null, i, 0));
			}
		}
	}

	private void answer(boolean handled) {
		// A click that no listener handled fails here, before the looper runs the dialog work.
		assertTrue(handled);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
