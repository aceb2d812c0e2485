/*
 * Reports an analytics event from a hybrid page. It builds a PageRecorder for the page, module and
 * object names, with a parent recorder found through the page's view or its page name. It copies
 * the string args into the recorder's params, reports the named event, and can also record a page
 * node toward nextPageName. It resolves to true straight away.
 */
package com.bytedance.read.hybrid.bridge.methods.report;

import android.view.View;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.report.CurrentRecorder;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportEventMethod extends BaseBridgeMethod<Boolean, ReportEventParams> {

    @Override
    protected Single<Boolean> handle(Callback2 callback, ReportEventParams params) {
        // The last argument is the parent recorder that findRecorder resolves.
        PageRecorder recorder = new PageRecorder(
                params.pageName, params.moduleName, params.objectName,
                findRecorder(params.pageName, callback.getView()));
        // A null or empty args map leaves this map empty, but addParam is still called with it.
        HashMap<String, Object> paramsMap = new HashMap<>(4);
        if (params.args != null && !params.args.isEmpty()) {
            Set<Map.Entry<String, String>> sets = params.args.entrySet();
            Iterator<Map.Entry<String, String>> it = sets.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> map = it.next();
                String key = map.getKey();
                String value = map.getValue();
                paramsMap.put(key, value);
            }
        }
        recorder.addParam(paramsMap);
        EventReporter.reportEvent(params.eventName, recorder);

        // isPageNode is false when the JSON omits it, so no page node is recorded by default.
        if (params.isPageNode) {
            EventReporter.recordPageNode(
                    params.nextPageName,
                    new CurrentRecorder(params.pageName, params.moduleName, params.objectName)
            );
        }
        return Single.just(true);
    }

    /**
     * Prefers the recorder tied to the view and falls back to the one stored under pageName. The
     * result can be whatever that fallback returns, including null.
     */
    private PageRecorder findRecorder(String pageName, View currentView) {
        PageRecorder recorder = ReportHelper.getPageRecorder(currentView);
        if (recorder == null) {
            recorder = EventReporter.getPageRecorder(pageName);
        }
        return recorder;
    }
}
