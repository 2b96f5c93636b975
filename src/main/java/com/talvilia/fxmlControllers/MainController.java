/*
 * Runs the application's main window. When FXMLLoader calls initialize, the controller hides
 * trader-only menu items for other roles, resets product data through the hibernate bean, loads
 * five tab contents from FXML resources and hands the tabs to the clients, catalog and orders
 * controllers. It then wires the menu items; most of them open a window-modal child stage built
 * from an FXML resource and centred over its owner once it is shown. Static fields (classLoader,
 * selectionModel, the fuel fields, ordSendButton, sincType) are shared with other controllers, so
 * the static methods only work after initialize and the matching setters have run. When the
 * synchronize and report dialogs close, their blocking showAndWait returns and the quest-client
 * list and client view are reloaded from hibernate.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Fuel;
import com.talvilia.http.ApacheClient;
import com.talvilia.http.Exchange;
import com.talvilia.http.LoadItem;
import com.talvilia.http.json.JsonMapper;
import com.talvilia.http.json.entity.RequestAuth;

import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MainController {

    @FXML
    private TabPane tabPane;

    @FXML
    private Tab catalogTab;

    @FXML
    private Tab clientsTab;

    @FXML
    private Tab orderTab;

    @FXML
    private Tab payDocumentsTab;

    @FXML
    private Tab groupAdd;

    public static LoadItem loadItem;

    //Menu
    @FXML
    private MenuItem sincCatalog;
    @FXML
    private MenuItem sincStockAndPrice;
    @FXML
    private MenuItem sendOrders;
    @FXML
    private MenuItem loadImage;
    @FXML
    private MenuItem sincMission;
    @FXML
    private MenuItem report;
    @FXML
    private MenuItem configureMenuItem;
    @FXML
    private MenuItem breakOrder;
    @FXML
    private MenuItem breakClient;
    @FXML
    private MenuItem salesMenuItem;
    @FXML
    private MenuItem exchange;
    @FXML
    private MenuBar menuBar;
    @FXML
    private MenuItem about;
    @FXML
    private MenuItem versionInfo;
    @FXML
    private MenuItem systemInfo;

    /**
     * Set by showSinchronize just before sync.fxml is loaded, so the sync dialog sees "catalog",
     * "price" or "tasks", depending on which menu item opened it.
     */
    public static String sincType = "";
    /**
     * Captured in initialize from tabPane; setFocuse goes through it, so calling setFocuse before
     * the main window is initialized would hit a null reference.
     */
    public static SingleSelectionModel<Tab> selectionModel;

    /**
     * Built once when this class is first initialized, from the current Main.accessUser values, so
     * Main.accessUser must already be set before anything touches MainController.
     */
    public static RequestAuth requestAuth = new RequestAuth(Main.accessUser.getPass(), Main.accessUser.getLogin(), Main.accessUser.getUid(),
            Main.accessUser.getVersion(), Main.accessUser.getDbversion(), Main.accessUser.getOsVersion());

    /**
     * The Spring context is created from SpringDI.xml during class initialization and the three
     * beans are looked up by name right after it; a missing bean name makes getBean throw and
     * class initialization fail.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil)context.getBean("hibernate");
    private static JsonMapper jsonMapper = (JsonMapper)context.getBean("jsonMapper");
    private static ApacheClient apacheClient =(ApacheClient)context.getBean("apacheClient");
    /**
     * Assigned in initialize; the static showSendReports and showSinchronize resolve their FXML
     * through it, so they need the main window to be initialized first.
     */
    private static ClassLoader classLoader;
    /**
     * Supplied from outside through setOrdSendButton; the breakClient handler disables it, so the
     * setter must have run before that menu item is used.
     */
    private static Button ordSendButton;

    public static void setOrdSendButton(Button btn){
        MainController.ordSendButton = btn;
    }

    //FUEL_FIELDS
    public static TextField fuelAddress;
    public static TextField fuelStart;
    public static TextField fuelFinish;
    public static TextField fueledField;
    public static ChoiceBox<String> fuelChoice;

    /**
     * Reads a single Fuel record through hibernate.getFuel. When it returns null, no field
     * changes. Otherwise the four text fields get the address, start km, finish km and fueled
     * values straight away in the caller's thread, while clearing the choice box selection is
     * queued on the FX thread with runLater.
     */
    public static void loadFuel(){
        Fuel fuel = hibernate.getFuel();
        if (fuel != null){
            fuelAddress.setText(fuel.getAddress());
            fuelStart.setText(fuel.getStart_km());
            fuelFinish.setText(fuel.getFinish_km());
            fueledField.setText(fuel.getFueled());
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    fuelChoice.getSelectionModel().clearSelection();
                }
            });
        }
    }

    /**
     * Stores the references in argument order: address, start, finish, fueled, then the choice
     * box.
     */
    public static void setFuelField(TextField fa, TextField fs, TextField ff, TextField fuf , ChoiceBox<String> fc){
        fuelAddress = fa;
        fuelStart = fs;
        fuelFinish = ff;
        fueledField = fuf;
        fuelChoice = fc;
    }

    /**
     * FXMLLoader creates the controller through this public no-argument constructor; all real
     * setup happens in initialize.
     */
    public MainController(){
    }

    @FXML
    public void initialize() throws IOException {
        // For any role other than "trader_role", the task-sync item is hidden and the report item
        // is relabelled.
        if (!Main.accessUser.getRole().equals("trader_role")){
            sincMission.setVisible(false);
            report.setText("Комментарии");
        }
        // Registered for every role, but for non-trader roles the item is hidden just below, so
        // only traders can reach the sales window.
        salesMenuItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showSalesPane(event);
            }
        });

        if (!Main.accessUser.getRole().equals("trader_role")){
            salesMenuItem.setVisible(false);
        }
        // Saved for the static dialog methods, which have no instance from which to get a class
        // loader.
        classLoader = this.getClass().getClassLoader();
        exchange.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event){
                new Exchange();
            }
        });
        // Resets the whole working state for the current client. It resets products with the fixed
        // id and the MRC-column flag, clears the order lists, the comment text and the selected
        // client, and fires breakOrder, which in turn fires the catalog reset button. It then
        // clears user data and payment documents and disables the send button. The breakOrder
        // handler is installed in setControls at the end of initialize, so it is in place before a
        // user can click this item.
        breakClient.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                hibernate.resetProducts("00000000-0000-0000-0000-000000000000", Main.configureProductTable.isPriceMRCColVisible());
                OrdersController.clearAll();
                OrdersController.ordersData.clear();
                OrdersController.orderingSetData.clear();
                OrdersController.pointsComingData.clear();
                OrdersController.accessData.clear();
                CatalogController.commentsTextArea.setText("");
                ClientsController.selectedClient = null;
                breakOrder.fire();
                CatalogController.usersData.clear();
                PayDocumentsController.clearDocuments();
                ordSendButton.setDisable(true);
            }
        });

        // Runs before the tab FXML below is loaded, so the child controllers are initialized after
        // this product reset.
        hibernate.resetProducts("00000000-0000-0000-0000-000000000000",Main.configureProductTable.isPriceMRCColVisible());
        // Tab contents
        clientsTab.setContent(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/clients.fxml")));
        catalogTab.setContent(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/catalog.fxml")));
        orderTab.setContent(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/orders.fxml")));
        payDocumentsTab.setContent(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/payDocuments_.fxml")));
        groupAdd.setContent(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/groupAdd_.fxml")));

        // Called only after all five tab contents are loaded, so each controller's static setTabs
        // runs after its own initialization.
        OrdersController.setTabs(clientsTab,catalogTab,orderTab,groupAdd);
        CatalogController.setTabs(clientsTab,catalogTab,orderTab,groupAdd);
        ClientsController.setTabs(clientsTab,catalogTab,orderTab,groupAdd);
        selectionModel = tabPane.getSelectionModel();
        // Handlers are wired last, after the catalog controller has loaded and can supply the
        // reset button that breakOrder relies on.
        setControls();
    }

    private void setControls(){
        breakOrder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Depends on CatalogController having set its static resetButton, which happens
                // when catalog.fxml is loaded in initialize.
                CatalogController.resetButton.fire();
            }
        });
        report.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
               showSendReports();
            }
        });
        loadImage.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showLoadImage();
            }
        });

        sendOrders.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The dialog is owned by the window that holds the menu bar, so it is modal to the
                // main window only.
                Window primary = menuBar.getScene().getWindow();
                Stage stage = new Stage();
                stage.setTitle("Отправка заказов");
                stage.setResizable(false);
                FXMLLoader loader;
                SendOrdersController sendOrdersController=null;
                try {
                    loader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/sendOrders_.fxml"));
                    Parent root = loader.load();
                    // The controller is taken from this loader instance so the handler can give it
                    // the stage and stop its work when the window closes.
                    sendOrdersController = loader.getController();
                    Scene newScene = new Scene(root);
                    stage.setScene(newScene);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // JavaFX requires modality and owner to be set before the stage is first shown, so
                // these calls come before show.
                stage.initModality(Modality.WINDOW_MODAL);
                stage.initOwner(primary);
                // The owner's centre is computed now, but the dialog's size is only known once it
                // is shown, so the onShown handler offsets it. Example: owner at x=100 with width
                // 800 gives centre 500; a dialog 300 wide is moved to x=350.
                double centerXPosition = primary.getX() + primary.getWidth()/2d;
                double centerYPosition = primary.getY() + primary.getHeight()/2d;
                stage.setOnShown(windowEvent -> {
                    stage.setX(centerXPosition - stage.getWidth()/2d);
                    stage.setY(centerYPosition - stage.getHeight()/2d);
                    stage.show();
                });
                SendOrdersController finalSendOrdersController = sendOrdersController;
                finalSendOrdersController.setStage(stage);
                // Close requests come from the window's own close control, not from a programmatic
                // stage.close; in that case the controller's stopThread is called.
                stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                    public void handle(WindowEvent we) {
                        finalSendOrdersController.stopThread();
                    }
                });
                // Uses show, not showAndWait, so the menu handler returns right away while the
                // modal window stays open.
                stage.show();
            }
        });
        // Same modal, centred pattern without keeping a controller reference; if the FXML fails to
        // load, the error is only printed.
        configureMenuItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Window primary = menuBar.getScene().getWindow();
                Stage stage = new Stage();
                stage.setTitle("Настройки");
                stage.setResizable(false);
                try {
                    stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/configure.fxml"))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stage.initModality(Modality.WINDOW_MODAL);
                stage.initOwner(primary);
                double centerXPosition = primary.getX() + primary.getWidth()/2d;
                double centerYPosition = primary.getY() + primary.getHeight()/2d;
                stage.setOnShown(windowEvent -> {
                    stage.setX(centerXPosition - stage.getWidth()/2d);
                    stage.setY(centerYPosition - stage.getHeight()/2d);
                    stage.show();
                });
                stage.show();
            }
        });
        // The three sync items share one dialog and differ only in the type key stored in
        // sincType.
        sincCatalog.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showSinchronize("catalog");
            }
        });
        sincStockAndPrice.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showSinchronize("price");
            }
        });
        sincMission.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showSinchronize("tasks");
            }
        });
        // Unlike most other dialogs here, the help window is left resizable.
        systemInfo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Window primary = menuBar.getScene().getWindow();
                Stage stage = new Stage();
                stage.setTitle("Справка");
                try {
                    stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/help_.fxml"))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stage.initModality(Modality.WINDOW_MODAL);
                stage.initOwner(primary);
                double centerXPosition = primary.getX() + primary.getWidth()/2d;
                double centerYPosition = primary.getY() + primary.getHeight()/2d;
                stage.setOnShown(windowEvent -> {
                    stage.setX(centerXPosition - stage.getWidth()/2d);
                    stage.setY(centerYPosition - stage.getHeight()/2d);
                    stage.show();
                });
                stage.show();
            }
        });
        // Version history window; same centring and modality as the help window.
        versionInfo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Window primary = menuBar.getScene().getWindow();
                Stage stage = new Stage();
                stage.setTitle("История версий");
                try {
                    stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/versionInfo_.fxml"))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stage.initModality(Modality.WINDOW_MODAL);
                stage.initOwner(primary);
                double centerXPosition = primary.getX() + primary.getWidth()/2d;
                double centerYPosition = primary.getY() + primary.getHeight()/2d;
                stage.setOnShown(windowEvent -> {
                    stage.setX(centerXPosition - stage.getWidth()/2d);
                    stage.setY(centerYPosition - stage.getHeight()/2d);
                    stage.show();
                });
                stage.show();
            }
        });
        // Information window, fixed size, modal to the main window.
        about.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Window primary = menuBar.getScene().getWindow();
                Stage stage = new Stage();
                stage.setTitle("Информация");
                stage.setResizable(false);
                try {
                    stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/information_.fxml"))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stage.initModality(Modality.WINDOW_MODAL);
                stage.initOwner(primary);
                double centerXPosition = primary.getX() + primary.getWidth()/2d;
                double centerYPosition = primary.getY() + primary.getHeight()/2d;
                stage.setOnShown(windowEvent -> {
                    stage.setX(centerXPosition - stage.getWidth()/2d);
                    stage.setY(centerYPosition - stage.getHeight()/2d);
                    stage.show();
                });
                stage.show();
            }
        });
    }

    /**
     * Opens the image-loading dialog. Unlike sendOrders, the stage is passed to the controller
     * inside the try block, and showAndWait blocks this menu handler until the dialog closes.
     */
    private void showLoadImage(){
        Window primary = menuBar.getScene().getWindow();
        Stage stage = new Stage();
        stage.setTitle("Загрузка картинок");
        stage.setResizable(false);
        FXMLLoader loader;
        LoadImagesController loadImagesController=null;
        try {
            loader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/loadImages_.fxml"));
            Parent root = loader.load();
            loadImagesController = loader.getController();
            Scene newScene = new Scene(root);
            stage.setScene(newScene);
            loadImagesController.setStage(stage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(primary);
        double centerXPosition = primary.getX() + primary.getWidth()/2d;
        double centerYPosition = primary.getY() + primary.getHeight()/2d;
        stage.setOnShown(windowEvent -> {
            stage.setX(centerXPosition - stage.getWidth()/2d);
            stage.setY(centerYPosition - stage.getHeight()/2d);
            stage.show();
        });
        LoadImagesController finalLoadImagesController = loadImagesController;
        // Closing through the window control calls the controller's stopThread.
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                finalLoadImagesController.stopThread();
            }
        });
        stage.showAndWait();
    }

    /**
     * Static so it can be called without a MainController instance; the owner and centring come
     * from Main.primaryStage rather than from the menu bar's window.
     */
    public static void showSendReports(){
        Stage stage = new Stage();
        stage.setTitle("Отправка отчетов");
        stage.setResizable(false);
        FXMLLoader loader;
        SendReportsController sendReportsController=null;
        try {
            loader = new FXMLLoader(classLoader.getResource("fxml/sendReports_.fxml"));
            Parent root = loader.load();
            sendReportsController = loader.getController();
            Scene newScene = new Scene(root);
            stage.setScene(newScene);
            sendReportsController.setStage(stage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(Main.primaryStage);
        double centerXPosition = Main.primaryStage.getX() + Main.primaryStage.getWidth()/2d;
        double centerYPosition = Main.primaryStage.getY() + Main.primaryStage.getHeight()/2d;
        stage.setOnShown(windowEvent -> {
            stage.setX(centerXPosition - stage.getWidth()/2d);
            stage.setY(centerYPosition - stage.getHeight()/2d);
            stage.show();
        });
        SendReportsController finalSendReportsController = sendReportsController;
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                finalSendReportsController.stopThread();
            }
        });
        // Blocks until the dialog closes, so the refresh below runs only afterwards.
        stage.showAndWait();
        // Clears and refills so the list instance stays the same but its contents are replaced
        // from hibernate; resetClients then reapplies the current quest and PDZ filters.
        ClientsController.questClients.clear();
        ClientsController.questClients.addAll(hibernate.getOnlyQuestClient());
        ClientsController.resetClients(ClientsController.questBoolean,ClientsController.showOnlyPDZBoolean);
    }

    /**
     * Sets sincType before loading sync.fxml, then shows the sync dialog modally over the primary
     * stage's window and blocks until it closes.
     */
    public static void showSinchronize(String type){
        Window primary = Main.primaryStage.getScene().getWindow();
        sincType = type;
        Stage stage = new Stage();
        stage.setTitle("Синхронизация");
        stage.setResizable(false);
        FXMLLoader loader;
        SinchronizeController sinchronizeController=null;
        try {
            loader = new FXMLLoader(classLoader.getResource("fxml/sync.fxml"));
            Parent root = loader.load();
            sinchronizeController = loader.getController();
            Scene newScene = new Scene(root);
            stage.setScene(newScene);
            sinchronizeController.setStage(stage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(primary);
        double centerXPosition = primary.getX() + primary.getWidth()/2d;
        double centerYPosition = primary.getY() + primary.getHeight()/2d;
        stage.setOnShown(windowEvent -> {
            stage.setX(centerXPosition - stage.getWidth()/2d);
            stage.setY(centerYPosition - stage.getHeight()/2d);
            stage.show();
        });
        SinchronizeController finalSinchronizeController = sinchronizeController;
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                finalSinchronizeController.stopThread();
            }
        });
        // After the dialog closes, the quest clients, the catalog root and the client list are
        // rebuilt, since the data may have changed during synchronization.
        stage.showAndWait();
        ClientsController.questClients.clear();
        ClientsController.questClients.addAll(hibernate.getOnlyQuestClient());
        CatalogController.resetRoot();
        ClientsController.resetClients(ClientsController.questBoolean,ClientsController.showOnlyPDZBoolean);
        // If a client is still selected, its per-client data (the temporary discount, products,
        // payment documents, incoming points and access) is refreshed for that client's id; with
        // no selection, all of this is skipped.
        if (ClientsController.selectedClient != null){
            ClientsController.createTempskidka();
            hibernate.updateProducts(ClientsController.selectedClient.getId());
            PayDocumentsController.loadDocuments(ClientsController.selectedClient.getId());
            OrdersController.setPointsComingData(ClientsController.selectedClient);
            OrdersController.setAccess(ClientsController.selectedClient);
        }
    }

    /**
     * Opens the sales window only when a client is selected; otherwise it shows an error alert.
     */
    @FXML
    private void showSalesPane(ActionEvent actionEvent){
        if (ClientsController.selectedClient != null){
            Window primary = menuBar.getScene().getWindow();
            Stage stage = new Stage();
            stage.setTitle("Скидки");
            stage.setResizable(false);
            try {
                stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/sales_.fxml"))));
            } catch (IOException e) {
                e.printStackTrace();
            }
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primary);
            double centerXPosition = primary.getX() + primary.getWidth()/2d;
            double centerYPosition = primary.getY() + primary.getHeight()/2d;
            stage.setOnShown(windowEvent -> {
                stage.setX(centerXPosition - stage.getWidth()/2d);
                stage.setY(centerYPosition - stage.getHeight()/2d);
                stage.show();
            });
            stage.show();
        } else {
            // The alert is queued with runLater and shown with showAndWait there, so this action
            // handler returns without waiting for the user.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try{
                        Alert alert = new Alert(Alert.AlertType.ERROR,"Выберите клиента");
                        alert.setHeaderText("Вы не выполнили условие");
                        alert.setTitle("Ошибка");
                        alert.showAndWait();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Selects the tab at this index of the tab pane, in the order the tabs are declared; requires
     * initialize to have set selectionModel.
     */
    public static void setFocuse(int index){
        selectionModel.select(index);
    }

    /**
     * Ends the JVM directly with status 0 from the menu action.
     */
    @FXML
    public void exit(ActionEvent actionEvent){
        System.exit(0);
    }
}
