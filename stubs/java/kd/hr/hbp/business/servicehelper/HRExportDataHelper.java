// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): writes Excel exports.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;

/** Builds Excel files from row maps. */
public final class HRExportDataHelper {

    private HRExportDataHelper() {
    }

    /**
     * Writes an .xls file named after excelName into the folder "hr-export" under java.io.tmpdir:
     * one header row of the columns' captions, then one row per map (values by the columns' keys).
     *
     * @return the absolute path of the file written
     */
    public static String getExportExcelUrl(String excelName, List<Map<String, Object>> rows,
            List<HRExportHeadObject> heads) throws IOException {
        String name = excelName == null || excelName.isBlank() ? "export" : excelName;
        Path dir = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "hr-export"));
        File file = dir.resolve(name.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + System.nanoTime() + ".xls").toFile();
        try (Workbook wb = new HSSFWorkbook(); OutputStream out = Files.newOutputStream(file.toPath())) {
            Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(name));
            CellStyle dateStyle = wb.createCellStyle();
            dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            Row header = sheet.createRow(0);
            for (int c = 0; c < heads.size(); c++) {
                HRExportHeadObject head = heads.get(c);
                header.createCell(c).setCellValue(head.getFieldName() == null ? head.getFieldKey() : head.getFieldName());
            }
            int r = 1;
            for (Map<String, Object> data : rows == null ? List.<Map<String, Object>>of() : rows) {
                Row row = sheet.createRow(r++);
                for (int c = 0; c < heads.size(); c++) {
                    setCell(row.createCell(c), data.get(heads.get(c).getFieldKey()), dateStyle);
                }
            }
            wb.write(out);
        }
        return file.getAbsolutePath();
    }

    private static void setCell(Cell cell, Object value, CellStyle dateStyle) {
        if (value == null) {
            cell.setBlank();
        } else if (value instanceof Number n && !(value instanceof BigDecimal && ((BigDecimal) value).precision() > 15)) {
            cell.setCellValue(n.doubleValue());
        } else if (value instanceof Boolean b) {
            cell.setCellValue(b);
        } else if (value instanceof Date d) {
            cell.setCellValue(d);
            cell.setCellStyle(dateStyle);
        } else {
            cell.setCellValue(String.valueOf(value));
        }
    }
}
