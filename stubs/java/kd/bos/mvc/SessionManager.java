// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the session's open pages.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.standin.StandinFormView;

/** Finds the open pages of the session by page id. */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** An open page, or null. */
    public IFormView getView(String pageId) {
        return StandinFormView.getPage(pageId);
    }

    /** An open page for reading its data only (the same page here), or null. */
    public IFormView getViewNoPlugin(String pageId) {
        return StandinFormView.getPage(pageId);
    }
}
