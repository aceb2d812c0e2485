/*
 * Builds the debug screen in code as a vertical column of two check boxes. Each box starts from
 * DebugConfig's current value and writes its new value back on every toggle, so there is no save
 * step. In a build that is not debuggable both boxes start unchecked, because DebugConfig's
 * getters return false there, even when a stored value is true.
 */
package com.bytedance.read.pages.debug;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bytedance.read.R;
import com.bytedance.read.base.AbsActivity;

/**
 * Debug screen (debuggable builds, from the mine tab): the switches that DebugConfig keeps, the
 * test environment and forced free-ad reading.
 */
public class DebugActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Final because both anonymous listeners below capture it.
        final DebugConfig config = DebugConfig.getInstance();
        CheckBox testEnvironment = new CheckBox(this);
        testEnvironment.setText(R.string.debug_test_environment);
        // The checked state is set before the listener is attached, so this initial value does not
        // fire a callback and write itself back.
        testEnvironment.setChecked(config.isTestEnvironment());
        testEnvironment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                config.setTestEnvironment(checked);
            }
        });
        content.addView(testEnvironment);
        CheckBox freeAd = new CheckBox(this);
        freeAd.setText(R.string.debug_free_ad_forced);
        freeAd.setChecked(config.isFreeAdForced());
        freeAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                config.setFreeAdForced(checked);
            }
        });
        content.addView(freeAd);
        setContentView(content);
    }
}
