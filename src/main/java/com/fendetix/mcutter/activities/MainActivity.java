/*
 * Screen for trimming one audio file. It reads a file path and an item type from the launching
 * intent, starts loading the artwork and asks the shared TrimPlayer to load the file. Once the
 * player reports ready, it reveals the waveform and the selection markers. The player calls back
 * through PlaybackListener (progress, title, ready, complete, error), drag gestures reach the
 * waveform through DragListener, and ProManager reports pro changes through onProChanged. Playback
 * of the selected range is driven by the play button and a ticker runnable on the shared handler.
 * Listeners and the player are attached in onStart and released in onStop, so that pair must stay
 * balanced.
 */
package com.fendetix.mcutter.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import asia.ivity.android.marqueeview.MarqueeView;

import com.actionbarsherlock.internal.widget.CapitalizingButton;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.InterstitialAd;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.util.ArtworkCache;
import com.fendetix.mcutter.util.FontHelper;
import com.fendetix.mcutter.billing.MediaLibrary;
import com.fendetix.mcutter.billing.ProListener;
import com.fendetix.mcutter.billing.ProManager;
import com.fendetix.mcutter.billing.Track;
import com.fendetix.mcutter.activities.browser.PlaybackListener;
import com.fendetix.mcutter.activities.browser.TrimPlayer;
import com.fendetix.mcutter.view.ArtworkTask;
import com.fendetix.mcutter.view.ArtworkTaskFactory;
import com.fendetix.mcutter.view.AsyncDrawable;
import com.fendetix.mcutter.view.DragEvent;
import com.fendetix.mcutter.view.DragListener;
import com.fendetix.mcutter.view.PlayheadListener;
import com.fendetix.mcutter.view.TimelineView;
import com.fendetix.mcutter.view.WaveformImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MainActivity extends BaseSherlockActivity implements View.OnClickListener, ProListener, PlaybackListener, DragListener {

	private static final String FONT_RESOURCE_NORMAL_TITLE = "fonts/Roboto-Light.ttf";
	
	/**
	 * Last loaded fraction, used as the baseline in onProgress; onStart resets it to 0 for each
	 * new load, and onProgress itself only reads it.
	 */
	double lastProgress;
	
	private ImageView artistImage;
	
	ImageButton playButton;
	
	ImageButton pauseButton;
	
	private ImageButton repeatButton;
	
	private ImageButton saveButton;
	
	ImageView beginningMarker;
	
	ImageView endingMarker;
	
	WaveformImageView waveformView;
	
	private AudioManager audioManager;
	
	TextView beginningTimeText;
	
	TextView endingTimeText;
	
	/**
	 * Runnable that advances the played frame during playback. It is kept so stopPlayback and
	 * onComplete can remove it from the handler, and it stays null until play is first pressed.
	 */
	private Runnable playbackTicker;
	
	DragEvent dragEvent;
	
	private String filePath;
	
	private ArtworkTask loader;
	
	TrimPlayer playbackController;
	
	/**
	 * True when the intent carried a non-empty display name; onTitle then leaves the title text
	 * alone, so the player's title cannot overwrite it.
	 */
	private boolean titleOverridden;

	Dialog dialog;
	
	private TextView trackInfoText;
	
	private MenuItem buyProMenuItem;
	
	private SmoothProgressBar progressBar;
	
	private Menu optionsMenu;
	
	/**
	 * Saved selection in frames. -1 means none, and onReady then keeps the waveform's default
	 * range; finish resets both values to -1.
	 */
	int selectionStart = -1;
	
	int selectionEnd = -1;
	
	/**
	 * These receive marker position changes from the waveform. They are attached in onCreate and
	 * again in onStart, because onStop clears the waveform's listeners.
	 */
	final PlayheadListener beginningListener = new BeginningPlayheadListener(this);
	
	final PlayheadListener endingListener = new EndingPlayheadListener(this);
	
	/**
	 * Loop toggle shared by the player and the repeat button's selected state; reset to false in
	 * onStart.
	 */
	boolean repeating;
	
	InterstitialAd adInterstitial;
	
	/**
	 * Handler created on the UI thread together with the activity; the playback ticker is posted
	 * to it, so stopping playback removes the ticker from here.
	 */
	final Handler handler = new Handler();
	
	/**
     * Set Pro options menu item visiblity according to current pro status
     */
	final void updateBuyProVisibility() {
	    // The menu item exists only after onCreateOptionsMenu, so calls made before that do
	    // nothing.
	    if (buyProMenuItem != null) {
		    if (ProManager.from(this).isPro()) {
		        buyProMenuItem.setVisible(false);	    	
		    	
		    } else {
		    	buyProMenuItem.setVisible(true);
		    }
	    }
	}
	
	/**
     * Stop playback and switch the pause button back to the play button.
     */
	final void stopPlayback() {
    	if (playbackTicker != null) { // stop the playback ticker
    		handler.removeCallbacks(playbackTicker);
    	}
    	
		// -1 clears the played-frame indicator on the waveform.
		waveformView.setPlayedFrame(-1);
    	playbackController.pause();
		// Swap the buttons so that only one of play and pause is visible and accepts taps.
		pauseButton.setVisibility(View.INVISIBLE);
		pauseButton.setEnabled(false);
		
		playButton.setVisibility(View.VISIBLE);
		playButton.setEnabled(true);
	}
	
	@Override
	public final void onProChanged() {
		// The update goes through runOnUiThread, so this callback never touches views directly,
		// whatever thread it arrives on.
		runOnUiThread(new MainUpdateRunnable(this));
	}

	/**
     * Report loading progress on the UI thread when it advanced by more than a tenth or is complete.
     * @param value Loaded fraction
     */
	@Override
    public final void onProgress(double value) {
        // Throttles UI updates. With lastProgress 0, a value of 0.05 posts nothing, 0.15 posts an
        // update, and 1 always posts so that completion is never dropped.
        if (value - lastProgress > 0.1 || value == 1) {
        	runOnUiThread(new ProgressUpdateRunnable(this, value));
        }
    }

	/**
     * Set top text with [title] unless a display name was passed in the intent.
     * @param t Text we want to display on the top
     */
	@Override
	public final void onTitle(String t) {
    	if (!titleOverridden) {
    		trackInfoText.setText(t);
    	}
	}

	/**
	 * React on finger dragging on waveform image view and change state based on that input
	 * @param event Drag event that holds info about distances etc
	 */
	@Override
	public final boolean onDrag(DragEvent event) {
		// Drag start, move and end are passed unchanged to the waveform view; this activity keeps
		// no drag state of its own.
		return waveformView.onDrag(event);
	}

	/**
	 * React on the completion of the playback, change button visibilities
	 */
	@Override
	public final void onComplete() {
		// Same teardown as stopPlayback, except that the player is not paused, because it has
		// already finished.
		if (playbackTicker != null) { // stop the playback ticker
    		handler.removeCallbacks(playbackTicker);
    	}
    	
		waveformView.setPlayedFrame(-1);
    	
		pauseButton.setVisibility(View.INVISIBLE);
		pauseButton.setEnabled(false);
		playButton.setVisibility(View.VISIBLE);
		playButton.setEnabled(true);
	}

		
	/**
	 * React on dragging initialization on waveform image view
	 */
	@Override
	public final boolean onDragStart(DragEvent event) {
		return waveformView.onDragStart(event);
	}

	/**
	 * React on the load of the main controller, show waveform ui elements
	 */
	@Override
	public final void onReady() {
        
		// Reveals the markers, time labels and waveform, enables the buttons and hides the
		// progress bar that was shown during loading.
		setControlsVisible(true);

        int startFrame = this.selectionStart;
        int endFrame = this.selectionEnd;
        // Any failure while giving the cutter to the waveform, applying the saved range or
        // refreshing ends in onError, which closes the screen.
        try {
			waveformView.setSoundFile(playbackController.getCutter());
			
			if (startFrame >= 0 && endFrame >= 0) // We have passed saved values, otherwise will have default values
				waveformView.setSelectedRange(startFrame, endFrame);
			
	        waveformView.refresh();	         
		} catch (Exception e) {
			onError();			
		}
	}

	/**
	 * React on the end of the dragging event
	 */
	@Override
	public final void onDragEnd(DragEvent event) {
		waveformView.onDragEnd(event);
	}

	@Override
	public final void onError() {
        // Shows the file-selection error and closes the activity; finish also resets the selection
        // and may show an interstitial.
        Toast.makeText(this, 
        		getResources().getString(R.string.external_file_manager_selection_error), 
        		Toast.LENGTH_SHORT).show();
        
        this.finish();
	}
	
	/**
	* Show or hide waveform selection ui and controls; the progress bar is shown while they are hidden
	*/
	private void setControlsVisible(boolean isVisible) {       	
		this.beginningMarker.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		this.endingMarker.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		this.beginningTimeText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		this.endingTimeText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		
		this.repeatButton.setEnabled(isVisible);
		this.playButton.setEnabled(isVisible);
		this.saveButton.setEnabled(isVisible);
		this.waveformView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		// The progress bar is the inverse of everything else, so either the loading indicator or
		// the editing UI is visible, never both.
		this.progressBar.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Make every given view visible.
	 */
	static void showViews(View[] views) {
		// Only views that are not already visible are changed.
		for (View view : views) {
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handle exit of the activity, perform cleanup etc before activity is destroyed.
	 */
	@Override
    public void finish() {
		super.finish();
		
		// Forget the saved selection, so the next session starts with the waveform's default
		// range.
		selectionStart = -1;
		selectionEnd = -1;
		overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
		
		// Display interstitial when finishing activity if we are not pro
		if (!ProManager.from(MainActivity.this).isPro()) {				
			// The ad is shown only if it has already finished loading; nothing waits for it here.
			if (adInterstitial != null && adInterstitial.isLoaded()) {
				adInterstitial.show();
			}
		}
    }
	
	@Override
	public void onClick(View v) {
		// Every tap gives haptic feedback before the view id decides the action.
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		switch (v.getId()) {
			case R.id.main_repeat:
				// The toggle is applied to both the player and the button's selected state, so the
				// two stay in step.
				repeating = !repeating;			
				playbackController.setLooping(repeating);
				repeatButton.setSelected(repeating);
				
				break;
			case R.id.main_save:
				// The dialog field holds only one dialog; an open one is dismissed before a new
				// one replaces it.
				if (dialog != null && dialog.isShowing()) 
					dialog.dismiss();
				
				dialog = new Dialog(MainActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // this hides top bar with app name etc
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View someView = inflater.inflate(R.layout.dialog_save, null); // inflate views
				dialog.setContentView(someView); // set dialog content from inflated view
				
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent dialog background
				
				Spinner types = (Spinner) someView.findViewById(R.id.save_type);
				
				// Save types come from a string array resource, and the dropdown rows use the
				// app's own item layout.
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MainActivity.this, R.array.dialog_save_types, android.R.layout.simple_spinner_item);
				
				adapter.setDropDownViewResource(R.layout.spiner_list_item);
				types.setAdapter(adapter);
				// Preselects the second save type. Done before the listener is set, since the
				// listener colours the spinner's first child, which exists only once laid out.
				types.setSelection(1);
				types.setOnItemSelectedListener(new SpinnerColorListener(this));
				
				TextView headerTitle = (TextView) someView.findViewById(R.id.save_title_header);
				headerTitle.setTypeface(FontHelper.typeface(MainActivity.this, FONT_RESOURCE_NORMAL_TITLE));
				
				TextView typesHeader = (TextView) someView.findViewById(R.id.save_type_header);
				typesHeader.setTypeface(FontHelper.typeface(MainActivity.this, FONT_RESOURCE_NORMAL_TITLE));
				
				EditText titleInput = (EditText) someView.findViewById(R.id.save_title);
				titleInput.setTypeface(FontHelper.typeface(MainActivity.this, FONT_RESOURCE_NORMAL_TITLE));
				// Look up the track by its path to prefill the title; a path with no track falls
				// back to "untitled".
				Track track = MediaLibrary.getTrackFromPath(MainActivity.this, filePath);				
				
				titleInput.setText(track != null ? track.getTitle() : "untitled");
				
				ImageButton saveButton = (ImageButton) someView.findViewById(R.id.save_button);
				// The listener receives the spinner and the title field, so it can read the chosen
				// type and the name when tapped.
				saveButton.setOnClickListener(new SaveClickListener(this, types, titleInput));				
				
				dialog.show();
				break;
			case R.id.main_play:
				try {
					try {
						// The ticker starts from the selection's start frame, while the player
						// gets the start in milliseconds plus the frame range.
						int currentStart = waveformView.getSelectionStart();
						playbackTicker = new PlaybackTickRunnable(this, currentStart);
						
						playbackController.playSegment(waveformView.getSelectionStartMs(), waveformView.getSelectionStart(), waveformView.getSelectionEnd());
						
						playButton.setVisibility(View.INVISIBLE);
						playButton.setEnabled(false);
						
						pauseButton.setVisibility(View.VISIBLE);
						pauseButton.setEnabled(true);
						
						// The ticker is posted only after playSegment returns, so if it throws,
						// the play button stays showing and no ticker runs.
						handler.post(playbackTicker);
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				break;
			case R.id.main_pause:
				// Pause goes through stopPlayback, so the ticker and the played frame are cleared
				// as well.
				stopPlayback();
				
			    break;    
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		// The action bar title is the app label, resolved from the application info and set in the
		// title font.
		String displayNameParsed = this.getResources().getString(this.getApplicationInfo().labelRes);	
		
		getSupportActionBar().setTitle(FontHelper.spannableTitle(this, displayNameParsed, FONT_RESOURCE_NORMAL_TITLE));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_main);	
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		final MarqueeView timeline = (MarqueeView) findViewById(R.id.marquee_view);
		progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
		artistImage = (ImageView) findViewById(R.id.artist_image);
		
		artistImage.setOnClickListener(this);
		
		playButton = (ImageButton) findViewById(R.id.main_play);		
		playButton.setOnClickListener(this);
		playButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		repeatButton = (ImageButton) findViewById(R.id.main_repeat);
		repeatButton.setOnClickListener(this);
		repeatButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		saveButton = (ImageButton) findViewById(R.id.main_save);
		saveButton.setOnClickListener(this);	
		saveButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		
		pauseButton = (ImageButton) findViewById(R.id.main_pause);
		pauseButton.setOnClickListener(this);
		pauseButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		waveformView = (WaveformImageView) findViewById(R.id.waveform);
		                        
		trackInfoText = (TextView) findViewById(R.id.main_track_info);
		trackInfoText.setTypeface(FontHelper.typeface(this, FONT_RESOURCE_NORMAL_TITLE));
		
		// Buttons start disabled; setControlsVisible(true) in onReady enables them once the file
		// has loaded.
		repeatButton.setEnabled(false);
		saveButton.setEnabled(false);
		playButton.setEnabled(false);
	
		beginningMarker = (ImageView) findViewById(R.id.waveform_select_beginning);
		endingMarker = (ImageView) findViewById(R.id.waveform_select_ending);
		beginningTimeText = (TextView) findViewById(R.id.waveform_select_beginning_text);
		beginningTimeText.setTypeface(FontHelper.typeface(this, FONT_RESOURCE_NORMAL_TITLE));
		
		endingTimeText = (TextView) findViewById(R.id.waveform_select_ending_text);
		endingTimeText.setTypeface(FontHelper.typeface(this, FONT_RESOURCE_NORMAL_TITLE));
		
		waveformView.setWaveformSelectionBeginningPositionListener(beginningListener);	
		waveformView.setWaveformSelectionEndingPositionListener(endingListener);
		
		// This activity serves as both the context and the drag listener of the drag event.
		dragEvent = new DragEvent(this, this);
		
		timeline.setOnTouchListener(new TimelineTouchListener(this));
		artistImage.setOnTouchListener(new WaveformTouchListener(this));
		

		// Each marker strip passes its touches to its own detector.
		GestureDetectorCompat beginningDetector = new GestureDetectorCompat(this, new BeginningMarkerGestureListener(this));
		
		FrameLayout beginningMarkerSlideBus = (FrameLayout) findViewById(R.id.beginning_marker_slide_bus);	
		beginningMarkerSlideBus.setOnTouchListener(new BeginningMarkerTouchListener(this, beginningDetector));
		
		GestureDetectorCompat endingDetector = new GestureDetectorCompat(this, new EndingMarkerGestureListener(this));
		FrameLayout endingMarkerSlideBus = (FrameLayout) findViewById(R.id.ending_marker_slide_bus);	
		endingMarkerSlideBus.setOnTouchListener(new EndingMarkerTouchListener(this, endingDetector));
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// The menu is kept so the menu-key handler in onKeyUp can trigger the settings item.
		this.optionsMenu = menu;
	    this.getSupportMenuInflater().inflate(R.menu.menu_main, menu);
	    this.buyProMenuItem = menu.findItem(R.id.menu_buy_pro);
	    
	    // Applies the current pro status as soon as the item exists, because earlier visibility
	    // updates had no item to change.
	    this.updateBuyProVisibility();
	    
	    return super.onCreateOptionsMenu(menu);
	  } 
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {	
		View view = null;		
		// Called for each view the inflater creates. Plain TextViews and the action bar's
		// capitalizing buttons get the title font; every other name goes to the default factory.
		if ("TextView".equals(name)) {
			view = new TextView(context, attrs);
			 
	        ((TextView) view).setTypeface(FontHelper.typeface(context, FONT_RESOURCE_NORMAL_TITLE));
	        
	    } else if ("com.actionbarsherlock.internal.widget.CapitalizingButton".equals(name)) {
			view = new CapitalizingButton(context, attrs);
			
			((CapitalizingButton) view).setTypeface(FontHelper.typeface(context, FONT_RESOURCE_NORMAL_TITLE));
			
		} else {
			view = super.onCreateView(name, context, attrs);	
		}		
		
		return view;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancel the artwork task so it does not keep running after the activity is destroyed.
		if (loader != null) loader.cancel(true);
		loader = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// Volume keys always adjust the music stream and show the system volume UI, and they
		// return true to consume the event, even when nothing is playing.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				
				break;
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        	audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        	
	            break;	   
	        default:
				result = super.onKeyDown(keyCode, event);
	        	
				break;	
		}
		
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch (keyCode) {
			// The hardware menu key opens settings through the options menu instead of showing the
			// menu; the key is consumed even if the menu was never created.
			case KeyEvent.KEYCODE_MENU:
	        	if (optionsMenu != null)
	        		optionsMenu.performIdentifierAction(R.id.menu_settings, Menu.FLAG_PERFORM_NO_CLOSE);	
	        	
	        	break;	   
	        default:
			    result = super.onKeyUp(keyCode, event);
	        	
	        	break;
	    }
	       
		return result;
	}   
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Refresh the pro item's visibility on every selection, in case the status changed after
		// the menu was built.
		this.updateBuyProVisibility();
		
		switch (item.getItemId()) {
			case R.id.menu_accurate:
				// Accurate selection opens only while the waveform is visible, that is, after
				// onReady.
				if (waveformView.getVisibility() == View.VISIBLE) {
					if (dialog != null && dialog.isShowing()) 
						dialog.dismiss();
					
					dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // this hides top bar with app name etc
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					View someView = inflater.inflate(R.layout.dialog_accurate_selection, null); // inflate views
					dialog.setContentView(someView); // set dialog content from inflated view
					
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent dialog background
					
					TextView accurateTitle = (TextView) someView.findViewById(R.id.accurate_title);
					accurateTitle.setTypeface(FontHelper.typeface(this, FONT_RESOURCE_NORMAL_TITLE));
					
					EditText fromHoursTxt = (EditText) someView.findViewById(R.id.et_accurate_from_hours);
					EditText fromMinutesTxt = (EditText) someView.findViewById(R.id.et_accurate_from_minutes);
					EditText fromSecondsTxt = (EditText) someView.findViewById(R.id.et_accurate_from_seconds);
					
					EditText toHoursTxt = (EditText) someView.findViewById(R.id.et_accurate_to_hours);
					EditText toMinutesTxt = (EditText) someView.findViewById(R.id.et_accurate_to_minutes);
					EditText toSecondsTxt = (EditText) someView.findViewById(R.id.et_accurate_to_seconds);				
					
					// Each timeline groups the hours, minutes and seconds fields for one end of
					// the range.
					TimelineView fromTimeline = new TimelineView(fromHoursTxt, fromMinutesTxt, fromSecondsTxt);
					TimelineView toTimeline = new TimelineView(toHoursTxt, toMinutesTxt, toSecondsTxt);
					
					// Each end's snapper is constructed with the opposite end's timeline.
					StartPositionSnapper startSnapper = new StartPositionSnapper(MainActivity.this, toTimeline);
					EndPositionSnapper endSnapper = new EndPositionSnapper(this, fromTimeline);
																							
					fromTimeline.setSnapper(startSnapper);
					toTimeline.setSnapper(endSnapper);
					
					// The fields start at the current selection, converted from frames to seconds.
					fromTimeline.setValue(waveformView.framesToSeconds(waveformView.getSelectionStart()));
					toTimeline.setValue(waveformView.framesToSeconds(waveformView.getSelectionEnd()));
					
					ImageButton accurateApply = (ImageButton) someView.findViewById(R.id.save_button);																							
					// When tapped, the apply listener reads both timelines and their snappers.
					accurateApply.setOnClickListener(new AccurateApplyClickListener(MainActivity.this, fromTimeline, startSnapper, toTimeline, endSnapper));				
					
					dialog.show();	
					
				}
				
				break;
				
			case R.id.menu_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	
	    		break;
			case R.id.menu_buy_pro:
				startActivity(new Intent(this, BuyProActivity.class));
				overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);

				break;
			case android.R.id.home:
				// Returns early so super is not called for home; finish already requests the
				// slide-out transition, and the same one is requested again here.
				finish();
				overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);

				return result;
			
			default:
				break;
		}
	    
		// Every other item, including the ones handled above, also goes to super, and super's
		// result is returned.
		result = super.onOptionsItemSelected(item);
	    return result;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Ad loading is posted to run after onResume returns rather than inside it.
	    new Handler().post(new AdLoaderRunnable(this));
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // The artwork cache is initialised before any artwork task is created below.
	    ArtworkCache.init(this);
	    // Listeners are attached again because onStop cleared them.
	    this.waveformView.setWaveformSelectionBeginningPositionListener(beginningListener);	
	    this.waveformView.setWaveformSelectionEndingPositionListener(endingListener);
	    
	    // Per-session state is reset on every start, and the player is asked to load the path
	    // again below.
	    filePath = null;	  
	    repeating = false;	
	    titleOverridden = false;
	       
	    lastProgress = 0;
	    
	    // First try to parse intent, if we got data, retreive it, else finish activity
	    boolean isDataLoadingNeeded = this.getIntent() == null ? false : true;
	    
	    Intent intent = this.getIntent();
		Uri uncut = intent != null ? intent.getData() : null; 
	    String url = uncut != null ? uncut.getPath() : null;
		
		if (isDataLoadingNeeded) { // Intent is ok, might onl differ in data		    
		    isDataLoadingNeeded = (url == null || filePath == null || !url.equalsIgnoreCase(filePath)) ? true : false;
		    
		    if (isDataLoadingNeeded)
		    	filePath = url;
		}
		
		// A non-empty display-name extra fixes the title text for this session.
		if (this.getIntent() != null) {
			String str = intent.getStringExtra("extra.display.name");
			if (str != null && str.length() > 0) {
				trackInfoText.setText(str);
				titleOverridden = true;
			}
			
			// Item types 4, 2, 3 and 1 pick the alarm, music, notification and ringtone icons; any
			// other value keeps the layout's image.
			int type = this.getIntent().getIntExtra("extra.item.type", -1);
			if (type > 0) {
				if (type == 4)
					artistImage.setImageResource(R.drawable.ic_alarm);
				
				if (type == 2)
					artistImage.setImageResource(R.drawable.ic_music);
				
				if (type == 3)
					artistImage.setImageResource(R.drawable.ic_notification);		
				
				if (type == 1)
					artistImage.setImageResource(R.drawable.ic_ringtone);
			}
		}
		
		if (isDataLoadingNeeded) {			
		    // A missing or empty path closes the activity.
		    if (filePath == null || filePath.length() == 0)
				this.finish();
		    
		    Intent parentIntent = this.getIntent();
		    
		    // set the default icons according to the intent, alarm, music, notification, ringtone
		    Drawable defaultArtistImg = this.getResources().getDrawable(R.drawable.default_artist); 						
			// The same type codes pick the default artwork shown until the task delivers the real
			// one; other values keep the generic artist image.
			int parentIntentType = parentIntent.getIntExtra("extra.item.type", -1);		
			if (parentIntentType > 0) {
				if (parentIntentType == 4)
					defaultArtistImg = this.getResources().getDrawable(R.drawable.ic_default_alarm);
				
				if (parentIntentType == 2)
					defaultArtistImg = this.getResources().getDrawable(R.drawable.ic_default_music);
				
				if (parentIntentType == 3)
					defaultArtistImg = this.getResources().getDrawable(R.drawable.ic_default_notification);		
				
				if (parentIntentType == 1)
					defaultArtistImg = this.getResources().getDrawable(R.drawable.ic_default_ringtone);
			}
			
			ArtworkTask task = ArtworkTaskFactory.createTaskForPath(this, artistImage, filePath);		
			// AsyncDrawable wraps the default bitmap together with the task; each default drawable
			// must be a BitmapDrawable, or this cast throws.
			AsyncDrawable loaderDrawable = new AsyncDrawable(this.getResources(), ((BitmapDrawable) defaultArtistImg).getBitmap(), task);
			artistImage.setImageDrawable(loaderDrawable);
			
			// Kept so onDestroy can cancel it.
			loader = task;
			task.execute();
					
			// The editing UI stays hidden, with the progress bar showing, until onReady.
			setControlsVisible(false);					

		}
		
		// The player is a shared instance. This activity becomes its listener and starts loading
		// the current path, and the results arrive in onProgress, onTitle, onReady or onError.
		playbackController = TrimPlayer.getInstance();		
		playbackController.setListener(this);
		playbackController.setSourceAndLoad(filePath);		
		
		// Registered here and removed in onStop, so pro callbacks arrive only while the activity
		// is started.
		ProManager.from(this).setProListener(this);
		
		updateBuyProVisibility();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Stop playback and clear the waveform's listeners before the player is released.
		this.stopPlayback();
		this.waveformView.clearListeners();
		
		if (dialog != null && dialog.isShowing()) 
			dialog.dismiss();
		
		// The player is released and the reference dropped; onStart obtains it again.
		playbackController.release();		
		playbackController =  null;		
		ProManager.from(this).removeProListener(this);	
	}	

}
