/*
 * Edits the three agitation timings of one favourite: the start, the after value and the repeat
 * interval. onCreate loads the stored seconds for the favID extra, fills two lists of "00" to "59"
 * and preselects each minute and second spinner from them. myClickHandler writes the spinner
 * values back only on save. Both buttons close the screen, and favedit rereads the record when it
 * resumes.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.text.DecimalFormat;

public class faveditagitation extends Activity {
	
	favDBAdapter favDB;
	
	/**
	 * Agitation times in whole seconds as loaded; they are used only to preselect the spinners.
	 */
	int favID = 0;
	int agiStart = 0;
	int agiAfter = 0;
	int agiRepeat = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faveditagitation);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		favDB = new favDBAdapter(this);
		
		Bundle b = this.getIntent().getExtras();
		// getExtras() must be non-null here, and a missing "favID" key reads as 0.
		favID = b.getInt("favID");
		
		agiStart = favDB.getAgitationStart(favID);
		agiAfter = favDB.getAgitationAfter(favID);
		agiRepeat = favDB.getAgitationRepeat(favID);
		
		Spinner spAgiStartMin = (Spinner) findViewById(R.id.spAgiStartMin);
		Spinner spAgiStartSec = (Spinner) findViewById(R.id.spAgiStartSec);
				
		Spinner spAgiAfterMin = (Spinner) findViewById(R.id.spAgiAfterMin);
		Spinner spAgiAfterSec = (Spinner) findViewById(R.id.spAgiAfterSec);
				
		Spinner spAgiRepeatMin = (Spinner) findViewById(R.id.spAgiRepeatMin);
		Spinner spAgiRepeatSec = (Spinner) findViewById(R.id.spAgiRepeatSec);
		
		// The three minute spinners share one adapter and the three second spinners share the
		// other, and both lists hold the same 60 entries.
		ArrayAdapter<CharSequence> tempMinAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> tempSecAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		
		spAgiStartMin.setAdapter(tempMinAdapter);
		spAgiAfterMin.setAdapter(tempMinAdapter);
		spAgiRepeatMin.setAdapter(tempMinAdapter);
		
		spAgiStartSec.setAdapter(tempSecAdapter);
		spAgiAfterSec.setAdapter(tempSecAdapter);
		spAgiRepeatSec.setAdapter(tempSecAdapter);
		
		DecimalFormat formatter = new DecimalFormat("#00");
		// Entries are added after the adapters are attached, and ArrayAdapter.add notifies the
		// attached spinners. The "#00" pattern gives "00" to "59", the same form the helpers
		// return, so getPosition can match them by text.
		for (int i=0; i <= 59; i++) {
       		tempMinAdapter.add(formatter.format(i));
       		tempSecAdapter.add(formatter.format(i));
        }
		
		// A stored time of 125 seconds selects "02" here and "05" in the second spinners below.
		spAgiStartMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(agiStart)));
		spAgiAfterMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(agiAfter)));
		spAgiRepeatMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(agiRepeat)));
		
		spAgiStartSec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(agiStart)));
		spAgiAfterSec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(agiAfter)));
		spAgiRepeatSec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(agiRepeat)));
	}
	
	/**
	 * The spinners are looked up again on each click because their selections are read only here.
	 */
	public void myClickHandler(View target) {
	
		Spinner spAgiStartMin = (Spinner) findViewById(R.id.spAgiStartMin);
		Spinner spAgiStartSec = (Spinner) findViewById(R.id.spAgiStartSec);
				
		Spinner spAgiAfterMin = (Spinner) findViewById(R.id.spAgiAfterMin);
		Spinner spAgiAfterSec = (Spinner) findViewById(R.id.spAgiAfterSec);

		Spinner spAgiRepeatMin = (Spinner) findViewById(R.id.spAgiRepeatMin);
		Spinner spAgiRepeatSec = (Spinner) findViewById(R.id.spAgiRepeatSec);
		
		switch(target.getId()) {
			case R.id.butFavSave:{
				// Each time is minutes * 60 + seconds, so "01" and "30" save 90. The lists cap a
				// time at 59:59, which is 3599 seconds.
				int newAgiStart = (Integer.parseInt(spAgiStartMin.getSelectedItem().toString()) * 60) + Integer.parseInt(spAgiStartSec.getSelectedItem().toString());
				int newAgiAfter = (Integer.parseInt(spAgiAfterMin.getSelectedItem().toString()) * 60) + Integer.parseInt(spAgiAfterSec.getSelectedItem().toString());
				int newAgiRepeat = (Integer.parseInt(spAgiRepeatMin.getSelectedItem().toString()) * 60) + Integer.parseInt(spAgiRepeatSec.getSelectedItem().toString());
					
				favDB.setAgitationStart(favID, newAgiStart);
				favDB.setAgitationAfter(favID, newAgiAfter);
				favDB.setAgitationRepeat(favID, newAgiRepeat);	
				
				finish();
				break;
			}
			// Cancel closes without writing, which leaves the stored times as they were loaded.
			case R.id.butFavCancel:{
				finish();
				break;
			}
		}
	}
	
	/**
	 * Whole minutes as two digits, the form of the list entries: 125 gives "02", and 0 gives "00".
	 */
	protected String getStringFullMinutesFromTime(int time) {
		String minutes = "00";
		DecimalFormat formatter = new DecimalFormat("#00");

		if (time != 0) {
			minutes = formatter.format(time / 60); 
		}

		return minutes;
	}	

	
	/**
	 * Seconds past the whole minute as two digits: 125 gives "05" and 0 gives "00".
	 */
	protected String getStringRemSecFromTime(int time) {
		String seconds = "00";

		DecimalFormat formatter = new DecimalFormat("#00");

		if (time != 0) {
			seconds = formatter.format(time % 60); 
		}
		
		if (seconds.equals("0"))
			seconds = "00";
			
		return seconds;
	}
	

}
