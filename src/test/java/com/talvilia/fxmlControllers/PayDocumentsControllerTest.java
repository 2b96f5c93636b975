package com.talvilia.fxmlControllers;

import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Documents;

import java.util.List;

import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

public class PayDocumentsControllerTest {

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
    public void chosenClientsDocumentsWithTotals() throws Exception {
        ListView<Client> clients = (ListView<Client>) lookup("#clientsListView");
        fx(() -> {
            for (Client c : clients.getItems()) if (c.getId().equals("C-0001")) clients.getSelectionModel().select(c);
            // The same plain Enter press with no modifiers that the other controller tests use to
            // choose a client.
            clients.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        List<Documents> rows = ((TableView<Documents>) lookup("#payDocumentsTable")).getItems();
        // Three rows: the sale, the payment and the totals row. Only the first row's delay is
        // checked to be above zero.
        assertEquals(3, rows.size());
        assertEquals("Реализация 1543", rows.get(0).getOprt());
        assertEquals("Оплата 877", rows.get(1).getOprt());
        assertTrue(rows.get(0).getDelay() > 0);
        assertEquals("Итого", rows.get(2).getDate());
        assertEquals(12500f, rows.get(2).getSum(), 0.01);
        assertEquals("Баланс: -12500.5", rows.get(2).getOprt());
    }
}
