// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): callback fired when a confirm box is answered.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Names the callback id and the plug-in whose confirmCallBack gets the answer. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final AbstractFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }
}
