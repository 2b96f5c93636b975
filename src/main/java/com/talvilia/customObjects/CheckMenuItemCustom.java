/*
 * A check menu item tied to a table column, toggling that column's visibility when the item is
 * clicked.
 */
package com.talvilia.customObjects;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.TableColumn;

public class CheckMenuItemCustom extends CheckMenuItem {

    public CheckMenuItemCustom() {
        this(null, null);
    }

    public CheckMenuItemCustom(String text) {
        this(text, null);
    }

    public CheckMenuItemCustom(String text, TableColumn column) {
        super(text);
        // Starts checked, which assumes the column starts visible.
        setSelected(true);
        setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // With no column, as in the two shorter constructors, clicking only flips the
                // check mark.
                if (column == null) return;
                if (isSelected()) {
                    column.setVisible(true);
                } else {
                    column.setVisible(false);
                }
            }
        });
    }
}
