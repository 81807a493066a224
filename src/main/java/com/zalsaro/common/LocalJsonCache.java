package com.zalsaro.common;

import com.zalsaro.HSApplication;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Cached JSON answers, one file per cache key under the app's cache dir ("json/" + md5 of the
 * key). The first line of a file is its expiry time in millis, the second the Utils.encode text.
 */
public class LocalJsonCache {

    public static class CacheData {

        private String mEncodedJson;

        CacheData(String encodedJson) {
            mEncodedJson = encodedJson;
        }

        /**
         * The decoded JSON; null when it cannot be read.
         */
        public JSONObject getJson() {
            try {
                return new JSONObject(Utils.decode(mEncodedJson));
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static File getCacheFile(String cacheKey) {
        File dir = new File(HSApplication.getAppContext().getCacheDir(), "json");
        dir.mkdirs();
        return new File(dir, Md5FileNameGenerator.getInstance().generate(cacheKey));
    }

    public static void putCache(String cacheKey, String encodedJson, int maxCacheSec) {
        long expiry = System.currentTimeMillis() + maxCacheSec * 1000L;
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getCacheFile(cacheKey)), "UTF-8");
            writer.write(expiry + "\n" + encodedJson);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * null when nothing is cached for the helper's key or the entry has expired.
     */
    public static CacheData getCache(UrlHelper urlHelper) {
        File file = getCacheFile(urlHelper.getCacheKey());
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            long expiry = Long.parseLong(reader.readLine().trim());
            if (expiry < System.currentTimeMillis()) {
                return null;
            }
            return new CacheData(reader.readLine());
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void remove(UrlHelper urlHelper) {
        getCacheFile(urlHelper.getCacheKey()).delete();
    }
}
