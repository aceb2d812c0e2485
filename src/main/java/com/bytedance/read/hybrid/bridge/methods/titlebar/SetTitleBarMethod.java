/*
 * Sets up the title bar that belongs to the calling page's view from JSON parameters. It sets the
 * title text and the shadow. It wires each button that is given to send its action name back to
 * the page as an event. It resolves to false when there is no title bar or no parameters, and to
 * true otherwise.
 */
package com.bytedance.read.hybrid.bridge.methods.titlebar;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.hybrid.bridge.DelegateRegistry;
import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.widget.titlebar.TitleBar;

import io.reactivex.Single;

public class SetTitleBarMethod extends BaseBridgeMethod<Boolean, TitleBarParams> {

    @Override
    protected Single<Boolean> handle(Callback2 callback, TitleBarParams params) {
        TitleBar titleBar = DelegateRegistry.getInstance().find(callback.getView(), TitleBar.class, TitleBar.class);
        // Returns false before anything changes, so nothing on the bar is touched in this case.
        if (titleBar == null || params == null) {
            return Single.just(false);
        }
        // A null title sets the text to null.
        titleBar.getTitleView().setText(params.title);
        titleBar.setHasShadow(params.hasShadow);
        // A button that is absent keeps whatever click listener it had before.
        if (params.leftButton != null) {
            titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickInstrumentation.onClick(view);
                    // The action is checked when the button is clicked. An empty action sends
                    // nothing, and any other action is sent as the event name with null data.
                    if (!TextUtils.isEmpty(params.leftButton.action)) {
                        callback.sendEvent(params.leftButton.action, null);
                    }
                }
            });
        }
        if (params.rightButton != null) {
            titleBar.getRightView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickInstrumentation.onClick(view);
                    if (!TextUtils.isEmpty(params.rightButton.action)) {
                        callback.sendEvent(params.rightButton.action, null);
                    }
                }
            });
        }
        return Single.just(true);
    }
}
