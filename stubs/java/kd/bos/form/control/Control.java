// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a control on a form.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/** A control of a page, known by its key. */
public class Control {
    private String key;
    private IFormView view;

    /** Binds the control to its key and page (done by the runtime). */
    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }
}
