/*
 * An immutable push payload parsed from an intent's extras. The Bundle's "logpush" string is read
 * as JSON, and its push_token, message, launch_url, big_picture_url and custom_field entries
 * become fields. Lombok supplies the constructor, getters, equals, hashCode and toString.
 * parse(Intent) delegates to parse(Bundle), and both return null rather than throwing on missing
 * or malformed input.
 */
package net.nortavan.logpush;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
final class LPMessage {
    private static final String TAG = LPMessage.class.getSimpleName();

    @Getter
    private final String message;

    @Getter
    private final String pushToken;

    @Getter
    private final String launchUrl;

    @Getter
    private final String bigPictureUrl;

    @Getter
    private final JSONObject customField;

    /**
     * Returns null for a null bundle, a missing "logpush" key, invalid JSON, or an absent
     * push_token. Every field except pushToken may be null in the result.
     */
    static LPMessage parse(Bundle bundle) {
        if (bundle == null) {
            Logger.lib.v(TAG, "parse() bundle is null");
            return null;
        }
        String logpush = bundle.getString("logpush");
        if (logpush == null) {
            Logger.lib.v(TAG, "parse() logpush is null");
            return null;
        }
        LPMessage data;
        try {
            JSONObject logpushJson = new JSONObject(logpush);
            String pushToken = getString(logpushJson, "push_token", null);
            String message = getString(logpushJson, "message", null);
            String launchUrl = getString(logpushJson, "launch_url", null);
            String bigPictureUrl = getString(logpushJson, "big_picture_url", null);
            // custom_field is optional. If it is missing or is not an object, the failure is only
            // logged and the field stays null.
            JSONObject customField = null;
            try {
                customField = logpushJson.getJSONObject("custom_field");
            } catch (JSONException e) {
                Logger.lib.v(TAG, "Failed to parse custom_field: " + logpushJson.toString());
            }
            // push_token is the only required key, so a payload of {"message":"hi"} still yields
            // null.
            if (pushToken == null) {
                return null;
            }
            data = new LPMessage(message, pushToken, launchUrl, bigPictureUrl, customField);
            Logger.lib.v(TAG, "parsed: " + data);
        } catch (JSONException e) {
            Logger.lib.i(TAG, "logpush key has an invalid JSON: " + logpush, e);
            e.printStackTrace();
            return null;
        }
        return data;
    }

    static LPMessage parse(Intent intent) {
        if (intent == null) {
            Logger.lib.v(TAG, "parse() intent is null");
            return null;
        }
        return parse(intent.getExtras());
    }

    /**
     * json.getString throws when the key is missing; the exception is caught and logged, and
     * defaultValue is returned instead.
     */
    private static String getString(JSONObject json, String key, String defaultValue) {
        String str = defaultValue;
        try {
            str = json.getString(key);
        } catch (JSONException e) {
            Logger.lib.d(TAG, "Failed to get " + key + ": " + json);
        }
        return str;
    }
}
