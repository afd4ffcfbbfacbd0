/*
 * Reads a JSON configuration asset and looks up string values in it. getSdkInfoValue reloads the
 * file through loadSdkInfo on every call, with no caching. It returns the default when the key is
 * missing or the file could not be read or parsed.
 */
package com.sdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class SdkInfoConfig {

    public static String getSdkInfoValue(String name, String defaultValue, Context context) {
        JSONObject jsonObject=loadSdkInfo(context);
        if(jsonObject==null) {
            return null;
        }
        return jsonObject.optString(name, defaultValue);
    }

    private static JSONObject loadSdkInfo(Context context){
        JSONObject retObj = new JSONObject();
        StringBuilder sb = new StringBuilder();
        String configFile = null;
        InputStream input =null;
        try {
            //先尝试加载普通路径
            input = context.getAssets().open("sdkinfo.res");
        }
        catch(Throwable t)
        {

        }
        try {
            if (input == null) {
                //如果未找到，则在assets中查找以sdkinfo.res开头的文件
                String[] list = context.getAssets().list("");
                for (String lst : list) {
                    if (lst.startsWith("sdkinfo.res")) {
                        configFile = lst;
                        break;
                    }
                }
                if (configFile == null)
                    throw new Exception("not found configFile");
                input = context.getAssets().open(configFile);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, so the parser sees the file as a single line.
                sb.append(line);
            }
            retObj = new JSONObject(sb.toString());
        }catch (Exception ex){
            ex.printStackTrace() ;
        } finally {
            try {
                // input stays null only if no asset was opened.
                if (input != null) {
                    input.close();
                }
            } catch (Exception ignored) {
            }
        }
        return retObj ;
    }
}
