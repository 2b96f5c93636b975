/*
 * Shows the progress of sending orders and closes itself when sending ends. initialize builds a
 * SendOrders with the user from Main.accessUser, the progress bar and the log area. It starts a
 * watcher thread that checks isFinish once a second, then starts the sender. When the sender
 * finishes, the watcher resets the order and catalog views on the FX thread, stops the sender and
 * closes the stage, so setStage must have been called before then.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.http.SendOrders;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class SendOrdersController {

    @FXML
    private AnchorPane anchorPane;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private TextArea loggerTextArea;

    private Auth accessUser;

    private Stage stage;

    SendOrders sendOrders;

    /**
     * The user is read from Main.accessUser when the controller is constructed, before the FXML
     * fields exist.
     */
    public SendOrdersController() {
        accessUser = Main.accessUser;
    }

    @FXML
    public void initialize() {

        // Moving the caret to the end after every text change keeps the newest log line in view.
        loggerTextArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                loggerTextArea.selectPositionCaret(loggerTextArea.getLength());
            }
        });


        sendOrders = new SendOrders(accessUser, progressBar, loggerTextArea);

        // The watcher polls once a second; an interruption is printed and the loop keeps waiting.
        final Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!sendOrders.isFinish()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The UI changes run through Platform.runLater because the watcher is not the FX
                // application thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Orders are reloaded only if a client is selected, but the order and
                        // catalog fields are cleared either way.
                        if (ClientsController.selectedClient != null) OrdersController.reloadOrdersList(ClientsController.selectedClient.getId());
                        OrdersController.clearAll();
                        CatalogController.commentsTextArea.setText("");

                        CatalogController.statusBox.getSelectionModel().clearSelection();
                        CatalogController.accessBox.getSelectionModel().clearSelection();
                        CatalogController.pointsComingBox.getSelectionModel().clearSelection();
                        sendOrders.stop();
                        stage.close();
                    }
                });

            }
        });
        thr.start();
        sendOrders.start();
    }

    /**
     * Stops the sender only; the watcher thread ends just when isFinish returns true.
     */
    public void stopThread() {
        sendOrders.stop();
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

}
