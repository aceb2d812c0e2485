/*
 * Reader settings screen for the screen-lock timeout and volume-key page turning. A
 * LockScreenController timer is restarted on each touch release, on resume and whenever the
 * timeout changes. On timeout it clears the keep-screen-on window flag unless the stored time is
 * -1. The timeout is chosen on a wheel inside a dialog, and confirming saves the parsed centre
 * text to ReaderSettings. A broadcast with action "more_settings_lock_screen_time_changed" makes
 * both the controller and the label reload the stored time. The receiver lives from onCreate to
 * onDestroy.
 */
package com.bytedance.read.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.reader.widget.ScreenLockUtils;
import com.bytedance.read.widget.CommonTitleBar;
import com.bytedance.read.widget.PickerDialog;
import com.bytedance.read.widget.SwitchButton;
import com.bytedance.read.widget.pickerview.CustomizedPicker;

public class MoreSettingsActivity extends AbsActivity {
    private CommonTitleBar titleBar;
    private TextView lockTimeText;
    private SwitchButton volumeKeySwitch;
    private PickerDialog pickerDialog;
    /**
     * Lives inside pickerDialog's content layout and is only assigned in initViews, so it is null
     * before onCreate.
     */
    CustomizedPicker wheelPicker;

    /**
     * Captured at construction, but most reads below call getInstance() again instead of using
     * this field.
     */
    private ReaderSettings settings = ReaderSettings.getInstance();

    public final LockScreenController screenController = new LockScreenController(this,
            new LockScreenController.TimeoutListener() {
                @Override
                public void onTimeout() {
                    // The setting is read at timeout time, not when the timer started, so a change
                    // made meanwhile is honoured.
                    if (ReaderSettings.getInstance().getLockScreenTime() != -1) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("收到广播信息：action = %s", new Object[]{intent.getAction()});
            // The match ignores case. Any other action is only logged.
            if ("more_settings_lock_screen_time_changed".equalsIgnoreCase(intent.getAction())) {
                // The controller reloads the stored time first, so refreshLockTime then restarts
                // the timer with the new value and relabels the row.
                screenController.refreshLockTime();
                refreshLockTime();
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings);

        initViews();
        // Must follow initViews because it writes to lockTimeText.
        refreshLockTime();

        AppUtils.registerReceiver2(timeChangeReceiver, "more_settings_lock_screen_time_changed");
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.more_settings_title);
        titleBar.getmLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lockTimeText = (TextView) findViewById(R.id.lock_screen_time_selected);
        volumeKeySwitch = (SwitchButton) findViewById(R.id.volume_key_page_turn_switch);
        // The switch starts from the stored value, and each toggle is written to settings
        // immediately, with no save step.
        volumeKeySwitch.setChecked(ReaderSettings.getInstance().isVolumeKeyPageTurn());
        volumeKeySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean switchChecked) {
                settings.setVolumeKeyPageTurn(switchChecked);
            }
        });

        pickerDialog = new PickerDialog(this);
        pickerDialog.setContentView(R.layout.pickerview_options);
        wheelPicker = (CustomizedPicker) pickerDialog.getContentLayout().findViewById(R.id.wheel_view);
        wheelPicker.setData(ScreenLockUtils.getLockTimeOptions());
        // The stored time is formatted to its option text, and that text is then looked up in the
        // option list to find the wheel index.
        wheelPicker.setCenterSelectedIndex(ScreenLockUtils.getLockTimeIndex(ScreenLockUtils.formatLockTime(ReaderSettings.getInstance().getLockScreenTime())));
        wheelPicker.setOnChangeListener(pickListener);

    }

    /**
     * Each call restarts the timer, relabels the row and attaches a new click listener that
     * replaces the previous one.
     */
    public void refreshLockTime() {
        screenController.startLockScreen();
        lockTimeText.setText(ScreenLockUtils.formatLockTime(ReaderSettings.getInstance().getLockScreenTime()));
        findViewById(R.id.cl_select_lock_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickerDialog != null) {
                    // Re-centres on the stored time at each open, so the wheel reflects changes
                    // made since initViews, such as those from the broadcast.
                    wheelPicker.setCenterSelectedIndex(ScreenLockUtils.getLockTimeIndex(ScreenLockUtils.formatLockTime(ReaderSettings.getInstance().getLockScreenTime())));
                    pickerDialog.show();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Restarting only on ACTION_UP means a drag or long press resets the timer once, at
        // release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            screenController.startLockScreen();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        screenController.startLockScreen();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        AppUtils.unregisterReceivers(new BroadcastReceiver[]{timeChangeReceiver});
        screenController.stopLockScreen();
    }

    /**
     * Field initialisers run before onCreate, so this listener already exists when initViews
     * attaches it.
     */
    private CustomizedPicker.PickerListener pickListener = new CustomizedPicker.PickerListener() {
        @Override
        public void onItemChanged(int id, String text) {

        }

        @Override
        public void onConfirm(String left, String center, String right) {
            Logger2.log("pick view 选择了：left:%1s, center: %2s, right: %3s", new Object[]{left, center, right});
            // Only the centre column carries the time. The left and right values are logged but
            // unused.
            ReaderSettings.getInstance().setLockScreenTime(ScreenLockUtils.parseLockTime(center));
            screenController.startLockScreen();
            if (pickerDialog != null) pickerDialog.dismiss();
        }

        @Override
        public void onCancel() {
            // Cancelling leaves the stored time and the running timer unchanged.
            if (pickerDialog != null) pickerDialog.dismiss();
        }
    };
}
