/*
 * Offers the pro upgrade. A tap on the click-receiver layout starts a ProManager purchase. The
 * activity is registered as ProManager's listener only between onStart and onStop, and a
 * pro-status change posts a BuyProFinishRunnable to the main thread. TextViews and
 * CapitalizingButtons inflated here get the Roboto Light typeface, and every exit slides out from
 * left to right.
 */
package com.fendetix.mcutter.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.CapitalizingButton;
import com.actionbarsherlock.view.MenuItem;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.billing.ProListener;
import com.fendetix.mcutter.billing.ProManager;
import com.fendetix.mcutter.util.FontHelper;

public class BuyProActivity extends BaseSherlockActivity implements View.OnClickListener, ProListener {
	
	private LinearLayout clickReceiver;
	
	/**
	 * Putting the exit animation in finish covers every way out that goes through it, including
	 * the Up item handled in onOptionsItemSelected.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
	}

	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		ProManager.from(this).purchasePro(this);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = getResources().getString(R.string.activity_buypro_title);
		getSupportActionBar().setTitle(FontHelper.spannableTitle(this, title, "fonts/Roboto-Light.ttf"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_buy_pro);
		clickReceiver = (LinearLayout) findViewById(R.id.buy_pro_click_receiver);
		clickReceiver.setOnClickListener(this);
	}
	
	/**
	 * The layout inflater asks this for each tag name. Only the plain "TextView" name and the
	 * fully qualified CapitalizingButton name are built here with Roboto Light; any other name
	 * falls back to the default factory.
	 */
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View gen = null;
		if ("TextView".equals(name)) {
			gen = new TextView(context, attrs);
			((TextView)gen).setTypeface(FontHelper.typeface(context, "fonts/Roboto-Light.ttf"));
		} else if ("com.actionbarsherlock.internal.widget.CapitalizingButton".equals(name)) {
			gen = new CapitalizingButton(context, attrs);
			((CapitalizingButton)gen).setTypeface(FontHelper.typeface(context, "fonts/Roboto-Light.ttf"));
		} else {
			gen = super.onCreateView(name, context, attrs);
		}
		return gen;
	}
	
	/**
	 * Only the action bar's home (Up) item is handled; returning false for anything else lets
	 * other handlers see it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return false;
	    }
	}
	
	@Override
	public final void onProChanged() {
		// runOnUiThread makes the runnable run on the main thread whichever thread ProManager
		// reports from.
		runOnUiThread(new BuyProFinishRunnable(this));
	}
	
	protected void onStart() {
		super.onStart();
		ProManager.from(this).setProListener(this);
	}
	
	protected void onStop() {
		super.onStop();
		ProManager.from(this).removeProListener(this);
	}
}
