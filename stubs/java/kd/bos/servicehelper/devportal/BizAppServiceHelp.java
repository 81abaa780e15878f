// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): business app lookup.
package kd.bos.servicehelper.devportal;

import kd.bos.standin.HostData;

/** Looks up business apps registered in HostData. */
public final class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    /** Returns the id of the app with this number, or null when no such app is registered. */
    public static String getAppIdByAppNumber(String appNumber) {
        return HostData.getAppId(appNumber);
    }
}
