package com.fendetix.mcutter.view;

import android.view.View;
import android.widget.EditText;

/**
 * One end of the accurate selection, in seconds, shown in hours, minutes and seconds fields.
 * When a field loses focus, the value is pulled into range by the snapper.
 */
public final class TimelineView implements View.OnFocusChangeListener {
    private final EditText hoursField;
    private final EditText minutesField;
    private final EditText secondsField;
    private PositionSnapper snapper;

    public TimelineView(EditText hoursField, EditText minutesField, EditText secondsField) {
        this.hoursField = hoursField;
        this.minutesField = minutesField;
        this.secondsField = secondsField;
    }

    private static int read(EditText field) {
        String text = field.getText().toString().trim();
        return text.length() == 0 ? 0 : Integer.parseInt(text);
    }

    /**
     * An empty field counts 0: 1 h, empty and 5 s give 3605.
     */
    public int getValue() {
        return read(hoursField) * 3600 + read(minutesField) * 60 + read(secondsField);
    }

    public void setValue(int seconds) {
        hoursField.setText(String.valueOf(seconds / 3600));
        minutesField.setText(String.valueOf(seconds / 60 % 60));
        secondsField.setText(String.valueOf(seconds % 60));
    }

    public void setSnapper(PositionSnapper snapper) {
        this.snapper = snapper;
        hoursField.setOnFocusChangeListener(this);
        minutesField.setOnFocusChangeListener(this);
        secondsField.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            setValue(snapper.clamp(getValue()));
        }
    }
}
