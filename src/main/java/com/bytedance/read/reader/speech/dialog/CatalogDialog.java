/*
 * Shows the given chapters in a list whose rows are bound by CatalogAdapter, and draws the row
 * whose chapter id equals the one passed to the constructor in a separate color. A tap starts that
 * chapter through SpeechDataManager only when the dialog's book is the one the player holds. It
 * then tells the listener and closes the dialog. The marked chapter is fixed at construction, so
 * it does not follow playback while the dialog is open.
 */
package com.bytedance.read.reader.speech.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.widget.recycler.RecyclerViewAdapter;
import com.bytedance.read.widget.recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with a book's chapters for the audio screen; the current one is marked. A tap plays
 * that chapter, tells the listener and closes the sheet.
 */
public class CatalogDialog extends SlideDialog {
    /**
     * Held by reference. refreshData copies it again, so changes made to these Catalog objects,
     * such as names filled in later, appear after a refresh.
     */
    private final List<Catalog> catalogs;
    private final String bookId;
    private final String chapterId;
    private final CatalogAdapter adapter;
    private Listener listener;

    public CatalogDialog(Activity activity, List<Catalog> catalogs, String bookId, String chapterId) {
        super(activity);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_audio_catalog);
        this.catalogs = catalogs;
        this.bookId = bookId;
        this.chapterId = chapterId;
        RecyclerView list = (RecyclerView) findViewById(R.id.catalog_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CatalogAdapter(activity);
        list.setAdapter(adapter);
        refreshData();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Gives the adapter a fresh copy of the list. Call it after the chapters were updated.
     */
    public void refreshData() {
        adapter.setItems(new ArrayList<>(catalogs));
    }

    public interface Listener {
        void onCatalogSelected(Catalog catalog);
    }

    private class CatalogAdapter extends RecyclerViewAdapter<Catalog> {

        CatalogAdapter(Activity activity) {
            super(activity);
            setItemLayout(R.layout.layout_catalog_item);
        }

        @Override
        protected RecyclerViewHolder createViewHolder(int viewType, View itemView) {
            return new RecyclerViewHolder<Catalog>(itemView) {
                @Override
                public void bind(final Catalog catalog, final int position) {
                    TextView name = (TextView) findView(R.id.name);
                    name.setText(catalog.getName());
                    // Only the chapter given at construction gets the first color; every other row
                    // gets the second.
                    name.setTextColor(TextUtils.equals(chapterId, catalog.getChapterId()) ? 0xFFF85959 : 0xFF333333);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row's position equals its index in catalogs, because the copy
                            // keeps their order. For another book the player is left alone, and
                            // only the listener hears of the choice.
                            if (TextUtils.equals(bookId, SpeechDataManager.getInstance().getBookId())) {
                                SpeechDataManager.getInstance().playCatalog(position);
                            }
                            if (listener != null) {
                                listener.onCatalogSelected(catalog);
                            }
                            dismiss();
                        }
                    });
                }
            };
        }
    }
}
