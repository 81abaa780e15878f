// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the log of an import.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hies.common.dto.WriteRowLogParam;

/** Collects the row logs written during an import. */
public class ImportLog {
    private final List<WriteRowLogParam> rowLogs = new ArrayList<>();

    public void writeRowLog(WriteRowLogParam param) {
        rowLogs.add(param);
    }

    /** Row logs in the order written. */
    public List<WriteRowLogParam> getRowLogs() {
        return rowLogs;
    }

    /** Whether a log covers the given row index. */
    public boolean hasLog(int index) {
        return rowLogs.stream().anyMatch(l -> l.getStartIndex() <= index && index <= l.getEndIndex());
    }
}
