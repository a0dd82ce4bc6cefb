/*
 * Lists audio tracks and hands the chosen one to a TrackListPresenter taken from TrackListCache.
 * The presenter is attached in onStart, detached and dropped in onStop, and drives the screen
 * through the FileSelectionCallbacks methods: loading state, list creation, refreshes, error
 * toasts and launching intents. An action-bar search field filters the list adapter as its text
 * changes. Results for request code 100 are resolved in onActivityResult to either a Track or a
 * raw path. Back must be pressed twice within five seconds to quit.
 */
package com.fendetix.mcutter.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tapjoy.TapjoyConnect;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.activities.browser.FileSelectionCallbacks;
import com.fendetix.mcutter.activities.browser.TrackListCache;
import com.fendetix.mcutter.activities.browser.TrackListPresenter;
import com.fendetix.mcutter.billing.MediaLibrary;
import com.fendetix.mcutter.billing.Track;
import com.fendetix.mcutter.billing.formats.AudioFormats;
import com.fendetix.mcutter.util.ActivityBinder;
import com.fendetix.mcutter.util.FontHelper;

public class FileSelectionActivity extends BaseSherlockActivity implements
		TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		TextView.OnEditorActionListener, MenuItem.OnActionExpandListener, FileSelectionCallbacks {

	/**
	 * True while the search action view is expanded; item clicks and the back key collapse it
	 * first.
	 */
	private boolean searchExpanded = false;
	private EditText searchField;
	private MenuItem addFileItem;
	private MenuItem searchItem;
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Set only by showFileList, so notifyListChanged and item clicks expect the list to have been
	 * shown already.
	 */
	FileListAdapter adapter;
	/**
	 * Set by the first back press and cleared by resetQuitPending five seconds later; while true,
	 * the next back press quits.
	 */
	volatile boolean quitPending = false;
	/**
	 * Non-null only between onStart and onStop.
	 */
	TrackListPresenter fileSource;

	private void hideKeyboard(View v) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public final Context getContext() {
		return this;
	}

	@Override
	public final void launchIntent(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left,
				R.anim.slide_out_right_to_left);
	}

	public void afterTextChanged(Editable s) {
	}

	@Override
	public final void showFileList() {
		adapter = new FileListAdapter(this);
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public final void notifyListChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void showDeleteError() {
		Toast.makeText(
				this,
				getResources().getString(R.string.action_delete_error),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void refreshItemStates() {
		// Only the visible rows exist as child views.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			// Each row view carries its FileRowHolder as its tag, and the holder gives back the
			// Track that row shows.
			FileRowHolder holder = (FileRowHolder) child.getTag();
			Track item = holder.getItem();
			// runOnUiThread runs the update at once on the main thread and queues it from any
			// other thread.
			runOnUiThread(new FileItemUpdateRunnable(this, holder, item));
		}
	}

	@Override
	public final void showExternalFileError() {
		Toast.makeText(
				this,
				getResources().getString(
						R.string.external_file_manager_selection_error),
				Toast.LENGTH_SHORT).show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 100 is handled; any other code, or a result other than RESULT_OK, is
		// ignored.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (intent != null) {
					uri = intent.getData();
				}
				String path = null;
				if (uri != null) {
					path = uri.getPath();
				}

				// A pick action is resolved through MediaLibrary to a Track. With a presenter
				// attached, the presenter opens it. Without one, a playable track goes straight to
				// MainActivity with its display name and source type as extras.
				if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_PICK)) {
					Track item = MediaLibrary.getTrackFromUri(this, uri);
					if (item != null) {
						if (fileSource != null) {
							fileSource.openItem(item);
						} else {
							if (TrackListPresenter.isPlayable(item.getPath())) {
								Intent mainIntent = new Intent(getContext(),
										MainActivity.class);
								mainIntent.setData(Uri.parse(item.getPath()));
								mainIntent.putExtra("extra.display.name",
										item.getDisplayName());
								mainIntent.putExtra("extra.item.type",
										item.getSourceType());
								launchIntent(mainIntent);
							} else {
								showExternalFileError();
							}
						}
						// Returning here means the path-based handling below runs only when there
						// was no pick action or MediaLibrary gave no Track.
						return;
					}
				}

				// The path is lowercased before the format check, so an extension such as ".MP3"
				// is tested as ".mp3". A supported path must also pass isPlayable before
				// MainActivity starts, this time with no extras and no slide animation.
				if (path != null && AudioFormats.isSupported(path.toLowerCase())) {
					if (TrackListPresenter.isPlayable(path)) {
						Intent pathIntent = new Intent(this, MainActivity.class);
						pathIntent.setData(Uri.parse(path));
						startActivity(pathIntent);
					} else {
						showExternalFileError();
					}
				} else {
					// Same message as showExternalFileError, shown when the intent or its path is
					// missing or the format is unsupported.
					Toast.makeText(
							this,
							getResources().getString(
									R.string.external_file_manager_selection_error),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}

	/**
	 * Ends the five-second window in which a second back press quits.
	 */
	static void resetQuitPending(FileSelectionActivity activity) {
		activity.quitPending = false;
	}

	public void onBackPressed() {
		// Requires a second back press within five seconds to quit.
		if (!quitPending) {
			Toast.makeText(this, R.string.main_press_again_to_quit,
					Toast.LENGTH_SHORT).show();
			quitPending = true;
			// The Handler is created on the main thread, where back presses arrive, so the reset
			// runs there too.
			new Handler().postDelayed(new QuitPendingResetRunnable(this),
					5000);
		} else {
			super.onBackPressed();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getResources().getString(R.string.select_file);
		getSupportActionBar().setTitle(
				FontHelper.spannableTitle(this, title, "fonts/Roboto-Light.ttf"));
		setContentView(R.layout.activity_file_selection);
		ActivityBinder.bind(this);
		TapjoyConnect.requestTapjoyConnect(this,
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");
		listView = (ListView) findViewById(R.id.listview_file_selection);
		progressBar = (ProgressBar) findViewById(R.id.progress_loading_files);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.menu_file_selection, menu);
		addFileItem = menu.findItem(R.id.menu_add_file);
		addFileItem.setOnMenuItemClickListener(new ExternalFileManagerListener(
				this));
		searchItem = menu.findItem(R.id.menu_search);
		searchItem.setOnActionExpandListener(this);
		// The menu resource must give the search item an EditText action view, because it is cast
		// here and used as the search field.
		searchField = (EditText) searchItem.getActionView();
		searchField.setTypeface(FontHelper.typeface(this,
				"fonts/Roboto-Light.ttf"));
		searchField.addTextChangedListener(this);
		searchField.setOnEditorActionListener(this);
		return true;
	}

	/**
	 * Any editor action hides the keyboard and moves focus to the search view. Returning false
	 * leaves the default action handling in place.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		hideKeyboard(v);
		View view = searchItem.getActionView();
		view.requestFocus();
		return false;
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if (searchExpanded) {
			// collapseActionView triggers onMenuItemActionCollapse, which clears the filter when
			// the list is showing.
			searchItem.collapseActionView();
			searchExpanded = false;
		}
		// Positions at or beyond the adapter's count are ignored.
		if (position < adapter.getCount()) {
			Track item = (Track) adapter.getItem(position);
			fileSource.openItem(item);
		}
	}

	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		builder.setCustomTitle(null);
		// The listener is given the pressed row's position, so the chosen entry from
		// filelist_actions applies to that row.
		builder.setItems(R.array.filelist_actions,
				new FileActionDialogListener(this, position));
		builder.create().show();
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, back only collapses the search and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchExpanded) {
			searchItem.collapseActionView();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Collapse and expand are both refused while the progress bar shows, which is before
		// showFileList has set the adapter. Returning false keeps the action view as it is.
		if (progressBar.getVisibility() != View.VISIBLE) {
			View v = item.getActionView();
			hideKeyboard(v);
			adapter.getFilter().filter(null);
			addFileItem.setVisible(true);
			// Clearing the text also triggers onTextChanged, which filters with null once more.
			searchField.setText("");
			searchExpanded = false;
			return true;
		} else {
			return false;
		}
	}

	public boolean onMenuItemActionExpand(MenuItem item) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			return false;
		} else {
			EditText v = searchField;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.SHOW_IMPLICIT);
			v.requestFocus();
			// The add-file item is hidden while searching and shown again on collapse.
			addFileItem.setVisible(false);
			searchExpanded = true;
			return true;
		}
	}

	protected void onStart() {
		super.onStart();
		ActivityBinder.bind(this);
		// A presenter is fetched on each start and detached in onStop, so its callbacks reach this
		// activity only while it is started.
		fileSource = TrackListCache.get();
		fileSource.attach(this);
	}

	protected void onStop() {
		super.onStop();
		fileSource.detach();
		fileSource = null;
		ActivityBinder.bind(this);
		ActivityBinder.unbind();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering waits until an adapter is set; empty text clears the filter by passing null
		// instead of an empty sequence.
		if (listView.getAdapter() != null) {
			if (s.length() > 0) {
				adapter.getFilter().filter(s);
			} else {
				adapter.getFilter().filter(null);
			}
		}
	}

}
