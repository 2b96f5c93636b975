/*
 * Writes product data to an .xlsx workbook with Apache POI, either as a flat list of string arrays
 * or as a tree of named groups. Both public entry points build a workbook and one sheet, set six
 * column widths, reset the shared static row counter, fill rows, and then hand the workbook to
 * createFile, which writes it to the given path. Every row-writing method takes its row index from
 * the static rowNum, so each entry point must reset it to 0 before writing. Tree output is
 * depth-first: a group's name row, then its product rows, then each child group in turn.
 */
package com.talvilia.excelExport;

import com.talvilia.excelExport.entry.TreeGroup;
import com.talvilia.hibernate.entitys.Products;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ApachePOIExcelWrite {

    public static void createPrice(List<TreeGroup> rootList, String FILE_NAME){
        XSSFWorkbook workbook = new XSSFWorkbook();
        CellStyle dollarStyle = workbook.createCellStyle();
        DataFormat df = workbook.createDataFormat();
        dollarStyle.setDataFormat(df.getFormat("$#,#0.00"));

        XSSFSheet sheet = workbook.createSheet("Datatypes in Java");
        // Column widths are in 1/256 of a character, so 4500 is about 17 characters, 7000 about 27
        // and 23000 about 89.
        sheet.setColumnWidth(0, 4500);
        sheet.setColumnWidth(1, 4500);
        sheet.setColumnWidth(2, 23000);
        sheet.setColumnWidth(3, 7000);
        sheet.setColumnWidth(4, 4500);
        sheet.setColumnWidth(5, 4500);

        System.out.println("Recurse writing...");
        // rowNum is static and keeps its value after an earlier export, so without this reset the
        // rows would start below the previous export's last row.
        rowNum = 0;

        for(TreeGroup treeGroup : rootList){
            recurseChildren(treeGroup, sheet);
        }
        System.out.println("Creating excel...");

        createFile(FILE_NAME, workbook);
        System.out.println("Done");

    }

    /**
     * Writes the group name in column 0 of its own row, turns each product into a String[] with
     * toArray, writes those rows just below, then recurses into the children. Example: root A with
     * two products and a child B with one product gives row 0 "A", rows 1 and 2 A's products, row
     * 3 "B", row 4 B's product. Recursion depth equals the tree depth.
     */
    private static void recurseChildren(TreeGroup treeGroup, XSSFSheet sheet){

            Row groupRow = sheet.createRow(rowNum++);
            Cell bigCell = groupRow.createCell(0);
            bigCell.setCellValue(treeGroup.getName());

            // An empty product list writes only the group's name row.
            Iterator<Products> iterator = treeGroup.getProductsList().iterator();
            List<String[]> list = new ArrayList<>();

            while (iterator.hasNext()) {
                Products product = iterator.next();
                list.add(product.toArray());
            }
            forcePrint(list, sheet);

        for(TreeGroup tg : treeGroup.getChildrenTreeGroups()){
            recurseChildren(tg, sheet);
        }
    }

    /**
     * pow becomes 10^scale for scale 1 or more; a scale of 0 or below still yields 10. Example
     * round(1.236, 2): pow 100, tmp 123.6, fraction 0.6 >= 0.5, so (int)124 / 100 = 1.24f. For
     * negative input the fraction is never >= 0.5, so the value is truncated toward zero.
     */
    private static float round(double number, int scale) {
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        return (float) ( (int) (tmp + ((tmp-(int)tmp)>=0.5?1:0))) / pow;
    }

    /**
     * Index of the next free row, shared by every writer method in this class.
     */
    private static int rowNum = 0;
    /**
     * Each array becomes one row starting at rowNum. Columns 0 to 2 are stored as text with the
     * norm style. Columns 3 and later get dollarStyle, and a String there is stored as a number
     * when it parses as a float, otherwise as text. A null field in those columns matches neither
     * branch, so the cell stays empty but keeps the style.
     */
    private static void forcePrint(List<String[]> list, XSSFSheet sheet, CellStyle dollarStyle, CellStyle norm) {
        for (Object[] datatype : list) {
            Row row = sheet.createRow(rowNum++);
            int colNum = 0;
            for (Object field : datatype) {
                Cell cell = row.createCell(colNum++);
                if (colNum == 1 || colNum == 2 || colNum == 3) { // colNum is already past the cell: the first three columns are text
                    cell.setCellStyle(norm);
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cell.setCellValue((String) field);
                } else  {
                    cell.setCellStyle(dollarStyle);
                    if (field instanceof String) {
                        try {
                            // Example: "1234.5" is stored as the number 1234.5, while "n/a" throws
                            // and is kept as text. The value passes through float precision before
                            // it is stored as a double.
                            cell.setCellValue(Float.parseFloat((String) field));
                        } catch (NumberFormatException e){
                            cell.setCellValue((String)field);
                        }
                    } else if (field instanceof Integer) {
                        cell.setCellValue((Integer) field);
                    }
                }

            }
        }
    }

    /**
     * Unstyled variant: every column, including name-like ones, is tried as a number first, so a
     * string such as "00123" is stored as the number 123.
     */
    private static void forcePrint(List<String[]> list, XSSFSheet sheet) {
        for (Object[] datatype : list) {
            Row row = sheet.createRow(rowNum++);
            int colNum = 0;
            for (Object field : datatype) {
                Cell cell = row.createCell(colNum++);
                    if (field instanceof String) {
                        try {
                            cell.setCellValue(Float.parseFloat((String) field));
                        } catch (NumberFormatException e){
                            cell.setCellValue((String)field);
                        }
                    } else if (field instanceof Integer) {
                        cell.setCellValue((Integer) field);
                    }
            }
        }
    }

    /**
     * Creates or overwrites the file at the path. try-with-resources closes the stream even when
     * writing fails, and both I/O errors are rethrown unchecked so callers need no throws clause.
     */
    private static void createFile(String FILE_NAME, XSSFWorkbook workbook) {
        try (FileOutputStream outputStream = new FileOutputStream(FILE_NAME)) {
            workbook.write(outputStream);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Flat export: the styled forcePrint formats the first three columns as text and the rest as
     * numbers with thousands separators.
     */
    public static void createByList(List<String[]> list, String FILE_NAME) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        CellStyle dollarStyle = workbook.createCellStyle();
        CellStyle normStyle = workbook.createCellStyle();
        //Setup format for cells

        DataFormat df = workbook.createDataFormat();
        // Shows a thousands separator and two decimals, so 1234.5 is displayed as 1,234.50.
        dollarStyle.setDataFormat(df.getFormat("#,#0.00"));
        DataFormat ds = workbook.createDataFormat();
        // "@" is the spreadsheet text format, so the first three columns are displayed exactly as
        // entered.
        normStyle.setDataFormat(ds.getFormat("@"));

        XSSFSheet sheet = workbook.createSheet("Datatypes in Java");
        sheet.setColumnWidth(0, 4500);
        sheet.setColumnWidth(1, 4500);
        sheet.setColumnWidth(2, 23000);
        sheet.setColumnWidth(3, 7000);
        sheet.setColumnWidth(4, 4500);
        sheet.setColumnWidth(5, 4500);

        System.out.println("Creating excel");
        rowNum = 0;
        forcePrint(list, sheet, dollarStyle, normStyle);

        createFile(FILE_NAME, workbook);
        System.out.println("Done");
    }

}
