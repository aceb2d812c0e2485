package com.android.ttcjpaysdk.ttcjpaybase;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ttcjpaysdk.R;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayApiManager;
import com.android.ttcjpaysdk.utils.TTCJPayUtils;

/**
 * Plain stand-in for the pay SDK's checkout fragments: a panel saying that payment is not
 * available. It sends no pay request, so it is never processing, and a pay step answers unpaid.
 */
public class TTCJPayBaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView panel = new TextView(inflater.getContext());
        panel.setText(R.string.tt_cj_pay_unavailable);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setTextColor(0xFF222222);
        return panel;
    }

    public boolean isProcessing() {
        return false;
    }

    /** Exit hides the panel; entry shows it. */
    public void playAnimation(boolean isExit, boolean immediately) {
        if (getView() != null) {
            getView().setVisibility(isExit ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setPayEnabled(boolean enabled) {
        if (getView() != null) {
            getView().setEnabled(enabled);
        }
    }

    public void onHideFragment(boolean enableAnim, boolean immediately) {
        playAnimation(true, immediately);
    }

    public void handleFragmentAction(int code) {
    }

    /** A pay step: the plain SDK has no pay service, so the result is failed (104). */
    protected void answerUnpaid() {
        TTCJPayApiManager.getInstance().setResultCode(104);
        if (getActivity() != null) {
            TTCJPayUtils.showToast(getActivity(), getString(R.string.tt_cj_pay_unavailable), -1);
        }
    }
}
