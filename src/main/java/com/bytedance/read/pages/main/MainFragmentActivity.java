/*
 * Runs the bottom tab bar. TABS, FRAGMENTS and TAB_VIEWS are parallel arrays indexed by tab, and
 * currentTab holds the index shown, or -1 before the first selection. Every path goes through
 * selectTab: bar taps, the tab-changed local broadcast, the launch intent and onNewIntent.
 * selectTab hides the shown fragment and shows the target fragment, found by its tab name as tag
 * or created by class name. It then commits at once and marks the matching bar view selected. Back
 * is first offered to the shown fragment.
 */
package com.bytedance.read.pages.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.utils.Logger2;

/**
 * The main screen: a bottom tab bar over the bookshelf, book mall, category, rewards task and mine
 * tabs. Each tab's fragment is made on first selection and then kept (shown and hidden), so its
 * receivers stay registered. The tab comes from the extra "tab" (a tab name, also the router's
 * parameter of "//main") or "key_default_tab" (an index into the bar).
 */
public class MainFragmentActivity extends AbsActivity implements MainCallback {
    public static final String KEY_TAB = "tab";
    public static final String KEY_DEFAULT_TAB = "key_default_tab";
    public static final String ACTION_TAB_CHANGED = "main_tab_changed";
    public static final String KEY_TAB_NAME = "tabName";
    public static final String TAB_BOOKSHELF = "bookshelf";
    public static final String TAB_BOOKMALL = "bookmall";
    public static final String TAB_CATEGORY = "category";
    public static final String TAB_TASK = "task";
    public static final String TAB_MINE = "mine";

    /**
     * Index order is the bar order, and it is also the meaning of a key_default_tab number, for
     * example 2 for category.
     */
    private static final String[] TABS = {TAB_BOOKSHELF, TAB_BOOKMALL, TAB_CATEGORY, TAB_TASK, TAB_MINE};
    /** Made by name: a tab whose fragment is not in the build shows nothing. */
    private static final String[] FRAGMENTS = {
            "com.bytedance.read.pages.bookshelf.BookshelfFragment",
            "com.bytedance.read.pages.bookmall.BookMallFragment",
            "com.bytedance.read.pages.category.BookCategoryFragment",
            "com.bytedance.read.polaris.PolarisTaskFragment",
            "com.bytedance.read.pages.mine.MineFragment"};
    private static final int[] TAB_VIEWS = {R.id.main_tab_bookshelf, R.id.main_tab_bookmall,
            R.id.main_tab_category, R.id.main_tab_task, R.id.main_tab_mine};

    /**
     * -1 tells selectTab that there is no fragment to hide yet.
     */
    private int currentTab = -1;

    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unknown or missing name gives -1, which selectTab ignores.
            selectTab(indexOf(intent.getStringExtra(KEY_TAB_NAME)));
        }
    };

    public static Intent createIntent(Context context, String tabName) {
        return new Intent(context, MainFragmentActivity.class).putExtra(KEY_TAB, tabName);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        for (int i = 0; i < TAB_VIEWS.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int tab = i;
            findViewById(TAB_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-tapping any other shown tab reaches selectTab, which ignores a tab that
                    // is already current.
                    if (tab == currentTab && TAB_BOOKMALL.equals(TABS[tab])) {
                        // Tapping the shown book mall tab again reloads it.
                        AppUtils.sendLocalBroadcast(new Intent("action_refresh_force"));
                    } else {
                        selectTab(tab);
                    }
                }
            });
        }
        // Registered here and unregistered in onDestroy, so broadcasts switch tabs for this
        // activity's whole life.
        AppUtils.registerReceiver2(tabReceiver, ACTION_TAB_CHANGED);
        int tab = tabOf(getIntent());
        // No tab, or an unknown tab, in the launch intent opens index 0, the bookshelf.
        selectTab(tab >= 0 ? tab : 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent, here and later, returns the newest intent and not the launch
        // one.
        setIntent(intent);
        // An intent naming no tab keeps the current one.
        selectTab(tabOf(getIntent()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceivers(tabReceiver);
    }

    @Override
    public void onBackPressed() {
        // The shown tab may use Back itself, e.g. the bookshelf leaving its edit mode.
        Fragment fragment = currentTab >= 0
                ? getSupportFragmentManager().findFragmentByTag(TABS[currentTab]) : null;
        // Only an AbsFragment can take Back; a true answer means it handled it and the activity
        // stays.
        if (fragment instanceof AbsFragment && ((AbsFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onBookMallLoaded() {
        Logger2.info("main: book mall loaded");
    }

    private void selectTab(int tab) {
        // Negative indexes (unknown names, bad numbers) and the tab already shown change nothing.
        if (tab < 0 || tab == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0) {
            Fragment shown = manager.findFragmentByTag(TABS[currentTab]);
            if (shown != null) {
                // Hidden, not removed, so the fragment keeps its state and views for the next time
                // it is shown.
                transaction.hide(shown);
            }
        }
        Fragment fragment = manager.findFragmentByTag(TABS[tab]);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = createFragment(tab);
            // When creation failed nothing is added, yet the tab below still becomes current and
            // selected.
            if (fragment != null) {
                transaction.add(R.id.main_fragment_container, fragment, TABS[tab]);
            }
        }
        // Runs synchronously, so the next findFragmentByTag already sees the fragment. It is also
        // allowed after the state is saved, for example when a broadcast arrives while the screen
        // is in the background.
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < TAB_VIEWS.length; i++) {
            findViewById(TAB_VIEWS[i]).setSelected(i == tab);
        }
        currentTab = tab;
    }

    @Nullable
    private Fragment createFragment(int tab) {
        Bundle args = null;
        if (TAB_CATEGORY.equals(TABS[tab])) {
            // Any source but "from_mall" makes the category page a tab (no back button).
            args = new Bundle();
            // Only the category tab gets arguments; every other fragment is made with null args.
            args.putString("key_from", "main");
        }
        try {
            return Fragment.instantiate(this, FRAGMENTS[tab], args);
        } catch (Fragment.InstantiationException e) {
            Logger2.warn("main: no fragment for tab %s (%s)", TABS[tab], e.getMessage());
            return null;
        }
    }

    private static int tabOf(Intent intent) {
        if (intent == null) {
            return -1;
        }
        // A "tab" extra wins even when it names no tab: it gives -1, and key_default_tab is not
        // read.
        if (intent.hasExtra(KEY_TAB)) {
            return indexOf(intent.getStringExtra(KEY_TAB));
        }
        int tab = intent.getIntExtra(KEY_DEFAULT_TAB, -1);
        // Only the upper bound is checked. For example 7 becomes -1, while a negative value passes
        // through and selectTab ignores it.
        return tab < TABS.length ? tab : -1;
    }

    private static int indexOf(String tabName) {
        for (int i = 0; i < TABS.length; i++) {
            // Exact, case-sensitive match; a null name matches nothing and gives -1.
            if (TABS[i].equals(tabName)) {
                return i;
            }
        }
        return -1;
    }
}
