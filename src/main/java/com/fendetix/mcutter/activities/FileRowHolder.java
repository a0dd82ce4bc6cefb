/*
 * Holds the views of one file list row, looked up once by id and cast, plus the Track last bound
 * to it. The layout must contain those ids with those view types. The item getter and setter
 * synchronize on the holder, so reads from another thread see the last bound track.
 */
package com.fendetix.mcutter.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetix.mcutter.R;
import com.fendetix.mcutter.billing.Track;

final class FileRowHolder {
    private Track item;
    public final TextView duration;
    public final TextView header;
    public final ImageView miniature;
    public final LinearLayout row;

    public FileRowHolder(View view) {
        this.row = (LinearLayout)view.findViewById(R.id.file_row);
        this.miniature = (ImageView)view.findViewById(R.id.file_miniature);
        this.header = (TextView)view.findViewById(R.id.file_header);
        this.duration = (TextView)view.findViewById(R.id.file_duration);
    }

    public final synchronized Track getItem() {
        return this.item;
    }

    public final synchronized void setItem(Track item) {
        this.item = item;
    }
}
