/*
 * Dialog for entering the quantity and unit price of the selected catalog product, with an
 * on-screen digit keypad, that adds a line to the catalog's order set. The constructor captures
 * the selected product, and initialize wires the handlers, prefills the price from getPricecl and
 * the count with "1", and starts a Refresher bound to the count, price and sum controls. Focus
 * listeners set state to choose which field the keypad writes to, while pickCount and pickPrice
 * decide whether the next digit replaces the prefilled text or is appended to it. Confirming
 * validates the count, builds an OrderingSet, stops the refresher and closes the window.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.customObjects.Refresher;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Products;

import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class EnterCountController {

    @FXML
    private TextField countField;

    @FXML
    private TextField priceField;

    @FXML
    private Text sum;

    @FXML
    private Button button;

    /**
     * Captured in the constructor, before FXML injection. initialize reads
     * CatalogController.getSelectedProduct again for the price, so both reads must see the same
     * product.
     */
    private Products selectedProduct;

    /**
     * The logger is named after MainController, so its records appear under that name.
     */
    private static Logger log = Logger.getLogger(MainController.class.getName());

    private Refresher refresher;
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    @FXML
    private Button one;
    @FXML
    private Button two;
    @FXML
    private Button three;
    @FXML
    private Button four;
    @FXML
    private Button five;
    @FXML
    private Button six;
    @FXML
    private Button seven;
    @FXML
    private Button eight;
    @FXML
    private Button nine;
    @FXML
    private Button zero;
    @FXML
    private Button point;
    @FXML
    private Button delete;


    public EnterCountController (){
        selectedProduct = CatalogController.getSelectedProduct();
    }

    @FXML
    private void initialize(){
        setControl();
        priceField.setText(String.valueOf(CatalogController.getSelectedProduct().getPricecl()));
        countField.setText("1");
        refresher = new Refresher();
        refresher.setCountField(countField);
        refresher.setSum(sum);
        refresher.setPriceField(priceField);
        // The three controls are handed over before start. The refresher is stopped on confirm and
        // through stopThread.
        refresher.start();
    }

    //Метод нужен для остановки потока

    public void stopThread(){
        // The stop is queued on the JavaFX thread with runLater, so stopThread can be called from
        // any thread, and the stop runs after the events already pending.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                refresher.stop();
            }
        });
    }

    public void setControl(){
        keyboard();
        //Обрабатываем нажатие enter
        priceField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                button.fire();
            }
        });

        // Enter in the count field confirms, just as the price field's action does.
        countField.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                switch(event.getCode()){
                    case ENTER:
                        button.fire();
                        break;
                }
            }
        });

        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // The leading-zero test runs first, so "0" and "07" are rejected without
                    // parsing. A count such as "1.5" made with the point key makes parseInt throw.
                    // A price that does not parse as a float also throws NumberFormatException
                    // inside the constructor arguments and shows the same alert.
                    if(countField.getText().indexOf("0") == 0 || Integer.parseInt(countField.getText()) < 1){
                        throw new NumberFormatException();
                    }
                    // Arguments: product id, code, article, name, manufacturer, unit, count,
                    // catalog price, entered price and line total as a string. Example: count "3"
                    // and price "10" give 3 * 10.0f = 30.0, stored as "30.0".
                    CatalogController.addOrderingSetData(new OrderingSet(selectedProduct.getId(),
                            selectedProduct.getCode(),
                            selectedProduct.getArticle(),
                            selectedProduct.getName(),
                            selectedProduct.getManufacturer(),
                            selectedProduct.getUnit(),
                            Integer.parseInt(countField.getText()),
                            selectedProduct.getPrice(),
                            Float.parseFloat(priceField.getText()),
                            (String.valueOf(Integer.parseInt(countField.getText()) * Float.parseFloat(priceField.getText())))));
                    log.info("Add item to order set: " + selectedProduct.getId() + " " + selectedProduct.getName());
                    // The refresher is stopped before the window closes.
                    refresher.stop();
                    Node source = (Node)event.getSource();
                    Stage stage = (Stage)source.getScene().getWindow();
                    stage.close();
                } catch (NumberFormatException  e){
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Alert alert = new Alert(Alert.AlertType.ERROR, "Только целые числа от 1");

                                    alert.setTitle("Ошибка");
                                    alert.setHeaderText("Ошибка формата");
                                alert.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    int startIndexOfSelection = 0;
    int endIndexOfSelection = 1;
    /**
     * While a flag is false, the first keypad digit replaces the field's text and sets the flag;
     * later digits are appended. Example: count "1", press 2 gives "2", then press 5 gives "25".
     */
    private boolean pickCount = false;
    private boolean pickPrice = false;
    /**
     * 0 sends keypad input to the count field, 1 to the price field.
     */
    private int state = 0;

    private void keyPick(Integer keyNum){
        if(state == 0){
            if(pickCount){
                countField.setText(countField.getText() + keyNum);
                countField.requestFocus();
            } else{
                pickCount = true;
                countField.setText(String.valueOf(keyNum));
                countField.requestFocus();
            }
        } else{
            if(pickPrice){
                priceField.setText(priceField.getText() + keyNum);
                priceField.requestFocus();
            } else{
                pickPrice = true;
                priceField.setText(String.valueOf(keyNum));
                priceField.requestFocus();
            }
        }

    }

    private void keyboard(){
        // Both gaining and losing focus set state. When a keypad button takes focus from a field,
        // that field's listener sets the same value again, so state keeps pointing at the field
        // that was last in use.
        countField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                state = 0;
            }
        });

        priceField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                state = 1;
            }
        });

        countField.selectedTextProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        startIndexOfSelection = countField.getSelection().getStart();
                        endIndexOfSelection = countField.getSelection().getEnd();
                        System.out.println("start - " + startIndexOfSelection);
                        System.out.println("end - " + endIndexOfSelection);
                    }
                });

            }
        });

        one.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(1);
            }
        });

        two.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(2);
            }
        });

        three.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(3);
            }
        });

        four.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(4);
            }
        });

        five.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(5);
            }
        });

        six.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(6);
            }
        });

        seven.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(7);
            }
        });

        eight.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(8);
            }
        });

        nine.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(9);
            }
        });

        zero.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                keyPick(0);
            }
        });

        // Appends "." to the target field without setting its pick flag, so if no digit was typed
        // before, the next digit still replaces the whole text. Example: price "10.0", press point
        // to get "10.0.", then press 5 to get "5".
        point.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(state==0){
                    countField.setText(countField.getText() + ".");
                    countField.requestFocus();
                } else{
                    priceField.setText(priceField.getText() + ".");
                    priceField.requestFocus();
                }
            }
        });


        // Removes the last character if there is one, then sets the pick flag so that later digits
        // are appended to what remains. Example: count "1", press delete to get "", then press 7
        // to get "7".
        delete.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(state==0){
                    if(!countField.getText().isEmpty()){
                        countField.setText(countField.getText().substring(0, countField.getText().length()-1));
                    }
                    pickCount = true;
                    countField.requestFocus();
                } else{
                    if(!priceField.getText().isEmpty()){
                        priceField.setText(priceField.getText().substring(0, priceField.getText().length() - 1));
                    }
                    pickPrice = true;
                    priceField.requestFocus();
                }
            }
        });
    }
}
