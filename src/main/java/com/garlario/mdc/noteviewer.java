/*
 * Displays a note title and body passed in as the noteTitle and noteBody string extras, and closes
 * when the back image is tapped.
 */
package com.garlario.mdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class noteviewer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.noteviewer);

		// The starting intent must carry extras, since getExtras() is null otherwise.
		Bundle b = getIntent().getExtras();
		TextView tvNoteTitle = (TextView) findViewById(R.id.tvNoteTitle);
		TextView tvNoteBody = (TextView) findViewById(R.id.tvNoteBody);
		tvNoteTitle.setText(b.getString("noteTitle"));
		tvNoteBody.setText(b.getString("noteBody"));
	}

	public void myClickHandler(View view) {
		switch (view.getId()) {
		case R.id.ivNoteBack:
			finish();
			break;
		}
	}

}
