/*
 * Drives the reader's overlay menu, a full-window dialog with three areas: a top bar (exit,
 * bookshelf, error report), a bottom bar (catalog, listen, day/night, settings, chapter seek bar)
 * and a settings panel (text size, brightness, eye protection, page-turn mode, background theme).
 * The constructor binds every listener first and only then calls applyTheme. applyTheme restyles
 * all three areas from ReaderSettings and runs again whenever a theme or page-turn broadcast
 * arrives. Taps write straight to ReaderSettings, and values captured at construction are compared
 * on dismiss to report what changed. Seek-bar chapter jumps are debounced and handed to the
 * CatalogListener, and every exit path goes through handleExitRequest, which may first offer to
 * add the book to the bookshelf.
 */
package com.bytedance.read.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AutoUnregisterReceiver;
import com.bytedance.read.base.view.ViewAttachStateListener;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.error.ErrorReportDialog;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.pages.bookshelf.BookshelfManager;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.model.ReaderMenuIcons;
import com.bytedance.read.reader.model.ReaderToolbarIcons;
import com.bytedance.read.reader.speech.SpeechActivity;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.reader.widget.ScreenLockUtils;
import com.bytedance.read.report.CurrentRecorder;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.user.model.PrivilegeModel;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ScreenUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.ConfirmDialogBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 阅读器菜单对话框
 */
public class ReaderMenuDialog extends Dialog {

    /**
     * Supplies the book id and the chapter list that the seek bar, the percent hint, the listen
     * button and the TTS check all index into.
     */
    private final CatalogManager params;
    private final String bookId;
    private final ReaderSettings settings;
    /**
     * Animation lookup by resource id for getCachedAnimation; a miss falls back to loading the
     * animation from resources.
     */
    private final SparseArray<Animation> animationCache = new SparseArray<>(4);
    private final View topNavLayout;
    private final View bottomNavLayout;
    private final View menuLayout;
    private final View settingLayout;

    /**
     * Caller's dismiss listener. The overridden setOnDismissListener stores it, and the internal
     * listener set in the constructor calls it last.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * True while theme 5 is active; recomputed at the end of each applyTheme and passed to the
     * exit confirmation dialog.
     */
    private boolean nightMode;
    /**
     * This field and the other constructor-time snapshots (lock-screen time, paragraph size,
     * page-turn type) are compared with the current ReaderSettings values in the dismiss listener
     * to decide which setting changes to report.
     */
    private int initialBrightness;
    private int screenLockMode;
    private CatalogListener catalogListener;
    /**
     * Handle of the delayed chapter change. scheduleChapterChange disposes it before scheduling
     * another, so only the last seek within the delay window reaches the listener.
     */
    private Disposable pendingChapterChange;
    private final float textSize;
    private final int pageTurningMode;
    /**
     * Last touch position set by the caller; only open events use it, sent as percentages of the
     * screen size.
     */
    private PointF touchPoint;
    /**
     * Holds settings.isVolumeKeyPageTurn as read at construction; a different value at dismiss is
     * reported under the voice setting.
     */
    private boolean ttsEnabled;
    private final ErrorReportDialog errorDialog;
    /**
     * Assigned in initEyeProtection, which the constructor runs before applyTheme, so
     * bindEyeProtectionView can read it on the first theme pass.
     */
    private ImageView eyeProtectionIcon;

    /**
     * Closes this dialog when the reading-dismiss action arrives; the internal dismiss listener
     * unregisters it.
     */
    private final AutoUnregisterReceiver dismissReceiver = new AutoUnregisterReceiver("action_reading_dismiss_reader_dialog") {
        @Override
        public void onAction(@NonNull Context context, @NonNull Intent intent, @NonNull String action) {
            if ("action_reading_dismiss_reader_dialog".equals(action)) {
                Logger2.info("收到关闭阅读器弹窗的通知");
                DensityUtils.dismissDialog(ReaderMenuDialog.this);
            }
        }
    };

    /**
     * show() reads this field when it reports the open event, so it should be set before showing.
     */
    public void setTouchPoint(PointF touchPoint) {
        this.touchPoint = touchPoint;
    }

    /**
     * Order matters here: the four layouts are looked up before any bind method runs,
     * bindSettingListeners sets eyeProtectionIcon before applyTheme reads it, and the setting
     * snapshots are taken before the user can change anything.
     */
    public ReaderMenuDialog(CatalogManager catalogManager, @NonNull Activity activity) {
        super(activity, R.style.ReaderMenuDialog);
        setContentView(R.layout.dialog_reader_menu);
        setOwnerActivity(activity);

        this.params = catalogManager;
        bookId = params.getBookId();
        errorDialog = new ErrorReportDialog(activity, bookId);
        settings = ReaderSettings.getInstance();
        topNavLayout = findViewById(R.id.nav_top_layout);
        bottomNavLayout = findViewById(R.id.nav_bottom_layout);
        menuLayout = findViewById(R.id.menu_layout);
        settingLayout = findViewById(R.id.setting_layout);

        initialBrightness = settings.getScreenBrightness();
        screenLockMode = settings.getLockScreenTime();
        ttsEnabled = settings.isVolumeKeyPageTurn();
        bindTopNavListeners();
        bindBottomNavListeners();
        bindChapterSeekBar();
        bindSettingListeners();
        // Sets the window's layout width and height to MATCH_PARENT on its attributes object.
        applyFullScreenLayout(getWindow());

        applyTheme();
        registerThemeReceiver();
        bindKeyListener();
        // A click that reaches the content frame itself dismisses the menu; clicks consumed by the
        // bars' own views do not get here.
        findViewById(R.id.dialog_frame_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                dismiss();
            }
        });
        // Snapshots taken before the dialog is shown, so the dismiss comparison measures only
        // changes made while the menu was open.
        textSize = settings.getParaSize();
        pageTurningMode = settings.getPageTurnType();
        // Uses super directly because this class overrides setOnDismissListener to store the
        // caller's listener. That keeps this reporting listener in place, and it forwards to the
        // caller at the end.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Brightness uses its own recorder with the raw brightness as type, without the
                // book, chapter and rank params that reportEvent adds.
                if (initialBrightness != settings.getScreenBrightness()) {
                    PageRecorder pr = new PageRecorder("reader", "setting", "bright", ReportHelper.getParentRecorder((Object) getOwnerActivity())).addParam("type", settings.getScreenBrightness());
                    EventReporter.report("click", pr);
                }

                if (textSize != settings.getParaSize()) {
                    reportEvent("click", "setting", "size", String.valueOf(settings.getParaSize()));
                }

                if (pageTurningMode != settings.getPageTurnType()) {
                    reportEvent("click", "setting", "turning", settings.getCurrentPageTurnName());
                }

                if (screenLockMode != settings.getLockScreenTime()) {
                    // The lock time is reported as the value ScreenLockUtils.getLockTimeValue maps
                    // it to, not as the stored setting.
                    reportEvent("click", "setting", "lock", String.valueOf(ScreenLockUtils.getLockTimeValue(settings.getLockScreenTime())));
                }

                if (ttsEnabled != settings.isVolumeKeyPageTurn()) {
                    reportEvent("click", "setting", "voice", settings.isVolumeKeyPageTurn() ? "on" : "off");
                }
                // The dismiss receiver is released here on every dismiss, before the caller's
                // listener runs.
                dismissReceiver.unregister();
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * Does not replace the dialog's listener; the caller's listener is kept and invoked from the
     * internal one set in the constructor.
     */
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // After showing, reports the open event with type enter when the book is on the bookshelf
        // and add otherwise. first(false) yields false when the source completes empty, and
        // onErrorReturn turns a failed lookup into false, so both cases report add.
        BookshelfManager.getInstance().isBookInBookshelf(UserManager.getInstance().getUserId(), params.getBookId())
                .first(false)
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable throwable) throws Exception {
                        Logger2.error("上报时查询是否在书架失败，返回false, error = %s", Log.getStackTraceString(throwable));
                        return false;
                    }
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean inBookshelf) throws Exception {
                reportEvent("click", "tools", "open", inBookshelf ? "enter" : "add");
            }
        });
    }

    /**
     * Builds a reader event from the category and page, then adds the book id, the type when it is
     * non-empty, the saved chapter id and a 1-based rank (saved index 0 gives rank 1). For open
     * events with a touch point, string holds x and y as screen percentages: a touch at (540, 960)
     * on a 1080 by 1920 screen gives 50.0*50.0.
     */
    private void reportEvent(String eventName,String category,String page,String type) {
        PageRecorder pageRecorder = new PageRecorder("reader", category,page, ReportHelper.getParentRecorder((Object) getOwnerActivity()));
        pageRecorder.addParam("parent_type", "novel");
        pageRecorder.addParam("parent_id", params.getBookId());
        if(!TextUtils.isEmpty(type)) {
            pageRecorder.addParam("type", type);
        }
        pageRecorder.addParam("item_id", getChapterId());
        pageRecorder.addParam("rank", getSavedChapterIndex() + 1);
        if ("open".equalsIgnoreCase(page) && touchPoint != null) {
            pageRecorder.addParam("string", touchPoint.x / getContext().getResources().getDisplayMetrics().widthPixels * 100 + "*" +  touchPoint.y / getContext().getResources().getDisplayMetrics().heightPixels * 100);
        }
        EventReporter.report(eventName, pageRecorder);
    }

    /**
     * Same as reportEvent, except that when the open touch-point case does not apply, a non-empty
     * content is sent as string; the exit popup passes back_bookshelf_popup here.
     */
    private void reportEventWithText(String eventName,String category,String page,String type,String content) {
        PageRecorder pageRecorder = new PageRecorder("reader", category,page, ReportHelper.getParentRecorder((Object) getOwnerActivity()));
        pageRecorder.addParam("parent_type", "novel");
        pageRecorder.addParam("parent_id", params.getBookId());
        if(!TextUtils.isEmpty(type)) {
            pageRecorder.addParam("type", type);
        }
        pageRecorder.addParam("item_id", getChapterId());
        pageRecorder.addParam("rank", getSavedChapterIndex() + 1);
        if ("open".equalsIgnoreCase(page) && touchPoint != null) {
            pageRecorder.addParam("string", touchPoint.x / getContext().getResources().getDisplayMetrics().widthPixels * 100 + "*" +  touchPoint.y / getContext().getResources().getDisplayMetrics().heightPixels * 100);
        } else if (!TextUtils.isEmpty(content)){
            pageRecorder.addParam("string",content);
        }
        EventReporter.report(eventName, pageRecorder);
    }

    /**
     * 绑定全局按键监听器
     */
    private void bindKeyListener() {
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's down action is taken: it starts the exit flow and returns
                // true to consume the event. Every other key or action returns false and gets
                // default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    handleExitRequest();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Each finger lift anywhere in the menu calls the owning ReaderActivity's
        // lockScreenHelper.startLockScreen before normal dispatch; other owners skip this step.
        if (event.getAction() == MotionEvent.ACTION_UP && getOwnerActivity() instanceof ReaderActivity) {
            ((ReaderActivity) getOwnerActivity()).lockScreenHelper.startLockScreen();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 注册主题变化接收器
     */
    private void registerThemeReceiver() {
        // Theme and page-turn broadcasts both rerun applyTheme, because the page-turn option
        // backgrounds and selection are drawn there.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("reader_theme_changed".equalsIgnoreCase(intent.getAction())) {
                    Logger2.debug("receive theme changed");
                    applyTheme();
                } else if ("more_settings_lock_screen_time_changed".equalsIgnoreCase(intent.getAction())) {
                    // Lock-time changes are only logged; the dismiss comparison picks up the new
                    // value.
                    Logger2.debug("receive auto lock screen time changed");
                } else if ("page_turn_type_changed".equalsIgnoreCase(intent.getAction())) {
                    Logger2.debug("receive page turning mode changed");
                    applyTheme();
                }
            }
        };
        AppUtils.registerReceiver2(receiver, "reader_theme_changed", "more_settings_lock_screen_time_changed", "page_turn_type_changed");
        // The receiver lives only while the top bar is attached to a window. On detach it is
        // unregistered, errorDialog is released, and this listener removes itself so the cleanup
        // runs once.
        topNavLayout.addOnAttachStateChangeListener(new ViewAttachStateListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger2.debug("unregisterReceiver for theme changed & lock screen time changed & page turning mode changed");
                AppUtils.unregisterReceivers(receiver);
                errorDialog.release();
                topNavLayout.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * 应用主题
     */
    private void applyTheme() {
        // Window bars are styled first. Then bgColor fills the top bar, the menu and the settings
        // panel, textColor colors the labels, and the menu color colors the bottom-bar labels.
        applyWindowStyle();
        int bgColor = settings.getBackgroundColor();
        int textColor = settings.getTextColor();
        int themeColor = settings.getMenuColor();

        //顶部导航栏
        topNavLayout.setBackgroundColor(bgColor);
        menuLayout.setBackgroundColor(bgColor);
        settingLayout.setBackgroundColor(bgColor);

        // 书名
        setTextViewColor(topNavLayout, R.id.book_name, textColor);
        //加入书架
        setTextViewColor(topNavLayout, R.id.add_bookshelf, textColor);

        bindTopBarIcons(topNavLayout);

        setTextViewColor(bottomNavLayout, R.id.catalog, themeColor);
        setTextViewColor(bottomNavLayout, R.id.listen, themeColor);
        setTextViewColor(bottomNavLayout, R.id.day_mode, themeColor);
        setTextViewColor(bottomNavLayout, R.id.setting, themeColor);

        bindBottomBarIcons(bottomNavLayout);

        setTextViewColor(settingLayout, R.id.screen_brightness, textColor);
        setTextViewColor(settingLayout, R.id.text_size_name, textColor);
        setTextViewColor(settingLayout, R.id.background, textColor);
        setTextViewColor(settingLayout, R.id.page_turning_mode, textColor);
        setTextViewColor(settingLayout, R.id.page_turning_mode_simulation, textColor);
        setTextViewColor(settingLayout, R.id.page_turning_mode_sliding, textColor);
        setTextViewColor(settingLayout, R.id.page_turning_mode_translation, textColor);
        setTextViewColor(settingLayout, R.id.page_turning_mode_up_down, textColor);
        setTextViewColor(settingLayout, R.id.enter_more_settings, textColor);
        setViewBackgroundColor(settingLayout, R.id.line_more_settings, textColor);

        SeekBar seekbarBrightness = (SeekBar) settingLayout.findViewById(R.id.seekbar_brightness);
        // The old progress bounds are captured and reapplied to the replacement drawable so it
        // draws in the same area as before; the chapter seek bar below does the same.
        Rect bounds = seekbarBrightness.getProgressDrawable().getBounds();
        seekbarBrightness.setThumb(settings.getSeekBarThumbDrawable());
        seekbarBrightness.setProgressDrawable(settings.getSeekBarProgressDrawable());
        seekbarBrightness.getProgressDrawable().setBounds(bounds);
        //护眼模式
        final ViewGroup layoutEyeProtection = (ViewGroup) settingLayout.findViewById(R.id.layout_eye_protection);
        //护眼模式分割线
        settingLayout.findViewById(R.id.line_eye_protection).setBackgroundColor(settings.getTextColor());
        // Reads eyeProtectionIcon, which initEyeProtection set during construction.
        bindEyeProtectionView(layoutEyeProtection);
        int themeChangeColor = settings.getThemeChangeColor();
        final ImageView textSizeMinus = (ImageView) settingLayout.findViewById(R.id.text_size_minus);
        final ImageView textSizePlus = (ImageView) settingLayout.findViewById(R.id.text_size_plus);

        // Alpha 255 keeps the mutated shape fully opaque; views whose background is not a
        // GradientDrawable are left unchanged.
        setBackgroundColorAndAlpha(textSizeMinus, 255, themeChangeColor);
        setBackgroundColorAndAlpha(textSizePlus, 255, themeChangeColor);
        tintTextSizeIcon(textSizeMinus, textColor);
        tintTextSizeIcon(textSizePlus, textColor);
        final SeekBar seekBar = (SeekBar) bottomNavLayout.findViewById(R.id.seek_bar);
        Rect seekBarBounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setThumb(settings.getSeekBarThumbDrawable());
        seekBar.setProgressDrawable(settings.getSeekBarProgressDrawable());
        seekBar.getProgressDrawable().setBounds(seekBarBounds);
        updateThemeSelection();
        updatePageTurningModes();
        ViewGroup bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        // Tints the top compound drawable (index 1 of left, top, right, bottom) of each TextView
        // directly inside bottom_container. It runs after bindBottomBarIcons, so icons just set
        // there are tinted too.
        for(int i = 0;i < bottomContainer.getChildCount();i++) {
            View childView = bottomContainer.getChildAt(i);
            if(childView instanceof TextView) {
                TextView textView = ((TextView)childView);
                Drawable[] ds = textView.getCompoundDrawables();
                Drawable drawable = ds[1];
                if(drawable != null) {
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other views that loaded the same resource.
                    Drawable wrapDrawable1 = DrawableCompat.wrap(drawable.mutate());
                    DrawableCompat.setTint(wrapDrawable1, textColor);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, wrapDrawable1, null, null);
                }
            }
        }
        // Computed last so it matches the theme that was just applied.
        nightMode = settings.getTheme() == 5;
    }

    private void bindEyeProtectionView(ViewGroup layoutView){
        TextView tvEyeProtection = (TextView) layoutView.findViewById(R.id.tv_eye_protection);
        // Picks the icon for the stored eye-protection state and gives the label the current text
        // color.
        eyeProtectionIcon.setImageResource(settings.getEyeIconRes(settings.isEyeProtectionOn()));
        tvEyeProtection.setTextColor(settings.getTextColor());
    }

    /**
     * Keeps the layout's icons when ReaderSettings supplies no toolbar icon set.
     */
    private void bindTopBarIcons(View topView) {
        ImageView backBtn = (ImageView) topView.findViewById(R.id.back_btn);
        ImageButton reportError = (ImageButton) topView.findViewById(R.id.report_error);
        ReaderToolbarIcons readerToolbarIcons = ReaderSettings.getInstance().getToolbarIcons();
        if (readerToolbarIcons == null) {
            return;
        }
        backBtn.setImageResource(readerToolbarIcons.getBackIcon());
        reportError.setImageResource(readerToolbarIcons.getReportErrorIcon());
    }

    /**
     * Sets the catalog, listen, day-mode and setting icons from the menu icon set, and labels the
     * mode button day while theme 5 is on and night otherwise. With no icon set, neither the icons
     * nor that label change.
     */
    private void bindBottomBarIcons(View bottomBarView) {
        TextView catalogTextView = (TextView)bottomBarView.findViewById(R.id.catalog);
        TextView listenTextView = (TextView)bottomBarView.findViewById(R.id.listen);
        TextView dayModeTextView = (TextView)bottomBarView.findViewById(R.id.day_mode);
        TextView settingTextView = (TextView)bottomBarView.findViewById(R.id.setting);
        ReaderMenuIcons readerMenuIcons = ReaderSettings.getInstance().getMenuIcons();
        if (readerMenuIcons == null) {
            return;
        }
        catalogTextView.setCompoundDrawablesWithIntrinsicBounds(0,readerMenuIcons.getCatalogIcon(),0,0);
        listenTextView.setCompoundDrawablesWithIntrinsicBounds(0,readerMenuIcons.getListenIcon(),0,0);
        dayModeTextView.setCompoundDrawablesWithIntrinsicBounds(0,readerMenuIcons.getDayModeIcon(),0,0);
        settingTextView.setCompoundDrawablesWithIntrinsicBounds(0,readerMenuIcons.getSettingIcon(),0,0);
        dayModeTextView.setText(settings.getTheme() == 5 ? R.string.day : R.string.night);
    }

    /**
     * Tints a mutated copy of the icon, then wraps it in a state list whose disabled state shows
     * the matching disabled minus or plus icon, so setTextSizeButtonsEnabled switches the look.
     */
    private void tintTextSizeIcon(ImageView imageView, @ColorInt int color) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Drawable wrapDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapDrawable, color);
        if (imageView.getId() == R.id.text_size_minus) {
            imageView.setImageDrawable(createStateDrawable(wrapDrawable, ContextCompat.getDrawable(getOwnerActivity(),R.drawable.icon_a_minus_disable)));
        } else if (imageView.getId() == R.id.text_size_plus) {
            imageView.setImageDrawable(createStateDrawable(wrapDrawable, ContextCompat.getDrawable(getOwnerActivity(),R.drawable.icon_a_plus_disable)));
        }
    }

    /**
     * State sets are matched in order: the enabled entry is checked first, and the negated
     * state_enabled entry covers disabled views.
     */
    private StateListDrawable createStateDrawable(Drawable enableDrawable,Drawable disableDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},enableDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},disableDrawable);
        return stateListDrawable;
    }

    /**
     * 更新翻转方式选择
     */
    private void updatePageTurningModes() {
        // Every option gets the theme's background, and only the child whose id matches the
        // current page-turn type is selected; an unknown type selects the simulation option.
        final int selectedId = pageTurningModeViewId(settings.getPageTurnType());
        ViewGroup pageTurningGroup = (ViewGroup) settingLayout.findViewById(R.id.page_turning_group);
        for (int i = 0; i < pageTurningGroup.getChildCount(); i++) {
            View view = pageTurningGroup.getChildAt(i);
            view.setBackgroundResource(getPageTurningBackground());
            view.setSelected(view.getId() == selectedId);
        }
    }

    /**
     * Themes 1 to 5 pick white, yellow, green, blue and black backgrounds; any other value falls
     * back to white.
     */
    private int getPageTurningBackground() {
        switch (settings.getTheme()) {
            case 1:
                return R.drawable.bg_page_turning_mode_white;
            case 2:
                return R.drawable.bg_page_turning_mode_yellow;
            case 3:
                return R.drawable.bg_page_turning_mode_green;
            case 4:
                return R.drawable.bg_page_turning_mode_blue;
            case 5:
                return R.drawable.bg_page_turning_mode_black;
        }
        return R.drawable.bg_page_turning_mode_white;
    }

    /**
     * 更新主题选择
     */
    private void updateThemeSelection() {
        // Selects only the swatch whose id matches the stored theme, and deselects the others so a
        // previous choice loses its mark.
        final int selectedId = themeViewId(settings.getTheme());
        ViewGroup themeGroup = (ViewGroup) settingLayout.findViewById(R.id.theme_group);
        for (int i = 0; i < themeGroup.getChildCount(); i++) {
            View v = themeGroup.getChildAt(i);
            v.setSelected(v.getId() == selectedId);
        }
    }

    /**
     * Acts only on GradientDrawable backgrounds and mutates them first, so recoloring one button
     * does not recolor other users of the same shape.
     */
    private void setBackgroundColorAndAlpha(View view, int alpha, @ColorInt int bgColor) {
        if (view.getBackground() instanceof GradientDrawable) {
            GradientDrawable background = (GradientDrawable) view.getBackground().mutate();
            background.setColor(bgColor);
            background.setAlpha(alpha);
            view.setBackground(background);
        }
    }


    /**
     * Skips ids that are missing or are not TextViews, so a layout without one of them does not
     * throw.
     */
    private void setTextViewColor(View containerView, @IdRes int viewId, @ColorInt int textColor) {
        View view = containerView.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
    }

    private void setViewBackgroundColor(View containerView, @IdRes int viewId, @ColorInt int bgColor) {
        View view = containerView.findViewById(viewId);
        if(view != null) {
            view.setBackgroundColor(bgColor);
        }
    }

    /**
     * 绑定设置视图监听
     */
    private void bindSettingListeners() {
        final View curLayout = this.settingLayout;
        //字体大小调整
        final ImageView minusView = (ImageView) curLayout.findViewById(R.id.text_size_minus);
        final ImageView plusView = (ImageView) curLayout.findViewById(R.id.text_size_plus);
        // The initial enabled state says whether the text size can still shrink or grow. Each
        // click recomputes both buttons, so reaching a limit disables only that side and
        // re-enables the other.
        setTextSizeButtonsEnabled(minusView, ReaderSettings.getInstance().canDecreaseTextSize(), plusView, ReaderSettings.getInstance().canIncreaseTextSize());
        minusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                settings.decreaseTextSize();
                setTextSizeButtonsEnabled(((ImageView) v), ReaderSettings.getInstance().canDecreaseTextSize(), plusView, ReaderSettings.getInstance().canIncreaseTextSize());
            }
        });

        plusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                settings.increaseTextSize();
                setTextSizeButtonsEnabled(minusView, ReaderSettings.getInstance().canDecreaseTextSize(), ((ImageView) v), ReaderSettings.getInstance().canIncreaseTextSize());
            }
        });

        //亮度调节
        SeekBar seekBarBrightness = (SeekBar) curLayout.findViewById(R.id.seekbar_brightness);
        // The slider starts at the current window brightness. Each move is applied live through
        // ScreenUtils, but ReaderSettings stores the value only when tracking stops, and that
        // stored value is what the dismiss comparison reads.
        seekBarBrightness.setProgress(ScreenUtils.getBrightness(getOwnerActivity()));
        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ScreenUtils.setBrightness(progress, getOwnerActivity());
                Logger2.debug("reader brightness change: %d", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger2.debug("reader brightness start changing");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger2.debug("reader brightness stop changing");
                settings.setScreenBrightness(seekBar.getProgress());
            }
        });

        //护眼模式
        initEyeProtection(curLayout);

        //翻页模式
        curLayout.findViewById(R.id.page_turning_mode_simulation).setOnClickListener(createPageTurningClickListener(1));
        // Page-turn types 1 to 4 match the ids in pageTurningModeViewId. These clicks are not
        // reported here; the dismiss listener reports a changed type.
        curLayout.findViewById(R.id.page_turning_mode_sliding).setOnClickListener(createPageTurningClickListener(2));
        curLayout.findViewById(R.id.page_turning_mode_translation).setOnClickListener(createPageTurningClickListener(3));
        curLayout.findViewById(R.id.page_turning_mode_up_down).setOnClickListener(createPageTurningClickListener(4));

        //更多设置
        curLayout.findViewById(R.id.enter_more_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                // Opens MoreSettingsActivity from the dialog's context and leaves the menu open.
                Intent intent = new Intent(getContext(), MoreSettingsActivity.class);
                getContext().startActivity(intent);
            }
        });

        //背景选择
        curLayout.findViewById(R.id.theme_white).setOnClickListener(createThemeClickListener(1));
        // Themes 1 to 5 match themeViewId; unlike page-turn changes, theme changes are reported at
        // once.
        curLayout.findViewById(R.id.theme_yellow).setOnClickListener(createThemeClickListener(2));
        curLayout.findViewById(R.id.theme_green).setOnClickListener(createThemeClickListener(3));
        curLayout.findViewById(R.id.theme_blue).setOnClickListener(createThemeClickListener(4));
        curLayout.findViewById(R.id.theme_black).setOnClickListener(createThemeClickListener(5));
    }

    /**
     * Must run before the first applyTheme because it assigns eyeProtectionIcon. Each tap flips
     * the stored state.
     */
    private void initEyeProtection(View curLayout) {
        //护眼模式
        ViewGroup layoutEyeProtection = (ViewGroup) curLayout.findViewById(R.id.layout_eye_protection);
        //护眼模式分割线
        curLayout.findViewById(R.id.line_eye_protection).setBackgroundColor(settings.getTextColor());
        eyeProtectionIcon = (ImageView) layoutEyeProtection.findViewById(R.id.iv_eye_protection);
        setEyeProtection(settings.isEyeProtectionOn());
        layoutEyeProtection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                //取反当前护眼状态
                setEyeProtection(!settings.isEyeProtectionOn());
                // setEyeProtection has already stored the new state before this notification is
                // sent.
                settings.sendEyeProtectionChanged();
            }
        });
    }

    /**
     * 设置护眼模式的 icon
     */
    public void setEyeProtection(boolean isEyeOn) {
        //更新护眼状态的 icon
        eyeProtectionIcon.setImageResource(settings.getEyeIconRes(isEyeOn));
        // Icon and stored setting change together, so the next toggle negates the value just
        // shown.
        settings.setEyeProtection(isEyeOn);
    }

    private void setTextSizeButtonsEnabled(ImageView minusView, boolean canDecrease, ImageView plusView, boolean canIncrease) {
        minusView.setEnabled(canDecrease);
        plusView.setEnabled(canIncrease);
    }

    /**
     * Returns a listener bound to one page-turn type. A tap on the current type returns early, so
     * setPageTurnType runs only on a real change.
     */
    private View.OnClickListener createPageTurningClickListener(final int pageTurning) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (pageTurning == settings.getPageTurnType()) {
                    return;
                }
                settings.setPageTurnType(pageTurning);
            }
        };
    }

    /**
     * A tap on the current theme does nothing; otherwise the theme is stored and reported by its
     * new name.
     */
    private View.OnClickListener createThemeClickListener(final int theme) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (theme == settings.getTheme()) {
                    return;
                }
                settings.setTheme(theme);
                reportEvent("click", "setting", "background", settings.getCurrentThemeName());
            }
        };
    }

    /**
     * 绑定底部导航事件监听
     */
    private void bindBottomNavListeners() {
        //目录
        bottomNavLayout.findViewById(R.id.catalog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Dismisses first, then reports and hands the clicked view to the catalog
                // listener; with no listener, only the dismiss and the report happen.
                dismiss();
                reportEvent("click", "tools", "catalog", "");
                if (catalogListener != null) {
                    catalogListener.onCatalogButtonClick(v);
                }
            }
        });

        //听
        final View listenView = bottomNavLayout.findViewById(R.id.listen);
        listenView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                reportEvent("click", "tools", "audio", "");
                // Grants the daily speech privilege, opens SpeechActivity at the saved chapter
                // with the full catalog, then closes the menu.
                SpeechDataManager.getInstance().grantDailyPrivilege();
                SpeechActivity.launch(getContext(), bookId, getChapterId(), params.getCatalogList()
                );
                ReaderMenuDialog.this.dismiss();
            }
        });
        // Visibility is decided once, at construction, from the privilege and catalog TTS checks;
        // showing the dialog again does not recheck it.
        if (hasTtsPrivilege()) {
            listenView.setVisibility(View.VISIBLE);
        } else {
            listenView.setVisibility(View.GONE);
        }

        //设置
        bottomNavLayout.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                reportEvent("click", "tools", "setting", "");
                // The settings panel slides in and is made visible; the animation comes from
                // getCachedAnimation.
                settingLayout.startAnimation(getCachedAnimation(R.anim.slide_bottom_in));
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        //日间夜间模式切换
        findViewById(R.id.day_mode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Theme 5 switches back to the stored normal theme, and any other theme switches
                // to 5; both paths report the resulting theme name.
                if (settings.getTheme() == 5) {
                    settings.setTheme(settings.getNormalTheme());
                } else {
                    settings.setTheme(5);
                }
                reportEvent("click", "tools", "mode", settings.getCurrentThemeName());
            }
        });
    }

    /**
     * 更新滚动条进度
     */
    private void updateSeekBarProgress() {
        // Moves the chapter bar to the saved index and refreshes both hints from the bar's
        // resulting progress, which the bar clamps to 0..max when the saved index is outside that
        // range.
        final SeekBar seekBar = (SeekBar) bottomNavLayout.findViewById(R.id.seek_bar);
        final TextView hintText = (TextView) bottomNavLayout.findViewById(R.id.seek_hint_text);
        final TextView hintProgress = (TextView) bottomNavLayout.findViewById(R.id.seek_hint_progress);
        seekBar.setProgress(getSavedChapterIndex());
        updateChapterName(hintText, seekBar.getProgress());
        updateProgressPercent(hintProgress, seekBar.getProgress());
    }

    /**
     * 绑定顶部导航视图事件监听
     */
    private void bindTopNavListeners() {
        //返回书架
        topNavLayout.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // The back button and the book title share the same exit flow and report.
                handleExitRequest();
                reportEvent("click", "tools", "back", "");
            }
        });

        //书名
        TextView view = (TextView)topNavLayout.findViewById(R.id.book_name);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                handleExitRequest();
                reportEvent("click", "tools", "back", "");
            }
        });
        //加入书架
        final TextView addBookshelfButton = (TextView) topNavLayout.findViewById(R.id.add_bookshelf);
        // Sets the label asynchronously; until the result arrives, the click handler below sees
        // the layout's text.
        refreshBookshelfButton();
        addBookshelfButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // The label doubles as state: look_bookshelf opens the bookshelf, add_bookshelf
                // adds the book, and any other text makes the click do nothing.
                String curInfo = addBookshelfButton.getText().toString();
                if (curInfo.equalsIgnoreCase(AppUtils.getApplication().getString(R.string.look_bookshelf))) {
                    //进入书架
                    reportEvent("click", "tools", "bookshelf", "enter");
                    ReaderNavigator.openBookshelf(v.getContext(), new CurrentRecorder("reader", "tools", "bookshelf"));
                } else if (curInfo.equalsIgnoreCase(AppUtils.getApplication().getString(R.string.add_bookshelf))) {
                    reportEvent("click", "tools", "bookshelf", "add");
                    //加入书架
                    BookshelfManager.getInstance().addToBookshelf(UserManager.getInstance().getUserId(),
                            bookId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Only a successful add flips the label; a failure leaves it on add,
                            // so the next tap tries again.
                            addBookshelfButton.setText(R.string.look_bookshelf);
                            ToastUtils.showToast("加入书架成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.showToast("添加书架失败");
                        }
                    });
                }
            }
        });

        // Reads the stored book info off the main thread and posts its name to the title view;
        // when no record exists, the title keeps its layout text.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final BookInfo2 bookInfo = DBManager.queryBookInfo(UserManager.getInstance().getUserId(), bookId);
                if (bookInfo != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setText(bookInfo.getBookName());
                        }
                    });
                }
            }
        });

        //反馈
        topNavLayout.findViewById(R.id.report_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // errorDialog is created once per menu and released when the top bar detaches.
                errorDialog.show();
            }
        });
    }

    /**
     * 绑定章节滚动条事件
     */
    private void bindChapterSeekBar() {
        // The bar's range is 0 to catalog size minus 1, so each step is one chapter in catalog
        // order.
        final SeekBar seekBar = (SeekBar) bottomNavLayout.findViewById(R.id.seek_bar);
        final View hintLayout = bottomNavLayout.findViewById(R.id.seek_hint_layout);
        final TextView hintText = (TextView) bottomNavLayout.findViewById(R.id.seek_hint_text);
        final TextView hintProgress = (TextView) bottomNavLayout.findViewById(R.id.seek_hint_progress);
        final List<Catalog> catalogs = params.getCatalogList();
        // Set before setMax, so this value is clamped to the bar's earlier max.
        // updateSeekBarProgress at the end sets it again within the new range (a 50-chapter book
        // gives max 49).
        seekBar.setProgress(getSavedChapterIndex());
        seekBar.setMax(catalogs.size() - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags show the hint layout; moves made in code, such as from the step
                // buttons, still update the texts and schedule a chapter change.
                if (fromUser) {
                    hintLayout.setVisibility(View.VISIBLE);
                }
                updateChapterName(hintText, progress);
                updateProgressPercent(hintProgress, progress);
                // Runs for changes made in code too, but scheduleChapterChange schedules nothing
                // for an index whose chapter id equals the saved one.
                scheduleChapterChange(catalogs, progress);
                Logger2.debug("onProgressChanged");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                updateChapterName(hintText, seekBar.getProgress());
                updateProgressPercent(hintProgress, seekBar.getProgress());
                Logger2.debug("onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger2.debug("onStopTrackingTouch");
                reportEvent("click", "rate", "main", "drag");
            }
        });
        // The step buttons only change progress and rely on onProgressChanged above for the hints
        // and the chapter change.
        bottomNavLayout.findViewById(R.id.previous_one).setOnClickListener(createSeekStepListener(seekBar, false));
        bottomNavLayout.findViewById(R.id.next_one).setOnClickListener(createSeekStepListener(seekBar, true));
        updateSeekBarProgress();
    }

    /**
     * 处理退出请求
     */
    void handleExitRequest() {
        // Uses the local bookshelf lookup. If the book is absent and the menu is still showing, a
        // confirm dialog offers to add it. Otherwise, and also on a lookup error, the menu closes
        // and the activity finishes at once.
        BookshelfManager.getInstance().isBookInBookshelfLocal(UserManager.getInstance().getUserId(), bookId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean inBookshelf) throws Exception {
                final String PAGE_NAME = "back_bookshelf_popup";
                // isShowing avoids opening the popup when the menu was dismissed while the lookup
                // ran.
                if (!inBookshelf && isShowing()) {
                    new ConfirmDialogBuilder(getContext()).setTitle("加入书架，方便下次查看").setNightMode(nightMode).setCancelButton("暂不加入", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickInstrumentation.onClick(view);
                            dismissAndExit();
                            reportEventWithText("click", "popup", "later", "add", PAGE_NAME);
                        }
                    }).setConfirmButton("加入书架", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickInstrumentation.onClick(view);
                            //加入书架
                            BookshelfManager.getInstance().addToBookshelf(UserManager.getInstance().getUserId(),
                                    bookId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    ToastUtils.showToast("加入书架成功");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ToastUtils.showToast("添加书架失败");
                                }
                            });
                            // Exit does not wait for the add result; its toast comes later from
                            // the async callback.
                            dismissAndExit();
                            reportEventWithText("click", "popup", "bookshelf", "add", PAGE_NAME);
                        }
                    }).show();
                } else {
                    dismissAndExit();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissAndExit();
            }
        });
    }

    /**
     * 关闭弹窗并结束当前页的Activity
     */
    private void dismissAndExit() {
        // Without an owner activity nothing happens, not even the dismiss.
        Activity a = getOwnerActivity();
        if (a != null) {
            DensityUtils.dismissDialog(this);
            ActivityAnimType.RIGHT_OUT_LEFT_IN.finish(a);
        }
    }

    /**
     * Debounces chapter jumps: each call cancels the pending one, and a target whose chapter id
     * differs from the saved one is emitted after 200 ms on the main thread. Dragging across
     * indices 3, 4 and 5 within 200 ms delivers only the catalog at index 5.
     */
    private void scheduleChapterChange(final List<Catalog> catalogs, int selectedIndex) {
        if (pendingChapterChange != null && !pendingChapterChange.isDisposed()) {
            pendingChapterChange.dispose();
        }
        // A null list or an index at or past the list end only cancels the pending change.
        if (catalogs == null || selectedIndex >= catalogs.size()) {
            return;
        }
        final Catalog c = catalogs.get(selectedIndex);
        // Reselecting the saved chapter schedules nothing, so resetting the bar in code does not
        // trigger a jump.
        if (!c.getChapterId().equals(getChapterId())) {
            pendingChapterChange = Single.just(c).delay(200L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers
                    .mainThread()).subscribe(new Consumer<Catalog>() {
                @Override
                public void accept(Catalog catalog) throws Exception {
                    Logger2.info("  change chapter = " + catalog);
                    if (catalogListener != null) {
                        catalogListener.onChapterChanged(catalog);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger2.error("fail to change chapter error = " + throwable);
                }
            });
        }
    }

    /**
     * Moves one step and skips any move outside 0 to max. At progress 0, the back button leaves
     * the bar at 0 but still reports last.
     */
    private View.OnClickListener createSeekStepListener(final SeekBar seekBar, final boolean forward) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                int next = seekBar.getProgress() + (forward ? 1 : -1);
                if (next >= 0 && next <= seekBar.getMax()) {
                    seekBar.setProgress(next);
                }
                reportEvent("click", "rate", "main", forward ? "next" : "last");
            }
        };
    }

    private void refreshBookshelfButton() {
        final TextView addBookshelfButton = (TextView) topNavLayout.findViewById(R.id.add_bookshelf);
        // Sets the label to look_bookshelf when the book is on the bookshelf and to add_bookshelf
        // otherwise, on the main thread.
        BookshelfManager.getInstance().isBookInBookshelf(UserManager.getInstance().getUserId(), bookId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean added) {
                addBookshelfButton.setText(added ? R.string.look_bookshelf : R.string.add_bookshelf);
            }
        });
    }

    /**
     * Out-of-range progress or a null catalog entry leaves the hint text unchanged.
     */
    private void updateChapterName(TextView hintText, int progress) {
        List<Catalog> catalogs = params.getCatalogList();
        if (progress >= 0 && progress < catalogs.size()) {
            Catalog c = catalogs.get(progress);
            if (c != null) {
                hintText.setText(c.getName());
            }
        }
    }

    private void updateProgressPercent(TextView hintProgress, int progress) {
        List<Catalog> catalogs = params.getCatalogList();
        // Integer division of progress times 100 by the chapter count, then clamped to 0..100:
        // progress 24 of 50 chapters shows 48%, and the last index, 49, shows 98%. An empty list
        // shows 0%.
        int percent = catalogs.isEmpty() ? 0 : progress * 100 / catalogs.size();
        percent = percent < 0 ? 0 : (percent > 100 ? 100 : percent);
        hintProgress.setText(percent + "%");
    }

    /**
     * 应用窗口样式
     */
    private void applyWindowStyle() {
        // Does nothing without a window. Otherwise the status bar takes the reading background
        // color with the light style for every theme except 5, and the navigation bar is set from
        // Color.BLACK.
        final Window w = getWindow();
        if (w == null) {
            return;
        }
        DensityUtils.setNavigationBarColor(getWindow(), Color.BLACK, 200);
        DensityUtils.setLightStatusBar(w, ReaderSettings.getInstance().getTheme() != 5);
        DensityUtils.setStatusBarColor(w, ReaderSettings.getInstance().getBackgroundColor(), 255);
    }

    /**
     * 获取缓存的动画
     *
     * @param animId 动画ID
     * @return 动画
     */
    private Animation getCachedAnimation(@AnimRes int animId) {
        // Returns the cached animation for the id when present, else loads it from resources.
        final Animation result = animationCache.get(animId);
        return result == null ? AnimationUtils.loadAnimation(getContext(), animId) : result;
    }

    public void setCatalogListener(CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    /**
     * 获取已保存的章节索引
     *
     * @return 章节索引
     */
    private int getSavedChapterIndex() {
        // With no cached progress the index is 0, so the bar starts at the first chapter and
        // reports use rank 1.
        final ProgressRecord record = ProgressManager.getInstance().getCachedProgress(bookId);
        if (record == null) {
            return 0;
        }
        return record.getChapterIndex();
    }

    private String getChapterId() {
        // Returns an empty string when no progress is cached, so any non-empty chapter id differs
        // from it in scheduleChapterChange.
        final ProgressRecord record = ProgressManager.getInstance().getCachedProgress(bookId);
        if (record == null) {
            return "";
        }
        return record.getChapterId();
    }
    private void applyFullScreenLayout(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams windowLP = window.getAttributes();
        windowLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLP.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Checks in order: an available TTS privilege, then a video-privilege config with free TTS
     * time. Either one still needs at least one chapter with TTS; with neither, the listen button
     * is hidden.
     */
    private boolean hasTtsPrivilege() {
        // 1. 检查 TTS 特权是否存在且可用
        PrivilegeModel ttsPrivilege = PrivilegeManager.getInstance().getTtsPrivilege();
        Logger2.debugWithTag("ReaderMenuDialog", "PrivilegeManager.getInstance().getTTS()="+ttsPrivilege);
        if (ttsPrivilege != null && ttsPrivilege.available()) {
            return catalogHasTts();
        }

        // 2. 检查视频特权配置
        VideoPrivilegeModel videoPrivilege = ReadingSettings.getVideoPrivilegeConfig();
        Logger2.debugWithTag("ReaderMenuDialog", "ABTestManager.getVideoPrivilege()="+videoPrivilege);
        // A free TTS time of -1 or any positive value counts as access; 0 or values below -1 do
        // not.
        if (videoPrivilege != null && (videoPrivilege.getFreeTtsTime() == -1 || videoPrivilege.getFreeTtsTime() > 0)) {
            return catalogHasTts();
        }

        // 3. 没有听书特权 - 返回 false
        Logger2.debugWithTag("ReaderMenuDialog", "No tts privilege");
        return false;
    }

    /**
     * Returns true at the first chapter that has TTS; a null or empty list gives false.
     */
    private boolean catalogHasTts() {
        List<Catalog> catalogList = params.getCatalogList();
        if (catalogList != null && !catalogList.isEmpty()) {
            for (Catalog catalog : catalogList) {
                if (catalog.hasTts()) {
                    Logger2.debugWithTag("ReaderMenuDialog", "catalogList has tts, bookId=" + params.getBookId());
                    return true;
                }
            }
            Logger2.debugWithTag("ReaderMenuDialog", "catalogList no tts, bookId=" + params.getBookId());
            return false;
        } else {
            Logger2.debugWithTag("ReaderMenuDialog", "catalogList is null or empty, bookId=" + params.getBookId());
            return false;
        }
    }

    /**
     * Maps page-turn types 1 to 4 to their option views; any other value selects simulation.
     */
    @IdRes
    private int pageTurningModeViewId(int pageTurningMode) {
        switch (pageTurningMode) {
            case 1:
                return R.id.page_turning_mode_simulation;
            case 2:
                return R.id.page_turning_mode_sliding;
            case 3:
                return R.id.page_turning_mode_translation;
            case 4:
                return R.id.page_turning_mode_up_down;
        }
        return R.id.page_turning_mode_simulation;
    }

    /**
     * Maps themes 1 to 5 to their swatch views; any other value selects white.
     */
    @IdRes
    private int themeViewId(int theme) {
        switch (theme) {
            case 1:
                return R.id.theme_white;
            case 2:
                return R.id.theme_yellow;
            case 3:
                return R.id.theme_green;
            case 4:
                return R.id.theme_blue;
            case 5:
                return R.id.theme_black;
        }
        return R.id.theme_white;
    }

    /**
     * Callbacks for the owner: the catalog button click, delivered after the menu is dismissed,
     * and a debounced chapter selection from the seek bar or step buttons.
     */
    interface CatalogListener {
        /**
         * 目录按钮点击
         *
         * @param v 当前视图
         */
        void onCatalogButtonClick(View v);

        /**
         * 章节切换
         *
         * @param catalog 要切换的章节
         */
        void onChapterChanged(Catalog catalog);
    }
}
