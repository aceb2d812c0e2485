/*
 * Sends each frequency query to the cross-process provider when multi-process support is on, and
 * otherwise to the in-process FrequentCallController singleton, so callers get the same three
 * calls in either mode.
 */
package com.bytedance.sdk.openadsdk.core.frequency;

import com.bytedance.sdk.openadsdk.multipro.MultiGlobalInfo;
import com.bytedance.sdk.openadsdk.multipro.pvd.FrequentCallProviderImpl;

public class FrequentCallControllerAdapter {

    public static boolean checkFrequency(String codeId) {
        boolean isFrequent = false;
        // The flag is read on every call, so the path chosen follows its current value.
        if(MultiGlobalInfo.isSupportMultiProcess()){
            isFrequent =  FrequentCallProviderImpl.checkFrequency(codeId);
        } else {
            isFrequent = FrequentCallController.getController().checkFrequency(codeId);
        }
        return isFrequent;
    }

    public static boolean isSilent(){
        if(MultiGlobalInfo.isSupportMultiProcess()){
            return FrequentCallProviderImpl.isSilent();
        } else {
            return FrequentCallController.getController().isSilent();
        }
    }

    public static String getMaxRit(){
        if(MultiGlobalInfo.isSupportMultiProcess()){
            return FrequentCallProviderImpl.getMaxRit();
        } else {
            return FrequentCallController.getController().getMaxRit();
        }
    }
}
