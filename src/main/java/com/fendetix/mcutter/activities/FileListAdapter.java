/*
 * Feeds the file selection list from the activity's fileSource. Count, items, ids and filter all
 * come from fileSource. getView fills a recycled or newly inflated row through a FileRowHolder
 * stored in the view's tag. Rows with a photo get artwork through loadThumbnail: it uses the
 * ArtworkCache bitmap when one exists, or else starts an ArtworkTask behind an AsyncDrawable that
 * shows a source-type icon in the meantime.
 */
package com.fendetix.mcutter.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.fendetix.mcutter.R;
import com.fendetix.mcutter.billing.Track;
import com.fendetix.mcutter.util.ArtworkCache;
import com.fendetix.mcutter.util.FontHelper;
import com.fendetix.mcutter.view.ArtworkTask;
import com.fendetix.mcutter.view.ArtworkTaskFactory;
import com.fendetix.mcutter.view.AsyncDrawable;

final class FileListAdapter extends BaseAdapter implements Filterable {
    final FileSelectionActivity activity;

    FileListAdapter(FileSelectionActivity activity) {
        this.activity = activity;
    }

    /**
     * Maps a source type to its icon: 1 ringtone, 2 music, 3 notification, 4 alarm, and any other
     * value the default icon.
     */
    private Bitmap getThumbnail(int sourceType) {
        Bitmap bitmap;
        switch (sourceType) {
            case 1:
                bitmap = ArtworkCache.getInstance(this.activity).getRingtoneIcon(this.activity);
                break;
            case 2:
                bitmap = ArtworkCache.getInstance(this.activity).getMusicIcon(this.activity);
                break;
            case 3:
                bitmap = ArtworkCache.getInstance(this.activity).getNotificationIcon(this.activity);
                break;
            case 4:
                bitmap = ArtworkCache.getInstance(this.activity).getAlarmIcon(this.activity);
                break;
            default:
                bitmap = ArtworkCache.getInstance(this.activity).getDefaultIcon(this.activity);
        }

        return bitmap;
    }

    final void loadThumbnail(ImageView view, int id, String path, int sourceType) {
        // A cached bitmap is shown at once and no task is started.
        Bitmap cached = ArtworkCache.getCachedBitmap(id);
        if (cached == null) {
            boolean alreadyLoading = false;
            // The view's drawable may carry a task from an earlier row. A task for a different id
            // is cancelled; one for the same id is left running, and no second task starts.
            ArtworkTask runningTask = AsyncDrawable.getBitmapWorkerTask(view);
            if (runningTask != null) {
                if (runningTask.mediaId != id) {
                    runningTask.cancel(true);
                } else {
                    alreadyLoading = true;
                }
            }

            if (!alreadyLoading) {
                ArtworkTask task = ArtworkTaskFactory.createTaskForId(this.activity, view, id, path);
                Resources resources = this.activity.getResources();
                // The placeholder icon shows until the task delivers. The AsyncDrawable keeps the
                // task so the next call on this view can find it, and it is set before execute so
                // the task is attached from the start.
                AsyncDrawable drawable = new AsyncDrawable(resources, this.getThumbnail(sourceType), task);
                view.setImageDrawable(drawable);
                task.execute();
            }
        } else {
            view.setImageBitmap(cached);
        }

    }

    @Override
    public final int getCount() {
        return this.activity.fileSource.getItems().size();
    }

    @Override
    public final Filter getFilter() {
        return this.activity.fileSource.getFilter();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.fileSource.getItems().get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are the Track ids, so they follow the item rather than its position in the list.
        return ((Track) this.activity.fileSource.getItems().get(position)).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. Its holder, with the light font
        // on both texts, goes into the tag for reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_file_item, parent, false);
            FileRowHolder newHolder = new FileRowHolder(convertView);
            newHolder.header.setTypeface(FontHelper.typeface(this.activity.getContext(), "fonts/Roboto-Light.ttf"));
            newHolder.duration.setTypeface(FontHelper.typeface(this.activity.getContext(), "fonts/Roboto-Light.ttf"));
            convertView.setTag(newHolder);
        }

        Track item = (Track) this.activity.fileSource.getItems().get(position);
        FileRowHolder holder = (FileRowHolder)convertView.getTag();
        holder.setItem(item);
        // Backgrounds alternate by parity: position 3 gets the 1mod2 drawable and position 4 the
        // 0mod2 one.
        if (position % 2 == 1) {
            holder.row.setBackgroundResource(R.drawable.selection_listview_item_background_1mod2);
        } else {
            holder.row.setBackgroundResource(R.drawable.selection_listview_item_background_0mod2);
        }

        holder.duration.setText(item.getDurationText());
        holder.header.setText(item.getDisplayName());
        // Without a photo, the source-type icon is set directly and no artwork task is started.
        if (item.isPhotoPresent()) {
            this.loadThumbnail(holder.miniature, item.getId(), item.getPath(), item.getSourceType());
        } else {
            Bitmap placeholder = this.getThumbnail(item.getSourceType());
            holder.miniature.setImageBitmap(placeholder);
        }

        return convertView;
    }
}
