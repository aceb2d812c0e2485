package com.bytedance.read.ad.dark.form;

/**
 * What the user did on an ad's form page.
 */
public interface AdFormListener {
    void onSubmitClick();

    void onClose();
}
