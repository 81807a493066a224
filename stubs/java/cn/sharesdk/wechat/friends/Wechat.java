// Stand-in for the ShareSDK sign-in service (cn.sharesdk): Wechat, the WeChat platform; its
// account comes from the system property "sharesdk.wechat.account" (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
