/*
 * Lets the user change reading speed and speaker in a bottom sliding dialog. Speed takes effect at
 * once: each seek-bar change that differs from the saved index is reported, saved to
 * SpeechSettings and pushed to SpeechDataManager. The speaker choice is kept in speakerIndex and
 * selectedSpeakerId until confirm, which saves it and tells the listener whether it changed. The
 * speaker row is hidden when the given TtsInfo has no speakers.
 */
package com.bytedance.read.reader.speech.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.base.util.ScreenUtils;
import com.bytedance.read.reader.api.model.TtsInfo;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.speech.core.SpeechSettings;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportUtils;
import com.bytedance.read.report.Reporter;
import com.bytedance.read.widget.recycler.RecyclerViewAdapter;
import com.bytedance.read.widget.recycler.RecyclerViewHolder;
import com.bytedance.read.widget.seekbar.IndicatorSeekBar;
import com.bytedance.read.widget.seekbar.OnSeekChangeListener;
import com.bytedance.read.widget.seekbar.SeekParams;

import java.util.ArrayList;

public class SpeechSettingsDialog extends SlideDialog {

    private SpeechSettingsListener listener;
    /**
     * Seek-bar progress used as the speed option index; it starts at the saved index.
     */
    private int speedIndex = -1;
    /**
     * Adapter position of the highlighted speaker. It stays -1 only when the speaker row is
     * hidden.
     */
    private int speakerIndex = -1;
    /**
     * Speaker id chosen in this dialog, compared with the saved id on confirm.
     */
    private String selectedSpeakerId = "";
    private IndicatorSeekBar speedSeekBar;
    private RecyclerView speakerRecycler;
    private SpeakerAdapter speakerAdapter;

    public SpeechSettingsDialog(Activity activity, final TtsInfo tts) {
        super(activity);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_speech_settings);
        speedIndex = SpeechSettings.getInstance().getSpeedIndex();

        speedSeekBar = (IndicatorSeekBar) findViewById(R.id.isb_speed);
        // The saved index is used directly as progress, and progress read back is stored as the
        // index, so the two share one scale.
        speedSeekBar.setProgress(speedIndex);

        speedSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                speedIndex = seekParams.progress;
                // Each seek event is compared with the saved index, so the report, save and speed
                // push happen only when the value really changes.
                boolean changed = speedIndex != SpeechSettings.getInstance().getSpeedIndex();
                if (changed) {
                    reportClick("click", "audio", "speed");
                    SpeechSettings.getInstance().setSpeedIndex(speedIndex);
                    // The index is saved first so getSpeedValue already reflects the new choice
                    // when it is pushed.
                    SpeechDataManager.getInstance().setSpeed(SpeechSettings.getInstance().getSpeedValue());
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        final View speakerContainer = findViewById(R.id.ll_speaker);
        final ArrayList<ChoiceItem<String>> items = new ArrayList<>();
        // With no speakers the row is hidden and the adapter gets an empty list.
        if (tts == null || tts.speakerList == null || tts.speakerList.size() <= 0) {
            speakerContainer.setVisibility(View.GONE);
        } else {
            speakerContainer.setVisibility(View.VISIBLE);

            // Same fallback as SpeechUtils.resolveSpeakerId: keep the saved speaker if it is
            // listed, otherwise take the first one and save it right away.
            selectedSpeakerId = SpeechSettings.getInstance().getLastSpeaker();
            boolean selected = false;
            ArrayList<TtsInfo.Speaker> speakers = tts.speakerList;
            for (int i = 0; i < speakers.size(); i++) {
                TtsInfo.Speaker speaker = speakers.get(i);
                if (TextUtils.equals(selectedSpeakerId, speaker.id)) {
                    speakerIndex = i;
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                speakerIndex = 0;
                selectedSpeakerId = speakers.get(speakerIndex).id;
                SpeechSettings.getInstance().setLastSpeaker(selectedSpeakerId);
            }

            // Exactly one item starts selected, the one at speakerIndex; e.g. with three speakers
            // and the saved one at position 2, the flags are false, false, true.
            for (int i = 0; i < speakers.size(); i++) {
                TtsInfo.Speaker speaker = speakers.get(i);
                items.add(new ChoiceItem<>(speaker.title, i == speakerIndex, speaker.id));
            }
        }

        speakerRecycler = (RecyclerView) findViewById(R.id.rv_speaker_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        speakerRecycler.setLayoutManager(layoutManager);
        speakerAdapter = new SpeakerAdapter(activity);
        speakerAdapter.setItems(items);
        speakerRecycler.setAdapter(speakerAdapter);

        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Without a listener the speaker choice is neither saved nor reported.
                if (listener != null) {

                    // Because a fallback speaker was already saved in the constructor, only a tap
                    // on a different speaker counts as a change. Speed is not part of this flag,
                    // since it was applied while seeking.
                    boolean speakerChanged = speakerContainer.getVisibility() == View.VISIBLE
                            && !TextUtils.equals(selectedSpeakerId, SpeechSettings.getInstance().getLastSpeaker());
                    if (speakerChanged) {
                        reportClick("click", "audio", "voice");
                        SpeechSettings.getInstance().setLastSpeaker(selectedSpeakerId);
                    }

                    listener.onConfirm(speakerChanged);
                }
                dismiss();
            }
        });

    }

    public void setListener(SpeechSettingsListener listener) {
        this.listener = listener;
    }

    private class SpeakerAdapter extends RecyclerViewAdapter<ChoiceItem<String>> {

        public SpeakerAdapter(Context context) {
            super(context);
            setItemLayout(R.layout.item_dialog_speaker);
        }

        @Override
        protected RecyclerViewHolder createViewHolder(int viewType, View itemView) {
            return new SpeakerViewHolder(itemView);
        }

        class SpeakerViewHolder extends RecyclerViewHolder<ChoiceItem<String>> {

            private TextView nameView;

            public SpeakerViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) findView(R.id.tv_name);
            }

            @Override
            public void bind(final ChoiceItem<String> item, final int position) {
                nameView.setText(item.getContent());
                nameView.setSelected(item.isSelected());

                // Every item but the last gets a 19 dp right gap so the row ends flush.
                if (position == getItemCount() - 1) {
                    itemView.setPadding(0, 0, 0, 0);
                } else {
                    itemView.setPadding(0, 0, ScreenUtils.dpToPx(SpeakerAdapter.this.getContext(), 19.0F), 0);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickInstrumentation.onClick(v);
                        // Same single-selection swap as the timer grid: ignore a tap on the
                        // current item, clear the old flag, set the new one, remember its id and
                        // rebind.
                        if (speakerIndex == position) {
                            return;
                        }
                        SpeakerAdapter.this.getItem(speakerIndex).setSelected(false);
                        item.setSelected(true);
                        speakerIndex = position;
                        selectedSpeakerId = item.getValue();
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public interface SpeechSettingsListener {
        void onConfirm(boolean speakerChanged);
    }

    /**
     * Like the timer dialog's report but without a type field; rank is the chapter index plus one.
     */
    private void reportClick(String event, String module, String position) {
        PageRecorder pageRecorder = new PageRecorder("reader", module, position, ReportUtils.pageSource((Object) getOwnerActivity()));
        pageRecorder.addParam("parent_type", "novel");
        pageRecorder.addParam("parent_id", SpeechDataManager.getInstance().getBookId());
        Catalog catalog = SpeechDataManager.getInstance().getCurrentCatalog();
        if (catalog != null) {
            pageRecorder.addParam("item_id", catalog.getChapterId());
            pageRecorder.addParam("rank", catalog.getIndex() + 1);
        }
        Reporter.report(event, pageRecorder);
    }
}
