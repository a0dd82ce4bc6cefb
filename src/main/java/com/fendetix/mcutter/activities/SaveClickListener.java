/*
 * Saves the current waveform selection when the save button is clicked. It maps the format
 * spinner's position to a kind code and takes the title from the text field. It passes both, with
 * the source path and the selection's frames and seconds, to playbackController.saveAsRingtone.
 * The dialog is then cancelled and a toast reports the result.
 */
package com.fendetix.mcutter.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fendetix.mcutter.R;

final class SaveClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final Spinner formatSpinner;
    private final EditText titleInput;

    SaveClickListener(MainActivity activity, Spinner formatSpinner, EditText titleInput) {
        this.activity = activity;
        this.formatSpinner = formatSpinner;
        this.titleInput = titleInput;
    }

    @Override
    public final void onClick(View view) {
        // Key-press haptic feedback is given even when nothing is selected and no save happens.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        int selected = this.formatSpinner.getSelectedItemPosition();
        // The spinner gives -1 when nothing is selected, and then the click does nothing more.
        if (selected >= 0) {
            // Position to kind: 0 gives 4, 2 gives 3, 3 gives 1, and 1 or any other position keeps
            // the default 2.
            int kind = 2;
            switch(selected) {
                case 0:
                    kind = 4;
                    break;
                case 1:
                default:
                    break;
                case 2:
                    kind = 3;
                    break;
                case 3:
                    kind = 1;
            }

            String title;
            // A null or empty title falls back to untitled.
            if (this.titleInput.getText() != null && this.titleInput.getText().length() > 0) {
                title = this.titleInput.getText().toString();
            } else {
                title = "untitled";
            }

            boolean saved = this.activity.playbackController.saveAsRingtone(this.activity, title, this.activity.playbackController.getSourcePath(), kind, this.activity.waveformView.getSelectionStart(), this.activity.waveformView.getSelectionEnd(), this.activity.waveformView.framesToSeconds(this.activity.waveformView.getSelectionStart()), this.activity.waveformView.framesToSeconds(this.activity.waveformView.getSelectionEnd()));

            // The dialog closes whether the save succeeded or not, before the toast appears.
            if (this.activity.dialog != null) {
                this.activity.dialog.cancel();
            }

            if (saved) {
                Toast savedToast = Toast.makeText(this.activity, this.activity.getResources().getString(R.string.main_file_saved), Toast.LENGTH_SHORT);
                savedToast.show();
            } else {
                Toast failedToast = Toast.makeText(this.activity, this.activity.getResources().getString(R.string.main_file_not_saved), Toast.LENGTH_SHORT);
                failedToast.show();
            }
        }

    }
}
