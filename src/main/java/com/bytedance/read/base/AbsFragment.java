/*
 * Base fragment that inflates its root view once and hands the same view back each time the
 * framework asks for one. A page timer starts in onResume and stops in onStop. Becoming
 * user-visible through setUserVisibleHint calls onResume directly, so pager-hosted fragments also
 * count visible time. APM instrumentation hooks run before super for resume, pause and the visible
 * hint, and after super for hidden changes. Each lifecycle callback is logged with the simple
 * class name.
 */
package com.bytedance.read.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.apm.agent.instrumentation.FragmentInstrumentation;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.report.PageTimer;

public abstract class AbsFragment extends Fragment {

    /**
     * Cached content view. It is set only by createContentView and never cleared, so it outlives
     * onDestroyView and keeps its child views and their state.
     */
    private View rootView;
    private PageTimer pageTimer = new PageTimer();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger2.debug(" fragment [%s]  onCreateView", this.getClass().getSimpleName());
        // A reused view may still be attached to the container of an earlier view cycle. A View
        // can have only one parent, so returning it without removing it would make the framework's
        // addView throw IllegalStateException.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // createContentView runs only while no root view exists, so it runs at most once per
            // fragment instance, and subclasses must not rely on it running again.
            rootView = createContentView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    public abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState);

    public final <T extends View> T findView(@IdRes int id) {
        // Returns null for id -1 or before the view exists. The cast is unchecked, so asking for
        // the wrong view type fails at the caller's assignment with ClassCastException.
        return id == -1 || rootView == null ? null : (T) rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        FragmentInstrumentation.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Calls this fragment's own onResume, which restarts the page timer and the
        // instrumentation resume hook. The call is made only when a view already exists; becoming
        // invisible does nothing here.
        if (isVisibleToUser) {
            if (null != rootView) {
                onResume();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentInstrumentation.onHiddenChanged(this, hidden);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(" fragment [%s]  onCreate", this.getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.debug(" fragment [%s]  onAttach", this.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.debug(" fragment [%s]  onActivityCreated", this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.debug(" fragment [%s]  onStart", this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        FragmentInstrumentation.onResume(this);
        super.onResume();
        pageTimer.start();
        Logger2.debug(" fragment [%s]  onResume", this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        FragmentInstrumentation.onPause(this);
        super.onPause();
        Logger2.debug(" fragment [%s]  onPause", this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here pairs with both start paths, the real onResume and the one triggered by
        // setUserVisibleHint.
        pageTimer.stop();
        Logger2.debug(" fragment [%s]  onStop", this.getClass().getSimpleName());
    }

    public long getPageStayTime() {
        return pageTimer.getStayTime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.debug(" fragment [%s]  onDestroyView", this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(" fragment [%s]  onDestroy", this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.debug(" fragment [%s]  onDetach", this.getClass().getSimpleName());
    }

    /**
     * Page name is the runtime simple class name, so each subclass reports its own name.
     */
    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Back on the hosting screen; true means the press was consumed. Always false here; subclasses
     * override it to change the result.
     */
    public boolean onBackPressed() {
        return false;
    }

}
