/*
 * Settings screen that reflects ProManager state: the title checkbox value, plus the buy-pro,
 * separator and advertising rows, which are shown only to non-pro users. Row clicks go to small
 * listener classes that open the buy-pro screen, start a purchase or change the title setting. The
 * state is applied on start, and each pro change posts a refresh runnable to the UI thread while
 * the activity is registered between onStart and onStop.
 */
package com.fendetix.mcutter.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.CapitalizingButton;
import com.actionbarsherlock.view.MenuItem;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.util.FontHelper;
import com.fendetix.mcutter.billing.ProListener;
import com.fendetix.mcutter.billing.ProManager;

public class SettingsActivity extends BaseSherlockActivity implements ProListener {

	private LinearLayout mcutterInTitleLayout;
	
	private LinearLayout advertisingLayout;
	
	private LinearLayout buyProLayout;
	
	private View separator;

	/**
	 * Package-private so the title click listener can read and update it.
	 */
	CheckBox mcutterInTitleCheckBox;
	
	/**
	 * Reads every pro-dependent value fresh from ProManager, so it can be called repeatedly. For
	 * pro users the rows are set to GONE, so they take no space.
	 */
	final void refreshSettings() {
	    ProManager manager = ProManager.from(this);		
	    
		mcutterInTitleCheckBox.setChecked(manager.shouldDisplayInTitle());			
		buyProLayout.setVisibility(manager.isPro() ? View.GONE : View.VISIBLE);
		separator.setVisibility(manager.isPro() ? View.GONE : View.VISIBLE);
		
		// Advertising setting is only shown to free users
		advertisingLayout.setVisibility(manager.isPro() ? View.GONE : View.VISIBLE);
	}
	
	private static final String FONT_RESOURCE_NORMAL_TITLE = "fonts/Roboto-Light.ttf";
	
	@Override
	public final void onProChanged() {
		// View updates are posted through runOnUiThread, so this callback need not arrive on the
		// UI thread.
		runOnUiThread(new SettingsRefreshRunnable(this));
	}
	
	@Override
	public void finish() {
		super.finish();
		
		overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		String displayNameParsed = this.getResources().getString(R.string.activity_settings_title);	
		getSupportActionBar().setTitle(FontHelper.spannableTitle(this, displayNameParsed, FONT_RESOURCE_NORMAL_TITLE));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        setContentView(R.layout.activity_settings);
        
        separator = findViewById(R.id.separator);
        mcutterInTitleCheckBox = (CheckBox) findViewById(R.id.setting_mcutter_in_title_checkbox);
        advertisingLayout = (LinearLayout) findViewById(R.id.setting_advertising);
        mcutterInTitleLayout = (LinearLayout) findViewById(R.id.setting_mcutter_in_title);    
        buyProLayout = (LinearLayout) findViewById(R.id.buy_pro_click_receiver); 
        // Each row has its own listener. The buy-pro row starts a purchase, the advertising row
        // opens the buy-pro screen, the title row toggles the setting or opens the buy-pro screen,
        // and the about row has its own listener.
        buyProLayout.setOnClickListener(new SettingsPurchaseClickListener(this));
                
        advertisingLayout.setOnClickListener(new SettingsBuyProClickListener(this));             
        mcutterInTitleLayout.setOnClickListener(new SettingsMcutterInTitleClickListener(this)); 
        findViewById(R.id.setting_about).setOnClickListener(new SettingsAboutClickListener(this));

		// Sets advertising visibility at creation, so it is already right before onStart refreshes
		// everything.
		ProManager manager = ProManager.from(this);
		// Advertising setting is only shown to free users
		advertisingLayout.setVisibility(manager.isPro() ? View.GONE : View.VISIBLE);
    }
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = null;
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
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only home is handled, by finishing with the slide-out transition; every other item
    	// returns false.
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			this.finish();
    			
    			return true;
    	}	
    	
    	return false;
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		refreshSettings();	    

		// This registration is paired with its removal in onStop.
		ProManager.from(this).setProListener(this);
		
		mcutterInTitleCheckBox.setChecked(ProManager.from(this).shouldDisplayInTitle());
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		ProManager.from(this).removeProListener(this);
	}
}
