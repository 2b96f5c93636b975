/*
 * Table cell for String values that shows plain text normally and swaps in a TextField while
 * editing. startEdit builds a fresh field from the current item, and updateItem keeps the text and
 * graphic in step with the editing state. Pressing Enter or leaving the field commits the typed
 * value, and cancelEdit restores the item's text. A null item shows as an empty string.
 */
package com.talvilia.customObjects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

public class EditingCell<S> extends TableCell<S, String> {

    /**
     * Replaced by a new field on each startEdit; null until the first edit.
     */
    private TextField textField;

    public EditingCell() {
    }

    @Override
    public void startEdit() {
        // Empty rows are never edited, so no field is built for them.
        if (!isEmpty()) {
            super.startEdit();
            createTextField();
            setText(null);
            setGraphic(textField);
            // Selecting all lets typing replace the whole value at once.
            textField.selectAll();
            textField.requestFocus();
        }
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(getItem());
        setGraphic(null);
    }

    @Override
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else if (isEditing()) {
            // Refreshes the open field with the new item; textField stays null until this cell's
            // first startEdit.
            if (textField != null) {
                textField.setText(getString());
            }
            setText(null);
            setGraphic(textField);
        } else {
            setText(getString());
            setGraphic(null);
        }
    }

    private void createTextField() {
        textField = new TextField(getString());
        // Leaves room for the graphic text gap on both sides of the field.
        textField.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
        textField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                commitEdit(textField.getText());
            }
        });
        // Losing focus also commits, so clicking elsewhere keeps the typed text.
        textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    commitEdit(textField.getText());
                }
            }
        });
    }

    /**
     * Maps a null item to "" for both the label and the field.
     */
    private String getString() {
        return getItem() == null ? "" : getItem();
    }
}
