/*
 * Keeps the launching intent in a static slot, then passes it to the object PlatformRegistry
 * returns for the given class, with a callback that either saves the bundle's "auth_code" string
 * or just closes the activity. Other code collects the intent once through takePendingIntent.
 */
package com.bytedance.reading.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bytedance.sdk.account.platform.b.a;
import com.bytedance.sdk.account.platform.b.b;
import com.bytedance.sdk.account.platform.registry.PlatformRegistry;

public class WXEntryActivity extends AppCompatActivity{

    private static String authCode;
    private static Intent pendingIntent=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so the intent outlives this finished activity; each new launch overwrites it.
        pendingIntent=getIntent();

        PlatformRegistry.getPlatform(com.bytedance.sdk.account.platform.a.b.class)
                .a(getIntent(), new a() {
                    @Override
                    public void a(Bundle data) {
                        // Bundle.getString gives null when the key is absent.
                        authCode=data.getString("auth_code");
                        finish();
                    }

                    @Override
                    public void a(b error) {
                        finish();
                    }
                });
    }

    // Returns the intent this activity was last started with and clears it.
    public static Intent takePendingIntent(){
        Intent ret=pendingIntent;
        // Clearing it makes a second call return null until the next onCreate.
        pendingIntent=null;
        return ret;
    }
}
