/*
 * Binds each name that page scripts call through the bridge to the class that handles it, in the
 * shared BridgeDispatcher. HybridInitializer calls this before WebViewInitializer preloads any
 * views, so the names are in place before any pooled view exists. Only classes are passed here;
 * when and how they are instantiated is left to the dispatcher.
 */
package com.bytedance.read.hybrid.bridge;

import com.bytedance.hybrid.bridge.BridgeDispatcher;
import com.bytedance.read.hybrid.bridge.methods.bookshelf.AddBookShelfMethod;
import com.bytedance.read.hybrid.bridge.methods.close.CloseMethod;
import com.bytedance.read.hybrid.bridge.methods.appconfig.AppConfigMethod;
import com.bytedance.read.hybrid.bridge.methods.appinfo.AppInfoMethod;
import com.bytedance.read.hybrid.bridge.methods.dialog.ShowDialogMethod;
import com.bytedance.read.hybrid.bridge.methods.gecko.GeckoVersionMethod;
import com.bytedance.read.hybrid.bridge.methods.user.UserInfoMethod;
import com.bytedance.read.hybrid.bridge.methods.bookinfo.BookInfoMethod;
import com.bytedance.read.hybrid.bridge.methods.extra.ExtraInfoMethod;
import com.bytedance.read.hybrid.bridge.methods.report.ReportEventMethod;
import com.bytedance.read.hybrid.bridge.methods.request.RequestMethod;
import com.bytedance.read.hybrid.bridge.methods.route.OpenSchemeMethod;
import com.bytedance.read.hybrid.bridge.methods.titlebar.SetTitleBarMethod;
import com.bytedance.read.hybrid.bridge.methods.toast.ShowToastMethod;
import com.bytedance.read.hybrid.bridge.methods.uploadlog.UploadLogMethod;

/**
 * description :Bridge注册
 */

public class BridgeRegistry {

    /**
     * Fifteen names are registered, and a page must use them exactly as written, such as
     * getBookInfo or addBookShelf. A name that is not listed here gets no handler from this
     * method. To add a bridge call, add one more registerMethodClass line here with a new name and
     * its handler class.
     */
    public static void registerMethods() {

        // The dispatcher comes from getInstance, so these names are shared by every page in the
        // process rather than set per WebView.
        BridgeDispatcher dispatcher = BridgeDispatcher.getInstance();
        // 请求
        dispatcher.registerMethodClass("request", RequestMethod.class);
        // 页面跳转
        dispatcher.registerMethodClass("open", OpenSchemeMethod.class);
        // 用户信息
        dispatcher.registerMethodClass("getUserInfo", UserInfoMethod.class);
        // app信息
        dispatcher.registerMethodClass("getAppInfo", AppInfoMethod.class);
        // Gecko版本
        dispatcher.registerMethodClass("getGeckoVersion", GeckoVersionMethod.class);
        // App配置
        dispatcher.registerMethodClass("getAppConfig", AppConfigMethod.class);
        // TitleBar
        dispatcher.registerMethodClass("setHeader", SetTitleBarMethod.class);
        // 弹窗
        dispatcher.registerMethodClass("showModal", ShowDialogMethod.class);
        // 消息
        dispatcher.registerMethodClass("showToast", ShowToastMethod.class);
        // 关闭
        dispatcher.registerMethodClass("close", CloseMethod.class);
        // 日志上传
        dispatcher.registerMethodClass("uploadLog", UploadLogMethod.class);
        //上报日志
        dispatcher.registerMethodClass("report", ReportEventMethod.class);
        //添加书架
        dispatcher.registerMethodClass("addBookShelf", AddBookShelfMethod.class);
        //书信息
        dispatcher.registerMethodClass("getBookInfo", BookInfoMethod.class);
        //额外信息
        dispatcher.registerMethodClass("getExtraInfo", ExtraInfoMethod.class);
    }

}
