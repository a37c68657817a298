/*
 * Starts the main activity once and checks what a first start leaves behind. Three default
 * preference strings are checked, DBAdapter must return a non-empty film name for id 1, and the
 * add-time view must exist. The body layout must hold exactly one child that is not a ListView,
 * which is the empty My Times screen.
 */
package com.garlario.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first start writes the default settings, copies the chart and shows an empty My Times. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsEmptyMyTimes() {
		main activity = Robolectric.buildActivity(main.class).setup().get();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// A null default makes a missing key fail the assertion instead of matching a fallback
		// value.
		assertEquals("c", prefs.getString("setTemperatureScale", null));
		assertEquals("500", prefs.getString("setDefVolume", null));
		assertEquals("10", prefs.getString("setAutoRunInterval", null));

		assertFalse(new DBAdapter(activity).getFilmName(1).isEmpty());

		assertNotNull(activity.findViewById(R.id.ivAddTime));
		ViewGroup body = (ViewGroup) activity.findViewById(R.id.rlBody);
		assertEquals(1, body.getChildCount());
		assertFalse(body.getChildAt(0) instanceof ListView);
	}
}
