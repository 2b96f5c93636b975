package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.FilterField;
import com.talvilia.customObjects.RefresherSum;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Brands;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.NewOrder;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Orders;
import com.talvilia.hibernate.entitys.PhotoProduct;
import com.talvilia.hibernate.entitys.Pointdelivery;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Soglasheniya;
import com.talvilia.hibernate.entitys.Transit;
import com.talvilia.http.json.entity.ListPhoto;
import com.talvilia.http.json.entity.Photo;
import com.talvilia.xml.WriterXML;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Window;
import javafx.util.Pair;
import org.controlsfx.control.ToggleSwitch;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CatalogController {
    @FXML
    private HBox rootPane;
    //TABLE VIEWS
    @FXML
    private TableView<Products> productView;
    public static ObservableList<Products> usersData = FXCollections.observableArrayList();
    @FXML
    private Button clearGroup;
    @FXML
    private Button deleteProduct;
    @FXML
    private Button toAdd;
    @FXML
    private Button clear;
    @FXML
    private MenuButton globalBasket;
    @FXML
    private MenuItem downloadBasket;
    @FXML
    private MenuItem uploadBasket;
    @FXML
    private MenuItem clearBasket;
    boolean noCatchResize = false;


    // Saves the layout configuration once no width update has arrived for 400 ms
    private static class BoilerWidth extends Thread{
        long timer;
        public void updateTimer(){
            timer = System.currentTimeMillis();
        }
        @Override
        public void run(){
            while(System.currentTimeMillis()-timer < 400) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            WriterXML.writeFile("conf/prodConf.xml", Main.configureProductTable);
            WriterXML.writeFile("conf/splitConf.xml", Main.splitConf);
            WriterXML.writeFile("conf/basketConf.xml", Main.basketConf);
            WriterXML.writeFile("conf/orderSetConf.xml", Main.orderSetConf);
            System.out.println("SAVE WIDTH PROPERTY");
        }
    }

    @FXML
    private TableView<OrderingSet> orderingSetView;
    public static ObservableList<OrderingSet> orderingSetData = FXCollections.observableArrayList();

    @FXML
    private HBox alterGroupHBox;

    @FXML
    private TableView<Fasovka> packingView;
    public static ObservableList<Fasovka> packingData = FXCollections.observableArrayList();

    @FXML
    private TableView<Transit> transitView;
    private static ObservableList<Transit> transitData = FXCollections.observableArrayList();

    //TREE VIEWS
    @FXML
    private TreeView<Groups> treeView;

    //CONTROLLES ELEMS
    @FXML
    private MenuButton controllVision;
    @FXML
    private FilterField codeFilterField;
    @FXML
    private FilterField articleFilterField;
    @FXML
    private FilterField nameFilterField;
    @FXML
    private ToggleSwitch alterGroup;
    @FXML
    private ToggleSwitch inStockSwitch;
    @FXML
    private ToggleSwitch newSwitch;
    @FXML
    private ToggleSwitch actionSwitch;
    @FXML
    private ToggleSwitch hitSwitch;
    @FXML
    private ToggleSwitch holdSwitch;
    @FXML
    private ToggleSwitch analogSwitch;
    @FXML
    private SplitPane treeViewSplit;
    @FXML
    private SplitPane leftSplit;
    @FXML
    private HBox toggleHBox;
    @FXML
    private VBox vboxFilters;
    @FXML
    private VBox treeViewVBox;

    @FXML
    private Text groupText;
    @FXML
    private Text sumText;
    @FXML
    private TextArea descriptionArea;
    @FXML
    private ImageView imageProduct;
    @FXML
    private Button saveOrderButton;
    @FXML
    private Button deviderCover;
    @FXML
    private Button fastSendOrder;
    @FXML
    private Text hrefAlterGroup;

    //FILTERDATA
    @FXML
    private TreeView<Brands> brandsTree;

    //FASOVKA SYSTEM
    @FXML
    private TableView<Fasovka> packingInOrderView;
    public static ObservableList<Fasovka> packingInOrderData = FXCollections.observableArrayList();
    public static FilteredList<Fasovka> fasovkaFilteredData = new FilteredList(packingInOrderData);



    public static String lastFilterField;
    private List<Groups> groupsList;
    public static Map<String,TreeItem<Groups>> hashMap = new HashMap<>();
    public static List<String> listId = new ArrayList<>();
    private static Products selectedProduct;
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    private static Logger log = Logger.getLogger(MainController.class.getName());
    static Window primary;
    public static MultipleSelectionModel<TreeItem<Groups>>  treeViewSelectionModel;
    public static MultipleSelectionModel<Products> productsViewSelectionModel;
    public static RefresherSum refresherSum;

    public static NewOrder ord = new NewOrder();

    public static MultipleSelectionModel orderSetDataSelectionModel;
    public static ListView listView;

    private List<Image> imageList = new ArrayList<>();

    public static TextArea commentsTextArea, specification;
    public static MultipleSelectionModel packingViewSelectionModel;



    public static ChoiceBox<String> statusBox;
    public static ChoiceBox<Soglasheniya> accessBox;
    public static ChoiceBox<Pointdelivery> pointsComingBox;
    public static boolean defaultConfDisable = true;

    private long latensyAddTimer = 0;
    public static void setOrdersListView(ListView<Orders> ordersListView) {
        listView = ordersListView;
    }
    public static void setCommentsTextArea(TextArea txtArea, TextArea spec) {
        commentsTextArea = txtArea;
        specification = spec;
    }
    public static void setOrdersBoxs(ChoiceBox<String> status, ChoiceBox<Soglasheniya> access, ChoiceBox<Pointdelivery> pointsComing) {
        statusBox = status;
        accessBox = access;
        pointsComingBox = pointsComing;
    }



    public CatalogController() {
        initData();
    }
    String beforeName, beforeArticle, beforeCode;
    int beforeIndexProducts;
    Products beforeProducts;
    TreeItem<Groups> beforeGroup;
    boolean fromSelect;
    boolean beforeHit, beforeAction, beforeNew;
    TreeItem<Brands> brandsRoot;
    Brands selectedBrand;
    private static Tab clientTab;
    private static Tab catalogTab;
    private static Tab orderTab;
    private static Tab groupAdd;
    boolean dualNoLoad = false;
    boolean noLoadTreeBrands = false;
    private static String lastSearchGroups = "";
    private static Button sOrder;
    private static Button editButton;
    public static Button resetButton;
    public static MenuButton statusMenuButton;
    public static CheckBox onlyNoEndCheck;
    Map<String, List<PhotoProduct>> mapPhoto = null;
    private ListPhoto listPhoto;
    Map<String, Photo> photoMap;
    static List<Pair<Integer, Object[]>> lvlMap = new ArrayList<>();
    static Map<String, Object[]> map = new HashMap<>();
    public static TreeItem<Groups> root;
    public static TreeItem<Groups> rootAlter;
    private static List<Integer> hitsList;
    private static List<Integer> newsList;
    private static List<Integer> actionsList;
    boolean noReload = false;
    TreeItem<Brands> beforeBrandsTreeItem = null;
    TreeItem<Groups> beforeGrp = null;
    static Map<String, List<Groups>> groups = new HashMap<>();
    TableCell beforeOrderCell = null;
    TableCell selectedOrderCell = null;
    Map<Pair<Integer, Integer>, TableCell> cellOrderMap = new HashMap<>();
    static BoilerWidth boiler = new BoilerWidth();
    Map<Pair<Integer, Integer>, TableCell> cellMap = new HashMap<>();
    TableCell beforeCell = null;
    TableCell selectedCell = null;
    private static long timeListener = 0;
    private void getAnalog(String code, boolean inStockBoolean){
        List<Products> analogs = hibernate.getAnalogs(code, inStockBoolean);
        usersData.clear();
        for(Products p : analogs) {
            // Without a selected client the base price is shown
            if (ClientsController.selectedClient == null) {
                p.setSale(0.0F);
                p.setPricecl(p.getPrice());
            }
            usersData.add(p);
        }

    }

}
