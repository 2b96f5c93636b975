/*
 * A text field with a clear button, used to filter product tables by typed text and to fill detail
 * views for a chosen product. The constructor attaches the clear button through reflection into
 * ControlsFX. The setters must inject the description area and transit list before product details
 * can be shown. getPredicateText turns the field's text into a lowercase filter string, treating
 * the start text as no filter.
 */
package com.talvilia.customObjects;

import com.talvilia.fxmlControllers.CatalogController;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Transit;

import java.lang.reflect.Method;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.control.textfield.TextFields;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class FilterField extends CustomTextField {
    String startText;

    private TableView<Products> productView;
    private TextArea descriptionArea;
    private ObservableList<Transit> transitData;

    /**
     * Builds its own Spring context from SpringDI.xml when the class loads, separate from the one
     * ReadConf creates, and takes the "hibernate" bean from it.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    public FilterField() {
        setupClearButtonField(this);
    }
    /**
     * Fills the description, the packing list shared through CatalogController and the transit
     * list for the chosen product. A NullPointerException, for example from a null product or
     * unset area or list, is swallowed and can leave the lists half filled.
     */
    private void setDataAfterSelectProduct(Products selectedProduct) {
        try {
            descriptionArea.setText(selectedProduct.getDescription());
            CatalogController.packingData.clear();
            for (Fasovka f : hibernate.getFasovka(selectedProduct.getId()))
                CatalogController.packingData.add(f);

            transitData.clear();
            for (Transit t : hibernate.getTransit(selectedProduct.getId()))
                transitData.add(t);
        } catch (NullPointerException e) {}
    }


    public void setDescriptionArea(TextArea descriptionArea) {
        this.descriptionArea = descriptionArea;
    }

    public void setProductView(TableView productView) {
        this.productView = productView;
    }

    public void setStartText(String startText) {
        this.startText = startText;
        setText(startText);
    }

    // Calls ControlsFX's private helper to attach the clear button to the field
    private void setupClearButtonField(CustomTextField customTextField) {
        try {
            Method m = TextFields.class.getDeclaredMethod("setupClearButtonField", TextField.class, ObjectProperty.class);
            m.setAccessible(true);
            m.invoke(null, customTextField, customTextField.rightProperty());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercases the text for case-insensitive matching. Text equal to startText yields "", so an
     * untouched field filters nothing.
     */
    public String getPredicateText() {
        String str;
        if (!getText().equals(startText)) str = getText().toLowerCase();
        else str = "";
        return str;
    }

    public void setTransitData(ObservableList<Transit> transitData) {
        this.transitData = transitData;
    }

}
