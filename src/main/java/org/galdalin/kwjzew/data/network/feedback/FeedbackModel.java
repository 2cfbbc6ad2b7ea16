/*
 * Sends user-event feedback to remote endpoints through one shared instance. Each call builds a
 * FeedbackHandler, lets it format the request URL, then adds that handler's request to the queue
 * inherited from BaseDataModel. No listener is passed, so nothing here sees the responses.
 * Smart-link events always go to the fixed link host first. Then, if a monitor object allows that
 * event, they also go to every templated URL the monitor lists.
 */
package org.galdalin.kwjzew.data.network.feedback;

import com.google.gson.JsonObject;

import org.galdalin.kwjzew.data.network.BaseDataModel;
import org.galdalin.kwjzew.utils.AWUtils;

public class FeedbackModel extends BaseDataModel {

    /**
     * Volatile so that the double-checked lazy creation in getFeedbackModel publishes a fully
     * built instance to other threads.
     */
    private static volatile FeedbackModel feedbackModel;

    private FeedbackModel () {

    }

    /**
     * Returns the one shared instance, creating it on first use; the second null check inside the
     * lock stops two racing threads from each building one.
     */
    public static FeedbackModel getFeedbackModel() {
        if (feedbackModel == null) {
            synchronized (AWUtils.class) {
                if (feedbackModel == null) {
                    feedbackModel = new FeedbackModel();
                }
            }
        }

        return feedbackModel;
    }

    public void feedbackPush (AWFeedbackOpenPushEventEnum eventEnum, String fullname) {
        // A null fullname sends nothing at all.
        if (fullname == null) return;

        FeedbackHandler feedbackHandler = new FeedbackHandler();
        feedbackHandler.feedbackPush(eventEnum.getIndex(), fullname, "http://messages.example", null);
        // The handler's request is read only after its feedbackPush call, which is where the URL
        // is loaded into it.
        this.getRequestQueue().add(feedbackHandler.request);
    }

    public void feedbackSmartLink (AWFeedbackLinkEventEnum eventEnum, String linkID, JsonObject monitor) {
        if (linkID == null) return;

        // The server report goes out before the monitor is examined, so it is sent even when
        // monitor is null or malformed.
        this.feedbackSmartLinkToServer(eventEnum, linkID);

        if (monitor == null) return;

        // Any exception while reading monitor, such as a field that is not a string primitive,
        // quietly ends the monitor step; requests added before it stay queued.
        try {
            if (monitor.get("type") == null) return;
            boolean canFeedback = false;
            // Codes are matched by substring, so a type of "3;5" turns on both Show and Enter;
            // events other than these four never pass.
            String type = monitor.get("type").getAsString();
            if (eventEnum == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeShow) {
                if (type.contains("3")) {
                    canFeedback = true;
                }
            } else if (eventEnum == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeCancel) {
                if (type.contains("4")) {
                    canFeedback = true;
                }
            } else if (eventEnum == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeEnter) {
                if (type.contains("5")) {
                    canFeedback = true;
                }
            } else if (eventEnum == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeQuit) {
                if (type.contains("6")) {
                    canFeedback = true;
                }
            }

            if (!canFeedback) return;

            // Each ';'-separated template becomes its own request, so "a;b" yields two, and split
            // drops trailing empty pieces.
            if (monitor.get("in_server_v2") != null) {
                String inServer = monitor.get("in_server_v2").getAsString();
                if (inServer != null) {
                    String[] inServerUrls = inServer.split(";");
                    for (String inUrl : inServerUrls) {
                        FeedbackHandler inFeedbackHandler = new FeedbackHandler();
                        inFeedbackHandler.feedbackSmartLinkkMonitor(inUrl, eventEnum.getIndex(), linkID, null);
                        this.getRequestQueue().add(inFeedbackHandler.request);
                    }
                }
            }

            if (monitor.get("out_server_v2") != null) {
                if (monitor.get("out_server_v2") != null) {
                    String[] outServerUrls = monitor.get("out_server_v2").getAsString().split(";");
                    for (String outUrl : outServerUrls) {
                        FeedbackHandler outFeedbackHandler = new FeedbackHandler();
                        outFeedbackHandler.feedbackSmartLinkkMonitor(outUrl, eventEnum.getIndex(), linkID, null);
                        this.getRequestQueue().add(outFeedbackHandler.request);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Reports the event under the link feedback type to the fixed link host, with the link id
     * URL-encoded by the handler.
     */
    private void feedbackSmartLinkToServer (AWFeedbackLinkEventEnum eventEnum, String linkID) {
        if (linkID == null) return;

        FeedbackHandler feedbackHandler = new FeedbackHandler();
        feedbackHandler.feedbackSmartLinkToServer(AWFeedbackType.AWFeedbackLink.getIndex(), eventEnum.getIndex(), linkID,
                "http://links.example", null);
        this.getRequestQueue().add(feedbackHandler.request);
    }
}
