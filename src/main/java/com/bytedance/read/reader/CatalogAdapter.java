/*
 * Feeds catalog rows to an Android list from the adapter's own copy of the chapter list.
 * setCatalogs replaces that copy and reverses it unless summaryUp is true. Each bound row shows
 * the name in the reader's text colour, bold when its chapter id matches the chapter in the cached
 * progress for the callback's book. Positions always index the stored, possibly reversed, list.
 */
package com.bytedance.read.reader;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.model.Catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {

    /**
     * The adapter's own list, so later changes to the list passed in do not reach it.
     */
    private final List<Catalog> catalogs = new ArrayList<>();

    private final CatalogManager callback;

    @Override
    public Object getItem(int position) {
        return getCatalog(position);
    }

    public CatalogAdapter(CatalogManager callback, List<Catalog> catalogs) {
        this.callback = callback;
        // The constructor always stores the reversed order.
        setCatalogs(catalogs, false);
    }

    public void setCatalogs(List<Catalog> catalogs, boolean summaryUp) {
        this.catalogs.clear();
        this.catalogs.addAll(catalogs);

        if (!summaryUp) {
            // Example: [A, B, C] with summaryUp false becomes [C, B, A], so position 0 holds the
            // last entry given.
            Collections.reverse(this.catalogs);
        }
        notifyDataSetChanged();
    }

    public int findPositionByChapterId(String chapterId) {
        // Starts at -1 and is incremented before the check, so the first catalog yields 0. An
        // empty list or no match returns -1. A null argument never matches.
        int position = -1;
        for (Catalog catalog : catalogs) {
            position++;
            if (catalog.getChapterId().equals(chapterId)) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return catalogs.size();
    }

    public Catalog getCatalog(int position) {
        return catalogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when the order is reversed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old typeface, so both branches below must set one to clear
        // leftover bold.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_catalog_item, parent, false);
        }
        Catalog catalog = catalogs.get(position);
        TextView textView = convertView.findViewById(R.id.name);
        textView.setTextColor(ReaderSettings.getInstance().getTextColor());
        textView.setText(catalog.getName());
        // Read again for every row. With no cached progress the id is "", so no row is bold unless
        // its own chapter id is empty.
        if (catalog.getChapterId().equals(getCurrentChapterId())) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }

        // A row with an empty name asks for a refresh every time it is bound, passing its
        // catalog index.
        if (TextUtils.isEmpty(catalog.getName())) {
            callback.refreshCatalogAt(catalog.getIndex());
        }
        return convertView;
    }

    private String getCurrentChapterId() {
        ProgressRecord localProgress = ProgressManager.getInstance().getCachedProgress(callback.getBookId());
        if (localProgress != null) {
            return localProgress.getChapterId();
        } else {
            return "";
        }
    }
}
