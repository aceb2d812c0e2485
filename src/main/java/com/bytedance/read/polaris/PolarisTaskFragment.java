/*
 * Holds the Polaris web task tab in a child container and tells it when it is shown or hidden. It
 * uses the fragment already restored in the container if there is one, and otherwise adds the
 * host's task fragment. While the feature is enabled, each resume also claims permission tasks
 * granted in system settings. An event bus subscription marks the tab shown again once a
 * permission reward succeeds. It also preloads the rewarded video that
 * PolarisTask.watchVideoForReward shows.
 */
package com.bytedance.read.polaris;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.polaris.browser.WebTabTaskFragment;
import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.polaris.depend.PolarisHostDepend;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;

public class PolarisTaskFragment extends AbsFragment {

    /**
     * Null until createContentView runs; updateTabVisibility checks for that.
     */
    WebTabTaskFragment tabFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy, so the subscription lasts the whole fragment
        // lifecycle.
        BusProvider.register(this);
        // Preloads the "coin" slot that PolarisTask.watchVideoForReward later shows.
        InspireAdManager.getInstance().preloadReward("",getActivity(), "coin");
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_polaris_task, container, false);

        FragmentManager manager = this.getChildFragmentManager();

        // After recreation the child manager has already restored the tab. Reusing it avoids
        // adding a second fragment to the container.
        if (manager.findFragmentById(R.id.tab_polaris_task_container) instanceof WebTabTaskFragment) {
            tabFragment = (WebTabTaskFragment) manager.findFragmentById(R.id.tab_polaris_task_container);
            return v;
        }

        FragmentTransaction transaction = manager.beginTransaction();

        tabFragment = PolarisHostDepend.getInstance().getTaskFragment();

        transaction.add(R.id.tab_polaris_task_container, tabFragment);

        // commit() runs later, not at once; tabFragment is set before that, so visibility calls
        // already reach it.
        transaction.commit();

        return v;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PolarisHostDepend.getInstance().isEnabled()) {
            updateTabVisibility(true);

            // Does anything only after the user confirmed the settings dialog, since the
            // permission result is not delivered on return from settings.
            PolarisTask.getInstance().grantGrantedPermissionTasks(getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (PolarisHostDepend.getInstance().isEnabled()) {
            updateTabVisibility(false);
        }
    }

    @Subscriber
    public void onFinishPolarisTask(final TaskEvent event) {
        // The tab is told it is shown again after a permission task is claimed.
        if (event.isPermission()) {
            updateTabVisibility(true);
        }
    }

    private void updateTabVisibility(boolean visible) {
        if (tabFragment == null) {
            return;
        }
        if (visible) {
            tabFragment.onTabShown();
        } else {
            tabFragment.onTabHidden();
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }
}
