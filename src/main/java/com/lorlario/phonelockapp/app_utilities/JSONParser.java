package com.lorlario.phonelockapp.app_utilities;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a JSON object from the account server's APIs. Every request URL goes through
 * serverUrl, so the system property "api.server" can point all requests at another server.
 */
public class JSONParser {
    private static final String tag = "JSONParser";
    static final int TIMEOUT = 10000;
    private Context mContext;

    public JSONParser(Context context) {
        mContext = context;
    }

    /**
     * GETs the url (callers pass method 1 and no params; the parameters are in the query) and
     * returns the body as a JSONObject, or null on any failure.
     */
    public JSONObject getJSONFromUrl(String url, int method, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            return new JSONObject(readBody(connection.getInputStream()));
        } catch (Exception e) {
            Logcat.e(tag, "getJSONFromUrl: " + e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * With the system property "api.server" set (e.g. http://127.0.0.1:8080), its scheme, host
     * and port replace the url's, keeping path and query. Spaces are sent as %20.
     */
    static String serverUrl(String url) throws IOException {
        String server = System.getProperty("api.server");
        if (server != null && server.length() > 0) {
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            url = server + new URL(url).getFile();
        }
        return url.replace(" ", "%20");
    }

    static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
