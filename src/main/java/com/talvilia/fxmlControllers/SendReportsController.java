/*
 * Controller for a window that sends reports for the user in Main.accessUser, showing progress and
 * a log. initialize creates a SendReports with this window's controls, starts a watcher thread
 * that polls once a second, then starts the sender. When sending finishes, the watcher reloads the
 * selected client's mission in ClientsController, if a client is selected, then stops the sender
 * and closes the window, all on the FX thread. setStage must have been called by then.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.http.SendReports;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class SendReportsController {

    @FXML
    private AnchorPane anchorPane;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private TextArea loggerTextArea;

    private Auth accessUser;

    private Stage stage;

    SendReports sendReports;

    public SendReportsController() {
        // Read once at construction, so Main.accessUser must be set before this FXML is loaded.
        accessUser = Main.accessUser;
    }

    @FXML
    public void initialize() {

        // Moves the caret to the end on every change, so the newest log line stays in view.
        loggerTextArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                loggerTextArea.selectPositionCaret(loggerTextArea.getLength());
            }
        });


        sendReports = new SendReports(accessUser, progressBar, loggerTextArea);

        // Checks isFinish every 1000 ms; an interrupt prints its stack trace and polling
        // continues.
        final Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!sendReports.isFinish()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The reload runs only when a client is selected.
                        if (ClientsController.selectedClient != null) {
                            ClientsController.reloadMission(ClientsController.selectedClient);
                        }
                        sendReports.stop();
                        stage.close();
                    }
                });

            }
        });
        thr.start();
        sendReports.start();
    }

    /**
     * Stops the sender without closing the window.
     */
    public void stopThread() {
        sendReports.stop();
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

}
