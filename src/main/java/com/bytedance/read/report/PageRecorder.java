package com.bytedance.read.report;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where an event happens (page, module, object) and the recorder of the page it was entered
 * from. Screens pass it on in the intent extra "enter_from", hence Serializable.
 */
public class PageRecorder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String page;
    private final String module;
    private final String object;
    private final PageRecorder parent;
    private final LinkedHashMap<String, Serializable> params = new LinkedHashMap<>();

    public PageRecorder(String page, String module, String object, PageRecorder parent) {
        this.page = page;
        this.module = module;
        this.object = object;
        this.parent = parent;
    }

    /** Adds a parameter; a value that is not Serializable is kept as its text. */
    public PageRecorder addParam(String key, Object value) {
        if (key != null) {
            params.put(key, value == null || value instanceof Serializable
                    ? (Serializable) value : String.valueOf(value));
        }
        return this;
    }

    public PageRecorder addParam(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public String getPage() {
        return page;
    }

    public PageRecorder getParent() {
        return parent;
    }

    public Map<String, Serializable> getParams() {
        return params;
    }

    /** The event parameters: page, module, object, the entering page and the added params. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("page", page);
            json.putOpt("module", module);
            json.putOpt("object", object);
            if (parent != null) {
                json.putOpt("enter_from", parent.page);
                json.putOpt("enter_module", parent.module);
            }
            for (Map.Entry<String, Serializable> entry : params.entrySet()) {
                json.putOpt(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // putOpt only throws for non-finite numbers; such a value is left out.
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
