/*
 * Shows one favourite's hypo clear, rinsing and photo flo seconds as minute and second spinner
 * pairs through faveditstopbath.showTime. Save turns each pair back into seconds with readTime and
 * stores the three values one update at a time. Cancel closes without writing.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Edits the hypo clear, rinsing and photo flo times of one favourite, with the minute and second
 * spinners of faveditstopbath.
 */
public class favedithypoclear extends Activity {

	favDBAdapter favDB;
	int favID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favedithypoclear);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		favDB = new favDBAdapter(this);
		// The starting intent must carry extras, since getExtras() is null otherwise.
		favID = this.getIntent().getExtras().getInt("favID");

		faveditstopbath.showTime(this, R.id.spHypoClearMin, R.id.spHypoClearSec, favDB.getHypoClearTime(favID));
		faveditstopbath.showTime(this, R.id.spRinsingMin, R.id.spRinsingSec, favDB.getRinsingTime(favID));
		faveditstopbath.showTime(this, R.id.spPhotoFloMin, R.id.spPhotoFloSec, favDB.getPhotoFloTime(favID));
	}

	public void myClickHandler(View target) {
		switch(target.getId()) {
			case R.id.butFavSave:
				// Seconds are the minute position times 60 plus the second position, e.g. 02 and
				// 05 store 125.
				favDB.setHypoClearTime(favID, faveditstopbath.readTime(this, R.id.spHypoClearMin, R.id.spHypoClearSec));
				favDB.setRinsingTime(favID, faveditstopbath.readTime(this, R.id.spRinsingMin, R.id.spRinsingSec));
				favDB.setPhotoFloTime(favID, faveditstopbath.readTime(this, R.id.spPhotoFloMin, R.id.spPhotoFloSec));
				finish();
				break;
			case R.id.butFavCancel:
				finish();
				break;
		}
	}
}
