// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): one bill read from an import file.
package kd.hr.impt.common.dto;

import java.util.Map;

/** One bill of an import sheet: its rows startIndex..endIndex and its data per entity (a JSONObject). */
public class ImportBillData {
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final Map<String, Object> data;

    public ImportBillData(String sheetName, int startIndex, int endIndex, Map<String, Object> data) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
    }

    public String getSheetName() { return sheetName; }
    public int getStartIndex() { return startIndex; }
    public int getEndIndex() { return endIndex; }
    /** Entity name to that entity's field values (a fastjson JSONObject). */
    public Map<String, Object> getData() { return data; }
}
