/*
 * Lets the reader pick interest labels and optionally a gender. onCreate asks InterestDataManager
 * for the label groups, whose callbacks arrive on the main thread. showGroups then adds a name
 * line and one check box per label, recording each label and its box at the same index of two
 * lists. confirm reads those lists back, requires at least one checked label, and saves the labels
 * and then the gender. Only when both saves succeed does the screen open the main screen, if asked
 * to, and finish.
 */
package com.bytedance.read.pages.interest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.interest.model.PreferenceModel;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reading preference: the reader's gender and interest labels (groups from the server). Confirming
 * saves them through UserManager and, when opened from the start, opens the main screen.
 */
public class LabelSelectionActivity extends AbsActivity {
    public static final String KEY_OPEN_MAIN = "key_open_main";

    /**
     * Kept in step with labelBoxes: the box at index i shows the label at index i, and confirm
     * relies on that pairing.
     */
    private final List<PreferenceModel.LabelModel> labels = new ArrayList<>();
    private final List<CheckBox> labelBoxes = new ArrayList<>();
    private RadioGroup genderGroup;
    private LinearLayout labelContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_selection);
        genderGroup = findViewById(R.id.interest_gender);
        labelContainer = findViewById(R.id.interest_labels);
        findViewById(R.id.interest_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        InterestDataManager.getInstance().loadPreferences(new Consumer<List<PreferenceModel>>() {
            @Override
            public void accept(List<PreferenceModel> groups) {
                showGroups(groups);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure the container stays empty, so a later confirm finds no labels and
                // shows the choose hint.
                Logger2.error("label groups failed: %s", throwable);
                ToastUtils.showToast(getString(R.string.interest_load_failed));
            }
        });
    }

    private void showGroups(List<PreferenceModel> groups) {
        for (PreferenceModel group : groups) {
            TextView name = new TextView(this);
            name.setText(group.name);
            labelContainer.addView(name);
            // A group with no label list shows only its name.
            if (group.labelModels == null) {
                continue;
            }
            for (PreferenceModel.LabelModel label : group.labelModels) {
                CheckBox box = new CheckBox(this);
                box.setText(label.name);
                // Starts checked when the server marks the label as already chosen by the user.
                box.setChecked(label.isSet);
                labelContainer.addView(box);
                labels.add(label);
                labelBoxes.add(box);
            }
        }
    }

    private void confirm() {
        List<PreferenceModel.LabelModel> chosen = new ArrayList<>();
        // Walks both lists by one index, which works only because showGroups adds to them
        // together.
        for (int i = 0; i < labels.size(); i++) {
            if (labelBoxes.get(i).isChecked()) {
                chosen.add(labels.get(i));
            }
        }
        // Nothing is saved when no label is checked; the screen stays open with a hint.
        if (chosen.isEmpty()) {
            ToastUtils.showToast(getString(R.string.interest_choose_hint));
            return;
        }
        Completable save = UserManager.getInstance().saveLabels(chosen);
        // -1 means no gender button is checked, and then no gender update is sent at all.
        int checked = genderGroup.getCheckedRadioButtonId();
        // Any checked button other than interest_boy sends 0.
        if (checked != -1) {
            // 1 male, 0 female, as the server reads the gender.
            save = save.andThen(UserManager.getInstance().updateGender(checked == R.id.interest_boy ? 1 : 0));
        }
        // andThen starts the gender update only after the labels are saved. A failure in either
        // step reaches the error consumer, which leaves the screen open so the user can confirm
        // again.
        save.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() {
                // The extra defaults to false, so without it the screen only closes and returns to
                // its caller.
                if (getIntent().getBooleanExtra(KEY_OPEN_MAIN, false)) {
                    ReaderNavigator.openMain(LabelSelectionActivity.this, getPageRecorder());
                }
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.error("labels not saved: %s", throwable);
                ToastUtils.showToast(getString(R.string.interest_save_failed));
            }
        });
    }
}
