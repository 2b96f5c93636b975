package com.talvilia;

import com.talvilia.SOAP.Security;
import com.talvilia.configure.ReadConf;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Db_info;
import com.talvilia.hibernate.entitys.Soglasheniya;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class DatabaseTest {

    private static HibernateUtil hibernate;

    @BeforeClass
    public static void newDatabase() throws Exception {
        new File("database.sqlite").delete();
        Main.createDatabase();
        new Version();
        hibernate = (HibernateUtil) ReadConf.context.getBean("hibernate");
    }

    @Test
    public void newDatabaseIsUpgradedAndSettingsRead() throws Exception {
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
}
