package org.galdalin.kwjzew.data.network.feedback;

/**
 * What a feedback report is about; the index is sent as type.
 */
public enum AWFeedbackType {
    AWFeedbackLink(1)
    ;

    private int index;

    private AWFeedbackType (int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
