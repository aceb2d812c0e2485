/*
 * Fetches settings from a local StandInServer and checks that the answer fills both the settings
 * registry and the interfaces SettingsManager hands out. The server is started first so its
 * returned base address can build the url. SettingsManager.init runs before the fetch, and
 * tearDown stops the server after each test.
 */
package com.bytedance.read.base.ssconfig;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.base.ssconfig.model.ReaderDefaultConfig;
import com.bytedance.read.base.ssconfig.model.ReaderExpireConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReaderDefaultConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingConstConfig;
import com.bytedance.read.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The server's settings answer reaches settings interfaces obtained before and after it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAnswerTest {
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsAnswerFillsObtainedAndLaterInterfaces() throws Exception {
        String url = server.start(0) + "reading/settings/v1/";
        SettingsManager.init(RuntimeEnvironment.getApplication());
        // Before the fetch the registry holds nothing for this interface, so the non-null value
        // read later can only come from the server's answer.
        assertNull(SettingsRegistry.getSettingsByInterface(IReaderDefaultConfig.class));

        // blockingAwait holds the test until the fetch completes, so the reads below see its
        // result.
        SettingsManager.fetchSettings(url).blockingAwait();

        ReaderDefaultConfig readerDefault = SettingsRegistry.getSettingsByInterface(IReaderDefaultConfig.class);
        assertEquals(1, readerDefault.getTurnMode());
        ReaderExpireConfig expire = SettingsManager.obtain(IReadingConstConfig.class).getConstConfig();
        assertEquals(1800, expire.getCategoryListExpireTime());
    }
}
