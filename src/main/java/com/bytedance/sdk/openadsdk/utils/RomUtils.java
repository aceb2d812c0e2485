/*
 * Identifies the device's vendor ROM and builds a version string for it from Build fields and
 * system properties. getRomInfo tests ROM families in a fixed order and returns the first match's
 * version string, falling back to Build.DISPLAY. System properties are read by running getprop on
 * a shared single-thread executor, waiting at most one second per read; failures, timeouts and
 * empty output become an empty string. The MIUI check runs once and is cached in two public static
 * flags.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RomUtils {

    private static final String MIUI = "miui";
    private static final String FLYME = "flyme";

    public static final String C8817D = "C8817D";
    public static final String HUAWEI_MATE_10 = "ALP-AL00";
    private static final String EMUI = "emotionui";
    private static final String COLOROS = "coloros";
    private static final String EUI = "eui";
    private static final String RUNTIME_MIUI = "ro.miui.ui.version.name";
    private static final String RUNTIME_OPPO = "ro.build.version.opporom";
    private static final String MODEL_LETV = "ro.letv.release.version";
    private static final String FUNTOUCH_OS_VERSION = "ro.vivo.os.build.display.id";
    private static final String FOUTOUCH_OS_SOFTWARE_VERSION = "ro.vivo.product.version";
    private static final String KEY_360OS = "ro.build.uiversion";
    private static final CharSequence FUNTOUCHOS = "funtouch";

    /**
     * Seconds getSystemPropertyTask waits for a single property read.
     */
    private static final int GET_PROPERTY_TIMEOUT = 1;
    /**
     * One worker thread serves all reads, so they queue behind one another; a read that hangs
     * holds up later reads, and each waiting caller then times out after one second.
     */
    private static ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Joins the parts of each composed version string, e.g. "coloros" + "_" + property value + "_"
     * + Build.DISPLAY.
     */
    private static final String SEPARATOR = "_";

    private static final CharSequence AMIGO = "amigo";
    private static final CharSequence SONY = "sony";

    /**
     * Set after the first isMiui probe whether it succeeds or not, so the class lookup runs only
     * once; no synchronization guards it, so concurrent first calls may each probe.
     */
    public static boolean sIsInited;
    public static boolean sIsMiui;

    public static boolean isOnePlus() {
        try {
            final String manufacturer = Build.MANUFACTURER;
            // A null MANUFACTURER would throw here; the catch turns any Throwable into false.
            return manufacturer.trim().toLowerCase().contains("oneplus");
        } catch (Throwable throwable) {
            return false;
        }
    }


    /**
     * Earlier checks win, so a device matching several families reports only the first; for
     * example an OPPO manufacturer returns "coloros_<opporom>_<DISPLAY>" before the EMUI property
     * is read. EMUI and EUI are detected by a non-empty version string rather than a boolean
     * check.
     */
    public static String getRomInfo() {
        if (isMiui()) {
            return getMIUIVersion();
        }
        if (isFlyme()) {
            return getFlymeVersion();
        }
        if (isColorOS()) {
            return getColorOsVersion();
        }
        String romInfo;
        romInfo = getEMUVersion();
        if (!TextUtils.isEmpty(romInfo)) {
            return romInfo;
        }
        if (isFunTouchOS()) {
            return getFuntouchOSVersion();
        }
        if (isAmigo()) {
            return getAmigoVersion();
        }
        if (is360OS()) {
            return get360OSVersion();
        }
        romInfo = getEUIVersion();
        if (!TextUtils.isEmpty(romInfo)) {
            return romInfo;
        }
        romInfo = Build.DISPLAY;
        return romInfo;
    }

    public static boolean isFlyme() {
        // DISPLAY is matched case-sensitively on "Flyme", while USER must equal lowercase "flyme"
        // exactly.
        return Build.DISPLAY.contains("Flyme") || Build.USER.equals(FLYME);
    }

    /**
     * 获取360 OS版本
     *
     * @return
     */
    public static String get360OSVersion() {
        String value = getSystemPropertyTask(KEY_360OS);
        // On a failed or timed-out read the value is "", giving "_" followed by DISPLAY.
        return value + SEPARATOR + Build.DISPLAY;
    }

    /**
     * 360 OS
     *
     * @return
     */
    public static boolean is360OS() {
        // String concatenation renders a null field as "null", so this text is empty only when
        // both fields are "".
        String brandAndModel = Build.MANUFACTURER + Build.BRAND;
        if (TextUtils.isEmpty(brandAndModel)) {
            return false;
        }
        String str = brandAndModel.toLowerCase();
        //根据厂商和品牌判定
        boolean is360Os = str.contains("360");
        boolean is360OsQiKu = str.contains("qiku");
        return is360Os || is360OsQiKu;
    }

    public static boolean isMiui() {
        if (sIsInited) {
            return sIsMiui;
        }
        try {
            // MIUI is detected by whether miui.os.Build can be loaded; ClassNotFoundException
            // leaves sIsMiui false but still marks the check as done.
            Class.forName("miui.os.Build");
            sIsMiui = true;
            sIsInited = true;
        } catch (Exception e) {
            sIsInited = true;
        }
        return sIsMiui;
    }

    /**
     * funtouch os
     * 获取FuntouchOs版本
     *
     * @return get FuntouchOs version
     */
    public static String getFuntouchOSVersion() {
        // Two separate getprop reads, each with its own one-second timeout, so this can block for
        // about two seconds.
        return getSystemPropertyTask(FUNTOUCH_OS_VERSION) + SEPARATOR + getSystemPropertyTask(FOUTOUCH_OS_SOFTWARE_VERSION);
    }

    /**
     * funtouch os
     * 判定是否为FunTouchOS
     *
     * @return 是否为FunTouchOS
     */
    public static boolean isFunTouchOS() {
        String displayId = getSystemPropertyTask(FUNTOUCH_OS_VERSION);
        // Case-insensitive substring match, e.g. a display id of "Funtouch OS_3.0" lowercases to
        // contain "funtouch".
        if (!TextUtils.isEmpty(displayId) && displayId.toLowerCase().contains(FUNTOUCHOS)) {
            return true;
        }
        return false;
    }

    /**
     * amigo 操作系统
     * 判定是否为amigo os
     *
     * @return
     */
    public static boolean isAmigo() {
        return !TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.toLowerCase().contains(AMIGO);
    }

    /**
     * amigo 操作系统
     * 获取amigo的版本映射
     *
     * @return
     */
    public static String getAmigoVersion() {
        // Build.DISPLAY comes first here, unlike the other builders, which start with the ROM
        // name.
        return Build.DISPLAY + SEPARATOR + getSystemPropertyTask("ro.gn.sv.version");
    }


    /**
     * EUI
     * 获取EuiOs版本
     *
     * @return get EuiOs version
     */
    public static String getEUIVersion() {
        if (isEUI()) {
            // The property is read again here after isEUI already read it, so one call makes two
            // getprop reads.
            return EUI + SEPARATOR + getSystemPropertyTask("ro.letv.release.version") + SEPARATOR + Build.DISPLAY;
        }
        return "";
    }

    /**
     * EUI
     * 判定是否为EuiOs
     *
     * @return 是否为EuiOs
     */
    public static boolean isEUI() {
        // Any non-empty value counts as EUI, regardless of its content.
        return !TextUtils.isEmpty(getSystemPropertyTask("ro.letv.release.version"));
    }

    /**
     * 判断是否为索尼设备
     *
     * @return
     */
    public static boolean isSony() {
        String brandAndModel = Build.BRAND + Build.MANUFACTURER;
        // Matches "sony" anywhere in the lowercased brand+manufacturer text.
        return !TextUtils.isEmpty(brandAndModel) && brandAndModel.toLowerCase().contains(SONY);
    }

    /**
     * miui
     * 获取MIUI版本号
     *
     * @return MIUI版本号
     */
    public static String getMIUIVersion() {
        if (isMiui()) {
            // Produces e.g. "miui_<version name>_<INCREMENTAL>"; an empty property read leaves the
            // middle part blank.
            return MIUI + SEPARATOR + getSystemPropertyTask("ro.miui.ui.version.name") + SEPARATOR + Build.VERSION.INCREMENTAL;
        }
        return "";
    }

    /**
     * emui
     * 获取EMUI版本号
     *
     * @return EMUI版本号
     */
    public static String getEMUVersion() {
        String majorVersion = getEmuiInfo();
        // Matches "emotionui" anywhere in the lowercased value, whereas isEmui requires it as a
        // prefix.
        if (majorVersion != null && majorVersion.toLowerCase().contains(EMUI)) {
            return majorVersion + SEPARATOR + Build.DISPLAY;
        }
        return "";
    }

    /**
     * emui
     * 获取emui版本信息
     *
     * @return
     */
    public static String getEmuiInfo() {
        return getSystemPropertyTask("ro.build.version.emui");
    }

    /**
     * Flyme
     * 获取Flyme版本号
     *
     * @return Flyme版本号
     */
    public static String getFlymeVersion() {
        String displayId = Build.DISPLAY;
        if (displayId != null && displayId.toLowerCase().contains(FLYME)) {
            // When isFlyme matched only through Build.USER, DISPLAY may lack the word and this
            // returns "".
            return displayId;
        }
        return "";
    }

    /**
     * Oppo
     * 判定是否为ColorOs
     *
     * @return 是否为ColorOs
     */
    public static boolean isColorOS() {
        String manufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("oppo");
    }

    /**
     * Oppo
     * 获取ColorOs版本
     *
     * @return get ColorOs version
     */
    public static String getColorOsVersion() {
        if (isColorOS()) {
            return COLOROS + SEPARATOR + getSystemPropertyTask("ro.build.version.opporom") + SEPARATOR + Build.DISPLAY;
        }
        return "";
    }

    /**
     * huawei
     * 判定是否为华为设备
     */
    public static boolean isHuaweiDevice() {
        try {
            // Brand is checked first; the manufacturer is consulted only when the brand does not
            // start with "huawei".
            if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().startsWith("huawei")) {
                return true;
            }
            if (TextUtils.isEmpty(Build.MANUFACTURER)) {
                return false;
            }
            return Build.MANUFACTURER.toLowerCase().startsWith("huawei");
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * A null or empty argument triggers a fresh getprop read; any Huawei brand or manufacturer
     * counts as EMUI even without the property.
     */
    public static boolean isEmui(String emuiInfo) {
        if (TextUtils.isEmpty(emuiInfo)) {
            emuiInfo = getEmuiInfo();
        }
        return (!TextUtils.isEmpty(emuiInfo) && emuiInfo.toLowerCase().startsWith(EMUI)) || isHuaweiDevice();
    }

    private static String getSystemProperty(String propName) {
        String line = "";
        BufferedReader input = null;

        try {
            // Starts a process for every call and keeps only the first output line; readLine
            // returns null when getprop prints nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            // Skipped if readLine throws; the finally block closes only the reader.
            p.destroy();
        } catch (Throwable ex) {
            Logger.e("ToolUtils", "Unable to read sysprop " + propName, ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.e("ToolUtils", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    private static String getSystemPropertyTask(final String propName) {
        String result = "";
        try {
            GetSystemPropertyTask callable = new GetSystemPropertyTask(propName);
            FutureTask<String> futureTask = new FutureTask<String>(callable);
            mThreadPool.execute(futureTask);
            // Blocks the caller for up to GET_PROPERTY_TIMEOUT seconds; on timeout the task is not
            // cancelled and keeps the executor thread busy.
            result = futureTask.get(GET_PROPERTY_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Logger.e("RomUtils", "RomUtils#getSystemPropertyTask throw exception:", ex);
        } catch (ExecutionException ex) {
            Logger.e("RomUtils", "RomUtils#getSystemPropertyTask throw exception:", ex);
        } catch (TimeoutException ex) {
            Logger.e("RomUtils", "RomUtils#getSystemPropertyTask throw exception:", ex);
        }
        // Failure paths leave result as "", and a null line from getprop also maps to "", so
        // callers never receive null.
        return result != null ? result : "";
    }

    /**
     * Wraps getSystemProperty as a Callable so it can run on mThreadPool, logging how long each
     * read took.
     */
    public static class GetSystemPropertyTask implements Callable<String> {

        private String mPropName;

        public GetSystemPropertyTask(String propName) {
            this.mPropName = propName;
        }

        @Override
        public String call() throws Exception {
            long startTime = System.currentTimeMillis();
            String propertyValue = getSystemProperty(mPropName);
            Logger.d("RomUtils", "property:" + propertyValue + ",getSystemProperty use time :" + (System.currentTimeMillis() - startTime));
            return propertyValue;
        }
    }
}
