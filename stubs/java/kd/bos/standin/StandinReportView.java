// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the page of an open report.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.report.ReportList;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * The page of a report (opened by ReportRuntime). The "refresh" operation runs the query:
 * setMergeColums and setCellStyleRules (kept on the view), beforeQuery, the data plug-in's
 * getColumns and query, the rows typed by the report columns (basedata columns hold the id and
 * read as the referenced object), processRowData, then packageData per cell. Users drive it with
 * refresh, selectReportRows, clickReportHyperLink and the StandinFormView actions.
 */
public class StandinReportView extends StandinFormView {
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*'([^']*)'\\s*");

    private final JSONObject report;
    private final List<String> mergeColumns = new ArrayList<>();
    private final List<CellStyleRule> cellStyleRules = new ArrayList<>();
    private final List<ReportColumn> columns = new ArrayList<>();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private final List<Set<String>> noMergeKeys = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private AbstractReportListDataPlugin dataPlugin;

    public StandinReportView(FormShowParameter param, FormMeta meta, StandinFormView parent) {
        super(param, meta, parent);
        this.report = meta.getReport();
    }

    private void fireReport(Consumer<AbstractReportFormPlugin> callback) {
        fire(AbstractReportFormPlugin.class, callback);
    }

    /** "refresh" queries the report; other types as on a form. */
    @Override
    protected OperationResult executeOperation(FormOperate operate, JSONObject opMeta) {
        if ("refresh".equals(operate.getOperateType())) {
            refresh();
            return new OperationResult();
        }
        return super.executeOperation(operate, opMeta);
    }

    /** Runs the report query and packages the grid (what the refresh operation does). */
    public void refresh() {
        mergeColumns.clear();
        cellStyleRules.clear();
        fireReport(p -> p.setMergeColums(mergeColumns));
        fireReport(p -> p.setCellStyleRules(cellStyleRules));
        ReportQueryParam queryParam = new ReportQueryParam();
        fireReport(p -> p.beforeQuery(queryParam));
        JSONArray columnMeta = report.getJSONArray("columns");
        List<AbstractReportColumn> configured = new ArrayList<>();
        for (int i = 0; columnMeta != null && i < columnMeta.size(); i++) {
            configured.add(new ReportColumn(columnMeta.getJSONObject(i).getString("key")));
        }
        DataSet dataSet;
        List<AbstractReportColumn> shown;
        try {
            shown = dataPlugin().getColumns(configured);
            dataSet = dataPlugin().query(queryParam, null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException("Report query failed", e);
        }
        columns.clear();
        shown.stream().filter(c -> c instanceof ReportColumn).forEach(c -> columns.add((ReportColumn) c));
        DynamicObjectType type = new DynamicObjectType(getFormShowParameter().getFormId());
        MetadataLoader.addFields(type, columnMeta, false);
        String[] names = dataSet == null ? new String[0] : dataSet.getFieldNames();
        for (String name : names) {
            if (type.getProperty(name) == null) {
                type.getProperties().add(new DynamicProperty(name, null));
            }
        }
        rows = new DynamicObjectCollection(type);
        for (Object[] values : dataSet == null ? List.<Object[]>of() : dataSet.getRows()) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 0; i < names.length && i < values.length; i++) {
                row.set(names[i], values[i]);
            }
            rows.add(row);
        }
        fireReport(p -> p.processRowData(reportListKey(), rows, queryParam));
        packageRows();
        reportList().getEntryState().setSelectedRows(new int[0]);
    }

    private void packageRows() {
        cells.clear();
        noMergeKeys.clear();
        for (DynamicObject row : rows) {
            Map<String, Object> cellRow = new LinkedHashMap<>();
            Set<String> noMerge = new HashSet<>();
            for (ReportColumn column : columns) {
                PackageDataEvent e = packageCell(column, row, column.getFieldKey());
                cellRow.put(column.getFieldKey(), e.getFormatValue());
                noMerge.addAll(e.getNoMergeKey());
            }
            cells.add(cellRow);
            noMergeKeys.add(noMerge);
        }
    }

    private AbstractReportListDataPlugin dataPlugin() {
        if (dataPlugin == null) {
            dataPlugin = (AbstractReportListDataPlugin) newInstance(report.getString("dataPlugin"));
        }
        return dataPlugin;
    }

    private String reportListKey() {
        return keyOfType("reportlist", "reportlistap");
    }

    /** The report grid control. */
    public ReportList reportList() {
        return getControl(reportListKey());
    }

    /** The rows of the last refresh. */
    public IReportListModel getReportModel() {
        return row -> rows.get(row);
    }

    // ---- user actions

    /** A user selecting grid rows (0-based). */
    public void selectReportRows(int... rowIndexes) {
        for (int r : rowIndexes) {
            if (r < 0 || r >= rows.size()) {
                throw new IllegalArgumentException("No report row " + r);
            }
        }
        reportList().getEntryState().setSelectedRows(rowIndexes);
    }

    /** A user clicking a hyperlink cell of the grid: the grid's listeners get hyperLinkClick. */
    public void clickReportHyperLink(String fieldKey, int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            throw new IllegalArgumentException("No report row " + rowIndex);
        }
        ReportList grid = reportList();
        HyperLinkClickEvent e = new HyperLinkClickEvent(grid, fieldKey, rowIndex);
        for (HyperLinkClickListener l : new ArrayList<>(grid.getHyperClickListeners())) {
            l.hyperLinkClick(e);
        }
    }

    // ---- recorded state

    /** The rows of the last refresh, after processRowData. */
    public DynamicObjectCollection getReportRows() {
        return rows;
    }

    /** The display value of a cell after packageData. */
    public Object getCellValue(int row, String fieldKey) {
        return cells.get(row).get(fieldKey);
    }

    /** Whether a cell merges with the one above: a merge column, equal display values, not kept apart. */
    public boolean isMergedWithPrevious(int row, String fieldKey) {
        return row > 0 && mergeColumns.contains(fieldKey) && !noMergeKeys.get(row).contains(fieldKey)
                && java.util.Objects.equals(Values.text(cells.get(row).get(fieldKey)),
                        Values.text(cells.get(row - 1).get(fieldKey)));
    }

    /** The fore colour of a cell: the first rule of its column whose "field = 'value'" condition the row meets, else null. */
    public String getForeColor(int row, String fieldKey) {
        DynamicObject data = rows.get(row);
        for (CellStyleRule rule : cellStyleRules) {
            Matcher m = rule.getCondition() == null ? null : CONDITION.matcher(rule.getCondition());
            if (fieldKey.equals(rule.getFieldKey()) && m != null && m.matches()
                    && data.getDataEntityType().getProperty(m.group(1)) != null
                    && m.group(2).equals(Values.text(data.get(m.group(1))))) {
                return rule.getForeColor();
            }
        }
        return null;
    }
}
