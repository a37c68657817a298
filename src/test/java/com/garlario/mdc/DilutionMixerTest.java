/*
 * Checks the dilution mixer end to end. The timer opens it with the volume in its intent, the
 * mixer splits that volume into the parts of the dilution, and its back action returns the chosen
 * volume to the timer as a result. The static mixer and text helpers are reused by FavEditTest to
 * start a mixer from a captured intent and read its views. The second test starts the mixer
 * directly with volume scale "o", a three-part and a word dilution, and a comma-decimal locale.
 */
package com.garlario.mdc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The dilution mixer, from the timer's developer box and back. */
@RunWith(RobolectricTestRunner.class)
public class DilutionMixerTest {

	static dilutionmixer mixer(Intent i) {
		dilutionmixer m = Robolectric.buildActivity(dilutionmixer.class, i).setup().get();
		// Idling the main looper runs the work the activity posted during setup, so its views hold
		// their computed text before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mixerSharesTheVolumeAndReturnsIt() {
		timer t = TimerModesTest.openTimer().get();
		t.findViewById(R.id.rlTimerDev).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(dilutionmixer.class.getName(), opened.intent.getComponent().getClassName());
		// Before any change, the default 500 ml at 1+9 is split over 10 parts, giving 50 and 450.
		assertEquals(500, opened.intent.getIntExtra("devVolume", 0));

		dilutionmixer m = mixer(opened.intent);
		assertEquals("ml", text(m, R.id.tvDiluVolScale));
		assertEquals("50.0 + 450.0 ml", text(m, R.id.tvDiluFinalMix));
		Spinner vol = m.findViewById(R.id.spDiluVol);
		// The test expects position 50 to stand for 250 ml, so the parts become 25 and 225.
		vol.setSelection(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("25.0 + 225.0 ml", text(m, R.id.tvDiluFinalMix));

		m.findViewById(R.id.ivDiluBack).performClick();
		assertTrue(m.isFinishing());
		// Only feeding the mixer's result intent back into the timer updates the timer's developer
		// volume line.
		shadowOf(t).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		assertEquals("250 ml = 25.0 + 225.0 ml", text(t, R.id.tvTimerDevVol));
	}

	@Test
	public void ouncesShareEachPartAndAWordDilutionIsTheWholeVolume() {
		Intent i = new Intent().putExtra("volScale", "o").putExtra("devVolume", 500);
		i.setClassName("com.garlario.mdc", dilutionmixer.class.getName());
		dilutionmixer parts = mixer(new Intent(i).putExtra("devDilutionString", "1+1+100"));
		assertEquals("16.9", ((Spinner) parts.findViewById(R.id.spDiluVol)).getSelectedItem());
		// 16.9 oz over 1+1+100 = 102 parts gives 0.166 per part, shown as 0.2, and 100 parts give
		// 16.57, shown as 16.6.
		assertEquals("0.2 + 0.2 + 16.6 oz", text(parts, R.id.tvDiluFinalMix));

		dilutionmixer word = mixer(new Intent(i).putExtra("devDilutionString", "stock"));
		assertEquals("1", text(word, R.id.tvDilu1));
		// A dilution that is not made of numbers counts as one part, so the whole volume is shown
		// unsplit, and the returned volume is still in millilitres.
		assertEquals("16.9 oz", text(word, R.id.tvDiluFinalMix));
		word.onBackPressed();
		assertEquals("500", shadowOf(word).getResultIntent().getStringExtra("NewVolume"));

		// A device that writes decimals with a comma
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			dilutionmixer de = mixer(new Intent(i).putExtra("devDilutionString", "1+1+100"));
			Spinner vol = de.findViewById(R.id.spDiluVol);
			// The spinner labels follow the locale's comma while the mix line keeps a dot; its
			// parts sum to 10 oz, so 10/102 ≈ 0.1 per part, and 10 × 29.57 ≈ 296 ml comes back.
			assertEquals("16,9", vol.getSelectedItem());
			vol.setSelection(100);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("0.1 + 0.1 + 9.8 oz", text(de, R.id.tvDiluFinalMix));
			de.onBackPressed();
			assertEquals("296", shadowOf(de).getResultIntent().getStringExtra("NewVolume"));
		} finally {
			// Restoring the default locale keeps German number formatting out of later tests in
			// the same JVM.
			Locale.setDefault(was);
		}
	}
}
