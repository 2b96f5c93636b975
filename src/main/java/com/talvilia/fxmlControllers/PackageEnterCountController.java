/*
 * A dialog for entering a quantity and a unit price for the product selected in CatalogController,
 * with a packing row (Fasovka) picked from CatalogController.packingData. initialize builds the
 * packing table, wires the handlers and the on-screen keypad, and starts a Refresher bound to the
 * count field, the price field and the sum text. It then prefills the price and count from the
 * catalog's selection. On confirm, the count must be a positive multiple of the selected packing's
 * kratno. The quantity is then merged into CatalogController.packingInOrderData or added as a new
 * row, an OrderingSet line is added, the Refresher is stopped and the window closes.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.Refresher;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Products;

import java.util.Iterator;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PackageEnterCountController {

    @FXML
    private Button button;
    @FXML
    private TextField countField;
    @FXML
    private TextField priceField;
    @FXML
    private Text sum;
    @FXML
    private TableView<Fasovka> fasovkaView;

    /**
     * Created and started in initialize; it is stopped on a successful confirm or through
     * stopThread.
     */
    private Refresher refresher;

    /**
     * Static, so the context is built once when the class loads and is shared by every instance of
     * this controller.
     */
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

    @FXML
    public void initialize() {
        initFasovkaView();
        setControl();
        keyboard();

        refresher = new Refresher();
        refresher.setCountField(countField);
        refresher.setSum(sum);
        refresher.setPriceField(priceField);
        refresher.start();

        // This sits outside the try below, so getSelectedProduct must return a product or
        // initialize fails.
        priceField.setText(String.valueOf(CatalogController.getSelectedProduct().getPricecl()));
        // Reuses the catalog's selected packing index. If that leaves nothing selected,
        // getSelectedItem is null and the catch falls back to the first row, which assumes
        // packingData has at least one row.
        try {
            fasovkaView.getSelectionModel().select(CatalogController.packingViewSelectionModel.getSelectedIndex());
            countField.setText(fasovkaView.getSelectionModel().getSelectedItem().getKratno());
        } catch (NullPointerException e) {
            fasovkaView.getSelectionModel().select(0);
            countField.setText(fasovkaView.getSelectionModel().getSelectedItem().getKratno());
        }
    }

    /**
     * The stop is queued on the JavaFX application thread, so this can be called from any thread
     * and takes effect after pending UI events.
     */
    public void stopThread() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                refresher.stop();
            }
        });

    }

    public void setControl() {
        // Enter in either field goes through button.fire(), so both paths use the same validation
        // and closing logic.
        priceField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                button.fire();

            }
        });

        countField.setOnKeyPressed(new EventHandler<KeyEvent>()  {
            @Override
            public void handle(KeyEvent event) {
                switch (event.getCode()) {
                    case ENTER:
                        button.fire();
                        break;
                }
            }
        });


        // On any failure inside the try, the window stays open and an alert is shown instead.
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // This rejects a leading zero, counts below 1 and counts not divisible by the
                    // packing's kratno. For example, with kratno "6" the count "12" passes (12 % 6
                    // = 0), "10" fails and "06" fails on indexOf. Non-numeric text throws from
                    // parseInt and lands in the same catch. A missing selection throws
                    // NullPointerException.
                    if ((countField.getText().indexOf("0") == 0)
                            || Integer.parseInt(countField.getText()) < 1
                            || Integer.parseInt(countField.getText())
                            % Integer.parseInt(fasovkaView.getSelectionModel().getSelectedItem().getKratno()) != 0) {
                        throw new NumberFormatException();
                    }
                    //цену проверяем до изменения фасовок заказа
                    Float.parseFloat(priceField.getText());
                    Fasovka f = fasovkaView.getSelectionModel().getSelectedItem();

                    // counter follows the iterator's position: the for-update increments it only
                    // after an element that did not break out. So set(counter, ...) writes back to
                    // the element just read.
                    boolean find = false;
                    int counter = 0;

                    //Ищем такой же товар в фасовках заказа
                    for (Iterator<Fasovka> it = CatalogController.packingInOrderData.iterator(); it.hasNext(); counter++) {
                        Fasovka fasovka = it.next();
                        // Rows merge only when they share both the product id and the kratno, and
                        // their author is empty or equals the configured author. A matching row
                        // from another author is skipped, so a separate row is appended.
                        if (fasovka.getId_product().equals(f.getId_product())
                                && fasovka.getKratno().equals(f.getKratno())) {
                            if (fasovka.getAuthor() == null ||
                                    fasovka.getAuthor().equals(Main.configuration.getAuthor())) {
                                fasovka.setKol(fasovka.getKol() + Integer.parseInt(countField.getText()));
                                // Putting the same object back at its index makes the observable
                                // list report a change to its listeners.
                                CatalogController.packingInOrderData.set(counter, fasovka);
                                find = true;
                                break;
                            }

                        }
                    }

                    //Если не нашли такой же товар добавим новый
                    if (!find) {
                        // The new row copies the packing's id, product id and kratno, and takes
                        // the entered count as its kol.
                        CatalogController.packingInOrderData.add(new Fasovka(f.getId(), f.getId_product(),
                                Integer.parseInt(countField.getText()), f.getKratno(), false));
                    }

                    Products selectedProduct = CatalogController.getSelectedProduct();
                    // The line carries the entered count, the product's own price and the entered
                    // price, plus their product as a string. For example, 12 and 2.5 give "30.0".
                    CatalogController.addOrderingSetData(new OrderingSet(selectedProduct.getId(),
                            selectedProduct.getCode(), selectedProduct.getArticle(), selectedProduct.getName(),
                            selectedProduct.getManufacturer(), selectedProduct.getUnit(),
                            Integer.parseInt(countField.getText()), selectedProduct.getPrice(),
                            Float.parseFloat(priceField.getText()), String.valueOf(Integer.parseInt(countField.getText())
                            * Float.parseFloat(priceField.getText()))));


                    // Only this success path stops the refresher; the error paths keep the dialog
                    // and the refresher running.
                    refresher.stop();

                    // The source is the button even when Enter was pressed in a field, because
                    // fire() raises the event on the button itself.
                    Node source = (Node) event.getSource();
                    Stage stage = (Stage) source.getScene().getWindow();
                    stage.close();
                } catch (NullPointerException e) {
                    // Reached when no packing is selected, or on any other null inside the try.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Alert alert = new Alert(Alert.AlertType.ERROR, "Выберите фасовку");
                                alert.setTitle("Ошибка");
                                alert.setHeaderText("Вы не выполнили условие");
                                alert.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (NumberFormatException e) {
                    // Covers the explicit rejection above, an unparsable count and an unparsable
                    // price. All three show the same message about multiples of the packing.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Alert alert = new Alert(Alert.AlertType.ERROR, "Отгрузки производятся только " +
                                        "кратные фасовке.");
                                alert.setTitle("Ошибка");
                                alert.setHeaderText("Вы не выполнили условие");
                                alert.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // Clicking a row proposes one pack as the count by copying that row's kratno.
        fasovkaView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (fasovkaView.getSelectionModel().getSelectedItem() != null) {
                    countField.setText(fasovkaView.getSelectionModel().getSelectedItem().getKratno());
                }
            }
        });

        fasovkaView.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                switch (event.getCode()) {

                    // Reads the selected index when the key is pressed. With no selection the
                    // index is -1 and get throws.
                    case UP:
                        countField.setText(fasovkaView.getItems()
                                .get(fasovkaView.getSelectionModel().getSelectedIndex()).getKratno());
                        break;
                    case DOWN:
                        countField.setText(fasovkaView.getItems()
                                .get(fasovkaView.getSelectionModel().getSelectedIndex()).getKratno());
                        break;
                    // Enter moves focus to the count field and fills it with the selected row's
                    // kratno, so the user can type a count right away.
                    case ENTER:
                        if (fasovkaView.getSelectionModel().getSelectedItem() != null) {
                            countField.requestFocus();
                            countField.setText(fasovkaView.getSelectionModel().getSelectedItem().getKratno());
                        }
                        break;
                }

            }
        });
    }

    public void initFasovkaView() {
        TableColumn<Fasovka, String> kolCol = new TableColumn<>("Кол-во");
        kolCol.setCellValueFactory(
                new PropertyValueFactory<>("kol"));
        kolCol.setPrefWidth(45);

        TableColumn<Fasovka, String> kratnoCol = new TableColumn<>("Кратно");
        kratnoCol.setCellValueFactory(
                new PropertyValueFactory<>("kratno"));
        kratnoCol.setPrefWidth(45);

        // setAll replaces any columns defined in the FXML, with kratno shown first.
        fasovkaView.getColumns().setAll(kratnoCol, kolCol);

        // The table shows the catalog's list itself, so changes made there appear here.
        fasovkaView.setItems(CatalogController.packingData);

    }

    /**
     * False means the next keypad digit replaces the prefilled text; after the first digit,
     * further digits append. Only shown code sets these, and it only ever sets them true.
     */
    private boolean pickCount = false;
    private boolean pickPrice = false;
    /**
     * Set by the focus listeners in keyboard(); it chooses which field the keypad edits.
     */
    private int state = 0; //0 - countField 1 - priceField

    /**
     * With the count prefilled as "6", pressing 1 gives "1" and then pressing 2 gives "12".
     * Re-requesting focus keeps the same field targeted for the next key.
     */
    private void keyPick(Integer keyNum) {
        if (state == 0) {
            if (pickCount) {
                countField.setText(countField.getText() + keyNum);
                countField.requestFocus();
            } else {
                pickCount = true;
                countField.setText(String.valueOf(keyNum));
                countField.requestFocus();
            }
        } else if (pickPrice) {
            priceField.setText(priceField.getText() + keyNum);
            priceField.requestFocus();
        } else {
            pickPrice = true;
            priceField.setText(String.valueOf(keyNum));
            priceField.requestFocus();
        }
    }

    private void keyboard() {
        // These fire on both gaining and losing focus. Clicking a keypad button takes focus from
        // the field, and that loss still sets state to the field just left, so the keypad keeps
        // editing it.
        countField.focusedProperty().addListener(new ChangeListener<Boolean>()
        {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                state = 0;
            }
        });

        priceField.focusedProperty().addListener(new ChangeListener<Boolean>()
        {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                state = 1;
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

        point.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Appends to whichever field state selects. A point in the count makes parseInt
                // fail on confirm.
                if (state == 0) {
                    countField.setText(countField.getText() + ".");
                    countField.requestFocus();
                } else {
                    priceField.setText(priceField.getText() + ".");
                    priceField.requestFocus();
                }
            }
        });


        delete.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (state == 0) {
                    countField.setText(countField.getText().substring(0, countField.getText().length() - 1));
                    countField.requestFocus();
                } else {
                    priceField.setText(priceField.getText().substring(0, priceField.getText().length() - 1));
                    priceField.requestFocus();
                }
            }
        });


        point.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (state == 0) {
                    countField.setText(countField.getText() + ".");
                    countField.requestFocus();
                } else {
                    priceField.setText(priceField.getText() + ".");
                    priceField.requestFocus();
                }
            }
        });

        // Removes the last character when there is one, so an empty field stays empty. It also
        // sets the pick flag, so later digits extend the edited text instead of replacing it. For
        // example, "12" then delete then 5 gives "15".
        delete.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (state == 0) {
                    if (!countField.getText().isEmpty()) {
                        countField.setText(countField.getText().substring(0, countField.getText().length() - 1));
                    }
                    pickCount = true;
                    countField.requestFocus();
                } else {
                    if (!priceField.getText().isEmpty()) {
                        priceField.setText(priceField.getText().substring(0, priceField.getText().length() - 1));
                    }
                    pickPrice = true;
                    priceField.requestFocus();
                }
            }
        });

    }
}
