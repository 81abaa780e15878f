// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): HR base plug-in of dynamic forms.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** HR base of dynamic (non-bill) form plug-ins. */
public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
