/*
 * Integration tests that run HibernateUtil against a SQLite file, database.sqlite, in the working
 * directory. The class setup deletes the file and rebuilds it through Main.createDatabase, so
 * every test shares one fresh database and one hibernate bean. Tests that save orders use distinct
 * client ids so that getOrders(client).get(0) is their own order.
 */
package com.talvilia;

import com.talvilia.SOAP.Security;
import com.talvilia.configure.ReadConf;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Db_info;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Orders;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Soglasheniya;
import com.talvilia.xml.ReaderXML;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class DatabaseTest {

    private static HibernateUtil hibernate;

    @BeforeClass
    public static void newDatabase() throws Exception {
        // The delete result is ignored; a missing file is fine.
        new File("database.sqlite").delete();
        Main.createDatabase();
        new Version();
        hibernate = (HibernateUtil) ReadConf.context.getBean("hibernate");
    }

    @Test
    public void newDatabaseIsUpgradedAndSettingsRead() throws Exception {
        // A newly created database is expected to report this schema version in its first info
        // row.
        assertEquals("v1.29", ((Db_info) hibernate.info().get(0)).getVersion());
        ReadConf rc = new ReadConf();
        assertTrue(rc.getConfiguration().getLimitRow() > 0);
        assertNotNull(rc.getConfigureProductTable());
        assertNotNull(rc.getBasketConf());
        assertNotNull(rc.getOrderSetConf());
        assertNotNull(rc.getSplitConf());
        assertTrue(rc.getSpreadConf().getHeader().length > 0);
    }

    @Test
    public void syncInsertsAreEncryptedOnlyWhereTheEntitiesDecrypt() throws Exception {
        // Rows go in through Security.encryptForDatabase; raw JDBC then shows the client's
        // workname stored as Security.encrypt of the plain text while clientsogl ids stay plain,
        // and getSoglasheniya returns the agreement readable.
        hibernate.updateDB(Security.encryptForDatabase("insert into client (id, workname) values ('C1','Ромашка')"));
        hibernate.updateDB(Security.encryptForDatabase("insert into clientsogl (id_client, id_sogl) values ('C1','G1')"));
        hibernate.updateDB(Security.encryptForDatabase(
                "insert into soglasheniya (nal, nds, delay, guid, tguid, name) values ('1','20','14','G1','T1','Договор 5')"));
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:database.sqlite")) {
            ResultSet rs = conn.createStatement().executeQuery("select workname from client where id = 'C1'");
            assertEquals(Security.encrypt("Ромашка"), rs.getString(1));
            rs = conn.createStatement().executeQuery("select id_sogl from clientsogl where id_client = 'C1'");
            assertEquals("G1", rs.getString(1));
        }
        List<Soglasheniya> list = hibernate.getSoglasheniya("C1");
        assertEquals(1, list.size());
        assertEquals("Договор 5", list.get(0).getName());
        assertEquals("14", list.get(0).getDelay());
        assertEquals("G1", list.get(0).getGuid());
    }

    /** A quote in a product's code or name, as the spreadsheet's lookups and the analog search take them. */
    @Test
    public void productLookupsTakeAQuote() throws Exception {
        // The quotes are doubled only inside the SQL literals; the lookups below receive a single
        // raw quote.
        hibernate.updateDB("insert into products (id, code, article, name) values ('Q1', 'AB''12', 'R-1', 'Розетка ''Легранд''')");
        hibernate.updateDB("insert into products (id, code, article, name) values ('Q2', 'AB13', 'R-2', 'Розетка Legrand')");
        hibernate.updateDB("insert into bindAnalog (id_product, id_analog) values ('Q1', 'R'), ('Q2', 'R')");
        assertEquals("Q1", hibernate.getProductByColumn("Розетка 'Легранд'", "name").getId());
        assertEquals("Q1", hibernate.getProductByColumn("AB'12", "code").getId());
        // Both products are bound to the same analog 'R', so the analog search for AB'12 is
        // expected to return both.
        assertEquals(Set.of("Q1", "Q2"), hibernate.getAnalogs("AB'12", false).stream().map(Products::getId).collect(Collectors.toSet()));
    }

    private static Orders savedOrder(String client, OrderingSet line) {
        // The order is saved with the status text "Предзаказ", one line, no Fasovka entries,
        // agreement G1, a sum of 20 and point "Склад".
        hibernate.saveOrder("Предзаказ", FXCollections.observableArrayList(line), FXCollections.observableArrayList(), client, "G1", 20f, "Склад", "", "");
        return hibernate.getOrders(client).get(0);
    }

    /** OrdersController's save of an edited order, to a delivery point with a quote in its name. */
    @Test
    public void editedOrderKeepsItsLines() throws Exception {
        hibernate.updateDB("insert into products (id, code, article, name) values ('Q3', 'AB14', 'R-3', 'Вилка')");
        // The line holds count 2 at price 10 with sum "20.0".
        OrderingSet line = new OrderingSet("Q3", "AB14", "R-3", "Вилка", "", "шт", 2, 10f, 10f, "20.0");
        Orders order = savedOrder("C2", line);
        // The delivery point name contains quotes, and the status is passed as text; the test
        // expects it back as status "2".
        hibernate.editOrder("К отправке", String.valueOf(order.getId()), FXCollections.observableArrayList(line), FXCollections.observableArrayList(),
                "", "", "Склад 'Север'", "G1");
        order = hibernate.getOrders("C2").get(0);
        assertEquals("Склад 'Север'", order.getTochka_id());
        assertEquals("2", order.getStatus());
        assertEquals(List.of("Q3"), hibernate.getOrders_product(order).stream().map(OrderingSet::getId).collect(Collectors.toList()));
    }

    /** A status change that fails (another connection still reading) leaves the shared session usable for the next one. */
    @Test
    public void failedStatusChangeLeavesTheSessionUsable() throws Exception {
        Orders order = savedOrder("C3", new OrderingSet("Q9", "", "", "", "", "", 1, 1f, 1f, "1.0"));
        // This connection keeps a read open while the first status change runs; that call's
        // outcome is not asserted. Only the second change, after the reader closes, must succeed.
        try (Connection reader = DriverManager.getConnection("jdbc:sqlite:database.sqlite")) {
            reader.createStatement().executeQuery("select * from spreadConf").next();
            hibernate.updateStatusOrder("3", String.valueOf(order.getId()));
        }
        hibernate.updateStatusOrder("2", String.valueOf(order.getId()));
        assertEquals("2", hibernate.getOrders("C3").get(0).getStatus());
    }

    /** The XML settings reader on a first start, with no conf folder. */
    @Test
    public void xmlSettingsReaderWritesTheMissingFiles() throws Exception {
        File conf = new File("conf");
        // listFiles is not recursive, so only plain files in conf are removed before the folder
        // itself is deleted.
        if (conf.exists()) for (File f : conf.listFiles()) f.delete();
        conf.delete();
        ReaderXML reader = new ReaderXML();
        // Reading the settings with no conf folder is expected to recreate orderSetConf.xml along
        // the way.
        assertNotNull(reader.getSplitConf());
        assertTrue(new File("conf/orderSetConf.xml").exists());
    }
}
