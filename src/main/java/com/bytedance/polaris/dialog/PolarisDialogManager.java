/*
 * Keeps a priority-ordered queue of pending dialogs, one per key, and shows at most one at a time.
 * Entries arrive through enqueue, from task results (red packet) and invite data (pop-up). Each
 * enqueue then tries showNextDialog on the current activity. showNextDialog asks the host API
 * about each entry, and showDialog hands the chosen payload to the matching feature manager. The
 * shown entry stays in currentEntry until dismissCurrent removes it from the queue and may offer
 * the next one.
 */
package com.bytedance.polaris.dialog;

import android.app.Activity;
import android.os.Build;

import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisTaskListener;
import com.bytedance.polaris.feature.InvitationCodeManager;
import com.bytedance.polaris.feature.ProfitRemindManager;
import com.bytedance.polaris.feature.RedPacketManager;
import com.bytedance.polaris.feature.InviteGuideManager;
import com.bytedance.polaris.model.PopUpConfig;
import com.bytedance.polaris.model.ProfitRemindConfig;
import com.bytedance.polaris.model.RedPacket;
import com.bytedance.polaris.utils.PolarisLog;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PolarisDialogManager implements PolarisTaskListener, InviteGuideManager.InviteDataListener {
    /**
     * Fetches pop-up data for "my_tab" and renders POP_UP entries; it reports back through
     * onInviteData.
     */
    private  InviteGuideManager tabTaskManager;

    /**
     * Entry picked by the last showNextDialog; while it is marked shown, no other dialog is
     * offered.
     */
    private DialogEntry currentEntry;

    public static volatile PolarisDialogManager instance = null;

    /**
     * Iteration runs from the lowest priority value to the highest, so lower values are offered
     * first.
     */
    private  TreeMap<PolarisDialogType, DialogEntry> dialogQueue;

    private PolarisDialogManager() {

        dialogQueue = new TreeMap<>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTypes((PolarisDialogType)o1, (PolarisDialogType)o2);
            }

            // Orders by priority alone: priorities 3 and 5 give -1, so 3 comes first. Two types of
            // equal priority compare as 0 and share one key, so putting one replaces the other. A
            // null type also compares equal to anything.
            public int compareTypes(PolarisDialogType type1, PolarisDialogType type2) {
                if(type1 == null || type2 == null) {
                    return 0;
                }
                if(type1.priority == type2.priority) {
                    return 0;
                }else{
                    return type1.priority > type2.priority ? 1 : -1;
                }
            }
        });

        tabTaskManager = new InviteGuideManager("my_tab", this);
        // The constructor only runs from getInstance, so registration as a task listener happens
        // once.
        Polaris.addTaskListener(this);
    }

    /**
     * Double-checked locking on the volatile field, so concurrent callers build only one manager.
     */
    public static PolarisDialogManager getInstance() {
        if(instance == null) {
            synchronized (PolarisDialogManager.class) {
                if(instance == null) {
                    instance = new PolarisDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early when the activity is missing, finishing or destroyed (isDestroyed exists from
     * API 17), while a dialog is up, when the queue is empty, or when there is no host API.
     */
    public void showNextDialog(Activity activity) {

        if(activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        if (currentEntry != null && currentEntry.isShown()) {
            return;
        }

        if (dialogQueue == null || dialogQueue.size() == 0) {
            return;
        }

        PolarisApi polarisApi = Polaris.getApi();

        if(polarisApi == null) {
            return;
        }

        // Walks entries in priority order. The first entry reported as 1 or 2 becomes current and
        // ends the walk. State 3 leaves it queued for a later call. State 4 removes it through the
        // iterator, so the walk can go on without a concurrent-modification error.
        Iterator<Map.Entry<PolarisDialogType, DialogEntry>> iterator = dialogQueue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PolarisDialogType, DialogEntry> entry = iterator.next();
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }

            // 1: already shown by the host, 2: show it here, 3: skip for now, 4: drop it
            int ret = polarisApi.getDialogShowState(activity, entry.getValue().getType());
            if (ret == 1) {
                currentEntry = entry.getValue();
                currentEntry.setShown(true);
                break;
            } else if (ret == 2) {
                currentEntry = entry.getValue();
                currentEntry.setShown(true);
                showDialog(currentEntry);
                break;
            } else if (ret == 3) {

            } else if (ret == 4) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the current entry from the queue by its type so it is not offered again, then, if
     * asked, tries the next dialog on the host's current activity. With no current entry it only
     * does the latter.
     */
    public void dismissCurrent(boolean showNext) {
        if (currentEntry != null) {
            if (dialogQueue.containsKey(currentEntry.getType())) {
                dialogQueue.remove(currentEntry.getType());
            }
            currentEntry = null;
        }

        if (showNext) {
            showNextDialog(Polaris.getCurrentActivity());
        }
    }

    /**
     * Entries without a type are ignored. An entry already stored under the same key is dropped
     * first, so the newest payload for a key wins, and a show attempt follows at once.
     */
    public <T> void enqueue(DialogEntry<T> dialogEntry) {

        PolarisDialogType type = dialogEntry.getType();
        if (type == null) {
            return;
        }
        if (dialogQueue.containsKey(type)) {
            dialogQueue.remove(type);
        }
        dialogQueue.put(type, dialogEntry);

        showNextDialog(Polaris.getCurrentActivity());

    }


    /**
     * A false return, a thrown error (logged) or a type with no branch leaves hasDialog false.
     * dismissCurrent(true) then removes the entry and moves on to the next one, so a dialog that
     * cannot open does not block the queue.
     */
    private void showDialog(DialogEntry entry) {
        if (entry == null) {
            return;
        }
        boolean hasDialog = false;
        if (entry.getType() == PolarisDialogType.RED_PACKET) {
            try {
                hasDialog = RedPacketManager.getInstance().showBigPacket((RedPacket)entry.getValue());
            } catch (Throwable e) {
                PolarisLog.e("polaris", e.getMessage(), e);
            }

        }

        if (entry.getType() == PolarisDialogType.PROFIT_REMIND) {
            try {
                hasDialog = ProfitRemindManager.getInstance().showRemindDialog((ProfitRemindConfig)entry.getValue());
            } catch (Throwable e) {
                PolarisLog.e("polaris", e.getMessage(), e);
            }
        }

        if (entry.getType() == PolarisDialogType.POP_UP) {
            try {
                if (tabTaskManager != null) {
                    hasDialog = tabTaskManager.showInviteDialog((PopUpConfig) entry.getValue());
                }
            } catch (Throwable e) {
                PolarisLog.e("polaris", e.getMessage(), e);
            }
        }

        if (entry.getType() == PolarisDialogType.INVITATION_CDOE) {
            try {
                hasDialog = InvitationCodeManager.getInstance().showInviteDialog();
            } catch (Throwable e) {
                PolarisLog.e("polaris", e.getMessage(), e);
            }
        }

        if (!hasDialog) {
            dismissCurrent(true);
        }
    }

    /** Asks for the "my_tab" pop-up; it joins the queue once its picture is downloaded. */
    public void requestPopUp() {
        tabTaskManager.requestInviteData();
    }

    /**
     * Success of any task type, whatever the type, looks up red packet 10001 and, if it exists,
     * queues it as a RED_PACKET dialog.
     */
    @Override
    public void onTaskSuccess(int type) {
        RedPacket redPacketData = Polaris.getRedPacket(10001);
        if(redPacketData == null) {
            return;
        }
        DialogEntry<RedPacket> dialogEntry = new DialogEntry<RedPacket>(redPacketData);
        dialogEntry.setType(PolarisDialogType.RED_PACKET);
        enqueue(dialogEntry);
    }

    @Override
    public void onTaskFailed(int type, int errorCode, String desc) {
        
    }

    /**
     * Invite data from tabTaskManager becomes a POP_UP entry; null data is ignored.
     */
    @Override
    public void onInviteData(PopUpConfig popUpConfig) {
        if (popUpConfig == null) {
            return;
        }

        DialogEntry<PopUpConfig> dialogEntry = new DialogEntry<>(popUpConfig);
        dialogEntry.setType(PolarisDialogType.POP_UP);
        enqueue(dialogEntry);
    }


    /**
     * Resets only the feature managers; queued entries and currentEntry are left as they are.
     */
    public void clearTasks() {
        RedPacketManager.getInstance().clear();
        ProfitRemindManager.getInstance().clear();

        if (tabTaskManager != null) {
            tabTaskManager.clear();
        }
    }
}
