package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.text.DecimalFormat;

/**
 * Edits the stop bath and the two fixing times of one favourite. Each time is stored in seconds
 * and edited as a minute spinner plus a second spinner, both "00" to "59".
 */
public class faveditstopbath extends Activity {

	favDBAdapter favDB;
	int favID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faveditstopbath);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		favDB = new favDBAdapter(this);
		favID = this.getIntent().getExtras().getInt("favID");

		showTime(this, R.id.spStopBathMin, R.id.spStopBathSec, favDB.getStopBathTime(favID));
		showTime(this, R.id.spFixingAMin, R.id.spFixingASec, favDB.getFixingTimeA(favID));
		showTime(this, R.id.spFixingBMin, R.id.spFixingBSec, favDB.getFixingTimeB(favID));
	}

	public void myClickHandler(View target) {
		switch(target.getId()) {
			case R.id.butFavSave:
				favDB.setStopBathTime(favID, readTime(this, R.id.spStopBathMin, R.id.spStopBathSec));
				favDB.setFixingTimeA(favID, readTime(this, R.id.spFixingAMin, R.id.spFixingASec));
				favDB.setFixingTimeB(favID, readTime(this, R.id.spFixingBMin, R.id.spFixingBSec));
				finish();
				break;
			case R.id.butFavCancel:
				finish();
				break;
		}
	}

	/**
	 * Fills a minute and a second spinner with "00" to "59" and selects the time, e.g. 125 s
	 * selects "02" and "05". Positions equal the values.
	 */
	static void showTime(Activity a, int minID, int secID, int time) {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(a, android.R.layout.simple_spinner_item);
		DecimalFormat formatter = new DecimalFormat("#00");
		for (int i=0; i <= 59; i++) {
			adapter.add(formatter.format(i));
		}
		Spinner spMin = (Spinner) a.findViewById(minID);
		Spinner spSec = (Spinner) a.findViewById(secID);
		spMin.setAdapter(adapter);
		spSec.setAdapter(adapter);
		spMin.setSelection(time / 60);
		spSec.setSelection(time % 60);
	}

	static int readTime(Activity a, int minID, int secID) {
		return (((Spinner) a.findViewById(minID)).getSelectedItemPosition() * 60) + ((Spinner) a.findViewById(secID)).getSelectedItemPosition();
	}
}
