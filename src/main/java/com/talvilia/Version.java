/*
 * Brings a local database schema up to the version the application expects, by comparing the
 * version stored in the database with a hard-coded target and running a chain of migration steps.
 * The Spring context and the hibernate bean it supplies are created once, when the class is first
 * initialized, and every step goes through that bean's updateDB. Constructing an instance performs
 * the check and any migration, while getVersion only reports the target string. Each step matches
 * one stored version, issues its schema and seed statements, records the next version in db_info
 * and updates a local variable, so the following step sees it and an old database climbs through
 * every later step in one pass.
 */
package com.talvilia;

import com.talvilia.SOAP.Security;
import com.talvilia.fxmlControllers.MainController;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.hibernate.entitys.Pricetype;
import com.talvilia.http.HardwareInfo;

import java.sql.Date;
import java.util.logging.Logger;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Version {
    /**
     * Target schema version; the constructor does nothing once the stored version equals exactly
     * this string. It has to equal the version written by the last step below, or a database that
     * reaches that version still differs, and the chain is walked on every start without any step
     * matching. The v0.99 step also copies this value into auth.version.
     */
    private static String version = "v1.29";
    /**
     * Built during class initialization from SpringDI.xml on the classpath, so the first use of
     * Version, even a call to getVersion, loads the whole context; a missing or broken file
     * surfaces as a failure to initialize this class.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    /**
     * Looked up by the bean name "hibernate" and cast, so the bean defined under that name must be
     * a HibernateUtil or the cast fails during class initialization. Every read and migration
     * statement below goes through this one shared instance.
     */
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    /**
     * The logger is named after MainController, so migration messages appear under that
     * controller's logger name and its logging configuration.
     */
    private static Logger log = Logger.getLogger(MainController.class.getName());

    /**
     * Reads no database, but because it is a static method, calling it still triggers the static
     * initialization above.
     */
    public static String getVersion() {
        return version;
    }

    /**
     * Migration runs as a side effect of construction, so each new Version() repeats the check;
     * once the stored version equals the target, later constructions only read and log it.
     */
    public Version(){

        // The starting point is the version of the first element returned by hibernate.info().
        // Every step records progress with an update on db_info that has no WHERE clause, so all
        // rows of that table carry the same new version.
        String dbVersion = hibernate.info().get(0).getVersion();
        log.info("Database version - "+dbVersion);

        // The steps are separate if blocks, not an else-if chain, and each ends by reassigning
        // dbVersion, so a database at v0.71 passes through every block in order and ends at v1.29
        // within one call. A stored value that no block names, including one newer than the
        // target, matches nothing and leaves the database untouched without an error.
        if (!dbVersion.equals(version)) {
            // Oldest version this chain accepts; a database holding any earlier value is left as
            // it is.
            if (dbVersion.equals("v0.71")) {
                hibernate.updateDB("create index products_index_lowername on products (lowername, group_id)");
                // In this and most later steps the db_info write is issued after the step's schema
                // statements, so a step's new version is recorded only once its statements have
                // been sent.
                hibernate.updateDB("update db_info set version ='v0.73'");
                log.info("Update database version to v0.73");
                // Updating the local copy is what lets the next block match; db_info is not read
                // again during this call.
                dbVersion = "v0.73";
            }
            if (dbVersion.equals("v0.73")) {
                // Existing client rows get NULL balance because the column has no default, and
                // documents starts empty with its own autoincrement id.
                hibernate.updateDB("ALTER TABLE client ADD COLUMN balance float");
                hibernate.updateDB("CREATE TABLE `documents` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT,`cid` TEXT, `oprt` TEXT, `sum` NUMERIC, `date` TEXT )");
                hibernate.updateDB("update db_info set version ='v0.75'");
                log.info("Update database version to v0.75");
                dbVersion = "v0.75";
            }
            if (dbVersion.equals("v0.75")) {
                hibernate.updateDB("ALTER TABLE auth ADD COLUMN hexstring text");
                // Every auth row gets the HardwareInfo.getMotherboardSerial() result of the
                // machine running the migration, joined into the SQL text; the v0.99 step later
                // rewrites this value through Security.encrypt.
                hibernate.updateDB("update auth set hexstring = '"+ HardwareInfo.getMotherboardSerial()+"'");
                hibernate.updateDB("update db_info set version ='v0.79'");
                log.info("Update database version to v0.79");
                dbVersion = "v0.79";
            }
            if (dbVersion.equals("v0.79")) {
                // price_level starts empty, and its three TEXT columns carry no key or index.
                hibernate.updateDB("CREATE TABLE `price_level` (`cid` TEXT, `pgid` TEXT, `sid` TEXT);");
                hibernate.updateDB("update db_info set version ='v0.84'");
                log.info("Update database version to v0.84");
                dbVersion = "v0.84";
            }
            if (dbVersion.equals("v0.84")) {
                // Blanks last_sinc for every auth row; the v1.25 step later overwrites it with
                // 'catalog'.
                hibernate.updateDB("update auth set last_sinc=''");
                hibernate.updateDB("update db_info set version ='v0.85'");
                log.info("Update database version to v0.85");
                dbVersion = "v0.85";
            }
            if (dbVersion.equals("v0.85")) {
                // Creates pricetype and prices, then adds a pid column to four tables this step
                // does not create, so those tables must already exist.
                hibernate.updateDB("CREATE TABLE pricetype ( id varchar(55), name varchar(150))");
                hibernate.updateDB("create table prices ( tid varchar(55), pid varchar(55), price float)");
                hibernate.updateDB("alter table tempskidka add column pid varchar(55)");
                hibernate.updateDB("alter table clientgrp add column pid varchar(55)");
                hibernate.updateDB("alter table clientpgid add column pid varchar(55)");
                hibernate.updateDB("alter table clienttid add column pid varchar(55)");
                hibernate.updateDB("update db_info set version ='v0.96'");
                log.info("Update database version to v0.96");
                dbVersion = "v0.96";
            }
            if (dbVersion.equals("v0.96")) {
                hibernate.updateDB("CREATE TABLE information ( text text, id TEXT )");
                hibernate.updateDB("update db_info set version ='v0.99'");
                log.info("Update database version to v0.99");
                dbVersion = "v0.99";
            }
            if (dbVersion.equals("v0.99")) {
                // dbVersion is advanced at the top here, unlike in the other blocks, so the
                // auth.dbversion update below stores v1.00. auth.version receives the target from
                // the version field instead, for example v1.29, not this step's number.
                dbVersion = "v1.00";
                hibernate.updateDB("alter table auth add column version varchar(32)");
                hibernate.updateDB("alter table auth add column dbversion varchar(32)");
                hibernate.updateDB("update auth set version = '" + version + "'");
                hibernate.updateDB("update auth set dbversion = '" + dbVersion + "'");
                // db_info is set to v1.00 before the loops below, so the rewrite of pricetype and
                // auth values belongs to this single pass. A later run sees v1.00 and never
                // repeats it, which keeps each value from going through Security.encrypt twice.
                hibernate.updateDB("update db_info set version ='v1.00'");

                // Reads every pricetype through getPricetypeAll and writes back the
                // Security.encrypt result of its name, matching the row by its quoted text id.
                for (Pricetype p : hibernate.getPricetypeAll()) {
                    hibernate.updateDB("update pricetype set name = '" + Security.encrypt(p.getName()) + "' where id = '" + p.getId() + "'");
                }

                // Each auth row gets two updates, for uid and for hexstring, matched by its
                // unquoted id. hexstring holds the serial written in the v0.75 step, which the
                // block order runs first on an older database.
                for (Auth a : hibernate.getAuthList()) {
                    hibernate.updateDB("update auth set uid = '" + Security.encrypt(a.getUid()) + "' where id = " + a.getId());
                    hibernate.updateDB("update auth set hexstring = '" + Security.encrypt(a.getHexstring()) + "' where id = " + a.getId());
                }


                // Logged only after all rewrites; it shows v1.00 because dbVersion was changed at
                // the top of the block.
                log.info("Update database version to " + dbVersion);
            }

            if (dbVersion.equals("v1.00")) {
                // Columns added here have no defaults, so existing products and orders rows get
                // NULL in them.
                hibernate.updateDB("alter table products add column unit varchar(32)");
                hibernate.updateDB("alter table products add column pricedata varchar(32)");
                hibernate.updateDB("alter table products add column vendorstock int");
                hibernate.updateDB("alter table orders add column specification varchar(255)");
                hibernate.updateDB("update db_info set version ='v1.04'");
                log.info("Update database version to v1.04");
                dbVersion = "v1.04";
            }
            if (dbVersion.equals("v1.04")) {
                // basket is created without author or addDate; the v1.28 step adds those two
                // columns, so this block must run before that one.
                hibernate.updateDB("create table basket (id_product varchar(255),id_client varchar(255), count int, price numeric)");
                hibernate.updateDB("update db_info set version ='v1.06'");
                log.info("Update database version to v1.06");
                dbVersion = "v1.06";
            }

            if (dbVersion.equals("v1.06")) {
                hibernate.updateDB("alter table auth add column osversion varchar(255)");
                // Stores the HardwareInfo.getOS() value of the migrating machine in every auth
                // row; the stars table starts empty.
                hibernate.updateDB("update auth set osversion='"+HardwareInfo.getOS()+"'");
                hibernate.updateDB("CREATE TABLE stars ( id_product TEXT )");
                hibernate.updateDB("update db_info set version ='v1.1'");
                log.info("Update database version to v1.1");
                dbVersion = "v1.1";
            }

            if (dbVersion.equals("v1.1")) {
                // defaultConfigurationOrder is created empty, and this step seeds no default row.
                hibernate.updateDB("CREATE TABLE defaultConfigurationOrder (id_client TEXT, id_coming TEXT, id_access TEXT)");
                hibernate.updateDB("update db_info set version ='v1.16'");
                log.info("Update database version to v1.16");
                dbVersion = "v1.16";
            }

            if (dbVersion.equals("v1.16")) {
                // groups gains three counter columns, which are NULL for existing groups.
                hibernate.updateDB("alter table groups add column hitsCount int");
                hibernate.updateDB("alter table groups add column actionsCount int");
                hibernate.updateDB("alter table groups add column newsCount int");
                hibernate.updateDB("update db_info set version ='v1.18'");
                log.info("Update database version to v1.18");
                dbVersion = "v1.18";
            }

            if (dbVersion.equals("v1.18")) {
                // photo uses an autoincrement id, so ids are assigned by the database and not
                // passed in by inserts.
                hibernate.updateDB("create table photo (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, fileName VARCHAR(255), filehash VARCHAR(255), fileSize int)");
                hibernate.updateDB("update db_info set version ='v1.22'");
                log.info("Update database version to v1.22");
                dbVersion = "v1.22";
            }

            if (dbVersion.equals("v1.22")) {
                // looked gets exactly one row, set to 0. Later steps reset it with an UPDATE that
                // has no WHERE clause, which only has an effect because this row exists; an UPDATE
                // on an empty table changes nothing.
                hibernate.updateDB("create table looked (looked INTEGER)");
                hibernate.updateDB("create table versionInfo (version varchar(32), href varchar(255), date varchar(32))");
                hibernate.updateDB("create table systemInfo (id integer, href varchar(255), name varchar(255))");
                hibernate.updateDB("insert into looked(looked) values (0)");
                // Each href is built from the talvilia.server system property, with a built-in
                // host when the property is unset. The stored links therefore depend on the JVM
                // settings at migration time, and nothing in this class rewrites them later.
                hibernate.updateDB("insert into versionInfo(version,href,date) values ('1.22','http://" + System.getProperty("talvilia.server", "media.vendor.example") + "/terminal/updates/1.22/index.htm','2017.12.06')");
                hibernate.updateDB("insert into versionInfo(version,href,date) values ('1.23','http://" + System.getProperty("talvilia.server", "media.vendor.example") + "/terminal/updates/1.23/index.htm','2017.12.11')");
                hibernate.updateDB("insert into versionInfo(version,href,date) values ('1.24','http://" + System.getProperty("talvilia.server", "media.vendor.example") + "/terminal/updates/1.24/index.htm','2018.01.02')");
                // systemInfo ids go in steps of ten, from 10 to 40, one for each of the four help
                // entries, and each name is stored as written.
                hibernate.updateDB("insert into systemInfo(id, href,name) values (10, 'http://" + System.getProperty("talvilia.server", "media.vendor.example") + "/terminal/help/search/index.htm','Найти товар')");
                hibernate.updateDB("insert into systemInfo(id, href,name) values (20, 'http://" + System.getProperty("talvilia.server", "media.vendor.example") + "/terminal/help/info/index.htm','Информация о товаре')");
                hibernate.updateDB("insert into systemInfo(id, href,name) values (30, 'http://" + System.getProperty("talvilia.server", "media.vendor.example") + "/terminal/help/import/index.htm','Загрузить из 1С или Excel')");
                hibernate.updateDB("insert into systemInfo(id, href,name) values (40, 'http://" + System.getProperty("talvilia.server", "media.vendor.example") + "/terminal/help/basket/index.htm','Подбор товаров')");
                hibernate.updateDB("update db_info set version ='v1.24'");
                log.info("Update database version to v1.24");
                dbVersion = "v1.24";
            }

            if (dbVersion.equals("v1.24")) {
                // basketConf holds one seeded row. The eight values in the insert below follow the
                // order of its eight column names, so codeCol gets 90, nameCol 150 and
                // manufacturerCol 100.
                hibernate.updateDB("create table basketConf(\n" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, codeCol int,\n" +
                        "articleCol int,\n" +
                        "nameCol int,\n" +
                        "manufacturerCol int,\n" +
                        "unitCol int,\n" +
                        "countCol int,\n" +
                        "priceCol int,\n" +
                        "sumCol int\n" +
                        ")");

                hibernate.updateDB("insert into basketConf(\n" +
                        "codeCol,\n" +
                        "articleCol,\n" +
                        "nameCol,\n" +
                        "manufacturerCol,\n" +
                        "unitCol,\n" +
                        "countCol,\n" +
                        "priceCol,\n" +
                        "sumCol) values (\n" +
                        "90,\n" +
                        "90,\n" +
                        "150,\n" +
                        "100,\n" +
                        "90,\n" +
                        "90,\n" +
                        "90,\n" +
                        "90)");

                // configuration is seeded with one row: both blob flags 0, limitRow 1000, an empty
                // lastUser and database 'ib_ut'. The v1.28 step later adds two more columns and
                // fills them on this row.
                hibernate.updateDB("create table configuration(\n" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, osk blob,\n" +
                        "coverGroups blob,\n" +
                        "limitRow int,\n" +
                        "lastUser varchar(120),\n" +
                        "database varchar(32)\n" +
                        ")");

                hibernate.updateDB("insert into configuration(\n" +
                        "osk,\n" +
                        "coverGroups,\n" +
                        "limitRow,\n" +
                        "lastUser,\n" +
                        "database) values (\n" +
                        "0,\n" +
                        "0,\n" +
                        "1000,\n" +
                        "'',\n" +
                        "'ib_ut'\n" +
                        ")");

                // Each of the sixteen product columns gets a width int and a visible blob; the
                // insert that follows writes the visible flags as 0 or 1.
                hibernate.updateDB("create table configureProductTable(\n" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, codeColWidth int,\n" +
                        "articleColWidth int,\n" +
                        "nameColWidth int,\n" +
                        "manufacturerColWidth int,\n" +
                        "kolvo_nalColWidth int,\n" +
                        "kolvo_beznalColWidth int,\n" +
                        "priceColWidth int,\n" +
                        "priceClColWidth int,\n" +
                        "priceMRCColWidth int,\n" +
                        "saleColWidth int,\n" +
                        "commentColWidth int,\n" +
                        "holdColWidth int,\n" +
                        "transitColWidth int,\n" +
                        "vendorstockColWidth int,\n" +
                        "unitColWidth int,\n" +
                        "pricedataColWidth int,\n" +

                        "codeColVisible blob,\n" +
                        "articleColVisible blob,\n" +
                        "nameColVisible blob,\n" +
                        "manufacturerColVisible blob,\n" +
                        "kolvo_nalColVisible blob,\n" +
                        "kolvo_beznalColVisible blob,\n" +
                        "priceColVisible blob,\n" +
                        "priceClColVisible blob,\n" +
                        "priceMRCColVisible blob,\n" +
                        "saleColVisible blob,\n" +
                        "commentColVisible blob,\n" +
                        "holdColVisible blob,\n" +
                        "transitColVisible blob,\n" +
                        "vendorstockColVisible blob,\n" +
                        "unitColVisible blob,\n" +
                        "pricedataColVisible blob\n" +
                        ")");


                // Columns are listed as width, visible pairs, and the 32 values keep the same
                // pairing: codeColWidth 90 with codeColVisible 1, nameColWidth 235 with visible 1,
                // manufacturerColWidth 110 with visible 0. Any change has to keep both lists in
                // step, because a shift by one would put a width into a visible flag.
                hibernate.updateDB("insert into configureProductTable(\n" +
                        "codeColWidth,\n" +
                        "codeColVisible,\n" +
                        "articleColWidth,\n" +
                        "articleColVisible,\n" +
                        "nameColWidth,\n" +
                        "nameColVisible,\n" +
                        "manufacturerColWidth,\n" +
                        "manufacturerColVisible,\n" +
                        "kolvo_nalColWidth,\n" +
                        "kolvo_nalColVisible,\n" +
                        "kolvo_beznalColWidth,\n" +
                        "kolvo_beznalColVisible,\n" +
                        "priceColWidth,\n" +
                        "priceColVisible,\n" +
                        "priceClColWidth,\n" +
                        "priceClColVisible,\n" +
                        "priceMRCColWidth,\n" +
                        "priceMRCColVisible,\n" +
                        "saleColWidth,\n" +
                        "saleColVisible,\n" +
                        "commentColWidth,\n" +
                        "commentColVisible,\n" +
                        "holdColWidth,\n" +
                        "holdColVisible,\n" +
                        "transitColWidth,\n" +
                        "transitColVisible,\n" +
                        "vendorstockColWidth,\n" +
                        "vendorstockColVisible,\n" +
                        "unitColWidth,\n" +
                        "unitColVisible,\n" +
                        "pricedataColWidth,\n" +
                        "pricedataColVisible\n" +
                        ") values (\n" +
                        "90,\n" +
                        "1,\n" +
                        "90,\n" +
                        "1,\n" +
                        "235,\n" +
                        "1,\n" +
                        "110,\n" +
                        "0,\n" +
                        "55,\n" +
                        "0,\n" +
                        "55,\n" +
                        "1,\n" +
                        "55,\n" +
                        "0,\n" +
                        "55,\n" +
                        "1,\n" +
                        "55,\n" +
                        "0,\n" +
                        "75,\n" +
                        "0,\n" +
                        "25,\n" +
                        "1,\n" +
                        "25,\n" +
                        "1,\n" +
                        "70,\n" +
                        "1,\n" +
                        "110,\n" +
                        "1,\n" +
                        "60,\n" +
                        "1,\n" +
                        "80,\n" +
                        "1\n" +
                        ")");

                hibernate.updateDB("create table orderSetConf(\n" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, codeCol int,\n" +
                        "articleCol int,\n" +
                        "nameCol int,\n" +
                        "manufacturerCol int,\n" +
                        "countCol int,\n" +
                        "priceCol int,\n" +
                        "sumCol int\n" +
                        ")");

                // orderSetConf has basketConf's columns without unitCol: seven values for seven
                // columns, with nameCol at 150 and manufacturerCol at 100.
                hibernate.updateDB("insert into orderSetConf(\n" +
                        "codeCol,\n" +
                        "articleCol,\n" +
                        "nameCol,\n" +
                        "manufacturerCol,\n" +
                        "countCol,\n" +
                        "priceCol,\n" +
                        "sumCol) values (\n" +
                        "90,\n" +
                        "90,\n" +
                        "150,\n" +
                        "100,\n" +
                        "90,\n" +
                        "90,\n" +
                        "90)");

                hibernate.updateDB("create table splitConf(\n" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, catalogSpread numeric,\n" +
                        "orderSpread numeric\n" +
                        ")");
                // The single splitConf row seeds both catalogSpread and orderSpread with 0.3.
                hibernate.updateDB("insert into splitConf(\n" +
                        "catalogSpread,\n" +
                        "orderSpread\n" +
                        ") values (\n" +
                        "0.3,\n" +
                        "0.3)");

                hibernate.updateDB("create table spreadConf(\n" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, header varchar(120)\n" +
                        ")");
                // Thirteen header rows are inserted one at a time. Through the autoincrement id
                // they are numbered in insert order, so moving or dropping one shifts the id of
                // every later header.
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Выбор'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'И'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Код'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Артикул'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Номенклатура'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Производитель'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Ед. изм.'\n" +
                        ")\n");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Прайс'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Запр. цена'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Наличие'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Транзит'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'У произв.'\n" +
                        ")");
                hibernate.updateDB("insert into spreadConf(\n" +
                        "header\n" +
                        ") values (\n" +
                        "'Количество'\n" +
                        ")");


                // synonym and bindAnalog are created empty, with no keys.
                hibernate.updateDB("create table synonym (\n" +
                        "word varchar(255),\n" +
                        "swap varchar(255)\n" +
                        ")");

                hibernate.updateDB("create table bindAnalog (\n" +
                        "id_product varchar(255),\n" +
                        "id_analog varchar(255)\n" +
                        ")");

                // Resets the single looked row to 0; the same reset ends the v1.25, v1.27 and
                // v1.28 steps.
                hibernate.updateDB("update looked set looked = 0");
                hibernate.updateDB("update db_info set version ='v1.25'");
                log.info("Update database version to v1.25");
                dbVersion = "v1.25";
            }

            if (dbVersion.equals("v1.25")) {
                // The eight etim tables are created empty. Their column types and backtick quoting
                // are passed to updateDB as written, and none of them declares a primary key.
                hibernate.updateDB("CREATE TABLE `etimartclass` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `ARTCLASSID` varchar(255),\n" +
                        "  `ARTGROUPID` varchar(255),\n" +
                        "  `ARCLASSDESC` varchar(255),\n" +
                        "  `ARCLASSDESC_TRN` varchar(255),\n" +
                        "  `ARCLASSDESC_RU` varchar(80),\n" +
                        "  `ARCLASSDESC_DE` varchar(80),\n" +
                        "  `ARTCLASSVERSION` float,\n" +
                        "  `ARTCLASSVERSIONDATE` datetime,\n" +
                        "  `SECTIONID` int(11),\n" +
                        "  `NOTE_RU` text,\n" +
                        "  `UPDATED_RAEC` tinyint(1) DEFAULT '0',\n" +
                        "  `AUTO_FORMULA` text,\n" +
                        "  `AUTO_FORMULA_DATE` timestamp NULL DEFAULT NULL,\n" +
                        "  `AUTO_YANDEX_FORMULA` text,\n" +
                        "  `AUTO_YANDEX_FORMULA_DATE` timestamp NULL DEFAULT NULL,\n" +
                        "  `FEATURE_COUNT` tinyint(3)  DEFAULT '0',\n" +
                        "  `FEATURE_STAT_COUNT` tinyint(3)  DEFAULT '0',\n" +
                        "  `FEATURE_REQUIRED_COUNT` tinyint(3)  DEFAULT '0',\n" +
                        "  `DATE_MODIFIED` timestamp,\n" +
                        "  `FEATURE_GOLD_COUNT` int(11) DEFAULT NULL\n" +
                        ")");


                hibernate.updateDB("CREATE TABLE `etimartclassfeaturemap` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `ARTCLASSID` varchar(255),\n" +
                        "  `FEATUREID` varchar(255),\n" +
                        "  `FEATURETYPE` varchar(1),\n" +
                        "  `UNITOFMEASID` varchar(255),\n" +
                        "  `ISETIMFEATURE` tinyint(1) DEFAULT '1',\n" +
                        "  `ISCUSTOMFEATURE` tinyint(1) DEFAULT '0',\n" +
                        "  `DESCRIPTION` text,\n" +
                        "  `SORTNR` int(11),\n" +
                        "  `ANNOTATION` text,\n" +
                        "  `CALLBACK` text,\n" +
                        "  `REQUIRED` tinyint(3)  DEFAULT '0',\n" +
                        "  `MSTATUS` tinyint(11) DEFAULT '0',\n" +
                        "  `DATE_MODIFIED` timestamp,\n" +
                        "  `GOLD` tinyint(1) DEFAULT '0'\n" +
                        ")");

                hibernate.updateDB("CREATE TABLE `etimartclassfeaturevaluemap` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `ARTCLASSFEATURENR` int(11),\n" +
                        "  `VALUEID` varchar(255),\n" +
                        "  `ISCUSTOMFEATURE` tinyint(1) DEFAULT '0',\n" +
                        "  `SORTNR` int(11),\n" +
                        "  `DATE_MODIFIED` timestamp\n" +
                        ")");

                hibernate.updateDB("CREATE TABLE `etimartgroup` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `ARTGROUPID` varchar(255),\n" +
                        "  `GROUPDESC` varchar(255),\n" +
                        "  `GROUPDESC_TRN` varchar(255),\n" +
                        "  `GROUPDESC_RU` varchar(80),\n" +
                        "  `GROUPDESC_DE` varchar(80),\n" +
                        "  `COMPANYDESC` varchar(255),\n" +
                        "  `demo_show` varchar(1),\n" +
                        "  `DATE_MODIFIED` timestamp\n" +
                        ")");

                hibernate.updateDB("CREATE TABLE `etimfeature` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `FEATUREID` varchar(255),\n" +
                        "  `FEATUREDESC` varchar(255),\n" +
                        "  `FEATUREDESC_RU` varchar(80),\n" +
                        "  `FEATUREDESC_DE` varchar(80),\n" +
                        "  `FEATURETYPE` varchar(1),\n" +
                        "  `GLOBAL_SORT` int(10)  DEFAULT '500',\n" +
                        "  `SEARCH_SECTION` int(1) DEFAULT '0',\n" +
                        "  `SEARCH_SUBSECTION` int(1) DEFAULT '0',\n" +
                        "  `SEARCH_CLASS` int(1) DEFAULT '1',\n" +
                        "  `DATE_MODIFIED` timestamp\n" +
                        ")");

                hibernate.updateDB("CREATE TABLE `etimsynonym` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `ARTCLASSID` varchar(255),\n" +
                        "  `CLASSSYNONYM` varchar(255),\n" +
                        "  `isRaec` tinyint(1) DEFAULT '0'\n" +
                        ")");

                hibernate.updateDB("CREATE TABLE `etimunit` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `UNITOFMEASID` varchar(255),\n" +
                        "  `UNITDESC` varchar(255),\n" +
                        "  `UNITDESC_RU` varchar(255),\n" +
                        "  `DATE_MODIFIED` timestamp\n" +
                        ")");

                hibernate.updateDB("CREATE TABLE `etimvalue` (\n" +
                        "  `ID` int(11) ,\n" +
                        "  `VALUEID` varchar(255),\n" +
                        "  `VALUEDESC` varchar(255),\n" +
                        "  `VALUEDESC_RU` varchar(255),\n" +
                        "  `VALUEDESC_DE` varchar(255),\n" +
                        "  `DATE_MODIFIED` timestamp\n" +
                        ")");

                hibernate.updateDB("CREATE TABLE `etimfeaturemap` (\n" +
                        "  `PRODUCT_ID` varchar(255),\n" +
                        "  `FEATUREID` varchar(255),\n" +
                        "  `VAL` VARCHAR(255)\n " +
                        ")");

                // products gains classid here and brand below, and both are NULL for existing
                // rows.
                hibernate.updateDB("ALTER TABLE products ADD COLUMN classid varchar(255)");
                // Overwrites last_sinc for every auth row with the literal 'catalog', replacing
                // the blank set in the v0.84 step.
                hibernate.updateDB("update auth set last_sinc = 'catalog'");

                hibernate.updateDB("ALTER TABLE products ADD COLUMN brand int");
                // brands uses single-quoted names for the table and its columns, passed to
                // updateDB unchanged, and starts empty.
                hibernate.updateDB("CREATE TABLE 'brands' (\n" +
                        "  'id' varchar(255),\n" +
                        "  'name' varchar(255)\n " +
                        ")");


                // Every auth row gets the same role value: the Security.encrypt result of the
                // string client_role, computed once before the statement is sent.
                hibernate.updateDB("update auth set role='" + Security.encrypt("client_role") + "'");

                hibernate.updateDB("alter table auth\n" +
                        "add column last_sinc_catalog varchar(32)");
                // java.sql.Date prints as yyyy-mm-dd, so last_sinc_catalog receives the migrating
                // machine's current day in that form, with no time of day.
                hibernate.updateDB("update auth set last_sinc_catalog='" + new Date(System.currentTimeMillis()) + "'");
                hibernate.updateDB("update looked set looked = 0");
                // This step moves from v1.25 straight to v1.27. No block names v1.26, so a
                // database holding that value would match nothing in the chain.
                hibernate.updateDB("update db_info set version ='v1.27'");
                log.info("Update database version to v1.27");
                dbVersion = "v1.27";
            }

            if (dbVersion.equals("v1.27")) {

                // fuel keeps all five of its fields, including the kilometre readings, as varchar
                // text.
                hibernate.updateDB("create table fuel (\n" +
                        "address varchar(255),\n" +
                        "start_km varchar(255),\n" +
                        "finish_km varchar(255),\n" +
                        "fueled varchar(255),\n" +
                        "type varchar(255)\n" +
                        ")");

                hibernate.updateDB("create table contactfaces (\n" +
                        "client_id varchar(255),\n" +
                        "post varchar(255),\n" +
                        "fio varchar(255),\n" +
                        "contact varchar(255),\n" +
                        "birthday varchar(255),\n" +
                        "ordering int\n" +
                        ")");

                // fuel is seeded with one row of empty strings, while contactfaces starts empty.
                hibernate.updateDB("insert into fuel(address, start_km, finish_km, fueled, type) values ('','','','','')");

                hibernate.updateDB("update looked set looked = 0");
                hibernate.updateDB("update db_info set version ='v1.28'");
                log.info("Update database version to v1.28");
                dbVersion = "v1.28";
            }

            if (dbVersion.equals("v1.28")) {

                // basket gains author and addDate as text; basketFacets, created below, is given
                // the same two columns from the start.
                hibernate.updateDB("alter table basket \n" +
                        "add column author varchar(255)");

                hibernate.updateDB("alter table basket \n" +
                        "add column addDate varchar(255)");

                hibernate.updateDB("alter table configuration\n" +
                        "add column author varchar(255)");

                // allAuthorClear is declared boolean, and the update further down stores 0 in it.
                hibernate.updateDB("alter table configuration\n" +
                        "add column allAuthorClear boolean");

                // statusOfShipment starts empty and declares no key.
                hibernate.updateDB("CREATE TABLE statusOfShipment ( guid varchar(255), product_id varchar(55), accessCount int, accessPrice float, shipped int, ships int, orderManuf int, dateManuf varchar(255))");

                // The table name is in double quotes, which marks it as an identifier and keeps
                // its mixed case.
                hibernate.updateDB("CREATE TABLE \"basketFacets\" ( \n" +
                        "id_product varchar(255),\n" +
                        "id_client varchar(255),\n" +
                        "kol INTEGER,\n" +
                        "kratno NUMERIC,\n" +
                        "author varchar(255),\n" +
                        "addDate varchar(255))");

                // Fills the two new configuration columns on existing rows, 0 and an empty author,
                // so the row seeded in the v1.24 step is not left with NULL in them.
                hibernate.updateDB("update configuration set allAuthorClear = 0");
                hibernate.updateDB("update configuration set author = ''");

                hibernate.updateDB("update looked set looked = 0");
                // Last step: its target equals the version field, so the next construction reads
                // v1.29 and skips the chain. A new step goes after this block, matching v1.29, and
                // the version field then has to change to that step's target.
                hibernate.updateDB("update db_info set version ='v1.29'");
                log.info("Update database version to v1.29");
                dbVersion = "v1.29";
            }
        }
    }

}
