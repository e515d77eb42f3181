/*
 * Reads the first sheet of an .xls or .xlsx file with Apache POI into a header array and per-row
 * maps, and writes Record lists to timestamped .xls, .xlsx or .txt files in an Export folder on
 * external storage. The two read methods share the static workbook, sheet and row fields.
 * readExcelContent takes its row and column counts before calling readExcelTitle, which reopens
 * the same file and replaces those fields, so the data loop reads from that second copy.
 * getCellFormatValue turns each cell into text by its POI cell type.
 */
package com.bellaro.das.commons;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.bellaro.das.models.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelHelper {
    /**
     * Shared by both read methods; each read call replaces all three.
     */
    private static Workbook wb;
    private static Sheet sheet;
    private static Row row;

    /**
     * Returns the text of each cell in the first row of the first sheet. Only an exact ".xls"
     * suffix opens the old binary format; any other suffix, ".XLS" included, is read as .xlsx.
     * A file that can't be opened gives an empty array.
     */
    public static String[] readExcelTitle(String excelPath) {
        try (InputStream inputStream = new FileInputStream(excelPath)) {
            // The suffix includes the dot; a path with no dot makes lastIndexOf return -1, and the
            // resulting StringIndexOutOfBoundsException is not caught here.
            String ext = excelPath.substring(excelPath.lastIndexOf("."), excelPath.length());
            if (ext.equals(".xls")) {
                wb = new HSSFWorkbook(new POIFSFileSystem(inputStream));
                sheet = wb.getSheetAt(0);
            } else {
                wb = new XSSFWorkbook(inputStream);
                sheet = wb.getSheetAt(0);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return new String[0];
        }
        sheet = wb.getSheetAt(0);
        // Row 0 is the header; if the sheet has no row 0, getRow returns null and the next line
        // throws.
        row = sheet.getRow(0);
        // Only cells that exist are counted, so a header with cells in A and C alone gives 2, and
        // the loop reads columns 0 and 1.
        int colNum = row.getPhysicalNumberOfCells();
        String[] title = new String[colNum];
        for (int i = 0; i < colNum; i++) {
            title[i] = getCellFormatValue(row.getCell(i));
        }
        return title;
    }

    /**
     * Returns one map per row from row 1 to the last row, keyed by header text in column order.
     * The header row is not included. When two headers have the same text, the later column
     * overwrites the earlier one. A file that can't be opened gives an empty list.
     */
    public static List<Map<String, String>> readExcelContent(String excelPath) {
        List<Map<String, String>> list = new ArrayList<>();
        try (InputStream inputStream = new FileInputStream(excelPath)) {
            String ext = excelPath.substring(excelPath.lastIndexOf("."));
            if (ext.equals(".xls")) {
                wb = new HSSFWorkbook(new POIFSFileSystem(inputStream));
                sheet = wb.getSheetAt(0);
            } else {
                wb = new XSSFWorkbook(inputStream);
                sheet = wb.getSheetAt(0);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return list;
        }
        // getLastRowNum is the zero-based index of the last row, hence the <= below: a header plus
        // 3 data rows gives 3, and i runs from 1 to 3.
        int rowNum = sheet.getLastRowNum();
        row = sheet.getRow(0);
        int colNum = row.getPhysicalNumberOfCells();
        String[] title = readExcelTitle(excelPath);
        for (int i = 1; i <= rowNum; i++) {
            row = sheet.getRow(i);
            int j = 0;
            Map<String, String> map = new LinkedHashMap<>();
            // The body runs at least once, so every row map gets an entry for column 0.
            do {
                // Missing cells and empty rows become empty strings, and every value is trimmed.
                map.put(title[j], getCellFormatValue(row == null ? null : row.getCell(j)).trim());
            } while (++j < colNum);
            list.add(map);
        }
        return list;
    }

    /**
     * Returns "" for a null cell and for any cell type the switch does not list, such as blank
     * cells.
     */
    private static String getCellFormatValue(Cell cell) {
        String cellvalue = "";
        if (cell == null) {
            return cellvalue;
        }
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_NUMERIC:
                // 判断当前的cell是否为Date
                if (DateUtil.isCellDateFormatted(cell)) {
                    Date date = cell.getDateCellValue();
                    // Only the day is kept; any time of day in the cell is dropped.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    cellvalue = sdf.format(date);
                }
                // 如果是纯数字
                else {
                    // Switching the cell to string type makes POI give the number as text, so
                    // 12345 reads as "12345" and not "12345.0"; this changes the cell in the
                    // loaded workbook.
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cellvalue = cell.getStringCellValue();
                }
                break;
            case Cell.CELL_TYPE_FORMULA:
                switch (cell.getCachedFormulaResultType()) {
                    case Cell.CELL_TYPE_NUMERIC:
                        String formula = cell.getCellFormula();
                        // A TODAY() result is shown through Date.toString; other numeric formula
                        // results go through double, so 5 becomes "5.0".
                        if (formula.toUpperCase().equals("TODAY()")) {
                            cellvalue = String.valueOf(cell.getDateCellValue());
                        } else {
                            cellvalue = String.valueOf(cell.getNumericCellValue());
                        }
                        break;
                    case Cell.CELL_TYPE_STRING:
                        cellvalue = cell.getStringCellValue();
                        break;
                    case Cell.CELL_TYPE_BOOLEAN:
                        cellvalue = String.valueOf(cell.getBooleanCellValue());
                        break;
                    case Cell.CELL_TYPE_ERROR:
                        // Error cells give POI's numeric error code as text.
                        cellvalue = String.valueOf(cell.getErrorCellValue());
                        break;
                }
                break;
            case Cell.CELL_TYPE_STRING:
                cellvalue = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                cellvalue = String.valueOf(cell.getBooleanCellValue());
                break;
            case Cell.CELL_TYPE_ERROR:
                cellvalue = String.valueOf(cell.getErrorCellValue());
                break;
        }
        return cellvalue;
    }


    /**
     * Writes a header row at row 0 and one row per record from row 1. A type of 0 writes the .xls
     * format and any other value .xlsx. Returns the file path, or "" on any failure.
     */
    public static String exportExcel(Context context, List<Record> record,int type) {
        try {
            // The format chosen here must match the file suffix picked further down, which uses
            // the same type test.
            Workbook workbook = type == 0 ? new HSSFWorkbook() : new XSSFWorkbook();
            Sheet sheet = workbook.createSheet("sheet1");
            Row row = sheet.createRow(0);
            row.createCell(0).setCellValue("单据编码");
            row.createCell(1).setCellValue("产品条码");
            row.createCell(2).setCellValue("数量");
            row.createCell(3).setCellValue("扫描时间");

            // Declared outside the loop so the column-width loop below can reuse it.
            int i = 0;
            for (; i < record.size(); i++) {
                Row nextRow = sheet.createRow(i + 1);
                nextRow.createCell(0).setCellValue(record.get(i).getOrderNo());
                nextRow.createCell(1).setCellValue(record.get(i).getBarcode());
                // Quantity is written as a text cell, not a numeric one.
                nextRow.createCell(2).setCellValue(String.valueOf(record.get(i).getQty()));
                nextRow.createCell(3).setCellValue(record.get(i).getCreateDate());
            }

            // Widen each column to fit its longest cell text
            for (i = 0; i <= 19; i++) {
                // Widths are in 1/256ths of a character. Starting from the current width means a
                // column never shrinks, and columns 0 to 19 are handled whether or not they hold
                // data.
                int maxWidth = sheet.getColumnWidth(i) / 256;
                for (int z = 0; z <= sheet.getLastRowNum(); z++)
                {
                    Row currentRow;
                    if (sheet.getRow(z) == null)
                    {
                        currentRow = sheet.createRow(z);
                    }
                    else
                    {
                        currentRow = sheet.getRow(z);
                    }
                    if (null != currentRow.getCell(i))
                    {
                        String cellText = currentRow.getCell(i).toString();
                        // Width is measured in GBK bytes, so each Chinese character counts twice:
                        // the header "数量" gives 4 bytes plus 1, a width of 5.
                        byte[] bytes = cellText.getBytes("GBK");
                        int width = bytes.length + 1;
                        if (maxWidth < width)
                        {
                            maxWidth = width;
                        }
                    }
                }
                // POI rejects widths above 255 characters; that exception reaches the outer catch,
                // and the method returns "".
                sheet.setColumnWidth(i, maxWidth * 256);
            }

            Date nowD = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name has one-second precision, so two exports of the same format in the same
            // second write the same path, and the later one replaces the earlier.
            String nowS = formatter.format(nowD);

            String exportDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Export/";

            String path = "";
            if (type==0) {
                path = exportDir + nowS + ".xls";
            } else {
                path = exportDir + nowS + ".xlsx";
            }

            File dir = new File(exportDir);
            // The result is not checked; if the folder can't be made, opening the stream throws
            // and the method returns "".
            dir.mkdirs();
            File exportFile = new File(path);
            try (FileOutputStream fos = new FileOutputStream(exportFile)) {
                workbook.write(fos);
            }
            // Asks the media scanner to index the new file so other apps and USB browsing can see
            // it.
            MediaScannerConnection.scanFile(context, new String[]{exportFile.getAbsolutePath()}, null, null);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes the string to a timestamped .txt file in the same Export folder, using the platform's
     * default charset. Returns the path, or "" on any failure.
     */
    public static String writeTxt(Context context,String value) {
        try {
            Date nowD = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String nowS = formatter.format(nowD);

            String exportDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Export/";
            String path = exportDir + nowS + ".txt";
            File dir = new File(exportDir);
            dir.mkdirs();

            try (FileOutputStream fos = new FileOutputStream(path)) {
                fos.write(value.getBytes());
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
