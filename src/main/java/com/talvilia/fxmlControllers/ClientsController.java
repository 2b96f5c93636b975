/*
 * Backs the JavaFX clients screen. It shows a list of clients that can be filtered by name prefix,
 * sorted, and narrowed to quest clients or to clients with overdue documents. Each list cell also
 * shows a ПДЗ sum and the client's balance. Picking a client fills the mission, delivery-point,
 * contact and agreement tables, and choosing one with Enter or a double-click pushes its basket,
 * discounts, orders and default order settings into CatalogController and OrdersController. Most
 * lists are static and shared, so the static entry points (resetClients, choseClient,
 * refreshClientsList, refreshClientData) act on whatever the last initialize call wired up. The
 * database is reached only through the HibernateUtil bean taken from the Spring context.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.EditingCell;
import com.talvilia.customObjects.TableColumnCustom;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.ContactFaces;
import com.talvilia.hibernate.entitys.DefaultConfigurationOrder;
import com.talvilia.hibernate.entitys.Documents;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Fuel;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.Mission;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Pointdelivery;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Soglasheniya;
import com.talvilia.hibernate.entitys.Tempskidka;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Static entry points read and write the same static lists that the instance handlers installed in
 * initialize use, so code outside this class can rebuild the client list without holding a
 * controller.
 */
public class ClientsController {

    @FXML
    private HBox hBoxFilters;

    @FXML
    private MenuButton sortBy;

    @FXML
    private AnchorPane anchorTrader;

    @FXML
    private ListView<Client> clientsListView;

    @FXML
    private Text workName;

    @FXML
    private Text legalName;

    @FXML
    private Text inn;

    @FXML
    private Text address;

    @FXML
    private Text region;

    @FXML
    private CheckBox showOnlyQuest;

    @FXML
    private CheckBox showOnlyPDZ;

    /**
     * Static copy of the showOnlyPDZ checkbox state, kept so static refreshes such as
     * refreshClientsList can reapply the ПДЗ filter without touching the control.
     */
    public static boolean showOnlyPDZBoolean = false;

    @FXML
    private CheckBox sortByName;

    @FXML
    private CheckBox sortByPDZ;

    @FXML
    private CheckBox sortByDZ;

    @FXML
    private Text phone;

    @FXML
    private Text email;

    @FXML
    private TableView pointDeliveryView;

    @FXML
    private TableView faceContactView;

    @FXML
    private TableView soglasheniyaView;

    @FXML
    private TableView<Mission> missionView;

    /**
     * Set in initialize to the client list's selection model, so code outside the controller can
     * read or drive the selection.
     */
    public static MultipleSelectionModel<Client> model;

    @FXML
    private TextField filterClient;

    @FXML
    private TextField fueledField;

    @FXML
    private ChoiceBox<String> fuelChoice;

    @FXML
    private ToggleButton fuelButton;

    @FXML
    private AnchorPane fuelPane;

    @FXML
    private Button stockAndPrice;

    @FXML
    private Button catalog;

    @FXML
    private Button quest;

    @FXML
    private Button sendReport;

    @FXML
    private VBox vBoxInfo;

    @FXML
    private Text questText;

    @FXML
    private TextField fuelAddress;

    @FXML
    private TextField fuelStart;

    @FXML
    private TextField fuelFinish;

    /**
     * Clients drawn with a pink background in the list. It is filled from getOnlyQuestClient,
     * which is a different query from the getAllQuestClient used by the quest filter.
     */
    public static List<Client> questClients = new ArrayList();

    /**
     * The client chosen with Enter or a double-click, as opposed to the one merely highlighted.
     * choseClient sets it before calling createTempskidka, which reads its id, and the
     * context-menu handlers compare it with the current list selection.
     */
    public static Client selectedClient;

    /**
     * Detail Text nodes in the fixed order workName, legalName, inn, address, region, phone,
     * email. setDataAfterSelectClient and refreshClientData fill them position by position from
     * Client.getInList, so that list's order must match.
     */
    private static List<Text> textList = new ArrayList<>();
    /**
     * Source list of every client currently loaded. The filters replace its contents, and the list
     * view sees them only through filteredList.
     */
    private static ObservableList<Client> clientObservableList = FXCollections.observableArrayList();
    /**
     * Name-prefix filter layered over clientObservableList. Its predicate is replaced on each
     * keystroke and each sort or filter toggle, and the view shows either this list or a
     * SortedList built from it.
     */
    private static FilteredList<Client> filteredList = new FilteredList<>(clientObservableList);
    List<Client> onlyPdzList = new ArrayList<>();

    /**
     * Every document loaded from the database, shared by the cell renderer, the ПДЗ sort and the
     * ПДЗ filters. Each of them matches documents to a client by comparing getCid with the client
     * id.
     */
    public static List<Documents> documents = new ArrayList<>();

    private static ObservableList<ContactFaces> faceContactData = FXCollections.observableArrayList();
    private static ObservableList<Soglasheniya> soglasheniyaData = FXCollections.observableArrayList();
    private static ObservableList<Pointdelivery> pointDeliveryData = FXCollections.observableArrayList();
    private static ObservableList<Mission> missionData = FXCollections.observableArrayList();

    /**
     * The Spring context is built from SpringDI.xml when the class loads, and the hibernate bean
     * below is taken from it at the same time.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static Logger log = Logger.getLogger(MainController.class.getName());

    public static boolean clientType = false;

    /**
     * Sole gateway to stored data for every query and update in this controller.
     */
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    private static Tab clientTab;
    private static Tab catalogTab;
    private static Tab orderTab;

   /**
    * Fuel types offered in fuelChoice. loadFuel selects the stored type by matching its string
    * against these entries.
    */
   private ObservableList<String> fuelType = FXCollections.observableArrayList(
           "АИ92","АИ95", "Газ", "ДТ", "ДТ (зим)"
   );

   /**
    * Order send button owned elsewhere. It must be handed in through setOrdSendButton before
    * checkDefaultConf runs, because every branch of checkDefaultConf enables or disables it.
    */
   private static Button ordSendButton;

   //Отображение только порлученых заданий
    public static boolean questBoolean = false;

    /**
     * Maps a mission-table row index to the EditingCell currently rendering the report column for
     * that row. It is filled by the cell factory in initializeMissionView.
     */
    private Map<Integer, EditingCell> editingCellMap = new HashMap<>();

    /**
     * The query runs on the calling thread and missionData is cleared at once, but the new
     * missions are added later on the FX application thread through runLater, so the table is
     * briefly empty between the two steps.
     */
    public static void reloadMission(Client client) {
        final List <Mission> missions = hibernate.getMission(client.getId());
        missionData.clear();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                missionData.addAll(missions);
            }
        });
    }

    /**
     * Runs before FXML injection, so it may only touch static data. initData fills the shared
     * client list from the database at this point.
     */
    public ClientsController() {
        initData();
    }

    /**
     * Keeps references to the client, catalog and order tabs in static fields so static code in
     * this class can reach them.
     */
    public static void setTabs(Tab client, Tab catalog, Tab orders, Tab groupAdd) {
        clientTab = client;
        catalogTab = catalog;
        orderTab = orders;
    }

    /**
     * Copies the stored fuel record into the fuel fields and choice box. If the database has no
     * record, the fields keep whatever they held before.
     */
    public void loadFuel () {
        Fuel fuel = hibernate.getFuel();
        if (fuel != null) {
            fuelAddress.setText(fuel.getAddress());
            fuelStart.setText(fuel.getStart_km());
            fuelFinish.setText(fuel.getFinish_km());
            fueledField.setText(fuel.getFueled());
            fuelChoice.getSelectionModel().select(fuel.getType());
        }
    }

    /**
     * Called by FXMLLoader after injection. Fuel setup, the quest-client list and documents must
     * be ready before the list's cell factory runs, because each cell reads questClients and
     * documents. The list, the tables and the handlers are then wired, and non-trader roles get a
     * reduced layout.
     */
    @FXML
    public void initialize() {
        fuelChoice.setItems(fuelType);
        loadFuel();
        MainController.setFuelField(fuelAddress, fuelStart, fuelFinish, fueledField, fuelChoice);
        // Showing the fuel pane needs nothing else, but hiding it saves all five fuel fields
        // through setFuel, so values are stored only when the toggle is switched off.
        fuelButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                fuelPane.setVisible(newValue);
                if (!newValue) {
                    hibernate.setFuel(fuelAddress.getText(), fuelStart.getText(), fuelFinish.getText(), fueledField.getText(), fuelChoice.getValue());
                }
            }
        });
        // Loaded before the list is shown so that the first cells are already drawn with the
        // correct highlight.
        questClients.clear();
        questClients.addAll(hibernate.getOnlyQuestClient());
        // The three synchronisation buttons pass a key to MainController.showSinchronize ("price",
        // "catalog", "tasks"), and sendReport opens the report dialog.
        stockAndPrice.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                MainController.showSinchronize("price");
            }
        });
        catalog.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                MainController.showSinchronize("catalog");
            }
        });
        quest.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                MainController.showSinchronize("tasks");
            }
        });
        sendReport.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                MainController.showSendReports();
            }
        });
        // Adds to the shared document list without clearing it first. Later reloads through
        // resetClients(…, true) and refreshClientsList clear it before refilling.
        documents.addAll(hibernate.getAllDocuments());
        model = clientsListView.getSelectionModel();
        // The field holds placeholder text while it is empty and unfocused. Every filter predicate
        // below treats that exact text as "no filter".
        filterClient.setText("Фильтр по названию клиента");
        // On gaining focus the placeholder is cleared so typing starts from empty. On losing focus
        // with nothing typed the placeholder is put back.
        filterClient.focusedProperty().addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue<? extends Boolean> arg0,
                                Boolean oldPropertyValue, Boolean newPropertyValue) {
                if (newPropertyValue){
                    if (filterClient.getText().equals("Фильтр по названию клиента")) {
                        filterClient.setText("");
                    }
                } else if (filterClient.getText().equals("")) {
                    filterClient.setText("Фильтр по названию клиента");
                }
            }
        });
        // KEY_PRESSED fires before the TextField updates its text, so each branch predicts the
        // coming text instead of reading it. The tail of the handler then catches the cases where
        // the filter ends up empty.
        filterClient.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {

                // Enter moves focus to the list, selects the first visible client and loads its
                // details. If the filter leaves the list empty, nothing is selected and the
                // details stay as they were.
                if (event.getCode() == KeyCode.ENTER) {
                    clientsListView.requestFocus();
                    clientsListView.getSelectionModel().select(0);
                    if (clientsListView.getSelectionModel().getSelectedItem() != null) {
                        setDataAfterSelectClient(clientsListView.getSelectionModel().getSelectedItem());
                    }
                } else if (event.getCode() == KeyCode.DELETE) {
                    // For Delete the resulting text cannot be predicted from the key, so the
                    // predicate is set in runLater, after the field has applied the deletion, and
                    // reads the real text at that point.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            filteredList.setPredicate(new Predicate<Client>() {
                                @Override
                                public boolean test(Client client) {
                                    return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                                }
                            });
                        }
                    });
                } else if (event.getCode() == KeyCode.BACK_SPACE) {
                    // Backspace is assumed to remove the last character. With text "abc" the
                    // filter becomes the prefix "ab". An already empty field leaves the predicate
                    // unchanged, and the runLater block below then shows every client.
                    if (!filterClient.getText().equals("")) {
                        filteredList.setPredicate(new Predicate<Client>() {
                            @Override
                            public boolean test(Client client) {
                                return client.getWorkname().toLowerCase().startsWith(
                                        filterClient.getText().substring(0, filterClient.getText().length() - 1).toLowerCase());
                            }
                        });
                    }
                } else if (!event.getText().equals("")) {
                    // For a printable key the typed character is appended to the current text.
                    // With "ab" in the field and "c" pressed, clients whose work name starts with
                    // "abc", ignoring case, stay visible.
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            return client.getWorkname().toLowerCase().startsWith(
                                    (filterClient.getText() + event.getText()).toLowerCase());
                        }
                    });
                }
                // Deferred until after the field has updated. If the text is now empty or the
                // placeholder, every predicate above is overridden and all loaded clients are
                // shown again.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (filterClient.getText().equals("Фильтр по названию клиента")
                                || filterClient.getText().equals("")) {
                            System.out.println("ТЕСТ");
                            filteredList.setPredicate(new Predicate<Client>() {
                                @Override
                                public boolean test(Client client) {
                                    return true;
                                }
                            });
                        }
                    }
                });
                System.out.println(filterClient.getText() + event.getText());
            }
         });

        // Each cell is rebuilt from scratch on every update: the client's toString text, then a
        // line with its ПДЗ sum and its balance (ДЗ). Clients found in questClients also get a
        // pink background.
        clientsListView.setCellFactory(new Callback<ListView<Client>, ListCell<Client>>() {
            @Override
            public ListCell<Client> call(ListView<Client> param) {
                ListCell<Client> cell = new ListCell<Client>() {

                    @Override
                    protected void updateItem(Client item, boolean empty) {
                        super.updateItem(item, empty);

                        if (item != null) {
                            Text text = new Text(item.toString());
                            text.setWrappingWidth(clientsListView.getPrefWidth());
                            // Scans the whole documents list for every cell update, keeping the
                            // documents whose getCid equals this client's id.
                            List<Documents> docs = documents.stream()
                                    .filter(new Predicate<Documents>() {
                                        @Override
                                        public boolean test(Documents documents) {
                                            return documents.getCid().equals(item.getId());
                                        }
                                    })
                                    .collect(Collectors.toList());
                            // Adds up getSum of documents whose date is at least one whole day in
                            // the past, as measured by the day count computed below.
                            float pdzSum = 0;
                            for (Documents doc : docs) {
                                String input = doc.getDate();
                                DateFormat parser = new SimpleDateFormat("yyyy.MM.dd");
                                Date date = null;
                                try {
                                    date = parser.parse(input);
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                                Date newDate = new Date();

                                // Millisecond difference between the document date (midnight of
                                // that day, default time zone) and now, turned into whole days by
                                // integer division, which truncates toward zero. With now at 15:00
                                // today, a document dated today gives -15 h, which is 0 days, so
                                // it is not overdue. One dated yesterday gives -39 h, which is -1
                                // day, so it is overdue.
                                long d = ((date.getTime() - newDate.getTime()) / 1000) / 60 / 60 / 24;

                                if (d < 0) {
                                    // Stores the absolute number of overdue days on the document.
                                    // With d = -3 the delay is sqrt(9) = 3. The field is written
                                    // on the shared Documents object, so every screen holding that
                                    // object sees the new value.
                                    doc.setDelay((float) Math.sqrt(d * d));
                                    pdzSum += doc.getSum();

                                }
                            }
                            Text pdz = new Text("ПДЗ: " + String.valueOf(pdzSum) + "    ");
                            pdz.setStyle("-fx-font-weight: bold;");
                            Text dz = new Text("ДЗ: " + String.valueOf(item.getBalance()));
                            VBox vBox = new VBox();
                            HBox hBox = new HBox(pdz, dz);
                            vBox.getChildren().addAll(text, hBox);
                            // If setGraphic throws IllegalStateException here, the same VBox is
                            // set again on the FX application thread through runLater instead of
                            // the exception leaving updateItem.
                            try {
                                setGraphic(vBox);
                            } catch (IllegalStateException e) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        setGraphic(vBox);
                                    }
                                });
                            }
                            // Style is reset first so a reused cell loses any earlier pink
                            // background. The loop sets pink and returns at the first matching id,
                            // so the highlight stays only for quest clients.
                            setStyle("");

                            for (Client client : questClients) {
                                if (client.getId().equals(item.getId())) {
                                    setStyle("-fx-control-inner-background: #fac0dd");
                                    return;
                                }
                                    setStyle("");
                            }

                        } else {
                            // Empty or reused cells are fully cleared, or they would keep showing
                            // the previous client's graphic and background.
                            setText("");
                            setGraphic(null);
                            setStyle("");
                        }
                    }
                };
                return cell;
            }
        });
        // Initial order is the natural order that the no-argument ObservableList.sorted()
        // supplies, matching the sortByName checkbox.
        clientsListView.setItems(filteredList.sorted());
        // Any change to the source list forces a redraw, so cells recompute ПДЗ sums and
        // highlights from the current documents and questClients.
        clientObservableList.addListener(new ListChangeListener<Client>() {
            public void onChanged(Change<? extends Client> c) {
                clientsListView.refresh();
            }
        });
        // The four detail tables must be configured before setControls installs the selection
        // handlers, because those handlers fill the tables' backing lists.
        initializeContactFacesView();
        initializePointsDeliveryView();
        initializeSoglasheniyaView();
        initializeMissionView();
        setControls();
        // Order matters: it must match the order of values returned by Client.getInList.
        textList.add(workName);
        textList.add(legalName);
        textList.add(inn);
        textList.add(address);
        textList.add(region);
        textList.add(phone);
        textList.add(email);
        // Any role other than "trader_role" loses the quest controls, the fuel toggle, the sort
        // menu and the trader pane, and the report button is relabelled. Removing nodes, not just
        // hiding them, also frees their layout space.
        if (!Main.accessUser.getRole().equals("trader_role")) {
            quest.setVisible(false);
            showOnlyQuest.setVisible(false);
            questText.setVisible(false);
            fuelButton.setVisible(false);
            hBoxFilters.getChildren().remove(sortBy);
            vBoxInfo.getChildren().remove(anchorTrader);
            vBoxInfo.requestLayout();
            sendReport.setText("Комментарии");
        }
    }

    /**
     * Rebuilds the shared client list from the database. With quest set it starts from
     * getAllQuestClient, otherwise from every client. With pdz set it first reloads documents and
     * keeps only clients that have at least one document overdue by a whole day or more. The
     * current name predicate on filteredList stays in force.
     */
    public static void resetClients(boolean quest, boolean pdz) {
        clientObservableList.clear();
        List <Client> clientList = new ArrayList<>();
        if (quest) {
            clientList.addAll(hibernate.getAllQuestClient());
        } else {
            clientList.addAll(hibernate.getClientList());
        }
        // Same day arithmetic as the cell renderer: a client is kept once any of its documents
        // gives a negative day count. A client with no documents is dropped.
        if (pdz) {
            documents.clear();
            documents.addAll(hibernate.getAllDocuments());
            clientObservableList.addAll(clientList.stream()
                    .filter(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            List<Documents> docs = documents.stream()
                                    .filter(new Predicate<Documents>() {
                                        @Override
                                        public boolean test(Documents documents) {
                                            return documents.getCid().equals(client.getId());
                                        }
                                    })
                                    .collect(Collectors.toList());
                            boolean pdz = false;
                            for (Documents doc : docs) {
                                String input = doc.getDate();
                                DateFormat parser = new SimpleDateFormat("yyyy.MM.dd");
                                Date date = null;
                                try {
                                    date = parser.parse(input);
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                                Date newDate = new Date();

                                long d = ((date.getTime() - newDate.getTime()) / 1000) / 60 / 60 / 24;

                                if (d < 0) {
                                    pdz = true;
                                }
                            }
                            return pdz;
                        }
                    })
                    .collect(Collectors.toList()));
        } else {
            clientObservableList.addAll(clientList);
        }
    }
    
    /**
     * Must be called before any client is chosen, because checkDefaultConf uses this button
     * without checking for null.
     */
    public static void setOrdSendButton(Button btn) {
        ordSendButton = btn;
    }

    /**
     * Rebuilds the selected client's discount data. It clears CatalogController.usersData and the
     * clientgrp table, then reads the client's Tempskidka rows and pushes each discount down the
     * group tree from the group's node. Requires selectedClient to be set. saveClientgrp runs only
     * when at least one row was found.
     */
    public static void createTempskidka() {
        CatalogController.usersData.clear();
        hibernate.truncat("clientgrp");
        List<Tempskidka> clientgrpList = hibernate.getTempskidka(selectedClient.getId());
        if (clientgrpList.size() > 0) {
            clientgrpList.forEach(e -> {
                TreeItem<Groups> treeItem = CatalogController.hashMap.get(e.getGid());
                if (treeItem != null) {
                    TreeItem<Groups> curentItem = treeItem;
                    // Depth of the group node, counted as the number of parents up to the root.
                    // The root gives 0, and a child of a child of the root gives 2. It is passed
                    // to recurseLoadSale together with the discount and the pid.
                    int count = 0;
                    while (curentItem.getParent() != null) {
                        curentItem = curentItem.getParent();
                        count++;
                    }
                    CatalogController.recurseLoadSale(treeItem, e.getSkidka(), count, e.getPid());

                } else {
                    ClientsController.log.warning("Group - " + e.getGid() + " not found in tree. Sales skip over.");
                }
            });
            // Writes the discounts gathered by recurseLoadSale. It is skipped when the client has
            // no Tempskidka rows, leaving clientgrp empty after the truncate above.
            CatalogController.saveClientgrp();
        }
    }

    /**
     * Makes the client the working client for ordering. The order of steps matters: selectedClient
     * is set first because createTempskidka reads it, and delivery points and agreements are
     * loaded into OrdersController before checkDefaultConf, which reads them.
     */
    public static void choseClient(Client client) {
        selectedClient = client;
        CatalogController.orderingSetData.clear();
        Main.setTitle(selectedClient.getWorkname());
        // These fill OrdersController.pointsComingData and accessData, the lists that
        // checkDefaultConf searches at the end of this method.
        OrdersController.setPointsComingData(selectedClient);
        OrdersController.setAccess(selectedClient);
        OrdersController.orderingSetData.clear();
        createTempskidka();
        hibernate.updateProducts(selectedClient.getId());
        MainController.setFocuse(1);
        OrdersController.ordersData.clear();
        hibernate.getOrders(selectedClient.getId()).forEach(orders -> {
            OrdersController.ordersData.add(orders);
        });
        OrdersController.editingOrder = null;
        PayDocumentsController.loadDocuments(selectedClient.getId());
        // Each stored packing row becomes a Fasovka in the catalog's packing list. offSetListener
        // is called before each add, so the add does not go through the catalog's listener.
        hibernate.getBasketFacets(selectedClient.getId()).forEach(e -> {
            CatalogController.offSetListener();
            Fasovka fasovka = new Fasovka(e.getId_product(), e.getKol().intValue(), String.valueOf(e.getKratno()),
                    e.getAddDate(), e.getAuthor());
            CatalogController.packingInOrderData.add(fasovka);
        });
        // Each basket row is rebuilt as an OrderingSet from the current product record plus the
        // stored count, price, author and date. The product is fetched once per row.
        hibernate.getBasket(selectedClient.getId()).forEach(e -> {
            CatalogController.offSetListener();
            Products products = hibernate.getProductById(e.getId_product());
            // Price is rounded to 2 places and the line total is round(count * price, 2) as text.
            // Count 3 at price 1.125 gives 3.375, which becomes 337.5 after scaling, rounds to
            // 338, and yields "3.38".
            OrderingSet orderingSet = new OrderingSet(products.getId(), products.getCode(), products.getArticle(),
                    products.getName(), products.getManufacturer(), products.getUnit(), e.getCount(),
                    products.getPrice(), round(e.getPrice(), 2),
                    String.valueOf(round(e.getCount()*e.getPrice(), 2)));
            orderingSet.setAuthor(e.getAuthor());
            orderingSet.setAddDate(e.getAddDate());
            CatalogController.orderingSetData.add(orderingSet);
        });
        // Runs last so it sees the delivery points and agreements loaded above.
        checkDefaultConf(client);
    }

    /**
     * Selects the client's default delivery point and agreement in the order form, and enables
     * ordSendButton only if both end up selected. A missing configuration, or a missing default
     * where more than one choice exists, leaves the button disabled.
     */
    private static void checkDefaultConf(Client client) {
        DefaultConfigurationOrder defaultConfigurationOrder = ClientsController.hibernate.getDefaultConfigurationOrder(client.getId());
        if (defaultConfigurationOrder != null) {
            // Passes when a default point is stored or exactly one point exists. The inner check
            // applies the same rule to agreements.
            if ((defaultConfigurationOrder.getId_coming() != null) || (OrdersController.pointsComingData.size() == 1)) {
                if ((defaultConfigurationOrder.getId_access() != null) || (OrdersController.accessData.size() == 1)) {
                    boolean delivery = false;
                    boolean access = false;
                    // A point matches when getId_client followed by getName, joined as strings,
                    // equals the stored id_coming. Every non-matching entry before the match
                    // clears the selection, so with no match the selection ends up cleared.
                    for (Pointdelivery pdelivery : OrdersController.pointsComingData) {
                        if ((pdelivery.getId_client()+pdelivery.getName()).equals(
                                defaultConfigurationOrder.getId_coming())) {
                            delivery = true;
                            OrdersController.pointsComingSingleSelectionModel.select(pdelivery);
                            System.out.println(pdelivery.getName());
                            break;
                        } else {
                            OrdersController.pointsComingSingleSelectionModel.clearSelection();
                        }
                    }
                    // A single delivery point is always selected and counted, whatever the stored
                    // default says. The same applies to a single agreement below.
                    if (OrdersController.pointsComingData.size() == 1) {
                        delivery = true;
                        OrdersController.pointsComingSingleSelectionModel.select(0);
                    }
                    for (Soglasheniya sogl : OrdersController.accessData) {
                        if (sogl.getGuid().equals(defaultConfigurationOrder.getId_access())) {
                            access = true;
                            OrdersController.soglasheniyaSingleSelectionModel.select(sogl);
                            System.out.println(sogl.getName());
                            break;
                        } else {
                            OrdersController.soglasheniyaSingleSelectionModel.clearSelection();
                        }
                    }
                    if (OrdersController.accessData.size() == 1) {
                        access = true;
                        OrdersController.soglasheniyaSingleSelectionModel.select(0);
                    }
                    // Example: a stored default point that matches, with no agreement default but
                    // exactly one agreement, gives delivery = true and access = true, so the
                    // button is enabled.
                    if ( (access == true) && (delivery == true) ) {
                        ordSendButton.setDisable(false);
                    } else {
                        ordSendButton.setDisable(true);
                    }
                } else {
                    ordSendButton.setDisable(true);
                }
                
            } else {
                ordSendButton.setDisable(true);
            }
        } else {
            ordSendButton.setDisable(true);
        }
    }

    /**
     * Rounds half up to scale decimals and returns a float. pow becomes 10^scale for a scale of 1
     * or more.
     */
    private static float round(double number, int scale) {
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        // The fractional part of the scaled value decides the round-up. With 3.125 and scale 2,
        // tmp = 312.5 and the fraction is 0.5, so the result is 313 / 100 = 3.13. With 3.124, tmp
        // = 312.4, giving 312 and 3.12.
        return (float)(int)(tmp + ((tmp-(int)tmp) >= 0.5 ? 1 : 0)) / pow;
    }

    /**
     * Fills the four detail tables and the seven detail texts for a highlighted client, without
     * making it the working client as choseClient does.
     */
    public void setDataAfterSelectClient(Client client) {
        missionData.clear();
        for (Mission m : hibernate.getMission(client.getId())) {
            missionData.add(m);
        }
        pointDeliveryData.clear();
        for (Pointdelivery p : hibernate.getPointDelivery(client.getId())) {
            pointDeliveryData.add(p);
        }
        faceContactData.clear();
        for (ContactFaces faces : hibernate.getContactFaces(client.getId())) {
            faceContactData.add(faces);
        }
        soglasheniyaData.clear();
        for (Soglasheniya s : hibernate.getSoglasheniya(client.getId())) {
            soglasheniyaData.add(s);
        }
        // Takes one value from getInList per Text node in textList. If the client returns fewer
        // than seven values, next() throws NoSuchElementException.
        Iterator it = client.getInList().iterator();
        for (Text t : textList) {
            String text = (String)it.next();
            t.setText(text);

        }
        // After the current pulse, scrolls the delivery-point table to row 1 and then to row 0,
        // leaving it at the top once it has been refilled.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                pointDeliveryView.scrollTo(1);
                pointDeliveryView.scrollTo(0);
            }
        });
    }

    /**
     * Static copy of setDataAfterSelectClient without the scroll step. Code that holds no
     * controller instance can use it to reload the detail tables.
     */
    public static void refreshClientData(Client client) {
        missionData.clear();
        for (Mission m : hibernate.getMission(client.getId())) {
            missionData.add(m);
        }
        pointDeliveryData.clear();
        for (Pointdelivery p : hibernate.getPointDelivery(client.getId())) {
            pointDeliveryData.add(p);
        }
        faceContactData.clear();
        for (ContactFaces faces : hibernate.getContactFaces(client.getId())) {
            faceContactData.add(faces);
        }
        soglasheniyaData.clear();
        for (Soglasheniya s : hibernate.getSoglasheniya(client.getId())) {
            soglasheniyaData.add(s);
        }
        Iterator it = client.getInList().iterator();
        for (Text t : textList) {
            String text = (String)it.next();
            t.setText(text);

        }
    }

    /**
     * Installs the mouse and key handlers for the mission table and the client list, and the
     * action handlers for the sort and filter checkboxes.
     */
    private void setControls() {
        missionView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A right click on a mission toggles its canceled flag, in memory and in the
                // database. The outer catch ignores the click when no row is selected, because
                // mission is then null.
                if (event.getButton().toString().equals("SECONDARY")) {
                    try {
                        int selectedIndex = missionView.getSelectionModel().getSelectedIndex();
                        Mission mission = missionView.getSelectionModel().getSelectedItem();
                        // Missions with status 1 cannot be toggled. For others, 0 becomes 1 and 1
                        // becomes 0.
                        if (mission.getStatus() != 1) {
                            try {
                                if (mission.getCanceled() == 0) {
                                    mission.setCanceled(1);
                                    hibernate.updateReportInMission(missionView.getSelectionModel().getSelectedItem().getId(), 1);
                                } else {
                                    mission.setCanceled(0);
                                    hibernate.updateReportInMission(missionView.getSelectionModel().getSelectedItem().getId(), 0);
                                }
                            } catch (NullPointerException e) {
                                // A null canceled value makes the comparison throw, and is treated
                                // as "not canceled", so it becomes 1.
                                mission.setCanceled(1);
                                hibernate.updateReportInMission(missionView.getSelectionModel().getSelectedItem().getId(), 1);
                            }
                            // Writing the same object back into missionData fires a list change,
                            // so the status cell redraws. The quest highlight and the client list
                            // are then rebuilt with the current filter flags.
                            missionData.set(selectedIndex, mission);
                            questClients.clear();
                            questClients.addAll(hibernate.getOnlyQuestClient());
                            resetClients(showOnlyQuest.isSelected(), showOnlyPDZBoolean);
                        }
                    } catch (NullPointerException e) {
                    }
                }
            }
        });
        // The three sort checkboxes behave as one group: checking one unchecks the others. Each
        // branch swaps the list's items, reapplies the name predicate from the current field text,
        // and refreshes after the pulse.
        sortByName.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (sortByName.isSelected()) {
                    sortByPDZ.setSelected(false);
                    sortByDZ.setSelected(false);
                    clientsListView.setItems(filteredList.sorted());
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                } else {
                    // Unchecking name sort shows filteredList directly, in the source order of
                    // clientObservableList.
                    clientsListView.setItems(filteredList);
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                }
            }
        });
        // ПДЗ sort orders clients by their overdue document sum, largest first. The sum is
        // recomputed for both clients on every comparison, so sorting scans documents many times.
        sortByPDZ.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                if (sortByPDZ.isSelected()) {
                    sortByName.setSelected(false);
                    sortByDZ.setSelected(false);
                    // Index 0 holds client a and index 1 client b. Each sum uses the same
                    // whole-day rule as the cell renderer and also updates each document's delay.
                    clientsListView.setItems(filteredList.sorted((a, b) -> {
                        float[] pdzSum = {0, 0};
                        Client[] clients = {a, b};
                        for (int i = 0; i < clients.length; i++) {
                            int finalI = i;
                            List<Documents> docs = documents.stream()
                                    .filter(new Predicate<Documents>() {
                                        @Override
                                        public boolean test(Documents documents) {
                                            return documents.getCid().equals(clients[finalI].getId());
                                        }
                                    })
                                    .collect(Collectors.toList());
                            for (Documents doc : docs) {
                                String input = doc.getDate();
                                DateFormat parser = new SimpleDateFormat("yyyy.MM.dd");
                                Date date = null;
                                try {
                                    date = parser.parse(input);
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                                Date newDate = new Date();

                                long d = ((date.getTime() - newDate.getTime()) / 1000) / 60 / 60 / 24;

                                if (d < 0) {
                                    doc.setDelay((float) Math.sqrt(d * d));
                                    pdzSum[i] += doc.getSum();
                                }
                            }
                        }
                        // Descending order: if a's sum is 100 and b's is 50, then pdzSum[1] <
                        // pdzSum[0] and the result is -1, so a comes before b.
                        return pdzSum[1] < pdzSum[0] ? -1 : (pdzSum[1] == pdzSum[0] ? 0 : 1);
                    }));
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                } else {
                    // Unchecking ПДЗ sort falls back to name sort and ticks its checkbox, so one
                    // sort stays active. The DZ handler below does the same.
                    sortByName.setSelected(true);
                    clientsListView.setItems(filteredList.sorted());
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                }
            }

        });


        // DZ sort orders by getBalance, largest first, using the same descending pattern as the
        // ПДЗ comparator.
        sortByDZ.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (sortByDZ.isSelected()) {
                    sortByPDZ.setSelected(false);
                    sortByName.setSelected(false);
                    clientsListView.setItems(filteredList.sorted((a, b) -> {
                        if (b.getBalance() < a.getBalance()) {
                            return -1;
                        } else if (b.getBalance() == a.getBalance()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }));
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                } else {
                    sortByName.setSelected(true);
                    clientsListView.setItems(filteredList.sorted());
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                }
            }
        });

        // Checking the box narrows the list already shown, so it combines with an active quest
        // filter. Unchecking reloads from the database, keeping only the quest filter if that box
        // is checked.
        showOnlyPDZ.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showOnlyPDZBoolean = showOnlyPDZ.isSelected();
                if (showOnlyPDZ.isSelected()) {
                    // Filters against the documents list as currently loaded, without a reload,
                    // unlike resetClients. Clients with no overdue document by the whole-day rule
                    // are removed.
                    List <Client> clientList = new ArrayList<>(clientObservableList);
                    clientObservableList.clear();
                    clientObservableList.addAll(clientList.stream()
                            .filter(new Predicate<Client>() {
                                @Override
                                public boolean test(Client client) {
                                    List<Documents> docs = documents.stream()
                                            .filter(new Predicate<Documents>() {
                                                @Override
                                                public boolean test(Documents documents) {
                                                    return documents.getCid().equals(client.getId());
                                                }
                                            })
                                            .collect(Collectors.toList());
                                    boolean pdz = false;
                                    for (Documents doc : docs) {
                                        String input = doc.getDate();
                                        DateFormat parser = new SimpleDateFormat("yyyy.MM.dd");
                                        Date date = null;
                                        try {
                                            date = parser.parse(input);
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }

                                        Date newDate = new Date();

                                        long d = ((date.getTime() - newDate.getTime()) / 1000) / 60 / 60 / 24;

                                        if (d < 0) {
                                            pdz = true;
                                        }
                                    }
                                    return pdz;
                                }
                            })
                            .collect(Collectors.toList()));

                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                } else {
                    // Reload rather than undo: the list is rebuilt from getAllQuestClient or
                    // getClientList, so any clients added since the last load appear as well.
                    clientObservableList.clear();
                    if (showOnlyQuest.isSelected()) {
                        clientObservableList.addAll(hibernate.getAllQuestClient());
                    } else {
                        clientObservableList.addAll(hibernate.getClientList());
                    }
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                }
            }
        });


        // Checking the box keeps only the currently shown clients whose id appears in
        // getAllQuestClient, so it combines with the ПДЗ filter. Unchecking reloads every client
        // and reapplies the ПДЗ filter if that box is checked.
        showOnlyQuest.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                questBoolean = showOnlyQuest.isSelected();
                if (showOnlyQuest.isSelected()) {
                    // Fetched once per click. The linear id scan below then runs once for each
                    // client in the list.
                    List<Client> questClient = hibernate.getAllQuestClient();
                    List <Client> clientList = new ArrayList<>(clientObservableList);
                    clientObservableList.clear();
                    clientObservableList.addAll(clientList.stream().filter(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            boolean contain = false;
                            for(int i = 0; i < questClient.size(); i++){
                                if (questClient.get(i).getId().equals(client.getId())) {
                                   contain = true;
                                   break;
                                }
                            }
                            return contain;
                        }
                    })
                    .collect(Collectors.toList()));

                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                } else {
                    // Rebuilds from all clients, not from the narrowed list, so clients removed by
                    // the quest filter come back.
                    clientObservableList.clear();
                    if (showOnlyPDZ.isSelected()) {
                        clientObservableList.addAll(hibernate.getClientList().stream().filter(new Predicate<Client>() {
                            @Override
                            public boolean test(Client client) {
                                List<Documents> docs = documents.stream()
                                        .filter(new Predicate<Documents>() {
                                            @Override
                                            public boolean test(Documents documents) {
                                                return documents.getCid().equals(client.getId());
                                            }
                                        })
                                        .collect(Collectors.toList());
                                boolean pdz = false;
                                for (Documents doc : docs) {
                                    String input = doc.getDate();
                                    DateFormat parser = new SimpleDateFormat("yyyy.MM.dd");
                                    Date date = null;
                                    try {
                                        date = parser.parse(input);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }

                                    Date newDate = new Date();

                                    long d = ((date.getTime() - newDate.getTime()) / 1000) / 60 / 60 / 24;

                                    if (d < 0) {
                                        pdz = true;
                                    }
                                }
                                return pdz;
                            }
                        }).collect(Collectors.toList()));
                    } else {
                        clientObservableList.addAll(hibernate.getClientList());
                    }
                    filteredList.setPredicate(new Predicate<Client>() {
                        @Override
                        public boolean test(Client client) {
                            if (filterClient.getText().equals("Фильтр по названию клиента")) {
                                return true;
                            }
                            return client.getWorkname().toLowerCase().startsWith(filterClient.getText().toLowerCase());
                        }
                    });
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            clientsListView.refresh();
                        }
                    });
                }
            }
        });

        // Enter makes the highlighted client the working client. Up and Down reload the details
        // for the item at the selected index.
        clientsListView.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
               switch (event.getCode()) {
                   case ENTER: {
                       if (clientsListView.getSelectionModel().getSelectedItem() != null) {
                           choseClient(clientsListView.getSelectionModel().getSelectedItem());
                       }
                       break;
                   }
                   // Uses the index into getItems, which is the sorted or filtered view actually
                   // shown, so the index and the item always refer to the same list.
                   case UP: {
                       setDataAfterSelectClient(clientsListView.getItems().get(clientsListView.getSelectionModel().getSelectedIndex()));
                       break;
                   }
                   case DOWN: {
                       setDataAfterSelectClient(clientsListView.getItems().get(clientsListView.getSelectionModel().getSelectedIndex()));
                       break;
                   }
               }

            }
        });

        // Any new non-null selection, by mouse, keyboard or code, loads that client's details.
        // Clearing the selection leaves the previous details in place.
        clientsListView.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null) {
                setDataAfterSelectClient(clientsListView.getSelectionModel().getSelectedItem());
            }
        });

        // A primary-button double press on a selected client does the same as Enter.
        clientsListView.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.isPrimaryButtonDown() && clientsListView.getSelectionModel().getSelectedItem() != null
                        && (event.getClickCount() == 2)) {
                        choseClient(clientsListView.getSelectionModel().getSelectedItem());
                }
            }
        });
    }

    /**
     * Called from the constructor. It appends every client to the static source list without
     * clearing it first.
     */
    private void initData() {
       for (Client c : hibernate.getClientList()) {
           clientObservableList.add(c);
       }
    }

    /**
     * Builds three columns: cancel status, mission text, and an editable report. Report edits are
     * refused for missions with status 1 and otherwise saved straight to the database.
     */
    private void initializeMissionView() {
        TableColumn<Mission, Integer> canceledCol = new TableColumn<>("Статус");
        canceledCol.setCellValueFactory(new PropertyValueFactory<>("canceled"));
        // Reads the canceled flag from the row's Mission rather than from the cell value.
        // "Отменено" appears only when it equals 1. The nested catches turn a missing row, item or
        // flag into a blank cell and a cleared row style.
        canceledCol.setCellFactory(param -> {
            TableCell<Mission, Integer> cell = new TableCell<Mission, Integer>() {
                @Override
                protected void updateItem(Integer item, boolean empty) {
                    super.updateItem(item, empty);
                    try {
                        try {
                            if (getTableRow().getItem().getCanceled() == 1) {
                                setGraphic(new Text("Отменено"));
                            } else {
                                setGraphic(new Text(""));
                            }
                            getTableRow().setStyle("");
                        } catch (NullPointerException e) {
                            setGraphic(new Text(""));
                            getTableRow().setStyle("");
                        }
                    } catch (NullPointerException e) {
                        getTableRow().setStyle("");
                        setGraphic(new Text(""));
                    }
                }
            };
            return cell;
        });

        TableColumnCustom<Mission, String> missionCol = new TableColumnCustom<>("Задание");
        missionCol.setCellValueFactory(new PropertyValueFactory<>("mission"));
        TableColumnCustom<Mission, String> reportCol = new TableColumnCustom<>("Отчет");
        reportCol.setCellValueFactory(new PropertyValueFactory<>("result"));
        // Widths track the table width: mission 1/2, report 1/3, status 1/8. Together they leave
        // about 1/24 unused.
        missionCol.prefWidthProperty().bind(missionView.widthProperty().divide(2));
        reportCol.prefWidthProperty().bind(missionView.widthProperty().divide(3));
        canceledCol.prefWidthProperty().bind(missionView.widthProperty().divide(8));



        // Each new EditingCell records itself in editingCellMap under its row index once it has
        // been laid out. The map is cleared when row 0 registers, so a fresh pass starts from an
        // empty map.
        Callback<TableColumnCustom<Mission, String>, TableCell<Mission, String>> cellFactory =
                new Callback<TableColumnCustom<Mission, String>, TableCell<Mission, String>>() {
                    @Override
                    public EditingCell call(TableColumnCustom param) {
                        EditingCell cell = new EditingCell();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                if (cell.getTableRow().getIndex() == 0) {
                                    editingCellMap.clear();
                                }
                                editingCellMap.put(cell.getTableRow().getIndex(), cell);
                            }
                        });
                        cell.setWrapText(true);
                        cell.cancelEdit();
                            return cell;
                    }
                };
        reportCol.setCellFactory(cellFactory);
        // Editing cannot be refused at this point, so for a status 1 mission the edit is cancelled
        // on the next pulse by editing nothing (row -1).
        reportCol.setOnEditStart(new EventHandler<CellEditEvent>() {
            @Override
            public void handle(CellEditEvent event) {
                Mission selected = (Mission)event.getTableView().getItems().get(event.getTablePosition().getRow());
                    if (selected.getStatus() == 1) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                event.getTableView().edit(-1, null);
                            }
                        });
                    }
            }
        });
        // Stores the new report on the Mission and in the database. It then reloads questClients
        // and rebuilds the client list with the current quest and ПДЗ flags, the same refresh the
        // right-click toggle performs.
        reportCol.setOnEditCommit(new EventHandler<CellEditEvent<Mission, String>>() {
            @Override
            public void handle(CellEditEvent<Mission, String> t) {
                Mission selected = t.getTableView().getItems().get(t.getTablePosition().getRow());
                selected.setResult(t.getNewValue());
                hibernate.updateReportInMission(selected.getId(), t.getNewValue());
                questClients.clear();
                questClients.addAll(hibernate.getOnlyQuestClient());
                resetClients(showOnlyQuest.isSelected(), showOnlyPDZBoolean);
            }
        });
        missionView.setEditable(true);
        missionView.getColumns().setAll(canceledCol, missionCol, reportCol);
        missionView.setItems(missionData);
    }

    /**
     * Read-only table of the highlighted client's contact people, backed by faceContactData.
     */
    private void initializeContactFacesView() {
        TableColumn<ContactFaces, String> postCol = new TableColumn<>("Должность");
        postCol.setCellValueFactory(new PropertyValueFactory<>("post"));
        TableColumn<ContactFaces, String> fioCol = new TableColumn<>("ФИО");
        fioCol.setCellValueFactory(new PropertyValueFactory<>("fio"));
        TableColumn<ContactFaces, String> contactCol = new TableColumn<>("Контакт");
        contactCol.setCellValueFactory(new PropertyValueFactory<>("contact"));
        TableColumn<ContactFaces, String> birthdayCol = new TableColumn<>("Д.р.");
        birthdayCol.setCellValueFactory(new PropertyValueFactory<>("birthday"));

        faceContactView.getColumns().addAll(postCol, fioCol, contactCol, birthdayCol);

        // Widths are 1/6, 1/2, 1/6 and 1/6 of the table width, which together fill the whole
        // table.
        postCol.prefWidthProperty().bind(faceContactView.widthProperty().divide(6));
        fioCol.prefWidthProperty().bind(faceContactView.widthProperty().divide(2));
        contactCol.prefWidthProperty().bind(faceContactView.widthProperty().divide(6));
        birthdayCol.prefWidthProperty().bind(faceContactView.widthProperty().divide(6));

        faceContactView.setItems(faceContactData);
    }

    /**
     * Delivery-point table with a wrapping address column. The client's default point is drawn in
     * bold, and a context menu toggles which point is the default.
     */
    private void initializePointsDeliveryView() {
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet,String>> cellFactory
                = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>()
        {
            @Override
            public TableCell call( final TableColumn<OrderingSet, String> param )
            {
                // Only cells in the column titled "Адрес" get a wrapping Text bound to the cell
                // width. Other columns fall back to the default text display. The catch covers
                // updates made before the cell is attached to a column.
                final TableCell<Products, String> cell = new TableCell<Products, String>()
                {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        try {
                            if (getTableColumn().getText().equals("Адрес")) {
                                final Text inCell = new Text();
                                setGraphic(inCell);
                                setPrefHeight(Control.USE_COMPUTED_SIZE);
                                inCell.setText(item);
                                inCell.wrappingWidthProperty().bind(widthProperty());
                            }
                        }catch (NullPointerException e) {}
                    }
                };
                return cell;
            }
        };

        TableColumn<OrderingSet, String> nameCol = new TableColumn<>("Название");
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        TableColumn<OrderingSet, String> adressCol = new TableColumn<>("Адрес");
        adressCol.setCellValueFactory(new PropertyValueFactory<>("adress"));
        adressCol.setCellFactory(cellFactory);
        TableColumn<OrderingSet, String> graficCol = new TableColumn<>("График");
        graficCol.setCellValueFactory(new PropertyValueFactory<>("grafic"));

        nameCol.prefWidthProperty().bind(pointDeliveryView.widthProperty().divide(4));
        adressCol.prefWidthProperty().bind(pointDeliveryView.widthProperty().divide(2));
        graficCol.prefWidthProperty().bind(pointDeliveryView.widthProperty().divide(4));

        pointDeliveryView.getColumns().setAll(nameCol, adressCol, graficCol);
        // Each row update queries the client's default configuration and bolds the row whose
        // id_client plus name equals id_coming. With no client selected, the lookup throws
        // NullPointerException, which is swallowed, and the row keeps its old style.
        pointDeliveryView.setRowFactory( tv -> {
            TableRow<Pointdelivery> row = new TableRow<Pointdelivery>() {
                @Override
                public void updateItem(Pointdelivery item, boolean empty) {
                    super.updateItem(item, empty);
                    try {
                        if (item != null) {
                            Client selectedClient = clientsListView.getSelectionModel().getSelectedItem();
                            DefaultConfigurationOrder dco = hibernate.getDefaultConfigurationOrder(selectedClient.getId());
                            if ( dco != null && (item.getId_client()+item.getName()).equals(dco.getId_coming()) ) {
                                setStyle("-fx-font-weight: bold;");
                            } else {
                                setStyle("");
                            }
                        } else {
                            setStyle("");
                        }
                    } catch (NullPointerException e){}
                }
            };
            return row ;
        });
        // One context menu for the table. Its single item toggles the selected point as the
        // default for the client highlighted in the list.
        final ContextMenu cmTree = new ContextMenu();
        MenuItem miTree = new MenuItem("Установить\\Убрать по умолчанию");
        miTree.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {

                // The key passed to setDefaultComing is the same id_client + name string that
                // checkDefaultConf and the row factory compare against.
                hibernate.setDefaultComing(((Pointdelivery) pointDeliveryView.getSelectionModel().getSelectedItem()).getId_client()+((Pointdelivery) pointDeliveryView.getSelectionModel().getSelectedItem()).getName(),
                        clientsListView.getSelectionModel().getSelectedItem().getId());
                pointDeliveryView.refresh();
                // The send button is rechecked only when the highlighted client is the very same
                // object as the working client. Editing the defaults of another client leaves the
                // order form alone.
                if ( (selectedClient != null) && (selectedClient == clientsListView.getSelectionModel().getSelectedItem()) ) {
                    checkDefaultConf(selectedClient);
                }
            }
        });
        cmTree.getItems().addAll(miTree);

        // Any press hides the menu first, so it never stays open. It is shown again only on a
        // secondary press with a row selected.
        pointDeliveryView.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                cmTree.hide();
                if(event.isSecondaryButtonDown() &&
                        pointDeliveryView.getSelectionModel().getSelectedItem() != null) {
                    cmTree.show(pointDeliveryView,event.getScreenX(),event.getScreenY());
                }
            }
        });
        pointDeliveryView.setItems(pointDeliveryData);
    }

    /**
     * Agreement table with cash and VAT flag columns, a delay and a name. The default agreement is
     * drawn in bold, and a context menu toggles which agreement is the default.
     */
    private void initializeSoglasheniyaView() {
        // Shows "√" only when the cell value is the string "true". Null values and empty rows show
        // nothing.
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet,String>> flagCellFactory
                = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>()
        {
            @Override
            public TableCell<OrderingSet, String> call( final TableColumn<OrderingSet, String> param )
            {
                final TableCell cell = new TableCell<OrderingSet, String>()
                {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        try {
                            if (item.equals("true")) {
                                setGraphic(new Text("√"));
                            } else {
                                setGraphic(null);
                            }
                        } catch (NullPointerException e){
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };

        TableColumn<OrderingSet, String> nalCol = new TableColumn<>("Нал.");
        nalCol.setCellValueFactory(new PropertyValueFactory<>("nal"));
        nalCol.setStyle("-fx-alignment: center");
        // The fixed prefWidth is overridden by the width binding set further down, which makes
        // this column 1/6 of the table.
        nalCol.setPrefWidth(45);
        nalCol.setCellFactory(flagCellFactory);

        TableColumn<OrderingSet, String> ndsCol = new TableColumn<>("НДС");
        ndsCol.setCellValueFactory(new PropertyValueFactory<>("nds"));
        ndsCol.setStyle("-fx-alignment: center");
        ndsCol.setPrefWidth(45);
        ndsCol.setCellFactory(flagCellFactory);

        TableColumn<OrderingSet, String> delayCol = new TableColumn<>("Отсрочка");
        delayCol.setCellValueFactory(new PropertyValueFactory<>("delay"));
        delayCol.setPrefWidth(70);
        TableColumn<OrderingSet, String> nameCol = new TableColumn<>("Название");
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        nameCol.setPrefWidth(250);

        nalCol.prefWidthProperty().bind(soglasheniyaView.widthProperty().divide(6));
        ndsCol.prefWidthProperty().bind(soglasheniyaView.widthProperty().divide(6));
        delayCol.prefWidthProperty().bind(soglasheniyaView.widthProperty().divide(6));
        nameCol.prefWidthProperty().bind(soglasheniyaView.widthProperty().divide(2));
        soglasheniyaView.getColumns().setAll(nalCol, ndsCol, delayCol, nameCol);

        // Same pattern as the delivery-point menu, but the default is stored by the agreement's
        // guid through setDefaultAccess.
        final ContextMenu cmTree = new ContextMenu();
        MenuItem accessItem = new MenuItem("Установить\\Убрать по умолчанию");
        accessItem.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {

                hibernate.setDefaultAccess(((Soglasheniya) soglasheniyaView.getSelectionModel().getSelectedItem()).getGuid(),
                        clientsListView.getSelectionModel().getSelectedItem().getId());
                soglasheniyaView.refresh();
                if ( (selectedClient != null) && (selectedClient == clientsListView.getSelectionModel().getSelectedItem()) ) {
                    checkDefaultConf(selectedClient);
                }
            }
        });
        cmTree.getItems().addAll(accessItem);

        soglasheniyaView.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                cmTree.hide();
                if(event.isSecondaryButtonDown() &&
                        soglasheniyaView.getSelectionModel().getSelectedItem() != null) {
                    cmTree.show(soglasheniyaView,event.getScreenX(),event.getScreenY());
                }
            }
        });

        // Bolds the agreement whose guid equals the stored id_access. The configuration is queried
        // once per row update, and a missing client selection is swallowed as in the
        // delivery-point rows.
        soglasheniyaView.setRowFactory( tv -> {
            TableRow<Soglasheniya> row = new TableRow<Soglasheniya>() {
                @Override
                public void updateItem(Soglasheniya item, boolean empty) {
                    super.updateItem(item, empty);
                    try {
                        if (item != null) {
                            Client selectedClient = clientsListView.getSelectionModel().getSelectedItem();
                            DefaultConfigurationOrder dco = hibernate.getDefaultConfigurationOrder(selectedClient.getId());
                            if ( dco != null && item.getGuid().equals(dco.getId_access()) ) {
                                setStyle("-fx-font-weight: bold;");
                            } else {
                                setStyle("");
                            }
                        } else {
                            setStyle("");
                        }
                    } catch (NullPointerException e){}
                }
            };
            return row ;
        });
        soglasheniyaView.setItems(soglasheniyaData);
    }

    /**
     * Full reload for callers elsewhere: documents first, because the ПДЗ filter in resetClients
     * reads them, then the quest highlight, then the list, using the static copies of both filter
     * checkboxes.
     */
    public static void refreshClientsList() {
        documents.clear();
        documents.addAll(hibernate.getAllDocuments());
        questClients.clear();
        questClients.addAll(hibernate.getOnlyQuestClient());
        resetClients(questBoolean, showOnlyPDZBoolean);
    }
}
