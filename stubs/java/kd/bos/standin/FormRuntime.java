// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): opens forms.
package kd.bos.standin;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;

/**
 * Opens a form by its show parameter: lists and tree lists go to ListRuntime, reports to
 * ReportRuntime, every other kind (bill, dynamic, parameter) becomes a StandinFormView.
 */
public final class FormRuntime {
    private FormRuntime() {
    }

    /** Opens a top-level form. */
    public static StandinFormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens a form as a child of parent (null for a top-level form). */
    public static StandinFormView open(FormShowParameter parameter, StandinFormView parent) {
        FormMeta meta = FormMeta.load(parameter.getFormId());
        String kind = meta == null ? "dynamic" : meta.getKind();
        if (parameter instanceof ListShowParameter || "list".equals(kind) || "treelist".equals(kind)) {
            return ListRuntime.open(parameter, parent);
        }
        if ("report".equals(kind) || parameter instanceof ReportShowParameter) {
            return ReportRuntime.open(parameter, parent);
        }
        return new StandinFormView(parameter, meta, parent).open();
    }

    /**
     * Opens a page without plug-ins or events (the host's start pages, e.g. of an import) and
     * returns its page id; SessionManager.getViewNoPlugin finds it.
     */
    public static String openNoPlugin(FormShowParameter parameter) {
        FormMeta meta = FormMeta.load(parameter.getFormId());
        return new StandinFormView(parameter, meta, null, meta == null ? null : meta.getEntity(), new JSONObject())
                .getPageId();
    }

    /** Forgets all open pages and locks (between tests). */
    public static void reset() {
        StandinFormView.resetPages();
    }
}
