/*
 * Persists configuration objects through the shared Main.hibernate helper instead of to XML files.
 * writeFile hands an entity straight to it. writeSpread replaces the spreadConf rows with one row
 * per header entry. writeConfiguration updates the configuration columns with an SQL statement
 * built as a string.
 */
package com.talvilia.xml;

import com.fasterxml.jackson.xml.XmlMapper;
import com.talvilia.Main;
import com.talvilia.xml.entity.Configuration;
import com.talvilia.xml.entity.SpreadConf;

import java.util.Arrays;
import java.util.Objects;

public class WriterXML {
    private static XmlMapper xmlMapper = new XmlMapper();

    // Stores the object through Hibernate; the path is not used.
    public static void writeFile(String path, Object obj) {
        Main.hibernate.updateObj(obj);
    }

    public static void writeSpread(SpreadConf spreadConf) {
        // Clears the table first so it ends up holding only the current headers; a header array of
        // {"A","B"} leaves exactly two rows.
        Main.hibernate.updateDB("delete from spreadConf");
        // Single quotes are doubled so the value stays inside its SQL literal, turning O'Neil into
        // 'O''Neil'; a null entry is stored as the text "null".
        Arrays.stream(spreadConf.getHeader()).forEach(e -> Main.hibernate.updateDB("insert into spreadConf(\n" +
                "header\n" +
                ") values (\n" +
                "'" + String.valueOf(e).replace("'", "''") + "'\n" +
                ")"));
    }

    public static void writeConfiguration(Configuration configuration) {
        // Booleans become 1 or 0, and null strings become empty strings. The statement has no
        // WHERE clause, so every row in configuration receives these values.
        Main.hibernate.updateDB("update configuration set osk=" + (configuration.isOsk()?1:0) + ", coverGroups=" + (configuration.isCoverGroups()?1:0) +
                ", limitRow=" + configuration.getLimitRow() + ", lastUser='" + Objects.toString(configuration.getLastUser(), "").replace("'", "''") + "', database='" +
                Objects.toString(configuration.getDatabase(), "").replace("'", "''") + "', author='" + Objects.toString(configuration.getAuthor(), "").replace("'", "''") +"', allAuthorClear=" + (configuration.isAllAuthorClear()?1:0));
    }
}
