// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): opens report forms.
package kd.bos.standin;

import kd.bos.form.FormShowParameter;

/**
 * Opens a report form: a form of kind "report" whose "report" part names the data plug-in and
 * the columns.
 */
public final class ReportRuntime {
    private ReportRuntime() {
    }

    /** Opens a report as a child of parent (null for top level); called by FormRuntime. */
    public static StandinReportView open(FormShowParameter param, StandinFormView parent) {
        FormMeta meta = FormMeta.load(param.getFormId());
        if (meta == null || meta.getReport() == null) {
            throw new IllegalArgumentException("No report metadata for " + param.getFormId());
        }
        return (StandinReportView) new StandinReportView(param, meta, parent).open();
    }
}
