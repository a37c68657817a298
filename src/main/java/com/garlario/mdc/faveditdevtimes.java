/*
 * Edits the development temperature and the two development times of one favorite record through
 * favDBAdapter, keyed by the "favID" extra. Temperature is stored in Celsius but shown in the
 * scale from the "setTemperatureScale" preference, split into a whole-degree spinner and a
 * hundredths spinner. Times are stored in seconds and shown on minute and second spinners. While
 * cbTempTime is checked, the time spinners are locked and each temperature change rescales both
 * times from a baseline held in the pre* fields. myClickHandler saves, cancels, or toggles that
 * conversion, and the save path converts back to Celsius before writing.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

public class faveditdevtimes extends Activity {
	
	//variables related to the adapters and database
	favDBAdapter favDB;
	
	//variables containing the Favorite data
	int favID = 0;
	/**
	 * Stored temperature in Celsius; displayTemp holds the same value in the chosen scale.
	 */
	double tempInC = 0;
	/**
	 * Development times A and B in seconds, as read from the database.
	 */
	int devTimeA = 0;
	int devTimeB = 0;
	
	//Other variables used in the creation of the activity that should handled with caution
	boolean suppressspFavTempDeg;
	/**
	 * Set to true just before onCreate preselects the temperature spinners, so that each spinner's
	 * first selection callback is skipped; the listener clears its own flag when it skips.
	 */
	boolean suppressspFavTempSubDeg;
	/**
	 * Read once in onCreate. The spinner ranges treat any value other than "c" as Fahrenheit,
	 * while the display and save conversions run only for "f".
	 */
	String tempScale = "";
	int devTimeATemp;
	int devTimeBTemp;
	String devDegTemp;
	String devSubDegTemp;
	double displayTemp;
	/**
	 * Stored conversion flag: 0 means off, and any other value turns conversion on in the deferred
	 * setup at the end of onCreate.
	 */
	int tempTimeConvSetting = 0;	
	
	//Global spinner adapters
	ArrayAdapter<CharSequence> tempDegAdapter;
	ArrayAdapter<CharSequence> tempSubDegAdapter;
	ArrayAdapter<CharSequence> tempMinAdapter;
	ArrayAdapter<CharSequence> tempSecAdapter;
	
	//variables for temp/time conversion
	String preTempDeg;
	/**
	 * Baseline for conversion: the temperature strings and the times in seconds that each rescale
	 * starts from, so repeated temperature changes do not compound.
	 */
	String preTempSubDeg;
	int preDevTimeA;
	int preDevTimeB;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faveditdev);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final CheckBox cbTempTime = (CheckBox) findViewById(R.id.cbTempTime);
		
		favDB = new favDBAdapter(this);
		Bundle b = this.getIntent().getExtras();		
		favID = b.getInt("favID");
		
		tempInC = favDB.getDevTempInC(favID);
		devTimeA = favDB.getDevTimeA(favID);
		devTimeB = favDB.getDevTimeB(favID);
		devTimeATemp = devTimeA;
		devTimeBTemp = devTimeB;
		tempTimeConvSetting = favDB.getTempTimeConv(favID);		
		//Get the temperature scale
		SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		tempScale = defPrefs.getString("setTemperatureScale", "c");
		
		final Spinner spFavTempDeg = (Spinner) findViewById(R.id.spFavTempDeg);
		final Spinner spFavTempSubDeg = (Spinner) findViewById(R.id.spFavTempSubDeg);
		TextView tvEditDevTempScale = (TextView) findViewById(R.id.tvEditDevTempScale1);
		
		tempDegAdapter = new ArrayAdapter<CharSequence>(this, 
				android.R.layout.simple_spinner_item);
		tempSubDegAdapter = new ArrayAdapter<CharSequence>(this, 
				android.R.layout.simple_spinner_item);
		
		spFavTempDeg.setAdapter(tempDegAdapter);
		spFavTempSubDeg.setAdapter(tempSubDegAdapter);
		
		if (tempScale.equals("c")) {
			// The two degree ranges cover the same span, since 15 °C is 59 °F and 50 °C is 122 °F.
			for (int i=15; i<=50; i++) {
				tempDegAdapter.add(Integer.toString(i));
			}
			tvEditDevTempScale.setText("°C");
		} else {
			for (int i=59; i<=122; i++) {
				tempDegAdapter.add(Integer.toString(i));
			}
			tvEditDevTempScale.setText("°F");
		}
		// Sub-degree items are hundredths written as two-digit strings from "00" to "95", so
		// lookups need the zero-padded form.
		tempSubDegAdapter.add("00");
		tempSubDegAdapter.add("01");
		tempSubDegAdapter.add("02");
		tempSubDegAdapter.add("03");
		tempSubDegAdapter.add("04");
		tempSubDegAdapter.add("05");
		tempSubDegAdapter.add("06");
		tempSubDegAdapter.add("07");
		tempSubDegAdapter.add("08");
		tempSubDegAdapter.add("09");
		for (int i=10; i<=95; i++) {
			tempSubDegAdapter.add(Integer.toString(i));
		}
		
		
		//Temperature might be set in Fahrenheit so if so have to convert it before
		//setting the spinner
		if (tempScale.equals("f")) {
			// Converts C to F as C*9/5+32 and rounds to two decimals; for example 20.5 °C gives
			// 68.9. DecimalFormat follows the default locale, which may write a comma, so the
			// comma is turned back into a point before parsing.
			displayTemp = tempInC;
			displayTemp = displayTemp * 9;
			displayTemp = displayTemp / 5;
			displayTemp = displayTemp + 32;
			DecimalFormat twoDForm = new DecimalFormat("#.##");
			displayTemp = Double.parseDouble(twoDForm.format(displayTemp).replace(',', '.'));
		} else {
			displayTemp = tempInC;
		}
		
		devDegTemp = "0";
		devSubDegTemp = "00";
		// Double.toString gives for example "68.9". Swapping '.' for ',' lets split use a plain
		// comma instead of a regex dot, which gives ["68","9"].
		String splitTemp = Double.toString(displayTemp);
		splitTemp = splitTemp.replace('.', ',');
		String[] arrSplitTemp = splitTemp.split(",");
		// With no fractional part the hundredths default to "00". The pre* temperature fields
		// receive the same values as a first baseline.
		if (arrSplitTemp.length < 2) {
			devDegTemp = arrSplitTemp[0];
			devSubDegTemp = "00";
			preTempDeg = arrSplitTemp[0];
			preTempSubDeg = "00";
		} else {
			devDegTemp = arrSplitTemp[0];
			devSubDegTemp = arrSplitTemp[1];
			//a single decimal digit means tenths, the spinner holds hundredths
			if (devSubDegTemp.length() == 1) {
				devSubDegTemp = devSubDegTemp + "0";
			}
			preTempDeg = arrSplitTemp[0];
			preTempSubDeg = devSubDegTemp;
		}

		//Set the temperature for the spinners
		suppressspFavTempDeg = true;
		suppressspFavTempSubDeg = true;
		spFavTempDeg.setSelection(tempDegAdapter.getPosition(devDegTemp));
		spFavTempSubDeg.setSelection(tempSubDegAdapter.getPosition(devSubDegTemp));		
		
		final Spinner spFavDevAMin = (Spinner) findViewById(R.id.spFavDevAMin);
		final Spinner spFavDevASec = (Spinner) findViewById(R.id.spFavDevASec);
		final Spinner spFavDevBMin = (Spinner) findViewById(R.id.spFavDevBMin);
		final Spinner spFavDevBSec = (Spinner) findViewById(R.id.spFavDevBSec);
		
		tempMinAdapter = new ArrayAdapter<CharSequence>(this, 
				android.R.layout.simple_spinner_item);
		tempSecAdapter = new ArrayAdapter<CharSequence>(this, 
				android.R.layout.simple_spinner_item);
		// Minute spinners share one adapter and second spinners share another, each holding "00"
		// to "59".
		spFavDevAMin.setAdapter(tempMinAdapter);
		spFavDevBMin.setAdapter(tempMinAdapter);
		spFavDevASec.setAdapter(tempSecAdapter);
		spFavDevBSec.setAdapter(tempSecAdapter);
		
		DecimalFormat formatter = new DecimalFormat("#00");
		for (int i=0; i<=59; i++) {
			tempMinAdapter.add(formatter.format(i));
			tempSecAdapter.add(formatter.format(i));
		}
		
		
		
		
		// Runs when the whole-degree spinner changes. With conversion on, the old and new
		// temperatures are rebuilt as degrees plus "."+hundredths. Each baseline time is then
		// scaled by exp(-k*(new-old)) and truncated to whole seconds, where k is 0.081 per °C or
		// 0.045 (0.081*5/9) per °F. For example, a baseline of 20.00 °C and 600 s moved to 22.00
		// °C gives 600*exp(-0.162) ≈ 510 s, shown as 08:30.
		spFavTempDeg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	Double oldTemp;
				Double newTemp;
		    	int NewDevTimeA = 0;
		    	int NewDevTimeB = 0;
		    	if (suppressspFavTempDeg) {
		    		suppressspFavTempDeg = false;
		    	} else {
		    		if (cbTempTime.isChecked()) {
		    			oldTemp = Double.parseDouble(preTempDeg) + 
			    		Double.parseDouble("." + preTempSubDeg);
			    		newTemp = Double.parseDouble(spFavTempDeg.getSelectedItem().toString()) + 
			    		Double.parseDouble("." + spFavTempSubDeg.getSelectedItem().toString());
			    	
				    	if (tempScale.equals("c")) {
				    		NewDevTimeA = (int) (preDevTimeA * Math.exp(-0.081 * (newTemp - oldTemp)));
				    		NewDevTimeB = (int) (preDevTimeB * Math.exp(-0.081 * (newTemp - oldTemp)));
				    	} else {
				    		NewDevTimeA = (int) (preDevTimeA * Math.exp(-0.045 * (newTemp - oldTemp)));
				    		NewDevTimeB = (int) (preDevTimeB * Math.exp(-0.045 * (newTemp - oldTemp)));
				    	}
						spFavDevAMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(NewDevTimeA)));
						spFavDevASec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(NewDevTimeA)));
						spFavDevBMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(NewDevTimeB)));
						spFavDevBSec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(NewDevTimeB)));
		    		}
		    		
			    }
		    }	
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		// Same computation for the hundredths spinner. Both listeners read both spinners, so
		// either one recomputes from the full new temperature and the same baseline.
		spFavTempSubDeg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	Double oldTemp;
				Double newTemp;
		    	int NewDevTimeA = 0;
		    	int NewDevTimeB = 0;
		    	if (suppressspFavTempSubDeg) {
		    		suppressspFavTempSubDeg = false;
		    	} else {
		    		if (cbTempTime.isChecked()) {
		    			oldTemp = Double.parseDouble(preTempDeg) + 
			    		Double.parseDouble("." + preTempSubDeg);
			    		newTemp = Double.parseDouble(spFavTempDeg.getSelectedItem().toString()) + 
			    		Double.parseDouble("." + spFavTempSubDeg.getSelectedItem().toString());
			    	
				    	if (tempScale.equals("c")) {
				    		NewDevTimeA = (int) (preDevTimeA * Math.exp(-0.081 * (newTemp - oldTemp)));
				    		NewDevTimeB = (int) (preDevTimeB * Math.exp(-0.081 * (newTemp - oldTemp)));
				    	} else {
				    		NewDevTimeA = (int) (preDevTimeA * Math.exp(-0.045 * (newTemp - oldTemp)));
				    		NewDevTimeB = (int) (preDevTimeB * Math.exp(-0.045 * (newTemp - oldTemp)));
				    	}
						spFavDevAMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(NewDevTimeA)));
						spFavDevASec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(NewDevTimeA)));
						spFavDevBMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(NewDevTimeB)));
						spFavDevBSec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(NewDevTimeB)));
		    		}
		    		
			    }
		    }	
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		// Preselects the stored times; for example 510 s becomes minute "08" and second "30".
		spFavDevAMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(devTimeA)));
		spFavDevASec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(devTimeA)));
		spFavDevBMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(devTimeB)));
		spFavDevBSec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(devTimeB)));
		
		//Change the enabled of time spinners
		spFavTempDeg.post(new Runnable() {
			// Deferred with post, so it runs on the UI thread after onCreate has returned and
			// reads the selections made above. When conversion is on, the baseline is captured
			// here directly, because setChecked does not pass through the cbTempTime branch of
			// myClickHandler.
			public void run() {
				//Change the enabled of time spinners
				if (tempTimeConvSetting == 0) {
					cbTempTime.setChecked(false);
					spFavDevAMin.setEnabled(true);
					spFavDevASec.setEnabled(true);
					spFavDevBMin.setEnabled(true);
					spFavDevBSec.setEnabled(true);
				} else {
					cbTempTime.setChecked(true);
					preDevTimeA = (Integer.parseInt(spFavDevAMin.getSelectedItem().toString()) * 60) + 
			   			Integer.parseInt(spFavDevASec.getSelectedItem().toString());
					preDevTimeB = (Integer.parseInt(spFavDevBMin.getSelectedItem().toString()) * 60) + 
			   			Integer.parseInt(spFavDevBSec.getSelectedItem().toString());
					preTempDeg = spFavTempDeg.getSelectedItem().toString();
					preTempSubDeg = spFavTempSubDeg.getSelectedItem().toString();
					
					spFavDevAMin.setEnabled(false);
					spFavDevASec.setEnabled(false);
					spFavDevBMin.setEnabled(false);
					spFavDevBSec.setEnabled(false);
				}
			}
		});
	}

		//myClickHandler
	public void myClickHandler(View view) {
		// Dispatches on view id: save, cancel, or the conversion checkbox.
		Spinner spFavTempDeg = (Spinner) findViewById(R.id.spFavTempDeg);
		Spinner spFavTempSubDeg = (Spinner) findViewById(R.id.spFavTempSubDeg);
		Spinner spFavDevAMin = (Spinner) findViewById(R.id.spFavDevAMin);
		Spinner spFavDevASec = (Spinner) findViewById(R.id.spFavDevASec);
		Spinner spFavDevBMin = (Spinner) findViewById(R.id.spFavDevBMin);
		Spinner spFavDevBSec = (Spinner) findViewById(R.id.spFavDevBSec);
		CheckBox cbTempTime = (CheckBox) findViewById(R.id.cbTempTime);
		
		switch (view.getId()) {
			case R.id.butFavSave:
				//Save the favorite!
				Double newTemp;
				// The degree and hundredths strings are joined into one number; for example "68"
				// and "90" give 68.9.
				newTemp = Double.parseDouble(spFavTempDeg.getSelectedItem().toString() + 
						"." + spFavTempSubDeg.getSelectedItem().toString());
				if (tempScale.equals("f")) {
					// Converts F to C as (F-32)*5/9 and rounds to two decimals, with the same
					// comma-to-point step as in onCreate; for example 70.50 °F gives 21.39 °C.
					newTemp = (newTemp - 32) * 5;
					newTemp = newTemp / 9;
					DecimalFormat twoDForm = new DecimalFormat("#.##");
					newTemp = Double.parseDouble(twoDForm.format(newTemp).replace(',', '.'));
				}
				favDB.setDevTempInC(favID, newTemp);				
				// Times are saved as minutes*60+seconds; for example 08:30 becomes 510.
				int newDevTimeA = (Integer.parseInt(spFavDevAMin.getSelectedItem().toString()) * 60) + 
						Integer.parseInt(spFavDevASec.getSelectedItem().toString());
				int newDevTimeB = (Integer.parseInt(spFavDevBMin.getSelectedItem().toString()) * 60) + 
						Integer.parseInt(spFavDevBSec.getSelectedItem().toString());
				Log.w("DevTimeA", newDevTimeA + "");
				Log.w("DevTimeB", newDevTimeB + "");
				favDB.setDevTimeA(favID, newDevTimeA);
				favDB.setDevTimeB(favID, newDevTimeB);
				
				if (cbTempTime.isChecked()) {
					// The checkbox state is saved as 1 or 0, and onCreate reads it back through
					// tempTimeConvSetting.
					favDB.setTempTimeConv(favID, 1);
				} else {
					favDB.setTempTimeConv(favID, 0);
				}
					
				finish();
				break;
			case R.id.butFavCancel:
				finish();
				break;
			// Checking the box captures the current times and temperature as the baseline and
			// locks the time spinners, so from then on only the temperature listeners change the
			// times. Unchecking restores the baseline times and temperature, which undoes any
			// rescaled values, and unlocks the time spinners.
			case R.id.cbTempTime:
				//turn on (or off) the time / temperature conversion
				if (cbTempTime.isChecked()) {
					//disable the time spinners
					spFavDevAMin.setEnabled(false);
					spFavDevASec.setEnabled(false);
					spFavDevBMin.setEnabled(false);
					spFavDevBSec.setEnabled(false);
					preDevTimeA = (Integer.parseInt(spFavDevAMin.getSelectedItem().toString()) * 60) + 
						Integer.parseInt(spFavDevASec.getSelectedItem().toString());
					preDevTimeB = (Integer.parseInt(spFavDevBMin.getSelectedItem().toString()) * 60) + 
					Integer.parseInt(spFavDevBSec.getSelectedItem().toString());
					preTempDeg = spFavTempDeg.getSelectedItem().toString();
					preTempSubDeg = spFavTempSubDeg.getSelectedItem().toString();
				} else {
					//Turn off time / temperature conversion
					spFavDevAMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(preDevTimeA)));
					spFavDevASec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(preDevTimeA)));
					spFavDevBMin.setSelection(tempMinAdapter.getPosition(getStringFullMinutesFromTime(preDevTimeB)));
					spFavDevBSec.setSelection(tempSecAdapter.getPosition(getStringRemSecFromTime(preDevTimeB)));
					// Set before restoring the temperature so the restore does not rescale the
					// times again, and only for a spinner the restore moves: one left in place
					// gets no callback to clear its flag.
					suppressspFavTempDeg = spFavTempDeg.getSelectedItemPosition() != tempDegAdapter.getPosition(preTempDeg);
					suppressspFavTempSubDeg = spFavTempSubDeg.getSelectedItemPosition() != tempSubDegAdapter.getPosition(preTempSubDeg);
					spFavTempDeg.setSelection(tempDegAdapter.getPosition(preTempDeg));
					spFavTempSubDeg.setSelection(tempSubDegAdapter.getPosition(preTempSubDeg));	
					
					//Enable the time spinners
					spFavDevAMin.setEnabled(true);
					spFavDevASec.setEnabled(true);
					spFavDevBMin.setEnabled(true);
					spFavDevBSec.setEnabled(true);
				}
				break;
		}
	}
	
	/**
	 * Whole minutes of a time in seconds as two digits, e.g. 510 gives "08" and 0 gives "00".
	 */
	protected String getStringFullMinutesFromTime(int time) {
		String minutes = "00";
		DecimalFormat formatter = new DecimalFormat("#00");
		if (time != 0) {
			// Integer division drops the remaining seconds; for example 599 gives 9, formatted as
			// "09".
			minutes = formatter.format(time / 60);
		}
		return (minutes);
	}
	
	/**
	 * Seconds past the whole minute as two digits; for example 510 gives "30" and 0 gives "00".
	 */
	protected String getStringRemSecFromTime(int time) {
		String seconds = "00";
		DecimalFormat formatter = new DecimalFormat("#00");
		if (time != 0) {
			seconds = formatter.format(time % 60);
		}	
		if (seconds.equals("0")) {
			seconds = "00";
		}
		return (seconds);
	}
}
