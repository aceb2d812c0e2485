/*
 * Fetches an announcement from the server in the background and keeps the last parsed one in
 * memory. fetchAnnounce hands a FetchAnnounceTask to the shared executor. The task builds the
 * request URL with the common query parameters and issues a GET through the Polaris API. It
 * replaces the stored Announcement only when the response reports success and contains a
 * data.announce object.
 */
package com.bytedance.polaris.feature;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CallbackHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.model.Announcement;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import org.json.JSONObject;

public class AnnounceManager implements CallbackHandler.Callback {

    private static volatile AnnounceManager instance;

    /**
     * Lazily creates the single instance with double-checked locking. The volatile field makes the
     * fully constructed object visible to other threads once it is published.
     */
    public static AnnounceManager getInstance() {
        if (instance == null) {
            synchronized (AnnounceManager.class) {
                if (instance == null) {
                    instance = new AnnounceManager();
                }
            }
        }
        return instance;
    }


    private CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);

    private Announcement announcement;


    private volatile boolean isLoading = false;
    private AnnounceManager() {

    }

    /**
     * Skips submission while isLoading is set; otherwise the fetch runs off the calling thread on
     * TaskExecutor, and the call returns at once.
     */
    public void fetchAnnounce() {
        if (isLoading) {
            return;
        }
        TaskExecutor.submit(new FetchAnnounceTask());
    }

    @Override
    public void handleMsg(Message msg) {

    }


    private class FetchAnnounceTask implements Runnable {
        @Override
        public void run() {
            try {
                // The base URL already carries the kvs query parameter before the common
                // parameters are appended to it.
                StringBuilder url = new StringBuilder(ApiUrls.ANNOUNCE + "?kvs=announce");

                CommonParams.addCommonParams(url, true);

                String response = Polaris.getApi().executeGet(20480, url.toString());

                // An empty response, a non-success status, or a missing data or announce object
                // all leave the stored announcement unchanged.
                if(!StringUtils.isEmpty(response)) {
                    JSONObject resp = new JSONObject(response);
                    if(ResponseUtils.isSuccess(resp)) {
                        JSONObject data = resp.optJSONObject("data");
                        if (data == null) {
                            isLoading = false;
                            return;
                        }
                        JSONObject announceJson = data.optJSONObject("announce");
                        if (announceJson == null) {
                            isLoading = false;
                            return;
                        }
                        // The response is parsed into a fresh object and assigned afterwards, so
                        // the stored field only changes once parseJson has finished.
                        Announcement tmpAnnounce = new Announcement();
                        tmpAnnounce.parseJson(announceJson);
                        announcement = tmpAnnounce;
                        isLoading = false;
                    }
                }

            } catch (Throwable e) {
            }
        }
    }
}
