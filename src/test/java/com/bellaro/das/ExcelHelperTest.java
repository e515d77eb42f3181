/*
 * Checks that ExcelHelper reads the title row and the data rows of a sheet the same way for .xls
 * and .xlsx workbooks, and gives empty results for a file that does not exist. Each loop pass
 * builds a workbook in memory, writes it to a temporary file and passes only its path to the
 * helper.
 */
package com.bellaro.das;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellaro.das.commons.ExcelHelper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExcelHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheTitleAndTheRowsOfXlsAndXlsx() throws Exception {
        Workbook[] books = {new HSSFWorkbook(), new XSSFWorkbook()};
        String[] suffixes = {".xls", ".xlsx"};
        for (int i = 0; i < books.length; i++) {
            Sheet sheet = books[i].createSheet("sheet1");
            Row title = sheet.createRow(0);
            title.createCell(0).setCellValue("单据编码");
            title.createCell(1).setCellValue("数量");
            title.createCell(2).setCellValue("已审");
            title.createCell(3).setCellValue("公式");
            Row row = sheet.createRow(1);
            // The padded text is expected back trimmed, as "A1".
            row.createCell(0).setCellValue(" A1 ");
            row.createCell(1).setCellValue(12.5);
            row.createCell(2).setCellValue(true);
            // The formula computes 12.5 × 2, so the expected value is the cached numeric result
            // 25.0.
            row.createCell(3).setCellFormula("B2*2");
            // Row 2 is left empty.
            Row next = sheet.createRow(3);
            next.createCell(1).setCellValue(3.25);
            next.createCell(3).setCellFormula("TODAY()");
            // Caches each formula's result in the file, as a spreadsheet program saves it.
            books[i].getCreationHelper().createFormulaEvaluator().evaluateAll();
            // The expected date text comes from the same cached cell, so the assertion does not
            // depend on the day the test runs.
            String today = String.valueOf(next.getCell(3).getDateCellValue());
            File file = folder.newFile("orders" + suffixes[i]);
            try (OutputStream out = new FileOutputStream(file)) {
                books[i].write(out);
            }

            assertArrayEquals(new String[]{"单据编码", "数量", "已审", "公式"}, ExcelHelper.readExcelTitle(file.getPath()));
            // Each row comes back as a map keyed by the titles, in title order. The empty row 2
            // still yields a map with an empty string for every title, and so do the absent cells
            // 0 and 2 of row 3.
            assertEquals("[{单据编码=A1, 数量=12.5, 已审=true, 公式=25.0}, {单据编码=, 数量=, 已审=, 公式=}, {单据编码=, 数量=3.25, 已审=, 公式=" + today + "}]",
                    ExcelHelper.readExcelContent(file.getPath()).toString());
        }
        // A missing file gives nothing, not the headers of the file read before.
        String missing = folder.getRoot() + "/missing.xls";
        assertEquals(0, ExcelHelper.readExcelTitle(missing).length);
        assertTrue(ExcelHelper.readExcelContent(missing).isEmpty());
    }
}
