// Stand-in for ShareSDK (cn.sharesdk.framework), not served by any registry: every platform hands
// its share to the phone's own share intent (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /** Nothing to set up: the phone's share intent needs no app keys. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
