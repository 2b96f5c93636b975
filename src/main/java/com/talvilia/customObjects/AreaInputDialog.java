/*
 * A two-field input dialog that collects a free-text comment and a client price for a product.
 * Both fields show prompt text that focus listeners clear on focus gain and restore when left
 * empty. An event filter on OK checks that a non-empty price parses as a number, keeps the dialog
 * open with an error alert if it does not, and clears leftover prompts before closing. Callers
 * show the dialog and then read getComment and getPrice.
 */
package com.talvilia.customObjects;

import javafx.application.Platform;
import javafx.beans.NamedArg;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class AreaInputDialog extends Dialog<ButtonType> {

    private final GridPane grid;
    private final TextArea textArea;
    private final TextField textField;

    public AreaInputDialog() {
        this("");
    }

    /**
     * Creates a dialog with a comment area and a client price field.
     * Both start out showing placeholder prompts.
     */
    public AreaInputDialog(@NamedArg("defaultValue") String defaultValue) {

        final DialogPane dialogPane = getDialogPane();
        textArea = new TextArea(defaultValue);
        textArea.setMaxWidth(400);
        textArea.setMaxHeight(300);
        GridPane.setHgrow(textArea, Priority.ALWAYS);
        GridPane.setFillWidth(textArea, true);

        textField = new TextField(defaultValue);
        textField.setMaxWidth(400);
        textField.setMaxHeight(30);
        GridPane.setHgrow(textField, Priority.ALWAYS);
        GridPane.setFillWidth(textField, true);

        // The prompt text doubles as the "empty" marker: the focus listeners and the OK filter
        // compare against this exact string, so all copies must stay identical.
        textArea.setText("Введите комментарии");
        textArea.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // TAB moves focus to the price field instead of staying in the area. The inserted
                // tab character is stripped in runLater, after the key event has been handled.
                switch (event.getCode()) {
                    case TAB:
                        textField.requestFocus();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                textArea.setText(textArea.getText().replace("\t", ""));
                            }
                        });
                        break;
                }
            }
        });
        textArea.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue)
            {
                if (newPropertyValue)
                {
                    if (textArea.getText().equals("Введите комментарии")) {
                        textArea.setText("");
                    }
                }
                else
                {
                    if (textArea.getText().equals("")) {
                        textArea.setText("Введите комментарии");
                    }
                }
            }
        });
        textField.setText("Введите цену желаемую клиентом");
        textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
                if (newPropertyValue) {
                    if (textField.getText().equals("Введите цену желаемую клиентом")) {
                        textField.setText("");
                    }
                } else {
                    if (textField.getText().equals("")) {
                        textField.setText("Введите цену желаемую клиентом");
                    }
                }
            }
        });

        this.defaultValue = defaultValue;

        grid = new GridPane();
        grid.setHgap(10);
        grid.setMaxWidth(Double.MAX_VALUE);
        grid.setAlignment(Pos.CENTER_LEFT);

        // Rebuilds the grid whenever the pane's content text changes, so the two fields stay the
        // displayed content.
        dialogPane.contentTextProperty().addListener(o -> updateGrid());

        setTitle("Комментировать");
        dialogPane.setHeaderText("Введите комментарий к товару");
        dialogPane.getStyleClass().add("text-input-dialog");

        updateGrid();
        dialogPane.getButtonTypes().addAll(ButtonType.OK);
        // OK must already be in the button types for lookupButton to find it, which is why CANCEL
        // is only added afterwards.
        Button okButton = (Button) dialogPane.lookupButton(ButtonType.OK);
        // An event filter runs before the button's default action, so consuming the event here
        // keeps the dialog open. Example: "12,50" becomes "12.50" and parses; "abc" throws, shows
        // the alert and returns early.
        okButton.addEventFilter(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (!textField.getText().equals("") && !textField.getText().equals("Введите цену желаемую клиентом"))
                    try {
                        Float.parseFloat(textField.getText().replace(",", "."));
                        setResult(ButtonType.OK);
                    } catch (NumberFormatException e) {
                        event.consume();
                        try {
                            Alert info = new Alert(Alert.AlertType.ERROR, "Введите корректную цену");
                            info.setTitle("Ошибка");
                            info.setHeaderText("Ошибка формата");
                            info.showAndWait();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    }
                // Prompts are cleared only on the OK path, so after CANCEL getComment can still
                // return the prompt text.
                if (textArea.getText().equals("Введите комментарии")) {
                    textArea.setText("");
                }
                if (textField.getText().equals("Введите цену желаемую клиентом")) {
                    textField.setText("");
                }
            }
        });
        dialogPane.getButtonTypes().addAll(ButtonType.CANCEL);

    }
    public final TextArea getEditor() {
        return textArea;
    }

    private final String defaultValue;
    public final String getDefaultValue() {
        return defaultValue;
    }

    public String getComment() {
        return textArea.getText();
    }

    /**
     * Accepts a comma as the decimal separator. When the text is empty, the prompt or otherwise
     * unparsable, it returns the fixed value 0.9183636f instead of throwing.
     */
    public float getPrice() {
        try {
            return Float.parseFloat(textField.getText().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0.9183636f;
        }
    }

    /**
     * Clearing first prevents adding the same nodes twice; the area sits in row 0 and the field in
     * row 1 of column 1.
     */
    private void updateGrid() {
        grid.getChildren().clear();
        grid.add(textArea, 1, 0);
        grid.add(textField, 1, 1);
        getDialogPane().setContent(grid);
    }
}
