/*
 * Checks the third tab's spreadsheet, where product codes and counts are pasted from the clipboard
 * to fill a basket order. Each paste puts text on the clipboard, focuses a cell, and fires the
 * second item of the sheet's context menu, which pastes from the focused cell downwards. Grid row
 * 0 is the header, so pasted line i lands on grid row i+1, while GroupAddController.rowMap keys
 * the matched product by i starting at 0. The tests share one sheet, so they clear it or paste
 * over the same rows.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.clipboard.ClipboardWork;
import com.talvilia.hibernate.entitys.Client;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.controlsfx.control.spreadsheet.SpreadsheetCell;
import org.controlsfx.control.spreadsheet.SpreadsheetView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

public class GroupAddControllerTest {

    @BeforeClass
    public static void loggedInWithData() throws Exception {
        startStub(null);
        startLoggedIn("agent", "agent123", "7101", "trader_role");
        sync("catalog");
        sync("price");
        // what the sync window does when it closes
        fx(() -> { CatalogController.resetRoot(); ClientsController.resetClients(false, false); return null; });
    }

    @AfterClass
    public static void stop() {
        stopStub();
    }

    @Test
    public void pastedCodesAreMatchedToProducts() throws Exception {
        // The sheet is the first child of the VBox on the tab at index 2.
        VBox pane = (VBox) ((TabPane) lookup("#tabPane")).getTabs().get(2).getContent();
        SpreadsheetView spv = (SpreadsheetView) pane.getChildren().get(0);
        fx(() -> {
            // Three lines are pasted: a short code, a code with no product, and a zero-padded
            // code.
            ClipboardWork.setClipboardContents("1001\n99999\n00000001201");
            // Row 1 is the first row under the header, and column 2 is the code column.
            spv.getSelectionModel().focus(1, spv.getColumns().get(2));   // first row, column "Код"
            spv.getContextMenu().getItems().get(1).fire();
            return null;
        });
        settle();
        // "1001" matches P-1001, so the short form of a code is enough.
        assertEquals("P-1001", GroupAddController.rowMap.get(0).getValue().getId());
        // The code with no product still gets an entry, whose id is "phantom".
        assertEquals("phantom", GroupAddController.rowMap.get(1).getValue().getId());
        assertEquals("P-1201", GroupAddController.rowMap.get(2).getValue().getId());
        // Grid row 3 is the third pasted line, and column 4 shows the name of the product matched
        // to it, P-1201.
        assertEquals("Удлинитель 3 гнезда 5 м", spv.getGrid().getRows().get(3).get(4).getItem());
    }

    @Test
    public void countThatIsNotANumberStaysMarked() throws Exception {
        SpreadsheetView spv = (SpreadsheetView) ((VBox) ((TabPane) lookup("#tabPane")).getTabs().get(2).getContent()).getChildren().get(0);
        List<SpreadsheetCell> header = spv.getGrid().getRows().get(0);
        int count = 0;
        while (!"Количество".equals(header.get(count).getItem())) count++;
        // The first paste puts a valid code in row 1; the second puts "abc" in that row's count
        // cell.
        for (String[] paste : new String[][]{{"00000001001", "2"}, {"abc", String.valueOf(count)}}) {
            fx(() -> {
                ClipboardWork.setClipboardContents(paste[0]);
                spv.getSelectionModel().focus(1, spv.getColumns().get(Integer.parseInt(paste[1])));
                spv.getContextMenu().getItems().get(1).fire();
                return null;
            });
            settle();
        }
        SpreadsheetCell cell = spv.getGrid().getRows().get(1).get(count);
        int[] changes = {0};
        // The listener is added after both pastes have settled, so it only sees changes made
        // later.
        fx(() -> { cell.textProperty().addListener((o, a, b) -> changes[0]++); return null; });
        settle();
        assertEquals("Ошибка", cell.getItem());
        // "Ошибка" is shown in the count cell and nothing rewrites it afterwards, so the mark
        // stays.
        assertEquals(0, changes[0]);
    }

    @Test
    public void aWrongCountInTheFirstRowStopsTheWholeAdd() throws Exception {
        VBox pane = (VBox) ((TabPane) lookup("#tabPane")).getTabs().get(2).getContent();
        SpreadsheetView spv = (SpreadsheetView) pane.getChildren().get(0);
        List<SpreadsheetCell> header = spv.getGrid().getRows().get(0);
        int count = 0;
        while (!"Количество".equals(header.get(count).getItem())) count++;
        // Clearing first removes rows left by other tests, so only the three pastes below are in
        // the sheet.
        fx(() -> { button(pane, "Очистить").fire(); return null; });
        settle();
        // Each entry is text, row and column: row 1 gets a code and the count "abc", and row 2
        // gets a code only.
        for (String[] paste : new String[][]{{"00000001001", "1", "2"}, {"abc", "1", String.valueOf(count)}, {"00000001002", "2", "2"}}) {
            fx(() -> {
                ClipboardWork.setClipboardContents(paste[0]);
                spv.getSelectionModel().focus(Integer.parseInt(paste[1]), spv.getColumns().get(Integer.parseInt(paste[2])));
                spv.getContextMenu().getItems().get(1).fire();
                return null;
            });
            settle();
        }
        fx(() -> {
            for (Client c : ((ListView<Client>) lookup("#clientsListView")).getItems()) if (c.getId().equals("C-0001")) ClientsController.choseClient(c);
            // The basket is emptied before the add, so the check below sees only what this add put
            // there.
            CatalogController.orderingSetData.clear();
            button(pane, "Добавить в корзину").fire();
            return null;
        });
        settle();
        assertNotNull(window("Ошибка"));   // «В строке - 1 ошибка значения.»
        fx(() -> { ((Stage) window("Ошибка")).close(); button(pane, "Очистить").fire(); return null; });
        // Row 2 holds a valid code, yet nothing is added, so one wrong row stops the whole add.
        assertTrue(CatalogController.orderingSetData.isEmpty());
        settle();   // pastes right after «Очистить» are not taken
    }

    private static Button button(VBox pane, String text) {
        // Every node matched by .button is cast to Button, and null results when no button has
        // that text.
        for (Node n : pane.lookupAll(".button")) if (text.equals(((Button) n).getText())) return (Button) n;
        return null;
    }
}
