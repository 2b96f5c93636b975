/*
 * Controller for the settings dialog. Five values are copied from Main.configuration into fields
 * when the controller is created, checkbox changes update only those fields, and only the accept
 * button validates the row limit, writes every value back, saves the configuration with WriterXML
 * and closes the window. Cancel closes without touching the configuration, so all edits are
 * dropped. For the trader role the author controls are hidden, but their values are still written
 * back on accept.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.xml.WriterXML;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class ConfigureController {

    @FXML
    private TextField limitRowField;

    @FXML
    private Button accessButton;

    @FXML
    private Button cancelButton;

    @FXML
    private CheckBox osk;

    @FXML
    private CheckBox coverGroups;

    @FXML
    private Text nameAuthor;

    @FXML
    private CheckBox allAuthorClearCheck;

    @FXML
    private TextField authorField;

    /**
     * Field initializers run when the controller is created, before FXML injection, so
     * Main.configuration must already be loaded when the dialog's FXML is loaded.
     */
    private boolean coverGroupsState = Main.configuration.isCoverGroups();
    private boolean oskState = Main.configuration.isOsk();
    private String author = Main.configuration.getAuthor();
    private boolean allAuthorClear = Main.configuration.isAllAuthorClear();
    private int rowCount = Main.configuration.getLimitRow();

    @FXML
    public void initialize(){
        // Needs Main.accessUser to be set; the label is struck through and the author controls are
        // hidden.
        if(Main.accessUser.getRole().equals("trader_role")){
            nameAuthor.setStyle("-fx-strikethrough:true");
            authorField.setVisible(false);   allAuthorClearCheck.setVisible(false);
        }

        // Pressing Enter in the author field runs the same validation and save as the accept
        // button.
        authorField.setText(author);   authorField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                accessButton.fire();
            }
        });

        allAuthorClearCheck.setSelected(allAuthorClear);   allAuthorClearCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                allAuthorClear = allAuthorClearCheck.isSelected();
            }
        });

        coverGroups.setSelected(coverGroupsState);  coverGroups.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                coverGroupsState = coverGroups.isSelected();
            }
        });

        osk.setSelected(oskState); osk.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                oskState = osk.isSelected();
            }
        });

        limitRowField.setText(String.valueOf(rowCount)); limitRowField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                accessButton.fire();
            }
        });

        accessButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // Text starting with "0", such as "0" or "05", is rejected. Text that does not
                    // start with "0" is then parsed, and values below 1 are rejected, so "-3"
                    // fails as well. Empty text, non-digits, spaces or values beyond int range
                    // make parseInt throw. Every failure goes to the catch below before any setter
                    // runs, so the configuration stays unchanged and the dialog stays open.
                    if(limitRowField.getText().indexOf("0") == 0){
                        throw new NumberFormatException();
                    }
                    if (Integer.parseInt(limitRowField.getText()) < 1) {
                        throw new NumberFormatException();
                    }

                    // The author comes straight from the text field; the author field only seeds
                    // it.
                    Main.configuration.setLimitRow(Integer.parseInt(limitRowField.getText()));
                    Main.configuration.setOsk(oskState);
                    Main.configuration.setCoverGroups(coverGroupsState);
                    Main.configuration.setAllAuthorClear(allAuthorClear);
                    Main.configuration.setAuthor(authorField.getText());

                    // Saved only after all five setters, so the file holds the complete new set.
                    WriterXML.writeConfiguration(Main.configuration);

                    Node source = (Node) event.getSource();
                    Stage stage = (Stage) source.getScene().getWindow();
                    stage.close();
                } catch (NumberFormatException  e){
                    // Shows an error alert saying that only whole numbers from 1 are allowed.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Alert alert = new Alert(Alert.AlertType.ERROR, "Только целые числа от 1");

                                    alert.setTitle("Ошибка");
                                    alert.setHeaderText("Ошибка");
                                alert.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }



            }
        });

        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Closes the window that owns the pressed button.
                Node source = (Node) event.getSource();
                Stage stage = (Stage) source.getScene().getWindow();
                stage.close();
            }
        });
    }
}
