/*
 * Loads the application's configuration records once per object and exposes them through getters.
 * The static block builds a Spring context from SpringDI.xml when the class is first loaded, and
 * takes the shared "hibernate" bean from it. Each constructor call then asks that bean for every
 * configuration record, so a fresh ReadConf reflects what is stored at that moment.
 */
package com.talvilia.configure;

import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.xml.entity.BasketConf;
import com.talvilia.xml.entity.Configuration;
import com.talvilia.xml.entity.ConfigureProductTable;
import com.talvilia.xml.entity.OrderSetConf;
import com.talvilia.xml.entity.SplitConf;
import com.talvilia.xml.entity.SpreadConf;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ReadConf {

    private Configuration configuration;
    private ConfigureProductTable configureProductTable;
    private SpreadConf spreadConf;
    private SplitConf splitConf;
    private BasketConf basketConf;
    private OrderSetConf orderSetConf;

    public static ApplicationContext context;
    private static HibernateUtil hibernate;

    static {
        context = new ClassPathXmlApplicationContext("SpringDI.xml");
        hibernate = (HibernateUtil) context.getBean("hibernate");
    }

    public ReadConf() throws IOException, XMLStreamException {

        // Only the first record of each collection is kept; an empty result makes get(0) fail and
        // aborts construction. Spread configuration is taken as returned, with no indexing.
        configuration = hibernate.getConfiguration().get(0);
        configureProductTable = hibernate.getConfigureProductTable().get(0);
        spreadConf = hibernate.getSpreadConf();
        splitConf = hibernate.getSplitConf().get(0);
        basketConf = hibernate.getBasketConf().get(0);
        orderSetConf = hibernate.getOrderSetConf().get(0);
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
