package org.galdalin.kwjzew.data.network.feedback;

/**
 * Smart-link events; the index is sent as op, and a monitor's "type" names the digits it wants.
 */
public enum AWFeedbackLinkEventEnum {
    AWFeedbackLinkEventTypeShow(3),
    AWFeedbackLinkEventTypeCancel(4),
    AWFeedbackLinkEventTypeEnter(5),
    AWFeedbackLinkEventTypeQuit(6)
    ;

    private int index;

    private AWFeedbackLinkEventEnum (int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
