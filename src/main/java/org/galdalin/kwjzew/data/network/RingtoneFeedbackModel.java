/*
 * Sends ringtone feedback requests through one RingtoneFeedbackHandler that it owns. Each public
 * method turns the numeric id into its decimal string and replaces a null flag with "". It then
 * has the handler build the request with this model as listener, and adds the handler's request to
 * the request queue. All three callbacks are empty, so the outcome of any feedback request is not
 * passed on.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.galdalin.kwjzew.data.BaseDataInterface;

public class  RingtoneFeedbackModel extends BaseDataModel implements BaseDataInterface{
    public RingtoneFeedbackModel() {
        super();
        dataHandler = new RingtoneFeedbackHandler();
    }

    public void feedbackListen(long ringtoneID, String flag){
        // The handler passes flag to URLEncoder.encode, which would throw on null, so null is
        // replaced by an empty value first.
        if (flag == null) {
            flag = "";
        }
        ((RingtoneFeedbackHandler)dataHandler).feedbackListen(String.valueOf(ringtoneID), flag, this);
        // Queues the request the handler holds once it has built it, so the handler call has to
        // come first.
        getRequestQueue().add(dataHandler.request);
    }

    /**
     * The parameter order here is id, action, flag, while the handler takes id, flag, action; the
     * arguments are swapped into place on the next line.
     */
    public void feedbackFavorite(long ringtoneID, String action, String flag){
        if (flag == null) {
            flag = "";
        }
        ((RingtoneFeedbackHandler)dataHandler).feedbackFavorite(String.valueOf(ringtoneID), flag, action, this);
        getRequestQueue().add(dataHandler.request);
    }

    public void feedbackShare(long ringtoneID, String flag){
        if (flag == null) {
            flag = "";
        }
        ((RingtoneFeedbackHandler)dataHandler).feedbackShare(String.valueOf(ringtoneID), flag, this);
        getRequestQueue().add(dataHandler.request);
    }

    public void feedbackSet(long ringtoneID, String flag, String type){
        if (flag == null) {
            flag = "";
        }
        ((RingtoneFeedbackHandler)dataHandler).feedbackSet(String.valueOf(ringtoneID), flag, type, this);
        getRequestQueue().add(dataHandler.request);
    }




    /**
     * The start, success and failure callbacks below are deliberately empty, so nothing is
     * reported to callers for feedback requests.
     */
    @Override
    public void didLoadStart(BaseNetworkHandler loader) {

    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler loader, JSONObject response) {

    }

    @Override
    public void didLoadFail(BaseNetworkHandler loader, VolleyError err) {

    }
}
