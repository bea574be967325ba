/*
 * Accepts text that any of three parsers can read: Gson's JsonParser, then org.json's JSONObject,
 * then JSONArray. Each failure is logged and the next parser is tried; false comes back only for
 * null, empty text, or text all three reject.
 */
package app.util;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static boolean isValidJson(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        try {
            // Gson is tried first, so text it accepts never reaches the org.json checks.
            JsonParser parser = new JsonParser();
            parser.parse(string);
            return true;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject(string);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray array = new JSONArray(string);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
