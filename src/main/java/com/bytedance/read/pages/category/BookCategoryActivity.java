/*
 * Hosts the book category screen in a single container. onCreate inflates the activity layout and
 * adds a BookCategoryFragment into the fl_category container, marked as opened from the mall.
 * onPause reports a "stay" event for the page. The onCreate and onResume callbacks are wrapped in
 * start and end instrumentation trace calls, and onWindowFocusChanged issues a start trace.
 */
package com.bytedance.read.pages.category;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.StayPageRecorder;
import com.bytedance.router.annotation.RouteUri;

@RouteUri
public class BookCategoryActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.bytedance.read.pages.category.BookCategoryActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.BookCategoryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_category);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Passing KEY_FROM_MALL makes the fragment show its back button rather than pad its root
        // for the status bar.
        transaction.add(R.id.fl_category, BookCategoryFragment.newInstance(BookCategoryFragment.KEY_FROM_MALL));
        transaction.commit();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.BookCategoryActivity", "onCreate", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, after the base class has handled it, and reports the page stay time
        // and recorder under the page name "category".
        EventReporter.report("stay", new StayPageRecorder("category", getPageStayTime(), getPageRecorder()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.bytedance.read.pages.category.BookCategoryActivity", "onResume");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.BookCategoryActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.BookCategoryActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.category.BookCategoryActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
