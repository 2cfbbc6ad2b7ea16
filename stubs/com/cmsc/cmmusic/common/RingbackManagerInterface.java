// Stand-in for China Mobile music's ringback (CRBT) billing (com.cmsc.cmmusic.common), not served:
// nothing can be bought here, so every order answers unpaid, on the main thread, as the SDK
// answers after its own purchase screen. An unpaid order brings no result: the app takes any
// result as a paid order.
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.Result;

public class RingbackManagerInterface {
    /** The result code of an order that was not paid. */
    static final String NOT_PAID = "unpaid";

    public static void buyRingBack(Context context, final String musicId, final CMMusicCallback<Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.operationResult(null);
            }
        });
    }

    /** Nothing was bought, so there is no ringback to make the default. */
    public static Result setDefaultCrbt(Context context, String musicId) {
        return new Result(NOT_PAID, "ringback " + musicId + " not paid");
    }
}
