package org.galdalin.kwjzew.data.network.feedback;

/**
 * How a push message was opened; the index is sent as op.
 */
public enum AWFeedbackOpenPushEventEnum {
    AWFeedbackOpenPushOutApp(1)
    ;

    private int index;

    private AWFeedbackOpenPushEventEnum (int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
