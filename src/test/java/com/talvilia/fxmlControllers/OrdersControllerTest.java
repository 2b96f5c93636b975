/*
 * Walks one order from basket to database. It chooses a client with Enter, picks a product in a
 * catalog group, confirms its count and saves the basket as an order. It then checks the orders
 * tab, the order lines and the stored order. The shared setup logs in, syncs catalog and prices,
 * and rebuilds the tree and client list that the test looks up by id.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.configure.ReadConf;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Orders;
import com.talvilia.hibernate.entitys.Products;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

public class OrdersControllerTest {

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

    /**
     * Fires a plain Enter key press with no modifier keys at the node, so its own key handlers run
     * as if the user pressed it.
     */
    private static void pressEnter(Node node) {
        node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    @Test
    public void basketSavedAsOrderAppearsInOrdersTab() throws Exception {
        ListView<Client> clients = (ListView<Client>) lookup("#clientsListView");
        TableView<Products> products = (TableView<Products>) lookup("#productView");
        fx(() -> {
            // The client is selected and then chosen with Enter, as a user would. G-110 is looked
            // up in the controller's map from group id to tree item, and selecting it fills the
            // product table searched next.
            for (Client c : clients.getItems()) if (c.getId().equals("C-0001")) clients.getSelectionModel().select(c);
            pressEnter(clients);
            ((TreeView<Groups>) lookup("#treeView")).getSelectionModel().select(CatalogController.hashMap.get("G-110"));
            for (Products p : products.getItems()) if (p.getId().equals("P-1001")) products.getSelectionModel().select(p);
            return null;
        });
        // The Enter press on the product table is queued with Platform.runLater rather than run
        // inside fx, and settle waits before the count window is looked for.
        Platform.runLater(() -> pressEnter(products));
        settle();
        fx(() -> {
            // A copy is iterated so that a window closed by the fired button cannot change the
            // list being walked.
            for (Window w : new ArrayList<>(Window.getWindows())) {
                // The count window is told apart by its #countField. No count is typed, so the
                // count of 10 checked below is the one the window held when it opened.
                if (w.getScene().lookup("#countField") != null) ((Button) w.getScene().lookup("#button")).fire();
            }
            return null;
        });
        assertEquals(1, CatalogController.orderingSetData.size());
        fx(() -> {
            ((Button) lookup("#saveOrderButton")).fire();
            ((Button) lookup("#saveButton")).fire();
            return null;
        });

        // The saved order is the only one in the orders tab. Selecting it fills the order lines
        // table, and saving has emptied the basket.
        ListView<Orders> orders = (ListView<Orders>) lookup("#ordersListView");
        assertEquals(1, orders.getItems().size());
        fx(() -> { orders.getSelectionModel().select(0); return null; });
        List<OrderingSet> lines = ((TableView<OrderingSet>) lookup("#orderSetView")).getItems();
        assertEquals("P-1001", lines.get(0).getId());
        assertEquals("10", lines.get(0).getCount());
        assertTrue(CatalogController.orderingSetData.isEmpty());

        // The order is read back through the bean named hibernate from ReadConf's context, so the
        // check covers the database as well as the views.
        HibernateUtil hibernate = (HibernateUtil) ReadConf.context.getBean("hibernate");
        List<Orders> saved = hibernate.getOrders("C-0001");
        assertEquals(1, saved.size());
        assertEquals("P-1001", hibernate.getOrders_product(saved.get(0)).get(0).getId());
    }
}
