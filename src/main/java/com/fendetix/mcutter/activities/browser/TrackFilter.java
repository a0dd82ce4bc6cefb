/*
 * Narrows the presenter's track list by a search text. performFiltering builds the matching subset
 * of allItems, and publishResults replaces items with it and tells the listener the list changed.
 */
package com.fendetix.mcutter.activities.browser;

import android.widget.Filter;

import com.fendetix.mcutter.billing.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TrackFilter extends Filter {
  final TrackListPresenter presenter;

  TrackFilter(TrackListPresenter presenter) {
    this.presenter = presenter;
  }

  protected final FilterResults performFiltering(CharSequence constraint) {
    FilterResults results = new FilterResults();
    // A null constraint yields a copy of every track.
    if (constraint != null) {
      List filtered = new ArrayList(this.presenter.allItems.size());
      Iterator i = this.presenter.allItems.iterator();

      while (i.hasNext()) {
        Track track = (Track) i.next();
        // Matching is a case-insensitive substring test on artist, then title, then album; the
        // else-if chain adds each track at most once, e.g. "beat" matches artist "The Beatles".
        if (track.getArtist().toLowerCase().contains(constraint.toString().toLowerCase())) {
          filtered.add(track);
        } else if (track.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
          filtered.add(track);
        } else if (track.getAlbum().toLowerCase().contains(constraint.toString().toLowerCase())) {
          filtered.add(track);
        }
      }
      results.count = filtered.size();
      results.values = filtered;
    } else {
      results.count = this.presenter.allItems.size();
      results.values = new ArrayList(this.presenter.allItems);
    }

    return results;
  }

  @SuppressWarnings("unchecked")
  protected final void publishResults(CharSequence constraint, FilterResults results) {
    // items is cleared in place, so it must not be null when results are published.
    this.presenter.items.clear();
    this.presenter.items.addAll((List) results.values);
    this.presenter.listener.notifyListChanged();
  }
}
