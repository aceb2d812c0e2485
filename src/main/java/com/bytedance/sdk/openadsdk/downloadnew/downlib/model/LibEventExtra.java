/*
 * Carries a download's event data (tag, label, extra JSON and ad material) and converts it to and
 * from JSON under the keys tag, label, extra and material_meta. Setters return this so calls can
 * chain, as toModel does.
 */
package com.bytedance.sdk.openadsdk.downloadnew.downlib.model;

import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.AdInfoFactory;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

import org.json.JSONObject;

public class LibEventExtra {

    public int id;
    /**
     * 广告材料
     */
    public MaterialMeta mMaterialMeta;
    public String mTag;
    public String mLabel;
    public JSONObject mExtra;

    public static LibEventExtra create() {
        return new LibEventExtra();
    }

    /**
     * Returns null only for null input; missing keys become null fields, and if parsing throws,
     * the fields read before the failure are kept.
     */
    public static LibEventExtra toModel(JSONObject extraJSON) {
        if (extraJSON == null) {
            return null;
        }
        String tag = null;
        String label = null;
        JSONObject extra = null;
        MaterialMeta meta = null;
        try {
            tag = extraJSON.optString("tag", null);
            label = extraJSON.optString("label", null);
            extra = extraJSON.optJSONObject("extra");
            meta = AdInfoFactory.extractMaterialMeta(extraJSON.optJSONObject("material_meta"));
        } catch (Exception ignore) { }
        return create().tag(tag).label(label).extra(extra).materialMeta(meta);
    }

    /**
     * id is neither written by toExtraJson nor read by toModel, so it is lost in a JSON round
     * trip.
     */
    public LibEventExtra id(int id) {
        this.id = id;
        return this;
    }

    public LibEventExtra materialMeta(MaterialMeta materialMeta) {
        mMaterialMeta = materialMeta;
        return this;
    }

    public LibEventExtra tag(String tag) {
        mTag = tag;
        return this;
    }

    public LibEventExtra label(String label) {
        mLabel = label;
        return this;
    }

    public LibEventExtra extra(JSONObject extra) {
        mExtra = extra;
        return this;
    }

    @NonNull
    public JSONObject toExtraJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a null tag or label is left
            // out of the JSON.
            jsonObject.put("tag", mTag);
            jsonObject.put("label", mLabel);
            if (mExtra != null) {
                jsonObject.put("extra", mExtra);
            }
            if (mMaterialMeta != null) {
                jsonObject.put("material_meta", mMaterialMeta.toJsonObj());
            }
        } catch (Exception ignore) { }
        return jsonObject;
    }
}
