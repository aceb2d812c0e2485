/*
 * Full-screen dialog that announces earnings, laid out from the ProfitRemindConfig held by
 * ProfitRemindManager. The constructor picks one of two layouts by profitType and binds the views.
 * It then fills the texts for INVITE_BONUS or APPRENTICE and adds an image view from the API
 * behind the other views. Clicks open the profit page or a configured URL, dismiss the dialog and
 * notify the dialog manager. show and clicks both log events named after the profit type.
 */
package com.bytedance.polaris.feature.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DimensionUtils;
import com.bytedance.polaris.R;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisImageView;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.feature.ProfitRemindManager;
import com.bytedance.polaris.model.ProfitRemindConfig;
import com.bytedance.polaris.utils.PolarisLog;

import java.io.File;
import java.text.DecimalFormat;

public class ProfitRemindDialog extends Dialog implements View.OnClickListener {
    private TextView viewProfitText;
    private ImageView closeButton;
    private Button inviteButton;
    private TextView profitText;
    private TextView titleText;
    private Context context;
    private ProfitRemindConfig config;
    private RelativeLayout rootLayout;

    public ProfitRemindDialog(@NonNull Context context) {
        super(context, R.style.PolarisDialog_Fullscreen);
        this.context = context;
        // Read once at construction; initViews reads profitType from it directly, so a config must
        // be present before the dialog is built.
        config = ProfitRemindManager.getInstance().getConfig();
        this.initViews();
        this.setupContent();
    }

    private void initViews() {
        if (this.config.profitType == ProfitRemindConfig.ProfitType.INVITE_BONUS) {
            this.setContentView(R.layout.polaris_dialog_reward_profit);
        } else {
            this.setContentView(R.layout.polaris_dialog_invite_friend_reward);
        }
        this.titleText = this.findViewById(R.id.tv_hint);
        this.profitText = this.findViewById(R.id.tv_profit);
        this.viewProfitText = this.findViewById(R.id.tv_view_today_profit);
        this.viewProfitText.setOnClickListener(this);
        // The invite button exists only in the INVITE_BONUS layout and stays null otherwise, which
        // is why bindInviteBonus checks it.
        if (this.config.profitType == ProfitRemindConfig.ProfitType.INVITE_BONUS) {
            this.inviteButton = this.findViewById(R.id.btn_invite_friend);
            this.inviteButton.setOnClickListener(this);
        }
        this.closeButton = this.findViewById(R.id.iv_close);
        this.closeButton.setOnClickListener(this);
        this.rootLayout = findViewById(R.id.root);
    }

    /**
     * The image view is inserted at index 0 so it sits beneath the other children, filling the
     * layout (-1 is MATCH_PARENT). A local file is preferred over imageUrl; with neither, the view
     * stays blank. Any failure is only logged.
     */
    private void addRewardView() {
        try {
            PolarisApi api = Polaris.getApi();
            if (api == null) {
                return;
            }
            PolarisImageView polarisImageView = api.createImageView(Polaris.getContext());
            View view = null;
            if (polarisImageView instanceof View) {
                view = (View) polarisImageView;
            }

            if (view == null) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.width = -1;
            layoutParams.height = -1;
            rootLayout.addView(view, 0, layoutParams);
            // The local path counts only if it is non-empty and names an existing regular file.
            boolean useLocalImage = !TextUtils.isEmpty(config.localImagePath) && new File(config.localImagePath).isFile() && new File(config.localImagePath).exists();
            if (useLocalImage) {
                polarisImageView.setImageURI(Uri.fromFile(new File(config.localImagePath)));
            } else if (!TextUtils.isEmpty(config.imageUrl)) {
                polarisImageView.setImageURI(Uri.parse(config.imageUrl));
            }
        } catch (Throwable throwable) {
            PolarisLog.logError(throwable);
        }
    }

    private void setupContent() {
        try {
            if (this.config.profitType == ProfitRemindConfig.ProfitType.INVITE_BONUS) {
                this.bindInviteBonus();
            } else if (this.config.profitType == ProfitRemindConfig.ProfitType.APPRENTICE) {
                this.bindApprentice();
            }
            addRewardView();
        } catch (Exception e) {
            PolarisLog.e("ProfitRemindDialog", e.getMessage(), e);
        }
    }

    private void bindInviteBonus() {
        this.titleText.setText(this.config.title + "\n" + this.config.profitText);
        DecimalFormat format = new DecimalFormat("0.00");
        // profitAmount is in hundredths. Example: 1234 becomes "12.34元", and the 52 dp size span
        // covers every character except the trailing 元.
        SpannableString spannableString = new SpannableString(format.format(this.config.profitAmount / 100.0) + "元");
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) DimensionUtils.dipToPx(Polaris.getContext(), 52));
        spannableString.setSpan(sizeSpan, 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.profitText.setText(spannableString);
        if (this.inviteButton != null && !TextUtils.isEmpty(this.config.buttonText)) {
            this.inviteButton.setText(this.config.buttonText);
        }
        this.viewProfitText.setVisibility(View.GONE);
    }

    private void bindApprentice() {
        this.titleText.setText(this.config.title);
        SpannableString spannableString = new SpannableString(this.config.profitText);
        // For whole amounts the integer form is searched. Example: 500 gives "5"; in "You earned 5
        // yuan" it is found at 11, and the span ends at min(length, 11+1+1) = 13. The extra +1
        // also colors one character after the number.
        if (this.config.profitAmount % 100 == 0) {
            int money = (int) (this.config.profitAmount / 100.0);
            int startIndex = this.config.profitText.indexOf(String.valueOf(money));
            if (startIndex < 0) {
                profitText.setText(spannableString);
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF00"));
                spannableString.setSpan(colorSpan, startIndex, Math.min(spannableString.length(), startIndex + String.valueOf(money).length() + 1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                profitText.setText(spannableString);
            }
        } else {
            // Non-whole amounts are searched in two-decimal form, e.g. 1250 gives "12.50".
            // profitText must contain that exact string, or the text is shown without
            // highlighting.
            DecimalFormat format = new DecimalFormat("0.00");
            int startIndex = this.config.profitText.indexOf(String.valueOf(format.format(this.config.profitAmount / 100.0)));
            if (startIndex < 0) {
                profitText.setText(spannableString);
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF00"));
                spannableString.setSpan(colorSpan, startIndex, Math.min(spannableString.length(), startIndex + String.valueOf(format.format(this.config.profitAmount / 100.0)).length() + 1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                profitText.setText(spannableString);
            }
        }
        // In the apprentice layout the link text shows buttonText instead of being hidden.
        this.viewProfitText.setText(this.config.buttonText);
    }

    /**
     * Without a configured URL, Polaris page 11 is opened instead.
     */
    private void openProfitPage() {
        if (TextUtils.isEmpty(this.config.url)) {
            Polaris.openPolarisPage(this.context, 11, null);
        } else {
            Polaris.openUrl(this.context, this.config.url, true);
        }
    }

    /**
     * The view-profit and invite clicks both open the profit page and pass false to
     * dismissCurrent, while close passes true. Every click, matched or not, then logs an event
     * chosen by profitType.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_view_today_profit) {
            openProfitPage();
            dismiss();
            PolarisDialogManager.getInstance().dismissCurrent(false);
        } else if (v.getId() == R.id.btn_invite_friend) {
            openProfitPage();
            dismiss();
            PolarisDialogManager.getInstance().dismissCurrent(false);
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
            PolarisDialogManager.getInstance().dismissCurrent(true);
        }
        if (config.profitType == ProfitRemindConfig.ProfitType.APPRENTICE) {
            Polaris.getApi().onEvent("pop_tudi_click", null);
        } else if (config.profitType == ProfitRemindConfig.ProfitType.INVITE_BONUS) {
            Polaris.getApi().onEvent("pop_revenue_click", null);
        }
    }

    @Override
    public void show() {
        // The show event is logged only after super.show() returns.
        super.show();
        if (config.profitType == ProfitRemindConfig.ProfitType.APPRENTICE) {
            Polaris.getApi().onEvent("pop_tudi_show", null);
        } else if (config.profitType == ProfitRemindConfig.ProfitType.INVITE_BONUS) {
            Polaris.getApi().onEvent("pop_revenue_show", null);
        }
    }
}
