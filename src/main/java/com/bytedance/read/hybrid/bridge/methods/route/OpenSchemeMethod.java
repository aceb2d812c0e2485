/*
 * Opens an in-app route that a hybrid page asks for. The route path is prefixed with "//", each
 * string arg is added as a route parameter, and the route opens from the activity that hosts the
 * bridge view. The Single then resolves to true without waiting.
 */
package com.bytedance.read.hybrid.bridge.methods.route;

import com.bytedance.hybrid.bridge.BaseDelegate;
import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.router.RouteIntent;
import com.bytedance.router.Router;

import io.reactivex.Single;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OpenSchemeMethod extends BaseBridgeMethod<Boolean, OpenSchemeParams> {

    @Override
    protected Single<Boolean> handle(Callback2 callback, OpenSchemeParams params) {
        // For example, a type of "detail" becomes the route "//detail".
        String scheme = "//" + params.path;
        RouteIntent routeIntent = Router.buildRoute(BaseDelegate.findActivity(callback.getView()), scheme);
        // With null or empty args, the route opens with no extra parameters.
        if (params.params != null && !params.params.isEmpty()) {
            Set<Map.Entry<String, String>> sets = params.params.entrySet();
            Iterator<Map.Entry<String, String>> it = sets.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> map = it.next();
                String key = map.getKey();
                String value = map.getValue();
                routeIntent.withParam(key, value);
            }
        }
        routeIntent.open();
        return Single.just(true);
    }

}
