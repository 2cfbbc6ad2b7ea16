package org.galdalin.kwjzew.data.network.feedback;

import android.net.Uri;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.data.network.BaseNetworkHandler;
import org.galdalin.kwjzew.utils.AWUtils;

public class FeedbackHandler extends BaseNetworkHandler {

    public void feedbackPush (int event, String fullname, String host, BaseDataInterface listenter) {
        // host is joined straight to "/apiv1/feedback", and fullname is URL-encoded; the shared
        // app parameters always come last in the query.
        String requestUrl = String.format("%s/apiv1/feedback?fullname=%s&op=%d&%s", host, Uri.encode(fullname), event, AWUtils.getAppParams());
        this.loadDataForUrl(requestUrl, listenter);
    }

    public void feedbackSmartLinkToServer (int feedbackType, int event, String linkID, String host, BaseDataInterface listenter) {
        // Same pattern as feedbackPush (linkID URL-encoded), but the path is "/feedback" and type
        // carries the feedback category next to op.
        String requestUrl = String.format("%s/feedback?id=%s&type=%d&op=%d&%s", host, Uri.encode(linkID), feedbackType, event, AWUtils.getAppParams());
        this.loadDataForUrl(requestUrl, listenter);
    }

    public void feedbackSmartLinkkMonitor (String feedbackUrl, int event, String linkID, BaseDataInterface listenter) {
        // replace() swaps every occurrence of each token. _MAC_ is always emptied, and "_ID_" does
        // not match inside "_IDA_".
        feedbackUrl = feedbackUrl.replace("_IDA_", AWUtils.getDeviceID()).replace("_MAC_", "");
        feedbackUrl = feedbackUrl.replace("_OP_", String.valueOf(event)).replace("_ID_", linkID);
        feedbackUrl = feedbackUrl.replace("_DEVICEINFO_", AWUtils.getAppParams());
        // The URL is sent as built, so any tokens it does not contain are simply left out.
        this.loadDataForUrl(feedbackUrl, listenter);
    }
}
