/*
 * Runs the main screen, which has three tabs sharing one header area and one body area: saved
 * favourite times, a film list split into 35mm, 120 and sheet, and an about page. Each show method
 * highlights its tab icon, empties both areas and fills them again. refreshFavsList and
 * refreshFilmList build new ListView objects, which the show methods then insert. Tapping a row
 * starts the timer or developer screen and passes the row's tag as an ID. On creation it seeds
 * default preferences and, when launched with a data URI, parses a JSON file of favourites and
 * offers to add them or to replace the current ones.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class main extends Activity{

    /**
     * Opened and closed around each film query in refreshFilmList; createDataBase is called on it
     * once, in onCreate.
     */
    DBAdapter db;
    /**
     * Store of favourites used by the list, the delete dialog and the import; refreshFavsList
     * opens and closes it around its query.
     */
    favDBAdapter favDB;
    String TAG = "DTC";
    /**
     * Replaced by a new ListView on every refreshFilmList call; showMDC adds the current instance
     * to the body.
     */
    ListView lvFilms;
    /**
     * Replaced on every refreshFavsList call, so showMyTimes must call that method before adding
     * this list to the body.
     */
    ListView lvFavs;
    /**
     * Type of the film list last shown (0 is 35mm, 1 is 120, anything else is sheet);
     * filmsOnItemClickListener passes it on with the film ID.
     */
    int filmType = 0;
    /**
     * ID waiting for the delete confirmation; deleteFavOnClick sets it before the dialog opens,
     * and it is reset to 0 after a confirmed delete.
     */
    int favToDelete = 0;
    /**
     * Name of the private preferences file that holds backTo, kept apart from the default
     * preferences that hold the settings and the other flags.
     */
    public static final String PREFS_NAME = "MDCTimer";
    /**
     * Activity context for AlertDialog.Builder inside the adapter's click listener, because a
     * dialog needs an activity context rather than the application context.
     */
    Context myContext;
    /**
     * The parsed import file is kept in a field because the dialog listeners run after onCreate
     * has returned and still need to read its entries.
     */
    JSONObject json;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects window features
        // once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // Both adapters are built before anything reads them; showMyTimes, called further down,
        // already queries favDB.
        db = new DBAdapter(this);
        favDB = new favDBAdapter(this);

        // A failure to create the film database is only logged, so the screen still opens.
        try {
            db.createDataBase();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        myContext = this;

        // The temperature scale marks a fresh preferences store: while it is still "unset", every
        // setting below is written in one commit. All values except the booleans are stored as
        // strings.
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(defPrefs.getString("setTemperatureScale", "unset").equals("unset")) {
            Editor editor = defPrefs.edit();
            editor.putString("setTemperatureScale", "c");
            editor.putString("setVolumeScale", "m");
            editor.putBoolean("setCountdownTimer", false);
            editor.putBoolean("setBrightnessWarning", true);
            editor.putString("setDefVolume", "500");
            editor.putString("setDefStopBath", "60");
            editor.putString("setDefFixingA", "300");
            editor.putString("setDefFixingB", "0");
            editor.putString("setDefHypoClear", "120");
            editor.putString("setDefRinsing", "600");
            editor.putString("setDefPhotoFlo", "30");
            editor.putString("setAgitationBefore", "60");
            editor.putString("setAgitationAfter", "10");
            editor.putString("setAgitationRepeatEvery", "60");
            editor.putBoolean("setAnimateTimer", true);
            editor.putBoolean("setAutoRun", false);
            editor.putString("setAutoRunInterval", "10");
            editor.commit();
        }

        // A store that already had a temperature scale but lacks the auto-run keys gets them here;
        // on a fresh store the block above has already written both keys, so only the else
        // branches log.
        if (!defPrefs.contains("setAutoRun")){
            Editor editor = defPrefs.edit();
            editor.putBoolean("setAutoRun", false);
            editor.commit();
            Log.w("Added Pref", "autorun bool");
        } else {
            Log.w("bool run", "added");
        }

        if (!defPrefs.contains("setAutoRunInterval")){
            Editor editor = defPrefs.edit();
            editor.putString("setAutoRunInterval", "10");
            editor.commit();
            Log.w("Added Pref", "autorun interval");
        } else {
            Log.w("bool Time", "added");
        }

        // backTo is removed at creation so that a fresh start is not sent to a tab left over from
        // before; onResume then reads 0 and shows My Times.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.remove("backTo");
        editor.commit();

        // My Times is shown straight away; onResume, which runs after onCreate, chooses the tab
        // again.
        showMyTimes();

        //if we have a favorite to import, go to My Times and notify user
        Intent intent = getIntent();

        // Logs the launch intent and its data URI under the MDC tag before any import is
        // attempted.
        Log.d("MDC", "" + intent);

        if (intent != null){

            // A data URI means the activity was opened on a favourites file to import; without one
            // the whole import block is skipped.
            Uri _uri = intent.getData();

            Log.d("MDC", "" + _uri);

            if (_uri != null) {
                InputStream is = null;
                // Content URIs are opened through the ContentResolver; any other scheme is treated
                // as a local file path, and a path that cannot be opened throws into the catch at
                // the end.
                String scheme = _uri.getScheme();
                try {
                    ContentResolver cr = this.getContentResolver();
                    if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        is = cr.openInputStream(_uri);
                    } else {
                        is = new FileInputStream(_uri.getPath());
                    }

                    if (is != null){
                        // Reads every line and joins them with newlines, so the whole file becomes
                        // one string for JSONObject; the line breaks make no difference to the
                        // parser.
                        StringBuffer buf = new StringBuffer();
                        BufferedReader reader=null;
                        String str;

                        reader = new BufferedReader(new InputStreamReader(is)) ;
                        if (null != is) {
                            while ((str = reader.readLine()) != null) {
                                buf.append(str + "\n" );
                            }
                        }
                        is.close();

                        // A file that is not valid JSON, or that lacks the "source" key used in
                        // the prompt, throws here or in the next statement; the error is only
                        // logged and no dialog appears.
                        json = new JSONObject(buf.toString());

                        // Add appends the entries to the current favorites. Replace asks a second
                        // time and then puts them in place of all favorites. Cancel does nothing.
                        AlertDialog importAlert = new AlertDialog.Builder(main.this)
                            .setMessage(String.format(getString(R.string.Import_Prompt), json.get("source")))
                            .setPositiveButton(getString(R.string.Add_to_times), new DialogInterface.OnClickListener(){
                                // Each element of "entries" is read as a string, parsed into its
                                // own object and stored under a new ID from getNextFavID. If a
                                // required key is missing, the exception ends the loop, and the
                                // favourites added before it stay.
                                public void onClick(DialogInterface dialog, int whichButton){
                                    try {
                                        JSONArray array = json.getJSONArray("entries");

                                        for(int i = 0; i < array.length(); i++){
                                            JSONObject obj = new JSONObject(array.getString(i));
                                            int newFavID = favDB.getNextFavID();
                                            // The film type text is matched without regard to
                                            // case: "35mm" becomes 0, "120" becomes 1 and "Sheet"
                                            // becomes 2. Any other text keeps 0 and is stored as
                                            // 35mm.
                                            String filmTypeS = obj.getString("filmType");
                                            int newFilmType = 0;
                                            if (filmTypeS.equalsIgnoreCase("35mm")){
                                                newFilmType = 0;
                                            } else if (filmTypeS.equalsIgnoreCase("120")){
                                                newFilmType = 1;
                                            } else if (filmTypeS.equalsIgnoreCase("Sheet")){
                                                newFilmType = 2;
                                            }

                                            // A missing developmentTimesAdjusted counts as 0. When
                                            // it is non-zero, the temperature and both development
                                            // times come from the keys ending in Adjusted, and the
                                            // flag itself is stored with the favourite. Example: a
                                            // value of 1 reads developmentTimeAAdjusted in place
                                            // of developmentTimeA.
                                            int favTimesAdjusted;
                                            if (obj.has("developmentTimesAdjusted")){
                                                favTimesAdjusted = obj.getInt("developmentTimesAdjusted");
                                            } else {
                                                favTimesAdjusted = 0;
                                            }

                                            // The argument order must match addFav's parameters.
                                            // hypoClearTime falls back to 120 when absent; every
                                            // other getString or getInt call here throws when its
                                            // key is missing.
                                            favDB.addFav(
                                                    newFavID,
                                                    obj.getString("name"),
                                                    obj.getString("filmName"),
                                                    obj.getString("filmISO"),
                                                    newFilmType,
                                                    obj.getString("developerName"),
                                                    obj.getString("developerDilution"),
                                                    obj.getInt("developerVolume"),
                                                    favTimesAdjusted == 0 ? obj.getDouble("developmentTemperature") : obj.getDouble("developmentTemperatureAdjusted"),
                                                    favTimesAdjusted == 0 ? obj.getInt("developmentTimeA") : obj.getInt("developmentTimeAAdjusted"),
                                                    favTimesAdjusted == 0 ? obj.getInt("developmentTimeB") : obj.getInt("developmentTimeBAdjusted"),
                                                    obj.getInt("stopBathTime"),
                                                    obj.getInt("fixingTimeA"),
                                                    obj.getInt("fixingTimeB"),
                                                    obj.has("hypoClearTime") ? obj.getInt("hypoClearTime") : 120,
                                                    obj.getInt("rinsingTime"),
                                                    obj.getInt("photofloTime"),
                                                    obj.getInt("inversionsInitial"),
                                                    obj.getInt("inversionsNext"),
                                                    obj.getInt("inversionsRepeat"),
                                                    obj.getString("notes"),
                                                    obj.getString("notesLong"),
                                                    favTimesAdjusted
                                            );

                                            // The list and the tab are rebuilt after each entry.
                                            // The intent is replaced so that later getIntent calls
                                            // no longer carry the imported URI.
                                            refreshFavsList();
                                            showMyTimes();
                                            setIntent(new Intent());

                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNeutralButton(getString(R.string.Replace_times), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // A second dialog guards the replace, because it removes the
                                    // existing favourites.
                                    AlertDialog replaceAlert = new AlertDialog.Builder(main.this)
                                            .setTitle(getString(R.string.replace_times_title))
                                            .setMessage(getString(R.string.replace_times_warning))
                                            .setPositiveButton(getString(R.string.replace), new DialogInterface.OnClickListener(){
                                                public void onClick(DialogInterface dialog, int whichButton){
                                                    // The entries are added after the existing
                                                    // favorites, which are deleted only once every
                                                    // entry is in. If an entry fails to parse, the
                                                    // ones added are taken out again and the list
                                                    // stays as it was.
                                                    int firstNewID = favDB.getNextFavID();
                                                    // firstNewID marks the boundary: IDs below it belong
                                                    // to the old favourites, and IDs from it upward
                                                    // belong to this import.
                                                    try {
                                                        JSONArray array = json.getJSONArray("entries");

                                                        // Each entry is parsed and mapped the same way as in
                                                        // the Add path.
                                                        for(int i = 0; i < array.length(); i++){
                                                            JSONObject obj = new JSONObject(array.getString(i));
                                                            int newFavID = favDB.getNextFavID();
                                                            String filmTypeS = obj.getString("filmType");
                                                            int newFilmType = 0;
                                                            if (filmTypeS.equalsIgnoreCase("35mm")){
                                                                newFilmType = 0;
                                                            } else if (filmTypeS.equalsIgnoreCase("120")){
                                                                newFilmType = 1;
                                                            } else if (filmTypeS.equalsIgnoreCase("Sheet")){
                                                                newFilmType = 2;
                                                            }

                                                            int favTimesAdjusted;
                                                            if (obj.has("developmentTimesAdjusted")){
                                                                favTimesAdjusted = obj.getInt("developmentTimesAdjusted");
                                                            } else {
                                                                favTimesAdjusted = 0;
                                                            }

                                                            favDB.addFav(
                                                                    newFavID,
                                                                    obj.getString("name"),
                                                                    obj.getString("filmName"),
                                                                    obj.getString("filmISO"),
                                                                    newFilmType,
                                                                    obj.getString("developerName"),
                                                                    obj.getString("developerDilution"),
                                                                    obj.getInt("developerVolume"),
                                                                    favTimesAdjusted == 0 ? obj.getDouble("developmentTemperature") : obj.getDouble("developmentTemperatureAdjusted"),
                                                                    favTimesAdjusted == 0 ? obj.getInt("developmentTimeA") : obj.getInt("developmentTimeAAdjusted"),
                                                                    favTimesAdjusted == 0 ? obj.getInt("developmentTimeB") : obj.getInt("developmentTimeBAdjusted"),
                                                                    obj.getInt("stopBathTime"),
                                                                    obj.getInt("fixingTimeA"),
                                                                    obj.getInt("fixingTimeB"),
                                                                    obj.has("hypoClearTime") ? obj.getInt("hypoClearTime") : 120,
                                                                    obj.getInt("rinsingTime"),
                                                                    obj.getInt("photofloTime"),
                                                                    obj.getInt("inversionsInitial"),
                                                                    obj.getInt("inversionsNext"),
                                                                    obj.getInt("inversionsRepeat"),
                                                                    obj.getString("notes"),
                                                                    obj.getString("notesLong"),
                                                                    favTimesAdjusted
                                                            );

                                                            refreshFavsList();
                                                            showMyTimes();
                                                            setIntent(new Intent());
                                                        }
                                                        // Runs only after every entry has been added,
                                                        // deleting IDs 1 up to firstNewID - 1. Example: with
                                                        // firstNewID at 4 and entries saved as 4, 5 and 6,
                                                        // IDs 1, 2 and 3 are removed and the list is
                                                        // redrawn.
                                                        for (int id = 1; id < firstNewID; id++) favDB.deleteFav(id);
                                                        showMyTimes();
                                                    } catch (Exception e){
                                                        // On a failure, IDs from the last one handed out
                                                        // down to firstNewID are deleted. Example: if the
                                                        // entries got 4 and 5 and getNextFavID now returns
                                                        // 6, IDs 5 and 4 are removed, and the old 1 to 3
                                                        // remain.
                                                        for (int id = favDB.getNextFavID() - 1; id >= firstNewID; id--) favDB.deleteFav(id);
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener(){
                                                // Cancel in the confirmation dialog closes it and
                                                // changes nothing.
                                                public void onClick(DialogInterface dialog, int whichButton){}
                                            })
                                            .create();

                                    replaceAlert.show();
                                }
                            })
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){}
                            })
                            .create();

                        importAlert.show();
                    }
                }
                catch(Exception e) {
                    // Errors while opening, reading or parsing the file end the import quietly;
                    // only a stack trace is logged.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // favJustAdded in the default preferences takes precedence over backTo: it is cleared and
        // My Times is shown, while backTo is left for a later resume. Otherwise backTo 1 shows My
        // Times, 2 shows the 35mm film list, and any other non-zero value shows About; backTo is
        // then removed so it acts only once. With neither flag set, My Times is shown.
        super.onResume();
        SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean favJustAdded = defSettings.getBoolean("favJustAdded", false);
        if (favJustAdded) {
            SharedPreferences.Editor editor = defSettings.edit();
            editor.remove("favJustAdded");
            editor.commit();
            showMyTimes();
        } else {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            int backTo = settings.getInt("backTo", 0);
            if (backTo != 0) {
                if (backTo == 1) {
                    showMyTimes();
                } else if (backTo == 2) {
                    showMDC(0);
                } else {
                    showAbout();
                }
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("backTo");
                editor.commit();
            } else {
                showMyTimes();
            }
        }
    }

    /**
     * Handles clicks on the tab icons and header buttons, choosing by view ID. The three tab icons
     * clear fromFav so the film list highlights its own tab again; the film type buttons leave
     * fromFav unchanged.
     */
    public void myClickHandler(View view) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        switch (view.getId()) {
            case R.id.rlMyTimesIcon:
                Editor editor = settings.edit();
                editor.remove("fromFav");
                editor.commit();
                showMyTimes();
                break;
            case R.id.rlMDCIcon:
                editor = settings.edit();
                editor.remove("fromFav");
                editor.commit();
                showMDC(0);
                break;
            case R.id.rlAboutIcon:
                editor = settings.edit();
                editor.remove("fromFav");
                editor.commit();
                showAbout();
                break;
            case R.id.ivSettings:
                // settings.class names the settings activity class; the local variable with the
                // same name is not involved, because .class needs a type.
                Intent i = new Intent(getApplicationContext(), settings.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            case R.id.ivFilm35:
                filmType = 0;
                showMDC(filmType);
                break;
            case R.id.ivFilm120:
                filmType = 1;
                showMDC(filmType);
                break;
            case R.id.ivFilmSheet:
                filmType = 2;
                showMDC(filmType);
                break;
            // fromFav records that the film list was opened from My Times. showMDC then keeps the
            // My Times icon highlighted, and the flag stays set until a tab icon is tapped.
            case R.id.ivAddTime:
                editor = settings.edit();
                editor.putBoolean("fromFav", true);
                editor.commit();
                showMDC(0);
                break;
            case R.id.ivShareFav:
                Intent j = new Intent(getApplicationContext(), ExportFavActivity.class);
                j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(j);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the My Times icon, swaps in its header, and fills the body with the favourites
     * list or, when favsExist reports none, with an empty-state layout.
     */
    public void showMyTimes() {

        RelativeLayout rlMyTimesIcon = (RelativeLayout) findViewById(R.id.rlMyTimesIcon);
        RelativeLayout rlMDCIcon = (RelativeLayout) findViewById(R.id.rlMDCIcon);
        RelativeLayout rlAboutIcon = (RelativeLayout) findViewById(R.id.rlAboutIcon);

        rlMyTimesIcon.setBackgroundColor(Color.parseColor("#55000000"));
        rlMDCIcon.setBackgroundColor(Color.parseColor("#00000000"));
        rlAboutIcon.setBackgroundColor(Color.parseColor("#00000000"));

        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        rlHeader.removeAllViews();

        RelativeLayout rlBody = (RelativeLayout) findViewById(R.id.rlBody);
        rlBody.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        View tmpView;

        //show my times header
        tmpView = inflater.inflate(R.layout.mainheadermytimes, null);
        rlHeader.addView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //show my times body
        if (favDB.favsExist()) {
            // refreshFavsList must run first, because it assigns the new lvFavs that is added here
            // in place of any earlier list.
            refreshFavsList();
            rlBody.addView(lvFavs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
            tmpView = inflater.inflate(R.layout.mainbodymytimesempty, null);
            rlBody.addView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * The parameter picks the list and the highlighted button, and is kept in the field filmType
     * for the film-click listener. Any value other than 0 or 1 is treated as sheet film.
     */
    public void showMDC(int filmType) {
        this.filmType = filmType;

        RelativeLayout rlMyTimesIcon = (RelativeLayout) findViewById(R.id.rlMyTimesIcon);
        RelativeLayout rlMDCIcon = (RelativeLayout) findViewById(R.id.rlMDCIcon);
        RelativeLayout rlAboutIcon = (RelativeLayout) findViewById(R.id.rlAboutIcon);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // fromFav decides only which tab icon is highlighted; the header and the list are the same
        // either way.
        boolean fromFav = settings.getBoolean("fromFav", false);

        if (fromFav){
            rlMyTimesIcon.setBackgroundColor(Color.parseColor("#55000000"));
            rlMDCIcon.setBackgroundColor(Color.parseColor("#00000000"));
            rlAboutIcon.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            rlMyTimesIcon.setBackgroundColor(Color.parseColor("#00000000"));
            rlMDCIcon.setBackgroundColor(Color.parseColor("#55000000"));
            rlAboutIcon.setBackgroundColor(Color.parseColor("#00000000"));
        }

        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        rlHeader.removeAllViews();

        RelativeLayout rlBody = (RelativeLayout) findViewById(R.id.rlBody);
        rlBody.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();

        //show mdc header
        View tmpView = inflater.inflate(R.layout.mainheadermdc, null);
        rlHeader.addView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //show mdc body
        refreshFilmList(filmType);
        // refreshFilmList has just replaced lvFilms with a list for this type, and that new list
        // is the one added here.
        rlBody.addView(lvFilms, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // The type buttons are looked up in the header that was just inflated; exactly one of the
        // three gets its focused background.
        View ivFilm35 = tmpView.findViewById(R.id.ivFilm35);
        View ivFilm120 = tmpView.findViewById(R.id.ivFilm120);
        View ivFilmSheet = tmpView.findViewById(R.id.ivFilmSheet);

        if (filmType == 0) {
            ivFilm35.setBackgroundResource(R.drawable.left_focused);
            ivFilm120.setBackgroundResource(R.drawable.middle);
            ivFilmSheet.setBackgroundResource(R.drawable.right);
        } else if (filmType == 1){
            ivFilm35.setBackgroundResource(R.drawable.left);
            ivFilm120.setBackgroundResource(R.drawable.middle_focused);
            ivFilmSheet.setBackgroundResource(R.drawable.right);
        } else {
            ivFilm35.setBackgroundResource(R.drawable.left);
            ivFilm120.setBackgroundResource(R.drawable.middle);
            ivFilmSheet.setBackgroundResource(R.drawable.right_focused);
        }
    }

    /**
     * Highlights About and fills the body with a WebView that shows an HTML asset whose file name
     * comes from a string resource.
     */
    public void showAbout() {

        RelativeLayout rlMyTimesIcon = (RelativeLayout) findViewById(R.id.rlMyTimesIcon);
        RelativeLayout rlMDCIcon = (RelativeLayout) findViewById(R.id.rlMDCIcon);
        RelativeLayout rlAboutIcon = (RelativeLayout) findViewById(R.id.rlAboutIcon);


        rlMyTimesIcon.setBackgroundColor(Color.parseColor("#00000000"));
        rlMDCIcon.setBackgroundColor(Color.parseColor("#00000000"));
        rlAboutIcon.setBackgroundColor(Color.parseColor("#55000000"));


        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        rlHeader.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        View tmpView = inflater.inflate(R.layout.mainheaderabout, null);
        rlHeader.addView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout rlBody = (RelativeLayout) findViewById(R.id.rlBody);
        rlBody.removeAllViews();

        WebView wvAbout = new WebView(this);

        try {
            // The page is read whole into a byte array and used as a format string, with the app's
            // version name as its argument, so any literal percent sign in the page must be
            // written as %% or String.format throws. The base URL lets relative links load from
            // the assets folder. On any failure the WebView is still added, but blank.
            InputStream is = getAssets().open(getString(R.string.about_page));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str = new String(buffer);
            wvAbout.loadDataWithBaseURL("file:///android_asset/", String.format(str, getPackageManager().getPackageInfo(getPackageName(), 0).versionName), "text/html", "utf-8", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        rlBody.addView(wvAbout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /* listener for favorite times */
    private AdapterView.OnItemClickListener favsOnItemClickListener = new AdapterView.OnItemClickListener() {
        // The row tag holds the favourite ID set in myFavsListAdapter.getView; the timer screen
        // receives it with isFav set to true.
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            int favID = Integer.parseInt(v.getTag().toString());
            Bundle b = new Bundle();
            b.putInt("favID", favID);
            b.putBoolean("isFav", true);
            Intent intent = new Intent(getApplicationContext(), timer.class);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /* when deleting item from favorites this listens for click (yes/no) */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Shared by both buttons of the delete dialog; only the positive button acts, deleting
            // the ID held in favToDelete and redrawing My Times.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    favDB.deleteFav(favToDelete);
                    // Reset so that an old ID is not reused by a later confirmation.
                    favToDelete = 0;
                    showMyTimes();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /* listener for individual films listed */
    private AdapterView.OnItemClickListener filmsOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // The row tag holds the film ID set by myFilmListAdapter. The type passed on is the
            // field, the type of the list shown.
            int filmID = Integer.parseInt(v.getTag().toString());

            // The bundle carries the type of the list shown and the tapped film's ID to devlist.
            Bundle b = new Bundle();
            b.putInt("filmType", filmType);
            b.putInt("filmID", filmID);

            Intent intent = new Intent(getApplicationContext(), devlist.class);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    };

    /* the list of favorites that user has */
    protected void refreshFavsList() {

        // Eleven parallel lists, one per column, filled together so that index i in each one
        // describes the same favourite.
        ArrayList<String> arFavIDs = new ArrayList<String>();
        ArrayList<String> arFavNames = new ArrayList<String>();
        ArrayList<String> arFavFilmNames = new ArrayList<String>();
        ArrayList<String> arFavFilmTypes = new ArrayList<String>();
        ArrayList<String> arFavFilmISOs = new ArrayList<String>();
        ArrayList<String> arFavDevNames = new ArrayList<String>();
        ArrayList<String> arFavDilus = new ArrayList<String>();
        ArrayList<String> arFavDiluVolumes = new ArrayList<String>();
        ArrayList<String> arFavDevTimeAs = new ArrayList<String>();
        ArrayList<String> arFavDevTimeBs = new ArrayList<String>();
        ArrayList<String> arFavDevTemps = new ArrayList<String>();

        // SQL Query to get favorites
        favDB.open();
        // Columns are read by position: 0 ID, 1 name, 2 film name, 3 ISO, 4 film type, 5
        // developer, 6 dilution, 7 volume, 8 temperature, 9 time A, 10 time B. Any change to the
        // column order of getAllFavs must be matched here.
        Cursor c = favDB.getAllFavs();
        c.moveToFirst();

        // For an empty cursor, isAfterLast is already true after moveToFirst, so the loop is
        // skipped and the adapter gets empty arrays.
        if (!c.isAfterLast()){
            do {
                arFavIDs.add(c.getString(0));
                arFavNames.add(c.getString(1));
                arFavFilmNames.add(c.getString(2));
                arFavFilmISOs.add(c.getString(3));
                arFavFilmTypes.add(c.getString(4));
                arFavDevNames.add(c.getString(5));
                arFavDilus.add(c.getString(6));
                arFavDiluVolumes.add(c.getString(7));
                arFavDevTemps.add(c.getString(8));
                arFavDevTimeAs.add(c.getString(9));
                arFavDevTimeBs.add(c.getString(10));


            } while(c.moveToNext());
        }
        // The cursor and the store are closed before the views are built, since only the copied
        // strings are used afterwards.
        c.close();
        favDB.close();

        String[] arrTempFavIDs = arFavIDs.toArray(new String[arFavIDs.size()]);
        String[] arrTempFavNames = arFavNames.toArray(new String[arFavNames.size()]);
        String[] arrTempFavFilmNames = arFavFilmNames.toArray(new String[arFavFilmNames.size()]);
        String[] arrTempFavFilmISOs = arFavFilmISOs.toArray(new String[arFavFilmISOs.size()]);
        String[] arrTempFavFilmTypes = arFavFilmTypes.toArray(new String[arFavFilmTypes.size()]);
        String[] arrTempFavDevNames = arFavDevNames.toArray(new String[arFavDevNames.size()]);
        String[] arrTempFavDilus = arFavDilus.toArray(new String[arFavDilus.size()]);
        String[] arrTempFavDiluVolumes = arFavDiluVolumes.toArray(new String[arFavDiluVolumes.size()]);
        String[] arrTempFavDevTemps = arFavDevTemps.toArray(new String[arFavDevTemps.size()]);
        String[] arrTempFavDevTimeAs = arFavDevTimeAs.toArray(new String[arFavDevTimeAs.size()]);
        String[] arrTempFavDevTimeBs = arFavDevTimeBs.toArray(new String[arFavDevTimeBs.size()]);


        // A new ListView is built on each call, so the old one is dropped; callers add lvFavs to
        // the layout after this method returns.
        lvFavs = new ListView(getApplicationContext());
        lvFavs.setFastScrollEnabled(true);
        lvFavs.setAdapter(new myFavsListAdapter(arrTempFavIDs, arrTempFavNames, arrTempFavFilmNames, arrTempFavFilmISOs, arrTempFavFilmTypes, arrTempFavDevNames, arrTempFavDilus, arrTempFavDiluVolumes, arrTempFavDevTemps, arrTempFavDevTimeAs, arrTempFavDevTimeBs));
        lvFavs.setOnItemClickListener(favsOnItemClickListener);
    }

    /* adapter for the list of favorite times, with a delete button on each row */
    class myFavsListAdapter extends ArrayAdapter {

        /**
         * Parallel arrays from refreshFavsList, all read at the same position.
         */
        String[] arrTempFavIDs;
        String[] arrTempFavNames;
        String[] arrTempFavFilmNames;
        String[] arrTempFavFilmISOs;
        String[] arrTempFavFilmTypes;
        String[] arrTempFavDevNames;
        String[] arrTempFavDilus;
        String[] arrTempFavDiluVolumes;
        String[] arrTempFavDevTemps;
        String[] arrTempFavDevTimeAs;
        String[] arrTempFavDevTimeBs;

        myFavsListAdapter(String[] _arrTempFavIDs, String[] _arrTempFavNames, String[] _arrTempFavFilmNames, String[] _arrTempFavFilmISOs, String[] _arrTempFavFilmTypes, String[] _arrTempFavDevNames, String[] _arrTempFavDilus, String[] _arrTempFavDiluVolumes, String[] _arrTempFavDevTemps, String[] _arrTempFavDevTimeAs, String[] _arrTempFavDevTimeBs) {
            // The names array is the one passed to ArrayAdapter, so its length sets the row count;
            // every other array must be at least as long.
            super(getApplicationContext(), R.layout.favrow, _arrTempFavNames);
            this.arrTempFavIDs = _arrTempFavIDs;
            this.arrTempFavNames = _arrTempFavNames;
            this.arrTempFavFilmNames = _arrTempFavFilmNames;
            this.arrTempFavFilmISOs = _arrTempFavFilmISOs;
            this.arrTempFavFilmTypes = _arrTempFavFilmTypes;
            this.arrTempFavDevNames = _arrTempFavDevNames;
            this.arrTempFavDilus = _arrTempFavDilus;
            this.arrTempFavDiluVolumes = _arrTempFavDiluVolumes;
            this.arrTempFavDevTemps = _arrTempFavDevTemps;
            this.arrTempFavDevTimeAs = _arrTempFavDevTimeAs;
            this.arrTempFavDevTimeBs = _arrTempFavDevTimeBs;
        }

        /**
         * Builds each row from scratch, converting units according to the settings in force when
         * the row is drawn.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            Resources r = getResources();
            View favrow = inflater.inflate(R.layout.favrow, parent, false);

            //check settings for temperature scale (default c)
            SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Read again for every row, so a scale changed in settings takes effect on the next
            // redraw; the defaults c and m apply only when the key is missing.
            String tempScale = defPrefs.getString("setTemperatureScale","c");
            String volScale = defPrefs.getString("setVolumeScale", "m");

            TextView tvFav1 = (TextView)favrow.findViewById(R.id.tvFav1);
            TextView tvFav2 = (TextView)favrow.findViewById(R.id.tvFav2);
            TextView tvFav3 = (TextView)favrow.findViewById(R.id.tvFav3);
            TextView tvFav4 = (TextView)favrow.findViewById(R.id.tvFav4);

            ImageView ivDeleteFav = (ImageView) favrow.findViewById(R.id.ivFavItemDelete);
            // The delete icon carries the favourite ID as its tag, which deleteFavOnClick reads
            // when the icon is tapped.
            ivDeleteFav.setTag(arrTempFavIDs[position]);
            ivDeleteFav.setOnClickListener( deleteFavOnClick(ivDeleteFav, this) );

            tvFav1.setText(arrTempFavNames[position]);

            String filmTypeString;

            // A stored film type of "0" shows as 35mm and "1" as 120; any other value shows as
            // Sheet.
            if (arrTempFavFilmTypes[position].equals("0")) {
                filmTypeString = "(35mm)";
            } else if (arrTempFavFilmTypes[position].equals("1")) {
                filmTypeString = "(120)";
            } else {
                filmTypeString = "(Sheet)";
            }

            tvFav2.setText(arrTempFavFilmNames[position] + " " + filmTypeString + " " + r.getString(R.string.text_at) + " ISO " + arrTempFavFilmISOs[position]);

            // Used for both the ounce and the Fahrenheit values: one decimal place, a grouping
            // separator and at least one integer digit.
            DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
            String volString;

            // The stored volume is treated as millilitres; scale "o" converts at 0.0338 oz per ml,
            // so 500 becomes "16.9 oz". Any other scale shows the stored number followed by ml.
            if (volScale.equals("o")){
                double volInOz = (Double.parseDouble(arrTempFavDiluVolumes[position]) * 0.0338);
                volString = oneDigit.format(volInOz) + " oz";
            } else {
                volString = arrTempFavDiluVolumes[position] + " ml";
            }

            tvFav3.setText(arrTempFavDevNames[position] + " (" + arrTempFavDilus[position] + ") " + volString);

            // Each time is split by 60 into minutes and seconds, with the seconds padded to two
            // digits by "#00". Example: A 390 with B 0 gives "6:30"; A 390 with B 65 gives "6:30 +
            // 1:05".
            DecimalFormat formatter = new DecimalFormat("#00");
            String devTimeString;

            if (arrTempFavDevTimeBs[position].equals("0")){
                int devTimeA = Integer.parseInt(arrTempFavDevTimeAs[position]);
                devTimeString = devTimeA/60 + ":" + formatter.format(devTimeA % 60);
            } else {
                int devTimeA = Integer.parseInt(arrTempFavDevTimeAs[position]);
                int devTimeB = Integer.parseInt(arrTempFavDevTimeBs[position]);
                devTimeString = (devTimeA/60 + ":" + formatter.format(devTimeA % 60) + " + " + devTimeB/60 + ":" + formatter.format(devTimeB % 60));
            }

            String devTempString;

            // The stored temperature is treated as Celsius; scale "f" converts with 1.8 × t + 32,
            // so 20 becomes "68.0°F". In Celsius the stored text is shown as it is, without
            // formatting.
            if (tempScale.equals("f")) {
                double devTemp = Double.parseDouble(arrTempFavDevTemps[position]);
                devTemp = (1.8*devTemp) + 32;
                devTempString = oneDigit.format(devTemp) + "\u00B0F";
            } else {
                devTempString = arrTempFavDevTemps[position] + "\u00B0C";
            }

            tvFav4.setText(devTimeString + " " + r.getString(R.string.settings_minutes) + " " + r.getString(R.string.text_at) + " " + devTempString);

            //set tag for item
            favrow.setTag(arrTempFavIDs[position]);
            return favrow;
        }

        /* delete favorites (yes/no) */
        View.OnClickListener deleteFavOnClick(final ImageView imageView, final myFavsListAdapter ad) {
            // The listener reads the icon's tag only when it is tapped and stores it in
            // favToDelete; dialogClickListener uses that value once a button in the dialog is
            // chosen.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favToDelete = Integer.parseInt(imageView.getTag().toString());

                    AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                    builder.setTitle("Confirm");
                    builder.setMessage("Are you sure you want to delete this favorite time?").setPositiveButton("Yes!", dialogClickListener)
                            .setNegativeButton("Nevermind", dialogClickListener).show();

                }
            };
        }

    }

    /* refresh the list of films from database */
    protected void refreshFilmList(int theType) {


        // Each film is kept as an ID-and-name pair so that sorting keeps the two together.
        ArrayList<HashMap<String, String>> arFilmsIds = new ArrayList<HashMap<String, String>>();

        db.openDataBase();

        Cursor c;
        // Type 0 queries 35mm, 1 queries 120, and any other value queries sheet film, matching the
        // button showMDC highlights.
        if (theType == 0){
            c = db.getFilms35mm();
        } else if (theType == 1) {
            c = db.getFilms120();
        } else {
            c = db.getFilmsSheet();
        }

        c.moveToFirst();


        if (!c.isAfterLast()){
            do {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("ID", c.getString(0));
                item.put("name", c.getString(1));
                arFilmsIds.add(item);
            } while(c.moveToNext());


        }
        c.close();
        db.close();

        // The films are sorted with InternalNumberComparator before display, so the row order
        // follows that comparator rather than the query.
        Collections.sort(arFilmsIds, new InternalNumberComparator());

        // After sorting, the pairs are split back into parallel arrays; index i in both arrays is
        // the same film.
        String[] arrTempFilms = new String[arFilmsIds.size()];
        String[] arrTempFilmIDs = new String[arFilmsIds.size()];

        for(int i=0; i < arFilmsIds.size(); i++) {
            HashMap<String, String> item = arFilmsIds.get(i);
            arrTempFilms[i] = item.get("name");
            arrTempFilmIDs[i] = item.get("ID");
        }

        // A new list is built on each call; showMDC adds it to the body after this method returns.
        lvFilms = new ListView(getApplicationContext());
        lvFilms.setFastScrollEnabled(true);
        lvFilms.setAdapter(new myFilmListAdapter(arrTempFilms, arrTempFilmIDs));
        lvFilms.setOnItemClickListener(filmsOnItemClickListener);
    }

    /* create individual films names that show up in list and set tag */
    class myFilmListAdapter extends ArrayAdapter {
        /**
         * Row labels and film IDs, paired by index.
         */
        String[] arrTextValues;
        String[] arrIDValues;
        myFilmListAdapter(String[] _arrTextValues, String[] _arrIDValues) {
            super(getApplicationContext(), R.layout.row, _arrTextValues);
            this.arrTextValues = _arrTextValues;
            this.arrIDValues = _arrIDValues;
        }

        /**
         * Inflates a new row for each position; the ID tag is what filmsOnItemClickListener parses
         * when the row is tapped.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, parent, false);
            TextView label = (TextView)row.findViewById(R.id.label);

            label.setText(arrTextValues[position]);
            row.setTag(arrIDValues[position]);
            return row;
        }
    }
}
