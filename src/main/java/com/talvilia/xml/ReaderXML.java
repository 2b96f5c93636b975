/*
 * Loads six configuration objects, one per XML file under the relative conf directory, which
 * resolves against the process working directory. All loading happens once, in the constructor,
 * and the getters then return the stored objects. For each file, a missing file is first created
 * by serializing a default-constructed object, then read back as text and deserialized with the
 * shared XmlMapper. Any I/O or parse failure propagates out of the constructor, so no partly
 * loaded reader is ever returned.
 */
package com.talvilia.xml;

import com.fasterxml.jackson.xml.XmlMapper;
import com.talvilia.xml.entity.BasketConf;
import com.talvilia.xml.entity.Configuration;
import com.talvilia.xml.entity.ConfigureProductTable;
import com.talvilia.xml.entity.OrderSetConf;
import com.talvilia.xml.entity.SplitConf;
import com.talvilia.xml.entity.SpreadConf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.stream.XMLStreamException;

public class ReaderXML {
    /**
     * One mapper instance is used both to write the missing defaults and to parse every file.
     */
    private XmlMapper xmlMapper = new XmlMapper();
    private Configuration configuration;
    private ConfigureProductTable configureProductTable;
    private SpreadConf spreadConf;
    private SplitConf splitConf;
    private BasketConf basketConf;
    private OrderSetConf orderSetConf;

    /**
     * Files are handled in a fixed order, and an exception on any file stops the loading of the
     * files that follow it.
     */
    public ReaderXML() throws IOException, XMLStreamException {
        File inputFile = new File("conf/configuration.xml");
        // Creates conf first so the default files below can be written; one call covers all six
        // files, because they share this directory.
        inputFile.getParentFile().mkdirs();
        // After this step the file always exists, so the read below only fails on I/O or bad XML
        // content.
        if (!inputFile.exists()) xmlMapper.writeValue(inputFile, new Configuration());
        String xml = inputStreamToString(new FileInputStream(inputFile));
        configuration = xmlMapper.readValue(xml, Configuration.class);

        inputFile = new File("conf/spreadConf.xml");
        if (!inputFile.exists()) xmlMapper.writeValue(inputFile, new SpreadConf());
        xml = inputStreamToString(new FileInputStream(inputFile));
        spreadConf = xmlMapper.readValue(xml, SpreadConf.class);

        inputFile = new File("conf/prodConf.xml");
        if (!inputFile.exists()) xmlMapper.writeValue(inputFile, new ConfigureProductTable());
        xml = inputStreamToString(new FileInputStream(inputFile));
        configureProductTable = xmlMapper.readValue(xml, ConfigureProductTable.class);

        inputFile = new File("conf/splitConf.xml");
        if (!inputFile.exists()) xmlMapper.writeValue(inputFile, new SplitConf());
        xml = inputStreamToString(new FileInputStream(inputFile));
        splitConf = xmlMapper.readValue(xml, SplitConf.class);

        inputFile = new File("conf/basketConf.xml");
        if (!inputFile.exists()) xmlMapper.writeValue(inputFile, new BasketConf());
        xml = inputStreamToString(new FileInputStream(inputFile));
        basketConf = xmlMapper.readValue(xml, BasketConf.class);

        inputFile = new File("conf/orderSetConf.xml");
        if (!inputFile.exists()) xmlMapper.writeValue(inputFile, new OrderSetConf());
        xml = inputStreamToString(new FileInputStream(inputFile));
        orderSetConf = xmlMapper.readValue(xml, OrderSetConf.class);
    }

    /**
     * Reads the whole stream into one string and closes it when done, even if reading fails.
     */
    private static String inputStreamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        // Decodes as UTF-8, and closing the reader also closes the wrapped stream.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and nothing is put back, so the lines "<a>" and
                // "</a>" become "<a></a>".
                sb.append(line);
            }
        }
        return sb.toString();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public ConfigureProductTable getConfigureProductTable() {
        return configureProductTable;
    }

    public BasketConf getBasketConf() {
        return basketConf;
    }

    public SplitConf getSplitConf() {
        return splitConf;
    }

    public OrderSetConf getOrderSetConf() {
        return orderSetConf;
    }

    public SpreadConf getSpreadConf() {
        return spreadConf;
    }
}
