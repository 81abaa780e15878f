// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): parameter a report form is opened with.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

/**
 * Opens a report form (form metadata kind "report").
 */
public class ReportShowParameter extends FormShowParameter {
}
