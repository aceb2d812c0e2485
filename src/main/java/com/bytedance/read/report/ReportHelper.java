/*
 * Resolves the recorder by climbing from whatever the caller holds. An object that reports its own
 * recorder answers directly, and a view defers to its context. Any other context is unwrapped to
 * its host activity, which is asked for its own recorder and otherwise read for the enter_from
 * extra. The alias methods delegate unchanged.
 */
package com.bytedance.read.report;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import java.io.Serializable;

/**
 * Finds the recorder of the page that hosts an activity, view or context: the PageRecorder in the
 * host activity's intent extra "enter_from". With a page name, a page without that extra gets a
 * recorder of that name.
 */
public class ReportHelper {

    /**
     * ReaderNavigator uses this same key when it puts the recorder into an activity's intent.
     */
    public static final String KEY_ENTER_FROM = "enter_from";

    /** The recorder in the activity's intent; never asks the activity back. */
    public static PageRecorder getPageRecorder(Activity activity) {
        if (activity == null) {
            return null;
        }
        Intent intent = activity.getIntent();
        // A missing intent or extra gives null, and the instanceof check also turns any other
        // Serializable under this key into null.
        Serializable extra = intent == null ? null : intent.getSerializableExtra(KEY_ENTER_FROM);
        return extra instanceof PageRecorder ? (PageRecorder) extra : null;
    }

    public static PageRecorder getPageRecorder(View view) {
        // The cast sends the context to the Object overload, which finds the activity behind it.
        return view == null ? null : getPageRecorder((Object) view.getContext());
    }

    public static PageRecorder getPageRecorder(Object target) {
        // This is checked first, so a view or activity that reports its own recorder wins over the
        // intent extra.
        if (target instanceof PageRecordable) {
            return ((PageRecordable) target).getPageRecorder(null);
        }
        if (target instanceof View) {
            return getPageRecorder((View) target);
        }
        Activity activity = findActivity(target);
        if (activity instanceof PageRecordable) {
            return ((PageRecordable) activity).getPageRecorder(null);
        }
        return getPageRecorder(activity);
    }

    public static PageRecorder getPageRecorder(Object target, String page) {
        PageRecorder recorder = getPageRecorder(target);
        // A recorder is built only when lookup found nothing; a null page keeps the null result.
        if (recorder == null && page != null) {
            recorder = new PageRecorder(page, null, null, null);
        }
        return recorder;
    }

    public static PageRecorder getParentPage(Object target) {
        return getPageRecorder(target);
    }

    public static PageRecorder getParentPage(Object target, String page) {
        return getPageRecorder(target, page);
    }

    public static PageRecorder getParentRecorder(Object target) {
        return getPageRecorder(target);
    }

    public static PageRecorder getRecorder(Object target) {
        return getPageRecorder(target);
    }

    public static PageRecorder getRecorder(Object target, String page) {
        return getPageRecorder(target, page);
    }

    public static PageRecorder createRecorder(Object target) {
        return getPageRecorder(target);
    }

    public static PageRecorder getReportInfo(Object target) {
        return getPageRecorder(target);
    }

    private static Activity findActivity(Object target) {
        Object context = target;
        // Walks base contexts until an Activity appears; a null target, or a chain that ends in a
        // non-wrapper context, gives null and so a null recorder.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
