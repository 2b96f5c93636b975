/*
 * Controller for a progress window of the LoadItem download kept in MainController.loadItem.
 * initialize attaches this window's controls to a load that is still running, or starts a new
 * load. It then starts a watcher thread that polls once a second and closes the window when the
 * load reports finished. The hide button only closes the window, so the load goes on and a later
 * window can reattach. The stop button stops the load and closes. setStage must be called before
 * the watcher or the buttons close the stored stage.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.http.LoadItem;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class LoadImagesController {

    @FXML
    private ProgressBar progressBar;

    @FXML
    private TextArea loggerTextArea;

    @FXML
    private Text execSQL;

    @FXML
    private Button hideButton;

    @FXML
    private Text timer;

    @FXML
    private Text size;

    @FXML
    private Button stop;

    private Stage stage;

    @FXML
    public void initialize() {

        // Moves the caret to the end on every change, so the log stays scrolled to its newest
        // line.
        loggerTextArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                loggerTextArea.selectPositionCaret(loggerTextArea.getLength());
            }
        });

        //Загрузка уже идет в скрытом окне - подключаем к ней это окно
        if (MainController.loadItem != null && MainController.loadItem.isAlive()) {
            try {
                // A NullPointerException from setComponents is ignored, and the window still
                // opens.
                MainController.loadItem.setComponents(progressBar, loggerTextArea, execSQL, hideButton, timer, size, stop);
            } catch (NullPointerException e) {
            }
        } else {
            // Stored in the shared field so that a reopened window can find this load and attach
            // to it.
            MainController.loadItem = new LoadItem(progressBar, loggerTextArea, execSQL, hideButton, timer, size, stop);
            MainController.loadItem.start();
        }

        // Captured once, so the watcher keeps polling this load even if MainController.loadItem is
        // replaced later.
        final LoadItem loadItem = MainController.loadItem;
        // Checks isFinish every 1000 ms; an interrupt prints its stack trace and polling
        // continues. The stage is closed through Platform.runLater, because stage must be changed
        // on the FX thread.
        final Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!loadItem.isFinish()) {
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

        //Скрыть окно, загрузка продолжается
        hideButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stage.close();
            }
        });

        stop.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stopThread();
                stage.close();
            }
        });
    }

    /**
     * Acts on the current MainController.loadItem, which may differ from the load this window
     * started or joined.
     */
    public void stopThread() {
        MainController.loadItem.stop();
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
