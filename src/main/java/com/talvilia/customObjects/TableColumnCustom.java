/*
 * A table column whose cells show their item in a Text node that wraps at the column's width, so
 * long strings span several lines instead of being cut off.
 */
package com.talvilia.customObjects;

import com.talvilia.hibernate.entitys.Products;

import javafx.scene.control.Control;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class TableColumnCustom<S, T> extends TableColumn {

    public TableColumnCustom(String text) {
        setText(text);
        Callback cellFactory = new Callback<TableColumn<Products, String>, TableCell<Products, String>>()
        {
            @Override
            public TableCell call(final TableColumn<Products, String> param) {
                final TableCell<Products, String> cell = new TableCell<Products, String>();
                final Text inCell = new Text();
                inCell.setStyle("");
                cell.setGraphic(inCell);
                // A computed height lets the cell grow to fit however many lines the wrapped text
                // takes.
                cell.setPrefHeight(Control.USE_COMPUTED_SIZE);
                inCell.textProperty().bind(cell.itemProperty());
                // This is the enclosing column's width, so resizing the column rewraps every cell.
                inCell.wrappingWidthProperty().bind(widthProperty());
                return cell;
            }
        };
        setCellFactory(cellFactory);
    }
}
