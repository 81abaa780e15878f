// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): base of report form plug-ins.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.CellStyleRule;

/**
 * Base of report form plug-ins: the report view (kd.bos.standin.StandinReportView) calls
 * setMergeColums and setCellStyleRules with the lists it keeps, beforeQuery before the data
 * plug-in's query, and processRowData on the fetched rows; they do nothing here.
 */
public class AbstractReportFormPlugin extends AbstractFormPlugin {

    /** Registers buttons for beforeClick; the stand-in sends every button click to every plug-in. */
    public void addClickListeners(String... keys) {
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }

    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
    }

    /** Adds the keys of the columns whose equal adjacent cells merge. */
    public void setMergeColums(List<String> columns) {
    }
}
