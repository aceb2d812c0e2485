/*
 * Displays one reading-record row for a RecordItem. The constructor inflates the row and wires a
 * click that reports a "click" event and opens the reader for the bound book. bindItem fills the
 * cover, the title and a progress line, and reports a "show" event the first time this holder
 * binds a given book id. Both events carry the PageRecorder from buildRecorder, which reads the
 * bound data and the adapter position at the moment it is called, so it needs a bound item.
 */
package com.bytedance.read.pages.record.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.read.R;
import com.bytedance.read.base.recycler.BaseViewHolder2;
import com.bytedance.read.pages.record.model.RecordItem;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class RecordViewHolder extends BaseViewHolder2 {


    private SimpleDraweeView coverView;
    private TextView nameView;
    private TextView progressView;

    /**
     * Book ids this holder has already reported as shown; only whether a key is present matters,
     * and the values are placeholders. The map belongs to the holder, so it covers every item this
     * holder binds over its life.
     */
    private Map<String, Object> shownIds = new HashMap<>();

    public RecordViewHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_record, parent, false));
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_book_cover);
        nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
        progressView = (TextView) itemView.findViewById(R.id.tv_book_progress);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // One recorder is built and shared by the event and the reader launch, so both
                // carry the same parameters.
                PageRecorder recorder = buildRecorder();
                EventReporter.report("click", recorder);
                ReaderNavigator.openReader(getContext(), ((RecordItem) getBoundData()).getBookId(), recorder);
            }
        });
    }

    @Override
    public void onBind(Object data) {
        bindItem((RecordItem) data);
    }

    public void bindItem(RecordItem item) {
        ImageLoader.load(coverView, item.getCoverUrl());
        nameView.setText(item.getTitle());
        String progressText;
        // Falls back to the chapter name when there is no progress; an item whose book had no
        // progress record in RecordRepository keeps progress null.
        if (StringUtils.isEmpty(item.getProgress())) {
            progressText = item.getChapterName();
        } else {
            progressText = item.getProgressText();
        }
        progressView.setText(progressText);
        // report the show event only once per book
        if (shownIds.get(item.getBookId()) == null) {
            EventReporter.report("show", buildRecorder());
            shownIds.put(item.getBookId(), new Object());
        }
    }

    private PageRecorder buildRecorder() {
        // rank is one-based, so adapter position 0 gives rank 1. item_id carries the progress
        // string, and the parent recorder is looked up from the context under "mine".
        return new PageRecorder("mine", "recent", "reader", ReportHelper.getRecorder(getContext(), "mine")).addParam("parent_type", "novel").addParam("parent_id", ((RecordItem) getBoundData()).getBookId()).addParam("item_id", ((RecordItem) getBoundData()).getProgress()).addParam("rank", getAdapterPosition() + 1);
    }
}
