/*
 * Runs a spreadsheet-style entry grid: a code, article or name typed into a row without a real
 * product is looked up through the hibernate bean and expanded into a full product row, and the
 * user can then filter, star, export or send rows on to the ordering set. rowMap (0-based key →
 * checkbox and product) is the model and cellMap ((spreadsheet row, column) → cell) is the view,
 * with spreadsheet row = key + 1 because row 0 holds the header. mapColumns turns header names
 * into column indices, so every cell access follows the current column order. initialize builds
 * the grid through buildSpread, and the text listeners on the Код, Артикул and Номенклатура cells
 * call interpretationRow, which calls loadRow. Bulk changes go through restruct, which renumbers
 * rowMap, blanks the cells with clearSpred and refills them with build. The tCode, tArticle and
 * tName timestamps make those listeners ignore text written by the code itself within 200 ms.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.clipboard.SpreadClipboard;
import com.talvilia.excelExport.ApachePOIExcelWrite;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.xml.WriterXML;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TablePosition;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Pair;

import org.controlsfx.control.spreadsheet.GridBase;
import org.controlsfx.control.spreadsheet.SpreadsheetCell;
import org.controlsfx.control.spreadsheet.SpreadsheetCellType;
import org.controlsfx.control.spreadsheet.SpreadsheetColumn;
import org.controlsfx.control.spreadsheet.SpreadsheetView;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Most state is static (rowMap, cellMap, mapColumns, the timestamps), so the static methods build,
 * restruct and clearSpred work on whatever grid the last buildSpread call produced.
 */
public class GroupAddController {

    /**
     * Loaded once when the class initialises; the "hibernate" bean taken from it serves every
     * product lookup, star change and re-fetch in this controller.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    /**
     * Holds the URI string of star_.gif, resolved in initialize; build uses it to draw the star
     * marker, so it is only meaningful after initialize has run.
     */
    private static String pathToStar = "";
    private SpreadsheetView spv;
    /**
     * Has a key only for spreadsheet rows 1 to rowCount - 1; header cells in row 0 are never
     * stored, so a lookup for row 0 returns null. buildSpread refills it each time.
     */
    private static Map<Pair<Integer, Integer>, SpreadsheetCell> cellMap = new HashMap<>();
    /**
     * Key of the row being validated in the add-to-cart pass; -1 means every row parsed, and after
     * a NumberFormatException it keeps the failing key so the alert can name the row.
     */
    private int rowException = 0;

    /**
     * Time of the last programmatic write. The Код, Артикул and Номенклатура listeners skip any
     * change that arrives less than 200 ms after the matching value, and setting a value to 0
     * re-enables that listener at once.
     */
    static long tCode, tArticle, tName;
    /**
     * Grid size used by GridBase and by every row and column loop; columnCount must equal the
     * number of header names, 13 in the default header.
     */
    static int rowCount = 1000, columnCount = 13;


    /**
     * Rounds half up on the absolute value by scaling with 10^scale. For round(1.236, 2): pow =
     * 100, tmp = 123.6, fraction 0.6 ≥ 0.5 so 124.6 → 124 → 1.24. A negative number always
     * truncates toward zero, because its fraction is never ≥ 0.5: -1.236 gives -1.23.
     */
    private static float round(double number, int scale) {
        // The loop multiplies by 10 once less than scale, so pow = 10^scale for any scale ≥ 1;
        // scale 1 leaves it at 10.
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        // The int cast drops the fraction after the optional +1, so 123.4 becomes 123 and 123.6
        // becomes 124.
        return (float) ( (int) ((tmp - (int) tmp) >= 0.5 ? tmp + 1 : tmp) ) / pow;
    }

    /**
     * Compacts rowMap keys to 0..n-1 in the map's iteration order and redraws. For example, keys
     * {0, 2, 5} become 0, 1, 2. The old positions are reset first because clearSpred leaves the
     * Выбор graphics in place.
     */
    public static void restruct() {
        System.out.println("restruct");
        Map<Integer, Pair<CheckBox, Products>> restructList = new HashMap<>();
        // A one-element array so the lambda can increment the new key counter.
        int[] row = { 0 };
        rowMap.forEach((k, v) -> {
            // Rows filled by loadRow have their Прайс cell locked, so it is unlocked at the old
            // position before the row moves.
            cellMap.get(new Pair<>(k + 1, mapColumns.get("Прайс"))).setEditable(true);
            cellMap.get(new Pair<>(k + 1, mapColumns.get("Выбор"))).setStyle("");
            cellMap.get(new Pair<>(k + 1, mapColumns.get("Выбор"))).setGraphic(null);
            restructList.put(row[0], v);
            row[0]++;
        });
        // rowMap is replaced in place rather than reassigned, because it is a public static field.
        rowMap.clear();
        rowMap.putAll(restructList);
        // clearSpred must run before build, because build only writes the columns of rows that
        // have a product and would otherwise leave stale text in the rest.
        clearSpred();
        build();
    }

    /**
     * Writes every rowMap entry into row key + 1: the checkbox always, and the product columns and
     * a row style only when the product is not null. Phantom rows get #fac0dd across all columns
     * and real rows #c0fac9.
     */
    public static void build() {
        rowMap.forEach((k, v) -> {
            // Refreshed for each entry so that the setItem calls below, which fire the cell text
            // listeners, fall inside the 200 ms window and start no new lookups.
            tArticle = System.currentTimeMillis();
            tCode = System.currentTimeMillis();
            tName = System.currentTimeMillis();
            int row = k + 1;
            Products product = v.getValue();
            cellMap.get(new Pair<>(row, mapColumns.get("Выбор"))).setGraphic(v.getKey());
            if (product != null) {
                if (product.getStar() > 0) cellMap.get(new Pair<>(row, mapColumns.get("И"))).setGraphic(new ImageView(new Image(pathToStar)));
                cellMap.get(new Pair<>(row, mapColumns.get("Код"))).setItem(product.getCode());
                cellMap.get(new Pair<>(row, mapColumns.get("Артикул"))).setItem(product.getArticle());
                cellMap.get(new Pair<>(row, mapColumns.get("Номенклатура"))).setItem(product.getName());
                cellMap.get(new Pair<>(row, mapColumns.get("Производитель"))).setItem(product.getManufacturer());
                cellMap.get(new Pair<>(row, mapColumns.get("Ед. изм."))).setItem(product.getUnit());
                // In either branch Прайс shows price and Запр. цена shows a value equal to
                // pricecl, both rounded to two places with round.
                if (ClientsController.selectedClient == null && product.getPricecl() == product.getPrice()) {
                    cellMap.get(new Pair<>(row, mapColumns.get("Прайс"))).setItem(String.valueOf(round(product.getPrice(), 2)));
                    cellMap.get(new Pair<>(row, mapColumns.get("Запр. цена"))).setItem(String.valueOf(round(product.getPrice(), 2)));
                } else {
                    cellMap.get(new Pair<>(row, mapColumns.get("Прайс"))).setItem(String.valueOf(round(product.getPrice(), 2)));
                    cellMap.get(new Pair<>(row, mapColumns.get("Запр. цена"))).setItem(String.valueOf(round(product.getPricecl(), 2)));
                }
                // Наличие is the sum of the two stock counts; Транзит and У произв. are shown as
                // they are.
                cellMap.get(new Pair<>(row, mapColumns.get("Наличие"))).setItem(String.valueOf(product.getKolvo_nal() + product.getKolvo_beznal()));
                cellMap.get(new Pair<>(row, mapColumns.get("Транзит"))).setItem(String.valueOf(product.getTransit()));
                cellMap.get(new Pair<>(row, mapColumns.get("У произв."))).setItem(String.valueOf(product.getVendorstock()));
                // group_id carries the quantity typed for the row (the Количество listener and
                // loadRow store it there), so redrawing restores the quantity.
                cellMap.get(new Pair<>(row, mapColumns.get("Количество"))).setItem(product.getGroup_id());
                if (product.getId().equals("phantom"))  for (int i = 0; i < columnCount; i++) cellMap.get(new Pair<>(row, i)).setStyle("-fx-background-color: #fac0dd");
                else for (int i = 0; i < columnCount; i++) cellMap.get(new Pair<>(row, i)).setStyle("-fx-background-color: #c0fac9");
            }
        });
    }

    /**
     * Blanks every data row. In the Выбор and И columns it removes the graphic and style but
     * leaves the text, in all other columns it empties the text and style, and it makes every cell
     * editable again.
     */
    private static void clearSpred() {
        System.out.println("clearSpred");
        for (int r = 1; r < rowCount; r++) {
            // Refreshed per row so the emptied text does not reach interpretationRow, which would
            // otherwise schedule row removal through the Boiler.
            tArticle = System.currentTimeMillis();
            tCode = System.currentTimeMillis();
            tName = System.currentTimeMillis();
            for (int i = 0; i < columnCount; i++) {
                try {
                    SpreadsheetCell cell = cellMap.get(new Pair<>(r, i));
                    cell.setEditable(true);
                    if (i == mapColumns.get("Выбор") || i == mapColumns.get("И")) {
                        cell.setGraphic(null);
                        cell.setStyle("");
                    }
                    else {
                        cell.setItem("");
                        cell.setStyle("");
                    }
                } catch (NullPointerException e) {
                    System.out.println("test");
                }
            }
        }
    }

    //Запуск потока, удаляющего SpreadSheetView и RowMap выборки
    private class Boiler extends Thread {
        /**
         * Keys (0-based rowMap keys, not spreadsheet rows) collected while deletions keep
         * arriving; run clears all of them in one batch.
         */
        Set<Integer> rows = new HashSet<>();
        /**
         * Set by each add; run waits until 100 ms pass with no further add, so a burst of emptied
         * cells becomes one clearing pass.
         */
        volatile long timer;

        /**
         * The timer must be set before start, otherwise run sees the initial 0 and goes straight
         * to clearing.
         */
        public void add(Integer row) {
            rows.add(row);
            this.timer = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Polls every 10 ms; each add during the wait pushes the deadline back by another 100
            // ms.
            while ((System.currentTimeMillis() - timer) < 100) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The cell and rowMap changes are handed to the FX application thread, because this
            // thread is not allowed to touch the scene.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    rows.forEach((row) -> {
                        tArticle = System.currentTimeMillis();
                        tCode = System.currentTimeMillis();
                        tName = System.currentTimeMillis();
                        // The row keeps its checkbox but loses its product, which makes it an
                        // empty placeholder in rowMap and not a gap in the keys.
                        Pair<CheckBox, Products> pair = new Pair<>(rowMap.get(row).getKey(), null);
                        rowMap.remove(row);
                        rowMap.put(row, pair);
                        cellMap.get(new Pair<>(row + 1, mapColumns.get("Прайс"))).setEditable(true);
                        for (int i = 0; i < columnCount; i++) {
                            cellMap.get(new Pair<>(row + 1, i)).setStyle("");
                            // The Выбор column keeps its text and checkbox graphic; only the И
                            // graphic is removed and the other columns are emptied.
                            if (i == mapColumns.get("И")) cellMap.get(new Pair<>(row + 1, i)).setGraphic(null);
                            if (i != mapColumns.get("Выбор")) cellMap.get(new Pair<>(row + 1, i)).setItem("");
                        }
                    });
                }
            });
        }
    }

    /**
     * A Thread can be started only once, so removeSelectedRow swaps in a new Boiler after the
     * previous one has finished.
     */
    Boiler boiler = new Boiler();

    /**
     * Schedules clearing of rowMap key row. If no Boiler is alive, start is attempted; on an
     * already finished Boiler, start throws IllegalThreadStateException and a new Boiler is
     * started. In every case the row is then added, which also pushes back the running Boiler's
     * deadline.
     */
    private void removeSelectedRow(int row) {
        if (!boiler.isAlive()) {
            try {
                boiler.add(row);
                boiler.start();
            } catch (IllegalThreadStateException e) {
                boiler = new Boiler();
                boiler.add(row);
                boiler.start();
            }
        }
        // Adding a row that is already in the set changes nothing but the timer, so the duplicate
        // add after a start is harmless.
        boiler.add(row);
    }

    /**
     * Drops every checked entry, then restruct closes the gaps. For example, keys {0, 1, 2} with 1
     * checked leave 0 and 2, which become 0 and 1.
     */
    private void removeCheckedRows() {
        Set<Integer> removeSet = new HashSet<>();
        rowMap.forEach((k, v) -> {
            if (v.getKey().isSelected()) removeSet.add(k);
        });
        removeSet.forEach(e -> {
            rowMap.remove(e);
        });
        restruct();
    }

    /**
     * Header name → column index, rebuilt from header in buildSpread. Every name looked up in this
     * class must be present in header, or unboxing the null result throws NullPointerException.
     */
    private static Map<String, Integer> mapColumns;
    /**
     * Current column order, shared with Main.spreadConf; the move and default menu actions rewrite
     * it and save it with WriterXML.
     */
    private String[] header;
    private GridBase grid;

    /**
     * Turns an edit in a lookup column into a row action. A non-empty value goes to loadRow and
     * colours the row on success, while an empty value schedules the row for clearing through the
     * Boiler. key is "code", "article" or "name", the names loadRow's phantom handling switches
     * on.
     */
    private void interpretationRow(String key, String newValue, SpreadsheetCell cell) throws IndexOutOfBoundsException {
        try {
            if (!newValue.isEmpty()) {
                try {
                    loadRow(key, cell, newValue);
                    for (int i = 0; i < columnCount; i++) {
                        // Количество is left out because loadRow has just styled it by stock
                        // level.
                        if (i != mapColumns.get("Количество"))
                            cellMap.get(new Pair<>(cell.getRow(), i)).setStyle("-fx-background-color: #c0fac9");
                    }
                } catch (IndexOutOfBoundsException e) {
                    // A failed lookup marks the whole row #fac0dd and re-throws, so the calling
                    // listener can reset its timestamps.
                    for (int i = 0; i < columnCount; i++) cellMap.get(new Pair<>(cell.getRow(), i)).setStyle("-fx-background-color: #fac0dd");
                    throw new IndexOutOfBoundsException();
                }
            } else removeSelectedRow(cell.getRow() - 1);
        } catch (NullPointerException e) {
        }
    }

    //Строим таблицу
    @FXML
    public void initialize() {

        // If the resource is missing, getResource returns null and toURI throws
        // NullPointerException, which is not caught here.
        try {
            pathToStar = this.getClass().getClassLoader().getResource("star_.gif").toURI().toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Must be read before buildSpread, which builds mapColumns and the header row from it.
        header = Main.spreadConf.getHeader();

        mapColumns = new HashMap<>();

        grid = new GridBase(rowCount, columnCount);

        // true keeps the grid just created here and skips spv.setGrid, because spv does not exist
        // yet; spv is only created further down.
        buildSpread(true);

        // Column widths follow the pane width, so setWidthColumns runs on every resize, after spv
        // has been created.
        individualPane.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                setWidthColumns(newValue);
                spv.setPrefWidth(newValue.floatValue());
            }
        });

        individualPane.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                spv.setPrefHeight(newValue.floatValue());
            }
        });

        MenuItem newMenuItem = new MenuItem("Добавить/Убрать избранное");
        MenuItem stepToRight = new MenuItem("Сдвинуть вправо");
        MenuItem stepToLeft = new MenuItem("Сдвинуть влево");
        MenuItem defaultStep = new MenuItem("Столбцы по умолчанию");

        // add a custom icon
        try {
            Image starIcon = new Image(this.getClass().getClassLoader().getResource("star_.gif").toURI().toString());
            ImageView starView = new ImageView(starIcon);

            Image arrowLeftIcon = new Image(this.getClass().getClassLoader().getResource("ArrowLeft_.gif").toURI().toString());
            ImageView arrowLeftView = new ImageView(arrowLeftIcon);

            Image arrowRightIcon = new Image(this.getClass().getClassLoader().getResource("ArrowRight_.gif").toURI().toString());
            ImageView arrowRightView = new ImageView(arrowRightIcon);

            Image arrowDefaultIcon = new Image(this.getClass().getClassLoader().getResource("ArrowDefault_.gif").toURI().toString());
            ImageView arrowDefaultView = new ImageView(arrowDefaultIcon);

            defaultStep.setGraphic(arrowDefaultView);
            stepToRight.setGraphic(arrowRightView);
            stepToLeft.setGraphic(arrowLeftView);
            newMenuItem.setGraphic(starView);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        newMenuItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // First pass: allStars stays true only if every selected row with a product is
                // already starred. Rows with no product throw NullPointerException and are
                // skipped.
                boolean allStars = true;
                ObservableList<TablePosition> tablePositions = spv.getSelectionModel().getSelectedCells();
                for (TablePosition tablePosition : tablePositions)  {
                    try {
                        if (rowMap.get(tablePosition.getRow() - 1).getValue().getStar() == 0) allStars = false;
                    } catch (NullPointerException e) {

                    }
                }
                // If any selected product lacks a star, only the unstarred ones are starred; if
                // all are starred, all are unstarred. For example, one starred and one unstarred
                // row gives two starred rows, and two starred rows give none.
                for (TablePosition tablePosition : tablePositions)  {
                    if (!allStars) {
                        try {
                            if (rowMap.get(tablePosition.getRow() - 1).getValue().getStar() == 0) {
                                cellMap.get(new Pair<>(tablePosition.getRow(), mapColumns.get("И"))).setGraphic(
                                        new ImageView(new Image(this.getClass().getClassLoader().getResource("star_.gif").toURI().toString())));
                                // The database is updated before the in-memory star flag, which
                                // build reads when redrawing.
                                hibernate.addStar(rowMap.get(tablePosition.getRow() - 1).getValue().getId());
                                rowMap.get(tablePosition.getRow() - 1).getValue().setStar(1);
                            }
                        } catch (NullPointerException e) {
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            cellMap.get(new Pair<>(tablePosition.getRow(), mapColumns.get("И"))).setGraphic(null);
                            hibernate.removeStar(rowMap.get(tablePosition.getRow() - 1).getValue().getId());
                            rowMap.get(tablePosition.getRow() - 1).getValue().setStar(0);
                        } catch (NullPointerException e) {
                        }
                    }
                }
            }
        });

        spv = new SpreadsheetView(grid);

        // Resets the column order to the fixed 13-name list and saves it. The old cells are then
        // blanked, a fresh grid is built with the new mapping, and restruct refills it from
        // rowMap.
        defaultStep.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                header = new String[] { "Выбор", "И", "Код", "Артикул", "Номенклатура", "Производитель", "Ед. изм.", "Прайс",
                        "Запр. цена", "Наличие", "Транзит", "У произв.", "Количество" };
                Main.spreadConf.setHeader(header);
                WriterXML.writeSpread(Main.spreadConf);
                // clearSpred runs against the old cellMap before buildSpread replaces it, so the
                // old cells are emptied before they are dropped.
                clearSpred();
                buildSpread(false);
                restruct();
            }
        });

        stepToRight.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // Uses the column of the first selected cell. For the last column,
                    // header[idColumn + 1] throws before anything is swapped or saved, and the
                    // catch leaves the order unchanged.
                    int idColumn = spv.getSelectionModel().getSelectedCells().get(0).getColumn();
                    String selectedColumnName = header[idColumn];
                    String nextColumnName = header[idColumn + 1];
                    header[idColumn] = nextColumnName;
                    header[idColumn + 1] = selectedColumnName;
                    Main.spreadConf.setHeader(header);
                    WriterXML.writeSpread(Main.spreadConf);
                    clearSpred();
                    buildSpread(false);
                    restruct();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        // Mirror of the right move: column 0 throws on header[-1] before any swap, so the first
        // column cannot move left.
        stepToLeft.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    int idColumn = spv.getSelectionModel().getSelectedCells().get(0).getColumn();
                    String selectedColumnName = header[idColumn];
                    String nextColumnName = header[idColumn - 1];
                    header[idColumn] = nextColumnName;
                    header[idColumn - 1] = selectedColumnName;
                    Main.spreadConf.setHeader(header);
                    WriterXML.writeSpread(Main.spreadConf);
                    clearSpred();
                    buildSpread(false);
                    restruct();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        // Index 2 of the default context menu is removed before the four custom items are appended
        // at the end.
        spv.getContextMenu().getItems().remove(2);
        spv.getContextMenu().getItems().addAll(newMenuItem, stepToRight, stepToLeft, defaultStep);
        spv.setShowColumnHeader(false);
        spv.setShowRowHeader(false);
        spv.setPrefHeight(individualPane.getPrefHeight());
        spv.setPrefWidth(individualPane.getPrefWidth());

        // Delete empties every cell of each selected row and turns the row's rowMap entry into a
        // product-less placeholder, keeping its checkbox.
        spv.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode().toString().equals("DELETE")) {
                    Set<Integer> rows = new HashSet<>();
                    // Several selected cells in one row collapse to one entry, so each row is
                    // cleared once.
                    spv.getSelectionModel().getSelectedCells().forEach(e -> rows.add(e.getRow()));
                    rows.forEach(row -> {
                        try {
                            for (int i = 0; i < columnCount; i++) {
                                SpreadsheetCell cell = cellMap.get(new Pair<>(row, i));
                                cell.setEditable(true);
                                cell.setStyle("");
                                cell.setItem("");
                                if (i == mapColumns.get("И")) cell.setGraphic(null);
                            }
                            // A row with no rowMap entry, or the header row (absent from cellMap),
                            // throws NullPointerException here or earlier; it is only logged, and
                            // any cells already blanked stay blank.
                            CheckBox check = rowMap.get(row - 1).getKey();
                            rowMap.remove(row - 1);
                            rowMap.put(row - 1, new Pair<>(check, null));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        });

        // Index 1 of the context menu is the item whose handler is replaced below; its original
        // handler is kept and used when SpreadClipboard is empty.
        EventHandler defaultPasteHandler = spv.getContextMenu().getItems().get(1).getOnAction();
        EventHandler pasteHandler = new EventHandler() {
            @Override
            public void handle(Event event) {
                // With content present, the clipboard grid is written cell by cell starting at the
                // focused cell. For example, focus (3, 2) and a 2×2 clip fill (3,2), (3,3), (4,2)
                // and (4,3).
                if (SpreadClipboard.getClipboardContents().isEmpty()) defaultPasteHandler.handle(event);
                else {
                    // A one-element array so the row offset can be incremented inside the lambda.
                    int[] rowCounter = { 0 };
                    SpreadClipboard.splitClipboardToCube().forEach(row -> {
                        int columnCounter = 0;
                        for (String column : row) {
                            // Cells outside the grid have no cellMap entry and are skipped through
                            // the NullPointerException. Each setItem fires that column's
                            // listeners, so pasted codes are looked up like typed ones.
                            try { cellMap.get(new Pair<>(spv.getSelectionModel().getFocusedCell().getRow() + rowCounter[0], spv.getSelectionModel().getFocusedCell().getColumn() + columnCounter)).setItem(column); } catch (NullPointerException e) { }
                            columnCounter++;
                        }
                        rowCounter[0]++;
                    });
                }
            }
        };
        spv.getContextMenu().getItems().get(1).setOnAction(pasteHandler);


        HBox hBoxActionFunction = new HBox();

        Button clear = new Button("Очистить");
        clear.setStyle("-fx-font-weight: bold;");
        clear.setPrefHeight(30);
        clear.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The model is emptied first, so no text listener finds a product while clearSpred
                // blanks the cells.
                rowMap.clear();
                clearSpred();
            }
        });

        Button add = new Button("Добавить в корзину");
        add.setStyle("-fx-font-weight: bold;");
        add.setPrefHeight(30);
        add.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Needs at least one row and a selected client. A validation pass over all rows
                // must succeed before anything is added.
                if (rowMap.size() > 0) {
                    if (ClientsController.selectedClient != null) {
                        // Set if any checkbox is ticked; this decides between adding only checked
                        // rows and adding every found row.
                        boolean[] check = { false };
                        try {
                            // Validation pass: every non-phantom row must parse as a whole-number
                            // quantity and a decimal requested price. Rows with no product throw
                            // NullPointerException and are skipped.
                            rowMap.forEach((k, v) -> {
                                if (v.getKey().isSelected()) check[0] = true;
                                try {
                                    if (!v.getValue().getId().equals("phantom")) {
                                        rowException = k;
                                        // ".00" and ",00" are stripped first, so "5.00" or "5,00"
                                        // pass as 5 while "5.5" throws NumberFormatException.
                                        Integer.parseInt(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Количество"))).getItem()).replace(".00", "").replace(",00", ""));
                                        Float.parseFloat(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Запр. цена"))).getItem()).replace(",", "."));
                                    }
                                } catch (NullPointerException e) { }
                            });
                            // Reached only if the loop finished without an exception; this marks
                            // the pass as successful for the check below.
                            rowException = -1;
                        } catch (IndexOutOfBoundsException r) {
                            Platform.runLater(new Runnable() {
                                public void run() {
                                    try {
                                        Alert alert = new Alert(Alert.AlertType.ERROR, "Нет возможности доставить указанное кол-во товаров. Измение красные поля в колонке - \"Количество\".");
                                        alert.setHeaderText("Ошибка");
                                        alert.setTitle("Ошибка");
                                        alert.showAndWait();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (NumberFormatException e) {
                            // The alert adds 1 so it shows the spreadsheet row of the failing key
                            // (key 3 is row 4).
                            System.out.println("in " + rowException + " NumberFormatException");
                            Platform.runLater(new Runnable() {
                                public void run() {
                                    try {
                                        Alert alert = new Alert(Alert.AlertType.ERROR, "В строке - " + (rowException + 1) + " ошибка значения.");
                                        alert.setHeaderText("Ошибка");
                                        alert.setTitle("Ошибка");
                                        alert.showAndWait();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // When a validation exception left rowException at a row key, nothing is
                        // added.
                        if (rowException == -1) {
                            if (check[0]) rowMap.forEach((k, v) -> {
                                try {
                                    if (!v.getValue().getId().equals("phantom") && v.getKey().isSelected()) {
                                        Integer count = Integer.parseInt(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Количество"))).getItem()).replace(".00", "").replace(",00", ""));
                                        Float price = Float.parseFloat(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Запр. цена"))).getItem()).replace(",", "."));
                                        // The product is re-read by id, so the price floor uses
                                        // stored values, not the in-memory ones loadRow may have
                                        // overwritten.
                                        Products product = hibernate.getProductById(v.getValue().getId());
                                        List<Float> fl = new ArrayList<>();
                                        // The line uses the lowest of stored price, stored client
                                        // price and requested price. For example, 120, 110 and 115
                                        // with count 3 give unit price 110 and total "330.0".
                                        fl.add(product.getPrice()); fl.add(product.getPricecl()); fl.add(price);
                                        // Rows with quantity 0 are validated but not added.
                                        if (count > 0) CatalogController.addOrderingSetData(new OrderingSet(
                                                product.getId(), product.getCode(), product.getArticle(),
                                                product.getName(), product.getManufacturer(),
                                                product.getUnit(), count, Collections.min(fl), Collections.min(fl),
                                                String.valueOf(Collections.min(fl) * count)));
                                    }
                                } catch (NullPointerException e) { }
                            });
                            else rowMap.forEach((k, v) -> {
                                try {
                                    if (!v.getValue().getId().equals("phantom")) {
                                        Integer count = Integer.parseInt(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Количество"))).getItem()).replace(".00", "").replace(",00", ""));
                                        Float price = Float.parseFloat(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Запр. цена"))).getItem()).replace(",", "."));
                                        Products product = hibernate.getProductById(v.getValue().getId());
                                        List<Float> fl = new ArrayList<>();
                                        fl.add(product.getPrice()); fl.add(product.getPricecl()); fl.add(price);
                                        if (count > 0) CatalogController.addOrderingSetData(new OrderingSet(
                                                product.getId(), product.getCode(), product.getArticle(),
                                                product.getName(), product.getManufacturer(),
                                                product.getUnit(), count, Collections.min(fl), Collections.min(fl),
                                                String.valueOf(Collections.min(fl) * count)));
                                        // With nothing checked, every added row is checked
                                        // afterwards, showing which rows were sent.
                                        v.getKey().setSelected(true);
                                    }
                                } catch (NullPointerException e) { }
                            });
                            MainController.setFocuse(1);
                        }
                    } else Platform.runLater(new Runnable() {
                        public void run() {
                            try {
                                Alert alert = new Alert(Alert.AlertType.ERROR, "Для формирования заказа - требуется выбрать клиента.");
                                alert.setHeaderText("Ошибка");
                                alert.setTitle("Ошибка");
                                alert.showAndWait();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        Button remove = new Button("Удалить выделенные");
        remove.setStyle("-fx-font-weight: bold;");
        remove.setPrefHeight(30);
        remove.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The header checkbox is cleared first, so it no longer shows "all selected" once
                // the checked rows are gone.
                allCheckBox.setSelected(false);
                removeCheckedRows();
            }
        });

        Button excel = new Button("Excel");
        excel.setStyle("-fx-font-weight: bold;");
        excel.setPrefHeight(30);
        excel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialFileName("Заказ.xls");
                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Файл Excel", "*.xls");
                fileChooser.getExtensionFilters().add(extFilter);
                fileChooser.setTitle("Экспортировать заказ");
                File file = fileChooser.showSaveDialog(Main.primaryStage);
                if (file != null) {
                    List<String[]> list = new ArrayList<>();
                    list.add(Products.columnsUp);
                    // Exports checked rows with a product, with the Запр. цена value taking the
                    // place of price in the exported array. Unparsable text gives 0, and the
                    // product's real price is restored right after.
                    rowMap.forEach((k, v) -> {
                        if (v.getKey().isSelected() && v.getValue() != null) {
                            Products products = v.getValue();
                            float price = products.getPrice();
                            try {
                                Float newPrice = Float.parseFloat(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Запр. цена"))).getItem()).replace(",", "."));
                                products.setPrice(newPrice);
                            } catch (NumberFormatException e) { products.setPrice(0f); }
                            list.add(products.toArrayUp());
                            // Restoring matters because the same Products object stays in rowMap
                            // and is used by build and by the cart logic.
                            products.setPrice(price);
                        }
                    });
                    // Only the header row means nothing was checked, so every row with a product
                    // is exported instead.
                    if (list.size() == 1) rowMap.forEach((k, v) -> {
                        if (v.getValue() != null) {
                            Products products = v.getValue();
                            float price = products.getPrice();
                            try {
                                Float newPrice = Float.parseFloat(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Запр. цена"))).getItem()).replace(",", "."));
                                products.setPrice(newPrice);
                            } catch (NumberFormatException e) { products.setPrice(0f); }
                            list.add(products.toArrayUp());
                            products.setPrice(price);
                        }
                    });
                    ApachePOIExcelWrite.createByList(list, file.getAbsolutePath());
                }
            }
        });

        Button addStar = new Button("Добавить избранное");
        addStar.setStyle("-fx-font-weight: bold;");
        addStar.setPrefHeight(30);
        addStar.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                int position;
                try {
                    // New starred products go after the highest key, or from key 0 when rowMap is
                    // empty (max throws and position starts at -1). For keys {0, 1, 4} and two
                    // stars, the new keys are 5 and 6, and restruct then renumbers all of them to
                    // 0..4.
                    position = Collections.max(rowMap.keySet());
                } catch (NoSuchElementException e) {
                    position = -1;
                }
                for (Products products : hibernate.getStars()) {
                    position++;
                    rowMap.put(position, new Pair<>(new CheckBox(), products));
                }
                restruct();
            }
        });

        hBoxActionFunction.getChildren().addAll(addStar, excel, clear, remove, add);
        HBox.setMargin(excel, new Insets(0, 0, 0, 10));
        HBox.setMargin(add, new Insets(0, 0, 0, 10));
        HBox.setMargin(clear, new Insets(0, 0, 0, 10));
        HBox.setMargin(remove, new Insets(0, 0, 0, 10));
        hBoxActionFunction.setStyle("-fx-alignment: CENTER-RIGHT;");

        HBox hBoxSelectFunction = new HBox();
        hBoxSelectFunction.setStyle("-fx-alignment: CENTER-LEFT;");

        Button selectFinded = new Button("Найденные");
        selectFinded.setStyle("-fx-font-weight: bold;");
        selectFinded.setPrefHeight(30);
        selectFinded.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Checks rows whose product is real; phantom rows and empty placeholders are
                // unchecked.
                rowMap.forEach((k, v) -> {
                    if (v.getValue() != null) {
                        if (!v.getValue().getId().equals("phantom")) v.getKey().setSelected(true);
                        else v.getKey().setSelected(false);
                    }
                    else v.getKey().setSelected(false);
                });
            }
        });

        Button selectUndefinded = new Button("Не найденные");
        selectUndefinded.setStyle("-fx-font-weight: bold;");
        selectUndefinded.setPrefHeight(30);
        selectUndefinded.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The inverse of the found filter: phantom rows and empty placeholders are checked
                // and real products unchecked.
                rowMap.forEach((k, v) -> {
                    if (v.getValue() != null) {
                        if (!v.getValue().getId().equals("phantom")) v.getKey().setSelected(false);
                        else v.getKey().setSelected(true);
                    }
                    else v.getKey().setSelected(true);
                });
            }
        });

        Button selectInStock = new Button("Хватает");
        selectInStock.setStyle("-fx-font-weight: bold;");
        selectInStock.setPrefHeight(30);
        selectInStock.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                rowMap.forEach((k, v) -> {
                    try {
                        Products products = v.getValue();
                        // Checks a row when the summed stock covers the quantity; for example,
                        // stock 3 + 2 with quantity 4 is checked and quantity 7 is not. Rows with
                        // no product or with unparsable quantity text are unchecked.
                        if ((products.getKolvo_beznal() + products.getKolvo_nal()) >= Integer.parseInt(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Количество"))).getItem())))
                            v.getKey().setSelected(true);
                        else v.getKey().setSelected(false);
                    } catch (NullPointerException e) { v.getKey().setSelected(false);
                    } catch (NumberFormatException e) { v.getKey().setSelected(false); }
                });
            }
        });

        Button selectNoStock = new Button("Не хватает");
        selectNoStock.setStyle("-fx-font-weight: bold;");
        selectNoStock.setPrefHeight(30);
        selectNoStock.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                rowMap.forEach((k, v) -> {
                    try {
                        Products products = v.getValue();
                        // Same comparison reversed. Rows with no product or with unparsable
                        // quantity are unchecked here too, so they appear in neither stock filter.
                        if ((products.getKolvo_beznal() + products.getKolvo_nal()) < Integer.parseInt(String.valueOf(cellMap.get(new Pair<>(k + 1, mapColumns.get("Количество"))).getItem())))
                            v.getKey().setSelected(true);
                        else v.getKey().setSelected(false);
                    } catch (NullPointerException e) { v.getKey().setSelected(false);
                    } catch (NumberFormatException e) { v.getKey().setSelected(false); }
                });
            }
        });

        hBoxSelectFunction.getChildren().addAll(selectFinded, selectUndefinded, selectInStock, selectNoStock);
        HBox.setMargin(selectNoStock, new Insets(0, 0, 0, 10));
        HBox.setMargin(selectInStock, new Insets(0, 0, 0, 10));
        HBox.setMargin(selectUndefinded, new Insets(0, 0, 0, 10));

        HBox compareBox = new HBox();
        compareBox.getChildren().addAll(hBoxSelectFunction, hBoxActionFunction);
        // Both boxes grow, so the selection buttons stay on the left and the action buttons on the
        // right at any width.
        HBox.setHgrow(hBoxSelectFunction, Priority.ALWAYS);
        HBox.setHgrow(hBoxActionFunction, Priority.ALWAYS);

        individualPane.setMargin(compareBox, new Insets(10));
        individualPane.getChildren().addAll(spv, compareBox);
    }

    @FXML
    private VBox individualPane;

    /**
     * Key = spreadsheet row - 1. The value's product is null for an empty placeholder row, or a
     * Products object whose id is "phantom" when the lookup failed.
     */
    public static Map<Integer, Pair<CheckBox, Products>> rowMap = new HashMap<>();

    /**
     * Created by buildSpread in the header cell of the Выбор column; toggling it sets every rowMap
     * checkbox to its state.
     */
    private CheckBox allCheckBox;

    /**
     * Выбор and И get fixed pixel widths and the rest take fractions of the pane width. For width
     * 1000: Код and Артикул get 80, Номенклатура 378 and Ед. изм. 40.
     */
    private void setWidthColumns(Number newValue) {
        spv.getColumns().get(mapColumns.get("Выбор")).setPrefWidth(22);
        spv.getColumns().get(mapColumns.get("И")).setPrefWidth(25);
        spv.getColumns().get(mapColumns.get("Код")).setPrefWidth(newValue.floatValue() * 0.08d);
        spv.getColumns().get(mapColumns.get("Артикул")).setPrefWidth(newValue.floatValue() * 0.08d);
        spv.getColumns().get(mapColumns.get("Номенклатура")).setPrefWidth(newValue.floatValue() * 0.4d - 22d);
        spv.getColumns().get(mapColumns.get("Производитель")).setPrefWidth(newValue.floatValue() * 0.06d);
        spv.getColumns().get(mapColumns.get("Ед. изм.")).setPrefWidth(newValue.floatValue() * 0.04d);
        spv.getColumns().get(mapColumns.get("Прайс")).setPrefWidth(newValue.floatValue() * 0.06);
        spv.getColumns().get(mapColumns.get("Запр. цена")).setPrefWidth(newValue.floatValue() * 0.06);
        spv.getColumns().get(mapColumns.get("Наличие")).setPrefWidth(newValue.floatValue() * 0.06);
        spv.getColumns().get(mapColumns.get("Транзит")).setPrefWidth(newValue.floatValue() * 0.04);
        spv.getColumns().get(mapColumns.get("У произв.")).setPrefWidth(newValue.floatValue() * 0.04);
        spv.getColumns().get(mapColumns.get("Количество")).setPrefWidth(newValue.floatValue() * 0.06);
    }

    /**
     * Creates all cells, rebuilds mapColumns from header, fills cellMap and attaches the text
     * listeners by column. Row 0 becomes a read-only header row with the names. With first false,
     * a new GridBase replaces the old one, and the columns are sized and the grid set on spv.
     */
    private void buildSpread(boolean first) {
        cellMap.clear();
        // The old grid's rows are cleared before it is replaced; cellMap was already emptied
        // above, so no static reference to the old cells remains.
        if (!first) {
            grid.getRows().clear();
            grid = new GridBase(rowCount, columnCount);
        }

        mapColumns.clear();

        for (int i = 0; i < header.length; i++) {
            mapColumns.put(header[i], i);
        }

        final ObservableList<ObservableList<SpreadsheetCell>> rows = FXCollections.observableArrayList();

        // Listeners are attached by column index whatever the row, so header cells get them too;
        // those cells are read-only.
        for (int row = 0; row < grid.getRowCount(); ++row) {
            final ObservableList<SpreadsheetCell> list = FXCollections.observableArrayList();
            for (int column = 0; column < grid.getColumnCount(); ++column) {
                SpreadsheetCell cell = SpreadsheetCellType.STRING.createCell(row, column, 1, 1, "");
                if (row == 0) {
                    if (column == mapColumns.get("И")) cell.setStyle("-fx-text-alignment: center");
                    if (column == mapColumns.get("Выбор")) {
                        tArticle = System.currentTimeMillis();
                        tName = System.currentTimeMillis();
                        tCode = System.currentTimeMillis();
                        allCheckBox = new CheckBox();
                        // Copying the state runs later on the FX thread, and the current
                        // isSelected is read at that point.
                        allCheckBox.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                Platform.runLater(new Runnable() {
                                    public void run() {
                                        rowMap.forEach((k, v) -> v.getKey().setSelected(allCheckBox.isSelected()));
                                    }
                                });
                            }
                        });
                        cell.setGraphic(allCheckBox);
                    }
                    cell.setItem(header[column]);
                    cell.setEditable(false);
                    cell.setStyle("-fx-background-color: #44944A");
                } else cellMap.put(new Pair<>(row, column), cell);

                // Code edits: changes within 200 ms of tCode are ignored. A non-empty code is
                // left-padded with zeros to 11 characters ("123" becomes "00000000123"). If the
                // row already holds a real product, a non-empty edit only restores Артикул,
                // Номенклатура and Код from it via reloadCell; otherwise the padded code is looked
                // up.
                if (column == mapColumns.get("Код")) cell.textProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if ((System.currentTimeMillis() - tCode) > 200) {
                            try {
                                String code = newValue;
                                if (!newValue.isEmpty())
                                    for (int i = newValue.length(); i < 11; i++) code = "0" + code;
                                if (rowMap.get(cell.getRow() - 1) != null && rowMap.get(cell.getRow() - 1).getValue() != null && !rowMap.get(cell.getRow() - 1).getValue().getId().equals("phantom")) {
                                    if (!newValue.isEmpty()) reloadCell(cell.getRow(), rowMap.get(cell.getRow() - 1).getValue());
                                } else {
                                    interpretationRow("code", code, cell);
                                    // All three are reset only after a successful lookup, because
                                    // loadRow's own writes to the other lookup columns must still
                                    // be able to pass through.
                                    tCode = tName = tArticle = 0;
                                }
                            } catch (IndexOutOfBoundsException e) {
                                // On a failed lookup only tArticle is reset, so the Артикул
                                // listener can run on its next change.
                                tArticle = 0;
                            }
                        }
                    }
                });

                if (column == mapColumns.get("Артикул")) cell.textProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        // Articles are compared in upper case, so "ab-12" is looked up as "AB-12".
                        newValue = newValue.toUpperCase();
                        if ((System.currentTimeMillis() - tArticle) > 200) {
                            try {
                                if (rowMap.get(cell.getRow() - 1) != null && rowMap.get(cell.getRow() - 1).getValue() != null && !rowMap.get(cell.getRow() - 1).getValue().getId().equals("phantom")) {
                                    if (!newValue.isEmpty()) reloadCell(cell.getRow(), rowMap.get(cell.getRow() - 1).getValue());
                                } else {
                                    interpretationRow("article", newValue, cell);
                                    tCode = tName = tArticle = 0;
                                }
                            } catch (IndexOutOfBoundsException e) {
                                // On a failed article lookup only tName is reset, so the
                                // Номенклатура listener can run on its next change.
                                tName = 0;
                            }
                        }
                    }
                });

                if (column == mapColumns.get("Номенклатура")) {
                    cell.textProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if ((System.currentTimeMillis() - tName) > 200) {
                                try {
                                    if (rowMap.get(cell.getRow() - 1) != null && rowMap.get(cell.getRow() - 1).getValue() != null && !rowMap.get(cell.getRow() - 1).getValue().getId().equals("phantom")) {
                                        if (!newValue.isEmpty()) reloadCell(cell.getRow(), rowMap.get(cell.getRow() - 1).getValue());
                                    } else {
                                        interpretationRow("name", newValue, cell);
                                        tCode = tName = tArticle = 0;
                                    }
                                } catch (IndexOutOfBoundsException e) {

                                }
                            }
                        }
                    });
                   cell.setWrapText(true);
                }

                // Requested price: the text is cleaned to digits and dots, with commas turned into
                // dots, so "1 250,50" becomes "1250.50". The value is stored in the row's pricecl,
                // and the cell is then coloured against the rounded list price.
                int priceclID = mapColumns.get("Запр. цена");
                if (column == priceclID) {
                    cell.textProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if (!newValue.isEmpty()) {
                                String allowedChars = "1234567890.";
                                String item = "";
                                newValue = newValue.replace(",", ".");
                                for (int i = 0; i < newValue.length(); i++) {
                                    String ch = newValue.substring(i, i + 1);
                                    if (allowedChars.indexOf(ch) >= 0) item = item + ch;
                                }
                                try {
                                    // A row with no product throws NullPointerException, and text
                                    // such as "1.2.3" throws NumberFormatException; both skip
                                    // storing and colouring, but the cleaned text is still written
                                    // back below.
                                    rowMap.get(cell.getRow() - 1).getValue().setPricecl(Float.parseFloat(item));
                                    String it = item;
                                    Platform.runLater(new Runnable() {
                                        public void run() {
                                            // Comparison after rounding the list price: for price
                                            // 99.999, round gives 100.0, so a request of "100"
                                            // counts as equal (#c0fac9), a lower request gets
                                            // #fac0dd and a higher one #44944A.
                                            if (round(rowMap.get(cell.getRow() - 1).getValue().getPrice(), 2) > Float.parseFloat(it))
                                                cellMap.get(new Pair<>(cell.getRow(), priceclID)).setStyle("-fx-background-color: #fac0dd");
                                            else if (round(rowMap.get(cell.getRow() - 1).getValue().getPrice(), 2) == Float.parseFloat(it))
                                                cellMap.get(new Pair<>(cell.getRow(), priceclID)).setStyle("-fx-background-color: #c0fac9");
                                            else cellMap.get(new Pair<>(cell.getRow(), priceclID)).setStyle("-fx-background-color: #44944A");
                                        }
                                    });
                                } catch (NullPointerException | NumberFormatException e) { }
                                // Writing the cleaned text fires this listener again; cleaning is
                                // idempotent, so that second pass produces the same text and the
                                // chain ends.
                                cell.setItem(item);
                            }
                        }
                    });
                }

                // Quantity: the text is cut at the first '.' or ',' and reduced to digits ("12,5
                // pcs" becomes "12"), written back, and stored in the product's group_id. The cell
                // is then coloured by stock as in loadRow.
                int countID = mapColumns.get("Количество");
                if (column == countID) {
                    cell.textProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            // "Ошибка" is the error text written on a parse failure; excluding it
                            // stops that write from running the listener again.
                            if (!newValue.isEmpty() && !newValue.equals("Ошибка")) {
                                Platform.runLater(new Runnable() {
                                    public void run() {
                                        String allowedChars = "1234567890", item = "";
                                        for (int i = 0; i < newValue.length(); i++) {
                                            String ch = newValue.substring(i, i + 1);
                                            if (ch.equals(".") || ch.equals(",")) break;
                                            if (allowedChars.indexOf(ch) >= 0) item = item + ch;
                                        }

                                        cell.setItem(item);
                                        try {
                                            // A row with no product throws NullPointerException
                                            // here; it is not caught in this Runnable.
                                            rowMap.get(cell.getRow() - 1).getValue().setGroup_id(item);
                                            Products products = rowMap.get(cell.getRow() - 1).getValue();
                                            if ((products.getKolvo_beznal() + products.getKolvo_nal()) == 0 && products.getTransit() == 0 && products.getVendorstock() == 0 ) {
                                                // a non-numeric quantity falls through to the error marking below
                                                Integer.parseInt(item);
                                                cellMap.get(new Pair<>(cell.getRow(), countID)).setStyle("-fx-background-color: #fac0dd");
                                            }
                                            else if (Integer.parseInt(item) <= products.getKolvo_beznal() + products.getKolvo_nal())
                                                cellMap.get(new Pair<>(cell.getRow(), countID)).setStyle("-fx-background-color: #c0fac9");
                                            else cellMap.get(new Pair<>(cell.getRow(), countID)).setStyle("-fx-background-color: #B5A642");
                                        } catch (NumberFormatException e) {
                                            // Empty digit text, as from "abc", also lands here,
                                            // because Integer.parseInt("") throws
                                            // NumberFormatException.
                                            cellMap.get(new Pair<>(cell.getRow(), countID)).setStyle("-fx-background-color: #fac0dd");
                                            cell.setItem("Ошибка");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                list.add(cell);
            }

            rows.add(list);
        }

        // Rows are set only after all cells exist, so cellMap and the grid hold the same cell
        // objects.
        grid.setRows(rows);
        if (!first) {
            setWidthColumns(individualPane.getWidth());
            spv.setGrid(grid);
        }
    }

    /**
     * Rewrites the three lookup columns from the stored product, which undoes a user edit to any
     * of them on a row that already has a real product.
     */
    private void reloadCell(int row, Products products) {
        cellMap.get(new Pair<>(row, mapColumns.get("Артикул"))).setItem(products.getArticle());
        cellMap.get(new Pair<>(row, mapColumns.get("Номенклатура"))).setItem(products.getName());
        cellMap.get(new Pair<>(row, mapColumns.get("Код"))).setItem(products.getCode());
    }

    /**
     * Fills spreadsheet row cell.getRow() from the product found for newValue in column
     * columnType. Missing keys in rowMap are padded, and prices, stock and quantity are set. An
     * IndexOutOfBoundsException anywhere in the try records a phantom row instead and is re-thrown
     * to interpretationRow.
     */
    private void loadRow(String columnType, SpreadsheetCell cell, String newValue) throws IndexOutOfBoundsException {
        try {
            Products product = hibernate.getProductByColumn(newValue, columnType);
            // The row lies past the contiguous keys, so keys from rowMap.size() up to the row get
            // checkbox entries. For example, size 2 and row 5 create keys 2 and 3 with no product
            // and key 4 with the product.
            if (cell.getRow() > rowMap.size()) {
                for (int i = rowMap.size(); i < cell.getRow(); i++) {
                    if (rowMap.get(i) == null) {
                        CheckBox checkBox = new CheckBox();
                        if (i == cell.getRow() - 1) rowMap.put(i, new Pair<>(checkBox, product));
                        else rowMap.put(i, new Pair<>(checkBox,null));
                        cellMap.get(new Pair<>(i + 1, mapColumns.get("Выбор"))).setGraphic(checkBox);
                    }
                }
            } else if (rowMap.get(cell.getRow() - 1).getValue() != null && rowMap.get(cell.getRow() - 1).getValue().getId().equals("phantom")) {
                // A phantom row is replaced by the new lookup result with a fresh checkbox.
                CheckBox checkBox = new CheckBox();
                rowMap.put(cell.getRow() - 1, new Pair<>(checkBox, product));
                cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Выбор"))).setGraphic(checkBox);
            } else if (rowMap.get(cell.getRow() - 1).getValue() == null) {
                // An empty placeholder takes the product; a row that already holds a real product
                // keeps it, and the lookup result is then used only for the stock checks below.
                CheckBox checkBox = new CheckBox();
                rowMap.put(cell.getRow() - 1, new Pair<>(checkBox, product));
                cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Выбор"))).setGraphic(checkBox);
            }

            // trueProduct is whatever rowMap now holds for the row, which may be the earlier
            // product and not the new lookup result.
            Products trueProduct = rowMap.get(cell.getRow() - 1).getValue();

            if (trueProduct.getStar() > 0) {
                try {
                    cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("И"))).setGraphic(new ImageView(new Image(this.getClass().getClassLoader().getResource("star_.gif").toURI().toString())));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Код"))).setItem(trueProduct.getCode());
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Артикул"))).setItem(trueProduct.getArticle());
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Номенклатура"))).setItem(trueProduct.getName());
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Производитель"))).setItem(trueProduct.getManufacturer());
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Ед. изм."))).setItem(trueProduct.getUnit());
            // With a client selected, the product's price is overwritten by its client price;
            // otherwise the client price is set to the list price. Either way both price columns
            // show the same rounded value.
            if (ClientsController.selectedClient != null) {
                rowMap.get(cell.getRow() - 1).getValue().setPrice(trueProduct.getPricecl());
                cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Прайс"))).setItem(String.valueOf(round(trueProduct.getPricecl(), 2)));
                cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Запр. цена"))).setItem(String.valueOf(round(trueProduct.getPricecl(), 2)));
            } else {
                rowMap.get(cell.getRow() - 1).getValue().setPricecl(trueProduct.getPrice());
                cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Прайс"))).setItem(String.valueOf(round(trueProduct.getPrice(), 2)));
                cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Запр. цена"))).setItem(String.valueOf(round(trueProduct.getPrice(), 2)));
            }
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Наличие"))).setItem(String.valueOf(trueProduct.getKolvo_nal() + trueProduct.getKolvo_beznal()));
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Транзит"))).setItem(String.valueOf(trueProduct.getTransit()));
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("У произв."))).setItem(String.valueOf(trueProduct.getVendorstock()));
            // An empty quantity cell is filled from group_id, or "1" when the lookup result has
            // none; a non-empty cell keeps its text, which is copied into group_id.
            if (cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).getItem().toString().isEmpty())
                if (product.getGroup_id() != null) cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).setItem(trueProduct.getGroup_id());
                else cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).setItem("1");
            else rowMap.get(cell.getRow() - 1).getValue().setGroup_id(String.valueOf(cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).getItem()));


            try {
                // No stock, transit or vendor stock gives #fac0dd, a quantity up to the summed
                // stock gives #c0fac9, and more than that gives #B5A642. For example, stock 3 + 2
                // with quantity 4 is #c0fac9 and 7 is #B5A642.
                if ((product.getKolvo_beznal() + product.getKolvo_nal()) == 0 && product.getTransit() == 0 && product.getVendorstock() == 0 )
                    cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).setStyle("-fx-background-color: #fac0dd");
                else if (Integer.parseInt(String.valueOf(cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).getItem())) <= product.getKolvo_beznal() + product.getKolvo_nal())
                    cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).setStyle("-fx-background-color: #c0fac9");
                else cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).setStyle("-fx-background-color: #B5A642");
            } catch (NumberFormatException e) {
                cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Количество"))).setStyle("-fx-background-color: #fac0dd");
            }
            // After a successful fill, Прайс becomes read-only; restruct, clearSpred and the
            // Delete key make it editable again.
            cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Прайс"))).setEditable(false);

        } catch (IndexOutOfBoundsException e) {
            // rowInMap is the key for the edited row; curentRow starts at the first key past the
            // contiguous range.
            int rowInMap = cell.getRow() - 1, curentRow = rowMap.size();
            // The do-while runs at least once, so the edited row always gets a phantom even when
            // curentRow already exceeds rowInMap. For example, size 5 and key 2 give one pass that
            // writes the phantom at 2.
            do {
                // Trace for size 2 and key 4: passes 1 and 2 add empty entries at keys 2 and 3,
                // growing the size to 4, and pass 3 puts the phantom at key 4.
                if (rowMap.size() >= rowInMap) {
                    // An existing product object is reused and turned into the phantom, so its
                    // other fields stay and only the id and the searched column change.
                    Products phantomProduct = rowMap.get(rowInMap) != null && rowMap.get(rowInMap).getValue() != null ? rowMap.get(rowInMap).getValue() : new Products();
                    phantomProduct.setId("phantom");
                    switch (columnType) {
                        case "code": phantomProduct.setCode(newValue); break;
                        case "article": phantomProduct.setArticle(newValue); break;
                        case "name": phantomProduct.setName(newValue); break;
                    }
                    CheckBox checkBox = new CheckBox();
                    cellMap.get(new Pair<>(cell.getRow(), mapColumns.get("Выбор"))).setGraphic(checkBox);
                    rowMap.put(rowInMap, new Pair<>(checkBox, phantomProduct));
                } else if (rowMap.get(curentRow) == null) {
                    // Gap rows get a checkbox but no product, so every key below the phantom
                    // exists.
                    CheckBox checkBox = new CheckBox();
                    cellMap.get(new Pair<>(curentRow + 1, mapColumns.get("Выбор"))).setGraphic(checkBox);
                    rowMap.put(curentRow, new Pair<>(checkBox, null));
                }
                curentRow++;
            } while (curentRow <= rowInMap);
            // Re-thrown so that interpretationRow colours the row #fac0dd and the calling listener
            // adjusts its timestamps.
            throw new IndexOutOfBoundsException();
        }
    }
}
