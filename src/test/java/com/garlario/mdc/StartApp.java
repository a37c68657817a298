/*
 * Robolectric test that asks the package manager for this package's launch intent and builds the
 * activity it names through setup, which runs create, start and resume. It then lays the window
 * out at 480 by 800 pixels and prints the texts of the visible tree. The start method must finish
 * layout before calling print, which only reads the views.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as the README runs it: launches the manifest's launcher activity as the device does
 * and prints the texts its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// If the manifest declares no launcher activity, this is null and the next line throws a
		// NullPointerException.
		Intent launch = pm.getLaunchIntentForPackage("com.garlario.mdc");
		// The component's class name is loaded by reflection, and asSubclass throws a
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		// Measuring with EXACTLY specs before layout gives the whole decor tree a finished layout
		// pass at a fixed phone-sized screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Started " + launcher.getSimpleName() + "; its screen shows:");
		print(root);
	}

	private static void print(View v) {
		// Returning here also skips the children, so the texts of a hidden or gone group are never
		// printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		// Children are visited depth-first in index order, so texts print in the order the tree
		// holds them.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
