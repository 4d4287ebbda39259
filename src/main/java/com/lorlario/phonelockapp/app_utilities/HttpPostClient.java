/*
 * Sends a JSON body by POST and returns the reply as text or parsed. sendHttpPost wraps
 * sendHttpPostString, which resolves the address through JSONParser.serverUrl so the api.server
 * property redirects it, writes the body as UTF-8 and reads the reply with JSONParser.readBody.
 * Both methods log errors through Logcat and turn them into null.
 */
package com.lorlario.phonelockapp.app_utilities;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body to the server. Failures (bad url, network, error status, unparsable reply)
 * give null.
 */
public class HttpPostClient {
    private static final String tag = "HttpPostClient";

    /**
     * Returns the reply parsed as a JSONObject, or null.
     */
    public static JSONObject sendHttpPost(String url, JSONObject body) {
        try {
            String reply = sendHttpPostString(url, body);
            if (reply != null) {
                // A reply that is not a JSON object throws here and is caught below, so it also
                // comes back as null.
                return new JSONObject(reply);
            }
        } catch (Exception e) {
            Logcat.e(tag, "sendHttpPost: " + e.toString());
        }
        return null;
    }

    /**
     * Returns the raw reply body, or null.
     */
    public static String sendHttpPostString(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(JSONParser.serverUrl(url)).openConnection();
            connection.setConnectTimeout(JSONParser.TIMEOUT);
            connection.setReadTimeout(JSONParser.TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // getInputStream throws for an error status such as 404 or 500, which lands in the
            // catch and gives null.
            return JSONParser.readBody(connection.getInputStream());
        } catch (Exception e) {
            Logcat.e(tag, "sendHttpPostString: " + e.toString());
        } finally {
            // Runs after success too, once the whole body has been read into a String.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
