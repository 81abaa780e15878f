// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the grid control of a report.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryState;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.standin.StandinReportView;

/**
 * The report grid ("reportlistap"): its rows, selection and hyperlink listeners.
 */
public class ReportList extends Control {
    private final EntryState entryState = new EntryState();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    /** The registered listeners (read by the runtime). */
    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperLinkClickListeners;
    }

    /** The selection state of the grid. */
    public EntryState getEntryState() {
        return entryState;
    }

    /** The rows of the last refresh. */
    public IReportListModel getReportModel() {
        return ((StandinReportView) getView()).getReportModel();
    }
}
