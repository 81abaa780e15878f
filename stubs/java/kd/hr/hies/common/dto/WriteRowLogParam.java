// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): one row log of an import.
package kd.hr.hies.common.dto;

/** A message about rows startIndex..endIndex of a sheet, pointing at one row and column. */
public class WriteRowLogParam {
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final int rowIndex;
    private final int columnIndex;
    private final String message;

    public WriteRowLogParam(String sheetName, int startIndex, int endIndex, int rowIndex, int columnIndex,
            String message) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.message = message;
    }

    public int getStartIndex() { return startIndex; }
    public int getEndIndex() { return endIndex; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return sheetName + "[" + startIndex + "-" + endIndex + "] row " + rowIndex + ", column " + columnIndex + ": "
                + message;
    }
}
