/*
 * Builds the screen in onCreate and then loads it. The load and the clear each go through
 * RecordRepository, are observed on the main thread and end in showRecords, the one place that
 * sets the adapter's rows and the empty view. A failed load still ends there with an empty list,
 * while a failed clear changes nothing on screen.
 */
package com.bytedance.read.pages.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.read.R;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.recycler.BaseRecyclerAdapter;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.record.holder.RecordViewHolder;
import com.bytedance.read.pages.record.model.RecordItem;
import com.bytedance.read.pages.record.repository.RecordRepository;
import com.bytedance.read.widget.titlebar.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * The reading history ("//reading_history", from the mine tab): the books read, newest first, each
 * with its progress (RecordRepository joins the records with it); a row opens the book in the
 * reader, the title bar's right action clears the history.
 */
public class ReadingHistoryActivity extends AbsActivity {

    /**
     * Created with the activity, so each opening of the screen reads the history afresh.
     */
    private final RecordRepository repository = new RecordRepository();
    /**
     * Every view type gets a RecordViewHolder, whatever the row.
     */
    private final BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordViewHolder(parent);
        }
    };
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_history);
        // The left action only closes the screen; the right one is relabelled and wired to
        // clearing the history.
        TitleBar titleBar = findViewById(R.id.reading_history_title_bar);
        titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getRightView().setText(R.string.reading_history_clear);
        titleBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRecords();
            }
        });
        // This must be found before loadRecords runs, because showRecords, reached from the load's
        // callbacks, sets its visibility.
        emptyView = findViewById(R.id.reading_history_empty);
        RecyclerView list = findViewById(R.id.reading_history_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Loads only after the list has its adapter, so the rows the callback sets have a place to
        // show.
        loadRecords();
    }

    private void loadRecords() {
        repository.loadRecords()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecordItem>>() {
                    @Override
                    public void accept(List<RecordItem> items) {
                        showRecords(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.error("reading history: load failed, %s", throwable);
                        // A failed load shows the empty view rather than leaving a blank list.
                        showRecords(Collections.<RecordItem>emptyList());
                    }
                });
    }

    private void clearRecords() {
        repository.clearRecords()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // On success the screen shows an empty list at once, without reading the
                        // repository again.
                        showRecords(Collections.<RecordItem>emptyList());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the rows stay as they were, and only the log shows what went
                        // wrong.
                        Logger2.error("reading history: clear failed, %s", throwable);
                    }
                });
    }

    private void showRecords(List<RecordItem> items) {
        adapter.setDataList(items);
        // The empty view is visible exactly when there are no rows, whether after a load, a failed
        // load or a clear.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
