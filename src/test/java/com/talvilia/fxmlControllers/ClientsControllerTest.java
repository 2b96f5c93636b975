/*
 * Checks that choosing a client shows its data across the client tab: name, phone, delivery
 * points, agreements, contacts and missions. Setup is the shared login with the stub, plus a third
 * sync of type tasks besides catalog and price. The selection is made through the list's own
 * selection model, as a click would make it, and every assertion then reads the controls filled
 * from the synced data.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Pointdelivery;
import com.talvilia.hibernate.entitys.Soglasheniya;

import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

public class ClientsControllerTest {

    @BeforeClass
    public static void loggedInWithData() throws Exception {
        startStub(null);
        startLoggedIn("agent", "agent123", "7101", "trader_role");
        sync("catalog");
        sync("price");
        // Only this class runs the tasks sync, and the mission table below is checked afterwards.
        sync("tasks");
        // what the sync window does when it closes
        fx(() -> { CatalogController.resetRoot(); ClientsController.resetClients(false, false); return null; });
    }

    @AfterClass
    public static void stop() {
        stopStub();
    }

    @Test
    public void selectingClientShowsItsData() throws Exception {
        ListView<Client> list = (ListView<Client>) lookup("#clientsListView");
        assertEquals(3, list.getItems().size());
        fx(() -> {
            // Selection goes through the list's model, not choseClient, so the list's own reaction
            // to a click is what is tested.
            for (Client c : list.getItems()) if (c.getId().equals("C-0003")) list.getSelectionModel().select(c);
            return null;
        });
        // endsWith is used because the text starts with a label followed by a colon before the
        // value.
        assertTrue(((Text) lookup("#workName")).getText().endsWith(": Дом и Сад"));
        assertTrue(((Text) lookup("#phone")).getText().endsWith("+7 812 333-44-55"));
        TableView<Pointdelivery> points = (TableView<Pointdelivery>) lookup("#pointDeliveryView");
        assertEquals(2, points.getItems().size());
        // Index 1 is the second of the client's two delivery points.
        assertEquals("г. Санкт-Петербург, ул. Складская, 3", points.getItems().get(1).getAdress());
        TableView<Soglasheniya> agreements = (TableView<Soglasheniya>) lookup("#soglasheniyaView");
        assertEquals("Договор 21/25 отсрочка 14 дней", agreements.getItems().get(0).getName());
        assertEquals(2, ((TableView<?>) lookup("#faceContactView")).getItems().size());
        assertEquals(1, ((TableView<?>) lookup("#missionView")).getItems().size());
    }
}
