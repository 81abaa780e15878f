// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): HR base plug-in of bill/base-data edit forms.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** HR base of edit form plug-ins; all callbacks come from AbstractFormPlugin. */
public class HRDataBaseEdit extends AbstractFormPlugin {
}
