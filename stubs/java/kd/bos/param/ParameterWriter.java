// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): stores system parameters.
package kd.bos.param;

import kd.bos.entity.param.AppParam;
import kd.bos.standin.HostData;

/** Saves app parameters (a JSON object) under the app/org/view type of an AppParam. */
public final class ParameterWriter {

    private ParameterWriter() {
    }

    /** Stores the JSON for the app parameter's key, replacing what was stored before. */
    public static void saveSystemParameter(AppParam appParam, String json) {
        HostData.saveAppParameter(appParam.getAppId(), appParam.getOrgId(), appParam.getViewType(), json);
    }
}
