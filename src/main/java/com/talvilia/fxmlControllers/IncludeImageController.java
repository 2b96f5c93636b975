/*
 * Controller for an image viewer with previous and next buttons. setImageList supplies the images
 * and shows the first one, and the buttons move a shared index one step at a time, staying inside
 * the list's bounds.
 */
package com.talvilia.fxmlControllers;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class IncludeImageController {

    @FXML
    private ImageView imageView;

    @FXML
    private Button previous;

    @FXML
    private Button next;

    private Stage stage;

    private List<Image> imageList;

    /**
     * Position of the image shown; for a non-empty list it stays between 0 and size - 1.
     */
    private int index = 0;

    @FXML
    public void initialize() {
        // initialize runs when FXML loading finishes, before setImageList, so imageList is read
        // only on a click; clicking next before setImageList throws NullPointerException.
        previous.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (index > 0) {
                    index--;
                    imageView.setImage(imageList.get(index));
                }
            }
        });

        next.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Example: with 3 images, index stops at 2. With an empty list, 0 < -1 is false,
                // so nothing happens.
                if (index < imageList.size() - 1) {
                    index++;
                    imageView.setImage(imageList.get(index));
                }
            }
        });
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
        // An empty list leaves the view blank, and both buttons then do nothing.
        if (!imageList.isEmpty()) {
            imageView.setImage(imageList.get(0));
        }
    }
}
