/*
 * Shows one saved favourite development recipe as a summary screen and lets each row open its own
 * editor. The record key arrives as the "favID" extra, and every value shown is read from
 * favDBAdapter by that key. refreshScreen therefore runs on creation and again on every resume,
 * which picks up whatever the editor screens wrote. The temperature and volume preferences are
 * read once in onCreate; they decide whether refreshScreen shows Fahrenheit and whether
 * calcDiluStringFav shows ounces. Stored times are whole seconds, turned into "mm:ss" text by the
 * two formatting helpers at the end.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class favedit extends Activity {
	
	favDBAdapter favDB;
	/**
	 * Key of the favourite being shown, taken from the launching intent; it is 0 when the extra is
	 * absent.
	 */
	int favID;
	/**
	 * Last dilution text read by calcDiluStringFav; in the parts case it is rewritten with '+'
	 * replaced by ','.
	 */
	String devDilutionString = "";
	/**
	 * Developer volume in millilitres as stored; it is converted to ounces only for display.
	 */
	double devVolume = 0.0;
	/**
	 * Only "f" switches to Fahrenheit and only "o" switches to ounces. Any other value, including
	 * the defaults "c" and "m", keeps Celsius and millilitres.
	 */
	String tempScale = "";
	String volScale = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favedit);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		favDB = new favDBAdapter(this);
   		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
   		tempScale = preferences.getString("setTemperatureScale", "c");
   		volScale = preferences.getString("setVolumeScale", "m"); 
		
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		favID = getIntent().getExtras().getInt("favID", 0);	
		refreshScreen();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the first display refreshes twice. After an editor
		// finishes, this call is what shows its changes.
		refreshScreen();
	}

	
	/**
	 * Each row starts the matching editor with the same favID under "favID". The editors write to
	 * the database, and this screen only rereads it on resume. Clicks on ids not listed here are
	 * ignored.
	 */
	public void myClickHandler(View target) {
		
		switch(target.getId()) {
			case R.id.butFavDone:
				finish();
				break;
			case R.id.rlFavName:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFav = new Intent(getApplicationContext(), faveditname.class);
				intFav.putExtras(b);
				intFav.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFav);
				break;
			}
			case R.id.rlFavFilm:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFavFilm = new Intent(getApplicationContext(), faveditfilm.class);
				intFavFilm.putExtras(b);
				intFavFilm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFavFilm);
				break;
			}
			case R.id.rlFavDev:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFavDev = new Intent(getApplicationContext(), faveditdev.class);
				intFavDev.putExtras(b);
				intFavDev.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFavDev);
				break;
			}
			case R.id.rlFavDevProc:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFavDevProc = new Intent(getApplicationContext(), faveditdevtimes.class);
				intFavDevProc.putExtras(b);
				intFavDevProc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFavDevProc);
				break;
			}
			case R.id.rlFavStopBath:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFavDStopBath = new Intent(getApplicationContext(), faveditstopbath.class);
				intFavDStopBath.putExtras(b);
				intFavDStopBath.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFavDStopBath);
				break;
			}
			case R.id.rlFavHypoClear:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFavHypo = new Intent(getApplicationContext(), favedithypoclear.class);
				intFavHypo.putExtras(b);
				intFavHypo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFavHypo);
				break;
			}
			case R.id.rlFavAgitation:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFavAgi = new Intent(getApplicationContext(), faveditagitation.class);
				intFavAgi.putExtras(b);
				intFavAgi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFavAgi);
				break;
			}
			case R.id.rlFavNotes:{
				Bundle b = new Bundle();   
				b.putInt("favID", favID);
				Intent intFavNotes = new Intent(getApplicationContext(), faveditnotes.class);
				intFavNotes.putExtras(b);
				intFavNotes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intFavNotes);
				break;
			}
		}
		
	}
	
	public void refreshScreen() {
		TextView tvFavName = (TextView) findViewById(R.id.tvFavName);
		TextView tvFavFilmName = (TextView) findViewById(R.id.tvFavFilmName);
		TextView tvFavFilmInfo = (TextView) findViewById(R.id.tvFavFilmInfo);
		TextView tvFavDevName = (TextView) findViewById(R.id.tvFavDevName);
		TextView tvFavTimeTemp = (TextView) findViewById(R.id.tvFavTimeTemp);
		TextView tvFavStopBathValue = (TextView) findViewById(R.id.tvFavStopBathValue);
		TextView tvFavHypoClearValue = (TextView) findViewById(R.id.tvFavHypoClearValue);
		TextView tvFavAgitationValue = (TextView) findViewById(R.id.tvFavAgitationValue);
		TextView tvFavNotesTitle = (TextView) findViewById(R.id.tvFavNotesTitle);
		
		tvFavName.setText(favDB.getFavName(favID));
		tvFavFilmName.setText(favDB.getFilmName(favID));
		// Film type codes are 0 for 35mm and 1 for 120, and any other value shows as sheet film.
		// The trailing comma leads into the ISO appended next.
		if (favDB.getFilmType(favID) == 0)
			tvFavFilmInfo.setText("35mm,");
		else if (favDB.getFilmType(favID) == 1)
			tvFavFilmInfo.setText("120,");
		else
			tvFavFilmInfo.setText("Sheet,");
		
		// add ISO
		tvFavFilmInfo.setText(tvFavFilmInfo.getText() + " ISO " + favDB.getFilmISO(favID));
		
		tvFavDevName.setText(favDB.getDevName(favID) + " (" + favDB.getDevDilu(favID) + ")");
		calcDiluStringFav();
		
		// Do Temp check and calc
		double devTemp = favDB.getDevTempInC(favID);
		int devTimeA = favDB.getDevTimeA(favID);
		int devTimeB = favDB.getDevTimeB(favID);
		
		// The stored temperature is Celsius, so 20.5 gives 68.9 F. DecimalFormat may use the
		// locale's comma as the decimal separator, so the comma is swapped for a dot before
		// parseDouble.
		if (tempScale.equals("f")) {
        	devTemp = ((devTemp * 9.0) / 5.0) + 32.0;
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            devTemp = Double.parseDouble(twoDForm.format(devTemp).replace(',', '.'));
        }

        // Both development times are summed for display: 300 + 90 seconds gives 390, shown as
        // "06:30 min".
        int totalDevTime = devTimeA + devTimeB;
        
        tvFavTimeTemp.setText(getStringFullMinutesFromTime(totalDevTime) + ":" + getStringRemSecFromTime(totalDevTime) + " " + 
				getString(R.string.text_min) + " " + getString(R.string.text_at) + " " + devTemp + "\u00B0" + tempScale.toUpperCase());
				
		tvFavStopBathValue.setText(getStringFullMinutesFromTime(favDB.getStopBathTime(favID)) + ":" + 
				getStringRemSecFromTime(favDB.getStopBathTime(favID)) + ", " + getStringFullMinutesFromTime(favDB.getFixingTimeA(favID))
				+ ":" + getStringRemSecFromTime(favDB.getFixingTimeA(favID)));
		// The second fixing time is appended only when it is nonzero, e.g. "01:00, 05:00 + 02:00
		// min".
		if (favDB.getFixingTimeB(favID) != 0)
			tvFavStopBathValue.setText(tvFavStopBathValue.getText() + " + " + getStringFullMinutesFromTime(favDB.getFixingTimeB(favID)) + ":"
					+ getStringRemSecFromTime(favDB.getFixingTimeB(favID)));
		
		tvFavStopBathValue.setText(tvFavStopBathValue.getText() + " " + getString(R.string.text_min));

		int hypoClear = favDB.getHypoClearTime(favID);
		int rinsing = favDB.getRinsingTime(favID);
		int photoFlo = favDB.getPhotoFloTime(favID);
		
		tvFavHypoClearValue.setText(
				getStringFullMinutesFromTime(hypoClear) + ":" + getStringRemSecFromTime(hypoClear) + " " + getString(R.string.text_min) + 
				", " + 
				getStringFullMinutesFromTime(rinsing) + ":" + getStringRemSecFromTime(rinsing) + " " + getString(R.string.text_min) + 
				", " + 
				getStringFullMinutesFromTime(photoFlo) + ":" + getStringRemSecFromTime(photoFlo) + " " + getString(R.string.text_min));
		
		int agiStart = favDB.getAgitationStart(favID);
		int agiAfter = favDB.getAgitationAfter(favID);
		int agiRepeat = favDB.getAgitationRepeat(favID);
		
		String agiStartString = "";
		String agiAfterString = "";
		String agiRepeatString = "";
		
		// Under one minute, an agitation time is labelled in seconds with a fixed "00:" prefix, so
		// 45 gives "00:45 sec", while 90 gives "01:30 min".
		if (agiStart >= 60)
			agiStartString = getStringFullMinutesFromTime(agiStart) + ":" + getStringRemSecFromTime(agiStart) + " " + getString(R.string.text_min);
		else
			agiStartString = "00:" + getStringRemSecFromTime(agiStart) + " " + getString(R.string.text_sec);

		if (agiAfter >= 60)
			agiAfterString = getStringFullMinutesFromTime(agiAfter) + ":" + getStringRemSecFromTime(agiAfter) + " " + getString(R.string.text_min);
		else
			agiAfterString = "00:" + getStringRemSecFromTime(agiAfter) + " " + getString(R.string.text_sec);
			
		if (agiRepeat >= 60)
			agiRepeatString = getStringFullMinutesFromTime(agiRepeat) + ":" + getStringRemSecFromTime(agiRepeat) + " " + getString(R.string.text_min);
		else
			agiRepeatString = "00:" + getStringRemSecFromTime(agiRepeat) + " " + getString(R.string.text_sec);
			
		tvFavAgitationValue.setText(agiStartString + " + " + agiAfterString + " " + getString(R.string.text_every) + " " + agiRepeatString);
		tvFavNotesTitle.setText(favDB.getNotesTitle(favID));
	}
	
	/**
	 * Fills the developer volume row. When the dilution is a list of numeric parts, the volume is
	 * split in proportion to them, and each share is rounded half-up to one decimal. For example,
	 * 500 ml with "1+9" has 10 parts and shows "500.0 ml = 50.0 + 450.0 ml".
	 */
	protected void calcDiluStringFav() {
		TextView tvFavDevVol = (TextView) findViewById(R.id.tvFavDevVol);
		devVolume = favDB.getDevVolume(favID);
				
		// do oz if oz selected
		if (volScale.equals("o")) {	
			// Converts millilitres to US fluid ounces, so 500 ml gives about 16.9 oz. The total is
			// printed as the unrounded double; only the shares are rounded.
			double volInOz = (devVolume * 0.0338);

			devDilutionString = favDB.getDevDilu(favID);

			boolean isNumeric = false;
			
			// An empty dilution also counts as non-numeric, since parseDouble throws
			// NumberFormatException on an empty string.
			try {  				
  				// The dilution counts as a parts ratio only when every part parses as a number,
  				// e.g. "1+9" but not "stock" or "1:9".
  				for (String part : devDilutionString.split("[+,]")) Double.parseDouble(part);
  				isNumeric = true;
			} catch(NumberFormatException e) {
  				isNumeric = false;
			}		
			
			if (!isNumeric) 
  				tvFavDevVol.setText(volInOz + " oz");
  			else {
				// else we need to do the parts string according to defined vol
				String diluText = volInOz + " oz = ";
  				Double totalDiluParts = 0.0;
  				// Splitting on ',' after the replacement uses the same separators as the check
  				// above, so every part parsed here already parsed there.
  				devDilutionString = devDilutionString.replace('+', ',');
  				String[] splitDilu = devDilutionString.split(",");
  				BigDecimal tempVal;
  									
  				int i;
  				for (i=0; i < splitDilu.length; i++) {
  					totalDiluParts += Double.parseDouble(splitDilu[i]);
  				}
  									
  				for (i=0; i < splitDilu.length; i++) {
  					// Each share is part times ounces divided by total parts. With about 16.9 oz
  					// and "1+9", the shares are about 1.69 and 15.21, rounded to 1.7 and 15.2.
  					tempVal = new BigDecimal((Double.parseDouble(splitDilu[i]) * volInOz) / totalDiluParts.doubleValue()).setScale(1, BigDecimal.ROUND_HALF_UP);
  					diluText +=  tempVal;
  					// Parts are joined by " + ", and the unit follows only the last one.
  					if (i != (splitDilu.length - 1)) {
  						diluText += " + ";
  					} else {
  						diluText += " oz";
  					}
  				}
  				tvFavDevVol.setText(diluText);
  			}
  		} else {		

			devDilutionString = favDB.getDevDilu(favID);

			boolean isNumeric = false;
				
  			try {  				
  				for (String part : devDilutionString.split("[+,]")) Double.parseDouble(part);
  				isNumeric = true;
  			} catch(NumberFormatException e) {
  				isNumeric = false;
  			}		
  				
  			// Same as the ounce branch but with the stored millilitres, so 250 ml with "1+4" shows
  			// "250.0 ml = 50.0 + 200.0 ml".
  			if (!isNumeric) 
  				tvFavDevVol.setText(devVolume + " ml");
  			else {
  				// else we need to do the parts string according to defined vol
  				String diluText = devVolume + " ml = ";
  				Double totalDiluParts = 0.0;
  				devDilutionString = devDilutionString.replace('+', ',');
  				String[] splitDilu = devDilutionString.split(",");
  				BigDecimal tempVal;

  				int i;
				for (i=0; i < splitDilu.length; i++) {
					totalDiluParts += Double.parseDouble(splitDilu[i]);
				}
			
				for (i=0; i < splitDilu.length; i++) {
					tempVal = new BigDecimal((devVolume * Double.parseDouble(splitDilu[i])) / totalDiluParts.doubleValue()).setScale(1, BigDecimal.ROUND_HALF_UP);
					diluText +=  tempVal;
					if (i != (splitDilu.length - 1)) {
						diluText += " + ";
					} else {
						diluText += " ml";
					}
				}
  				tvFavDevVol.setText(diluText);
  			}
 		}
	}
	
	
	/**
	 * Whole minutes, padded to at least two digits: 390 gives "06" and 3600 gives "60". A zero
	 * time returns "0" unpadded, so an empty step reads "0:00".
	 */
	protected String getStringFullMinutesFromTime(int time) {
		String minutes = "0";
		DecimalFormat formatter = new DecimalFormat("#00");

		if (time != 0) {
			minutes = formatter.format(time / 60); 
		}

		return minutes;
	}	

	
	/**
	 * Seconds past the whole minute, always as two digits: 390 gives "30", and both 120 and 0 give
	 * "00".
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
