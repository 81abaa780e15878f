// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): edit control of a history-model basedata field.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

/** Basedata edit of an HR history-model entity (form control type "hisbasedata"). */
public class HisModelBasedataEdit extends BasedataEdit {
}
