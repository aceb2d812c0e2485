/*
 * Reads an invitation code from the clipboard for new users who are not logged in, stores it in
 * private SharedPreferences and later submits it to the server. trySaveInvitationCode gates the
 * scan on the config switch, the time since first install, the login state and a saved flag.
 * readCodeFromClipboard matches the clip text with extractInvitationCode and records the code plus
 * a flag, so the clipboard is not scanned again. autoSubmitSavedCode schedules
 * submitInvitationCode, which runs InviteCodeSubmitTask on an executor. Outcomes go through
 * dispatchUploadResult, which persists an upload flag and, on the main thread, tells the listener
 * (this instance unless replaced) to show the dialog or clear its activity reference.
 */
package com.bytedance.polaris.feature;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.polaris.ConfigManager;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisLoginCallback;
import com.bytedance.polaris.dialog.DialogEntry;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.dialog.PolarisDialogType;
import com.bytedance.polaris.feature.dialog.InvitationCodeRedPacketDialog;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.PolarisLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 剪切板识别邀请码
 * 1. 有邀请码需求且未填写邀请码
 * 2. 弹窗
 */
public class InvitationCodeManager implements WeakHandler.IHandler, PolarisLoginCallback {

    /**
     * Being volatile, combined with the double null check in getInstance, means other threads see
     * a fully constructed instance.
     */
    private static volatile InvitationCodeManager instance;
    /**
     * Main-looper handler used only for post and postDelayed, so handleMsg stays empty.
     */
    private final WeakHandler handler;
    private WeakReference<Activity> activityRef = null;
    /**
     * Set when an upload is scheduled and cleared by notifyUploadFinished(false); outside code can
     * also read and change it through isUploadPending and setUploadPending.
     */
    private boolean uploadPending = false;
    /**
     * Receiver of upload outcomes. It defaults to this instance, so a success enqueues the
     * invitation dialog.
     */
    private PolarisLoginCallback listener;

    private InvitationCodeManager() {
        handler = new WeakHandler(Looper.getMainLooper(), this);
        listener = this;
    }

    public static InvitationCodeManager getInstance() {
        if (instance == null) {
            synchronized (InvitationCodeManager.class) {
                if (instance == null) {
                    instance = new InvitationCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns quietly in each case where no scan should happen, and logs any exception instead of
     * throwing it to the caller. Example: for a logged-in user, or on a device that already saved
     * a code, the clipboard is never read.
     */
    public void trySaveInvitationCode(Context context) {
        try {
            PolarisLog.d("InvitationCodeManager", "trySaveInvitationCode");
            if (context == null) return;
            if (!isEligible(context)) return;
            final PolarisApi polarisService = Polaris.getApi();
            if (polarisService != null && polarisService.isLogin()) {
                PolarisLog.d("InvitationCodeManager", "has login");
                return;
            }

            PolarisLog.d("InvitationCodeManager", "enable get invitation code");
            if (hasSavedInvitationCode(context)) {
                PolarisLog.d("InvitationCodeManager", "has get invitation code");
                //匹配到邀请码后不再扫描剪切板
            } else {
                readCodeFromClipboard(context);
            }
        } catch (Throwable e1) {
            PolarisLog.e("InvitationCodeManager", e1.getMessage(), e1);
        }
    }

    /**
     * Eligible only while the feature is on and the install is recent enough. Example: with a
     * valid duration of 3 days, an install 2 days ago gives 2 <= 3, so true; at 4 days it is
     * false. A failed package lookup yields -1 and therefore false.
     */
    private boolean isEligible(Context context) {
        if (context == null) return false;
        if (!ConfigManager.getInstance().isInvitationCodeEnabled()) return false;
        long firstInstallTime = getFirstInstallTime(context);
        if (firstInstallTime < 0) return false;

        return System.currentTimeMillis() - firstInstallTime <= ConfigManager.getInstance().getInvitationCodeValidDuration();
    }

    /**
     * Returns the package manager's first install time in ms, or -1 when the context is null or
     * the lookup throws.
     */
    private long getFirstInstallTime(Context context) {
        if (context == null) return -1;
        try {
            return context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable e) {
            PolarisLog.e("InvitationCodeManager", e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Returns an empty string, not null, when nothing is saved or no preferences are available.
     */
    public String getInvitationCode(Context context) {
        if (context == null) return "";

        SharedPreferences p = getPreferences(context);
        if (p == null) return "";
        return p.getString("invitation_code", "");
    }

    private SharedPreferences getPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("invitation_code_sp", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences p = getPreferences(context);
        if (p == null) return null;
        return p.edit();
    }

    /**
     * A missing preferences object counts as already saved, so the clipboard is left alone in that
     * case.
     */
    private boolean hasSavedInvitationCode(Context context) {
        if (context == null) return false;
        SharedPreferences p = getPreferences(context);
        if (p == null) return true;
        return p.getBoolean("invitation_code_save_flag", false);
    }

    private void markInvitationCodeSaved(Context context) {
        if (context == null) return;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) return;
        editor.putBoolean("invitation_code_save_flag", true);
        editor.commit();
    }

    /**
     * Only the first clip item is examined; it is trimmed and passed to extractInvitationCode, and
     * nothing is stored when no pattern matches. On a match the recognition event is sent first,
     * with any failure ignored. Then the code and the saved flag are written with commit, which
     * writes synchronously. The flag goes through Polaris.getContext() rather than the given
     * context.
     */
    private void readCodeFromClipboard(Context context) {
        try {
            PolarisLog.d("InvitationCodeManager", "try get invitation code from clipboard");
            if (context == null) return;
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) return;
            final ClipData clip = clipboard.getPrimaryClip();
            if (clip == null) return;
            ClipData.Item item = clip.getItemAt(0);
            if (item == null) return;
            String text = item.getText().toString();
            if (TextUtils.isEmpty(text)) return;
            text = text.trim();
            final String code = extractInvitationCode(text);
            if (TextUtils.isEmpty(code)) return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("recognize_type", "cutting");
                Polaris.getApi().onEvent("recognize_invite_code", jsonObject);
            } catch (Throwable ignored) {
            }
            PolarisLog.d("InvitationCodeManager", "invitation code : " + code);
            final SharedPreferences.Editor editor = getEditor(context);
            editor.putString("invitation_code", code);
            editor.commit();
            markInvitationCodeSaved(Polaris.getContext());
        } catch (Throwable e) {
            PolarisLog.e("InvitationCodeManager", e.getMessage(), e);
        }
    }

    /**
     * Tries the configured patterns first, then the five built-in ones, and returns group 1 of the
     * first match, so every pattern needs a capture group. Because limit is 1, at most one match
     * is taken per pattern. Example: for "copy 【ABC23】 now" the digit pattern fails and the second
     * pattern returns "ABC23". For "#12345#" it returns "", because the letter set allows only the
     * digits 2-9.
     */
    public String extractInvitationCode(String content) {
        if (TextUtils.isEmpty(content)) return "";

        List<String> patterns = ConfigManager.getInstance().getInvitationCodePatterns();
        if (patterns == null) {
            patterns = new ArrayList<>();
        }
        patterns.add("【([0-9]{5,})】");//匹配数字
        patterns.add("【([A-HJ-NP-Z2-9]{5,})】");
        patterns.add("#([A-HJ-NP-Z2-9]{5,})#");//匹配英文
        patterns.add("@([A-HJ-NP-Z2-9]{5,})@");//匹配英文
        patterns.add("¥([A-HJ-NP-Z2-9]{5,})¥");//匹配英文

        for (String pattern : patterns) {
            // An invalid configured regex throws on compile; it is logged and the next pattern is
            // tried.
            try {
                PolarisLog.d("InvitationCodeManager", "patterns : " + pattern);
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(content);
                List<String> results = new ArrayList<>();
                boolean found = false;
                final int limit = 1;
                for (int i = 0; i < limit && m.find(); i++) {
                    results.add(m.group(1));
                    found = true;
                }
                if (!found) continue;
                if (results.size() == 0) {
                    continue;
                } else if (results.size() == 1) {
                    return results.get(0);
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < results.size(); i++) {
                        builder.append("(").append(results.get(i)).append(")");
                    }
                    return builder.toString();
                }
            } catch (Throwable e) {
                PolarisLog.e("InvitationCodeManager", e.getMessage(), e);
            }
        }
        return "";
    }

    /**
     * Each early exit reports failure through notifyUploadFinished(false), which clears
     * uploadPending and asks the listener to drop its activity reference. A code that was already
     * uploaded is reported as a failure here too. Otherwise the POST runs on the executor.
     */
    public void submitInvitationCode(String code, boolean fromRedPacket) {
        if (isUploadSucceed()) {
            notifyUploadFinished(false);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            notifyUploadFinished(false);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(Polaris.getContext())) {
            notifyUploadFinished(false);
            return;
        }
        com.bytedance.common.utility.concurrent.TaskExecutor.submit(new InviteCodeSubmitTask(code, fromRedPacket));
    }

    @Override
    public void handleMsg(Message msg) {
    }

    /**
     * Passing null restores this instance as the listener.
     */
    public void setListener(PolarisLoginCallback callback) {
        if (callback == null) {
            listener = this;
        } else {
            listener = callback;
        }
    }

    /**
     * Persisted flag, set after a success or after any server err_no. Once it is true, no further
     * submission is attempted.
     */
    public boolean isUploadSucceed() {
        SharedPreferences p = getPreferences(Polaris.getContext());
        if (p == null) return false;

        return p.getBoolean("invitation_code_upload_succeed_flag", false);
    }

    private void markUploadSucceed() {
        SharedPreferences.Editor editor = getEditor(Polaris.getContext());
        editor.putBoolean("invitation_code_upload_succeed_flag", true);
        editor.commit();
    }

    /**
     * A failure without a server error number persists nothing and logs no event; besides the
     * listener call it only resets uploadPending.
     */
    private void notifyUploadFinished(boolean succeed) {
        dispatchUploadResult(succeed, -1);
        if (!succeed) {
            uploadPending = false;
        }
    }

    /**
     * An errNo of -1 means there is no server error number. Example: err_no 0 arrives here as
     * (true, -1), sets the flag and logs is_succ "succ". err_no 7 arrives as (false, 7), also sets
     * the flag and logs "7", but the listener is told to clear its activity reference. A local
     * failure arrives as (false, -1) and only clears the reference.
     */
    private void dispatchUploadResult(final boolean succeed, final int errNo) {
        if (succeed || errNo != -1) {
            markUploadSucceed();
        }

        if (listener == null) {
            return;
        }

        // The flag is written on the calling thread before this post. The listener call runs later
        // on the main thread and checks listener again, since it may have been replaced in the
        // meantime.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (succeed) {
                        listener.showInvitationDialog();
                    } else {
                        listener.clearActivityRef();
                    }
                }
            }
        });

        if (errNo != -1 || succeed) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("enter_from", "auto");
                jsonObject.put("recognize_type", "cutting");
                if (succeed) {
                    jsonObject.put("is_succ", "succ");
                } else {
                    jsonObject.put("is_succ", String.valueOf(errNo));
                }
                Polaris.getApi().onEvent("invite_code_submit", jsonObject);
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Defers the submit by 300 ms on the main looper, so the checks in submitInvitationCode also
     * run on the main thread.
     */
    private void scheduleUpload(final String code) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitInvitationCode(code, false);
            }
        }, 300);
    }

    /**
     * Nothing is scheduled when no code is saved or the code was already uploaded. uploadPending
     * is set right after scheduling, ahead of the delayed submit.
     */
    public void autoSubmitSavedCode() {
        final String code = getInvitationCode(Polaris.getContext());
        if (TextUtils.isEmpty(code)) {
            activityRef = null;
            return;
        }
        if (isUploadSucceed()) {
            activityRef = null;
            return;
        }
        scheduleUpload(code);
        uploadPending = true;
    }

    /**
     * Default listener behaviour: queues a dialog entry with no payload in the dialog manager
     * instead of showing a dialog directly.
     */
    @Override
    public void showInvitationDialog() {
        DialogEntry<Object> dialogEntry = new DialogEntry<>(null);
        dialogEntry.setType(PolarisDialogType.INVITATION_CDOE);
        PolarisDialogManager.getInstance().enqueue(dialogEntry);
    }

    /**
     * Shows the red-packet dialog on the current activity and returns true. Returns false when
     * there is no activity or it is finishing. isDestroyed exists only from API 17, so older
     * devices skip that check. Touching outside does not dismiss the dialog.
     */
    public boolean showInviteDialog() {
        final Activity activity = Polaris.getCurrentActivity();
        if (activity == null || activity.isFinishing()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) return false;
        }
        final Dialog dialog = new InvitationCodeRedPacketDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }

    @Override
    public void clearActivityRef() {
        activityRef = null;
    }

    public boolean isUploadPending() {
        return uploadPending;
    }

    public void setUploadPending(boolean pending) {
        uploadPending = pending;
    }

    /**
     * Runs on the executor. The body is {"invite_code": code} sent as UTF-8 JSON, with source=1
     * and, for red-packet submissions, is_from_red_packet=1 added to the URL.
     */
    private class InviteCodeSubmitTask implements Runnable {

        private String inviteCode = "";
        private boolean fromRedPacket = false;

        public InviteCodeSubmitTask(String code, boolean from) {
            fromRedPacket = from;
            inviteCode = code;
        }

        @Override
        public void run() {
            try {
                if (TextUtils.isEmpty(inviteCode)) return;

                StringBuilder builder = new StringBuilder(ApiUrls.INVITATION_CODE_URL);
                CommonParams.addCommonParams(builder, true);
                builder.append("&source=1");
                if (fromRedPacket) {
                    builder.append("&is_from_red_packet=1");
                }
                String url = builder.toString();
                final PolarisApi polarisService = Polaris.getApi();
                if (polarisService == null) return;

                JSONObject param = new JSONObject();
                param.put("invite_code", inviteCode);
                String result = polarisService.executePost(20480, url, param.toString().getBytes("utf-8"), "application/json; charset=utf-8");
                // An empty reply counts as a local failure.
                if (TextUtils.isEmpty(result)) {
                    notifyUploadFinished(false);
                    return;
                }
                JSONObject jsonData = new JSONObject(result);
                // A reply without err_no reads as -1 and goes to dispatchUploadResult(false, -1);
                // unlike notifyUploadFinished, that path leaves uploadPending as it was.
                int errNo = jsonData.optInt("err_no", -1);
                if (errNo != 0) {
                    dispatchUploadResult(false, errNo);
                    return;
                }
                notifyUploadFinished(true);
            } catch (Throwable e) {
                PolarisLog.e("InvitationCodeManager", e.getMessage(), e);
                notifyUploadFinished(false);
            }
        }
    }
}
