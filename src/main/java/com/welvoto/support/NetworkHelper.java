/*
 * POSTs a JSON text over HttpURLConnection and parses the reply body as a JSONObject, turning
 * every failure into null.
 */
package com.welvoto.support;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

    // Sends jsonText to url (POST body) and returns the reply parsed as JSON, or null on any failure
    public static JSONObject executeGetJsonRequest(String url, String jsonText) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(jsonText.getBytes("UTF-8"));
            os.close();
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int c;
            // Copies in 1024-byte chunks until read returns -1, so the whole body is gathered
            // before it is decoded as UTF-8.
            while ((c = is.read(buffer)) >= 0)
                bos.write(buffer, 0, c);
            is.close();
            return new JSONObject(new String(bos.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block runs on every path, including the early null return for a bad
            // status.
            if (connection != null)
                connection.disconnect();
        }
    }
}
