// Stand-in for the ShareSDK sign-in service (cn.sharesdk): PlatformDb, the signed-in account's
// fields kept by a platform.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> data = new HashMap<String, String>();

    public String get(String key) {
        return data.get(key);
    }

    public void put(String key, String value) {
        data.put(key, value);
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getToken() {
        return get("token");
    }
}
