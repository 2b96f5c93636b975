/*
 * Checks the windows the catalog opens from its product table: the count window, the count window
 * for packaging, the comments window with its comment dialog, and the analog view. Setup is the
 * same as in the catalog tests, and the tests share one program, so each test first chooses a
 * client, group and product through choose. Most of these windows are modal and opened with
 * showAndWait, which runs a nested event loop on the FX thread. Opening them therefore goes
 * through Platform.runLater, not fx, after which settle returns once the nested loop has run the
 * queued work, and the test can then drive the open window.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Products;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.controlsfx.control.ToggleSwitch;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

/** Windows opened from the catalog: enter count, enter count in packages, product comments. */
public class CatalogWindowsTest {

    @BeforeClass
    public static void loggedInWithCatalog() throws Exception {
        // Every setup step needs the stub running, since login and sync talk to the server through
        // it.
        startStub(null);
        startLoggedIn("agent", "agent123", "7101", "trader_role");
        sync("catalog");
        sync("price");
        // The sync window's closing step, done here, fills the catalog tree and client list from
        // the synced data.
        fx(() -> { CatalogController.resetRoot(); ClientsController.resetClients(false, false); return null; });
    }

    @AfterClass
    public static void stop() {
        stopStub();
    }

    @Test
    public void enterCountPutsProductIntoBasketWithItsSum() throws Exception {
        // The count window in this test holds #countField and no packaging list.
        TableView<Products> products = choose("C-0002", "G-200", "P-2002");
        Scene w = pressEnter(products, "#countField");
        // An array is used because the listener lambda can only change a captured variable through
        // a holder.
        boolean[] offFxThread = { false };
        fx(() -> {
            // Both sums are watched: the dialog's own #sum and the main window's basket total
            // #sumText.
            for (Text sum : new Text[]{ (Text) w.lookup("#sum"), (Text) lookup("#sumText") })
                sum.textProperty().addListener((o, a, b) -> offFxThread[0] |= !Platform.isFxApplicationThread());
            ((TextField) w.lookup("#countField")).setText("-2");
            return null;
        });
        settle();   // the dialog's sum follows the count
        fx(() -> { ((Button) w.lookup("#button")).fire(); return null; });
        // The count -2 must be refused: no basket line is made and an error window opens, which
        // the next step closes.
        assertNull(basketLine("P-2002"));
        fx(() -> { ((Stage) window("Ошибка")).close(); ((TextField) w.lookup("#countField")).setText("3"); ((Button) w.lookup("#button")).fire(); return null; });
        OrderingSet line = basketLine("P-2002");
        assertEquals("3", line.getCount());
        // 3 units give a sum of 345, so the price applied to P-2002 for C-0002 is 115 per unit.
        assertEquals(345f, Float.parseFloat(line.getSum()), 0.01);
        // An accepted count closes the count window.
        assertFalse(w.getWindow().isShowing());
        Thread.sleep(600);  // the basket's sum follows the basket
        // Any sum update made off the FX thread during the whole flow sets the flag and fails
        // here.
        assertFalse(offFxThread[0]);
    }

    @Test
    public void packageCountStartsAtChosenPackagingAndMustBeItsMultiple() throws Exception {
        TableView<Products> products = choose("C-0003", "G-110", "P-1001");
        fx(() -> {
            // Selecting the packaging with multiple 100 before pressing Enter decides which window
            // opens and the count it starts with.
            for (Fasovka f : CatalogController.packingData) if (f.getKratno().equals("100")) CatalogController.packingViewSelectionModel.select(f);
            return null;
        });
        // With a packaging chosen, the window opened holds #fasovkaView, so that selector picks it
        // out.
        Scene w = pressEnter(products, "#fasovkaView");
        TextField count = (TextField) w.lookup("#countField");
        TextField price = (TextField) w.lookup("#priceField");
        assertEquals("100", count.getText());

        String listPrice = price.getText();
        // The three cases are 150, which is not a multiple of 100; -100, which is negative; and
        // 200, a valid multiple, but with the price text changed to "85,5". Each must be refused.
        for (String[] wrong : new String[][]{ { "150", listPrice }, { "-100", listPrice }, { "200", "85,5" } }) {
            fx(() -> { count.setText(wrong[0]); price.setText(wrong[1]); ((Button) w.lookup("#button")).fire(); return null; });
            settle();
            assertNull(basketLine("P-1001"));
            // Each refusal opens an error window, which is closed before the next case.
            fx(() -> { ((Stage) window("Ошибка")).close(); return null; });
        }
        // The price is put back to the list price read when the window opened, so only the count
        // differs from the refused cases.
        fx(() -> { count.setText("200"); price.setText(listPrice); ((Button) w.lookup("#button")).fire(); return null; });
        OrderingSet line = basketLine("P-1001");
        assertEquals("200", line.getCount());
        // 200 units times 85.5 gives 17100, so the list price shown for P-1001 is 85.5 per unit.
        assertEquals(17100f, Float.parseFloat(line.getSum()), 0.01);
        // The ordered amount is also recorded on the packaging entry, as a count of units and not
        // of packages.
        assertEquals(200, CatalogController.packingInOrderData.get(0).getKol());
    }

    @Test
    public void commentIsStoredForTheSelectedClient() throws Exception {
        TableView<Products> products = choose("C-0001", "G-110", "P-1002");
        // The menu item is found by its text in the context menu that a right click on the table
        // opens.
        MenuItem item = contextItem(products, "Комментарии к товару");
        Scene comments = open(item::fire, "Комментарии");
        Scene dialog = open(((Button) comments.lookup("#addCommentsButton"))::fire, "Комментировать");
        int[] hidden = { 0 };
        // Counts how often the comment dialog is hidden, so the check below sees whether the
        // refused entry closed it.
        dialog.getWindow().addEventHandler(WindowEvent.WINDOW_HIDDEN, e -> hidden[0]++);
        // The price field gets words rather than a number, which must be refused with an error
        // window.
        fx(() -> { ((TextField) dialog.lookup(".text-field")).setText("шестьдесят"); return null; });
        open(((Button) ((DialogPane) dialog.lookup(".dialog-pane")).lookupButton(ButtonType.OK))::fire, "Ошибка");
        fx(() -> { ((Stage) window("Ошибка")).close(); return null; });
        settle();
        assertEquals(0, hidden[0]);   // the dialog stays open with what was typed
        // The second try fills both the text area and the price field; "60,5" with a decimal comma
        // is accepted as 60.5.
        fx(() -> {
            ((TextArea) dialog.lookup(".text-area")).setText("Нужна упаковка по 50");
            ((TextField) dialog.lookup(".text-field")).setText("60,5");
            ((Button) ((DialogPane) dialog.lookup(".dialog-pane")).lookupButton(ButtonType.OK)).fire();
            return null;
        });
        settle();
        assertEquals("Нужна упаковка по 50", Main.hibernate.getComments("C-0001", "P-1002").get(0).getText());
        assertEquals(60.5f, Main.hibernate.getComments("C-0001", "P-1002").get(0).getPrice(), 0.001);
        // The same product holds no comment for another client, so comments are stored per client
        // and product.
        assertTrue(Main.hibernate.getComments("C-0002", "P-1002").isEmpty());
        // The comments window is closed so later tests find no leftover window titled Комментарии.
        fx(() -> { ((Stage) comments.getWindow()).close(); return null; });
    }

    @Test
    public void showAnalogsListsTheProductsAnalogs() throws Exception {
        TableView<Products> products = choose("C-0002", "G-200", "P-2001");
        MenuItem item = contextItem(products, "Показать аналоги");
        // The list is read in the same FX call as the fire, so it shows the table right after the
        // analog item ran.
        List<String> listed = fx(() -> {
            item.fire();
            return products.getItems().stream().map(Products::getId).collect(Collectors.toList());
        });
        // The switch is fired after the list has been captured, so the assertion checks the table
        // as the analog item left it.
        fx(() -> { ((ToggleSwitch) lookup("#analogSwitch")).fire(); return null; });
        assertEquals(List.of("P-2001", "P-2002"), listed);
    }

    /** The product list's context menu opened as a right click opens it, and its item of that text. */
    private static MenuItem contextItem(TableView<Products> products, String text) throws Exception {
        fx(() -> {
            // A secondary-button press flagged as popup trigger, the argument before last but one,
            // is what makes the table show its context menu.
            products.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.SECONDARY, 1,
                    false, false, false, false, false, false, true, false, true, false, null));
            return null;
        });
        // The context menu is a window of its own, so its items are found by scanning every open
        // window; null results if none matches.
        for (Window w : Window.getWindows())
            if (w instanceof ContextMenu) for (MenuItem i : ((ContextMenu) w).getItems()) if (i.getText().equals(text)) return i;
        return null;
    }

    /** The client chosen as the clients list does, then the product picked in its catalog group. */
    private static TableView<Products> choose(String clientId, String groupId, String productId) throws Exception {
        TableView<Products> products = (TableView<Products>) lookup("#productView");
        fx(() -> {
            for (Client c : ((ListView<Client>) lookup("#clientsListView")).getItems())
                if (c.getId().equals(clientId)) ClientsController.choseClient(c);
            ((TreeView<Groups>) lookup("#treeView")).getSelectionModel().clearSelection(); // the group picked anew lists its products
            ((TreeView<Groups>) lookup("#treeView")).getSelectionModel().select(CatalogController.hashMap.get(groupId));
            // Picks the product row; if the id is absent nothing is selected and later steps act
            // on no product.
            for (Products p : products.getItems()) if (p.getId().equals(productId)) products.getSelectionModel().select(p);
            return null;
        });
        return products;
    }

    /** Enter on the product list opens the count window (showAndWait); returns the newest window holding selector. */
    private static Scene pressEnter(TableView<Products> products, String selector) throws Exception {
        // runLater is used because the Enter handler blocks in showAndWait, and fx would wait for
        // that window to close.
        Platform.runLater(() -> products.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false)));
        settle();
        Scene newest = null;
        // The last window in the list that is not the main stage and holds the selector is
        // returned, or null if none does.
        for (Window w : Window.getWindows()) if (w != Main.primaryStage && w.getScene().lookup(selector) != null) newest = w.getScene();
        return newest;
    }

    /** Runs an action that opens a modal window (showAndWait) and returns that window's scene. */
    private static Scene open(Runnable action, String title) throws Exception {
        // Same runLater and settle pairing as pressEnter, so the test does not wait for the modal
        // window to close.
        Platform.runLater(action);
        settle();
        return window(title).getScene();
    }

    private static OrderingSet basketLine(String productId) throws Exception {
        // Settling first lets the basket updates queued by a fired button finish before the list
        // is read.
        settle();
        for (OrderingSet o : CatalogController.orderingSetData) if (o.getId().equals(productId)) return o;
        return null;
    }
}
