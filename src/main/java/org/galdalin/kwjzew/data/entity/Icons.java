/*
 * Gson model holding one string read from the JSON key "1", exposed through get1 and set1.
 */
package org.galdalin.kwjzew.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Icons {

    @SerializedName("1")
    @Expose
    private String _1;

    /**
     * 
     * @return
     *     The _1
     */
    public String get1() {
        return _1;
    }

    /**
     * 
     * @param _1
     *     The 1
     */
    public void set1(String _1) {
        this._1 = _1;
    }

}
