/*
 * Receives Xiaomi push callbacks and keeps the latest registration id, alias, topic and
 * accept-time window in instance fields. A successful register command sends the registration id
 * to the push server. Of the message callbacks, only a clicked notification acts: it opens the
 * main activity and parses the content as JSON. A "3" key triggers a message-center lookup whose
 * forward data is routed through SmartLinkForwardCenter, and a "pmid" key is reported as an
 * open-push feedback event. All HTTP requests go through one Volley queue shared by every
 * instance.
 */
package org.galdalin.kwjzew.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.data.network.feedback.AWFeedbackLinkEventEnum;
import org.galdalin.kwjzew.data.network.feedback.AWFeedbackOpenPushEventEnum;
import org.galdalin.kwjzew.data.network.feedback.FeedbackModel;
import org.galdalin.kwjzew.manager.SmartLinkForwardCenter;
import org.galdalin.kwjzew.manager.VolleyRequestQueueManager;
import org.galdalin.kwjzew.utils.AWUtils;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    /**
     * Static, so every receiver instance shares the queue; it is fetched from
     * VolleyRequestQueueManager's list queue on first use.
     */
    private static RequestQueue requestQueue;
    /**
     * Holds the most recent message-info request; each lookup overwrites it.
     */
    private JsonObjectRequest request = null ;
    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyRequestQueueManager.getInstance().getListRequestQueue();
        }
        return requestQueue;
    }

    /**
     * Stores the content. A non-empty topic takes precedence over the alias; when both are empty,
     * the earlier topic and alias stay as they were.
     */
    public void onReceiveMessage(Context context, MiPushMessage message) {

        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Either argument is null when the list is null or too short, e.g. a one-element list
        // gives cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            // Each branch updates state only when the result code is 0; a failed command leaves
            // every field unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // mRegId must be assigned first, because registeToServer reads it and does nothing
                // while it is null.
                registeToServer();
                Logger.i("RegID:%s",mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // For accept-time the first argument is stored as the start and the second as the
                // end of the window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

    }

    /**
     * Updates the same fields as onReceiveMessage, in the same precedence, and logs the content.
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Logger.i("push message:%s",mMessage);

    }

    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {

        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // handlePush starts an activity and drives the main activity's loading view, so it is
        // posted to the main thread; it reads mMessage when it runs, not when it is posted.
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                handlePush(context,mMessage);
            }
        });


    }

    /**
     * Only records and logs the message; no activity is opened until the notification is clicked.
     */
    public void onNotificationMessageArrived(Context context, MiPushMessage message){

        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Logger.i("push message:%s",mMessage);

    }

    private  void handlePush(Context context, String message) {
        Logger.i("handlePush:%s",message);
        // The main activity is opened before any parsing, so it appears even when the content is
        // not valid JSON. NEW_TASK allows starting it from a non-activity context, and CLEAR_TOP
        // brings an existing instance forward.
        Intent intent = new Intent(context,RingtonesBoxMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        Logger.i("message:%s", message);
        if (message != null){
            try {
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(message);
                // A parse error, content that is not a JSON object (such as an array) or a
                // non-string value all throw into the catch-all below, which skips the rest. For
                // example, {"3":"abc","pmid":"p1"} fetches message abc and reports feedback for
                // p1.
                JsonObject jsonObject = (JsonObject)jsonElement;
                if (jsonObject != null) {
                    JsonElement jmsgid = jsonObject.get("3");
                    // An empty "3" value skips the lookup; the "pmid" feedback below is checked
                    // independently of it.
                    if (jmsgid != null && !"".equalsIgnoreCase(jmsgid.getAsString())) {
                        String messageID = jmsgid.getAsString();
                        if (messageID != null) {
                            getMessageInfoByID(messageID, context);
                        }
                    }
                    JsonElement jpmidType = jsonObject.get("pmid");
                    if (jpmidType  != null) {
                        FeedbackModel.getFeedbackModel().feedbackPush(AWFeedbackOpenPushEventEnum.AWFeedbackOpenPushOutApp,jpmidType.getAsString());
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void getMessageInfoByID(final String messageID, final Context context) {
        Logger.i("messageID:%s",messageID);
        try {
            // Shows a loading view when the main activity is available; both the success and the
            // error listener stop it again.
            RingtonesBoxMainActivity mainActivity = RingtonesBoxApplication.getInstance().mainActivity;
            if (mainActivity != null) {
                mainActivity.startLoadingView();
            }
            // The message id is URL-encoded as UTF-8, the type is fixed at "3" and the app
            // parameters are appended as they are; an id of "a b" becomes msgid=a+b.
            String requestUrl = String.format("%s/apiv1/msg?msgid=%s&type=%s&%s","https://msgcenter.ringbox.example", URLEncoder.encode(messageID, "utf-8"),"3",AWUtils.getAppParams());
            Logger.i(requestUrl);
            request = new JsonObjectRequest(Request.Method.GET, requestUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        RingtonesBoxMainActivity mainActivity = RingtonesBoxApplication.getInstance().mainActivity;
                        if (mainActivity != null) {
                            mainActivity.stopLoadingView();
                        }
                        // Only status 0 continues, and only the first element of "data" is used. A
                        // missing forward_data throws a JSONException that the catch below logs,
                        // and a value of "Not Found" in any letter case means there is nothing to
                        // forward.
                        int status = response.getInt("status");
                        if (status == 0) {
                            JSONArray array = response.getJSONArray("data");
                            if (array.length() > 0) {
                                JSONObject jsonObject = array.getJSONObject(0);
                                String forwardString = jsonObject.getString("forward_data");
                                if (forwardString != null && !forwardString.equalsIgnoreCase("Not Found")) {
                                    Logger.i("forwardString: %s",forwardString);
                                    JsonParser parser = new JsonParser();
                                    JsonElement jsonElement = parser.parse(forwardString);
                                    JsonObject forwardObject = (JsonObject)jsonElement;
                                    if (forwardObject != null) {
                                        // Forwarding happens before the feedback report. Feedback
                                        // is sent only when a "monitor" object is present, using
                                        // "fullname" as the link id.
                                        SmartLinkForwardCenter.getSmartLinkForwardCenter().forwardBySmartLinkUrl(forwardObject,context);
                                        String smartLinkID = forwardObject.get("fullname").getAsString();
                                        if (smartLinkID != null) {
                                            if (forwardObject.get("monitor") != null) {
                                                JsonObject monitorObject = forwardObject.get("monitor").getAsJsonObject();
                                                FeedbackModel.getFeedbackModel().feedbackSmartLink(AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeEnter, smartLinkID, monitorObject);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This line is logged after every response, including ones with a non-zero
                    // status.
                    Logger.i("register success");
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the only effect is stopping the loading view.
                    Logger.i("register fail");
                    RingtonesBoxMainActivity mainActivity = RingtonesBoxApplication.getInstance().mainActivity;
                    if (mainActivity != null) {
                        mainActivity.stopLoadingView();
                    }
                }
            });
            // Volley delivers both listeners on the main thread, which the loading-view calls in
            // them rely on.
            getRequestQueue().add(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the registration id to the push server with a GET request. Both the response and any
     * error are ignored, so a failed registration is not retried here.
     */
    private void registeToServer() {
        if (mRegId != null)
        {
            try {
                // The id is URL-encoded as UTF-8, and the shared app parameters are appended after
                // it.
                String requestUrl = String.format("%s/apiv2/register?regid=%s&%s", "http://push.ringbox.example",URLEncoder.encode(mRegId, "utf-8"), AWUtils.getAppParams());
                Logger.i(requestUrl);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                getRequestQueue().add(request);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
