/*
 * Drives the orders tab for the selected client: it lists the client's orders and shows the lines
 * and Fasovka entries of the chosen one. Its actions save, edit, reset, change status, move or
 * copy an order to another client, and refresh shipment data. State lives in public static lists
 * and selection models shared with CatalogController, ClientsController and others, so initialize
 * hands its controls to CatalogController and binds the tables and boxes to those lists. Selecting
 * a saved order loads its lines into orderingSetData and packingData; selecting a line filters the
 * Fasovka table down to that product. Edit copies the lines into CatalogController's basket and
 * locks the tabs; save or reset writes or discards them and clearAll unlocks everything again.
 * setTabs and initialize must both have run before clearAll or the edit handler is used, since
 * they dereference the stored tabs and ordersListSelection.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.Version;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.NewOrder;
import com.talvilia.hibernate.entitys.Order_fasovka;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Orders;
import com.talvilia.hibernate.entitys.Pointdelivery;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Soglasheniya;
import com.talvilia.http.StatusOfShipmentService;

import java.io.IOException;
import java.util.function.Predicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class OrdersController {

    @FXML
    private SplitPane ordersSplit;
    @FXML
    private ListView<Orders> ordersListView;
    @FXML
    private MenuButton statusMenuButton;
    @FXML
    private CheckBox onlyNoEndCheck;
    @FXML
    private TableView<OrderingSet> orderSetView;
    @FXML
    private TableView<Fasovka> packingView;
    @FXML
    private ChoiceBox<String> statusBox;
    @FXML
    private ChoiceBox<Soglasheniya> accessBox;
    @FXML
    private ChoiceBox<Pointdelivery> pointsComingBox;
    @FXML
    private TextArea commentsArea;
    @FXML
    private TextArea specificationArea;
    @FXML
    private Button saveButton;
    @FXML
    private Button editButton;
    @FXML
    private Button resetButton;
    @FXML
    private Button changeClientButton;
    @FXML
    private Button copyOrderButton;
    @FXML
    private Button shipmentButton;

    /**
     * Built once when the class is first loaded; the hibernate field below depends on it, so the
     * two declarations must stay in this order.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    /**
     * ordersData is the source list; the list view shows only the filtered view, so the checkbox
     * predicate hides orders without removing them.
     */
    public static ObservableList<Orders> ordersData = FXCollections.observableArrayList();
    private static FilteredList<Orders> ordersFilteredData = new FilteredList<>(ordersData);
    public static ObservableList<OrderingSet> orderingSetData = FXCollections.observableArrayList();
    public static ObservableList<Pointdelivery> pointsComingData = FXCollections.observableArrayList();
    public static ObservableList<Soglasheniya> accessData = FXCollections.observableArrayList();
    public static ObservableList<Fasovka> packingData = FXCollections.observableArrayList();
    /**
     * Until a line is selected this view has no predicate and shows every Fasovka entry in
     * packingData.
     */
    public static FilteredList<Fasovka> fasovkaFilteredData = new FilteredList<>(packingData);

    //редактируемый заказ (null - новый заказ)
    public static Orders editingOrder;
    /**
     * These are static so that clearAll and other classes can reach them without an instance; they
     * stay null until initialize has run.
     */
    public static MultipleSelectionModel<Orders> ordersListSelection;
    public static MultipleSelectionModel<OrderingSet> orderSetDataSelectionModel;
    public static SingleSelectionModel<Pointdelivery> pointsComingSingleSelectionModel;
    public static SingleSelectionModel<Soglasheniya> soglasheniyaSingleSelectionModel;
    public static SplitPane.Divider divider;
    /**
     * showSelectClient sets this to true before opening the dialog. It runs clearAll afterwards
     * only if the flag has turned false while the dialog was open.
     */
    public static boolean canceledChange;

    /**
     * Position i corresponds to stored status i+1: "Предзаказ" is "1" and "Отправлен" is "3". The
     * menu items and the edit handler rely on this order.
     */
    private static String[] statuses = {"Предзаказ", "К отправке", "Отправлен"};

    private static Tab clientTab;
    private static Tab catalogTab;
    private static Tab orderTab;
    private static Tab groupAdd;
    private static TableView<OrderingSet> orderingSetView;
    private static TableView<Products> productView;

    /**
     * These tabs are read by clearAll and the edit handler; calling either before this throws a
     * NullPointerException.
     */
    public static void setTabs(Tab client, Tab catalog, Tab orders, Tab group) {
        clientTab = client;
        catalogTab = catalog;
        orderTab = orders;
        groupAdd = group;
    }

    public static void setOrdersControll(TableView<OrderingSet> orderingSet, TableView<Products> products) {
        orderingSetView = orderingSet;
        productView = products;
    }

    /**
     * setAll replaces the contents in place, so the ChoiceBox bound to this list updates without
     * being re-bound; client must be non-null.
     */
    public static void setPointsComingData(Client client) {
        pointsComingData.setAll(hibernate.getPointDelivery(client.getId()));
    }

    public static void setAccess(Client client) {
        accessData.setAll(hibernate.getSoglasheniya(client.getId()));
    }

    /**
     * The order list is replaced wholesale; any filter predicate stays set and is reapplied to the
     * new contents.
     */
    public static void reloadOrdersList(String id_client) {
        ordersData.setAll(hibernate.getOrders(id_client));
    }

    //сброс вкладки заказа и разблокировка вкладок
    public static void clearAll() {
        // A null editingOrder makes the next save count as a new order. Clearing the selection
        // fires the list listener with null, which disables the edit button and loads nothing.
        editingOrder = null;
        ordersListSelection.clearSelection();
        orderingSetData.clear();
        packingData.clear();
        CatalogController.commentsTextArea.setText("");
        CatalogController.specification.setText("");
        CatalogController.commentsTextArea.setDisable(true);
        CatalogController.specification.setDisable(true);
        CatalogController.statusBox.setVisible(false);
        CatalogController.accessBox.setDisable(true);
        CatalogController.pointsComingBox.setDisable(true);
        // The list, status menu and all four tabs are re-enabled because the edit handler disabled
        // them.
        CatalogController.listView.setDisable(false);
        CatalogController.statusMenuButton.setDisable(false);
        catalogTab.setDisable(false);
        clientTab.setDisable(false);
        orderTab.setDisable(false);
        groupAdd.setDisable(false);
    }

    //позиции и фасовки сохраненного заказа
    private static void loadOrder(Orders order) {
        // setAll replaces the previous order's lines; packingData is then rebuilt from the order's
        // Order_fasovka rows.
        orderingSetData.setAll(hibernate.getOrders_product(order));
        packingData.clear();
        for (Order_fasovka of : hibernate.getOrder_fasovka(String.valueOf(order.getId()))) {
            // kol is parsed as an int, so a non-numeric value throws NumberFormatException and
            // leaves packingData partly filled.
            packingData.add(new Fasovka(of.getId(), of.getProduct_id(), Integer.parseInt(of.getKol()), of.getKratn(), false));
        }
        CatalogController.commentsTextArea.setText(order.getComments());
        CatalogController.specification.setText(order.getSpecification());
    }

    @FXML
    public void initialize() {
        //передаем элементы вкладки в CatalogController
        CatalogController.setOrdersListView(ordersListView);
        CatalogController.setCommentsTextArea(commentsArea, specificationArea);
        CatalogController.setOrdersBoxs(statusBox, accessBox, pointsComingBox);
        CatalogController.setSButton(saveButton);
        CatalogController.setButtonEdit(editButton);
        CatalogController.setResetButton(resetButton);
        CatalogController.setStatusMenuButton(statusMenuButton);
        CatalogController.setOnlyNoEndCheck(onlyNoEndCheck);

        // Binding to the filtered view rather than ordersData is what lets the onlyNoEndCheck
        // listener hide orders.
        ordersListView.setItems(ordersFilteredData);
        ordersListSelection = ordersListView.getSelectionModel();
        orderSetView.setItems(orderingSetData);
        orderSetDataSelectionModel = orderSetView.getSelectionModel();
        packingView.setItems(fasovkaFilteredData);
        // The ChoiceBox holds the status texts, not the numbers; save passes the selected text to
        // hibernate.
        statusBox.getItems().addAll(statuses);
        accessBox.setItems(accessData);
        soglasheniyaSingleSelectionModel = accessBox.getSelectionModel();
        pointsComingBox.setItems(pointsComingData);
        pointsComingSingleSelectionModel = pointsComingBox.getSelectionModel();

        // get(0) requires the FXML split pane to have at least one divider. The stored position is
        // applied before the listener is added, so restoring it does not trigger a save.
        divider = ordersSplit.getDividers().get(0);
        divider.setPosition(Main.splitConf.getOrderSpread());
        divider.positionProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                //сохраняем позицию в конфигурацию
                Main.splitConf.setOrderSpread(newValue.floatValue());
                // This runs on every position change, so dragging the divider saves the
                // configuration repeatedly.
                CatalogController.saveConfWidth();
            }
        });

        initOrderSetView();
        initPackingView();

        ordersListView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Orders>() {
            @Override
            public void changed(ObservableValue<? extends Orders> observable, Orders oldValue, Orders newValue) {
                // The edit button is enabled only while an order is selected.
                editButton.setDisable(newValue == null);
                // A NewOrder's lines already sit in the catalog basket, so only saved orders are
                // loaded from the database.
                if (newValue != null && !(newValue instanceof NewOrder)) {
                    loadOrder(newValue);
                }
            }
        });

        //вывод фасовки выделенной позиции
        orderSetView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderingSet>() {
            @Override
            public void changed(ObservableValue<? extends OrderingSet> observable, OrderingSet oldValue, OrderingSet newValue) {
                // A new predicate is set on each selection. With no selected line it rejects
                // everything, so the Fasovka table is empty; otherwise it keeps entries whose
                // id_product equals the line's id.
                fasovkaFilteredData.setPredicate(new Predicate<Fasovka>() {
                    @Override
                    public boolean test(Fasovka fasovka) {
                        return newValue != null && fasovka.getId_product().equals(newValue.getId());
                    }
                });
            }
        });

        //только незавершенные (не отправленные) заказы
        onlyNoEndCheck.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    ordersFilteredData.setPredicate(new Predicate<Orders>() {
                        @Override
                        public boolean test(Orders orders) {
                            // The constant comes first, so an order with a null status passes the
                            // filter. "3" is the stored number of the third statuses entry.
                            return !"3".equals(orders.getStatus());
                        }
                    });
                } else {
                    ordersFilteredData.setPredicate(null);
                }
            }
        });

        //смена статуса выделенного заказа
        for (int i = 0; i < statuses.length; i++) {
            // Numbers come from the array index, e.g. i = 0 gives "1" for "Предзаказ"; the local
            // is captured by the handler below.
            String stat = String.valueOf(i + 1);
            MenuItem item = new MenuItem(statuses[i]);
            item.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    Orders order = ordersListSelection.getSelectedItem();
                    if (order != null) {
                        // The database is updated first, then the in-memory Orders object; refresh
                        // redraws the cells so the new status shows.
                        hibernate.updateStatusOrder(stat, String.valueOf(order.getId()));
                        order.setStatus(stat);
                        ordersListView.refresh();
                    }
                }
            });
            statusMenuButton.getItems().add(item);
        }

        //сохранение нового или редактируемого заказа
        saveButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Save proceeds only while a saved order is being edited or when the selected
                // entry is a NewOrder; otherwise the click does nothing.
                if (editingOrder == null && !(ordersListSelection.getSelectedItem() instanceof NewOrder)) {
                    return;
                }
                // All three choices are required; showAndWait blocks until the alert is closed,
                // then the save is abandoned.
                if (statusBox.getValue() == null || accessBox.getValue() == null || pointsComingBox.getValue() == null) {
                    Alert alert = new Alert(Alert.AlertType.ERROR, "Выберите статус, соглашение и точку доставки.");
                    alert.setHeaderText("Сохранение невозможно");
                    alert.setTitle("Внимание");
                    alert.showAndWait();
                    return;
                }
                if (editingOrder != null) {
                    // The order id goes as a string, the delivery point by its name and the
                    // agreement by its guid.
                    hibernate.editOrder(statusBox.getValue(), String.valueOf(editingOrder.getId()), orderingSetData, packingData,
                            commentsArea.getText(), specificationArea.getText(), pointsComingBox.getValue().getName(), accessBox.getValue().getGuid());
                } else {
                    // The total is summed only for new orders, skipping lines with a null id. For
                    // example, sums "20.0" and "5.5" give 25.5; a non-numeric sum throws
                    // NumberFormatException.
                    float sum = 0;
                    for (OrderingSet orderingSet : orderingSetData) {
                        if (orderingSet.getId() != null) {
                            sum += Float.parseFloat(orderingSet.getSum());
                        }
                    }
                    hibernate.saveOrder(statusBox.getValue(), orderingSetData, packingData, ClientsController.selectedClient.getId(),
                            accessBox.getValue().getGuid(), sum, pointsComingBox.getValue().getName(), commentsArea.getText(), specificationArea.getText());
                }
                //заказ сохранен, корзина очищается
                CatalogController.orderingSetData.clear();
                CatalogController.packingInOrderData.clear();
                // ClientsController.selectedClient must be non-null here. The list is reloaded
                // before clearAll so the fresh list is what clearAll deselects.
                reloadOrdersList(ClientsController.selectedClient.getId());
                clearAll();
                Main.setTitle(ClientsController.selectedClient.getWorkname());
            }
        });

        //возврат заказа в каталог для редактирования
        editButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // There are three cases: a NewOrder is dropped from the list, since its lines are
                // already in the basket; a saved order is loaded into the basket when no edit is
                // in progress; otherwise only the controls are locked.
                Orders order = ordersListSelection.getSelectedItem();
                if (order instanceof NewOrder) {
                    //позиции нового заказа уже в корзине
                    ordersListSelection.clearSelection();
                    ordersData.remove(order);
                } else if (editingOrder == null) {
                    //сохраненный заказ загружается в корзину
                    editingOrder = order;
                    CatalogController.orderingSetData.clear();
                    CatalogController.packingInOrderData.clear();
                    // Only lines with a non-null id are copied, as in the save total. The same
                    // OrderingSet objects are added, not copies, and the Fasovka entries come from
                    // the unfiltered packingData.
                    for (OrderingSet orderingSet : orderingSetData) {
                        if (orderingSet.getId() != null) {
                            CatalogController.orderingSetData.add(orderingSet);
                        }
                    }
                    CatalogController.packingInOrderData.addAll(packingData);
                    // Stored status "1".."3" becomes ChoiceBox index 0..2, following the statuses
                    // order.
                    statusBox.getSelectionModel().select(Integer.parseInt(order.getStatus()) - 1);
                    // The delivery point is matched by name against getTochka_id and the agreement
                    // by guid against getSogl_id. With several matches the last one stays
                    // selected; with none the previous selection is kept.
                    for (Pointdelivery pointdelivery : pointsComingData) {
                        if (pointdelivery.getName().equals(order.getTochka_id())) {
                            pointsComingSingleSelectionModel.select(pointdelivery);
                        }
                    }
                    for (Soglasheniya soglasheniya : accessData) {
                        if (soglasheniya.getGuid().equals(order.getSogl_id())) {
                            soglasheniyaSingleSelectionModel.select(soglasheniya);
                        }
                    }
                    Main.setTitle(ClientsController.selectedClient.getWorkname(), "Заказ №" + order.getId());
                }
                // While editing, the order list, status menu, client tab and orders tab are
                // disabled, leaving the catalog and group tabs open. clearAll is what undoes this.
                editButton.setDisable(true);
                ordersListView.setDisable(true);
                statusMenuButton.setDisable(true);
                catalogTab.setDisable(false);
                groupAdd.setDisable(false);
                clientTab.setDisable(true);
                MainController.setFocuse(1);
                orderTab.setDisable(true);
            }
        });

        //отмена оформления заказа
        resetButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The basket is emptied only when a saved order was being edited; a new order's
                // lines stay in the catalog basket.
                if (editingOrder != null) {
                    CatalogController.orderingSetData.clear();
                    CatalogController.packingInOrderData.clear();
                }
                // Removing an object that is not in the list leaves ordersData unchanged.
                ordersData.remove(CatalogController.ord);
                clearAll();
                // With no client selected the title falls back to the plain terminal title with
                // the version.
                if (ClientsController.selectedClient != null) {
                    Main.setTitle(ClientsController.selectedClient.getWorkname());
                } else Main.primaryStage.setTitle("Терминал " + Version.getVersion());
            }
        });

        changeClientButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // true moves the selected order to another client; the copy button below passes
                // false.
                showSelectClient(true);
            }
        });

        copyOrderButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showSelectClient(false);
            }
        });

        //получение статусов отгрузки
        shipmentButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // Any failure to fetch is reported in an alert, and the selected order is
                    // reloaded either way so updated shipment columns appear.
                    new StatusOfShipmentService().getShipment();
                } catch (Exception e) {
                    e.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR, "Не удалось получить статусы отгрузки.");
                    alert.setHeaderText("Ошибка соединения");
                    alert.setTitle("Внимание");
                    alert.showAndWait();
                }
                Orders order = ordersListSelection.getSelectedItem();
                // Reloading is skipped while an order is being edited, because loadOrder would
                // replace the lines shown in the tab.
                if (editingOrder == null && order != null && !(order instanceof NewOrder)) {
                    loadOrder(order);
                }
            }
        });
    }

    //перенос (change) или копирование заказа другому клиенту
    private void showSelectClient(boolean change) {
        Orders order = ordersListSelection.getSelectedItem();
        // Only saved orders can be moved or copied; with no selection or a NewOrder the call does
        // nothing.
        if (order == null || order instanceof NewOrder) {
            return;
        }
        // The order and mode are handed to SelectClientController through static setters before
        // its FXML is loaded.
        SelectClientController.setOrder(order);
        SelectClientController.changeClient(change);
        canceledChange = true;
        Stage stage = new Stage();
        stage.setTitle(change ? "Перенос заказа" : "Копирование заказа");
        stage.setResizable(false);
        try {
            stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/selectClient_.fxml"))));
        } catch (IOException e) {
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR, e.getMessage());
            alert.setHeaderText("Ошибка");
            alert.setTitle("Внимание");
            alert.showAndWait();
            // On a load failure the method returns with canceledChange still true, so clearAll is
            // not run.
            return;
        }
        // The dialog is modal to the orders window and showAndWait blocks here until it closes, so
        // canceledChange is read only afterwards.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(ordersListView.getScene().getWindow());
        stage.showAndWait();
        if (!canceledChange) {
            clearAll();
        }
    }

    /**
     * The first seven columns take their width from Main.orderSetConf and write it back on every
     * change. The six shipment columns use default widths that are not saved. PropertyValueFactory
     * looks up each named property on OrderingSet, e.g. "pricecl".
     */
    private void initOrderSetView() {
        TableColumn<OrderingSet, String> codeCol = new TableColumn<>("Код");
        codeCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        codeCol.setPrefWidth(Main.orderSetConf.getCodeCol());
        codeCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.orderSetConf.setCodeCol(newValue.intValue());
                CatalogController.saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> articleCol = new TableColumn<>("Артикул");
        articleCol.setCellValueFactory(new PropertyValueFactory<>("article"));
        articleCol.setPrefWidth(Main.orderSetConf.getArticleCol());
        articleCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.orderSetConf.setArticleCol(newValue.intValue());
                CatalogController.saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> nameCol = new TableColumn<>("Название");
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        nameCol.setPrefWidth(Main.orderSetConf.getNameCol());
        nameCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.orderSetConf.setNameCol(newValue.intValue());
                CatalogController.saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> manufacturerCol = new TableColumn<>("Производитель");
        manufacturerCol.setCellValueFactory(new PropertyValueFactory<>("manufacturer"));
        manufacturerCol.setPrefWidth(Main.orderSetConf.getManufacturerCol());
        manufacturerCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.orderSetConf.setManufacturerCol(newValue.intValue());
                CatalogController.saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> countCol = new TableColumn<>("Кол-во");
        countCol.setCellValueFactory(new PropertyValueFactory<>("count"));
        countCol.setPrefWidth(Main.orderSetConf.getCountCol());
        countCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.orderSetConf.setCountCol(newValue.intValue());
                CatalogController.saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> priceCol = new TableColumn<>("Цена клиента");
        priceCol.setCellValueFactory(new PropertyValueFactory<>("pricecl"));
        priceCol.setPrefWidth(Main.orderSetConf.getPriceCol());
        priceCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.orderSetConf.setPriceCol(newValue.intValue());
                CatalogController.saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> sumCol = new TableColumn<>("Сумма");
        sumCol.setCellValueFactory(new PropertyValueFactory<>("sum"));
        sumCol.setPrefWidth(Main.orderSetConf.getSumCol());
        sumCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.orderSetConf.setSumCol(newValue.intValue());
                CatalogController.saveConfWidth();
            }
        });
        //данные об отгрузке (statusOfShipment)
        TableColumn<OrderingSet, Integer> accessCountCol = new TableColumn<>("Подтв. кол-во");
        accessCountCol.setCellValueFactory(new PropertyValueFactory<>("accessCount"));
        TableColumn<OrderingSet, Float> accessPriceCol = new TableColumn<>("Подтв. цена");
        accessPriceCol.setCellValueFactory(new PropertyValueFactory<>("accessPrice"));
        TableColumn<OrderingSet, Integer> shippedCol = new TableColumn<>("Отгружено");
        shippedCol.setCellValueFactory(new PropertyValueFactory<>("shipped"));
        TableColumn<OrderingSet, Integer> shipsCol = new TableColumn<>("Отгружается");
        shipsCol.setCellValueFactory(new PropertyValueFactory<>("ships"));
        TableColumn<OrderingSet, Integer> orderManufCol = new TableColumn<>("Заказано у производителя");
        orderManufCol.setCellValueFactory(new PropertyValueFactory<>("orderManuf"));
        TableColumn<OrderingSet, String> dateManufCol = new TableColumn<>("Дата поставки");
        dateManufCol.setCellValueFactory(new PropertyValueFactory<>("dateManuf"));

        // setAll replaces any columns defined in the FXML with these thirteen, in this order.
        orderSetView.getColumns().setAll(codeCol, articleCol, nameCol, manufacturerCol, countCol, priceCol, sumCol,
                accessCountCol, accessPriceCol, shippedCol, shipsCol, orderManufCol, dateManufCol);
    }

    private void initPackingView() {
        TableColumn<Fasovka, String> kolCol = new TableColumn<>("Кол-во");
        kolCol.setCellValueFactory(new PropertyValueFactory<>("kol"));

        TableColumn<Fasovka, String> kratnoCol = new TableColumn<>("Кратно");
        kratnoCol.setCellValueFactory(new PropertyValueFactory<>("kratno"));

        // Each column's preferred width is bound to half the table width, so the two columns share
        // it equally as the table resizes.
        kolCol.prefWidthProperty().bind(packingView.widthProperty().divide(2));
        kratnoCol.prefWidthProperty().bind(packingView.widthProperty().divide(2));
        // The multiple column is placed before the quantity column.
        packingView.getColumns().setAll(kratnoCol, kolCol);
    }
}
