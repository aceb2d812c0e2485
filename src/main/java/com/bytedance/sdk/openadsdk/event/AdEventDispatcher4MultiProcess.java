/*
 * Forwards ad events as JSON strings to AdEventProviderImpl once start has run; events dispatched
 * before start are dropped, and stop does nothing.
 */
package com.bytedance.sdk.openadsdk.event;

import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.multipro.pvd.AdEventProviderImpl;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdEventDispatcher4MultiProcess extends AdEventDispatcher<AdEvent> {

    private AtomicBoolean mIsStart = new AtomicBoolean(false);

    @Override
    public void start() {
        // getAndSet lets only the first of repeated or concurrent start calls launch the provider.
        if(!mIsStart.getAndSet(true)){
            AdEventProviderImpl.start();
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void dispatchEvent(@NonNull AdEvent event) {
        if(mIsStart.get()){
            AdEventProviderImpl.dispatch(event.toJsonString());
        }
    }
}
