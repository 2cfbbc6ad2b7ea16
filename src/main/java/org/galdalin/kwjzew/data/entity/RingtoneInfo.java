package org.galdalin.kwjzew.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of "/proxy/crbt/info": the ring-back music id of a ringtone.
 */
public class RingtoneInfo {
    @SerializedName("music_id")
    private String musicId;

    public RingtoneInfo() {
    }

    public String getMusicId() {
        return musicId;
    }
}
