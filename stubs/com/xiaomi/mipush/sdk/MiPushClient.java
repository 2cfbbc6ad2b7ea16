// Stand-in for Xiaomi push's client (com.xiaomi.mipush.sdk), not served: registration makes an id
// here and answers the app's PushMessageReceiver (found in its manifest) with a "register" command
// result by broadcast, as the SDK answers after its server.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.randomUUID().toString();
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(regId));
        String packageName = context.getPackageName();
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (receivers == null) {
            return;
        }
        for (ActivityInfo receiver : receivers) {
            try {
                if (!PushMessageReceiver.class.isAssignableFrom(Class.forName(receiver.name, false, context.getClassLoader()))) {
                    continue;
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT);
            intent.setClassName(packageName, receiver.name);
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
            context.sendBroadcast(intent);
        }
    }
}
