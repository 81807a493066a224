// Stand-in for the ShareSDK sign-in service (cn.sharesdk): Platform, a sign-in platform. It never
// invents an account: authorize/showUser complete only for the account named by the system
// property "sharesdk.<name in lower case>.account" (a JSON object: openid, unionid, nickname,
// headimgurl) and report an error when it is unset. Callbacks run on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /**
     * The account argument is ignored here, and the result differs from authorize only in the
     * action code. In ShareSDK, showUser fetches the named account's profile, with null meaning
     * the signed-in one.
     */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    private void signIn(final int action) {
        final PlatformActionListener callback = listener;
        String setting = System.getProperty("sharesdk." + name.toLowerCase() + ".account");
        Runnable result;
        if (TextUtils.isEmpty(setting)) {
            result = new Runnable() {
                @Override
                public void run() {
                    callback.onError(Platform.this, action, new IllegalStateException("no " + name + " account"));
                }
            };
        } else {
            try {
                JSONObject account = new JSONObject(setting);
                final HashMap<String, Object> res = new HashMap<String, Object>();
                Iterator<String> keys = account.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    res.put(key, account.get(key));
                    db.put(key, account.optString(key));
                }
                db.put("userID", account.optString("openid"));
                db.put("nickname", account.optString("nickname"));
                db.put("icon", account.optString("headimgurl"));
                result = new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(Platform.this, action, res);
                    }
                };
            } catch (final Exception e) {
                result = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(Platform.this, action, e);
                    }
                };
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(result);
        }
    }
}
