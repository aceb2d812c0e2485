/*
 * Shows a modal confirmation dialog for a hybrid page and reports which button the user pressed.
 * The returned Single does nothing until it is subscribed. On subscription it builds the dialog on
 * the activity that hosts the bridge view and adds each button only when its label is non-empty.
 * The confirm button resolves the Single with true and the cancel button resolves it with false.
 * Touching outside the dialog and the back key cannot close it.
 */
package com.bytedance.read.hybrid.bridge.methods.dialog;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.hybrid.bridge.BaseDelegate;
import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.widget.ConfirmDialogBuilder;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class ShowDialogMethod extends BaseBridgeMethod<Boolean, ShowDialogParams> {

    @Override
    protected Single<Boolean> handle(final Callback2 callback, final ShowDialogParams params) {

        // Each subscription builds and shows a new dialog, so subscribing twice shows two dialogs.
        return Single.create(new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                // Looks up the activity through the calling page's view, so the dialog appears
                // over the screen that made the call.
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(BaseDelegate.findActivity(callback.getView()));
                if (!TextUtils.isEmpty(params.title)) {
                    builder.setTitle(params.title);
                }
                if (!TextUtils.isEmpty(params.content)) {
                    builder.setMessage(params.content);
                }
                // If both labels are empty, no button is added.
                if (!TextUtils.isEmpty(params.okText)) {
                    builder.setConfirmButton(params.okText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickInstrumentation.onClick(view);
                            emitter.onSuccess(true);
                        }
                    });
                }
                if (!TextUtils.isEmpty(params.cancelText)) {
                    builder.setCancelButton(params.cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickInstrumentation.onClick(view);
                            emitter.onSuccess(false);
                        }
                    });
                }
                // Together with the next line, this blocks outside taps and the back key from
                // dismissing the dialog, so a button press is what resolves the Single.
                builder.setCanceledOnTouchOutside(false);
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

}
