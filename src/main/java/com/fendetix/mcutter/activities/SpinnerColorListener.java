/*
 * Sets the text of the spinner's first child, the shown selection in a Spinner, to black each time
 * an item is chosen. The child is cast to TextView, so the item layout must be one. Choosing
 * nothing changes nothing.
 */
package com.fendetix.mcutter.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerColorListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    SpinnerColorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
