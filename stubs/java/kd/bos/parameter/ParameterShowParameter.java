// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): show parameter of a parameter form.
package kd.bos.parameter;

import kd.bos.form.FormShowParameter;

/** Show parameter of an app/org parameter form (custom param "orgid" names its org). */
public class ParameterShowParameter extends FormShowParameter {
}
