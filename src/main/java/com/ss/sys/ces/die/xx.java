/*
 * Shows a long toast warning chosen by a numeric code. It uses the context read from
 * ReportService.appContext when the class loads. The toast is raised on a new thread that prepares
 * its own Looper.
 */
package com.ss.sys.ces.die;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.ss.sys.ces.ReportService;

public class xx {

    public static final int DEBUG = 1;
    public static final int REPEATED_PACK = 2;

    private static Context appContext = ReportService.appContext;

    private static void showToast(final String message) {
        // The toast is shown from its own thread, which needs a Looper
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
    }

    /**
     * DEBUG selects the warning that the device environment is unsafe, and REPEATED_PACK selects
     * the warning that the installed app is not the official version.
     */
    public static void fuck0(int breed) {
        String message = null;

        if (breed == DEBUG) {
            message = "检测到您设备环境不安全, 请勿进行异常操作";
        } else if (breed == REPEATED_PACK) {
            message = "检测到您当前安装的软件为非官方版本, 为了保证正常安全浏览请点击下载安装官方版本";
        }

        showToast(message);

    }
}
