// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): callback fired on the opener when a child form closes.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Names the plug-in and action id whose closedCallBack runs when the shown form closes. */
public class CloseCallBack {
    private final AbstractFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
