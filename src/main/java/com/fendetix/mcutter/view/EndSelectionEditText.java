/*
 * Text field whose cursor can only sit after the last character. Any selection that isn't a
 * collapsed cursor at the end is replaced by setSelection at the end. That call re-enters
 * onSelectionChanged with matching values, and only then does the superclass see the change.
 */
package com.fendetix.mcutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EndSelectionEditText extends EditText {
    public EndSelectionEditText(Context context) {
        super(context);
    }

    public EndSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndSelectionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSelectionChanged(int selectionStart, int selectionEnd) {
        // keep the cursor pinned to the end of the text
        CharSequence text = getText();
        if (text != null) {
            if (selectionStart != text.length() || selectionEnd != text.length()) {
                this.setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selectionStart, selectionEnd);
    }
}
