/*
 * Callbacks a RingtonesDataModel raises about a ringtones load: start, success carrying two lists
 * (ringtones and downloadRingtones), failure with the VolleyError, and a separate finished notice.
 */
package org.galdalin.kwjzew.data.listenter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.network.RingtonesDataModel;

public interface RingtonesDataModelListenter {
    public void didLoadRingtonesStart(RingtonesDataModel ringtonesDataModel);
    public void didLoadRingtonesSuccess(RingtonesDataModel ringtonesDataModel, ArrayList<Ringtone> ringtones, ArrayList<Ringtone> downloadRingtones);
    public void didLoadRingtonesFail(RingtonesDataModel ringtonesDataModel, VolleyError volleyError);
    public void didLoadRingtonesFinished(RingtonesDataModel ringtonesDataModel);

}
