/*
 * buildPrivacyText joins string resources in a fixed order: the prefix, the agreement link, the
 * joining word, the policy link, then an optional carrier clause. appendLink adds each document
 * name with a click handler, a color and an underline that span just that name.
 */
package com.bytedance.read.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.bytedance.read.R;
import com.bytedance.router.Router;

/**
 * Builds the login screens' consent line: "by signing in you agree to the user agreement and the
 * privacy policy" (plus the carrier's terms for one-key sign-in), where each document name opens
 * its page in the web screen.
 */
public class PrivacyTextUtils {

    private static final String AGREEMENT_URL = "https://ic.reader.example/reading_online/events/agreement.html";
    private static final String PRIVACY_URL = "https://ic.reader.example/reading_online/events/privacy.html";

    private PrivacyTextUtils() {
    }

    public static CharSequence buildPrivacyText(Fragment fragment, String carrierName) {
        // The fragment must be attached to a host, since its resources come from there.
        Resources resources = fragment.getResources();
        SpannableStringBuilder text = new SpannableStringBuilder(resources.getString(R.string.privacy_hint_prefix));
        int color = resources.getColor(R.color.color_303030);
        appendLink(text, resources.getString(R.string.privacy_user_agreement), AGREEMENT_URL, color);
        text.append(resources.getString(R.string.privacy_and));
        appendLink(text, resources.getString(R.string.privacy_policy), PRIVACY_URL, color);
        // A null or empty carrier name leaves the carrier clause out.
        if (!TextUtils.isEmpty(carrierName)) {
            text.append(resources.getString(R.string.privacy_carrier_terms, carrierName));
        }
        return text;
    }

    private static void appendLink(SpannableStringBuilder text, String name, final String url, int color) {
        // The spans cover exactly the appended name: after a 10-character prefix, a 4-character
        // name spans 10 to 14.
        int start = text.length();
        text.append(name);
        int end = text.length();
        // The spans are exclusive at both ends, so text appended later, such as the joining word,
        // gets none of them.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the web screen on this document's address, using the tapped view's
                // context.
                Router.buildRoute(widget.getContext(), "//webview").withParam("url", url).open();
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
