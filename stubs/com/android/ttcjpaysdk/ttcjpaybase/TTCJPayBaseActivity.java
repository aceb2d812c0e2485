package com.android.ttcjpaysdk.ttcjpaybase;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the pay SDK's base screen: a full-window container that shows the screen's
 * first fragment and lets it add, show, hide and remove the others.
 */
public abstract class TTCJPayBaseActivity extends Activity {

    private FrameLayout container;

    public abstract Fragment createFragment();

    public abstract void close();

    public abstract void setCurrentFragment(Fragment fragment);

    public abstract void dispatchFragmentAction(int code);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        Fragment first = createFragment();
        if (first != null) {
            addFragment(first, false);
        }
    }

    /** Tints the window behind the fragments, e.g. "#4D000000". */
    public void updateBackgroundColor(String color, int showType) {
        if (container != null) {
            container.setBackgroundColor(Color.parseColor(color));
        }
    }

    public void addFragment(Fragment fragment, boolean enableAnim) {
        if (fragment == null) {
            return;
        }
        getFragmentManager().beginTransaction().add(container.getId(), fragment).commitAllowingStateLoss();
        setCurrentFragment(fragment);
    }

    public void showFragment(Fragment fragment, boolean enableAnim) {
        if (fragment == null) {
            return;
        }
        getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        setCurrentFragment(fragment);
    }

    public void hideFragment(Fragment fragment, boolean enableAnim) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    public void removeFragment(Fragment fragment, boolean enableAnim) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
