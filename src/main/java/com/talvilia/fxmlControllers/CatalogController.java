/*
 * Drives the catalog screen. It builds two group trees, and reloads products into the static
 * usersData list through the Spring-provided HibernateUtil whenever a group, brand, filter field
 * or switch changes. It also keeps the basket list orderingSetData and its packing rows in
 * packingInOrderData in step with database basket rows, through list listeners that can be muted
 * for 200 ms by offSetListener. Much of the state is held in public static fields, so other
 * controllers can reach the data lists, selection models and the buttons and boxes passed in
 * through the static setters. Those setters must have run before the save-order handler touches
 * them. Column widths, splitter positions and column visibility go into shared configuration
 * objects and are written to XML, widths by a debounce thread once resizing has stopped.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.SOAP.Security;
import com.talvilia.clipboard.ClipboardWork;
import com.talvilia.customObjects.EditingCell;
import com.talvilia.customObjects.FilterField;
import com.talvilia.customObjects.RefresherSum;
import com.talvilia.customObjects.TableColumnCustom;
import com.talvilia.excelExport.ApachePOIExcelWrite;
import com.talvilia.excelExport.entry.TreeGroup;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.TimerSQL;
import com.talvilia.hibernate.entitys.Basket;
import com.talvilia.hibernate.entitys.BasketFacet;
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
import com.talvilia.http.GlobalBasket;
import com.talvilia.http.json.entity.ListPhoto;
import com.talvilia.http.json.entity.Photo;
import com.talvilia.xml.WriterXML;
import com.talvilia.xml.entity.ConfigureProductTable;
import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BiConsumer;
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
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javafx.util.Pair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.controlsfx.control.ToggleSwitch;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

@SuppressWarnings({"Duplicates", "ForLoopReplaceableByForEach"})
public class CatalogController {
    @FXML
    private HBox rootPane;
    //TABLE VIEWS
    //таблица продуктов каталога
    @FXML
    private TableView<Products> productView;
    //данные каталога товаров
    public static ObservableList<Products> usersData = FXCollections.observableArrayList();
    //кнопка очистки групп и свойств (refresh)
    @FXML
    private Button clearGroup;
    //кнопка удаления позиции из заказа
    @FXML
    private Button deleteProduct;
    //кнопка переноса позиций заказа во вкладку добавления
    @FXML
    private Button toAdd;
    //кнопка очистки корзины
    @FXML
    private Button clear;
    //меню глобальной корзины
    @FXML
    private MenuButton globalBasket;
    //скачать корзину
    @FXML
    private MenuItem downloadBasket;
    //отправить корзину
    @FXML
    private MenuItem uploadBasket;
    //очистить корзину
    @FXML
    private MenuItem clearBasket;
    //отключение захвата разделителей для устранения "бесконечного" ресайза
    boolean noCatchResize = false;


    // Saves the layout configuration once no width update has arrived for 400 ms
    private static class BoilerWidth extends Thread{
        /**
         * Time of the last width change, in epoch milliseconds. It is volatile because the UI
         * thread writes it through updateTimer while the run loop reads it on this thread.
         */
        volatile long timer;
        /**
         * Each call moves the end of the quiet window forward, so a burst of width events keeps
         * the thread waiting until the burst has ended.
         */
        public void updateTimer(){
            timer = System.currentTimeMillis();
        }
        @Override
        public void run(){
            // Polls every 10 ms until 400 ms pass with no update. For example, updates at t=0 and
            // t=300 let the loop exit at about t=700, so a whole column drag produces one save
            // instead of one per pixel.
            while(System.currentTimeMillis()-timer < 400) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // All four configurations are written in one pass, because the one thread serves
            // product column widths, basket column widths and splitter moves alike. Files whose
            // values did not change are written again too.
            WriterXML.writeFile("conf/prodConf.xml", Main.configureProductTable);
            WriterXML.writeFile("conf/splitConf.xml", Main.splitConf);
            WriterXML.writeFile("conf/basketConf.xml", Main.basketConf);
            WriterXML.writeFile("conf/orderSetConf.xml", Main.orderSetConf);
            System.out.println("SAVE WIDTH PROPERTY");
        }
    }

    //таблица заказа
    @FXML
    private TableView<OrderingSet> orderingSetView;
    //данные заказа
    public static ObservableList<OrderingSet> orderingSetData = FXCollections.observableArrayList();

    //контейнер выбора свойств
    @FXML
    private HBox alterGroupHBox;

    //таблица фасовки
    @FXML
    private TableView<Fasovka> packingView;
    // Packing options of the selected product, refilled by setDataAfterSelectProduct. Whether this
    // list is empty decides which dialog showEnterCount opens: the plain count dialog when it is
    // empty, the packing dialog otherwise.
    public static ObservableList<Fasovka> packingData = FXCollections.observableArrayList();

    // Shows transitData, which holds only the selected product's transit rows with a nonzero
    // quantity.
    @FXML
    private TableView<Transit> transitView;
    //транзитные данные для фильтров
    private static ObservableList<Transit> transitData = FXCollections.observableArrayList();

    //TREE VIEWS
    //дерево групп
    @FXML
    private TreeView<Groups> treeView;

    //CONTROLLES ELEMS
    @FXML
    private MenuButton controllVision;
    //фильтр по коду продукта
    @FXML
    private FilterField codeFilterField;
    //фильтр по артикулу
    @FXML
    private FilterField articleFilterField;
    //фильтр по имени продукта
    @FXML
    private FilterField nameFilterField;
    //переключатель выбора свойств
    @FXML
    private ToggleSwitch alterGroup;
    //переключатель в наличии
    @FXML
    private ToggleSwitch inStockSwitch;
    //переключатель новинок
    @FXML
    private ToggleSwitch newSwitch;
    //переключатель акции
    @FXML
    private ToggleSwitch actionSwitch;
    //переключатель хита продаж
    @FXML
    private ToggleSwitch hitSwitch;
    //переключатель с Hold
    @FXML
    private ToggleSwitch holdSwitch;
    //переключатель для отображения аналога
    @FXML
    private ToggleSwitch analogSwitch;
    //сплиттер дерева групп и дерева брендов
    @FXML
    private SplitPane treeViewSplit;
    //спиттер между левым и правым
    @FXML
    private SplitPane leftSplit;
    //лайаут с тогглерами
    @FXML
    private HBox toggleHBox;
    // Its width decides how many characters of the group caption fit, in clearGroups and
    // onGroupSelected.
    @FXML
    private VBox vboxFilters;
    //лайаут с деревом групп и деревом брэндов (используем позже при активации тогла)
    @FXML
    private VBox treeViewVBox;

    //текст с именем группы
    @FXML
    private Text groupText;
    //текст с общей суммой заказа
    @FXML
    private Text sumText;
    //поле описания продукта
    @FXML
    private TextArea descriptionArea;
    // Shows the first entry of imageList; a click opens every image of the product in a modal
    // window.
    @FXML
    private ImageView imageProduct;
    //служебная кнопка сохранения заказа
    @FXML
    private Button saveOrderButton;
    //кнопка смены позиции спиттера
    @FXML
    private Button deviderCover;
    //кнопка быстрой оправки заказа
    @FXML
    private Button fastSendOrder;
    //текст ссылки переключателя выбора свойств
    @FXML
    private Text hrefAlterGroup;

    //FILTERDATA
    //дерево брэндов
    @FXML
    private TreeView<Brands> brandsTree;

    //FASOVKA SYSTEM
    @FXML
    private TableView<Fasovka> packingInOrderView;
    //фасовка данные
    public static ObservableList<Fasovka> packingInOrderData = FXCollections.observableArrayList();
    //обертка фильтрации таблицы фасовки
    public static FilteredList<Fasovka> fasovkaFilteredData = new FilteredList(packingInOrderData);



    // Name of the filter field that last gained or lost focus, or null after Escape.
    // showEnterCount sends focus back to that field once the count dialog closes.
    public static String lastFilterField;
    private List<Groups> groupsList;
    public static Map<String,TreeItem<Groups>> hashMap = new HashMap<>();
    // Ids of the selected group followed by all its descendants, refilled by parseId on each group
    // change. Reload joins them for the product query, and exportPrice reads them again.
    public static List<String> listId = new ArrayList<>();
    // Static so other controllers can read the product chosen for the count dialog through
    // getSelectedProduct. The image loader thread also reads it.
    private static Products selectedProduct;
    // The Spring context is loaded once, when the class is initialised; the hibernate bean below
    // comes from it, so every instance shares one data-access object.
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    //доступ к базе из контекста Spring
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    // Logger for startup and focus-return messages; its name is taken from MainController.
    private static Logger log = Logger.getLogger(MainController.class.getName());
    // Window that owns the modal count dialog and the export file choosers. showEnterCount sets it
    // from the event target, so it is null until a count dialog has been opened.
    static Window primary;
    //модель выбора элементов дерева
    public static MultipleSelectionModel<TreeItem<Groups>>  treeViewSelectionModel;
    //модель выбора элементов таблицы продуктов
    public static MultipleSelectionModel<Products> productsViewSelectionModel;
    //обновление общей суммы заказа
    public static RefresherSum refresherSum;

    // Order object that the save handler adds to OrdersController.ordersData and selects there
    // when a new order is saved.
    public static NewOrder ord = new NewOrder();

    //модель выбора в таблице заказа
    public static MultipleSelectionModel orderSetDataSelectionModel;
    // Orders list passed in by setOrdersListView; saving an order disables it.
    public static ListView listView;

    // Images of the selected product. The loader thread changes it only through Platform.runLater,
    // so the list is only touched on the UI thread.
    private List<Image> imageList = new ArrayList<>();

    // Comment and specification areas passed in by setCommentsTextArea. The save handler enables
    // them, and empties them when the order is new.
    public static TextArea commentsTextArea, specification;
    //модель выбора в таблице фасовок
    public static MultipleSelectionModel packingViewSelectionModel;



    // Order form boxes passed in by setOrdersBoxs. Saving a new order sets the status, and
    // preselects each of the other two boxes when it offers exactly one choice.
    public static ChoiceBox<String> statusBox;
    public static ChoiceBox<Soglasheniya> accessBox;
    public static ChoiceBox<Pointdelivery> pointsComingBox;
    //блокировка кнопки быстрой отправки заказа по умолчанию
    public static boolean defaultConfDisable = true;

    private long latensyAddTimer = 0;
    // This setter and the ones after it are called by other controllers to hand in controls that
    // the save handler changes. They must run before an order is saved, or the handler
    // dereferences null.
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



    // FXMLLoader runs this before the @FXML fields are injected, so nothing here may touch a
    // control.
    public CatalogController() {
        initData();
    }
    //параметры кеширующие значения фильтров в момент переключения аналога
    String beforeName, beforeArticle, beforeCode;
    // Row index of the product table at the moment analog mode was turned on. It is restored when
    // analog mode ends and cleared afterwards.
    int beforeIndexProducts;
    // Product that was selected when analog mode started. Its name becomes the caption while
    // analogs are shown.
    Products beforeProducts;
    // Group that was selected when analog mode started. It is reselected and reloaded when analog
    // mode ends.
    TreeItem<Groups> beforeGroup;
    //код в фильтр подставлен из выбранного продукта при включении аналога
    boolean fromSelect;
    // Hit, action and new switch states saved when analog mode starts and written back when it
    // ends.
    boolean beforeHit, beforeAction, beforeNew;
    //рут бренда
    TreeItem<Brands> brandsRoot;
    //выбранный бренд
    Brands selectedBrand;
    // Tabs passed in by setTabs. Saving an order disables all of them except the order tab.
    private static Tab clientTab;
    private static Tab catalogTab;
    private static Tab orderTab;
    private static Tab groupAdd;
    boolean dualNoLoad = false;
    //параметр, отражающий необходимость перестройки дерева потомков рута брендов при активации тогла переключения
    boolean noLoadTreeBrands = false;
    // Group ids joined with ' , ' by Reload for the product query. loadBrandsTree reads it to
    // fetch the brands of those groups and then sets it back to empty. When it is empty, as after
    // a root load, brands are taken from the loaded products instead.
    private static String lastSearchGroups = "";
    //кнопка отправки заказа
    private static Button sOrder;
    // Edit button passed in by setButtonEdit; the save handler enables it.
    private static Button editButton;
    public static Button resetButton;
    // Status menu passed in by setStatusMenuButton; saving an order disables it.
    public static MenuButton statusMenuButton;
    // Check box passed in by setOnlyNoEndCheck; saving an order unticks it.
    public static CheckBox onlyNoEndCheck;
    // Photo rows per product id. loadImg reads them from the database on its first call and keeps
    // them for the life of the controller.
    Map<String, List<PhotoProduct>> mapPhoto = null;
    // Remote image index, fetched once by loadJSON. While it stays null, each image missing on
    // disk triggers another fetch attempt.
    private ListPhoto listPhoto;
    // The remote index keyed by file name, so loadImg can find a download entry for a local photo
    // name.
    Map<String, Photo> photoMap;
    // Entries of (level, [group id, sale, pid]) collected by recurseLoadSale, then consumed and
    // cleared by saveClientgrp.
    static List<Pair<Integer, Object[]>> lvlMap = new ArrayList<>();
    // Group id to [sale, tree item, pid], built by saveClientgrp for the insert and cleared right
    // after it.
    static Map<String, Object[]> map = new HashMap<>();
    //рут групп
    public static TreeItem<Groups> root;
    // Root of the second group tree, shown while alterGroup is on. loadTreeItems gives it an id
    // distinct from the main root's id, and ReloadProductByGroup and Reload treat it as a root
    // like the main one.
    public static TreeItem<Groups> rootAlter;
    // Per-node counters used only while recurseLoad builds a tree. Each node owns one slot, whose
    // index it passes to its children so they can add their totals into it.
    private static List<Integer> hitsList;
    private static List<Integer> newsList;
    private static List<Integer> actionsList;
    // Set by alterGroup when it switches to the brand tree, so the selection change that switch
    // causes does not reload products. onGroupChanged reads the flag and clears it.
    boolean noReload = false;
    //кеш для выбранного бренда
    TreeItem<Brands> beforeBrandsTreeItem = null;
    // Group selected before the last tree switch. alterGroup swaps it with the current selection,
    // so toggling twice returns to the earlier group.
    TreeItem<Groups> beforeGrp = null;
    // Parent id to child groups for one tree at a time. loadTreeItems and resetRoot fill it and
    // clear it after each recurseLoad pass.
    static Map<String, List<Groups>> groups = new HashMap<>();
    // Basket cell that currently carries the highlight style; its style is reset when another cell
    // takes the highlight.
    TableCell beforeOrderCell = null;
    // Basket cell whose text Ctrl+C and the Copy menu put on the clipboard, and whose column is
    // used when the highlight moves.
    TableCell selectedOrderCell = null;
    // Rendered basket cells keyed by (row index, column index), written on every updateItem. The
    // Left and Right keys look up the neighbouring cell here.
    Map<Pair<Integer, Integer>, TableCell> cellOrderMap = new HashMap<>();
    // Single debounce thread for saving layout configuration; saveConfWidth starts it, or replaces
    // it once it has finished.
    static BoilerWidth boiler = new BoilerWidth();
    // создаем гибкий список ячеек таблицы с продуктами
    Map<Pair<Integer, Integer>, TableCell> cellMap = new HashMap<>();
    // Product cell whose highlight style is cleared when the highlight moves on.
    TableCell beforeCell = null;
    // Product cell whose text Ctrl+C copies, and from whose column the arrow-key navigation
    // starts.
    TableCell selectedCell = null;
    //время последнего изменения, до истечения 200 мс изменения списков не пишутся в базу
    private static long timeListener = 0;
    // Replaces the product list with the analogs of the given code from the database, limited to
    // items in stock when the flag is set. It works on the shared usersData list, so it replaces
    // whatever a group load put there.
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

	// Called by FXMLLoader once injection is done. Order matters here: the alterGroup listener is
	// attached before the switch is fired twice, so both fires run it, and setControls attaches
	// the second group-selection listener before the tree root is finally selected. That last
	// selection runs both group listeners and loads the first product list.
	@SuppressWarnings("unchecked")
	@FXML
	private void initialize() {

		// Users with the trader role lose the global basket menu entirely.
		if (Main.accessUser.getRole().equals("trader_role")) {
			toggleHBox.getChildren().remove(globalBasket); 
		}
		//по умолчанию фильтр скрывает все фасовки
		fasovkaFilteredData.setPredicate(new Predicate<Fasovka>() {
			// Rejects every row, so the basket packing table stays empty until
			// selectPackageInOrder installs a predicate for a selected basket row.
			public boolean test(Fasovka t) {
				return false;
			}
		});
		//скачивание корзины
		downloadBasket.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Errors from the download are only printed; the user sees no message.
				try {
					GlobalBasket globalBasket = new GlobalBasket();
					globalBasket.downloadBasket();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		//отправка корзины
		uploadBasket.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					// Upload needs a non-empty node name in the settings and a selected client.
					// Each missing condition shows its own error and stops there, and only when
					// both are present is the basket sent and a confirmation shown.
					if (Main.configuration.getAuthor() == null || Main.configuration.getAuthor().equals("")) {
						try {
							Alert alert = new Alert(Alert.AlertType.ERROR, "Для работы общей корзины требуется ввести имя узла в настройках.", ButtonType.OK);
							alert.setHeaderText("Отправка корзины невозможна");
							alert.setTitle("Внимание");
							alert.showAndWait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else
						if (ClientsController.selectedClient == null) {
							try {
								Alert alert = new Alert(Alert.AlertType.ERROR, "Выберите клиента.", ButtonType.OK);
								alert.setHeaderText("Отправка корзины невозможна");
								alert.setTitle("Внимание");
								alert.showAndWait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							GlobalBasket globalBasket = new GlobalBasket();
							globalBasket.uploadBasket();
							try {
								Alert alert = new Alert(Alert.AlertType.INFORMATION, "", ButtonType.OK);
								alert.setHeaderText("Корзина отправлена");
								alert.setTitle("Информация");
								alert.showAndWait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		//очистка корзины в удаленной базе
		clearBasket.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Same two checks as for upload. Clearing additionally asks for confirmation, and
				// runs only when the answer is Yes.
				try {
					if (Main.configuration.getAuthor() == null || Main.configuration.getAuthor().equals("")) {
						try {
							Alert alert = new Alert(Alert.AlertType.ERROR, "Для работы общей корзины требуется ввести имя узла в настройках.", ButtonType.OK);
							alert.setHeaderText("Очистка корзины невозможна");
							alert.setTitle("Внимание");
							alert.showAndWait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else
						if (ClientsController.selectedClient == null) {
							try {
								Alert alert = new Alert(Alert.AlertType.ERROR, "Выберите клиента.", ButtonType.OK);
								alert.setHeaderText("Очистка корзины невозможна");
								alert.setTitle("Внимание");
								alert.showAndWait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Очистить?", ButtonType.YES, ButtonType.NO);
							alert.setHeaderText("Глобальная корзина");
							alert.setTitle("Внимание");
							alert.showAndWait();
							if (alert.getResult() == ButtonType.YES) {
								GlobalBasket globalBasket = new GlobalBasket();
								globalBasket.clearBasket();
								try {
									alert = new Alert(Alert.AlertType.INFORMATION, "", ButtonType.OK);
									alert.setHeaderText("Корзина очищена");
									alert.setTitle("Информация");
									alert.showAndWait();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//установка большой кнопки отправки заказа
		MainController.setOrdSendButton(fastSendOrder);
		// Hands the same send button to ClientsController as well; the button's disabled state
		// starts from defaultConfDisable.
		ClientsController.setOrdSendButton(fastSendOrder);
		//конфигурирование основного спиттера
		leftSplit.setDividerPositions(Main.splitConf.getCatalogSpread());
		//управление доступностью большой кнопки отправки заказа
		fastSendOrder.setDisable(defaultConfDisable);
		//удаляем спиттер свойств номенклатуры (с деревом групп) (потом временно добавляется при его появлении)
		treeViewVBox.getChildren().remove(treeViewSplit);
		//корневой элемент дерева брендов
		Brands brand = new Brands(0, "Все");
		// Brand tree root with id 0. Its children are rebuilt by loadBrandsTree, and the
		// alterGroup handler matches them against a remembered brand by id.
		brandsRoot = new TreeItem<>(brand);
		brandsTree.setRoot(brandsRoot);
		//раскрываем корень
		brandsRoot.setExpanded(true);
		//действие при клике на ссылку внизу
		hrefAlterGroup.setOnMouseClicked(
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// The link text beside the switch acts like the switch itself, by firing
						// it.
						alterGroup.fire();
					}
				});
		//слушатель выбора бренда
		brandsTree.getSelectionModel().selectedItemProperty().addListener(
					new ChangeListener<TreeItem<Brands>>() {
						// Selecting a brand reloads products of the current group, limited to that
						// brand. noLoadTreeBrands is set first so that ReloadProductByGroup does
						// not rebuild the brand list the user just picked from. When the children
						// are cleared the new value is null, getValue throws, and the exception is
						// swallowed, leaving the products as they were.
						public void changed(ObservableValue<? extends TreeItem<Brands>> observable, TreeItem<Brands> oldValue, TreeItem<Brands> newValue) {

							try {
								noLoadTreeBrands = true;
								selectedBrand = newValue.getValue();
								ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), newValue.getValue());
							} catch (NullPointerException e) {}
						}
					});

		//переключение отображения дерева брендов
		alterGroup.selectedProperty().addListener(new ChangeListener<Boolean>() {
			// Before the brand tree is hidden, its selected brand is remembered. Showing it again
			// can then reselect the brand with the same id among the children that loadBrandsTree
			// has rebuilt in the meantime.
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (!newValue) {
					beforeBrandsTreeItem = brandsTree.getSelectionModel().getSelectedItem();
				}
				// Swaps the tree root first, so the reload below runs against the tree that is now
				// shown.
				alterGroup(newValue);
				//если переключатель включен (пользователь выбирает свойства дополнительные данные для группы)
				if (newValue) {
					//удаляем оригинал дерева номенклатуры
					treeViewVBox.getChildren().remove(treeView);
					//добавляем в спиттер
					treeViewSplit.getItems().addAll(treeView, brandsTree);
					//добавляем в пользовательский левый лайаут
					treeViewVBox.getChildren().add(treeViewSplit);
					//восстанавливаем ранее выбранный бренд
					if (beforeBrandsTreeItem != null) {
						// Reselecting the brand fires the brand listener, which reloads products;
						// the flag stops that reload from rebuilding the brand list.
						noLoadTreeBrands = true;
						//перебираем бренды
						brandsTree.getRoot().getChildren().forEach(e ->
						{
							//и ищем соответствие по ид
							if (e.getValue().getId()  == beforeBrandsTreeItem.getValue().getId()) {
								//выбираем найденный бренд
								brandsTree.getSelectionModel().select(e);
								// The brand is stored directly as well, because the reload below
								// passes selectedBrand explicitly.
								selectedBrand = e.getValue();
							}
						});
						// Cleared so a later switch-on without a fresh switch-off does not
						// reselect a stale brand.
						beforeBrandsTreeItem = null;
					}
					// Set again because the brand listener's reload may already have used up and
					// cleared the flag. This reload is then the one that rebuilds the list when
					// needed.
					noLoadTreeBrands = true;
					//перезагружаем каталог продуктов (выбранного бренда).
					ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
					//разделяем спиттер
					treeViewSplit.setDividerPosition(0, 0.8);
				} else {
					//если переключатель выбора свойства номенклатуры отключен
					//удаляем добавленные узлы из спиттера
					treeViewSplit.getItems().removeAll(treeView, brandsTree);
					//удаляем из левого лайаута весь спиттер (так как выбор свойств отключился)
					treeViewVBox.getChildren().remove(treeViewSplit);
					//добавляем "чистое" дерево номенклатуры
					treeViewVBox.getChildren().add(treeView);
				}
			}
		});
		//двойное переключение для начальной настройки
		alterGroup.fire();
		// Together with the fire just above, runs the listener once with true and once with false.
		// Both layout branches run, beforeGrp gets its first value, and the switch ends up off.
		alterGroup.fire();
		//перенос позиций заказа во вкладку добавления
		toAdd.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				//последняя занятая позиция или -1, если пусто
				int position;
				// New rows continue after the largest key already in GroupAddController.rowMap.
				// For example, keys {0, 1, 4} give 4, so the first basket row goes to key 5. An
				// empty map throws, and the catch starts numbering from 0.
				try {
					//получаем последнюю "строку" таблицы продуктов добавляемых в заказ
					position = Collections.max(GroupAddController.rowMap.keySet());
				}
				catch (NoSuchElementException e) {
					//если заказ пуст
					position = -1;
				}
				//идем по заказу
				for(OrderingSet orderingSet : orderingSetData) {
					// Incremented before use, so each basket row gets the next free key.
					position++;
					//получаем из базы продукт (он у нас ИД только)
					Products products = hibernate.getProductById(orderingSet.getId());
					//сохраняем в продукт количество из заказа и цену клиента
					products.setGroup_id(orderingSet.getCount());
					// Copies the client price into the price field; the line above has already put
					// the basket count into the group_id field.
					products.setPrice(products.getPricecl());
					// Each row carries the basket count in group_id and the client price in price,
					// with a fresh unticked check box, into GroupAddController.rowMap.
					GroupAddController.rowMap.put(position, new Pair<CheckBox, Products>(new CheckBox(), products));
				}	
				// Switches to the add tab before the add view is rebuilt from rowMap.
				MainController.setFocuse(2);
				GroupAddController.restruct();
			}
		});
		analogSwitch.selectedProperty().addListener(new ChangeListener<Boolean>() {
			// Turning analog mode on saves every filter and switch, blanks them, and loads the
			// analogs of the code. Turning it off restores them and reloads the saved group. While
			// the mode is on, every control that would narrow or change the search is disabled.
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				//если код не введен, а в таблице что-то выбрано, подставляем код выбранного продукта
				if (newValue && codeFilterField.getText().equals("Код") && productView.getSelectionModel().getSelectedItem() != null) {
					// The code field still holding its placeholder means nothing was typed, so the
					// selected product's code is used. fromSelect records that the text came from
					// the selection, so switch-off restores the placeholder instead of this code.
					codeFilterField.setText(productView.getSelectionModel().getSelectedItem().getCode());
					fromSelect = true;
				}
				//включаем отключаем филды
				nameFilterField.setDisable(newValue);
				articleFilterField.setDisable(newValue);
				//вкл/выкл все зависимые компоненты
				treeView.setDisable(newValue);
				// These controls would start group or brand reloads that replace the analog list,
				// so they are locked while analogs are shown.
				actionSwitch.setDisable(newValue);
				hitSwitch.setDisable(newValue);
				newSwitch.setDisable(newValue);
				holdSwitch.setDisable(newValue);
				clearGroup.setDisable(newValue);
				alterGroup.setDisable(newValue);
				brandsTree.setDisable(newValue);
				//сбрасываем hold
				holdSwitch.setSelected(false);
				//если включен аналог
				if (newValue) {
					//кешируем данные фильтров
					beforeName = nameFilterField.getText();
					// Cached before anything is reset below, because the resets change these very
					// fields.
					beforeArticle = articleFilterField.getText();
					beforeIndexProducts = productView.getSelectionModel().getSelectedIndex();
					beforeProducts = productView.getSelectionModel().getSelectedItem();
					beforeCode = codeFilterField.getText();
					beforeGroup = treeView.getSelectionModel().getSelectedItem();
					beforeHit = hitSwitch.isSelected();
					beforeAction = actionSwitch.isSelected();
					beforeNew = newSwitch.isSelected();
					//сбрасываем акцию, хит и новинки
					actionSwitch.setSelected(false);
					hitSwitch.setSelected(false);
					newSwitch.setSelected(false);
					//возвращаем фильтрам начальный текст и очищаем продукты
					nameFilterField.setText("Наименование");
					articleFilterField.setText("Артикул");
					// Selecting the tree root here can itself reload products through the group
					// listener.
					clearGroups();
					// Emptied after clearGroups, so any list that the root selection loaded is
					// removed as well.
					usersData.clear();
					//и грузим аналог
					if (!(codeFilterField.getText().equals("Код")) && !codeFilterField.getText().isEmpty()) {
						// Only a real code loads analogs; with the placeholder or an empty field
						// the table stays empty. The caption shows the saved product's name, or
						// the code itself when no product was selected.
						getAnalog(codeFilterField.getText(), inStockSwitch.isSelected());
						groupText.setText(beforeProducts != null ? beforeProducts.getName() : codeFilterField.getText());
					}
					
				} else {
					//переводим все в изначальное состояние
					nameFilterField.setText(beforeName);
					// Values are written back in the reverse of the order they were saved in, and
					// the code returns to its placeholder when it came from the selection.
					articleFilterField.setText(beforeArticle);
					codeFilterField.setText((fromSelect) ? "Код" : beforeCode);
					fromSelect = false;
					// Reselecting the saved group runs the group listeners. The explicit reload
					// below then uses the saved switch values, not the live switch objects.
					treeView.getSelectionModel().select(beforeGroup);
					hitSwitch.setSelected(beforeHit);
					newSwitch.setSelected(beforeNew);
					actionSwitch.setSelected(beforeAction);
					//перезагружаем продукты группы
					ReloadProductByGroup(beforeGroup, inStockSwitch.isSelected(), beforeNew, beforeAction, beforeHit, holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);

					// Deferred so the row is selected after the reload has refilled the table. The
					// saved values are cleared only after that, because the runnable still reads
					// them.
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							productView.getSelectionModel().select(beforeIndexProducts);
							// Keeps three rows of context above the selected row: index 10 scrolls
							// to 7, while index 2 scrolls to 0.
							productView.scrollTo((beforeIndexProducts > 3) ? beforeIndexProducts - 3 : 0);
							beforeName = null;
							beforeArticle = null;
							beforeIndexProducts = 0;
							beforeProducts = null;
							beforeGroup = null;
							beforeHit = false;
							beforeAction = false;
							beforeNew = false;

						}
					});
				}
			}
		});

		fastSendOrder.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// An order needs a selected client and at least one basket row. Otherwise an error
				// is shown and neither button fires.
				if (ClientsController.selectedClient == null || orderingSetData.size() == 0) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							try {
								Alert alert = new Alert(Alert.AlertType.ERROR, "Для оформления заказа требуется выбрать клиента и внести позиции для заказа.", ButtonType.OK);
								alert.setHeaderText("Оформление невозможно");
								alert.setTitle("Внимание");
								alert.showAndWait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					// Fires the save handler first, so the merged order exists before the send
					// button passed in by setSButton runs.
					saveOrderButton.fire();
					sOrder.fire();
				}
			}
		});
		//синхронизация фасовок заказа с корзиной в базе
		packingInOrderData.addListener(new ListChangeListener<Fasovka>() {
			// Mirrors packing rows into the database basket for the selected client. Only the
			// first sub-change of each notification is read, through a single next().
			public void onChanged(ListChangeListener.Change<? extends Fasovka> c) {
				// Changes made within 200 ms after offSetListener are not written. For example, a
				// call at t=1000 mutes writes until t=1200.
				if (System.currentTimeMillis() - timeListener > 200) {
					c.next();
					if (c.wasRemoved()) {
						for(Fasovka removed : c.getRemoved()) {
							// Kratno is held as text in Fasovka and parsed to an int for the
							// database row. The row's author and add date are copied as they are.
							hibernate.deleteFacetsInBasket(new BasketFacet(removed.getId_product(), ClientsController.selectedClient.getId(), removed.getKol(), Integer.parseInt(removed.getKratno()), removed.getAuthor(), removed.getAddDate()));
						}
					}

					if (c.wasAdded()) {
						for(Fasovka added : c.getAddedSubList()) {
							try {
								// A kratno that is not a number skips only the database insert;
								// the row stays in the list.
								hibernate.insertInBasketFasets(new BasketFacet(added.getId_product(), ClientsController.selectedClient.getId(), added.getKol(), Integer.parseInt(added.getKratno()), added.getAuthor(), added.getAddDate()));
							} catch(NumberFormatException e) {
								
							}
						}
					}
				}
			}
		});

		//синхронизация позиций заказа с корзиной в базе
		orderingSetData.addListener(new ListChangeListener<OrderingSet>() {
			// Mirrors basket rows into the database in the same way the packing listener does. It
			// also honours the same 200 ms mute and reads only the first sub-change.
			public void onChanged(ListChangeListener.Change<? extends OrderingSet> c) {
				if (System.currentTimeMillis() - timeListener > 200) {
					c.next();
					if (c.wasRemoved()) {
						for(OrderingSet removed : c.getRemoved()) {
							// Count and client price are parsed from their text form to build the
							// row to delete.
							Basket basket = new Basket(removed.getId(), ClientsController.selectedClient.getId(), Integer.parseInt(removed.getCount()), Float.parseFloat(removed.getPricecl()), removed.getAuthor(), removed.getAddDate());
							hibernate.deleteProductInBasket(basket);
						}
					}
					if (c.wasAdded()) {
						for(OrderingSet added : c.getAddedSubList()) {
							try {
								// A count or price that does not parse skips only the database
								// insert; the row stays in the table.
								hibernate.insertInBasket(new Basket(added.getId(), ClientsController.selectedClient.getId(), Integer.parseInt(added.getCount()), Float.parseFloat(added.getPricecl()), added.getAuthor(), added.getAddDate()));
							} catch(NumberFormatException e) {
								
							}
						}
					}
				}
			}
		});
		//обработчик при нажатии на удалить товар
		deleteProduct.setOnAction(new EventHandler<ActionEvent>() {
			// Acts only when a basket row is selected; removeOrderDataAndFasovka also removes that
			// row's packing rows.
			@Override
			public void handle(ActionEvent event) {
				
				//если итем не нулл
				if (orderingSetView.getSelectionModel().getSelectedItem() != null) {
					//запрашиваем удаление продукта и фасовок
					removeOrderDataAndFasovka(orderingSetView.getSelectionModel().getSelectedItem());
				}

			}

		});

		leftSplit.getDividers().get(0).positionProperty().addListener(
				new ChangeListener<Number>() {
					// Stores the new ratio, then, unless a collapse is in progress, cuts the link
					// text to the left pane at ten pixels per character. A 250 px pane gives
					// (250-50)/10 = 20 characters, so the 17-character caption stays whole, while
					// 150 px gives 10. A pane under 50 px gives a negative count; substring then
					// throws, the catch swallows it, and the text is left as it was.
					public void changed(ObservableValue <? extends Number > observable, Number oldValue, Number newValue) {
						//сохраняем позицию в конфигурацию
						Main.splitConf.setCatalogSpread(newValue.floatValue());
						if (!noCatchResize) {
							int charCount = (int) ((treeViewVBox.getWidth() - 50) / 10);
							try {
								String group = "Виды номенклатуры";
								if (group.length() > charCount) {
									group = group.substring(0, charCount);
								}
								hrefAlterGroup.setText(group);
							} catch (StringIndexOutOfBoundsException e) {

							}
						}	
						// Every divider move goes through the debounce, so dragging writes the
						// configuration once.
						saveConfWidth();
					}
				});
		Main.primaryStage.widthProperty().addListener(new ChangeListener<Number>() {
			// On a window resize, the saved ratios are written back to this splitter and to the
			// orders splitter.
			@Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				leftSplit.setDividerPositions(Main.splitConf.getCatalogSpread());
				OrdersController.divider.setPosition(Main.splitConf.getOrderSpread());
			}
		});
		
		productView.widthProperty().addListener(new ChangeListener<Number>() {
			@Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// The caption is cleared at once and refilled on a later pass, after the new width
				// is known.
				groupText.setText("");

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						try {
							// The three filter fields share the table width: 640 px gives
							// (640-40)/3 = 200 px each. The minimum of 10 lets them shrink below
							// their text.
							Double filedWidth = (productView.getWidth() - 40) / 3;
							nameFilterField.setMinWidth(10);
							codeFilterField.setMinWidth(10);
							articleFilterField.setMinWidth(10);
							nameFilterField.setMaxWidth(filedWidth);
							codeFilterField.setMaxWidth(filedWidth);
							articleFilterField.setMaxWidth(filedWidth);
							nameFilterField.setPrefWidth(filedWidth);
							codeFilterField.setPrefWidth(filedWidth);
							articleFilterField.setPrefWidth(filedWidth);
							// The caption is cut to (width-140)/10 characters plus an ellipsis;
							// for example, 440 px allows 30. With nothing selected the getter
							// chain throws, and the empty caption set above remains.
							Double cutWidth = (productView.getWidth() - 140) / 10;
							int charCount = cutWidth.intValue();
							String group = treeView.getSelectionModel().getSelectedItem().getValue().getName();
							if (group.length() > charCount) {
								group = group.substring(0, charCount) + "...";
							}
							if (!analogSwitch.isSelected()) {
								groupText.setText(group);
							} else {
								// In analog mode the caption shows the name of the product saved
								// when the mode began.
								groupText.setText(beforeProducts.getName());
							}
						} catch (NullPointerException e) {

						}
					}
				});
			}
		});
		//установка слушателей
		treeView.getSelectionModel().selectedItemProperty().addListener( (observable, oldSelection, newSelection) -> onGroupSelected(observable,oldSelection,newSelection)  );
		//слушатель фокуса
		treeView.focusedProperty().addListener(new ChangeListener<Boolean>() {
			// When the group tree loses focus and the collapse option is on in the configuration,
			// the left pane collapses through deviderCover.
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, final Boolean oldPropertyValue, final Boolean newPropertyValue) 
			{
				if (!newPropertyValue) {
					if (Main.configuration.isCoverGroups()) {
						deviderCover.fire();
					}
				}
			}
		});
		//обработчик при нажатии на кнопку очистить
		clear.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Asks before clearing. Each basket row is then removed through
				// removeOrderDataAndFasovka, working on a copy because that call removes rows from
				// the live list.
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Вы действительно хотите очистить корзину?", ButtonType.YES, ButtonType.NO);
				alert.setHeaderText("Требуется подтверждение");
				alert.setTitle("Внимание");
				alert.showAndWait();
				if (alert.getResult() == ButtonType.YES) {
					//если заказ не пуст
					if (!orderingSetData.isEmpty()) {
						//копия списка заказа
						List<OrderingSet> set = orderingSetData.stream().collect(Collectors.toList());
						//каждый итем удаляется из таблицы позиций и фасовок
						set.forEach(s -> removeOrderDataAndFasovka(s));
						// The final clears catch anything the per-row removals left behind. Every
						// removal still passes through the listeners and is deleted from the
						// database.
						packingInOrderData.clear();
						orderingSetData.clear();
					}
				}	
			}
		});

		deviderCover.setOnAction(new EventHandler<ActionEvent>()
				{

			@Override
			public void handle(ActionEvent event) {
				// Above 1 % the pane collapses; at or below it, the pane is restored to 30 %. The
				// divider is locked against mouse drags while collapsed, and the brand switch is
				// hidden.
				if (leftSplit.getDividers().get(0).positionProperty().get() > 0.01) {
					alterGroupHBox.getChildren().clear();
					leftSplit.lookupAll(
							".split-pane-divider").stream()
					.forEach(div -> div.setMouseTransparent( true ));
					hrefAlterGroup.setText("");
					deviderCover.setText(">>");
					noCatchResize = true;
					// noCatchResize was set just before, so this move does not retitle the link.
					leftSplit.getDividers().get(0).positionProperty().set(0);
					// Releases noCatchResize after 200 ms from a helper thread, giving the
					// collapse time to finish its divider events.
					Thread hideSplit = new Thread(new Runnable()
					{
						@Override
						public void run() {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							noCatchResize = false;
						}
					});
					hideSplit.start();
				} else {
					leftSplit.lookupAll(
							".split-pane-divider").stream()
					.forEach(div -> div.setMouseTransparent( false ));
					// Restoring to a fixed 30 % also fires the divider listener, which saves the
					// ratio.
					leftSplit.getDividers().get(0).positionProperty().set(0.3);
					// Deferred to a later UI pass, after the divider move has been processed,
					// before the switch and link are added back.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
						alterGroupHBox.getChildren().addAll(alterGroup, hrefAlterGroup);
						hrefAlterGroup.setText("Виды номенклатуры");	
						}
					});
					
					deviderCover.setText("<<");
				}
			}
				});
		// Exposed statically so other controllers can read the product selection.
		productsViewSelectionModel = productView.getSelectionModel();
		newSwitch.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// New, action and hit exclude one another: each click clears the other two before
				// reloading, so at most one of them reaches the query as set.
				actionSwitch.setSelected(false);
				hitSwitch.setSelected(false);
				ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
			}
		});

		actionSwitch.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				newSwitch.setSelected(false);
				hitSwitch.setSelected(false);
				ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
			}
		});

		hitSwitch.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				actionSwitch.setSelected(false);
				newSwitch.setSelected(false);
				ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
			}
		});

		holdSwitch.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Hold is not exclusive; it combines with whichever of new, action or hit is on.
				ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
			}
		});
		// The packing selection model is published for use by other controllers.
		packingViewSelectionModel = packingView.getSelectionModel();

		// Published so other controllers can change or read the basket selection.
		orderSetDataSelectionModel = orderingSetView.getSelectionModel();
		//передаем таблицы в OrdersController
		OrdersController.setOrdersControll(orderingSetView, productView);

		// Published so other controllers can change or read the group selection.
		treeViewSelectionModel = treeView.getSelectionModel();

		// RefresherSum is built on the basket list and the total text, and started right away,
		// before any basket row exists.
		refresherSum = new RefresherSum(orderingSetData, sumText);
		refresherSum.start();

		//строим дерево продуктов
		loadTreeItems();
		//включаем перенос не помещающегося на строке слова на следующую
		descriptionArea.setWrapText(true);
		//запрещаем редактирование поля
		descriptionArea.setEditable(false);
		//устанавливаем данные в фильтр
		codeFilterField.setTransitData(transitData);
		// All three fields share transitData with the transit table.
		nameFilterField.setTransitData(transitData);
		articleFilterField.setTransitData(transitData);
		//заполняем его параметрами
		codeFilterField.setDescriptionArea(descriptionArea);
		// Each filter field is given the description area.
		nameFilterField.setDescriptionArea(descriptionArea);
		articleFilterField.setDescriptionArea(descriptionArea);
		//строим заголовки фильтров
		codeFilterField.setStartText("Код");
		// Placeholders that the rest of the controller compares against to tell an empty field;
		// changing them here means changing every such comparison.
		nameFilterField.setStartText("Наименование");
		articleFilterField.setStartText("Артикул");

		// Each field is given the product table.
		codeFilterField.setProductView(productView);
		nameFilterField.setProductView(productView);
		articleFilterField.setProductView(productView);
		//инициализация статуса тогла
		inStockSwitch.fire();
		//инициализация таблиц
		initTransitTableView();


		// Tables are built only after the earlier lines have turned the in-stock switch on, so the
		// first load at the end of initialize is limited to items in stock.
		initProductView();

		initOrderingSetView();

		initPackingInOrderView();

		// Built last among the tables; setControls then attaches handlers to all of them.
		initPackingView();
		//настройка элементов управления
		setControls();
		//выбираем корень дерева групп
		treeView.getSelectionModel().select(root);
	}

    public static void setTabs(Tab client, Tab catalog, Tab orders, Tab group) {
        clientTab=client;
        catalogTab=catalog;
        orderTab=orders;
        groupAdd=group;
    }

    // Decides whether to query at all. For a real group it always loads. At either root it loads
    // only when a filter field holds text other than its placeholder, or when new, action, hit or
    // hold is on; otherwise it empties the table. For example, at the root with all three fields
    // on their placeholders and only hold on, the final branch queries.
    private void ReloadProductByGroup(TreeItem curentItem, boolean inStockSwitchSelected, boolean newSwitchSelected,
                                      boolean actionSwitchSelected, boolean hitSwitchSelected, boolean holdSwitchSelected,
                                      boolean alterGroupSwitchSelected, Brands brands) {
        // Times the reload; the finish call below labels the result with this method's name.
        TimerSQL timer = new TimerSQL();
        timer.startSimple();
        // Roots are compared by identity, so a group item is never mistaken for a root even if
        // their values match.
        if (curentItem != root && curentItem != rootAlter) {
            Reload(curentItem, listId, inStockSwitchSelected, newSwitchSelected, actionSwitchSelected,
                    hitSwitchSelected, holdSwitchSelected, alterGroupSwitchSelected, brands);
            // Details are loaded for the selection left over from before the refill. Selecting row
            // 0 next runs the product listener, which loads details again for the new first row.
            setDataAfterSelectProduct(productView.getSelectionModel().getSelectedItem());
            productView.getSelectionModel().select(0);
            productView.scrollTo(productView.getSelectionModel().getSelectedIndex());
        }
        // at the root, products are loaded only when a filter text or a switch is set
        else if (!articleFilterField.getText().equals("Артикул") && !articleFilterField.getText().equals("")||
                !codeFilterField.getText().equals("Код") && !codeFilterField.getText().equals("")||
                !nameFilterField.getText().equals("Наименование") && !nameFilterField.getText().equals("")) {
            Reload(curentItem, listId, inStockSwitchSelected, newSwitchSelected, actionSwitchSelected,
                    hitSwitchSelected, holdSwitchSelected, alterGroupSwitchSelected, brands);
            setDataAfterSelectProduct(productView.getSelectionModel().getSelectedItem());
            productView.getSelectionModel().select(0);
            productView.scrollTo(productView.getSelectionModel().getSelectedIndex());
        }
        else if (!newSwitchSelected && !actionSwitchSelected && !hitSwitchSelected && !holdSwitchSelected) {
            // An unfiltered root with no switch on clears the table instead of listing the whole
            // catalog.
            usersData.clear();
        }
        else {
            // At a root with only switches set, the query runs across all groups.
            Reload(curentItem, listId, inStockSwitchSelected, newSwitchSelected, actionSwitchSelected,
                    hitSwitchSelected, holdSwitchSelected, alterGroupSwitchSelected, brands);
            setDataAfterSelectProduct(productView.getSelectionModel().getSelectedItem());
            productView.getSelectionModel().select(0);
            productView.scrollTo(productView.getSelectionModel().getSelectedIndex());
        }
        // The brand list is rebuilt only while brand mode is on and the caller did not mute it;
        // the mute flag is one-shot and is cleared here.
        if (!noLoadTreeBrands && alterGroupSwitchSelected)
            loadBrandsTree(treeView.getSelectionModel().getSelectedItem());
        else noLoadTreeBrands = false;
        timer.finish("ReloadProductByGroup");

        // Scrolling to row 1 and back to 0 on a later pass brings the refilled table to the top.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                productView.scrollTo(1);
                productView.scrollTo(0);
            }
        });
    }

    // Merges a new basket row into an existing row with the same product id, when that row has no
    // author or carries this node's author; otherwise it appends. For example, an existing count
    // of 3 at price 10.5 plus a new count of 2 gives a count of 5 and a sum of 52.5.
    public static void addOrderingSetData(OrderingSet ord) {
        OrderingSet order;
        boolean find = false;
        for (int i=0; i < orderingSetData.size(); i++) {
            order = orderingSetData.get(i);
            // Rows added by other nodes keep their own lines, so the same product can appear once
            // per author.
            if (ord.getId().equals(order.getId()) && (order.getAuthor() == null || order.getAuthor().equals(Main.configuration.getAuthor()))) {
                order.setCount(Integer.parseInt(order.getCount())+Integer.parseInt(ord.getCount()));
                order.setSum(String.valueOf(Integer.parseInt(order.getCount())*Float.parseFloat(order.getPricecl())));
                // Setting the row to itself makes the list fire a replace. The table redraws, and
                // the basket listener deletes and reinserts the updated row in the database.
                orderingSetData.set(i, order);
                find = true;
                break;
            }
        }
        if (!find) {
            // New items go to the end; showEnterCount relies on that when it selects the last
            // basket row after the dialog.
            orderingSetData.add(ord);
        }
    }

    // Only logs; it runs from the constructor, before any control exists.
    private void initData() {
        log.info("Initialize data...");
        log.info("Ok");
    }

    // Attaches to root every group whose parent id equals root's id, then recurses into each.
    // Every call scans the whole list, so n groups cost about n² comparisons.
    private void putTreeGroups(TreeGroup root, List<TreeGroup> groups) {
        for (TreeGroup grp: groups) {
            if (grp.getParent_id().equals(root.getId())) {
                root.addTreeGroup(grp);
                putTreeGroups(grp,groups);
            }
        }
    }

    // Exports the selected group and its subgroups as a price sheet. It loads all their products
    // with no text filter, sorts them into their groups, nests the groups by parent id, asks for a
    // file and writes it.
    public void exportPrice() {
        // Appends the selected subtree's ids to listId, on top of whatever the last group change
        // left there.
        parseId(treeView.getSelectionModel().getSelectedItem());
        String group_id = "";
        Iterator<String> it = listId.iterator();
        while (it.hasNext()) {
            // Each id is passed through Security.encrypt for the groups query and joined with ' ,
            // ', while the products query below gets the ids unencrypted.
            group_id += Security.encrypt(it.next());
            if (it.hasNext()) {
                group_id += "' , '";
            }
        }

        // Empty article and name arrays, so the product query applies no text filter.
        String[] voidspace = {};

        // The very large limit lets the export take every product of the groups, unlike table
        // loads, which use the configured row limit.
        List<Products> list = hibernate.getProducts(String.join("' , '", listId), 9999999, false, "",
                voidspace, voidspace,false,false, false, false,
                false, alterGroup.isSelected(), selectedBrand);



        // The groups query receives the encrypted id string built above.
        List<Groups> groupsList = hibernate.getGroups(group_id);

        List<TreeGroup> treeGroups=new ArrayList<>();
        for (Groups g: groupsList) {
            TreeGroup treeGroup=new TreeGroup();
            treeGroup.setName(g.getName());
            treeGroup.setId(g.getId());
            treeGroup.setParent_id(g.getParent_id());
            // Every group scans every product, so products are filed by exact group id equality.
            for (Products p: list) {
                if (g.getId().equals(p.getGroup_id())) {
                    treeGroup.addProduct(p);
                }
            }
            treeGroups.add(treeGroup);
        }

        List<TreeGroup> rootList=new ArrayList<>();
        for (TreeGroup treeGroup: treeGroups) {
            // Top-level groups are those whose parent id equals the id loadTreeItems gives the
            // root of the tree currently shown. They are nested through putTreeGroups and become
            // the sheet's roots.
            if (treeGroup.getParent_id().equals(alterGroup.isSelected() ? "" : "00000000-0000-0000-0000-000000000000")) {
                putTreeGroups(treeGroup, treeGroups);
                rootList.add(treeGroup);
            }
        }

        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialFileName("Прайс.xls");

        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Файл Excel", "*.xls");

        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setTitle("Экспорт прайсов");

        // A cancelled dialog returns null and nothing is written.
        File file = fileChooser.showSaveDialog(primary);
        if (file != null) {
            // ApachePOIExcelWrite.createPrice is given the nested root groups and the chosen path.
            ApachePOIExcelWrite.createPrice(rootList, file.getAbsolutePath());

            // Offers to open the folder of the new file in the system file manager.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Открыть каталог расположения файла?", ButtonType.YES, ButtonType.NO);
                    alert.setTitle("Экспорт прайсов");
                    alert.setHeaderText("Файл создан успешно");
                    alert.showAndWait();

                    if (alert.getResult() == ButtonType.YES) {
                        try {
                            Desktop.getDesktop().open(new File(file.getParent()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    // Runs the product query and refills usersData. At either root, listId is cleared and no group
    // restriction is built; elsewhere the ids are joined like a' , 'b' , 'c. Without a selected
    // client, each product's sale is set to 0 and its client price to the list price.
    public void Reload(TreeItem curentItem, List<String> listId, boolean inStockSwitchSelected, boolean newSwitchSelected,
                       boolean actionSwitchSelected, boolean hitSwitchSelected, boolean holdSwitchSelected,
                       boolean alterGroupSwitchSelected, Brands brands) {
        boolean booleanRoot = false;
        // Identity comparison with both roots, as in ReloadProductByGroup.
        if (curentItem==root || curentItem==rootAlter)
            booleanRoot = true;
        // Reset before each build so a root load leaves it empty, which loadBrandsTree then reads
        // as no group restriction.
        lastSearchGroups = "";
        if (!booleanRoot) {
            Iterator<String> it = listId.iterator();
            while (it.hasNext()) {
                // For example, ids [a, b, c] give a' , 'b' , 'c, with the separator only between
                // ids.
                lastSearchGroups += it.next();
                if (it.hasNext()) {
                    lastSearchGroups += "' , '";
                }
            }
        } else listId.clear();

        String code = codeFilterField.getText();
        // Article words are upper-cased and split on single spaces, so "ab 12" becomes [AB, 12]; a
        // placeholder text is passed on the same way.
        String[] articles = articleFilterField.getText().toUpperCase().split(" ");
        // Name words are lower-cased and split on single spaces, so "Bolt M8" becomes [bolt, m8].
        // Two spaces in a row produce an empty word.
        String[] names = nameFilterField.getText().toLowerCase().split(" ");

        // The row limit comes from the configuration; the three switch states go through
        // unchanged, and so does the brand argument, which may be null.
        List<Products> prod =  hibernate.getProducts(lastSearchGroups, Main.configuration.getLimitRow(), inStockSwitchSelected, code,
                articles, names, booleanRoot, newSwitchSelected, actionSwitchSelected, hitSwitchSelected,
                holdSwitchSelected, alterGroupSwitchSelected, brands);
        usersData.clear();


        for (Products p: prod) {
            // Prices are rewritten per product, so the table shows list prices until a client is
            // chosen.
            if (ClientsController.selectedClient == null) {
                p.setSale(0F);
                p.setPricecl(p.getPrice());
            }
            usersData.add( p);
        }
        prod = null;
    }

    // Selects the tree root, which runs both group listeners, then sets the caption from the root
    // name and clears the product image.
    private void clearGroups () {
        treeView.getSelectionModel().select(treeView.getRoot());
        // The caption allows (width-140)/10 characters of the filter box width; for example, 340
        // px allows 20, and longer names are cut and given an ellipsis.
        Double d = (vboxFilters.getWidth() - 140) / 10;
        int charCount = d.intValue();
        String group= treeView.getSelectionModel().getSelectedItem().getValue().getName();
        if (group.length() > charCount) {
            group = group.substring(0, charCount)+"...";
        }
        groupText.setText(group);
        imageProduct.setImage(null);
    }

    // Send button used by fastSendOrder after saving; it must be set before a quick send, or
    // firing it dereferences null.
    public static void setSButton(Button s) {
        sOrder = s;
    }

    public static void setButtonEdit(Button edit) {
        editButton=edit;
    }

    public static void setResetButton(Button reset) {
        resetButton=reset;
    }

    public static void setStatusMenuButton(MenuButton statusbt) {
        statusMenuButton=statusbt;
    }

    public static void setOnlyNoEndCheck(CheckBox check) {
        onlyNoEndCheck=check;
    }

  // Wires keyboard, focus, mouse and context-menu handlers for the filter fields, tables and group
  // tree. It runs once, near the end of initialize, after the tables it refers to exist.
  @SuppressWarnings({"Duplicates", "ForLoopReplaceableByForEach"})
  private void setControls() {
    // кнопка Удалить - в списке заказа товаров
    packingInOrderView.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        switch (event.getCode()) {
          // Delete on a packing row lowers the matching basket row's count by that packing's
          // quantity, and removes both rows when the count reaches zero. For example, a count of
          // 10 with a packing of 4 leaves 6 and a sum of price × 6.
          case DELETE:
            Iterator<OrderingSet> it = orderingSetData.iterator();
            // Index of ord in orderingSetData, kept in step with the iterator so that set and
            // remove hit the same row.
            int counter = 0;
            iterator:
            while (it.hasNext()) {
              OrderingSet ord;
              try {
                // Removing a basket row invalidates this iterator, so the next call to next throws
                // ConcurrentModificationException and the labelled break ends the scan.
                ord = it.next();
              } catch (ConcurrentModificationException e) {
                break iterator;
              }
              // выбранная фасовка
              Fasovka fasovka = packingInOrderView.getSelectionModel().getSelectedItem();

              // Counts the basket rows of this product, because an unauthored packing belongs to
              // an authored row only when that row is the product's only one.
              List<OrderingSet> list = orderingSetData.stream().filter(new Predicate<OrderingSet>() {
                @Override
                public boolean test(OrderingSet orderingSet) {
                  return orderingSet.getId().equals(ord.getId());
                }
              }).collect(Collectors.toList());
              int size = list.size();
              boolean fas = false;
              try {
                // A packing author of null with exactly one row matches at once. A null author
                // with more rows reaches equals on null, and the caught NullPointerException
                // leaves fas false.
                fas = fasovka.getId_product().equals(ord.getId()) &&
                    (fasovka.getAuthor() == null && size == 1 || fasovka.getAuthor().equals(ord.getAuthor()));
              } catch (NullPointerException e) {
              }
              // Also matches when neither side has an author; fas covers the authored cases.
              if ((ord.getId().equals(fasovka.getId_product()) &&
                  (fasovka.getAuthor() == null && ord.getAuthor() == null)) ||
                  fas) {
                ord.setCount(Integer.parseInt(ord.getCount()) -
                    packingInOrderView.getSelectionModel().getSelectedItem().getKol());
                // A count of exactly zero removes both rows. A packing larger than the count
                // leaves a negative count, which takes the else branch.
                if (Integer.parseInt(ord.getCount()) == 0) {
                  packingInOrderData.remove(packingInOrderView.getSelectionModel().getSelectedItem());
                  orderingSetData.remove(counter);
                } else {
                  // Sum is recomputed from the text price and the new count, e.g. 9.5 × 6 = 57.0.
                  ord.setSum(String.valueOf(Float.parseFloat(ord.getPricecl()) *
                      Float.parseFloat(ord.getCount())));
                  // Setting the row to itself makes the list fire a replace, so the table and the
                  // database basket pick up the new count.
                  orderingSetData.set(counter, ord);
                  packingInOrderData.remove(packingInOrderView.getSelectionModel().getSelectedItem());
                }
              }
              counter++;
            }
            break;
          default:
            break;
        }
      }
    });
    // Установка фильтра
    articleFilterField.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        switch (event.getCode()) {
          // Enter only moves focus to the table; the field's focus-lost handler then reloads if
          // the text changed.
          case ENTER:
            productView.requestFocus();
            break;
          case ESCAPE:
            // Escape restores the placeholder before focus leaves, so the focus-lost handler sees
            // either the original text or the placeholder.
            articleFilterField.setText("Артикул");
            productView.requestFocus();
            // Nulled after requestFocus, because the focus-lost handler that requestFocus triggers
            // sets the field name again. After Escape the count dialog leaves focus where it is.
            lastFilterField = null;
            // Reloads directly as well, since the focus handler reloads only when the text differs
            // from what it held on focus gain.
            ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(),
                newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                  holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
            break;
          default:
            break;
        }
      }
    });

      nameFilterField.setOnKeyPressed(new EventHandler<KeyEvent>() {
          @Override
          public void handle(KeyEvent event) {
              switch (event.getCode()) {
                  // Same Enter and Escape handling as the article field, for the name field and
                  // its placeholder.
                  case ENTER:
                      productView.requestFocus();
                      break;
                  case ESCAPE:
                      nameFilterField.setText("Наименование");
                      productView.requestFocus();
                      lastFilterField = null;
                      ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(),
                              newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                              holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
                      break;
                  default:
                      break;
              }
          }
      });

    codeFilterField.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        switch (event.getCode()) {
          // Same Enter and Escape handling as the article field; Escape in analog mode also runs a
          // group reload.
          case ENTER:
            productView.requestFocus();
            break;
          case ESCAPE:
            codeFilterField.setText("Код");
            productView.requestFocus();
            lastFilterField = null;
            ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(),
                newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                  holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
            break;
          default:
            break;
        }
      }
    });
      // установка режима фокуса на поле фильтра и включение виртуальной клавиатуры
      nameFilterField.focusedProperty().addListener(new ChangeListener<Boolean>() {
          // Text held when the field gained focus, kept per field because each field has its own
          // listener instance.
          private String beforeReadText;

          @Override
          public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
              // Set on both gain and loss, so it names this field whichever way focus moved.
              lastFilterField = "Наименование";
              if (newPropertyValue) {
                  beforeReadText = nameFilterField.getText();
                  // The placeholder is blanked on entry, so typing starts in an empty field.
                  if (nameFilterField.getText().equals("Наименование")) {
                      nameFilterField.setText("");
                  }
                  if (Main.configuration.isOsk()) {
                      // Starts the Windows on-screen keyboard through cmd; a failure to start is
                      // only printed.
                      ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "osk");
                      try {
                          proc.start();
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }
              } else {
                  // An empty field gets its placeholder back on exit, so code elsewhere that
                  // compares against the placeholder sees it as unset.
                  if (nameFilterField.getText().equals("")) {
                      nameFilterField.setText("Наименование");
                  }
                  // Ends the on-screen keyboard process on every focus loss, whether or not the
                  // setting started it.
                  ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "tskill osk");
                  try {
                      proc.start();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
                  // Reloads only when the text changed since focus gain. For example, entering and
                  // leaving without typing restores the placeholder and skips the query.
                  if (!nameFilterField.getText().equals(beforeReadText)) {
                      ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(),
                              newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                              holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
                  }

              }
          }
      });
    // установка режима фокуса на поле фильтра и включение виртуальной клавиатуры
    articleFilterField.focusedProperty().addListener(new ChangeListener<Boolean>() {
      private String beforeReadText;

      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
        // Same focus handling as the name field, applied to the article field.
        lastFilterField = "Артикул";
        if (newPropertyValue) {
          beforeReadText = articleFilterField.getText();
          if (articleFilterField.getText().equals("Артикул")) {
            articleFilterField.setText("");
          }
          if (Main.configuration.isOsk()) {
            ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "osk");
            try {
              proc.start();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } else {
          if (articleFilterField.getText().equals("")) {
            articleFilterField.setText("Артикул");
          }
          ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "tskill osk");
          try {
            proc.start();
          } catch (IOException e) {
            e.printStackTrace();
          }
          if (!articleFilterField.getText().equals(beforeReadText)) {
            ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(),
                newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                  holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
          }
        }
      }
    });

    // установка рережима фокуса на поле фильтра и включение виртуальной клавиатуры
    codeFilterField.focusedProperty().addListener(new ChangeListener<Boolean>() {

      private String beforeReadText;

      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
        // Same focus handling as the name field, except that in analog mode a changed code loads
        // analogs instead of the group.
        lastFilterField = "Код";
        if (newPropertyValue) {
          beforeReadText = codeFilterField.getText();
          if (codeFilterField.getText().equals("Код")) {
            codeFilterField.setText("");
          }
          if (Main.configuration.isOsk()) {
            ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "osk");
            try {
              proc.start();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } else {
          if (codeFilterField.getText().equals("")) {
            codeFilterField.setText("Код");
          }
          if (!codeFilterField.getText().equals(beforeReadText)) {
            // Outside analog mode a changed code reloads the current group with the code filter.
            if (!analogSwitch.isSelected()) {
              ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(),
                  newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                  holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
            }else if(!codeFilterField.getText().equals("Код")){
              // A code left on its placeholder is not looked up; the analog list stays as it was.
              getAnalog(codeFilterField.getText(), inStockSwitch.isSelected());
              groupText.setText(beforeProducts != null ? beforeProducts.getName() : codeFilterField.getText());
            }
          }
          // Here the keyboard is closed after the reload or analog lookup, not before it.
          ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "tskill osk");
          try {
            proc.start();
          } catch (IOException e) {
            e.printStackTrace();
          }

        }
      }
    });

    // двойное нажатие на ячейку добавляет заказ в выделенную позицию
    packingView.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // A double click on a packing row needs a selected product and a selected client. With no
        // packings nothing opens; otherwise the packing dialog opens, since the flag passed is
        // false.
        if (productView.getSelectionModel().getSelectedItem() != null){
          if (event.getClickCount() == 2) {
            if(ClientsController.selectedClient != null) {
              if(!packingData.isEmpty()) {
                showEnterCount(event, packingData.isEmpty());
              }
            }else {
              Platform.runLater(new Runnable() {
                @Override
                public void run() {
                  try {
                    final Alert alert = new Alert(Alert.AlertType.ERROR, "Для формирования заказа - требуется выбрать клиента.");
                    alert.setHeaderText("Товар не добавлен в корзину");
                    alert.setTitle("Внимание");
                    alert.showAndWait();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
            }
          }
        }
      }
    });

    // Создание диалоговое окна по нажатию на миниатюру изображения
    imageProduct.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // Opens the image viewer as a modal window owned by the main stage, and centres it on that
        // stage once its size is known.
        Stage primaryStage = Main.primaryStage;
        Stage stage = new Stage();
        stage.setResizable(false);
        stage.setTitle("Картинки");
        IncludeImageController includeImageController = null;
        try {
          // The viewer controller gets its stage and the current imageList; an FXML load failure
          // is only printed.
          FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/includeImages_.fxml"));
          Parent root = loader.load();
          includeImageController = loader.getController();
          Scene newScene = new Scene(root);
          stage.setScene(newScene);
          includeImageController.setStage(stage);
          includeImageController.setImageList(imageList);
        } catch (IOException e) {
          e.printStackTrace();
        }
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(primaryStage);

        // Create dialog position
        double centerXPosition = primaryStage.getX() + primaryStage.getWidth() / 2;
        // The centre is taken from the main stage before the dialog opens, so it does not move if
        // the main window moves meanwhile.
        double centerYPosition = primaryStage.getY() + primaryStage.getHeight() / 2;

        // Positioning waits for onShown because the dialog's width and height are only known once
        // it is shown.
        stage.setOnShown((WindowEvent ev) -> {
          stage.setX(centerXPosition - stage.getWidth() / 2d);
          stage.setY(centerYPosition - stage.getHeight() / 2d);
          stage.show();
        });
        stage.showAndWait();
      }
    });

    // Обработчик события выбора узла в списке групп
    treeView.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection)
        -> onGroupChanged(obs, oldSelection, newSelection));

    // контекстное меню для списка групп
    final ContextMenu cmTree = new ContextMenu();
      MenuItem miTree = new MenuItem("Комментарии к товару");
      miTree.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          System.out.println("test");
        }
      });

      // Runs exportPrice on the selected group.
      MenuItem exportPrice = new MenuItem("Экспортировать прайсы");
      exportPrice.setId("root");
      exportPrice.setOnAction(new EventHandler<ActionEvent>() {
          @Override
          public void handle(ActionEvent event) {
              exportPrice();
          }
      });

      // Both items share one menu, which the tree's mouse handler shows and hides.
      cmTree.getItems().addAll(miTree, exportPrice);
      // счалываем контекстное меню со списком групп
      treeView.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent event) {
        // Any press hides an open menu first, so a left click closes it.
        cmTree.hide();
        // A right press opens the menu only when a group is selected.
        if (event.isSecondaryButtonDown()
            && treeView.getSelectionModel().getSelectedItem() != null) {
          cmTree.show(treeView,
              event.getScreenX(), event.getScreenY());
        }
      }
    });

      clearGroup.setOnAction(new EventHandler<ActionEvent>() {
          @Override
          public void handle(ActionEvent event) {
              // In brand mode away from the alternative root, the brand list is emptied before the
              // tree returns to its root.
              if (alterGroup.isSelected() && (treeView.getSelectionModel().getSelectedItem() != rootAlter)) {
                  brandsRoot.getChildren().clear();
              }
              clearGroups();
          }
      });

    // Сохранение заказа
    saveOrderButton.setOnAction(new EventHandler<ActionEvent>() {
      // Merges the basket into the order being created or edited. Rows with the same product id
      // become one row with the summed count, keeping the lower client price. For example, 2 at
      // 10.0 and 3 at 9.5 become 5 at 9.5, with a sum of 47.5.
      @Override
      public void handle(ActionEvent event) {
        // Needs a selected client and at least one basket row; otherwise it shows an error on a
        // later pass.
        if (ClientsController.selectedClient != null && orderingSetData.size() != 0) {
          commentsTextArea.setDisable(false);
          specification.setDisable(false);
          // если заказ новый, то выполняет:
          if (OrdersController.editingOrder == null) {
            // A new order sets the window title, the status and any single-choice boxes; an edited
            // order keeps its existing values.
            Main.setTitle(ClientsController.selectedClient.getWorkname(), "Новый заказ");
            statusBox.setValue("Предзаказ");
            // A box with exactly one choice is preselected; with more than one, the user must
            // choose.
            if (accessBox.getItems().size() == 1) {
              accessBox.getSelectionModel().select(0);
            }
            if (pointsComingBox.getItems().size() == 1) {
              pointsComingBox.getSelectionModel().select(0);
            }
            // The orders screen's row list is rebuilt from scratch from the merged rows.
            OrdersController.orderingSetData.clear();
            // A one-element array, because the forEach lambda below cannot assign to a local
            // variable.
            float[] sumOrder = {0};
            // Keyed by product id, so merged rows come out in hash order rather than basket order.
            Map<String, OrderingSet> map = new HashMap<>();
            for (int i = 0; i < orderingSetData.size(); i++) {
              OrderingSet orderingSet = orderingSetData.get(i);
              // Author and add date are cleared before merging, so the merged row belongs to no
              // node.
              orderingSet.setAuthor(null);
              orderingSet.setAddDate(null);
              if (map.containsKey(orderingSet.getId())) {
                OrderingSet cont = map.get(orderingSet.getId());
                // The first row seen for an id is reused and changed in place, keeping the lower
                // of the two client prices.
                cont.setPricecl(Math.min(Float.parseFloat(cont.getPricecl()),
                    Float.parseFloat(orderingSet.getPricecl())));
                cont.setCount(Integer.parseInt(cont.getCount()) + Integer.parseInt(orderingSet.getCount()));
                // The sum is rounded to two places with round. For example, 5 × 9.499 = 47.495
                // becomes 47.5.
                cont.setSum(String.valueOf(round(
                    Integer.parseInt(cont.getCount()) * Float.parseFloat(cont.getPricecl()), 2)));
                map.put(orderingSet.getId(), cont);
              } else {
                map.put(orderingSet.getId(), orderingSet);
              }
            }
            // Clearing and refilling the basket runs the basket listener. Unless offSetListener
            // ran within the last 200 ms, the database basket loses every row and gets the merged
            // rows back.
            orderingSetData.clear();
            map.forEach((k, v) -> {
              orderingSetData.add(v);
              OrdersController.orderingSetData.add(v);
              sumOrder[0] += Float.parseFloat(v.getPricecl()) * Integer.parseInt(v.getCount());
            });
            // An extra row that holds only the total text closes the order list.
            OrderingSet sum = new OrderingSet();
            sum.setSum("Сумма: " + round(sumOrder[0], 2));
            OrdersController.orderingSetData.add(sum);
          } else {
            // Editing an existing order runs the same merge and total, but keeps the title, status
            // and box selections as they are.
            OrdersController.orderingSetData.clear();
            float[] sumOrder = {0};
            Map<String, OrderingSet> map = new HashMap<>();
            for (int i = 0; i < orderingSetData.size(); i++) {
              OrderingSet orderingSet = orderingSetData.get(i);
              orderingSet.setAuthor(null);
              orderingSet.setAddDate(null);
              if (map.containsKey(orderingSet.getId())) {
                OrderingSet cont = map.get(orderingSet.getId());
                cont.setPricecl(Math.min(Float.parseFloat(cont.getPricecl()),
                    Float.parseFloat(orderingSet.getPricecl())));
                cont.setCount(Integer.parseInt(cont.getCount()) + Integer.parseInt(orderingSet.getCount()));
                cont.setSum(String.valueOf(round(Integer.parseInt(cont.getCount()) *
                    Float.parseFloat(cont.getPricecl()), 2)));
                map.put(orderingSet.getId(), cont);
              } else {
                map.put(orderingSet.getId(), orderingSet);
              }
            }
            orderingSetData.clear();
            map.forEach((k, v) -> {
              orderingSetData.add(v);
              OrdersController.orderingSetData.add(v);
              sumOrder[0] += Float.parseFloat(v.getPricecl()) * Integer.parseInt(v.getCount());
            });
            OrderingSet sum = new OrderingSet();
            sum.setSum("Сумма: " + round(sumOrder[0], 2));
            OrdersController.orderingSetData.add(sum);
          }
          // The order form controls become usable only after a successful merge.
          statusBox.setDisable(false);
          statusBox.setVisible(true);
          accessBox.setDisable(false);
          pointsComingBox.setDisable(false);
          // Switches to the order tab.
          MainController.setFocuse(3);
          // For an edited order the comments and specification keep their contents; a new order
          // starts with both empty.
          if (OrdersController.editingOrder == null) {
            commentsTextArea.setText("");
            specification.setText("");

          }
          // Hides all packing rows on the orders screen until a row there is selected.
          OrdersController.fasovkaFilteredData.setPredicate(new Predicate<Fasovka>() {
            @Override
            public boolean test(Fasovka fasovka) {
              return false;
            }
          });
          // The orders screen's packing list is refilled below from the merged packings.
          OrdersController.packingData.clear();
          // объединение фасовки по товару и кратности
          Map<Pair<String,String>, Fasovka> map = new HashMap<>();
          // Packings are merged by product and kratno, and their quantities summed. For example,
          // kol 12 and kol 6 of the same product with kratno 6 become kol 18; the other fields
          // come from the first of them.
          for (Fasovka fasovka : packingInOrderData) {
            fasovka.setAuthor(null);
            fasovka.setAddDate(null);
            Pair<String,String> key = new Pair<>(fasovka.getId_product(), fasovka.getKratno());
            if(map.containsKey(key)){
              Fasovka cont = map.get(key);
              cont.setKol(fasovka.getKol() + cont.getKol());
              map.put(key, cont);
            }else{
              map.put(key, fasovka);
            }
          }
          // The refill runs through the packing listener, so the database packings are rewritten
          // just as the basket rows were.
          packingInOrderData.clear();
          map.forEach((key, fasovka) -> {
            packingInOrderData.add(fasovka);
            OrdersController.packingData.add(fasovka);
          });
          // добавление нового заказа в список заказов
          if (OrdersController.editingOrder == null) {
            // Only a new order is appended to the orders list and selected; an edited one is
            // already there.
            OrdersController.ordersData.add(ord);
            // выделение созданного ранее заказа
            OrdersController.ordersListSelection.select(ord);
          }
            // включить кнопку редактирования
            editButton.setDisable(false);
          // выключаем вкладки каталога и клиентов, включаем вкладку заказа
          catalogTab.setDisable(true);
          // While the order is open, the catalog, client and add tabs, the orders list and the
          // status menu are all locked.
          listView.setDisable(true);
          clientTab.setDisable(true);
          orderTab.setDisable(false);
          groupAdd.setDisable(true);
          statusMenuButton.setDisable(true);
          onlyNoEndCheck.setSelected(false);
          } else {
            Platform.runLater(new Runnable() {
              @Override
              public void run() {
                try {
                  final Alert alert = new Alert(Alert.AlertType.ERROR, "Для оформления заказа требуется выбрать клиента" +
                      " и внести позиции для заказа.");
                  alert.setHeaderText("Оформление невозможно");
                  alert.setTitle("Внимание");
                  alert.showAndWait();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          }
        }
      });

    // обработчик выбор продукта в таблице с продуктами
    productView.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection)
        -> onProductChanged(obs, oldSelection, newSelection));

    // Ctrl+C as a key combination, shared by the product and basket key handlers.
    final KeyCombination ctrl_c = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN);
    // нажимаем на кнопку - вызывается окно выбора фасовки
    productView.setOnKeyPressed(new EventHandler<KeyEvent>() {
      // Ctrl+C copies the highlighted cell's text on a later pass. Enter opens a count dialog.
      // Left and Right move the highlight within the row, while Up and Down let the table move the
      // row and then highlight the same column in it.
      @Override
      public void handle(KeyEvent event) {
        if (ctrl_c.match(event)) {
          try {
            Platform.runLater(new Runnable() {
              @Override
              public void run() {
                ClipboardWork.setClipboardContents(selectedCell.getText());
                System.out.println("Cell text: " + selectedCell.getText());
              }
            });
          } catch (NullPointerException e1) {
          }
        }
        // Distance from the current column; it grows each time a neighbouring cell is missing or
        // hidden.
        int i = 1;

        TableCell cell;
        switch (event.getCode()) {
          case ENTER:
            // Enter needs a selected client and product, and opens the packing dialog when the
            // product has packings.
            if (ClientsController.selectedClient != null) {
              if (productView.getSelectionModel().getSelectedItem() != null) {
                final Products selected = productView.getSelectionModel().getSelectedItem();
                showEnterCount(event, packingData.isEmpty());
                // The product is reselected after the dialog, because focus and selection can
                // change while it is open.
                Platform.runLater(new Runnable() {
                  @Override
                  public void run() {
                    productView.getSelectionModel().select(selected);
                  }
                });
              }
            } else {
              Platform.runLater(new Runnable() {
                @Override
                public void run() {
                  try {
                    final Alert alert = new Alert(Alert.AlertType.ERROR, "Для формирования заказа требуется выбрать клиента.");
                    alert.setHeaderText("Товар не добавлен в корзину");
                    alert.setTitle("Внимание");
                    alert.showAndWait();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
            }
            break;
          case LEFT:
            // Walks left to the nearest visible cell of this row in cellMap. A missing cell throws
            // on isEmpty and a hidden column throws on purpose; either exception raises i and
            // tries one column further out. For example, from column 6 with column 5 hidden, i=1
            // fails and i=2 reaches column 4. The walk stops before index 1.
            while (selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) - i > 1) {
              try {
                // отсутствующая ячейка вызывает NullPointerException и переход к следующему столбцу
                cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) - i)).isEmpty();
                // The same key looked up above; the lookup before it served only to throw for a
                // cell that is not in the map.
                cell = cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) - i));
                // Hidden columns still have cells in the map, so visibility is checked and skipped
                // in the same way.
                if(!cell.getTableColumn().isVisible()){
                  throw new NullPointerException();
                }
                // The new cell is highlighted first and the old one cleared after; the references
                // move only when a cell is found.
                cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                beforeCell.setStyle("");
                beforeCell = cell;
                selectedCell = cell;
                break;
              } catch (NullPointerException e) {
                i++;
              }
            }
            break;
          case RIGHT:
            // Same walk to the right, stopping before index 14.
            while (selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) + i < 14) {
              try {
                // отсутствующая ячейка вызывает NullPointerException и переход к следующему столбцу
                cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) + i)).isEmpty();
                cell = cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) + i));
                // Hidden columns are skipped in the same way as on the left walk.
                if(!cell.getTableColumn().isVisible()){
                  throw new NullPointerException();
                }
                cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                beforeCell.setStyle("");
                beforeCell = cell;
                selectedCell = cell;
                break;
              } catch (NullPointerException e) {
                i++;
              }
            }
            break;
          case UP:
            // Deferred so the table has moved the selection first; the highlight then goes to the
            // same column in the new row. A missing cell throws, and the stack trace is printed.
            Platform.runLater(new Runnable() {
              @Override
              public void run() {
                try {
                  // The column comes from the cell highlighted before the move.
                  TableColumn column = selectedCell.getTableColumn();
                  int colIndex = selectedCell.getTableView().getColumns().indexOf(column);
                  // Убеждаемся в том, что выбор правильный
                  if (productsViewSelectionModel.getSelectedIndex() != -1) {
                    // The cell of the new row in that column is looked up by (row, column).
                    TableCell cell = cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(), colIndex));
                    beforeCell.setStyle("");
                    selectedCell.setStyle("");
                    beforeCell = cell;
                    selectedCell = cell;
                    cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                  }
                } catch (NullPointerException e) {
                  e.printStackTrace();
                }
              }
            });
            break;
          case DOWN:
            // Same as Up, deferred until the table has moved the selection down.
            Platform.runLater(new Runnable() {
              @Override
              public void run() {
                try {
                  TableColumn column = selectedCell.getTableColumn();
                  int colIndex = selectedCell.getTableView().getColumns().indexOf(column);
                  // Убеждаемся в том, что выбор правильный
                  if (productsViewSelectionModel.getSelectedIndex() != -1) {
                    TableCell cell = cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(), colIndex));
                    beforeCell.setStyle("");
                    selectedCell.setStyle("");
                    beforeCell = cell;
                    selectedCell = cell;
                    cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                  }
                } catch (NullPointerException e) {
                  e.printStackTrace();
                }
              }
            });
            break;
          default:
            break;
        }
      }
    });

    // контекстное меню для найденных продуктов
    final ContextMenu cm = new ContextMenu();
    // The selected product's analogs: puts its code into the code field and turns analog mode on.
    // The item does nothing while analog mode is already on.
    MenuItem mianalog = new MenuItem("Показать аналоги");
    mianalog.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        if(!analogSwitch.isSelected()){
          // fromSelect is set only when the field held its placeholder, so switch-off restores the
          // placeholder rather than an earlier typed code.
          if(codeFilterField.getText().equals("Код")){
            fromSelect = true;
          }
          // The code is written before firing, so the analog listener finds a real code and skips
          // its own substitution.
          codeFilterField.setText(productView.getSelectionModel().getSelectedItem().getCode());
          analogSwitch.fire();
        }
      }
    });

    // Toggles the selected product's star through addStar.
    MenuItem mistar = new MenuItem("Добавить/Убрать избранное");
    mistar.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        addStar();
      }
    });

    // Opens the comments window, which requires a selected client.
    MenuItem micomments = new MenuItem("Комментарии к товару");
    micomments.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        showCommentsProduct(event);
      }
    });
    // Shows the selected product inside its own group.
    MenuItem migroup = new MenuItem("Показать группу");
    migroup.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // In brand mode the product's classid is used as the group key; otherwise its group_id.
        findGroup(productView.getSelectionModel().getSelectedItem().getId(), alterGroup.isSelected());
      }
    });
    // Copies the highlighted product cell's text to the clipboard.
    MenuItem micopy = new MenuItem("Копировать");
    micopy.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        System.out.println("Cell text: " + selectedCell.getText());
        ClipboardWork.setClipboardContents(selectedCell.getText());
      }
    });
    // Menu order is star, comments, group, copy, analogs.
    cm.getItems().addAll(mistar, micomments, migroup, micopy, mianalog);
    // счалываем контекстное меню с списком найденных продуктов
    productView.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // Any press clears the highlight; before the first highlight both references are null, and
        // the exception is ignored.
        try {
          beforeCell.setStyle("");
          selectedCell.setStyle("");
        } catch (NullPointerException e) {
        }
        cm.hide();
        // A right press on a selected row opens the product menu at the pointer.
        if (event.isSecondaryButtonDown()
            && productView.getSelectionModel().getSelectedItem() != null) {
          cm.show(productView,
              event.getScreenX(), event.getScreenY());
        }
        if (event.isPrimaryButtonDown()) {
          if (productView.getSelectionModel().getSelectedItem() != null) {

            // A primary double press on a selected product opens the count dialog when a client is
            // set, and otherwise shows an error on a later pass.
            if (event.getClickCount() == 2) {
              if(ClientsController.selectedClient != null) {

                showEnterCount(event, packingData.isEmpty());

              }else {
                Platform.runLater(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      final Alert alert = new Alert(Alert.AlertType.ERROR, "Для формирования заказа - требуется выбрать клиента.");
                      alert.setHeaderText("Товар не добавлен в корзину");
                      alert.setTitle("Внимание");
                      alert.showAndWait();
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                });
              }
            }
          }
        }
      }
    });
    // переключатель наличия: перезагружает аналоги или товары выбранной группы
    inStockSwitch.setOnMousePressed(new EventHandler<MouseEvent>() {
      // Runs on mouse press, before the switch flips, so the negated current state is the value
      // the switch is about to take. Analog mode reloads analogs; otherwise the current group
      // reloads.
      @Override
      public void handle(MouseEvent event) {
        if (analogSwitch.isSelected()){
          getAnalog(codeFilterField.getText(), !inStockSwitch.isSelected());
        }else {
          ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), !inStockSwitch.isSelected(),
                newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
        }
      }
    });

    final ContextMenu cmo = new ContextMenu();
    // Copies the highlighted basket cell's text.
    MenuItem micopyOrder = new MenuItem("Копировать");
    micopyOrder.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        System.out.println("CellOrder text: " + selectedOrderCell.getText());
        ClipboardWork.setClipboardContents(selectedOrderCell.getText());
      }
    });

      // Exports the whole basket list to a spreadsheet file.
      MenuItem exportOrder = new MenuItem("Экспортировать заказ");
      exportOrder.setId("root");
      exportOrder.setOnAction(new EventHandler<ActionEvent>() {
          @Override
          public void handle(ActionEvent event) {
              exportOrder(orderingSetData);
          }
      });

    cmo.getItems().addAll(micopyOrder, exportOrder);
    // Set as the table's context menu and also shown by hand from the press handler below.
    orderingSetView.setContextMenu(cmo);
    orderingSetView.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // The basket row selected at the time of the press.
        OrderingSet ord = orderingSetView.getSelectionModel().getSelectedItem();
        // A primary press with a row selected shows that row's packings.
        if (event.isPrimaryButtonDown() && ord != null) {
          // вывод выделенной фасовки товаров в другой список
          selectPackageInOrder(orderingSetView.getSelectionModel().getSelectedItem());
        }
        // выделение строки в редактируемом заказе
        if(OrdersController.editingOrder != null){
          // While an order is being edited, the same row is selected on the orders screen.
          OrdersController.orderSetDataSelectionModel.select(orderingSetView.getSelectionModel().getSelectedItem());
        }
        // The product table's highlight is cleared on any press here.
        try {
          beforeCell.setStyle("");
        } catch (NullPointerException e) {
        }
        cmo.hide();
        if (event.isSecondaryButtonDown()
            && orderingSetView.getSelectionModel().getSelectedItem() != null) {
          cmo.show(orderingSetView,
              event.getScreenX(), event.getScreenY());
        }
      }
    });
    // Обработчик события выбора строки в списке заказа
    orderingSetView.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection)
        -> onOrderingSetChanged(obs, oldSelection, newSelection));
    // для обработки событи нажатия
    orderingSetView.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        // Ctrl+C copies the highlighted basket cell on a later pass. Delete removes the selected
        // row with its packings. Left and Right move the highlight exactly one column through
        // cellOrderMap, with no skipping of missing or hidden cells.
        if (ctrl_c.match(event)) {
          try {
            Platform.runLater(new Runnable() {
              @Override
              public void run() {
                ClipboardWork.setClipboardContents(selectedOrderCell.getText());
                System.out.println("CellOrder text: " + selectedOrderCell.getText());
              }
            });
          } catch (NullPointerException e) {
          }
        }
        TableCell cell;
        switch (event.getCode()) {
          case DELETE:
            if (orderingSetView.getSelectionModel().getSelectedItem() != null) {
              removeOrderDataAndFasovka(orderingSetView.getSelectionModel().getSelectedItem());
            }
            break;
          case LEFT:
            // Left moves the highlight one column; at the first column the lookup returns null and
            // setStyle throws.
            cell = cellOrderMap.get(new Pair<>(orderingSetView.getSelectionModel().getSelectedIndex(),
                selectedOrderCell.getTableView().getColumns().indexOf(selectedOrderCell.getTableColumn()) - 1));
            cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
            beforeOrderCell.setStyle("");
            beforeOrderCell = cell;
            selectedOrderCell = cell;
            break;
          // Right moves the highlight one column in the same way.
          case RIGHT:
            cell = cellOrderMap.get(new Pair<>(orderingSetView.getSelectionModel().getSelectedIndex(),
                selectedOrderCell.getTableView().getColumns().indexOf(selectedOrderCell.getTableColumn()) + 1));
            cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
            beforeOrderCell.setStyle("");
            beforeOrderCell = cell;
            selectedOrderCell = cell;
            break;
          default:
            break;
        }
      }
    });
  }

    /**
     * Загрузка брендов
     */
    private void loadBrandsTree(TreeItem<Groups> selectedItem) {
        // Builds the brand list. After a group-restricted load, brands come from the groups of
        // that query; after a root load, they come from the distinct brand ids of the products now
        // shown. For example, products with brands 3, 3 and 7 ask the database for brands 3 and 7.
        List<Integer> brandsId = new ArrayList<>();
        // A non-empty value means Reload restricted the last query by groups.
        if (!lastSearchGroups.equals("")) {
            brandsId.addAll(hibernate.getBrandsByGroups(lastSearchGroups));
        } else {
            // A set removes duplicate brand ids before the database query.
            Set<Integer> brandsSet = new HashSet<>();
            usersData.forEach(products -> brandsSet.add(products.getBrand()));
            brandsId.addAll(brandsSet);
        }
        // The brand rows are fetched for the collected ids.
        List<Brands> brandsList = hibernate.getBrands(brandsId);
        // The children are replaced, not merged, so brands from an earlier group disappear.
        brandsRoot.getChildren().clear();
        for (Brands brand : brandsList) {
            brandsRoot.getChildren().add(new TreeItem<>(brand));
        }
        // Reset so that a later call after a root load does not reuse these groups.
        lastSearchGroups = "";
    }

    /**
     * Добавление/удаление звезды продукта
     */
    private void addStar() {
        // Flips the selected product's star in memory and in the database.
        Products products = productView.getSelectionModel().getSelectedItem();
        // A star of 1 means set; any other value counts as unset and is turned into 1.
        if (products.getStar() == 1) {
            products.setStar(0);
            hibernate.removeStar(products.getId());
        } else {
            products.setStar(1);
            hibernate.addStar(products.getId());
        }
        // Setting the product to itself fires an update, so the star column redraws.
        usersData.set(usersData.indexOf(products), products);
    }

    /**
     * Округляет число с заданной точностью
     */
    private float round(double number, int scale) {
        // pow becomes 10 raised to the scale, e.g. 100 for a scale of 2.
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        // Rounds half up by checking the fraction of number × pow. For example, 12.345 × 100 =
        // 1234.5 has fraction 0.5, becomes 1235.5, is truncated to 1235, and gives 12.35.
        return ((float) ((int) ((tmp - (int) tmp) >= 0.5 ? tmp + 1 : tmp))) / pow;
    }

    /**
     * Экспорт товаров под заказ
     */
    public static void exportOrder(List<OrderingSet> orderingSetData) {
        // A header row from OrderingSet.columns comes first, then one array per basket row.
        Iterator<OrderingSet> iterator = orderingSetData.iterator();
        List<String[]> list = new ArrayList<>();
        // The header row always goes first.
        list.add(OrderingSet.columns);
        while (iterator.hasNext()) {
            OrderingSet ordSet = iterator.next();
            list.add(ordSet.toArray());
        }
        FileChooser fileChooser = new FileChooser();
        //Set extension filter
        fileChooser.setInitialFileName("Заказ.xls");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Файл Excel", "*.xls");

        fileChooser.getExtensionFilters().add(extFilter);
        fileChooser.setTitle("Экспортировать заказ");
        //Show save file dialog
        File file = fileChooser.showSaveDialog(primary);
        // A cancelled dialog returns null and nothing is written.
        if (file != null) {
            ApachePOIExcelWrite.createByList(list, file.getAbsolutePath());
        }
    }

    /**
     * Удаляет данные из листа под заказ и упаковки в таблице по ордеру
     */
    private void removeOrderDataAndFasovka(OrderingSet ord) {
        // Keeps every packing row except those belonging to ord, using the same author rules
        // selectPackageInOrder uses to show them.
        List<Fasovka> fas = packingInOrderData.stream().filter(new Predicate<Fasovka>() {
            @Override
            public boolean test(Fasovka fasovka) {
                // A basket row without an author owns only the packings that have no author
                // either.
                if (ord.getAuthor() == null) {
                    // The packing stays unless it is this product's and has no author.
                    return !(fasovka.getId_product().equals(ord.getId()) && fasovka.getAuthor() == null);
                } else {
                    // Rows of the same product are counted, because an unauthored packing belongs
                    // to an authored row only when that row is the product's only one.
                    int size = orderingSetData.stream().filter(new Predicate<OrderingSet>() {
                        @Override
                        public boolean test(OrderingSet orderingSet) {
                            return orderingSet.getId().equals(ord.getId());
                        }
                    }).collect(Collectors.toList()).size();
                    boolean fas = false;
                    try {
                        // A null packing author with more than one row reaches equals on null; the
                        // caught exception leaves fas false, so the packing is kept.
                        fas = fasovka.getId_product().equals(ord.getId()) && ((fasovka.getAuthor() == null && size == 1) || fasovka.getAuthor().equals(ord.getAuthor()));
                    } catch (NullPointerException e) {
                    }
                    // The filter keeps the rows that do not belong to ord.
                    return !(fas);
                }
            }
        }).collect(Collectors.toList());
        // Clearing and refilling runs the packing listener. Unless it is muted, the database loses
        // every packing and gets back each kept one.
        packingInOrderData.clear();
        fasovkaFilteredData.clear();
        // The kept rows are added back one by one, each firing its own add change.
        for (Fasovka f : fas) {
            packingInOrderData.add(f);
        }
        // Removing the row runs the basket listener, which deletes it from the database.
        orderingSetData.remove(ord);
        // The first remaining row is selected and its packings shown; with an empty basket the
        // selection is null and the exception is ignored.
        orderingSetView.getSelectionModel().select(0);
        try {
            selectPackageInOrder(orderingSetView.getSelectionModel().getSelectedItem());
        } catch (NullPointerException e) {
        }

    }

    /**
     * Фильтрует данные упаковки по заданному ордеру
     */
    private void selectPackageInOrder(OrderingSet ord) {
        // A null row leaves the current filter in place.
        if (ord != null) {
            // Shows packings of ord's product by author: both null; both set and equal; or the
            // packing's author null when ord has an author and is the product's only basket row.
            // For example, with rows by authors A and B, an unauthored packing shows under
            // neither; with only row A, it shows under A.
            fasovkaFilteredData.setPredicate(new Predicate<Fasovka>() {
                @Override
                public boolean test(Fasovka t) {
                    // Case one: neither the basket row nor the packing has an author.
                    if (t.getId_product().equals(ord.getId()) && ord.getAuthor() == null && t.getAuthor() == null) {
                        return true;
                    }
                    // Case two: both have an author, and they are equal.
                    if (t.getId_product().equals(ord.getId()) && (t.getAuthor() != null && ord.getAuthor() != null)) {
                        if (t.getAuthor().equals(ord.getAuthor()))
                            return true;
                    }
                    if (t.getId_product().equals(ord.getId()) && ord.getAuthor() != null && t.getAuthor() == null) {
                        // Case three: an unauthored packing shows under an authored row only when
                        // that row is the product's only one.
                        if (orderingSetData.stream().filter(new Predicate<OrderingSet>() {
                            @Override
                            public boolean test(OrderingSet orderingSet) {
                                return orderingSet.getId().equals(ord.getId());
                            }
                        }).collect(Collectors.toList()).size() == 1) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    // Reads the whole response into memory, creates the parent folder (one level, through mkdir),
    // then writes the file. Any error is printed and nothing is thrown to the caller.
    private void downloadImg(String href, File fileImage) {
        // try-with-resources closes the input stream, even though it is also closed by hand below.
        try (InputStream in = new BufferedInputStream(new URL(href).openStream())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n = 0;
            // Copies the response in 1024-byte chunks until read returns -1.
            while (-1 != (n = in.read(buf))) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            byte[] response = out.toByteArray();
            // mkdir creates only the last folder of the path, and does nothing when it already
            // exists.
            fileImage.getParentFile().mkdir();
            try (FileOutputStream fos = new FileOutputStream(fileImage)) {
                fos.write(response);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Загрузка картинок
     */
    private synchronized void loadImg() {
        // Runs on the worker thread started by setDataAfterSelectProduct, and is synchronized so
        // quick selections load one after another. UI changes are queued through runLater in
        // order: clear, one add per image, then show the first image.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                imageProduct.setImage(null);
                imageList.clear();
            }
        });
        // The photo index is loaded on first use and kept afterwards.
        if (mapPhoto == null)
            mapPhoto = hibernate.getPhotoProduct();
        // Reads the static selectedProduct, so the product selected when this thread runs decides
        // which photos load.
        List<PhotoProduct> photoProductList = mapPhoto.get(selectedProduct.getId());
        if (photoProductList != null) {
            for (PhotoProduct p : photoProductList) {
                // Photos are cached under images/ by their file name.
                File fileImage = new File("images/" + p.getPhoto());
                // A file not yet on disk is downloaded first; once it exists, the local copy is
                // used.
                if (!fileImage.exists()) {
                    // The remote index is fetched here only when needed, and only until one fetch
                    // succeeds.
                    loadJSON();
                    // A photo missing from the remote index is not downloaded, and the Image below
                    // is still built from the path.
                    Photo photo = photoMap != null ? photoMap.get(p.getPhoto()) : null;
                    if (photo != null) {
                        // The server host is read from the talvilia.server system property, with a
                        // built-in default.
                        downloadImg("http://" + System.getProperty("talvilia.server", "media.shop.example") + "/terminal/images/" + photo.getFileName(), fileImage);
                    }
                }
                // The image is created on this worker thread and only added to the list on the UI
                // thread.
                Image img = new Image(fileImage.toURI().toString());
                // Each image is appended on the UI thread, keeping the order of the photo rows.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        imageList.add(img);
                    }
                });
            }
        }
        // Queued after all the adds, so it sees the full list and shows the first image.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (imageList.size() > 0) {
                    imageProduct.setImage(imageList.get(0));

                }
            }
        });
    }

    /**
     * Метод подгрузки данных при выборе продукта
     */
    private void setDataAfterSelectProduct(Products selectedProduct) {
        // Publishes the product, fills the description, packing and transit lists, then starts the
        // image thread. A null product is stored, then throws on the first getter and is
        // swallowed, leaving the lists as they were.
        try {
            // Stored first so the image thread reads the product that was just chosen.
            setSelectedProduct(selectedProduct);
            descriptionArea.setText(selectedProduct.getDescription());
            packingData.clear();
            // Packing rows are read from the database for this product and replace the earlier
            // ones.
            for (Fasovka f : hibernate.getFasovka(selectedProduct.getId())) {
                packingData.add(f);
            }
            transitData.clear();
            // Transit rows with a zero quantity are dropped.
            for (Transit t : hibernate.getTransit(selectedProduct.getId())) {
                // Only rows with a nonzero quantity reach the transit table.
                if (t.getKol() != 0) {
                    transitData.add(t);
                }
            }
            // A new thread per selection; loadImg being synchronized keeps them from overlapping.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadImg();
                }
            });
            thread.start();

        } catch (NullPointerException e) {
        }
    }

    // Downloads the remote image index once and indexes it by file name.
    private void loadJSON() {
        // Skipped once the index has loaded; after a failed attempt listPhoto stays null, so the
        // next call retries.
        if (listPhoto == null) {
            // The host comes from the same system property and default that loadImg uses.
            try (InputStream input = new URL("http://" + System.getProperty("talvilia.server", "media.shop.example") + "/terminal/images.json").openStream()) {
                // The whole body is read into one string, decoded with the platform's default
                // charset.
                String result = new BufferedReader(new InputStreamReader(input)).lines().collect(Collectors.joining("\n"));
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields sent by the server do not
                // break parsing.
                objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                listPhoto = objectMapper.readValue(result, ListPhoto.class);
                // Rebuilt only after a successful parse; on an error it keeps its earlier value.
                photoMap = new HashMap<>();
                for (Photo photo : listPhoto.getListPhoto()) {
                    photoMap.put(photo.getFileName(), photo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Окно комментариев к товару
     */
    private void showCommentsProduct(Event event) {
        // The comments window needs a selected client. Without one, an error is shown on a later
        // pass and nothing opens.
        if (ClientsController.selectedClient != null) {
            Stage primaryStage = Main.primaryStage;
            Stage stage = new Stage();
            stage.setTitle("Комментарии");
            stage.setResizable(false);
            try {
                stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/commentsProduct_.fxml"))));
            } catch (IOException e) {
                e.printStackTrace();
            }
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);

            double centerXPosition = primaryStage.getX() + primaryStage.getWidth() / 2d;
            double centerYPosition = primaryStage.getY() + primaryStage.getHeight() / 2d;
            stage.setOnShown(event1 -> centerCommentsStage(stage, centerXPosition, centerYPosition, event1));

            stage.showAndWait();
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        Alert alert = new Alert(Alert.AlertType.ERROR, "Для просмотра комментариев - требуется выбрать клиента.");
                        alert.setHeaderText("Ошибка");
                        alert.setTitle("Ошибка");
                        alert.showAndWait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }
    }

    /**
     * Указать количество
     */
    private void showEnterCount(Event event, boolean packaging) {
        // packaging is true when the product has no packings, which loads the plain count dialog;
        // false loads the packing dialog. The window of the event's target becomes primary and
        // owns the modal dialog.
        setSelectedProduct(productView.getSelectionModel().getSelectedItem());
        // Taken from the node that raised the event, so the dialog centres on whichever window the
        // click or key came from.
        primary = ((Node) event.getTarget()).getScene().getWindow();
        Stage stage = new Stage();
        stage.setResizable(false);
        EnterCountController enterCountController = null;
        PackageEnterCountController packageEnterCountController = null;
        try {
            // Exactly one of the two controllers is created; the other stays null.
            if (packaging) {
                FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/enterCount_.fxml"));
                Parent root = loader.load();
                enterCountController = loader.getController();
                Scene newScene = new Scene(root);
                stage.setScene(newScene);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/packageEnterCount_.fxml"));
                Parent root = loader.load();
                packageEnterCountController = loader.getController();
                Scene newScene = new Scene(root);
                stage.setScene(newScene);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Modal to its owner, so the catalog cannot be used until the count is entered or
        // cancelled.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(primary);

        // Centre point of the owning window, used once the dialog's own size is known.
        double centerXPosition = primary.getX() + primary.getWidth() / 2d;
        double centerYPosition = primary.getY() + primary.getHeight() / 2d;
        // Centred in onShown, because the dialog's size is known only then.
        stage.setOnShown(event1 -> centerEnterCountStage(stage, centerXPosition, centerYPosition, event1));
        // Effectively final copies, so the close handler below can use them.
        PackageEnterCountController finalPackageEnterCountController = packageEnterCountController;
        EnterCountController finalEnterCountController = enterCountController;
        // On close the stop call goes to whichever controller was created, using the
        // NullPointerException from the null one to pick the other.
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                try {
                    finalPackageEnterCountController.stopThread();
                } catch (NullPointerException e) {
                    finalEnterCountController.stopThread();
                }
            }
        });
        // Blocks until the dialog closes, so the lines after it run once the count has been
        // entered.
        stage.showAndWait();
        try {
            // Focus goes back to the last used filter field; when none is set, equals on null
            // throws and the exception is ignored.
            if (lastFilterField.equals("Артикул")) {
                articleFilterField.requestFocus();
            } else if (lastFilterField.equals("Код")) {
                codeFilterField.requestFocus();
            } else if (lastFilterField.equals("Наименование")) {
                nameFilterField.requestFocus();
            }
            log.info("Requested to last used FilterField: " + lastFilterField);
        } catch (NullPointerException e) {
        }
        // The last basket row is selected, because addOrderingSetData appends new items at the
        // end.
        orderingSetView.getSelectionModel().select(orderingSetView.getItems().size() - 1);
        // The packing rows of that last row are shown.
        selectPackageInOrder(orderingSetView.getSelectionModel().getSelectedItem());
    }

    /**
     * Ищет группу, которой принадлежит продукт
     */
    private void findGroup(String id_product, boolean alterGroupSelected) {
        // Reads the product from the table selection; the id argument is not used for the lookup.
        Products selectedProduct = productView.getSelectionModel().getSelectedItem();
        // In brand mode the product's classid is the key into hashMap; otherwise its group_id.
        TreeItem findedTree = hashMap.get(alterGroupSelected ? selectedProduct.getClassid() : selectedProduct.getGroup_id());
        // Selecting the group runs the group listeners; a key missing from the map selects
        // nothing.
        treeView.getSelectionModel().select(findedTree);
        // Keeps five rows of context above the group, e.g. row 12 scrolls to 7.
        treeView.scrollTo(treeView.getSelectionModel().getSelectedIndex() - 5);
        if (treeView.getSelectionModel().getSelectedItem() != null) {
            packingData.clear();
            transitData.clear();
            listId.clear();
            parseId(treeView.getSelectionModel().getSelectedItem());
            // Reloads explicitly after clearing the detail lists and rebuilding listId for the
            // found group.
            ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
        }
        // The product read before the reload is selected again if it appears in the new list.
        productView.getSelectionModel().select(selectedProduct);
        productView.scrollTo(selectedProduct);
    }

    /**
     * Рекурсивно собирает скидку заданной группы и всех её подгрупп
     */
    public static void recurseLoadSale(TreeItem<Groups> curentItem, float sale, int lvl, String pid) {
        // Adds one entry for this item and then one for each descendant, depth first, all with the
        // same level, sale and pid.
        Pair<Integer, Object[]> pair = new Pair<>(lvl, new Object[]{curentItem.getValue().getId(), sale, pid});
        lvlMap.add(pair);
        Iterator<TreeItem<Groups>> it = curentItem.getChildren().iterator();
        while (it.hasNext()) {
            TreeItem<Groups> grp = it.next();
            // Children are visited in tree order, so parents always come before their descendants
            // in lvlMap.
            recurseLoadSale(grp, sale, lvl, pid);

        }
    }

    // Sorts entries by level, highest first, and keeps the first entry seen per group id, so a
    // higher level wins for a group. For example, a group entered at level 2 with sale 5 and at
    // level 1 with sale 10 keeps 5. Among equal levels the sort is stable, so the entry added
    // first wins.
    public static void saveClientgrp() {
        // Orders pairs by level, highest first.
        Comparator<Pair<Integer, Object[]>> c = Collections.reverseOrder(Comparator.comparing(Pair::getKey));

        // The stream keeps lvlMap order for equal levels.
        lvlMap.stream().sorted(c).map(Pair::getValue).forEach(e -> {
            // Each value becomes [sale, tree item from hashMap, pid].
            if(!map.containsKey(e[0])) map.put((String) e[0], new Object[]{(float) e[1], hashMap.get(e[0]), e[2]});
        });

        // The whole map goes to the database in one call; both collections are cleared after it.
        hibernate.insertClientgrp(map);

        lvlMap.clear();
        map.clear();
    }

    // Depth first, appends this item's id and then its descendants' ids to listId, without
    // clearing it; callers clear it first. For example, A with children B (which has child C) and
    // D gives [A, B, C, D].
    public static void parseId(TreeItem<Groups> curentItem) {
        Groups childItem = curentItem.getValue();
        listId.add(childItem.getId());
        curentItem.getChildren().forEach(e -> {
            parseId(e);
        });
    }

    // Creates the two roots, then builds each tree from its own database list of groups. The first
    // pass fills root and the second fills rootAlter.
    private void loadTreeItems() {
        //-Предустановки-
        Groups ro = new Groups();
        ro.setName("Все");
        // root and rootAlter get different ids, and recurseLoad looks up each root's children
        // under its own id.
        ro.setId("00000000-0000-0000-0000-000000000000");
        root = new TreeItem<>(ro);
        root.setGraphic(new Text("Все"));
        root.setExpanded(true);

        Groups ra = new Groups();
        ra.setName("Все");
        ra.setId("");
        // rootAlter takes an empty id.
        rootAlter = new TreeItem<>(ra);
        rootAlter.setGraphic(new Text("Все"));
        rootAlter.setExpanded(true);

        //-Счетчики хитов, новинок и акций-
        hitsList = new ArrayList<>();
        newsList = new ArrayList<>();
        actionsList = new ArrayList<>();

        // Pass 0 reads getGroups(false) into the main tree; pass 1 reads getGroups(true) into the
        // alternative tree.
        for(int i = 0; i < 2; i++) {
            // Each pass reads one list and files each group under its parent id.
            List<Groups> groupsList = hibernate.getGroups(i != 0);
            for(Groups grp : groupsList) {
                // Groups with the same parent are gathered into one list, in query order.
                if(groups.containsKey(grp.getParent_id())) {
                    groups.get(grp.getParent_id()).add(grp);
                } else {
                    List<Groups> gl = new ArrayList<>();
                    gl.add(grp);
                    groups.put(grp.getParent_id(), gl);
                }
            }

            // The counters start with parent index -1 for the top level.
            recurseLoad(i==0 ? root : rootAlter, -1, -1, -1);
            // Cleared between passes, so the second tree cannot pick up children from the first.
            groups.clear();
        }

        // The main tree is shown first; alterGroup swaps in rootAlter later.
        treeView.setRoot(root);
    }

    // Swaps the tree root and selects the group remembered from the previous swap, or row 0 the
    // first time, then remembers the group selected before this swap. noReload is set only when
    // switching to the brand tree, so that selection skips its reload; the caller reloads
    // afterwards with the brand.
    public void alterGroup(boolean alterGroupSelected) {
        // The group selected before the root changes is kept, so the next swap can return to it.
        TreeItem<Groups> grp = treeView.getSelectionModel().getSelectedItem();
        // Replacing the root resets the selection, and the group listeners run.
        treeView.setRoot(alterGroupSelected ? rootAlter : root);
        // The remembered group belongs to the tree being shown, because it was saved when that
        // tree was last left.
        if(beforeGrp != null) {
            // True only when switching to the brand tree, where the caller reloads by itself.
            noReload = alterGroupSelected;
            treeView.getSelectionModel().select(beforeGrp);
        } else {
            // The first swap has nothing remembered, so row 0, the root, is selected.
            treeView.getSelectionModel().select(0);
        }
        // Saved for the next swap.
        beforeGrp = grp;
    }

    // Rebuilds both trees in place from the database, keeping the same root items so the tree
    // views need no new root. hashMap entries are overwritten by id, and those of removed groups
    // stay.
    public static void resetRoot() {
        // The children of both roots are emptied before they are rebuilt.
        root.getChildren().clear();
        rootAlter.getChildren().clear();

        //-Счетчики хитов, новинок и акций-
        hitsList = new ArrayList<>();
        newsList = new ArrayList<>();
        actionsList = new ArrayList<>();

        for(int i = 0; i < 2; i++) {
            List<Groups> groupsList = hibernate.getGroups(i != 0);
            for(Groups grp : groupsList) {
                if(groups.containsKey(grp.getParent_id())) {
                    groups.get(grp.getParent_id()).add(grp);
                } else {
                    List<Groups> gl = new ArrayList<>();
                    gl.add(grp);
                    groups.put(grp.getParent_id(), gl);
                }
            }

            recurseLoad(i==0 ? root : rootAlter, -1, -1, -1);
            groups.clear();
        }
    }

    // Adds root's children depth first, and labels each with its name plus bold totals of hits,
    // actions (red) and news (green) over its whole subtree. For example, a group with 1 hit whose
    // two children have 2 and 0 hits shows 3.
    private static void recurseLoad(TreeItem<Groups> root, int parentHit, int parentAction, int parentNew) {
        // A root with no entry in groups has no children, and the loop is skipped.
        List<Groups> groupsList = groups.get(root.getValue().getId());
        if(groupsList != null) {
            for (Groups grp : groupsList) {
                // The per-node totals read back from the counter slots after the children are
                // done.
                int hitsCount = 0, actionsCount = 0, newsCount = 0;

                TreeItem<Groups> treeItem = new TreeItem<>(grp);
                root.getChildren().add(treeItem);

                // Slots are appended at the end of each list, so the index stays valid while
                // children append slots of their own.
                int childHit = hitsList.size();
                int childAction = actionsList.size();
                int childNew = newsList.size();
                // Each slot starts at zero; the children add into it.
                hitsList.add(childHit, 0);
                actionsList.add(childAction, 0);
                newsList.add(childNew, 0);

                // A group whose id is empty is not descended into. Its children would be looked up
                // under the same key the alternative root's children are filed under, so recursing
                // would visit those groups again.
                if(!grp.getId().isEmpty()) recurseLoad(treeItem, childHit, childAction, childNew);

                // After the children have added their totals, the node adds its own counts.
                hitsList.set(childHit, hitsList.get(childHit) + grp.getHitsCount());
                actionsList.set(childAction, actionsList.get(childAction) + grp.getActionsCount());
                newsList.set(childNew, newsList.get(childNew) + grp.getNewsCount());

                //Добавим значения к родителю
                try {
                    // The subtree total is passed up to the parent's slot. At the top level the
                    // index is -1, so get throws IndexOutOfBoundsException and this step is
                    // skipped.
                    hitsList.set(parentHit, hitsList.get(parentHit) + hitsList.get(childHit));
                    actionsList.set(parentAction, actionsList.get(parentAction) + actionsList.get(childAction));
                    newsList.set(parentNew, newsList.get(parentNew) + newsList.get(childNew));
                } catch(IndexOutOfBoundsException e) {
                    // у верхнего уровня нет родителя (индекс -1)
                }

                // The subtree totals are read back for the label.
                hitsCount = hitsList.get(childHit);
                actionsCount = actionsList.get(childAction);
                newsCount = newsList.get(childNew);

                //Создаем ноду и цвета строки
                TextFlow flow = new TextFlow();
                flow.setPrefHeight(20.0);
                Text hitCount = new Text();
                Text actionCount = new Text();
                Text newCount = new Text();
                Text strip1 = new Text("  (");
                Text strip2 = new Text(")");

                // Records whether an earlier count has been shown, so later counts get a two-space
                // gap before them.
                boolean have = false;

                if(hitsCount > 0) {
                    hitCount.setText(String.valueOf(hitsCount));
                    hitCount.setStyle("-fx-font-weight: bold");
                    have = true;
                } else hitCount.setText("");

                if(actionsCount > 0) {
                    String text;

                    // For example, hits 0, actions 2 and news 1 give "Name  (2  1)", with 2 in red
                    // and 1 in green.
                    if(have) text = "  " + String.valueOf(actionsCount);
                    else text = String.valueOf(actionsCount);

                    actionCount.setText(text);
                    actionCount.setStyle("-fx-font-weight: bold");
                    actionCount.setFill(Color.RED);
                    have = true;
                } else actionCount.setText("");

                if(newsCount > 0) {
                    String text;

                    if(have) text = "  " + String.valueOf(newsCount);
                    else text = String.valueOf(newsCount);

                    newCount.setText(text);
                    newCount.setStyle("-fx-font-weight: bold;");
                    newCount.setFill(Color.GREEN);
                    have = true;
                } else newCount.setText("");

                // Only non-empty counts go into the label, in the order hits, actions, news.
                List<Text> list = new ArrayList<>();

                if(hitCount.getText().length() > 0) list.add(hitCount);
                if(actionCount.getText().length() > 0) list.add(actionCount);
                if(newCount.getText().length() > 0) list.add(newCount);

                Text groupName = new Text(grp.getName());

                // With no counts, the label is the bare group name without brackets.
                if(have) {
                    flow.getChildren().addAll(groupName, strip1);
                    flow.getChildren().addAll(list);
                    flow.getChildren().add(strip2);
                } else flow.getChildren().addAll(groupName);

                // The TextFlow replaces the tree item's default text.
                treeItem.setGraphic(flow);

                //  Заносим данные в hashMap
                hashMap.put(grp.getId(), treeItem);
            }
        }
    }

    // Returns the product chosen last for the count dialog or the detail panel; it may be null.
    public static Products getSelectedProduct() {
        return selectedProduct;
    }

    // Writes the static field, so every instance and other controllers see the same product.
    public void setSelectedProduct(Products selectedProduct) {
        CatalogController.selectedProduct = selectedProduct;
    }

    // Two transit columns, each bound to half the table width so they always fill it.
    private void initTransitTableView() {
        TableColumn<Transit, String> dataCol = new TableColumn<>("Дата");
        dataCol.setCellValueFactory(new PropertyValueFactory<>("dat"));

        TableColumn<Transit, String> kolCol = new TableColumn<>("Кол-во.");
        kolCol.setCellValueFactory(new PropertyValueFactory<>("kol"));

        // Bound rather than set, so the columns follow later resizes of the table.
        kolCol.prefWidthProperty().bind(transitView.widthProperty().divide(2));
        dataCol.prefWidthProperty().bind(transitView.widthProperty().divide(2));

        transitView.getColumns().setAll(dataCol, kolCol);
        transitView.setItems(transitData);
    }

    // Builds the basket columns. Their cells record themselves in cellOrderMap by (row, column)
    // and take the highlight when clicked; count and price use editing cells. Widths come from
    // basketConf, and every change is stored there and saved through the debounce thread.
    private void initOrderingSetView() {
        // Dragging inside the basket clears the highlight style of every product-table cell in
        // cellMap.
        orderingSetView.addEventFilter(MouseEvent.MOUSE_DRAGGED, new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                cellMap.forEach(new BiConsumer<Pair<Integer, Integer>, TableCell>() {
                    @Override
                    public void accept(Pair<Integer, Integer> integerIntegerPair, TableCell tableCell) {
                        tableCell.setStyle("");
                    }
                });
            }
        });
        // Scrolling clears the basket highlight; before the first highlight the references are
        // null, and the exception is ignored.
        orderingSetView.addEventFilter(ScrollEvent.ANY, new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent scrollEvent) {
                try {
                    beforeOrderCell.setStyle("");
                    selectedOrderCell.setStyle("");
                }catch (NullPointerException e){

                }
            }
        });
        // String cells show the item's text or nothing, record themselves by (row, column), and
        // take the highlight on a click on a non-empty cell.
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>> cellFactory = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>() {
            @Override
            public TableCell call(TableColumn tableColumn) {
                final TableCell<OrderingSet, String> cell = new TableCell<OrderingSet, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        setText(empty ? null : getString());
                        setGraphic(null);
                        // When the row-0 cell of a column with the id first renders, the map is
                        // cleared before cells record themselves again.
                        if (this.getTableRow().getIndex() == 0) {
                            try {
                                if (getTableColumn().getId().equals("first")) {
                                    cellOrderMap.clear();
                                }
                            } catch (NullPointerException e) {

                            }
                        }
                        TableColumn column = this.getTableColumn();
                        int colIndex = this.getTableView().getColumns().indexOf(column);
                        // Cells are reused as the table scrolls, so each key holds the cell that
                        // last rendered that row and column.
                        Pair<Integer, Integer> keyPair = new Pair<>(this.getIndex(), colIndex);
                        cellOrderMap.put(keyPair, this);
                    }

                    private String getString() {
                        return getItem() == null ? "" : getItem().toString();
                    }
                };
                // The highlight moves on a later pass, after the table has handled the click.
                cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (!cell.isEmpty()) {
                            // Deferred until the table has processed the click; the earlier
                            // highlighted cell is cleared first.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        beforeOrderCell.setStyle("");
                                    } catch (NullPointerException e) {

                                    }
                                    cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                    beforeOrderCell = cell;
                                    selectedOrderCell = cell;
                                }
                            });
                        }
                    }
                });
                return cell;
            }
        };
        // Same as cellFactory, but typed for Integer items; the text comes from the item's
        // toString.
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>> cellFactoryInt = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>() {
            @Override
            public TableCell call(TableColumn tableColumn) {
                final TableCell<OrderingSet, Integer> cell = new TableCell<OrderingSet, Integer>() {
                    @Override
                    public void updateItem(Integer item, boolean empty) {
                        super.updateItem(item, empty);
                        setText(empty ? null : getString());
                        setGraphic(null);
                        if (this.getTableRow().getIndex() == 0) {
                            try {
                                if (getTableColumn().getId().equals("first")) {
                                    cellOrderMap.clear();
                                }
                            } catch (NullPointerException e) {

                            }
                        }
                        TableColumn column = this.getTableColumn();
                        int colIndex = this.getTableView().getColumns().indexOf(column);
                        Pair<Integer, Integer> keyPair = new Pair<>(this.getIndex(), colIndex);
                        cellOrderMap.put(keyPair, this);
                    }

                    private String getString() {
                        return getItem() == null ? "" : getItem().toString();
                    }
                };
                cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (!cell.isEmpty()) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        beforeOrderCell.setStyle("");
                                    } catch (NullPointerException e) {

                                    }
                                    cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                    beforeOrderCell = cell;
                                    selectedOrderCell = cell;
                                }
                            });
                        }
                    }
                });
                return cell;
            }
        };
        // Same as cellFactory, but typed for Float items.
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>> cellFactoryFloat = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>() {
            @Override
            public TableCell call(TableColumn tableColumn) {
                final TableCell<OrderingSet, Float> cell = new TableCell<OrderingSet, Float>() {
                    @Override
                    public void updateItem(Float item, boolean empty) {
                        super.updateItem(item, empty);
                        setText(empty ? null : getString());
                        setGraphic(null);
                        if (this.getTableRow().getIndex() == 0) {
                            try {
                                if (getTableColumn().getId().equals("first")) {
                                    cellOrderMap.clear();
                                }
                            } catch (NullPointerException e) {

                            }
                        }
                        TableColumn column = this.getTableColumn();
                        int colIndex = this.getTableView().getColumns().indexOf(column);
                        Pair<Integer, Integer> keyPair = new Pair<>(this.getIndex(), colIndex);
                        cellOrderMap.put(keyPair, this);
                    }

                    private String getString() {
                        return getItem() == null ? "" : getItem().toString();
                    }
                };
                cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (!cell.isEmpty()) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        beforeOrderCell.setStyle("");
                                    } catch (NullPointerException e) {

                                    }
                                    cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                    beforeOrderCell = cell;
                                    selectedOrderCell = cell;
                                }
                            });
                        }
                    }
                });
                return cell;
            }
        };
        // Same recording and highlight behaviour, built on EditingCell so the count and price
        // columns can be edited.
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>> cellFactoryEdit = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>() {
            @Override
            public EditingCell call(TableColumn tableColumn) {
                // Uses EditingCell as its base.
                final EditingCell cell = new EditingCell() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        setText(empty ? null : getString());
                        setGraphic(null);
                        if (this.getTableRow().getIndex() == 0) {
                            try {
                                if (getTableColumn().getId().equals("first")) {
                                    cellOrderMap.clear();
                                }
                            } catch (NullPointerException e) {

                            }
                        }
                        TableColumn column = this.getTableColumn();
                        int colIndex = this.getTableView().getColumns().indexOf(column);
                        Pair<Integer, Integer> keyPair = new Pair<>(this.getIndex(), colIndex);
                        cellOrderMap.put(keyPair, this);
                    }

                    private String getString() {
                        return getItem() == null ? "" : getItem().toString();
                    }
                };
                cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (!cell.isEmpty()) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        beforeOrderCell.setStyle("");
                                    } catch (NullPointerException e) {

                                    }
                                    cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                    beforeOrderCell = cell;
                                    selectedOrderCell = cell;
                                }
                            });
                        }
                    }
                });
                return cell;
            }
        };
        // Each column takes its width from basketConf and writes every change back before the
        // debounced save.
        TableColumn<OrderingSet, String> codeCol = new TableColumn<OrderingSet, String>("Код");
        codeCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("code"));
        codeCol.setCellFactory(cellFactory);
        codeCol.setPrefWidth(Main.basketConf.getCodeCol());
        // Every width change is stored in basketConf and passed to saveConfWidth.
        codeCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setCodeCol(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> articleCol = new TableColumn<OrderingSet, String>("Артикул");
        articleCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("article"));
        articleCol.setCellFactory(cellFactory);
        articleCol.setPrefWidth(Main.basketConf.getArticleCol());
        articleCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setArticleCol(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumnCustom<OrderingSet, String> nameCol = new TableColumnCustom<>("Название");
        nameCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("name"));
        nameCol.setCellFactory(cellFactory);
        nameCol.setPrefWidth(Main.basketConf.getNameCol());
        nameCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setNameCol(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> manufacturerCol = new TableColumn<OrderingSet, String>("Производитель");
        manufacturerCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("manufacturer"));
        manufacturerCol.setCellFactory(cellFactory);
        manufacturerCol.setPrefWidth(Main.basketConf.getManufacturerCol());
        manufacturerCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setManufacturerCol(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> unitCol = new TableColumn<OrderingSet, String>("Ед.имз.");
        unitCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("unit"));
        unitCol.setPrefWidth(Main.basketConf.getUnitCol());
        unitCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setUnitCol(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumn<OrderingSet, String> countCol = new TableColumn<OrderingSet, String>("Кол-во");
        countCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("count"));
        countCol.setPrefWidth(Main.basketConf.getCountCol());
        countCol.setCellFactory(cellFactoryEdit);
        countCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setCountCol(newValue.intValue());
                saveConfWidth();
            }
        });
        // Refreshes the table when the row's product has packing rows in the basket; otherwise
        // nothing happens when editing starts.
        countCol.setOnEditStart(new EventHandler<TableColumn.CellEditEvent<OrderingSet, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<OrderingSet, String> event) {
                if (packingInOrderData.size() != 0) {
                    for (Fasovka fasovka : packingInOrderData) {
                        // The id check reads the row selected when the edit starts.
                        if (fasovka.getId_product().equals(orderingSetView.getSelectionModel().getSelectedItem().getId())) {
                            orderingSetView.refresh();
                            break;
                        }
                    }
                }
            }
        });

        // Writes the new count and recomputes sum = price × count, e.g. 12.5 × 4 = 50.0.
        countCol.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<OrderingSet, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<OrderingSet, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setCount(Integer.parseInt(t.getNewValue()));
                        // The sum is computed on the edited row.
                        OrderingSet ord=t.getRowValue();
                        // The client price is parsed from text and multiplied by the new count.
                        ord.setSum(String.valueOf(Float.parseFloat(ord.getPricecl())*Integer.parseInt(t.getNewValue())));
                        // The list is copied, emptied and refilled with the same rows so the table
                        // redraws and RefresherSum sees a change.
                        ObservableList<OrderingSet> set = FXCollections.observableArrayList();
                        orderingSetData.forEach(e -> set.add(e));
                        // This refill passes through the basket listener, so unless muted the
                        // database basket is deleted and reinserted with the new values.
                        orderingSetData.clear();
                        set.forEach(e -> {
                            orderingSetData.add(e);
                        });
                    }
                }
        );
        TableColumn<OrderingSet, String> priceCol = new TableColumn<OrderingSet, String>("Цена клиента");
        priceCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("pricecl"));
        priceCol.setPrefWidth(Main.basketConf.getPriceCol());
        priceCol.setCellFactory(cellFactoryEdit);
        priceCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setPriceCol(newValue.intValue());
                saveConfWidth();
            }
        });
        // Price edits follow the count pattern: store the price, recompute the sum, then empty and
        // refill the list.
        priceCol.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<OrderingSet, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<OrderingSet, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow()
                        )
                        ).setPricecl(Float.parseFloat(t.getNewValue()));
                        OrderingSet ord=t.getRowValue();
                        // The sum is the new price multiplied by the current count.
                        ord.setSum(String.valueOf(Float.parseFloat(t.getNewValue())*Integer.parseInt(ord.getCount())));
                        ObservableList<OrderingSet> set = FXCollections.observableArrayList();
                        orderingSetData.forEach(e -> set.add(e));
                        orderingSetData.clear();
                        set.forEach(e -> {
                            orderingSetData.add(e);
                        });
                    }
                }
        );
        TableColumn<OrderingSet, String> sumCol = new TableColumn<OrderingSet, String>("Сумма");
        sumCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("sum"));
        sumCol.setCellFactory(cellFactory);
        sumCol.setPrefWidth(Main.basketConf.getSumCol());
        sumCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.basketConf.setSumCol(newValue.intValue());
                saveConfWidth();
            }
        });
        // Author and date columns have no saved width and no cell factory, so they are neither
        // recorded nor highlighted.
        TableColumn<OrderingSet, String> authorCol = new TableColumn<OrderingSet, String>("Узел");
        authorCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("author"));
        TableColumn<OrderingSet, String> addDateCol = new TableColumn<OrderingSet, String>("Дата добавления");
        addDateCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("addDate"));
        // Editable at table level; only count and price have editing cells.
        orderingSetView.setEditable(true);
        // добавляем созданные столбцы в таблицу
        orderingSetView.getColumns().setAll(codeCol, articleCol, nameCol, manufacturerCol, unitCol, countCol, priceCol, sumCol, authorCol, addDateCol);
        //добавляем данные в таблицу
        orderingSetView.setItems(orderingSetData);
    }

    // Clears the highlight style on every product cell recorded in cellMap.
    public void cellStyleDelete() {
        System.out.println("in void");
        cellMap.forEach(new BiConsumer<Pair<Integer, Integer>, TableCell>() {
            @Override
            public void accept(Pair<Integer, Integer> integerIntegerPair, TableCell tableCell) {
                tableCell.setStyle("");
            }
        });
    }

    // Starts the debounce thread if it is not running. A Thread can be started only once, so a
    // finished one throws IllegalThreadStateException and is replaced by a new thread.
    public static void saveConfWidth() {
        // A running thread is not started again; the update below only extends its waiting time.
        if (!boiler.isAlive()) {
            // The timer is updated before start, so the thread's first check has a fresh time.
            try {
                boiler.updateTimer();
                boiler.start();
            } catch (IllegalThreadStateException e) {
                // The finished thread is replaced, with its timer updated before it starts.
                boiler = new CatalogController.BoilerWidth();
                boiler.updateTimer();
                boiler.start();
            }
        }
        // Extends the quiet window of a thread that is already running.
        boiler.updateTimer();
    }

    // Builds the product columns from the saved configuration (visibility and width), and a menu
    // of check items that toggle and save visibility. A SortedList over usersData is bound to the
    // table's comparator, so header clicks sort without changing usersData. The trader role adds
    // the sale and MRC columns and their menu items.
    private void initProductView() {
        // Dragging inside the table clears every cell highlight.
        productView.addEventFilter(MouseEvent.MOUSE_DRAGGED ,new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                cellMap.forEach((integerIntegerPair, tableCell) -> {
                    tableCell.setStyle("");
                });
            }
        });
        // Scrolling inside the table clears every cell highlight.
        productView.addEventFilter(ScrollEvent.ANY, new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent scrollEvent) {
                cellMap.forEach((integerIntegerPair, tableCell) -> {
                    tableCell.setStyle("");
                });
            }
        });


        // One configuration object is read for the initial values and updated by the visibility
        // menu items.
        ConfigureProductTable conf = Main.configureProductTable;


        TableColumnCustom<Products, String> codeCol = new TableColumnCustom<>("Код");
        // Marks the code column with the id first.
        codeCol.setId("first");
        // String cells record themselves in cellMap by (row, column) for arrow-key navigation, and
        // take the highlight on a click or key press over a non-empty cell.
        Callback<TableColumn<Products, String>, TableCell<Products, String>> cellFactory = (
                TableColumn<Products, String> param) -> {
            final TableCell<Products, String> cell = new TableCell<Products, String>() {
                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty ? null : getString());
                    setGraphic(null);

                    // getTableColumn can be null while the cell is not yet attached to a column;
                    // the exception is ignored.
                    try {
                        // the name column wraps its text to the cell width
                        if (getTableColumn().getText().equals("Наименование")) {
                            // The name is drawn as a Text node wrapping at the cell width, so long
                            // names take several lines and the row grows.
                            Text inCell = new Text();
                            setGraphic(inCell);
                            setPrefHeight(Control.USE_COMPUTED_SIZE);
                            inCell . setText(item);
                            // Bound to the cell width, so wrapping follows column resizes.
                            inCell . wrappingWidthProperty(). bind(widthProperty());
                        }
                    } catch (NullPointerException e) {

                    }

                    if(this.getTableRow().getIndex() == 0) {
                        try {
                            if (getTableColumn().getId().equals("name")) {
                            }
                        } catch (NullPointerException e) {

                        }

                    }
                    // The key uses the column's position among the table columns, which includes
                    // hidden ones.
                    TableColumn column = this.getTableColumn();
                    int colIndex = this.getTableView().getColumns().indexOf(column);
                    Pair<Integer, Integer> keyPair = new Pair(this.getIndex(), colIndex);
                    // Reused cells overwrite their entry, so the map holds whichever cell last
                    // rendered each position.
                    cellMap.put(keyPair, this);


                }

                private String getString() {
                    return getItem() == null ? "" : getItem().toString();
                }
            };


            // The highlight moves on a later pass; the earlier highlighted cell is cleared first.
            cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    if (cell.isEmpty()) {

                    } else {
                        // Deferred until the table has handled the click.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    beforeCell.setStyle("");
                                } catch (NullPointerException e) {

                                }

                                cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                beforeCell = cell;
                                selectedCell = cell;
                            }
                        });
                    }

                }
            });
            // Key presses also take the highlight, but leave the previous highlighted cell's style
            // unchanged.
            cell.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (cell.isEmpty()) {

                    } else {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                beforeCell = cell;
                                selectedCell = cell;
                            }
                        });
                    }

                }
            });


            return cell;
        };

        // Integer cells show a zero quantity as a blank cell.
        Callback<TableColumn<Products, String>, TableCell<Products, String>> cellFactoryInt = (
                TableColumn<Products, String> param) -> {
            final TableCell cell = new TableCell<Products, Integer>() {

                @Override
                public void updateItem(Integer item, boolean empty) {

                    super.updateItem(item, empty);
                    setText(empty ? null : getString());
                    setGraphic(null);

                    // A null item throws when unboxed for the comparison; the exception is
                    // ignored, leaving the text empty.
                    try {
                        // A zero is shown as a blank.
                        if (item == 0) {
                            setText("");
                        }
                    } catch (NullPointerException e) {

                    }

                    if (this.getTableRow().getIndex() == 0) {
                        try {
                            if (getTableColumn().getId().equals("first")) {
                            }
                        } catch (NullPointerException e) {

                        }

                    }
                    TableColumn column = this.getTableColumn();
                    int colIndex = this.getTableView().getColumns().indexOf(column);
                    Pair<Integer, Integer> keyPair = new Pair(this.getIndex(), colIndex);
                    cellMap.put(keyPair, this);
                }

                private String getString() {
                    return getItem() == null ? "" : getItem().toString();
                }
            };

            // A click highlights this cell without clearing the previous one; other handlers clear
            // it on the next press or scroll.
            cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if (cell.isEmpty()) {

                    } else {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                beforeCell = cell;
                                selectedCell = cell;
                            }
                        });
                    }

                }
            });
            return cell;
        };

        // Same as the Integer cells, for Float prices and sales: a zero shows as blank.
        Callback<TableColumn<Products, String>, TableCell<Products, String>> cellFactoryFloat = (
                TableColumn<Products, String> param) -> {
            final TableCell cell = new TableCell<Products, Float>() {

                @Override
                public void updateItem(Float item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty ? null : getString());
                    setGraphic(null);

                    // A null item throws when unboxed; the exception is ignored.
                    try {
                        if(item == 0) {
                            setText("");
                        }
                    } catch (NullPointerException e) {

                    }
                    if(this.getTableRow().getIndex() == 0) {
                        try {
                            if (getTableColumn().getId().equals("first")) {
                            }
                        } catch (NullPointerException e) {

                        }

                    }
                    TableColumn column = this.getTableColumn();
                    int colIndex = this.getTableView().getColumns().indexOf(column);
                    Pair<Integer, Integer> keyPair = new Pair(this.getIndex(), colIndex);
                    cellMap.put(keyPair, this);
                }

                private String getString() {
                    return getItem() == null ? "" : getItem().toString();
                }
            };

            cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if (cell.isEmpty()) {

                    } else {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                                beforeCell = cell;
                                selectedCell = cell;
                            }
                        });
                    }

                }
            });
            return cell;
        };

        // Each column takes its visibility and width from the configuration, and saves width
        // changes through the debounce thread.
        codeCol.setCellFactory(cellFactory);
        codeCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        // The saved visibility is applied at build time; the menu items below change it
        // afterwards.
        codeCol.setVisible(conf.isCodeColVisible());
        codeCol.setPrefWidth(conf.getCodeColWidth());
        // Width changes go into the configuration first and are written to disk by the debounce
        // thread.
        codeCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setCodeColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumnCustom<Products, String> articleCol = new TableColumnCustom<>("Артикул");
        articleCol.setCellValueFactory(new PropertyValueFactory<>("article"));
        articleCol.setCellFactory(cellFactory);
        articleCol.setVisible(conf.isArticleColVisible());
        articleCol.setPrefWidth(conf.getArticleColWidth());

        articleCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setArticleColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumnCustom<Products, String> nameCol = new TableColumnCustom<>("Наименование");
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        nameCol.setVisible(conf.isNameColVisible());
        nameCol.setPrefWidth(conf.getNameColWidth());
        nameCol.setCellFactory(cellFactory);

        nameCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setNameColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumnCustom<Products, String> manufacturerCol = new TableColumnCustom<>("Производитель");
        manufacturerCol.setCellValueFactory(new PropertyValueFactory<>("manufacturer"));
        manufacturerCol.setVisible(conf.isManufacturerColVisible());
        manufacturerCol.setCellFactory(cellFactory);
        manufacturerCol.setPrefWidth(conf.getManufacturerColWidth());

        manufacturerCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setManufacturerColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        // Stock and price columns use the Integer and Float factories, so their zeros show as
        // blank cells.
        TableColumn<Products, String> kolvo_nalCol = new TableColumn<>("Нал");
        kolvo_nalCol.setCellValueFactory(new PropertyValueFactory<>("kolvo_nal"));
        kolvo_nalCol.setVisible(conf.isKolvo_nalColVisible());
        kolvo_nalCol.setCellFactory(cellFactoryInt);
        kolvo_nalCol.setPrefWidth(conf.getKolvo_nalColWidth());

        kolvo_nalCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setKolvo_nalColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumn<Products, String> kolvo_beznalCol = new TableColumn<>("Безнал");
        kolvo_beznalCol.setCellValueFactory(new PropertyValueFactory<>("kolvo_beznal"));
        kolvo_beznalCol.setCellFactory(cellFactoryInt);
        kolvo_beznalCol.setId("first");
        kolvo_beznalCol.setVisible(conf.isKolvo_beznalColVisible());
        kolvo_beznalCol.setPrefWidth(conf.getKolvo_beznalColWidth());

        kolvo_beznalCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setKolvo_beznalColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        TableColumn<Products, String> priceCol = new TableColumn<>("Прайс");
        priceCol.setCellValueFactory(new PropertyValueFactory<>("price"));
        priceCol.setVisible(conf.isPriceColVisible());
        priceCol.setCellFactory(cellFactoryFloat);
        priceCol.setId("first");
        priceCol.setPrefWidth(conf.getPriceColWidth());

        priceCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setPriceColWidth(newValue.intValue());
                saveConfWidth();
            }
        });

        TableColumn<Products, String> priceClCol = new TableColumn<>("Клиент");
        priceClCol.setCellValueFactory(new PropertyValueFactory<>("pricecl"));
        priceClCol.setCellFactory(cellFactoryFloat);
        priceClCol.setVisible(conf.isPriceClColVisible());
        priceClCol.setPrefWidth(conf.getPriceClColWidth());
        priceClCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setPriceClColWidth(newValue.intValue());
                saveConfWidth();
            }
        });

        TableColumn<Products, String> priceMRCCol = new TableColumn<>("МРЦ");
        priceMRCCol.setCellValueFactory(new PropertyValueFactory<>("pricemrc"));
        priceMRCCol.setVisible(conf.isPriceMRCColVisible());
        priceMRCCol.setCellFactory(cellFactoryFloat);
        priceMRCCol.setPrefWidth(conf.getPriceMRCColWidth());
        priceMRCCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setPriceMRCColWidth(newValue.intValue());
                saveConfWidth();
            }
        });

        TableColumn<Products, String> saleCol = new TableColumn<>("Скидка");
        saleCol.setCellValueFactory(new PropertyValueFactory<>("sale"));
        saleCol.setVisible(conf.isSaleColVisible());
        saleCol.setCellFactory(cellFactoryFloat);
        saleCol.setPrefWidth(conf.getSaleColWidth());

        saleCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setSaleColWidth(newValue.intValue());
                saveConfWidth();
            }
        });

        // Shows an icon instead of a value, through createCommentCell.
        TableColumn<Products, Integer> commentCol = new TableColumn<>("К");
        commentCol.setCellValueFactory(new PropertyValueFactory<>("comment"));
        commentCol.setVisible(conf.isCommentColVisible());
        commentCol.setPrefWidth(conf.getCommentColWidth());
        commentCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setCommentColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        // The comment flag is drawn as an icon.
        commentCol.setCellFactory(column -> createCommentCell(column));
        // Has no value factory; createStarCell reads the row's product directly.
        TableColumn<Products, String> holdCol = new TableColumn<>("И");
        holdCol.setVisible(conf.isHoldColVisible());
        holdCol.setPrefWidth(conf.getHoldColWidth());

        holdCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setHoldColWidth(newValue.intValue());
                saveConfWidth();
            }
        });
        // The star is drawn as an icon.
        holdCol.setCellFactory(column -> createStarCell(column));

        // Rows take their CSS id from the product's hit flag through createProductRow.
        productView.setRowFactory(view -> createProductRow(view));

        TableColumn<Products, String> transitCol = new TableColumn<>("Транзит");
        transitCol.setCellValueFactory(new PropertyValueFactory<>("transit"));
        transitCol.setVisible(conf.isTransitColVisible());
        transitCol.setCellFactory(cellFactoryInt);
        transitCol.setPrefWidth(conf.getTransitColWidth());
        transitCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setTransitColWidth(newValue.intValue());
                saveConfWidth();
            }
        });

        TableColumn<Products, String>  pricedataCol = new TableColumn<>("Дата цены");
        pricedataCol.setCellValueFactory(new PropertyValueFactory<>("pricedata"));
        pricedataCol.setVisible(conf.isPricedataColVisible());
        pricedataCol.setPrefWidth(conf.getPricedataColWidth());
        pricedataCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setPricedataColWidth(newValue.intValue());
                saveConfWidth();
            }
        });

        TableColumn<Products, String>  vendorstockCol = new TableColumn<>("У производителя");
        vendorstockCol.setCellValueFactory(new PropertyValueFactory<>("vendorstock"));
        vendorstockCol.setVisible(conf.isVendorstockColVisible());
        vendorstockCol.setCellFactory(cellFactoryInt);
        vendorstockCol.setPrefWidth(conf.getVendorstockColWidth());
        vendorstockCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setVendorstockColWidth(newValue.intValue());
                saveConfWidth();
            }
        });


        TableColumn<Products, String>  unitCol = new TableColumn<>("Ед. изм.");
        unitCol.setCellValueFactory(new PropertyValueFactory<>("unit"));
        unitCol.setVisible(conf.isUnitColVisible());
        unitCol.setPrefWidth(conf.getUnitColWidth());
        unitCol.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Main.configureProductTable.setUnitColWidth(newValue.intValue());
                saveConfWidth();
            }
        });

        // Each check item starts from the saved visibility, toggles its column, and writes
        // prodConf.xml at once, without the debounce.
        CheckMenuItem pricedataCheck = new CheckMenuItem("Дата цены");
        pricedataCheck.setSelected(conf.isPricedataColVisible());
        // Toggles the column and writes the configuration file.
        pricedataCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                pricedataCol.setVisible(pricedataCheck.isSelected());
                conf.setPricedataColVisible(pricedataCheck.isSelected());
                WriterXML.writeFile("conf/prodConf.xml", conf);
            }
        });
        CheckMenuItem vendorstockCheck = new CheckMenuItem("У производителя");
        vendorstockCheck.setSelected(conf.isVendorstockColVisible());
        vendorstockCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                vendorstockCol.setVisible(vendorstockCheck.isSelected());
                conf.setVendorstockColVisible(vendorstockCheck.isSelected());
                WriterXML.writeFile("conf/prodConf.xml", conf);
            }

        });

        CheckMenuItem unitCheck = new CheckMenuItem("Ед. изм.");
        unitCheck.setSelected(conf.isUnitColVisible());
        unitCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                unitCol.setVisible(unitCheck.isSelected());
                conf.setUnitColVisible(unitCheck.isSelected());
                WriterXML.writeFile("conf/prodConf.xml", conf);
            }
        });


        CheckMenuItem saleCheck = new CheckMenuItem("Скидка");
        saleCheck.setSelected(conf.isSaleColVisible());
        saleCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                saleCol.setVisible(saleCheck.isSelected());
                conf.setSaleColVisible(saleCheck.isSelected());
                WriterXML.writeFile("conf/prodConf.xml", conf);
            }
        });
        // From this item on, the toggle is applied on a later UI pass.
        CheckMenuItem commentCheck = new CheckMenuItem("Комментарии");
        commentCheck.setSelected(conf.isCommentColVisible());
        commentCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // Deferred until the menu action has finished.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        commentCol.setVisible(commentCheck.isSelected());
                        conf.setCommentColVisible(commentCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem codeCheck = new CheckMenuItem("Код");
        codeCheck.setSelected(conf.isCodeColVisible());
        codeCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        codeCol.setVisible(codeCheck.isSelected());
                        conf.setCodeColVisible(codeCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem articleCheck = new CheckMenuItem("Артикул");
        articleCheck.setSelected(conf.isArticleColVisible());
        articleCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        articleCol.setVisible(articleCheck.isSelected());
                        conf.setArticleColVisible(articleCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem nameCheck = new CheckMenuItem("Наименование");
        nameCheck.setSelected(conf.isNameColVisible());
        nameCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        nameCol.setVisible(nameCheck.isSelected());
                        conf.setNameColVisible(nameCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem manufacturerCheck = new CheckMenuItem("Производитель");
        manufacturerCheck.setSelected(conf.isManufacturerColVisible());
        manufacturerCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        manufacturerCol.setVisible(manufacturerCheck.isSelected());
                        conf.setManufacturerColVisible(manufacturerCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem kolvo_nalCheck = new CheckMenuItem("Нал");
        kolvo_nalCheck.setSelected(conf.isKolvo_nalColVisible());
        kolvo_nalCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        kolvo_nalCol.setVisible(kolvo_nalCheck.isSelected());
                        conf.setKolvo_nalColVisible(kolvo_nalCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem kolvo_beznalCheck = new CheckMenuItem("Безнал");
        kolvo_beznalCheck.setSelected(conf.isKolvo_beznalColVisible());
        kolvo_beznalCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        kolvo_beznalCol.setVisible(kolvo_beznalCheck.isSelected());
                        conf.setKolvo_beznalColVisible(kolvo_beznalCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem priceCheck = new CheckMenuItem("Прайс");
        priceCheck.setSelected(conf.isPriceColVisible());
        priceCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        priceCol.setVisible(priceCheck.isSelected());
                        conf.setPriceColVisible(priceCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem priceClCheck = new CheckMenuItem("Клиент");
        priceClCheck.setSelected(conf.isPriceClColVisible());
        priceClCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        priceClCol.setVisible(priceClCheck.isSelected());
                        conf.setPriceClColVisible(priceClCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem pricemrcCheck = new CheckMenuItem("МРЦ");
        pricemrcCheck.setSelected(conf.isPriceMRCColVisible());
        pricemrcCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        // Turning MRC on first resets MRC values in the database for the selected
                        // client. With no client, the same fixed id given to the main tree root is
                        // used.
                        if(pricemrcCheck.isSelected()) {
                            if(ClientsController.selectedClient != null) {
                                // With a client selected, the reset uses that client's id.
                                hibernate.resetMRC(ClientsController.selectedClient.getId());
                            } else {
                                // The fixed id used when no client is selected.
                                hibernate.resetMRC("00000000-0000-0000-0000-000000000000");
                            }
                        }

                        priceMRCCol.setVisible(pricemrcCheck.isSelected());
                        conf.setPriceMRCColVisible(pricemrcCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem transitCheck = new CheckMenuItem("Транзин");
        transitCheck.setSelected(conf.isTransitColVisible());
        transitCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        transitCol.setVisible(transitCheck.isSelected());
                        conf.setTransitColVisible(transitCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });
        CheckMenuItem holdCheck = new CheckMenuItem("Избранные товары");
        holdCheck.setSelected(conf.isHoldColVisible());
        holdCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        holdCol.setVisible(holdCheck.isSelected());
                        conf.setHoldColVisible(holdCheck.isSelected());
                        WriterXML.writeFile("conf/prodConf.xml", conf);
                    }
                });
            }
        });

        // Menu order follows the column order added below, with the trader-only items placed at
        // the same positions.
        controllVision.getItems().addAll(commentCheck, holdCheck);
        // The sale item is added only for the trader role.
        if(Main.accessUser.getRole().equals("trader_role")) {
            controllVision.getItems().add(saleCheck);
        }
        controllVision.getItems().addAll(codeCheck, articleCheck, nameCheck, manufacturerCheck, kolvo_nalCheck, kolvo_beznalCheck, priceCheck, priceClCheck);

        if(Main.accessUser.getRole().equals("trader_role")) {
            controllVision.getItems().add(pricemrcCheck);
        }
        controllVision.getItems().addAll(transitCheck, vendorstockCheck, unitCheck, pricedataCheck);
        // Comment and star come first; the trader role then gets sale, the common columns follow,
        // and trader-only MRC comes before the transit group.
        productView.getColumns().addAll(commentCol, holdCol);
        if(Main.accessUser.getRole().equals("trader_role")) {
            productView.getColumns().add(saleCol);
        }
        productView.getColumns().addAll(codeCol, articleCol, nameCol, manufacturerCol, kolvo_nalCol, kolvo_beznalCol, priceCol, priceClCol);
        if(Main.accessUser.getRole().equals("trader_role")) {
            productView.getColumns().add(priceMRCCol);
        }
        productView.getColumns().addAll(transitCol,  vendorstockCol, unitCol,pricedataCol);



        // Wraps usersData, so code refills usersData and the table shows it sorted.
        SortedList<Products> sortedData = new SortedList<>(usersData);
        // Bound to the table's comparator, so header clicks re-sort the view only.
        sortedData.comparatorProperty().bind(productView.comparatorProperty());
        // The table shows the sorted view, not usersData itself.
        productView.setItems(sortedData);
        productView.setEditable(true);

    }

    // Packing table for the selected product, two columns each taking half the table width.
    private void initPackingView() {
        TableColumn<Fasovka, String> kolCol = new TableColumn<>("Кол-во");
        kolCol.setCellValueFactory(new PropertyValueFactory("kol"));

        TableColumn<Fasovka, String> kratnoCol = new TableColumn<>("Кратно");
        kratnoCol.setCellValueFactory(new PropertyValueFactory("kratno"));

        // Each column is bound to half the table width.
        kolCol.prefWidthProperty().bind(packingView.widthProperty().divide(2));
        kratnoCol.prefWidthProperty().bind(packingView.widthProperty().divide(2));
        packingView.getColumns().setAll(kratnoCol, kolCol);
        packingView.setItems(packingData);
    }

    // Basket packing table, with the same two-column layout as the packing table.
    private void initPackingInOrderView() {
        TableColumn<Fasovka, String> kolCol = new TableColumn<>("Кол-во");
        kolCol.setCellValueFactory(new PropertyValueFactory("kol"));

        TableColumn<Fasovka, String> kratnoCol = new TableColumn<>("Кратно");
        kratnoCol.setCellValueFactory(new PropertyValueFactory("kratno"));

        kolCol.prefWidthProperty().bind(packingInOrderView.widthProperty().divide(2));
        kratnoCol.prefWidthProperty().bind(packingInOrderView.widthProperty().divide(2));
        packingInOrderView.getColumns().setAll(kratnoCol, kolCol);
        // The table shows the filtered view, so it stays empty until selectPackageInOrder sets a
        // predicate.
        packingInOrderView.setItems(fasovkaFilteredData);
    }

    // Starts a 200 ms window in which the basket and packing listeners skip database writes, so
    // the lists can be refilled without writing the rows back.
    public static void offSetListener() {
    	timeListener = System.currentTimeMillis();
    }

    // Sets the row's CSS id from getHit: 1, 2 and 3 select the hits, news and action styles, and 0
    // clears the id. An empty row throws on the null item, which also clears it. Any other value
    // keeps the id the reused row had before.
    private TableRow createProductRow(TableView tv) {
        return new TableRow<Products>() {
            @Override
            public void updateItem(Products item, boolean empty) {
                // The base update runs first, so the item is current before the id is chosen.
                super.updateItem(item, empty);
                    // A null item throws at the first getHit, and the catch clears the id.
                    try {
                        if (item.getHit() == 0) {
                            setId(""); // none
                        }
                        if (item.getHit() == 1) {
                            setId("hits"); // hit
                        }
                        if (item.getHit() == 2) {
                            setId("news"); // новинка
                        }
                        if (item.getHit() == 3) {
                            setId("action"); // акция
                        }
                    } catch (NullPointerException e) {
                        setId(""); // none
                    }
                }
        };
    }

    // Shows the star image when the row's product has a star value above 0, reading the image file
    // from img/ on each update. An empty row throws on the null item and gets no graphic.
    private TableCell createStarCell(TableColumn param) {
        TableCell<Products, String> cell = new TableCell<Products, String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                try {
                    // The star is read from the row's product, not from the cell value.
                    if (getTableRow().getItem().getStar() > 0) {
                        setGraphic(new ImageView(new Image(new File("img/star_.gif").toURI().toURL().toString())));
                    } else {
                        setGraphic(null);
                    }
                } catch (NullPointerException e) {
                    setGraphic(null);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        };
        return cell;
    }

    // Same as the star cell, but showing the message image when the product's comment count is
    // above 0.
    private TableCell createCommentCell(TableColumn param) {
        TableCell<Products, Integer> cell = new TableCell<Products, Integer>() {
            @Override
            protected void updateItem(Integer item, boolean empty) {
                super.updateItem(item, empty);
                try {
                    if (getTableRow().getItem().getComment() > 0) {
                        setGraphic(new ImageView(new Image(new File("img/message.gif").toURI().toURL().toString())));
                    } else {
                        setGraphic(null);
                    }
                } catch (NullPointerException e) {
                    setGraphic(null);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        };
        return cell;
    }

    // Centres the dialog on the given point once its size is known, then shows it.
    private static void centerEnterCountStage(Stage stage, double centerXPosition, double centerYPosition, WindowEvent ev) {
        stage.setX(centerXPosition - stage.getWidth() / 2d);
        stage.setY(centerYPosition - stage.getHeight() / 2d);
        stage.show();
    }

    // Centres the comments window on the given point once its size is known, then shows it.
    private static void centerCommentsStage(Stage stage, double centerXPosition, double centerYPosition, WindowEvent ev) {
        stage.setX(centerXPosition - stage.getWidth() / 2d);
        stage.setY(centerYPosition - stage.getHeight() / 2d);
        stage.show();
    }

    // On a new basket selection, the highlight moves to the same column in the new row on a later
    // pass, and the packing view filters to that row.
    private void onOrderingSetChanged(ObservableValue obs, OrderingSet oldSelection, OrderingSet newSelection) {
        if (newSelection != null) {
            // Paint the cell into the Set column.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        TableColumn column = selectedOrderCell.getTableColumn();
                        int colIndex = selectedOrderCell.getTableView().getColumns().indexOf(column);

                        // The cell of the new row in the column of the previously highlighted
                        // cell.
                        TableCell cell = cellOrderMap.get(new Pair(orderingSetView.getSelectionModel().getSelectedIndex(), colIndex));
                        beforeOrderCell.setStyle("");
                        beforeOrderCell = cell;
                        selectedOrderCell = cell;
                        cell.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
                    } catch (NullPointerException e) {
                    }
                }
            });

            // at first choose set and look for mapped packages
            selectPackageInOrder(orderingSetView.getSelectionModel().getSelectedItem());
        }
    }

    // Loads the details of each newly selected product; a cleared selection changes nothing.
    private void onProductChanged(ObservableValue obs, Products oldSelection, Products newSelection) {
        if (newSelection != null) {
            setDataAfterSelectProduct(productView.getSelectionModel().getSelectedItem());
        }
    }

	// Clears the brand and the detail lists, and rebuilds listId for the new group. It then
	// reloads, unless alterGroup set noReload, which is cleared here instead. At the alternative
	// root with no filter text, the brand list is emptied as well.
	private void onGroupChanged(ObservableValue obs, TreeItem oldSelection, TreeItem newSelection) {
		if (newSelection != null) {
			// Any brand choice is dropped when the group changes.
			selectedBrand = null;
			packingData.clear();
			transitData.clear();
			listId.clear();
			// listId is rebuilt for the new group before any reload.
			parseId(treeView.getSelectionModel().getSelectedItem());
			// noReload holds for exactly one selection change.
			if (!noReload) {
				// At the alternative root, listId is emptied so the query has no group
				// restriction.
				if (newSelection == CatalogController.rootAlter) {
					listId.clear();
				}
				ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(),
						inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(),
						hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
			} else
				noReload = false;
		}
		// Runs even when the new selection is null. Empty filters at the alternative root leave no
		// products, so the brand list is emptied too.
		if (treeView.getSelectionModel().getSelectedItem()==CatalogController.rootAlter
				&& (nameFilterField.getText().equals("Наименование")
				|| nameFilterField.getText().equals(""))
				&& (codeFilterField.getText().equals("Код")
				|| codeFilterField.getText().equals(""))
				&& (articleFilterField.getText().equals("Артикул")
				|| articleFilterField.getText().equals("")))
			brandsTree.getRoot().getChildren().clear();
		}

    // Clears the highlights, updates the caption and clears the product image for a new group.
    private void onGroupSelected(ObservableValue obs, TreeItem oldSelection, TreeItem newSelection) {
        if (newSelection != null) {
            try {
                beforeCell.setStyle("");
                selectedCell.setStyle("");
            } catch (NullPointerException e) {
            }

            // The caption allows (width-140)/11 characters of the filter box width; for example,
            // 360 px allows 20, and longer names get an ellipsis.
            Double d = (vboxFilters.getWidth() - 140.0) / 11.0;
            int csym = d.intValue();
            String group = treeView.getSelectionModel().getSelectedItem().getValue().getName();
            // A negative character count makes substring throw; the exception is ignored and the
            // uncut name is shown.
            try {
                if (group.length() > csym) {
                    group = group.substring(0, csym) + "...";
                }
            } catch (StringIndexOutOfBoundsException e) {
            }
            groupText.setText(group);
            imageProduct.setImage(null);
            imageList.clear();
        }
    }

}
