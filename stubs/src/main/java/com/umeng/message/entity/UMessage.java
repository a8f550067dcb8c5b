package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's UMessage: one pushed message, made from its raw JSON
 * ({"body": {"title", "text", "after_open"}, "extra": {...}}).
 */
public class UMessage {
    public final String title;
    public final String text;
    /** What a tap does: "go_app", "go_custom", ... */
    public final String after_open;

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
