package com.talvilia.fxmlControllers;

import com.talvilia.excelExport.ApachePOIExcelWrite;
import com.talvilia.excelExport.entry.TreeGroup;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.Products;

import java.io.FileInputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

public class CatalogControllerTest {

    @BeforeClass
    public static void loggedInWithData() throws Exception {
        // The stub must be listening before login and sync, since startStub also points the
        // program at it through a system property.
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

    /** The group chosen in the catalog's tree; returns the products table's rows. */
    private static List<Products> selectGroup(String id) throws Exception {
        // The lookup runs off the FX thread; only the selection change below is sent to it.
        TreeView<Groups> tree = (TreeView<Groups>) lookup("#treeView");
        // hashMap maps a group id to its entry in the tree, and select takes that entry; an
        // unknown id passes null.
        fx(() -> { tree.getSelectionModel().select(CatalogController.hashMap.get(id)); return null; });
        // Copied into a new list so the result stays fixed when a later selection refills the
        // table.
        return new ArrayList<>(((TableView<Products>) lookup("#productView")).getItems());
    }

    @Test
    public void groupListsItsSubgroupsProducts() throws Exception {
        Set<String> ids = new HashSet<>();
        for (Products p : selectGroup("G-100")) ids.add(p.getId());
        // A set is compared because row order is not asserted: selecting the parent group G-100
        // must list the products of its subgroups, here the two from G-110 and P-1201 from another
        // subgroup.
        assertEquals(Set.of("P-1001", "P-1002", "P-1201"), ids);
    }

    /** exportPrice opens a FileChooser (a native dialog), so the writer it then calls is called here. */
    @Test
    public void priceExportWritesGroupProducts() throws Exception {
        TreeGroup lamps = new TreeGroup();
        lamps.setName("Лампы");
        // The lamp group's products come from the real table, so the export is fed exactly what
        // the catalog shows.
        selectGroup("G-110").forEach(lamps::addProduct);
        TreeGroup root = new TreeGroup();
        root.setName("Электротовары");
        root.addTreeGroup(lamps);
        ApachePOIExcelWrite.createPrice(List.of(root), "price.xlsx");
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream("price.xlsx"))) {
            // Group rows hold one cell, so getLastCellNum is 1 and column 0 is read; product rows
            // hold more cells and their name is read from column 2.
            for (Row row : book.getSheetAt(0)) rows.add(row.getCell(row.getLastCellNum() > 1 ? 2 : 0).getStringCellValue());
        }
        // Rows follow the tree: row 0 is the root group, row 1 the subgroup, the rest its products
        // in any order.
        assertEquals("Электротовары", rows.get(0));
        assertEquals("Лампы", rows.get(1));
        assertEquals(Set.of("Лампа LED A60 10Вт E27", "Лампа LED свеча 7Вт E14"), new HashSet<>(rows.subList(2, rows.size())));
        // a file that cannot be written is not reported as created
        assertThrows(UncheckedIOException.class, () -> ApachePOIExcelWrite.createPrice(List.of(root), "no-such-folder/price.xlsx"));
    }

    /** C-0001 has its own MRC discount for PG-1 only; P-2001 (PG-2) takes the public one. */
    @Test
    public void mrcSwitchKeepsThePublicMrcDiscount() throws Exception {
        // The client is chosen through choseClient, as the clients list does, so the catalog's
        // prices are computed for C-0001.
        fx(() -> {
            for (Client c : ((ListView<Client>) lookup("#clientsListView")).getItems())
                if (c.getId().equals("C-0001")) ClientsController.choseClient(c);
            return null;
        });
        float chosen = pricemrc("P-2001");
        // 108 is the MRC price P-2001 gets from the public discount, since C-0001's own MRC
        // discount covers PG-1 only.
        assertEquals(108f, chosen, 0.01);
        fx(() -> {
            for (MenuItem i : ((MenuButton) lookup("#controllVision")).getItems())
                if (i.getText().equals("МРЦ")) { ((CheckMenuItem) i).setSelected(true); i.fire(); }
            return null;
        });
        settle();
        // Switching the МРЦ view on must leave P-2001's price where it was before the switch.
        assertEquals(chosen, pricemrc("P-2001"), 0.001);
    }

    private static float pricemrc(String id) throws Exception {
        // Clearing first makes the following select a real change, so the table is refilled with
        // the current prices.
        fx(() -> { ((TreeView<Groups>) lookup("#treeView")).getSelectionModel().clearSelection(); return null; });
        for (Products p : selectGroup("G-200")) if (p.getId().equals(id)) return p.getPricemrc();
        // -1 can never match a real price, so a missing product makes the assertion fail.
        return -1;
    }
}
