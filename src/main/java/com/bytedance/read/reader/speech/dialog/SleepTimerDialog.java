/*
 * Shows the sleep-timer options in a three-column grid inside a bottom sliding dialog and hands
 * the chosen minute count to a listener. The highlighted option is tracked by timerIndex, which
 * starts at the saved index and moves when an item is tapped. It is saved and looked up in the
 * adapter only when confirm is pressed with a listener set. Confirm always closes the dialog
 * through SlideDialog's animated dismiss.
 */
package com.bytedance.read.reader.speech.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.speech.core.SpeechSettings;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportUtils;
import com.bytedance.read.report.Reporter;
import com.bytedance.read.widget.recycler.RecyclerViewAdapter;
import com.bytedance.read.widget.recycler.RecyclerViewHolder;

public class SleepTimerDialog extends SlideDialog {

    private final TimerAdapter adapter;
    /**
     * Adapter position of the highlighted option. It indexes both the item whose flag is cleared
     * on a tap and the item whose minutes are sent on confirm.
     */
    private int timerIndex;
    private SleepTimerListener listener;

    public SleepTimerDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_timer_off);

        this.adapter = new TimerAdapter(activity);
        timerIndex = SpeechSettings.getInstance().getTimerIndex();
        // Options come from the settings object, so the saved index must be a valid position in
        // this list for the confirm lookup.
        adapter.setItems(SpeechSettings.getInstance().buildTimerOptions());

        RecyclerView gridView = (RecyclerView) findViewById(R.id.grid_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(adapter);

        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Without a listener nothing is saved or reported, and the tap only closes the
                // dialog.
                if (listener != null) {
                    SpeechSettings.getInstance().setTimerIndex(timerIndex);
                    ChoiceItem<Integer> selectedItem = adapter.getItem(timerIndex);
                    Integer minutes = selectedItem.getValue();
                    // The report's type is the option's position as text, e.g. the third option
                    // sends "2".
                    reportClick("click", "audio", "duration", String.valueOf(timerIndex));
                    listener.onTimerSelected(minutes);
                }
                dismiss();
            }
        });
    }

    public interface SleepTimerListener {
        void onTimerSelected(int minutes);
    }

    public void setListener(SleepTimerListener listener) {
        this.listener = listener;
    }

    private class TimerAdapter extends RecyclerViewAdapter<ChoiceItem<Integer>> {

        public TimerAdapter(Context context) {
            super(context);
            setItemLayout(R.layout.item_dialog_timer_off);
        }

        @Override
        protected RecyclerViewHolder createViewHolder(int viewType, View itemView) {
            return new TimerViewHolder(itemView);
        }

        class TimerViewHolder extends RecyclerViewHolder<ChoiceItem<Integer>> {

            private TextView nameView;

            public TimerViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) findView(R.id.tv_name);
            }

            @Override
            public void bind(final ChoiceItem<Integer> item, final int position) {
                nameView.setText(item.getContent());
                nameView.setSelected(item.isSelected());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickInstrumentation.onClick(v);
                        // Tapping the option that is already highlighted does nothing.
                        if (timerIndex == position) {
                            return;
                        }
                        // The old item's flag is cleared before the new one is set so only one
                        // option stays highlighted, and the full rebind redraws both cells.
                        adapter.getItem(timerIndex).setSelected(false);
                        item.setSelected(true);
                        timerIndex = position;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Builds a reader-page event with the book id and, when a chapter is current, its id and
     * one-based rank (index 0 reports rank 1). The page source comes from the activity set as
     * owner in the constructor.
     */
    private void reportClick(String event, String module, String position, String type) {
        PageRecorder pageRecorder = new PageRecorder("reader", module, position, ReportUtils.pageSource((Object) getOwnerActivity()));
        pageRecorder.addParam("parent_type", "novel");
        pageRecorder.addParam("parent_id", SpeechDataManager.getInstance().getBookId());
        pageRecorder.addParam("type", type);

        Catalog catalog = SpeechDataManager.getInstance().getCurrentCatalog();
        if (catalog != null) {
            pageRecorder.addParam("item_id", catalog.getChapterId());
            pageRecorder.addParam("rank", catalog.getIndex() + 1);
        }
        Reporter.report(event, pageRecorder);
    }
}
