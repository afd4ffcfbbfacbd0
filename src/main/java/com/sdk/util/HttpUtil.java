/*
 * Blocking HTTP GET helper built on HttpURLConnection. httpGet opens the connection and hands its
 * input stream to readStream, which collects the body into a string. Failures are logged and
 * turned into an empty string or null rather than thrown.
 */
package com.sdk.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Api基地址
     */
    public static String baseUrl = "https://api.example/rest/timor/";

    /**
     * 将输入流读取为字符串
     * @param in
     * @return
     */
    private static String readStream(InputStream in){

        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Copies 1024 bytes at a time until read returns -1, then decodes the whole body with
            // the platform default charset.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ( (len = in.read(buffer)) != -1 ){
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            in.close();
            return new String(outStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        // Null signals a read error, so httpGet can return null as well as an empty string.
        return null;
    }

    //HTTP的GET请求
    public static String httpGet(String url) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            Log.e("sharesdk", "http url:" + url);
            // A null or whitespace-only URL returns an empty string without opening a connection.
            if(url == null || url.trim().isEmpty()) {
                return "";
            }

            conn = (HttpURLConnection)new URL(url).openConnection();
            // Connecting and reading may each wait up to 30 000 ms before throwing, which ends in
            // the catch with an empty result.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.connect();
            // For a status of 400 or above this throws, so error responses also yield an empty
            // string.
            InputStream in = conn.getInputStream();
            result = readStream(in);
            Log.e("sharesdk", "http response: " + result);
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sharesdk", " exception: " + e);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
