/*
 * Runs a timer screen for developing film in eight stages. It loads a recipe either from a
 * favourite through favDB and favID, or from film data through db and filmID plus the default
 * stage times in settings. It shows the stage times, the dilution and the notes, then times the
 * stages in order. Start and stop clicks and onResume launch mdcTimerTask: its background loop
 * works out the elapsed time from startTime and addTo and moves curStage on, while its
 * onProgressUpdate draws the clock, the progress bars, the agitation sounds and the tank
 * animation. The run state (startTime, addTo, curStage) is copied into the TEMP_PREFERENCES store
 * so a recreated screen can carry on. refreshScreen must fill the recipe fields before the timer
 * runs, and prepProgBars needs a measured layout.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * The activity and its inner task share all the fields below; the task's background thread reads
 * and writes them while the UI thread does the same, with no locking between them.
 */
public class timer extends Activity {

	/**
	 * Wall-clock time in ms, from System.currentTimeMillis, when the current running span began; 0
	 * means no run is in progress. It is also stored under startTime in TEMP_PREFERENCES so
	 * onResume can pick the run up again.
	 */
	long startTime = 0;

	/**
	 * Film format from the intent or the favourite: 0 is labelled 35mm, 1 is labelled 120 and any
	 * other value Sheet. For a non-favourite it also selects which development times are loaded.
	 */
	int filmType = 0;
	int filmID = 0;
	boolean isFav = false;
	int favID = 0;
	/**
	 * tempScale holds c or f and volScale holds m or o, both read from settings on each refresh.
	 */
	String tempScale = "";
	String volScale = "";
	/**
	 * Developer volume in whole ml; the dilution line converts it to ounces only for display when
	 * volScale is o.
	 */
	int devVolume = 0;
	/**
	 * Stage lengths in seconds, down to the photo-flo time; a 0 makes the task skip that stage and
	 * makes prepProgBars hide its row.
	 */
	int devStopBath = 0;
	int devFixA = 0;
	int devFixB = 0;
	int devClear = 0;
	int devRinsing = 0;
	int devPhotoFlo = 0;
	/**
	 * Agitation settings in seconds: devAgBefore is the length of the opening agitation,
	 * devAgRepeat the period between later rounds and devAgAfter the length of each round. A 0 in
	 * devAgRepeat or devAgAfter turns the repeat rounds off.
	 */
	int devAgBefore = 0;
	int devAgAfter = 0;
	int devAgRepeat = 0;

	/**
	 * Pause in seconds between stages when autoRun is on, parsed from a text setting that defaults
	 * to 10.
	 */
	int autoRunInterval = 0;
	/**
	 * True while the task is timing that pause instead of a stage; it suspends the stage lookup in
	 * doInBackground.
	 */
	boolean autoRunningFlag = false;

	/**
	 * Development time in two parts, each in seconds; stage 1 times devTimeA and stage 2 times
	 * devTimeB, while the labels show their sum.
	 */
	int devTimeA = 0;
	int devTimeB = 0;
	/**
	 * Developer temperature, held in Celsius after loading and converted in place to Fahrenheit
	 * when tempScale is f.
	 */
	double devTemp = 0.0;
	String devTempString;
	String devNotes = "";
	String devNotesLong = "";
	String devDilutionString = "";
	/**
	 * Loop condition of the task's background loop; setting it false ends the loop after the pass
	 * in progress.
	 */
	boolean runTimer = false;
	/**
	 * Stage index: 0 before the first start; 1 to 8 for development A, development B, stop bath,
	 * fixing A, fixing B, hypo clear, rinsing and photo-flo; 9 once the task has walked past the
	 * last stage.
	 */
	int curStage = 0;
	/**
	 * Milliseconds the clock shows for the current stage: the elapsed time when counting up, or
	 * the time left when counting down.
	 */
	long stageCount = 0;
	/**
	 * Set by the task when a stage's time is reached; the next start click uses it to step on to
	 * the following stage instead of resuming the same one.
	 */
	Boolean stageFinished = false;
	/**
	 * Whether the reset button acts; it becomes true only after a pause or at the end of a stage.
	 */
	Boolean resetEnabled = false;
	/**
	 * Milliseconds spent in the current stage, recomputed on every pass of the task as now minus
	 * startTime plus addTo.
	 */
	long elapsedTime = 0;
	/**
	 * Milliseconds already run in the current stage before the latest start. A pause copies
	 * elapsedTime into it, so continuing counts on from there instead of from zero.
	 */
	long addTo = 0;

	/**
	 * Colour mode set by showHideExtras: NOT for the normal look, GREEN or RED for the dim modes.
	 * It is compared as a string everywhere.
	 */
	String hidden = "NOT";

	/**
	 * Track one repeat agitation round: repeating is true inside a round, and devAgAfterCounter
	 * counts its seconds up to devAgAfter.
	 */
	int devAgAfterCounter = 0;
	boolean repeating = false;

	/**
	 * Full wake lock, taken in onResume and released in onPause, so the screen stays on while this
	 * screen is in front.
	 */
	PowerManager.WakeLock theWakeLock;

	/**
	 * The running task, or null; onPostExecute clears it so that a later start can launch a new
	 * task.
	 */
	private mdcTimerTask mTimerTask;
	String filmName;
	String filmInfo;
	String devName;
	DBAdapter db;
	favDBAdapter favDB;
	/**
	 * Volume returned by the dilution mixer. A 0 means none was returned, so a non-favourite
	 * refresh falls back to the setDefVolume setting.
	 */
	int newDevVolume = 0;

	Animation animAgitateShrink = null;
	Animation animAgitateGrow = null;

	boolean brightnessWarning;
	boolean animateTimer;
	boolean autoRun;
	boolean countdownTimer;
	/**
	 * True when the recipe has a notes title; only then does the notes box open the note viewer.
	 */
	boolean hasNotes;

	SoundManager  mSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up a full-screen layout with no title bar and creates the wake lock, which onResume
		// takes. Then it reads the recipe keys and the display and auto-run settings, and fills
		// the screen.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		theWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

		Bundle b = getIntent().getExtras();
		// The extras choose the source: with isFav true refreshScreen reads favourite favID,
		// otherwise film filmID in format filmType.
		filmID = b.getInt("filmID", 0);
		filmType = b.getInt("filmType", 0);
		isFav = b.getBoolean("isFav", false);
		favID = b.getInt("favID", 0);

		TextView tvReset = (TextView) findViewById(R.id.tvReset);
		// Reset starts disabled and greyed out until there is a paused or finished stage to clear.
		resetEnabled = false;
		tvReset.setTextColor(Color.DKGRAY);

		mSoundManager = new SoundManager(this);

		animAgitateShrink = AnimationUtils.loadAnimation(this, R.anim.shrink); 
		animAgitateGrow = AnimationUtils.loadAnimation(this, R.anim.grow);

		SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean fromFav = defPrefs.getBoolean("fromFav", false);

		brightnessWarning = defPrefs.getBoolean("setBrightnessWarning", true);
		animateTimer = defPrefs.getBoolean("setAnimateTimer", true);

		autoRun = defPrefs.getBoolean("setAutoRun", false);
		// The setting is stored as text and must hold digits for Integer.parseInt; for example
		// "10" gives a 10 s pause between auto-run stages.
		autoRunInterval = Integer.parseInt(defPrefs.getString("setAutoRunInterval", "10"));
		// The auto indicator shows only while auto-run is on.
		if (autoRun) findViewById(R.id.textViewAutoIndicator).setVisibility(View.VISIBLE); else findViewById(R.id.textViewAutoIndicator).setVisibility(View.INVISIBLE);
		
		Log.w("autoRunInterval", autoRunInterval + "");

		// Must come before createFav below, which copies the filmName, volume and stage times that
		// this call fills in.
		refreshScreen();
		// if just added from fav in previous screen, save fav
		if (fromFav) {
			// Removing fromFav after saving makes sure the favourite is created only once, and
			// favJustAdded records that it was.
			createFav();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("favJustAdded", true);
			editor.remove("fromFav");
			editor.commit();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the acquire in onResume; the stage is then saved so onResume can restore it.
		theWakeLock.release();
		SharedPreferences sPref1 = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
		sPref1.edit().putInt("curStage", curStage).commit();
	}


	@Override
	public void onResume() {
		// Reloads the recipe, then restores the saved run state; if a run was in progress, it
		// rebuilds the running controls and starts the task again.
		super.onResume();
		theWakeLock.acquire();

		// Reloading here picks up any change to the favourite or to the settings made while this
		// screen was hidden.
		refreshScreen();

		SharedPreferences sPref1 = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
		// If start time was set before, restore it
		startTime = sPref1.getLong("startTime", 0);
		// The stored stage comes from onPause, from a pause click, which stores 0, and from the
		// task, which stores each stage it moves to.
		curStage = sPref1.getInt("curStage", 0);
		Log.d("TIMER", "on resume, start time is " + startTime);

		// A non-zero saved start time means a run was in progress and not paused. The clock keeps
		// counting from that wall-clock time plus the time banked before it, so time spent away
		// still counts.
		if (startTime > 0 && !runTimer) {
			addTo = sPref1.getLong("addTo", 0);

			ImageView ivStartButton = (ImageView) findViewById(R.id.ivStartButton);
			ImageView ivEditBut = (ImageView) findViewById(R.id.ivEditButton);
			ImageView ivTimerBackBut = (ImageView) findViewById(R.id.ivTimerBack);
			ImageView ivAddFav = (ImageView) findViewById(R.id.ivAddFav);
			TextView tvStartButton = (TextView) findViewById(R.id.tvStart);
			TextView tvReset = (TextView) findViewById(R.id.tvReset);
			TextView tvEditBut = (TextView) findViewById(R.id.tvEdit);

			// The button and reset colours follow the colour mode, as in the start click.
			if (hidden.equals("GREEN")) {
				ivStartButton.setImageResource(R.drawable.greenbuttonstyle);
				tvReset.setTextColor(getResources().getColor(R.color.dkgreentrans));
			} else if (hidden.equals("RED")) {
				ivStartButton.setImageResource(R.drawable.redbuttonstyle);
				tvReset.setTextColor(getResources().getColor(R.color.dkredtrans));
			} else {
				ivStartButton.setImageResource(R.drawable.stopbuttonstyle);
				tvReset.setTextColor(Color.DKGRAY);
			}

			tvStartButton.setText(getString(R.string.timer_button_stop));

			// The navigation buttons stay hidden while the timer runs, which also makes
			// onBackPressed ignore the back key.
			ivEditBut.setVisibility(View.GONE);
			tvEditBut.setVisibility(View.GONE);
			ivAddFav.setVisibility(View.GONE);
			ivTimerBackBut.setVisibility(View.GONE);

			resetEnabled = false;

			// Same stage step as in the start click: the first start moves to stage 1, and a
			// finished stage moves on to the next one, up to stage 9.
			if (curStage == 0 || (stageFinished == true && curStage <= 8)) {
				stageFinished = false;
				curStage++;
				sPref1.edit().putInt("curStage", curStage).commit();
			}

			// Start timer
			if (mTimerTask == null) {
				runTimer = true;
				mTimerTask = new mdcTimerTask();
				mTimerTask.execute();
			}

		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// See which child activity is calling us back.
		if (requestCode == 1) { // this is the dil/mixer

			String response = data.getStringExtra("NewVolume");
			// The volume comes back as text and is parsed as a whole number of ml.
			newDevVolume = Integer.parseInt(response);

			devVolume = newDevVolume;
			// A favourite stores the volume right away. A non-favourite keeps it in newDevVolume,
			// which refreshScreen prefers over the default setting when onResume follows this
			// callback.
			if (isFav) {
				favDB.setDevVolume(favID, newDevVolume);
				calcDiluStringFav();
			} else {
				calcDiluString();
			}

		}

	}


	// handle clicks
	public void myClickHandler(View view) {

		// Views are looked up on every click; the switch dispatches on the clicked view's id, and
		// each case ends in break so only one action runs.
		ImageView ivAddFav = (ImageView) findViewById(R.id.ivAddFav);
		ImageView ivEditButton = (ImageView) findViewById(R.id.ivEditButton);
		ImageView ivTimerBack = (ImageView) findViewById(R.id.ivTimerBack);
		ImageView ivBrightnessLeft = (ImageView) findViewById(R.id.ivBrightnessLeft);
		ImageView ivBrightnessMiddle = (ImageView) findViewById(R.id.ivBrightnessMiddle);
		ImageView ivBrightnessRight = (ImageView) findViewById(R.id.ivBrightnessRight);

		switch (view.getId()) {
		case R.id.ivTimerBack:
			// user clicked the back button
			finish();
			break;

		case R.id.ivBrightnessLeft:
			// user clicked the left brightness button
			ivBrightnessLeft.setImageResource(R.drawable.normleft);
			ivBrightnessMiddle.setImageResource(R.drawable.normmiddle);
			ivBrightnessRight.setImageResource(R.drawable.normright);
			showHideExtras(true, "Normal");
			break;

		case R.id.ivBrightnessMiddle:
			// user clicked the middle brightness button
			ivBrightnessLeft.setImageResource(R.drawable.greenleft);
			ivBrightnessMiddle.setImageResource(R.drawable.greenmiddle);
			ivBrightnessRight.setImageResource(R.drawable.greenright);
			showHideExtras(false, "Green");

			if (brightnessWarning == true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.brightness_warning_title));
				builder.setMessage(getString(R.string.brightness_warning_message))
				.setPositiveButton(getString(R.string.brightness_warning_ok), dialogClickListener)
				.setNegativeButton(getString(R.string.brightness_warning_no), dialogClickListener)
				.show();
			} 
			break;

		case R.id.ivBrightnessRight:
			// user clicked the right brightness button
			ivBrightnessLeft.setImageResource(R.drawable.redleft);
			ivBrightnessMiddle.setImageResource(R.drawable.redmiddle);
			ivBrightnessRight.setImageResource(R.drawable.redright);
			showHideExtras(false, "Red");

			if (brightnessWarning == true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.brightness_warning_title));
				builder.setMessage(getString(R.string.brightness_warning_message))
				.setPositiveButton(getString(R.string.brightness_warning_ok), dialogClickListener)
				.setNegativeButton(getString(R.string.brightness_warning_no), dialogClickListener)
				.show();
			} 
			break;

		case R.id.ivAddFav:
			// user clicked the add fav button
			createFav();

			break;

		case R.id.ivEditButton:
			// user clicked the edit button

			Bundle bFav = new Bundle();
			// The editor gets only the favourite id; refreshScreen in onResume reads back whatever
			// it changed.
			bFav.putInt("favID", favID);

			Intent intFav = new Intent(getApplicationContext(), favedit.class);
			intFav.putExtras(bFav);
			intFav.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intFav);
			break;

		case R.id.rlTimerDev:
			// user clicked the dilution box

			Bundle b = new Bundle();
			// Request code 1 ties the mixer's answer to onActivityResult.
			b.putString("volScale", volScale);
			b.putInt("devVolume", devVolume);
			// devDilutionString holds the last dilution read by calcDiluString or
			// calcDiluStringFav, with '+' turned into ',' when all of its parts were numeric.
			b.putString("devDilutionString", devDilutionString);
			Intent intent = new Intent(getApplicationContext(), dilutionmixer.class);
			intent.putExtras(b);
			startActivityForResult(intent, 1);
			break;

		case R.id.rlTimerNotes:
			// user clicked the notes box

			if (hasNotes) {
				// The notes box reacts only when the recipe has a notes title.
				Bundle bNotes = new Bundle();
				bNotes.putString("noteTitle", devNotes);
				bNotes.putString("noteBody", devNotesLong);
				Intent intNotes = new Intent(getApplicationContext(), noteviewer.class);
				intNotes.putExtras(bNotes);
				intNotes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intNotes);

			}
			break;

		case R.id.ivStartButton:
			// user clicked the start/stop button

			ImageView ivStartButton = (ImageView) findViewById(R.id.ivStartButton);
			ImageView ivEditBut = (ImageView) findViewById(R.id.ivEditButton);
			ImageView ivTimerBackBut = (ImageView) findViewById(R.id.ivTimerBack);
			TextView tvStartButton = (TextView) findViewById(R.id.tvStart);
			TextView tvReset = (TextView) findViewById(R.id.tvReset);
			TextView tvEditBut = (TextView) findViewById(R.id.tvEdit);

			// If timer is not running
			if (runTimer != true) {

				// Start or continue: the clock restarts from now, while addTo keeps the time
				// already spent in the stage.
				if (hidden.equals("GREEN")) {
					ivStartButton.setImageResource(R.drawable.greenbuttonstyle);
					tvReset.setTextColor(getResources().getColor(R.color.dkgreentrans));
				} else if (hidden.equals("RED")) {
					ivStartButton.setImageResource(R.drawable.redbuttonstyle);
					tvReset.setTextColor(getResources().getColor(R.color.dkredtrans));
				} else {
					ivStartButton.setImageResource(R.drawable.stopbuttonstyle);
					tvReset.setTextColor(Color.DKGRAY);
				}

				tvStartButton.setText(getString(R.string.timer_button_stop));

				ivEditBut.setVisibility(View.GONE);
				tvEditBut.setVisibility(View.GONE);
				ivAddFav.setVisibility(View.GONE);
				ivTimerBackBut.setVisibility(View.GONE);

				resetEnabled = false;

				// For example, after stage 3 finishes stageFinished is true, so continuing moves
				// to stage 4; after a plain pause it is false and the same stage resumes.
				if (curStage == 0 || (stageFinished == true && curStage <= 8)) {
					stageFinished = false;
					curStage++;
					SharedPreferences sPref1 = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
					sPref1.edit().putInt("curStage", curStage).commit();
				}
				// Set start time
				startTime = System.currentTimeMillis();
				SharedPreferences sPref = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
				// Save start time in case app gets destroyed (eg. phone call)
				sPref.edit().putLong("startTime", startTime).putLong("addTo", addTo).commit();
				Log.d("TIMER", "setStartTime as " + startTime);

				// Start timer
				// A task left over from a pause may still be running its last tick. In that case
				// no second task is started, and that task carries on.
				runTimer = true;
				if (mTimerTask == null) {
					mTimerTask = new mdcTimerTask();
					mTimerTask.execute();
				}

			}
			// Else if timer is running
			else {
				// Pause: the loop stops on its next pass, and the time spent so far is kept in
				// addTo.
				runTimer = false;
				// Example: an elapsedTime of 65000 becomes addTo, so on continue the clock shows
				// 01:05 and counts on from there.
				addTo = elapsedTime;

				stopTankShake();

				if (hidden.equals("GREEN")) {
					ivStartButton.setImageResource(R.drawable.greenbuttonstyle);
					tvReset.setTextColor(getResources().getColor(R.color.dkgreen));
				} else if (hidden.equals("RED")) {
					ivStartButton.setImageResource(R.drawable.redbuttonstyle);
					tvReset.setTextColor(getResources().getColor(R.color.dkred));
				} else {
					ivStartButton.setImageResource(R.drawable.startbuttonstyle);
					tvReset.setTextColor(Color.WHITE);
				}

				tvStartButton.setText(getString(R.string.timer_button_continue));
				// Reset is usable only while paused.
				resetEnabled = true;

				SharedPreferences sPref = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
				// Clear the saved start time so a paused timer is not resumed
				sPref.edit().putLong("startTime", 0).commit();
				// Only the in-memory curStage keeps the stage now; onPause writes it back to
				// storage when the screen goes away.
				sPref.edit().putInt("curStage", 0).commit();
			}
			break;

		case R.id.ivResetButton:
			// user clicked the reset button

			TextView tvReset2 = (TextView) findViewById(R.id.tvReset);
			TextView tvStartButton2 = (TextView) findViewById(R.id.tvStart);
			ImageView ivStartButton2 = (ImageView) findViewById(R.id.ivStartButton);
			tvEditBut = (TextView) findViewById(R.id.tvEdit);

			// Reset acts only after a pause or a finished stage; it clears the run state both in
			// memory and in TEMP_PREFERENCES.
			if (resetEnabled) {
				// Reset a few things

				curStage = 0;
				SharedPreferences sPref1 = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
				sPref1.edit().putInt("curStage", curStage).commit();

				sPref1 = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
				sPref1.edit().putLong("startTime", 0).commit();

				// Clearing addTo and the agitation counters makes the next start begin a fresh
				// stage 1 with a fresh agitation cycle.
				addTo = 0;
				stageCount = 0;
				stageFinished = false;
				elapsedTime = 0;
				devAgAfterCounter = 0;
				repeating = false;

				ProgressBar pbDevelopmentA = (ProgressBar) findViewById(R.id.pbDevelopmentA);
				ProgressBar pbDevelopmentB = (ProgressBar) findViewById(R.id.pbDevelopmentB);
				ProgressBar pbStopBath = (ProgressBar) findViewById(R.id.pbStopBath);
				ProgressBar pbFixingA = (ProgressBar) findViewById(R.id.pbFixingA);
				ProgressBar pbFixingB = (ProgressBar) findViewById(R.id.pbFixingB);
				ProgressBar pbHypoClear = (ProgressBar) findViewById(R.id.pbHypoClear);
				ProgressBar pbRinsing = (ProgressBar) findViewById(R.id.pbRinsing);
				ProgressBar pbPhotoFlo = (ProgressBar) findViewById(R.id.pbPhotoFlo);
				pbDevelopmentA.setProgress(0);
				pbDevelopmentB.setProgress(0);
				pbStopBath.setProgress(0);
				pbFixingA.setProgress(0);
				pbFixingB.setProgress(0);
				pbHypoClear.setProgress(0);
				pbRinsing.setProgress(0);
				pbPhotoFlo.setProgress(0);

				// The end of the last stage disables the start button, so reset enables it again
				// here.
				tvStartButton2.setText(getString(R.string.timer_button_start));
				tvStartButton2.setEnabled(true);
				ivStartButton2.setEnabled(true);


				// The navigation buttons come back only in the normal colour mode and while the
				// timer is idle.
				if (hidden.equals("NOT")) {
					if (!runTimer) {
						ivTimerBack.setVisibility(View.VISIBLE);
						if (!isFav) {
							ivAddFav.setVisibility(View.VISIBLE);
						} else {
							ivEditButton.setVisibility(View.VISIBLE);
							tvEditBut.setVisibility(View.VISIBLE);
						}
					}

					tvReset2.setTextColor(Color.DKGRAY);
					tvStartButton2.setTextColor(Color.WHITE);

				} else if (hidden.equals("GREEN")) {
					tvReset2.setTextColor(getResources().getColor(R.color.dkgreentrans));
					tvStartButton2.setTextColor(getResources().getColor(R.color.dkgreen));

				} else {
					tvReset2.setTextColor(getResources().getColor(R.color.dkredtrans));
					tvStartButton2.setTextColor(getResources().getColor(R.color.dkred));
				}

				// Determine if we want to countdown or up, and change the timer text			
				if (countdownTimer) {
					// Countdown mode shows the first stage's full length. Example: a devTimeA of
					// 450 gives 450000 ms, which is 7 minutes and 30 seconds, shown as 07:30.
					long displayStartTime = devTimeA * 1000;
					long displaySec = (displayStartTime / 1000) % 60;
					long displayMin = (displayStartTime / (1000*60));

					DecimalFormat formatter = new DecimalFormat("#00");
					TextView tvTimerText2 = (TextView) findViewById(R.id.tvTimerText);
					tvTimerText2.setText(formatter.format(displayMin) + ":" + formatter.format(displaySec));
				} else {
					TextView tvTimerText2 = (TextView) findViewById(R.id.tvTimerText);
					tvTimerText2.setText("00:00");
				}

				// Reset disables itself until the next pause or finished stage.
				resetEnabled = false;
			}
			break;
		} // end switch
	} // end click listener


	protected void startTankShake() {
		// Start the tank shake
		ImageView ivTank = (ImageView) findViewById(R.id.ivTank);

		// Starts an endless back-and-forth 180-degree turn of the tank image around its centre,
		// 1.5 s each way, easing in and out. It does nothing while an animation is already set, so
		// calling it on every agitation second keeps a single animation running.
		if (ivTank.getAnimation() == null) {
			RotateAnimation anim = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(1500);
			anim.reset();
			ivTank.clearAnimation();
			if (animateTimer) ivTank.setVisibility(View.VISIBLE);	
			ivTank.startAnimation(anim);

		}
	}


	protected void stopTankShake() {
		// Stop the tank shake
		ImageView ivTank = (ImageView) findViewById(R.id.ivTank);
		// Removing the animation makes getAnimation return null again, so the next startTankShake
		// call can start a new one.
		ivTank.setAnimation(null);
		ivTank.setVisibility(View.INVISIBLE);	
	}


	/**
	 * Saves the current recipe as a new favourite named "<film> <text_in> <developer>", with
	 * temperature and time conversion off.
	 */
	protected void createFav() {
		ImageView ivAddFav = (ImageView) findViewById(R.id.ivAddFav);
		ImageView ivEdit = (ImageView) findViewById(R.id.ivEditButton);
		TextView tvEdit = (TextView) findViewById(R.id.tvEdit);

		favDB = new favDBAdapter(this);
		db = new DBAdapter(this);

		// The id from getNextFavID becomes favID once the favourite row is added.
		int newFavID = favDB.getNextFavID();

		// Copy all the details to a new favourite
		favDB.addFav(newFavID, // id
				filmName + " " + getString(R.string.text_in) + " " + db.getDeveloperNameDilu(filmID), // name
				filmName, // filmname
				db.getISOValue(filmID), // iso
				filmType, // type
				db.getDeveloperName(filmID), // dev
				db.getDeveloperDilution(filmID), // dil
				devVolume, // vol
				db.getDeveloperTemp(filmID), // temp
				devTimeA, // timea
				devTimeB, // timeb
				devStopBath, // stop bath
				devFixA, // fixing a
				devFixB, // fixing b
				devClear, // hypo clear
				devRinsing, // rinsing
				devPhotoFlo, // photoflo
				devAgBefore, // stir first
				devAgAfter, // stir after
				devAgRepeat, // stir every
				db.getDevNotes(filmID), // note title
				db.getDevNotesLong(filmID), // note body
				0 // temp/time conversion off
				); 

		// From here on the screen treats the recipe as a favourite, so later refreshes, volume
		// changes and resets go through favDB and favID.
		isFav = true;
		favID = newFavID;
		ivAddFav.setVisibility(View.GONE);

		// Make the edit button visible
		ivEdit.setVisibility(View.VISIBLE);
		tvEdit.setVisibility(View.VISIBLE);
	}


	// Reloads the settings and recipe details and refreshes the labels
	protected void refreshScreen() {
		// Both branches fill the same fields and labels: a favourite from favDB, otherwise film
		// data through db together with the default stage times from settings.
		ImageView ivAddFav = (ImageView) findViewById(R.id.ivAddFav);
		ImageView ivEdit = (ImageView) findViewById(R.id.ivEditButton);
		TextView tvEdit = (TextView) findViewById(R.id.tvEdit);

		if (isFav) {
			// While the timer runs, the navigation buttons are left hidden.
			if (!runTimer) {
				ivAddFav.setVisibility(View.GONE);
				ivEdit.setVisibility(View.VISIBLE);
				tvEdit.setVisibility(View.VISIBLE);
			}

			SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			tempScale = defPrefs.getString("setTemperatureScale", "c");
			volScale = defPrefs.getString("setVolumeScale", "m");
			countdownTimer = defPrefs.getBoolean("setCountdownTimer", false);
			brightnessWarning = defPrefs.getBoolean("setBrightnessWarning", true);
			animateTimer = defPrefs.getBoolean("setAnimateTimer", true);

			// A fresh adapter on each refresh; calcDiluStringFav below reads the dilution through
			// it.
			favDB = new favDBAdapter(this);
			filmName = favDB.getFilmName(favID);
			filmType = favDB.getFilmType(favID);
			devName = favDB.getDevName(favID);
			// The favourite's temperature is read in Celsius; it is converted further down when
			// tempScale is f.
			devTemp = favDB.getDevTempInC(favID);
			devTimeA = favDB.getDevTimeA(favID);
			devTimeB = favDB.getDevTimeB(favID);
			devNotes = favDB.getNotesTitle(favID);
			devNotesLong = favDB.getNotesBody(favID);
			devVolume = favDB.getDevVolume(favID);
			devStopBath = favDB.getStopBathTime(favID);
			devFixA = favDB.getFixingTimeA(favID);
			devFixB = favDB.getFixingTimeB(favID);
			devClear = favDB.getHypoClearTime(favID);
			devRinsing = favDB.getRinsingTime(favID);
			devPhotoFlo = favDB.getPhotoFloTime(favID);
			devAgBefore = favDB.getAgitationStart(favID);
			devAgAfter = favDB.getAgitationAfter(favID);
			devAgRepeat = favDB.getAgitationRepeat(favID);

			// filmType picks the format label: 0 is 35mm, 1 is 120 and any other value Sheet.
			if (filmType == 0)
				filmInfo = "35mm, ISO " + favDB.getFilmISO(favID);
			else if (filmType == 1)
				filmInfo = "120, ISO " + favDB.getFilmISO(favID);
			else
				filmInfo = "Sheet, ISO " + favDB.getFilmISO(favID);

			TextView tvTimerFilmName = (TextView) findViewById(R.id.tvTimerFilmName);
			TextView tvTimerFilmInfo = (TextView) findViewById(R.id.tvTimerFilmInfo);
			TextView tvTimerDevName = (TextView) findViewById(R.id.tvTimerDevName);
			TextView tvTimerTimeTemp = (TextView) findViewById(R.id.tvTimerTimeTemp);
			TextView tvTimerNotesTitle = (TextView) findViewById(R.id.tvTimerNotesTitle);
			TextView tvDevelopmentTime = (TextView) findViewById(R.id.tvDevelopmentTime);
			TextView tvBathTime = (TextView) findViewById(R.id.tvBathTime);
			TextView tvFixingTime = (TextView) findViewById(R.id.tvFixingTime);
			TextView tvClearTime = (TextView) findViewById(R.id.tvClearTime);
			TextView tvRinsingTime = (TextView) findViewById(R.id.tvRinsingTime);

			tvTimerFilmName.setText(filmName);
			tvTimerFilmInfo.setText(filmInfo);
			tvTimerDevName.setText(devName);

			// Dilution
			calcDiluStringFav();

			// Temp change
			if (tempScale.equals("f")) {
				// Example: 20.5 C gives 20.5 * 9 / 5 + 32 = 68.9 F.
				devTemp = ((devTemp * 9) / 5 ) + 32;
				// Round to two decimal places
				DecimalFormat twoDForm = new DecimalFormat("#.##");
				// DecimalFormat uses the locale's decimal mark, so a comma is turned back into a
				// point before parsing.
				devTemp = Double.parseDouble(twoDForm.format(devTemp).replace(',', '.'));
			}

			// The label shows development A and B together. Example: 300 s plus 150 s is 450 s,
			// shown as 07:30 min.
			int totalDevTime = (devTimeA+devTimeB);
			tvTimerTimeTemp.setText(getStringFullMinutesFromTime(totalDevTime) + ":" + 
					getStringRemSecFromTime(totalDevTime) + " "
					+ getString(R.string.text_min) + " " + getString(
							R.string.text_at)
							+ " "
							+ devTemp
							+ (char) 0x00B0 // degree symbol
							+ tempScale.toUpperCase());
			tvTimerNotesTitle.setText(devNotes);

			TextView tvTimerNotesArrow = (TextView) findViewById(R.id.tvTimerNotesArrow); 
			// hasNotes and the notes arrow follow whether the notes title is empty.
			if (!devNotes.equals("")) {
				hasNotes = true;
				tvTimerNotesArrow.setVisibility(View.VISIBLE);
			} else {
				hasNotes = false;
				tvTimerNotesArrow.setVisibility(View.GONE);
			}

			tvDevelopmentTime.setText(getStringFullMinutesFromTime(totalDevTime) + ":" + 
					getStringRemSecFromTime(totalDevTime));
			tvBathTime.setText(getStringFullMinutesFromTime(devStopBath) + ":" + 
					getStringRemSecFromTime(devStopBath));
			int totalFixTime = (devFixA+devFixB);
			tvFixingTime.setText(getStringFullMinutesFromTime(totalFixTime) + ":" + 
					getStringRemSecFromTime(totalFixTime));
			tvClearTime.setText(getStringFullMinutesFromTime(devClear) + ":" + 
					getStringRemSecFromTime(devClear));
			int totalRinseFlo = (devRinsing+devPhotoFlo);
			tvRinsingTime.setText(getStringFullMinutesFromTime(totalRinseFlo) + ":" + 
					getStringRemSecFromTime(totalRinseFlo));

			
			
			// Determine if we want to countdown or up, and change the timer text			
			if (countdownTimer) {
				// Countdown mode shows the first stage's length before the run; count-up leaves
				// the clock text as it is.
				TextView tvTimerText2 = (TextView) findViewById(R.id.tvTimerText);
				long displayStartTime = devTimeA * 1000;
				long displaySec = (displayStartTime / 1000) % 60;
				long displayMin = (displayStartTime / (1000*60));
				DecimalFormat formatter = new DecimalFormat("#00");
				tvTimerText2.setText(formatter.format(displayMin) + ":" + formatter.format(displaySec));
			}			

			
		} else { // Not a favourite...
			// Add to favourites is offered only while idle, and the edit button only for
			// favourites.
			if (!runTimer) ivAddFav.setVisibility(View.VISIBLE);
			ivEdit.setVisibility(View.GONE);
			tvEdit.setVisibility(View.GONE);

			SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			tempScale = defPrefs.getString("setTemperatureScale", "c");
			volScale = defPrefs.getString("setVolumeScale", "m");
			// Use new volume if this is from the mixer, otherwise get it from settings
			if (newDevVolume != 0) {
				devVolume = newDevVolume;
			} else {
				devVolume = Integer.parseInt(defPrefs.getString("setDefVolume", ""));
			}
			// The stage defaults are text settings parsed as whole seconds; each one must hold
			// digits, because Integer.parseInt throws otherwise.
			devStopBath = Integer.parseInt(defPrefs.getString("setDefStopBath", ""));
			devFixA = Integer.parseInt(defPrefs.getString("setDefFixingA", ""));
			devFixB = Integer.parseInt(defPrefs.getString("setDefFixingB", ""));
			devClear = Integer.parseInt(defPrefs.getString("setDefHypoClear", ""));
			devRinsing = Integer.parseInt(defPrefs.getString("setDefRinsing", ""));
			devPhotoFlo = Integer.parseInt(defPrefs.getString("setDefPhotoFlo", ""));
			devAgBefore = Integer.parseInt(defPrefs.getString("setAgitationBefore", ""));
			devAgAfter = Integer.parseInt(defPrefs.getString("setAgitationAfter", ""));
			devAgRepeat = Integer.parseInt(defPrefs.getString("setAgitationRepeatEvery", ""));
			countdownTimer = defPrefs.getBoolean("setCountdownTimer", false);
			brightnessWarning = defPrefs.getBoolean("setBrightnessWarning", true);
			animateTimer = defPrefs.getBoolean("setAnimateTimer", true);

			db = new DBAdapter(this);

			// Set the labels
			filmName = db.getFilmName(filmID);

			if (filmType == 0)
				filmInfo = "35mm, ISO " + db.getISOValue(filmID);
			else if (filmType == 1)
				filmInfo = "120, ISO " + db.getISOValue(filmID);
			else
				filmInfo = "Sheet, ISO " + db.getISOValue(filmID);

			devName = db.getDeveloperNameDilu(filmID);
			devTemp = db.getDeveloperTemp(filmID);
			// The development times depend on the film format, which is passed along as filmType.
			devTimeA = db.getDeveloperTimeA(filmID, filmType);
			devTimeB = db.getDeveloperTimeB(filmID, filmType);
			devNotes = db.getDevNotes(filmID);
			devNotesLong = db.getDevNotesLong(filmID);

			TextView tvTimerFilmName = (TextView) findViewById(R.id.tvTimerFilmName);
			TextView tvTimerFilmInfo = (TextView) findViewById(R.id.tvTimerFilmInfo);
			TextView tvTimerDevName = (TextView) findViewById(R.id.tvTimerDevName);
			TextView tvTimerTimeTemp = (TextView) findViewById(R.id.tvTimerTimeTemp);
			TextView tvTimerNotesTitle = (TextView) findViewById(R.id.tvTimerNotesTitle);
			TextView tvDevelopmentTime = (TextView) findViewById(R.id.tvDevelopmentTime);
			TextView tvBathTime = (TextView) findViewById(R.id.tvBathTime);
			TextView tvFixingTime = (TextView) findViewById(R.id.tvFixingTime);
			TextView tvClearTime = (TextView) findViewById(R.id.tvClearTime);
			TextView tvRinsingTime = (TextView) findViewById(R.id.tvRinsingTime);

			tvTimerFilmName.setText(filmName);
			tvTimerFilmInfo.setText(filmInfo);
			tvTimerDevName.setText(devName);

			// Dilution
			calcDiluString();
					   
			
			// Temp change
			if (tempScale.equals("f")) {
				// Rounded to two decimals, as in the favourite branch.
				devTemp = Double.parseDouble(new DecimalFormat("#.##").format(1.8 * devTemp + 32).replace(',', '.'));
			}

			int totalDevTime = (devTimeA+devTimeB);
			tvTimerTimeTemp.setText(getStringFullMinutesFromTime(totalDevTime) + ":" + 
					getStringRemSecFromTime(totalDevTime) + " "
					+ getString(R.string.text_min) + " " + getString(
							R.string.text_at)
							+ " "
							+ devTemp
							+ (char) 0x00B0 // degree symbol
							+ tempScale.toUpperCase());
			tvTimerNotesTitle.setText(devNotes);

			TextView tvTimerNotesArrow = (TextView) findViewById(R.id.tvTimerNotesArrow); 
			if (!devNotes.equals("")) {
				hasNotes = true;
				tvTimerNotesArrow.setVisibility(View.VISIBLE);
			} else {
				hasNotes = false;
				tvTimerNotesArrow.setVisibility(View.GONE);
			}

			tvDevelopmentTime.setText(getStringFullMinutesFromTime(totalDevTime) + ":" + 
					getStringRemSecFromTime(totalDevTime));
			tvBathTime.setText(getStringFullMinutesFromTime(devStopBath) + ":" + 
					getStringRemSecFromTime(devStopBath));
			int totalFixTime = (devFixA+devFixB);
			tvFixingTime.setText(getStringFullMinutesFromTime(totalFixTime) + ":" + 
					getStringRemSecFromTime(totalFixTime));
			tvClearTime.setText(getStringFullMinutesFromTime(devClear) + ":" + 
					getStringRemSecFromTime(devClear));
			int totalRinseFlo = (devRinsing+devPhotoFlo);
			tvRinsingTime.setText(getStringFullMinutesFromTime(totalRinseFlo) + ":" + 
					getStringRemSecFromTime(totalRinseFlo));

			// Determine if we want to countdown or up, and change the timer text			
			if (countdownTimer) {
				long displayStartTime = devTimeA * 1000;
				TextView tvTimerText2 = (TextView) findViewById(R.id.tvTimerText);
				long displaySec = (displayStartTime / 1000) % 60;
				long displayMin = (displayStartTime / (1000*60));
				DecimalFormat formatter = new DecimalFormat("#00");
				tvTimerText2.setText(formatter.format(displayMin) + ":" + formatter.format(displaySec));
			}
			
		}

		// This will only run on honeycomb and above, and will run the layout listener for the scroll area after the scroll area has been measured / laid out
		// This has to be done as calculating the progress bars lengths can only be done after the scroll area view is fully loaded, and its size on 
		// screen measured
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{	
			// The listener removes itself on its first call, so the bars are sized once after the
			// next layout. Each refreshScreen call adds another listener of this kind.
			findViewById(R.id.scrollView1).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					prepProgBars();
				}
			});	
		} // end if - honeycomb
	}


	protected void showHideExtras(boolean show, String color) {

		// Switches between the normal and the dim display. With show false the section backgrounds
		// go black and back, add and edit are hidden; with show true the backgrounds come back
		// along with the buttons that fit the idle state. color picks the tint, stores it in
		// hidden, and recolours the texts, buttons, auto indicator, tank and all eight progress
		// bars.
		ImageView ivTimerBack = (ImageView) findViewById(R.id.ivTimerBack);
		ImageView ivAddFav = (ImageView) findViewById(R.id.ivAddFav);
		ImageView ivEditButton = (ImageView) findViewById(R.id.ivEditButton);
		TextView tvEdit = (TextView) findViewById(R.id.tvEdit);

		ProgressBar pbDevelopmentA = (ProgressBar) findViewById(R.id.pbDevelopmentA);
		ProgressBar pbDevelopmentB = (ProgressBar) findViewById(R.id.pbDevelopmentB);
		ProgressBar pbStopBath = (ProgressBar) findViewById(R.id.pbStopBath);
		ProgressBar pbFixingA = (ProgressBar) findViewById(R.id.pbFixingA);
		ProgressBar pbFixingB = (ProgressBar) findViewById(R.id.pbFixingB);
		ProgressBar pbHypoClear = (ProgressBar) findViewById(R.id.pbHypoClear);
		ProgressBar pbRinsing = (ProgressBar) findViewById(R.id.pbRinsing);
		ProgressBar pbPhotoFlo = (ProgressBar) findViewById(R.id.pbPhotoFlo);

		TextView tvTimerText = (TextView) findViewById(R.id.tvTimerText);
		TextView tvTimerDevText = (TextView) findViewById(R.id.tvTimerDevText);
		TextView tvTimerBathText = (TextView) findViewById(R.id.tvTimerBathText);
		TextView tvTimerFixingText = (TextView) findViewById(R.id.tvTimerFixingText);
		TextView tvTimerClearText = (TextView) findViewById(R.id.tvTimerClearText);
		TextView tvTimerRinsingText = (TextView) findViewById(R.id.tvTimerRinsingText);

		TextView tvDevelopmentTime = (TextView) findViewById(R.id.tvDevelopmentTime);
		TextView tvBathTime = (TextView) findViewById(R.id.tvBathTime);
		TextView tvFixingTime = (TextView) findViewById(R.id.tvFixingTime);
		TextView tvClearTime = (TextView) findViewById(R.id.tvClearTime);
		TextView tvRinsingTime = (TextView) findViewById(R.id.tvRinsingTime);
		TextView tvStart = (TextView) findViewById(R.id.tvStart);
		TextView tvReset = (TextView) findViewById(R.id.tvReset);

		ImageView ivStartButton = (ImageView) findViewById(R.id.ivStartButton);
		ImageView ivResetButton = (ImageView) findViewById(R.id.ivResetButton);

		RelativeLayout rlTimerHeader = (RelativeLayout)findViewById(R.id.rlTimerHeader);
		RelativeLayout rlTimerFilm = (RelativeLayout)findViewById(R.id.rlTimerFilm);
		RelativeLayout rlTimerDev = (RelativeLayout)findViewById(R.id.rlTimerDev);
		RelativeLayout rlTimerDevProc = (RelativeLayout)findViewById(R.id.rlTimerDevProc);
		RelativeLayout rlTimerNotes = (RelativeLayout)findViewById(R.id.rlTimerNotes);
		RelativeLayout rlTimerAction = (RelativeLayout)findViewById(R.id.rlTimerAction);

		// If we're hiding the buttons etc...
		if (!show) {
			rlTimerHeader.setBackgroundColor(Color.BLACK);
			rlTimerFilm.setBackgroundColor(Color.BLACK);
			rlTimerDev.setBackgroundColor(Color.BLACK);
			rlTimerDevProc.setBackgroundColor(Color.BLACK);
			rlTimerNotes.setBackgroundColor(Color.BLACK);
			rlTimerAction.setBackgroundColor(Color.BLACK);

			ivTimerBack.setVisibility(View.INVISIBLE);
			ivAddFav.setVisibility(View.INVISIBLE);
			ivEditButton.setVisibility(View.INVISIBLE);
			tvEdit.setVisibility(View.INVISIBLE);
			// otherwise show the buttons again
		} else {
			rlTimerHeader.setBackgroundResource(R.drawable.black_translucent);
			rlTimerFilm.setBackgroundResource(R.drawable.table_entry_gray);
			rlTimerDev.setBackgroundResource(R.drawable.table_entry_gray);
			rlTimerDevProc.setBackgroundResource(R.drawable.table_entry_gray);
			rlTimerNotes.setBackgroundResource(R.drawable.table_entry_gray);
			rlTimerAction.setBackgroundResource(R.drawable.timer_background);

			if (!runTimer) {
				// While the timer runs, the navigation buttons stay hidden even in the normal
				// look.
				ivTimerBack.setVisibility(View.VISIBLE);
				if (!isFav) {
					ivAddFav.setVisibility(View.VISIBLE);
				} else {
					ivEditButton.setVisibility(View.VISIBLE);
					tvEdit.setVisibility(View.VISIBLE);
				}
			}

		}


		// Colour names are matched exactly; any other value, such as the Normal passed by the left
		// button and by prepProgBars, restores the standard look.
		if (color.equals("Green")) { 
			hidden = "GREEN";
			tvTimerDevText.setTextColor(getResources().getColor(R.color.dkgreen));
			tvTimerBathText.setTextColor(getResources().getColor(R.color.dkgreen));
			tvTimerFixingText.setTextColor(getResources().getColor(R.color.dkgreen));
			tvTimerClearText.setTextColor(getResources().getColor(R.color.dkgreen));
			tvTimerRinsingText.setTextColor(getResources().getColor(R.color.dkgreen));
			tvDevelopmentTime.setTextColor(getResources().getColor(R.color.dkgreen));
			tvBathTime.setTextColor(getResources().getColor(R.color.dkgreen));
			tvFixingTime.setTextColor(getResources().getColor(R.color.dkgreen));
			tvClearTime.setTextColor(getResources().getColor(R.color.dkgreen));
			tvRinsingTime.setTextColor(getResources().getColor(R.color.dkgreen));
			tvStart.setTextColor(getResources().getColor(R.color.dkgreen));
			tvReset.setTextColor(getResources().getColor(R.color.dkgreen));
			tvTimerText.setTextColor(getResources().getColor(R.color.dkgreen));

			findViewById(R.id.textViewAutoIndicator).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg_green));

			ivStartButton.setImageResource(R.drawable.greenbuttonstyle);
			ivResetButton.setImageResource(R.drawable.greenbuttonstyle);

			ImageView ivTank = (ImageView) findViewById(R.id.ivTank);			
			// Tints the tank by multiplying its colours with a green.
			ivTank.setColorFilter(Color.argb(255, 0, 200, 0), PorterDuff.Mode.MULTIPLY);

			// Each bar gets a new drawable, and the old drawable's bounds are copied onto it so
			// the bar keeps the size it was drawn at.
			Rect bounds = pbDevelopmentA.getProgressDrawable().getBounds();
			pbDevelopmentA.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbDevelopmentA.getProgressDrawable().setBounds(bounds);

			bounds = pbDevelopmentB.getProgressDrawable().getBounds();
			pbDevelopmentB.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbDevelopmentB.getProgressDrawable().setBounds(bounds);

			bounds = pbStopBath.getProgressDrawable().getBounds();
			pbStopBath.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbStopBath.getProgressDrawable().setBounds(bounds);

			bounds = pbFixingA.getProgressDrawable().getBounds();
			pbFixingA.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbFixingA.getProgressDrawable().setBounds(bounds);

			bounds = pbFixingB.getProgressDrawable().getBounds();
			pbFixingB.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbFixingB.getProgressDrawable().setBounds(bounds);

			bounds = pbHypoClear.getProgressDrawable().getBounds();
			pbHypoClear.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbHypoClear.getProgressDrawable().setBounds(bounds);

			bounds = pbRinsing.getProgressDrawable().getBounds();
			pbRinsing.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbRinsing.getProgressDrawable().setBounds(bounds);

			bounds = pbPhotoFlo.getProgressDrawable().getBounds();
			pbPhotoFlo.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_green ));
			pbPhotoFlo.getProgressDrawable().setBounds(bounds);

		} else if (color.equals("Red")) { 
			hidden = "RED";			
			tvTimerDevText.setTextColor(getResources().getColor(R.color.dkred));
			tvTimerBathText.setTextColor(getResources().getColor(R.color.dkred));
			tvTimerFixingText.setTextColor(getResources().getColor(R.color.dkred));
			tvTimerClearText.setTextColor(getResources().getColor(R.color.dkred));
			tvTimerRinsingText.setTextColor(getResources().getColor(R.color.dkred));
			tvDevelopmentTime.setTextColor(getResources().getColor(R.color.dkred));
			tvBathTime.setTextColor(getResources().getColor(R.color.dkred));
			tvFixingTime.setTextColor(getResources().getColor(R.color.dkred));
			tvClearTime.setTextColor(getResources().getColor(R.color.dkred));
			tvRinsingTime.setTextColor(getResources().getColor(R.color.dkred));
			tvStart.setTextColor(getResources().getColor(R.color.dkred));
			tvReset.setTextColor(getResources().getColor(R.color.dkred));
			tvTimerText.setTextColor(getResources().getColor(R.color.dkred));

			findViewById(R.id.textViewAutoIndicator).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg_red));

			ivStartButton.setImageResource(R.drawable.redbuttonstyle);
			ivResetButton.setImageResource(R.drawable.redbuttonstyle);

			ImageView ivTank = (ImageView) findViewById(R.id.ivTank);			
			// Tints the tank by multiplying its colours with a red.
			ivTank.setColorFilter(Color.argb(255, 200, 0, 0), PorterDuff.Mode.MULTIPLY);

			Rect bounds = pbDevelopmentA.getProgressDrawable().getBounds();
			pbDevelopmentA.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbDevelopmentA.getProgressDrawable().setBounds(bounds);

			bounds = pbDevelopmentB.getProgressDrawable().getBounds();
			pbDevelopmentB.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbDevelopmentB.getProgressDrawable().setBounds(bounds);

			bounds = pbStopBath.getProgressDrawable().getBounds();
			pbStopBath.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbStopBath.getProgressDrawable().setBounds(bounds);

			bounds = pbFixingA.getProgressDrawable().getBounds();
			pbFixingA.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbFixingA.getProgressDrawable().setBounds(bounds);

			bounds = pbFixingB.getProgressDrawable().getBounds();
			pbFixingB.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbFixingB.getProgressDrawable().setBounds(bounds);

			bounds = pbHypoClear.getProgressDrawable().getBounds();
			pbHypoClear.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbHypoClear.getProgressDrawable().setBounds(bounds);

			bounds = pbRinsing.getProgressDrawable().getBounds();
			pbRinsing.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbRinsing.getProgressDrawable().setBounds(bounds);

			bounds = pbPhotoFlo.getProgressDrawable().getBounds();
			pbPhotoFlo.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal_red ));
			pbPhotoFlo.getProgressDrawable().setBounds(bounds);

		} else { // Neither green nor red, so set back to standard
			hidden = "NOT";
			tvTimerDevText.setTextColor(Color.BLACK);
			tvTimerBathText.setTextColor(Color.BLACK);
			tvTimerFixingText.setTextColor(Color.BLACK);
			tvTimerClearText.setTextColor(Color.BLACK);
			tvTimerRinsingText.setTextColor(Color.BLACK);
			tvDevelopmentTime.setTextColor(Color.BLACK);
			tvBathTime.setTextColor(Color.BLACK);
			tvFixingTime.setTextColor(Color.BLACK);
			tvClearTime.setTextColor(Color.BLACK);
			tvRinsingTime.setTextColor(Color.BLACK);
			tvStart.setTextColor(Color.WHITE);
			tvReset.setTextColor(Color.WHITE);
			tvTimerText.setTextColor(Color.BLACK);

			findViewById(R.id.textViewAutoIndicator).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg));

			ivStartButton.setImageResource(R.drawable.startbuttonstyle);
			ivResetButton.setImageResource(R.drawable.resetbuttonstyle);

			ImageView ivTank = (ImageView) findViewById(R.id.ivTank);			
			// Removing the filter brings back the tank's own colours.
			ivTank.setColorFilter(null);

			Rect bounds = pbDevelopmentA.getProgressDrawable().getBounds();
			pbDevelopmentA.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbDevelopmentA.getProgressDrawable().setBounds(bounds);

			bounds = pbDevelopmentB.getProgressDrawable().getBounds();
			pbDevelopmentB.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbDevelopmentB.getProgressDrawable().setBounds(bounds);

			bounds = pbStopBath.getProgressDrawable().getBounds();
			pbStopBath.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbStopBath.getProgressDrawable().setBounds(bounds);

			bounds = pbFixingA.getProgressDrawable().getBounds();
			pbFixingA.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbFixingA.getProgressDrawable().setBounds(bounds);

			bounds = pbFixingB.getProgressDrawable().getBounds();
			pbFixingB.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbFixingB.getProgressDrawable().setBounds(bounds);

			bounds = pbHypoClear.getProgressDrawable().getBounds();
			pbHypoClear.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbHypoClear.getProgressDrawable().setBounds(bounds);

			bounds = pbRinsing.getProgressDrawable().getBounds();
			pbRinsing.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbRinsing.getProgressDrawable().setBounds(bounds);

			bounds = pbPhotoFlo.getProgressDrawable().getBounds();
			pbPhotoFlo.setProgressDrawable(getResources().getDrawable( R.drawable.progress_horizontal ));
			pbPhotoFlo.getProgressDrawable().setBounds(bounds);
		}
	}


	/**
	 * Must run after the scroll area has been measured, since the split bars are sized from
	 * getMeasuredWidth. It also applies the current colour mode (hidden) again.
	 */
	protected void prepProgBars() {
		RelativeLayout rlTimerDevTime = (RelativeLayout)findViewById(R.id.rlDevPBs);
		RelativeLayout rlTimerBathTime = (RelativeLayout)findViewById(R.id.rlStopBathPBs);
		RelativeLayout rlTimerFixingTime = (RelativeLayout)findViewById(R.id.rlFixingPBs);
		RelativeLayout rlTimerClearTime = (RelativeLayout)findViewById(R.id.rlHypoClearPBs);
		RelativeLayout rlTimerRinsingTime = (RelativeLayout)findViewById(R.id.rlRinsingPBs);

		ProgressBar pbDevelopmentA = (ProgressBar) findViewById(R.id.pbDevelopmentA);
		ProgressBar pbDevelopmentB = (ProgressBar) findViewById(R.id.pbDevelopmentB);
		ProgressBar pbStopBath = (ProgressBar) findViewById(R.id.pbStopBath);
		ProgressBar pbFixingA = (ProgressBar) findViewById(R.id.pbFixingA);
		ProgressBar pbFixingB = (ProgressBar) findViewById(R.id.pbFixingB);
		ProgressBar pbHypoClear = (ProgressBar) findViewById(R.id.pbHypoClear);
		ProgressBar pbRinsing = (ProgressBar) findViewById(R.id.pbRinsing);
		ProgressBar pbPhotoFlo = (ProgressBar) findViewById(R.id.pbPhotoFlo);

		// Applies the current colour mode again every time the bars are prepared.
		showHideExtras(hidden.equals("NOT"), hidden.equals("GREEN") ? "Green" : hidden.equals("RED") ? "Red" : "Normal");

		// Hide stages without a time, and size the progress bars of the others
		if (devTimeA == 0 && devTimeB == 0) {
			rlTimerDevTime.setVisibility(View.GONE);
			findViewById(R.id.tvTimerDevText).setVisibility(View.GONE);
			findViewById(R.id.tvDevelopmentTime).setVisibility(View.GONE);

		} else {
			rlTimerDevTime.setVisibility(View.VISIBLE);
			findViewById(R.id.tvTimerDevText).setVisibility(View.VISIBLE);
			findViewById(R.id.tvDevelopmentTime).setVisibility(View.VISIBLE);

			// Only part B has time, so it alone fills the row, with devTimeB as its maximum.
			if (devTimeA == 0) {
				pbDevelopmentA.setVisibility(View.GONE);
				pbDevelopmentB.setVisibility(View.VISIBLE);
				pbDevelopmentB.setMax(devTimeB);
				RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpFill.setMargins(0, 0, 0, 0);
				pbDevelopmentB.setLayoutParams(lpFill);
			} else if (devTimeB == 0) {
				pbDevelopmentA.setVisibility(View.VISIBLE);
				pbDevelopmentB.setVisibility(View.GONE);
				pbDevelopmentA.setMax(devTimeA);
				RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpFill.setMargins(0, 0, 0, 0); 
				pbDevelopmentA.setLayoutParams(lpFill);
			} else {
				pbDevelopmentA.setVisibility(View.VISIBLE);
				pbDevelopmentB.setVisibility(View.VISIBLE);

				// Split bars get widths in proportion to their times. Example: devTimeA 300,
				// devTimeB 100 and a row 400 px wide give A round(0.75 * 400) = 300 px, and B
				// fills the rest to its right after a 5 px gap.
				int totalDevTime = devTimeA + devTimeB;
				int devTimeASize = Math.round(((float)devTimeA/totalDevTime)*rlTimerDevTime.getMeasuredWidth());
				int devTimeBSize = Math.round(((float)devTimeB/totalDevTime)*rlTimerDevTime.getMeasuredWidth());

				// Set size of progress bar A based on the measured size of the surrounding relative layout *as a percentage of total time*
				RelativeLayout.LayoutParams lpDevA = new RelativeLayout.LayoutParams(devTimeASize, LayoutParams.FILL_PARENT);
				lpDevA.setMargins(0, 0, 0, 0);
				pbDevelopmentA.setLayoutParams(lpDevA);
				// Progress bar B fills the rest, right of progress bar A
				RelativeLayout.LayoutParams lpDevB = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpDevB.setMargins(5, 0, 0, 0);
				lpDevB.addRule(RelativeLayout.RIGHT_OF, pbDevelopmentA.getId());
				pbDevelopmentB.setLayoutParams(lpDevB);

				// The maxima are in seconds, to match the task's setProgress(elapsedTime / 1000).
				pbDevelopmentA.setMax(devTimeA);
				pbDevelopmentB.setMax(devTimeB);
			}
		}

		// A single-part stage with time fills its whole row.
		if (devStopBath == 0) {
			rlTimerBathTime.setVisibility(View.GONE);
			findViewById(R.id.tvTimerBathText).setVisibility(View.GONE);
			findViewById(R.id.tvBathTime).setVisibility(View.GONE);
		} else {
			rlTimerBathTime.setVisibility(View.VISIBLE);
			findViewById(R.id.tvTimerBathText).setVisibility(View.VISIBLE);
			findViewById(R.id.tvBathTime).setVisibility(View.VISIBLE);

			pbStopBath.setMax(devStopBath);
			RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lpFill.setMargins(0, 0, 0, 0); 
			pbStopBath.setLayoutParams(lpFill);
		}

		// Fixing, and rinsing with photo-flo, follow the same split rules as development.
		if (devFixA == 0 && devFixB == 0) {
			rlTimerFixingTime.setVisibility(View.GONE);
			findViewById(R.id.tvFixingTime).setVisibility(View.GONE);
			findViewById(R.id.tvTimerFixingText).setVisibility(View.GONE);
		} else {
			rlTimerFixingTime.setVisibility(View.VISIBLE);
			findViewById(R.id.tvFixingTime).setVisibility(View.VISIBLE);
			findViewById(R.id.tvTimerFixingText).setVisibility(View.VISIBLE);

			if (devFixA == 0) {
				pbFixingA.setVisibility(View.GONE);
				pbFixingB.setVisibility(View.VISIBLE);
				pbFixingB.setMax(devFixB);
				RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpFill.setMargins(0, 0, 0, 0); 
				pbFixingB.setLayoutParams(lpFill);
			} else if (devFixB == 0) {
				pbFixingA.setVisibility(View.VISIBLE);
				pbFixingB.setVisibility(View.GONE);
				pbFixingA.setMax(devFixA);
				RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpFill.setMargins(0, 0, 0, 0); 
				pbFixingA.setLayoutParams(lpFill);
			} else {
				pbFixingA.setVisibility(View.VISIBLE);
				pbFixingB.setVisibility(View.VISIBLE);

				// Part A's width is its share of the fixing row's measured width; part B fills the
				// rest to its right.
				int totalFixTime = devFixA + devFixB;
				int fixTimeASize = Math.round(((float)devFixA/totalFixTime)*rlTimerFixingTime.getMeasuredWidth());
				int fixTimeBSize = Math.round(((float)devFixB/totalFixTime)*rlTimerDevTime.getMeasuredWidth());

				RelativeLayout.LayoutParams lpFixA = new RelativeLayout.LayoutParams(fixTimeASize, LayoutParams.FILL_PARENT);
				lpFixA.setMargins(0, 0, 0, 0);
				pbFixingA.setLayoutParams(lpFixA);

				RelativeLayout.LayoutParams lpFixB = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpFixB.setMargins(5, 0, 0, 0);
				lpFixB.addRule(RelativeLayout.RIGHT_OF, pbFixingA.getId());
				pbFixingB.setLayoutParams(lpFixB);

				pbFixingA.setMax(devFixA);
				pbFixingB.setMax(devFixB);
			}
		}

		if (devClear == 0) {
			rlTimerClearTime.setVisibility(View.GONE);
			findViewById(R.id.tvClearTime).setVisibility(View.GONE);
			findViewById(R.id.tvTimerClearText).setVisibility(View.GONE);
		} else {
			rlTimerClearTime.setVisibility(View.VISIBLE);
			findViewById(R.id.tvClearTime).setVisibility(View.VISIBLE);
			findViewById(R.id.tvTimerClearText).setVisibility(View.VISIBLE);

			pbHypoClear.setMax(devClear);
			RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lpFill.setMargins(0, 0, 0, 0); 
			pbHypoClear.setLayoutParams(lpFill);
		}

		if (devRinsing == 0 && devPhotoFlo == 0) {
			rlTimerRinsingTime.setVisibility(View.GONE);
			findViewById(R.id.tvRinsingTime).setVisibility(View.GONE);
			findViewById(R.id.tvTimerRinsingText).setVisibility(View.GONE);
		} else {
			rlTimerRinsingTime.setVisibility(View.VISIBLE);
			findViewById(R.id.tvRinsingTime).setVisibility(View.VISIBLE);
			findViewById(R.id.tvTimerRinsingText).setVisibility(View.VISIBLE);

			if (devRinsing == 0) {
				pbRinsing.setVisibility(View.GONE);
				pbPhotoFlo.setVisibility(View.VISIBLE);
				pbPhotoFlo.setMax(devPhotoFlo);
				RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpFill.setMargins(0, 0, 0, 0); 
				pbPhotoFlo.setLayoutParams(lpFill);
			} else if (devPhotoFlo == 0) {
				pbRinsing.setVisibility(View.VISIBLE);
				pbPhotoFlo.setVisibility(View.GONE);
				pbRinsing.setMax(devRinsing);
				RelativeLayout.LayoutParams lpFill = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpFill.setMargins(0, 0, 0, 0); 
				pbRinsing.setLayoutParams(lpFill);
			} else {
				pbRinsing.setVisibility(View.VISIBLE);
				pbPhotoFlo.setVisibility(View.VISIBLE);

				// Rinsing's width is its share of the rinsing row's measured width; photo-flo
				// fills the rest.
				int totalRinseTime = devRinsing + devPhotoFlo;
				int rinseTimeASize = Math.round(((float)devRinsing/totalRinseTime)*rlTimerRinsingTime.getMeasuredWidth());
				int rinseTimeBSize = Math.round(((float)devPhotoFlo/totalRinseTime)*rlTimerDevTime.getMeasuredWidth());

				RelativeLayout.LayoutParams lpRinseA = new RelativeLayout.LayoutParams(rinseTimeASize, LayoutParams.FILL_PARENT);
				lpRinseA.setMargins(0, 0, 0, 0);
				pbRinsing.setLayoutParams(lpRinseA);

				RelativeLayout.LayoutParams lpPhotoFlo = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lpPhotoFlo.setMargins(5, 0, 0, 0);
				lpPhotoFlo.addRule(RelativeLayout.RIGHT_OF, pbRinsing.getId());
				pbPhotoFlo.setLayoutParams(lpPhotoFlo);

				pbRinsing.setMax(devRinsing);
				pbPhotoFlo.setMax(devPhotoFlo);
			}
		}
	}


	protected void calcDiluString () {
	    // calculate the dilution string

		Log.w("devVolume", devVolume+"");

		// Writes the developer volume and, for an all-numeric dilution such as 1+9, each part's
		// share of that volume, reading the dilution through db.getDeveloperDilution(filmID).
		// Example in ml: devVolume 500 with 1+9 gives "500 ml = 50.0 + 450.0 ml".
		TextView tvTimerDevVol = (TextView) findViewById(R.id.tvTimerDevVol);
	    // if the user doesn't want Milliliters	
		if (volScale.equals("o")) {
			// convert "mls" to ounces
		    double volInOz = devVolume * 0.0338;

		    //  the dil is "1+9" or even "1+4+45" watch out for that the dil could be a string "BWXTOL TWO/FOUR"
		    devDilutionString = db.getDeveloperDilution(filmID);

		    // Check to see if every part is numeric
		    boolean isNumeric = false;
		    // An empty dilution fails to parse, which is caught, so only the volume is shown.
		    try {
		        // Each part, split on '+' or ',', must parse as a number; the first failure jumps
		        // to the catch before isNumeric is set.
		        for (String part : devDilutionString.split("[+,]")) Double.parseDouble(part);
		        isNumeric = true;
		    } catch (Exception e) {}
		    // Grouping and one decimal, e.g. 16.9, or 1,014.0 for 30000 ml.
		    DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
		    // This string is not all numbers so just drop the value of the string
		    if (!isNumeric) {
		        tvTimerDevVol.setText(oneDigit.format(volInOz) + " oz");
		     // the string is numbers only so do the calculation
		    } else {
		        String diluText = oneDigit.format(volInOz) + " oz = ";
		        Double totalDiluParts = 0.0;
		        BigDecimal tempVal;
		        // Parts may be separated by '+' or ','.
		        devDilutionString = devDilutionString.replace('+',',');
		        String[] splitDilu = devDilutionString.split(",");
		        // first set the total up
		        for (int i=0;i<splitDilu.length;i++) {
		            // The total is the sum of all parts, e.g. 1+9 gives 10.
		            totalDiluParts = totalDiluParts + Double.parseDouble(splitDilu[i]);
		        }
		        for (int i=0;i<splitDilu.length;i++) {
		            // Each share is part divided by total, times the volume, rounded half up to
		            // one decimal; the last part gets the unit, and the others are followed by " +
		            // ".
		            tempVal = new BigDecimal(Double.parseDouble(splitDilu[i])*volInOz/totalDiluParts).setScale(1, BigDecimal.ROUND_HALF_UP);
		            diluText = diluText + tempVal;
		            if (i!=splitDilu.length-1) {
		                diluText = diluText + " + ";
		            } else {
		                diluText = diluText + " oz";
		            }
		        } // end for
		        tvTimerDevVol.setText(diluText);
		    }
		    // but if the user does want mills the same code as above works except for converting to ounces
		}   else {
		    // Millilitre mode repeats the same steps without conversion, and devVolume is printed
		    // as a whole number.
		    devDilutionString = db.getDeveloperDilution(filmID);

		    // Check to see if every part is numeric
		    boolean isNumeric = false;
		    try {
		        for (String part : devDilutionString.split("[+,]")) Double.parseDouble(part);
		        isNumeric = true;
		    } catch (Exception e) {}
		    if (!isNumeric) {
		        tvTimerDevVol.setText(devVolume + " ml");
		    } else {
		        String diluText = devVolume + " ml = ";
		        Double totalDiluParts = 0.0;
		        BigDecimal tempVal;
		        // devDilutionString keeps this comma form afterwards, and the dilution box passes
		        // it on to the mixer.
		        devDilutionString = devDilutionString.replace('+',',');
		        String[] splitDilu = devDilutionString.split(",");
		        // first set the total up
		        for (int i=0;i<splitDilu.length;i++) {
		            totalDiluParts = totalDiluParts + Double.parseDouble(splitDilu[i]);
		        }
		        for (int i=0;i<splitDilu.length;i++) {
		            // Example: 500 * 1 / 10 = 50.0 and 500 * 9 / 10 = 450.0.
		            tempVal = new BigDecimal(devVolume*Double.parseDouble(splitDilu[i])/totalDiluParts).setScale(1, BigDecimal.ROUND_HALF_UP);
		            diluText = diluText + tempVal;
		            if (i!=splitDilu.length-1) {
		                diluText = diluText + " + ";
		            } else {
		                diluText = diluText + " ml";
		            }
		        }
		        tvTimerDevVol.setText(diluText);
		    }
		}

	}


	// same as above except for favs
	protected void calcDiluStringFav () {
	    // calculate the dilution string

		TextView tvTimerDevVol = (TextView) findViewById(R.id.tvTimerDevVol);
		// Same output as calcDiluString, but the dilution comes from the favourite through
		// favDB.getDevDilu(favID), so favDB must already be set, as it is after refreshScreen or
		// createFav.
		if (volScale.equals("o")) {
		    double volInOz = devVolume * 0.0338;
		    //  the dil is "1+9" or even "1+4+45" watch out for that the dil could be a string "BWXTOL TWO/FOUR"
		    devDilutionString = favDB.getDevDilu(favID);

		    // Check to see if every part is numeric
		    boolean isNumeric = false;
		    try {
		        // Same all-numeric check as in calcDiluString.
		        for (String part : devDilutionString.split("[+,]")) Double.parseDouble(part);
		        isNumeric = true;
		    } catch (Exception e) {}
		    DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
		    // This string is not all numbers so just drop the value of the string
		    if (!isNumeric) {
		        tvTimerDevVol.setText(oneDigit.format(volInOz) + " oz");
		     // the string is numbers only so do the calculation
		    } else {
		        String diluText = oneDigit.format(volInOz) + " oz = ";
		        Double totalDiluParts = 0.0;
		        BigDecimal tempVal;
		        devDilutionString = devDilutionString.replace('+',',');
		        String[] splitDilu = devDilutionString.split(",");
		        // first set the total up
		        for (int i=0;i<splitDilu.length;i++) {
		            totalDiluParts = totalDiluParts + Double.parseDouble(splitDilu[i]);
		        }
		        for (int i=0;i<splitDilu.length;i++) {
		            tempVal = new BigDecimal(Double.parseDouble(splitDilu[i])*volInOz/totalDiluParts).setScale(1, BigDecimal.ROUND_HALF_UP);
		            diluText = diluText + tempVal;
		            if (i!=splitDilu.length-1) {
		                diluText = diluText + " + ";
		            } else {
		                diluText = diluText + " oz";
		            }
		        } // end for
		        tvTimerDevVol.setText(diluText);
		    }
		    // but if the user does want mills the same code as above works except for converting to ounces
		}   else {
		    devDilutionString = favDB.getDevDilu(favID);

		    // Check to see if every part is numeric
		    boolean isNumeric = false;
		    try {
		        for (String part : devDilutionString.split("[+,]")) Double.parseDouble(part);
		        isNumeric = true;
		    } catch (Exception e) {}
		    if (!isNumeric) {
		        tvTimerDevVol.setText(devVolume + " ml");
		    } else {
		        String diluText = devVolume + " ml = ";
		        Double totalDiluParts = 0.0;
		        BigDecimal tempVal;
		        devDilutionString = devDilutionString.replace('+',',');
		        // After '+' becomes ',', a dilution of 1+4+45 splits into three parts; with 500 ml
		        // that gives 10.0 + 40.0 + 450.0 ml.
		        String[] splitDilu = devDilutionString.split(",");
		        // first set the total up
		        for (int i=0;i<splitDilu.length;i++) {
		            totalDiluParts = totalDiluParts + Double.parseDouble(splitDilu[i]);
		        }
		        for (int i=0;i<splitDilu.length;i++) {
		            tempVal = new BigDecimal(devVolume*Double.parseDouble(splitDilu[i])/totalDiluParts).setScale(1, BigDecimal.ROUND_HALF_UP);
		            diluText = diluText + tempVal;
		            if (i!=splitDilu.length-1) {
		                diluText = diluText + " + ";
		            } else {
		                diluText = diluText + " ml";
		            }
		        }
		        tvTimerDevVol.setText(diluText);
		    }
		}

	}


	/**
	 * Whole minutes of a time in seconds, with at least two digits. Example: 450 gives 07 and 3600
	 * gives 60, while 0 gives a single 0.
	 */
	protected String getStringFullMinutesFromTime(int time) {
		// Get minutes in double digits
		String minutes = "0";
		DecimalFormat formatter = new DecimalFormat("#00");

		if (time != 0) {
			minutes = formatter.format(time / 60);
		}

		return minutes;
	}


	/**
	 * Seconds left after the whole minutes, in two digits. Example: 450 gives 30, 61 gives 01 and
	 * 0 gives 00.
	 */
	protected String getStringRemSecFromTime(int time) {
		// Get leftover seconds in double digits (take full minutes off the entire time, and return what's left)
		String seconds = "00";
		DecimalFormat formatter = new DecimalFormat("#00");

		if (time != 0) {
			seconds = formatter.format(time % 60);
		}

		if (seconds.equals("0")) seconds = "00";

		return seconds;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the task's loop; a recreated screen resumes the run from the saved start time.
		runTimer = false;
		// The sound manager was created in onCreate and is released here.
		mSoundManager.release();
	}


	@Override
	public void onBackPressed() {
		// Back is honoured only while the back image is visible, so it does nothing while the
		// timer runs or in the green and red modes.
		if (findViewById(R.id.ivTimerBack).getVisibility() == View.VISIBLE)
			finish();
	}

	// Brightness warning dialog box handler

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Yes only closes the dialog. No stores setBrightnessWarning as false and clears the
			// field, so no further warning shows, now or when onCreate reads the setting later.
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// User chose never (No)
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("setBrightnessWarning", false);
				editor.commit();

				brightnessWarning = false;

				break;
			}
		}
	};



	// Timer task that advances the stages and updates the progress bars

	protected class mdcTimerTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Length of the current stage or auto-run pause in ms; an elapsed time beyond it ends that
		 * stage or pause.
		 */
		long countTo = 0;
		DecimalFormat formatter = new DecimalFormat("#00");
		/**
		 * Last displayed second; sounds and agitation are handled once each time the shown second
		 * changes.
		 */
		long lastSecRec = 0;
		/**
		 * These views are looked up when the task is created, which happens on the UI thread in
		 * the start click or in onResume.
		 */
		TextView tvStart = (TextView) findViewById(R.id.tvStart);
		ImageView ivStartButton = (ImageView) findViewById(R.id.ivStartButton);
		TextView tvReset = (TextView) findViewById(R.id.tvReset);
		ImageView ivResetButton = (ImageView) findViewById(R.id.ivResetButton);
		TextView tvTimerText = (TextView) findViewById(R.id.tvTimerText);

		ProgressBar curPB;

		@Override
		protected Void doInBackground(Void... params) {

			// Polls about ten times a second until runTimer is false: it picks the stage length,
			// works out elapsedTime and the value to show, and hands the display work to
			// onProgressUpdate through publishProgress.
			while (runTimer) {

				// The stage lookup runs only outside an auto-run pause. A stage with no time moves
				// curStage to the next one, so the checks fall through in order. Example: devTimeB
				// 0 at stage 2 moves to 3, and a 60 s stop bath then sets countTo to 60000.
				if (!autoRunningFlag) {
					if (curStage == 1) {
						if (devTimeA != 0) {
							countTo = devTimeA * 1000;
						} else {
							curStage = 2;
						}
					}

					if (curStage == 2) {
						if (devTimeB != 0) {
							countTo = devTimeB * 1000;
						} else {
							curStage = 3;
						}
					}

					if (curStage == 3) {
						if (devStopBath != 0) {
							countTo = devStopBath * 1000;
						} else {
							curStage = 4;
						}
					}

					if (curStage == 4) {
						if (devFixA != 0) {
							countTo = devFixA * 1000;
						} else {
							curStage = 5;
						}
					}

					if (curStage == 5) {
						if (devFixB != 0) {
							countTo = devFixB * 1000;
						} else {
							curStage = 6;
						}
					}

					if (curStage == 6) {
						if (devClear != 0) {
							countTo = devClear * 1000;
						} else {
							curStage = 7;
						}
					}

					if (curStage == 7) {
						if (devRinsing != 0) {
							countTo = devRinsing * 1000;
						} else {
							curStage = 8;
						}
					}

					if (curStage == 8) {
						if (devPhotoFlo != 0) {
							countTo = devPhotoFlo * 1000;
						} else {
							curStage = 9;
						}
					}

					// The stage reached is stored for onResume.
					SharedPreferences sPref1 = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
					sPref1.edit().putInt("curStage", curStage).commit();
				}

				// Example: a start 4000 ms ago with an addTo of 65000 gives an elapsedTime of
				// 69000.
				elapsedTime = System.currentTimeMillis() - startTime + addTo;

				// Once the time passes countTo there are three outcomes: start an auto-run pause,
				// end that pause and move to the next stage, or finish the stage and stop.
				if (elapsedTime > countTo) {
					// Auto-run chains stages 1 to 7 only. With autoRunInterval 10, the stage ends,
					// countTo becomes 10000, and the clock restarts from now for the pause.
					if (autoRun && curStage < 8 && !autoRunningFlag) {
						mSoundManager.playSound(0);
						Log.w("Interval Timer", "Running");
						countTo = autoRunInterval * 1000;
						stageCount = 0;
						addTo = 0;
						startTime = System.currentTimeMillis();
						SharedPreferences sPref = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
						// Save start time in case app gets destroyed (eg. phone call)
						sPref.edit().putLong("startTime", startTime).putLong("addTo", addTo).commit();
						Log.d("TIMER", "set start time as " + startTime);
						autoRunningFlag = true;
					} else if (autoRun && curStage < 8) {
						// The pause is over: countTo 0 and a curStage one higher make the next
						// pass look up the new stage's length, with the clock restarted from now.
						autoRunningFlag = false;
						addTo = 0;
						stageCount = 0;
						startTime = System.currentTimeMillis();
						SharedPreferences sPref = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
						// Save start time in case app gets destroyed (eg. phone call)
						sPref.edit().putLong("startTime", startTime).putLong("addTo", addTo).commit();
						Log.d("TIMER", "set start time as " + startTime);
						countTo = 0;
						lastSecRec = 0;
						curStage++;
						SharedPreferences sPref1 = getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE);
						sPref1.edit().putInt("curStage", curStage).commit();

					} else {
						// Without auto-run, or from stage 8 on, the loop ends after this pass and
						// onProgressUpdate handles the finished stage.
						stageFinished = true;
						runTimer = false;
						// A finished stage is no run in progress, so onResume does not start the next one.
						getSharedPreferences("TEMP_PREFERENCES", MODE_PRIVATE).edit().putLong("startTime", 0).commit();
						if (!countdownTimer) { // if not counting down and reached stage time
							// The clock stops exactly at the stage length, e.g. 60000 ms shows as
							// 01:00, rather than at the slightly larger elapsed time.
							stageCount = countTo;
						} else { // else counting down, and the stage clock is at zero
							stageCount = 0;
						}
					}
				} else { // Elapsed time is not greater than countTo
					if (!countdownTimer) { 
						// if not counting down, then display elapsed time
						stageCount = elapsedTime;
					} else { // if counting down than display time left
						// Example: countTo 60000 and elapsedTime 15000 give 45000 ms, shown as
						// 00:45.
						stageCount = countTo - elapsedTime;
					}
				}

				publishProgress();
				// The sleep sets the polling period of about 100 ms.
				SystemClock.sleep(100);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

			// Timer with minutes and seconds calculations
			long displaySec = (stageCount / 1000) % 60;
			// Runs on the UI thread after each pass: it draws the clock, plays agitation sounds
			// when the second changes, moves the current stage's bar and, once a stage has
			// finished, sets the buttons for continuing or for the end of the run.
			long displayMin = (stageCount / (1000*60));

			// During an auto-run pause the clock shows countTo minus stageCount; when counting up,
			// countTo 10000 and stageCount 3000 show 00:07 left.
			if (autoRunningFlag) {
				displaySec = ((countTo - stageCount) / 1000) % 60;
				displayMin = ((countTo - stageCount) / (1000*60));
			}

			// Update the text field with the new values
			tvTimerText.setText(formatter.format(displayMin) + ":" + formatter.format(displaySec));

			// Make animating / clicking sound right before a change
			if (lastSecRec != displaySec) {

				Log.w("Elapsed Time:", "" + elapsedTime);

				// The first matching branch below decides. A true playTock plays sound 1 and
				// shakes the tank; a false one stops the shake.
				boolean playTock = false;

				// Stir and beep sounds
				// While the autorun interval is running, beep during its last seconds
				if (autoRunningFlag && (int)(countTo/1000 - elapsedTime/1000) < 10) {
					// Plays sound 2 in the last seconds of a pause; with a 15 s pause, that is
					// from elapsed second 6 on.
					playTock = false;
					if (curStage != 7 && curStage != 8) mSoundManager.playSound(2);
				} else if (autoRunningFlag) {
					playTock = false;
					// Otherwise follow the agitation settings
				} else if (devAgBefore !=0 && (int) (elapsedTime / 1000) < devAgBefore) {
					playTock = true;
					repeating = false;
				} else if (devAgBefore !=0 && (int) (elapsedTime / 1000) == devAgBefore) {
					playTock = false;
					if (curStage != 7 && curStage != 8) mSoundManager.playSound(2);
				} else if (devAgRepeat !=0 && devAgAfter !=0 && (int) (elapsedTime / 1000) > devAgBefore 
						&& ((int) (elapsedTime / 1000) % devAgRepeat >= devAgRepeat - 3)){
					playTock = false;
					if (curStage != 7 && curStage != 8) mSoundManager.playSound(2);
				} else if (devAgRepeat !=0 && devAgAfter !=0 && (int) (elapsedTime / 1000) > devAgBefore 
						&& ((int) (elapsedTime / 1000) % devAgRepeat == 0)) {
					playTock = true;
					repeating = true;
					devAgAfterCounter = 1;
				} else if (repeating && devAgAfterCounter < devAgAfter) {
					playTock = true;
					devAgAfterCounter++;
				} else if (repeating && devAgAfterCounter == devAgAfter) {	
					playTock = false;
					if (curStage != 7 && curStage != 8) mSoundManager.playSound(2);	
					devAgAfterCounter = 0;
					repeating = false;
				}

				if (playTock) {
					// Stages 7 and 8 get no sound 1 and no tank shake.
					if (curStage != 7 && curStage != 8) {
						mSoundManager.playSound(1);
						if (animateTimer) startTankShake(); // Start the tank shaking
					}
				} else {
					stopTankShake(); // Stop the tank shaking
				}

				lastSecRec = displaySec;
			}

			// Get the current progress bar and animate (redraw) it ...quite inefficiently
			if (curStage == 1) {
				curPB = (ProgressBar) findViewById(R.id.pbDevelopmentA);
			} else if (curStage == 2) {
				curPB = (ProgressBar) findViewById(R.id.pbDevelopmentB);
			} else if (curStage == 3) {
				curPB = (ProgressBar) findViewById(R.id.pbStopBath);
			} else if (curStage == 4) {
				curPB = (ProgressBar) findViewById(R.id.pbFixingA);
			} else if (curStage == 5) {
				curPB = (ProgressBar) findViewById(R.id.pbFixingB);
			} else if (curStage == 6) {
				curPB = (ProgressBar) findViewById(R.id.pbHypoClear);
			} else if (curStage == 7) {
				curPB = (ProgressBar) findViewById(R.id.pbRinsing);
			} else {
				// Any other stage, including 9, uses the photo-flo bar.
				curPB = (ProgressBar) findViewById(R.id.pbPhotoFlo);
			}

			// The bar moves in whole seconds; during an auto-run pause the finished stage's bar
			// shows full.
			if (!autoRunningFlag) {
				curPB.setProgress((int) (elapsedTime / 1000));
			} else {
				curPB.setProgress(curPB.getMax());
			}

			// If stage time has been reached
			if (stageFinished) {
				// Clearing addTo makes the next stage start from zero.
				addTo = 0;

				// Go to next stage
				if (curStage < 8) {
					// Before stage 8 the user presses start to go on, and that click steps
					// curStage because stageFinished is true.
					mSoundManager.playSound(0);

					tvStart.setText(getString(R.string.timer_button_continue));

					if (hidden.equals("NOT")) {
						ivStartButton.setImageResource(R.drawable.startbuttonstyle);
					} else if (hidden.equals("GREEN")) {
						ivStartButton.setImageResource(R.drawable.greenbuttonstyle);
					} else {
						ivStartButton.setImageResource(R.drawable.redbuttonstyle);
					}

				} else { 
					// Otherwise its the end of the stop clock
					mSoundManager.playSound(0);
					// At stage 8 or later the run is over: the start button stays disabled until
					// reset enables it again.
					stopTankShake();

					tvStart.setText(getString(R.string.timer_button_continue));

					if (hidden.equals("NOT")) {
						tvStart.setTextColor(Color.GRAY);
						ivStartButton.setImageResource(R.drawable.startbuttonstyle);
					} else if (hidden.equals("GREEN")) {
						tvStart.setTextColor(getResources().getColor(R.color.dkgreen));
						ivStartButton.setImageResource(R.drawable.greenbuttonstyle);
					} else {
						tvStart.setTextColor(getResources().getColor(R.color.dkred));
						ivStartButton.setImageResource(R.drawable.redbuttonstyle);
					}					
					ivStartButton.setEnabled(false);
				}

				// In either case reset becomes available.
				resetEnabled = true;
			}

		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread after the loop ends; clearing mTimerTask lets the next start
			// or onResume launch a new task.
			mTimerTask = null;
		}
	}


	// Set the converter for dp to px
	protected static int dpToPixels(Context context, float dp) {
		// Converts dp to pixels with the display density, rounding to the nearest pixel. Example:
		// 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}


}
