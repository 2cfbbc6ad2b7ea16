/*
 * Callbacks a RingtoneInfoDataModel raises about loading ringtone details: start, success with one
 * RingtoneInfo object, failure with the VolleyError, and a separate finished notice.
 */
package org.galdalin.kwjzew.data.listenter;

import com.android.volley.VolleyError;

import org.galdalin.kwjzew.data.entity.RingtoneInfo;
import org.galdalin.kwjzew.data.network.RingtoneInfoDataModel;

public interface RingtoneInfoDataModelListenter {
    public void didLoadRingtoneInfoStart(RingtoneInfoDataModel ringtoneInfoDataModel);
    public void didLoadRingtoneInfoSuccess(RingtoneInfoDataModel ringtoneInfoDataModel, RingtoneInfo ringtoneInfo);
    public void didLoadRingtoneInfoFail(RingtoneInfoDataModel ringtoneInfoDataModel, VolleyError volleyError);
    public void didLoadRingtoneInfoFinished(RingtoneInfoDataModel ringtoneInfoDataModel);

}
