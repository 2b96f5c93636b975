/*
 * Shows the progress of a synchronization and closes the window when it ends. initialize builds a
 * Sinchronize with MainController.sincType, the user taken at construction, the progress bar, the
 * log area and the execSQL text. It starts the sync, then starts a watcher thread that checks
 * isFinish once a second. When the sync finishes, the watcher closes the stage on the FX thread,
 * so setStage must be called first.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.http.Sinchronize;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class SinchronizeController {

    @FXML
    private AnchorPane anchorPane;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private TextArea loggerTextArea;

    @FXML
    private Text execSQL;

    Sinchronize sinchronize;
    private Auth accessUser;
    private Stage stage;

    public SinchronizeController() {
        accessUser = Main.accessUser;
    }

    @FXML
    public void initialize() {

        // Putting the caret at the end after every text change keeps the latest log line visible.
        loggerTextArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                loggerTextArea.selectPositionCaret(loggerTextArea.getLength());
            }
        });

        // MainController.sincType is read once here, so changing it later does not affect a sync
        // that is already running.
        sinchronize = new Sinchronize(MainController.sincType, accessUser, progressBar, loggerTextArea, execSQL);
        sinchronize.start();

        final Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits in one-second steps; an InterruptedException is printed and waiting goes
                // on.
                while (!sinchronize.isFinish()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        stage.close();
                    }
                });

            }
        });
        thr.start();

    }

    /**
     * Stops the sync only; the watcher thread closes the window once isFinish returns true.
     */
    public void stopThread() {
        sinchronize.stop();
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
