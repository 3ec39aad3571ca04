package com.garvalio.werewolf.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens. The subclass supplies its layout and tells whether it shows the
 * toolbar and which screens are its parents.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		if(isToolbarEnabled()) {
			Toolbar toolbar = findViewById(R.id.toolbar);
			if(toolbar != null) {
				setSupportActionBar(toolbar);
				// The up arrow shows only where a parent screen can be reached.
				getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes to the nearest parent, the first class of getParentClassNamesArray.
		String[] parents = getParentClassNamesArray();
		if(item.getItemId() == android.R.id.home && parents.length > 0) {
			try {
				Intent parentIntent = new Intent(this, Class.forName(parents[0]));
				parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(parentIntent);
				finish();
				return true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/** Subclasses extend this to load their ads once the screen has settled. */
	public void onDelayedAdLoad() {
	}

	protected void setToolbarTitle(int titleId) {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}

	/** Sets the subclass's layout as the content view. */
	protected abstract void setContentView();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/** The class names of the parent screens, the nearest first; public so helpers can read it. */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();
}
