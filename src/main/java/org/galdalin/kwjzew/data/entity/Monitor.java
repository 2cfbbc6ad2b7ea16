/*
 * Gson model for a monitor object with three string fields: in_server_v2 and out_server_v2 are
 * mapped by @SerializedName onto camel-case fields, while type keeps its JSON name. @Expose on
 * each field keeps them included when Gson is built to skip unexposed fields.
 */
package org.galdalin.kwjzew.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Monitor {

    @SerializedName("in_server_v2")
    @Expose
    private String inServerV2;
    @SerializedName("out_server_v2")
    @Expose
    private String outServerV2;
    @Expose
    private String type;

    /**
     *
     * @return
     * The inServerV2
     */
    public String getInServerV2() {
        return inServerV2;
    }

    /**
     *
     * @param inServerV2
     * The in_server_v2
     */
    public void setInServerV2(String inServerV2) {
        this.inServerV2 = inServerV2;
    }

    /**
     *
     * @return
     * The outServerV2
     */
    public String getOutServerV2() {
        return outServerV2;
    }

    /**
     *
     * @param outServerV2
     * The out_server_v2
     */
    public void setOutServerV2(String outServerV2) {
        this.outServerV2 = outServerV2;
    }

    /**
     *
     * @return
     * The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @param type
     * The type
     */
    public void setType(String type) {
        this.type = type;
    }

}
