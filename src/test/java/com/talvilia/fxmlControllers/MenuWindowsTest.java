package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.Version;
import com.talvilia.configure.ReadConf;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.SystemInfo;
import com.talvilia.hibernate.entitys.VersionInfo;
import com.talvilia.xml.entity.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

/** Windows opened from the main window's menu: settings, discounts, version history, help. */
public class MenuWindowsTest {

    @BeforeClass
    public static void loggedInWithCatalog() throws Exception {
        startStub(null);
        startLoggedIn("agent", "agent123", "7101", "trader_role");
        sync("catalog");
        sync("price");
        // Rebuilds the catalog tree and client list from the freshly synced database, so the lists
        // the tests look up hold the synced rows.
        fx(() -> { CatalogController.resetRoot(); ClientsController.resetClients(false, false); return null; });
    }

    @AfterClass
    public static void stop() {
        stopStub();
    }

    @Test
    public void settingsSaveRowLimitAndAuthor() throws Exception {
        Scene w = menu("configureMenuItem", "Настройки");
        // Typed as "050", the limit is rejected: the limit reads 1000 afterwards, not 50, and an
        // error window titled "Ошибка" opens, which the next step closes before retrying.
        fx(() -> { ((TextField) w.lookup("#limitRowField")).setText("050"); ((Button) w.lookup("#accessButton")).fire(); return null; });
        settle();
        assertEquals(1000, Main.configuration.getLimitRow());
        // A plain 250 is accepted: the settings window closes, and the limit and author take
        // effect at once.
        fx(() -> {
            ((Stage) window("Ошибка")).close();
            ((TextField) w.lookup("#limitRowField")).setText("250");
            ((TextField) w.lookup("#authorField")).setText("Узел 2");
            ((Button) w.lookup("#accessButton")).fire();
            return null;
        });
        assertFalse(w.getWindow().isShowing());
        assertEquals(250, Main.configuration.getLimitRow());
        // A new ReadConf reads the configuration back, so the check covers what was stored and not
        // only Main.configuration.
        Configuration saved = new ReadConf().getConfiguration();
        assertEquals(250, saved.getLimitRow());
        assertEquals("Узел 2", saved.getAuthor());
    }

    @Test
    public void discountsListTheSelectedClientsDiscounts() throws Exception {
        fx(() -> {
            // Chooses client C-0001 through the controller rather than through the list selection.
            for (Client c : ((ListView<Client>) lookup("#clientsListView")).getItems())
                if (c.getId().equals("C-0001")) ClientsController.choseClient(c);
            return null;
        });
        Scene w = menu("salesMenuItem", "Скидки");
        assertEquals("Светотехника    5.0% \n", ((TextArea) w.lookup("#salePriceGroup")).getText());
        assertEquals("00000001201 Удлинитель 3 гнезда 5 м    7.0% \n", ((TextArea) w.lookup("#saleProducts")).getText());
        assertEquals("Инструмент    4.0% \n", ((TextArea) w.lookup("#saleProductGroups")).getText());
        assertEquals("Светотехника    12.0% \n", ((TextArea) w.lookup("#mrcClientText")).getText());
        assertEquals("Светотехника    15.0% \nИнструмент и прочее    10.0% \n", ((TextArea) w.lookup("#mrcText")).getText());
        assertEquals("Лампа LED свеча 7Вт E14  \n", ((TextArea) w.lookup("#noMrcProduct")).getText());
    }

    @Test
    public void resetClientPutsBackTheTitle() throws Exception {
        fx(() -> {
            // Chooses the first client in the list, then fires the menu item with id breakClient,
            // found the same way the menu helper finds items.
            ClientsController.choseClient(((ListView<Client>) lookup("#clientsListView")).getItems().get(0));
            for (Menu m : ((MenuBar) lookup("#menuBar")).getMenus())
                for (MenuItem i : m.getItems()) if ("breakClient".equals(i.getId())) i.fire();
            return null;
        });
        // With no client chosen, the title is "Терминал " followed by the program version.
        assertEquals("Терминал " + Version.getVersion(), Main.primaryStage.getTitle());
    }

    @Test
    public void versionHistoryListsTheDatabaseVersionsAndShowsTheNewest() throws Exception {
        Scene w = menu("versionInfo", "История версий");
        List<String> versions = new ArrayList<>();
        for (VersionInfo v : ((ListView<VersionInfo>) w.lookup("#listVersion")).getItems()) versions.add(v.getVersion());
        assertEquals(Arrays.asList("1.24", "1.23", "1.22"), versions);
        assertEquals("http://127.0.0.1:" + PORT + "/terminal/updates/1.24/index.htm",
                fx(() -> ((WebView) w.lookup("#browser")).getEngine().getLocation()));
    }

    @Test
    public void helpListsTheTopicsAndShowsTheFirst() throws Exception {
        // Topic names come from each item's toString, and the browser opens the first topic's
        // page, help/search.
        Scene w = menu("systemInfo", "Справка");
        List<String> topics = new ArrayList<>();
        for (SystemInfo t : ((ListView<SystemInfo>) w.lookup("#listSystemInfo")).getItems()) topics.add(t.toString());
        assertEquals(Arrays.asList("Найти товар", "Информация о товаре", "Загрузить из 1С или Excel", "Подбор товаров"), topics);
        assertEquals("http://127.0.0.1:" + PORT + "/terminal/help/search/index.htm",
                fx(() -> ((WebView) w.lookup("#browser")).getEngine().getLocation()));
    }

    /** Fires the main window's menu item and returns the scene of the window it opens. */
    private static Scene menu(String id, String title) throws Exception {
        // Only each menu's direct items are searched, so an item inside a submenu is never fired;
        // every direct item with the id is fired.
        fx(() -> {
            for (Menu m : ((MenuBar) lookup("#menuBar")).getMenus())
                for (MenuItem i : m.getItems()) if (id.equals(i.getId())) i.fire();
            return null;
        });
        // The new window is found by title after settle. window(title) can give null, as
        // RegistrationControllerTest expects, and getScene then throws.
        settle();
        return window(title).getScene();
    }
}
