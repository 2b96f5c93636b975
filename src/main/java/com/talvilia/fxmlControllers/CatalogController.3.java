package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.SOAP.Security;
import com.talvilia.customObjects.FilterField;
import com.talvilia.excelExport.ApachePOIExcelWrite;
import com.talvilia.excelExport.entry.TreeGroup;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.TimerSQL;
import com.talvilia.hibernate.entitys.Brands;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Products;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import org.controlsfx.control.ToggleSwitch;

public class CatalogController {

    @FXML private TableView<Products> productView;
    public static ObservableList<Products> usersData = FXCollections.observableArrayList();
    @FXML
    private Button clear;
    public static ObservableList<OrderingSet> orderingSetData = FXCollections.observableArrayList();
    @FXML private TreeView<Groups> treeView;
    @FXML private FilterField codeFilterField, articleFilterField, nameFilterField;
    @FXML private ToggleSwitch alterGroup;
    @FXML private VBox vboxFilters;
    @FXML private Text  groupText;
    @FXML private ImageView imageProduct;

    private List<Groups> groupsList;
    public static List<String> listId = new ArrayList<>();
    private static HibernateUtil hibernate = (HibernateUtil) CatalogController.context.getBean("hibernate");
    private static Logger log = Logger.getLogger(MainController.class.getName());
    static Window primary;
    Brands selectedBrand;
    private static Tab clientTab, catalogTab, orderTab, groupAdd;

    public static TreeItem<Groups> root;
    public static TreeItem<Groups> rootAlter;
    static Map<String, List<Groups>> groups = new HashMap<>();

    public static void setTabs(Tab client, Tab catalog, Tab orders, Tab group) {
        clientTab=client;
        catalogTab=catalog;
        orderTab=orders;
        groupAdd=group;
    }

    boolean noLoadTreeBrands = false;


    private void ReloadProductByGroup(TreeItem curentItem, boolean inStockSwitchSelected, boolean newSwitchSelected,
                                      boolean actionSwitchSelected, boolean hitSwitchSelected, boolean holdSwitchSelected,
                                      boolean alterGroupSwitchSelected, Brands brands) {
        TimerSQL timer2 = new TimerSQL();
        timer2.startSimple();
        if (curentItem != root && curentItem != rootAlter) {
            Reload((TreeItem) curentItem, listId, inStockSwitchSelected, newSwitchSelected, actionSwitchSelected,
                    hitSwitchSelected, holdSwitchSelected, alterGroupSwitchSelected, brands);
            setDataAfterSelectProduct((Products) productView.getSelectionModel().getSelectedItem());
            productView.getSelectionModel().select(0);
            productView.scrollTo(productView.getSelectionModel().getSelectedIndex());
        }
        // at the root, products are loaded only when a filter text or a switch is set
        else if (!articleFilterField.getText().equals("Артикул") && !articleFilterField.getText().equals("")||
                !codeFilterField.getText().equals("Код") && !codeFilterField.getText().equals("")||
                !nameFilterField.getText().equals("Наименование") && !nameFilterField.getText().equals("")) {
            Reload((TreeItem) curentItem, listId, inStockSwitchSelected, newSwitchSelected, actionSwitchSelected,
                    hitSwitchSelected, holdSwitchSelected, alterGroupSwitchSelected, brands);
            setDataAfterSelectProduct((Products) productView.getSelectionModel().getSelectedItem());
            productView.getSelectionModel().select(0);
            productView.scrollTo(productView.getSelectionModel().getSelectedIndex());
        }
        else if (!newSwitchSelected && !actionSwitchSelected && !hitSwitchSelected && !holdSwitchSelected) {
            usersData.clear();
        }
        else {
            Reload((TreeItem) curentItem, listId, inStockSwitchSelected, newSwitchSelected, actionSwitchSelected,
                    hitSwitchSelected, holdSwitchSelected, alterGroupSwitchSelected, brands);
            setDataAfterSelectProduct((Products) productView.getSelectionModel().getSelectedItem());
            productView.getSelectionModel().select(0);
            productView.scrollTo(productView.getSelectionModel().getSelectedIndex());
        }
        if (!noLoadTreeBrands && alterGroupSwitchSelected)
            loadBrandsTree((TreeItem<Groups>) treeView.getSelectionModel().getSelectedItem());
        else noLoadTreeBrands = false;
        timer2.finish("ReloadProductByGroup");

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                productView.scrollTo(1);
                productView.scrollTo(0);
            }
        });
    }

    public static void addOrderingSetData(OrderingSet ord) {
        List<OrderingSet> listId=new ArrayList<>();
        OrderingSet order;
        boolean find = false;
        for (int i=0; i < orderingSetData.size(); i++) {
            order = orderingSetData.get(i);
            if (ord.getId().equals(order.getId()) && (order.getAuthor() == null || order.getAuthor().equals(Main.configuration.getAuthor()))) {
                order.setCount(Integer.parseInt(order.getCount())+Integer.parseInt(ord.getCount()));
                order.setSum(String.valueOf(Integer.parseInt(order.getCount())*Float.parseFloat(order.getPricecl())));
                orderingSetData.set(i, order);
                find = true;
                break;
            }
        }
        if (!find) {
            orderingSetData.add(ord);
        }
    }

    private void initData() {
        log.info("Initialize data...");
        log.info("Ok");
    }


    private void putTreeGroups(TreeGroup root, List<TreeGroup> groups) {
        for (TreeGroup grp: groups) {
            if (grp.getParent_id().equals(root.getId())) {
                root.addTreeGroup(grp);
                putTreeGroups(grp,groups);
            }
        }
    }

    public void exportPrice() {
        parseId((TreeItem<Groups>) treeView.getSelectionModel().getSelectedItem());
        String group_id = "";
        Iterator<String> it = listId.iterator();
        while (it.hasNext()) {
            group_id += Security.encrypt(it.next());
            if (it.hasNext()) {
                group_id += "' , '";
            }
        }

        String[] voidspace = {};

        List<Products> list = hibernate.getProducts(group_id, 9999999, false, "",
                voidspace, voidspace,false,false, false, false,
                false, alterGroup.isSelected(), selectedBrand);



        List<Groups> groupsList = hibernate.getGroups(group_id);

        List<TreeGroup> treeGroups=new ArrayList<>();
        for (Groups g: groupsList) {
            TreeGroup treeGroup=new TreeGroup();
            treeGroup.setName(g.getName());
            treeGroup.setId(g.getId());
            treeGroup.setParent_id(g.getParent_id());
            for (Products p: list) {
                if (g.getId().equals(p.getGroup_id())) {
                    treeGroup.addProduct(p);
                }
            }
            treeGroups.add(treeGroup);
        }

        List<TreeGroup> rootList=new ArrayList<>();
        for (TreeGroup treeGroup: treeGroups) {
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

        File file = fileChooser.showSaveDialog(primary);
        if (file != null) {
            ApachePOIExcelWrite.createPrice(rootList, file.getAbsolutePath());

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

    private static String lastSearchGroups = "";

    public void Reload(TreeItem curentItem, List<String> listId, boolean inStockSwitchSelected, boolean newSwitchSelected,
                       boolean actionSwitchSelected, boolean hitSwitchSelected, boolean holdSwitchSelected,
                       boolean alterGroupSwitchSelected, Brands brands) {
        boolean booleanRoot = false;
        if (curentItem==root || curentItem==rootAlter)
            booleanRoot = true;
        lastSearchGroups = "";
        if (!booleanRoot) {
            Iterator<String> it = listId.iterator();
            while (it.hasNext()) {
                lastSearchGroups += it.next();
                if (it.hasNext()) {
                    lastSearchGroups += "' , '";
                }
            }
        } else listId.clear();

        String code = codeFilterField.getText();
        String[] articles = articleFilterField.getText().toUpperCase().split(" ");
        String[] names = nameFilterField.getText().toLowerCase().split(" ");

        List<Products> prod =  hibernate.getProducts(lastSearchGroups, Main.configuration.getLimitRow(), inStockSwitchSelected, code,
                articles, names, booleanRoot, newSwitchSelected, actionSwitchSelected, hitSwitchSelected,
                holdSwitchSelected, alterGroupSwitchSelected, brands);
        usersData.clear();


        for (Products p: prod) {
            if (ClientsController.selectedClient == null) {
                p.setSale(0F);
                p.setPricecl(p.getPrice());
            }
            usersData.add( p);
        }
        prod = null;
    }


    private void clearGroups () {
        treeView.getSelectionModel().select(treeView.getRoot());
        Double d = (vboxFilters.getWidth() - 140) / 10;
        int charCount = d.intValue();
        String group= ((Groups) ((TreeItem)treeView.getSelectionModel().getSelectedItem()).getValue()).getName();
        if (group.length() > charCount) {
            group = group.substring(0, charCount)+"...";
        }
        groupText.setText(group);
        imageProduct.setImage(null);
    }

    private static Button sOrder;
    public static void setSButton(Button s) {
        sOrder = s;
    }

    private static Button editButton;
    public static void setButtonEdit(Button edit) {
        editButton=edit;
    }

    public static Button resetButton;
    public static void setResetButton(Button reset) {
        resetButton=reset;
    }

    public static MenuButton statusMenuButton;
    public static void setStatusMenuButton(MenuButton statusbt) {
        statusMenuButton=statusbt;
    }

    public static CheckBox onlyNoEndCheck;
    public static void setOnlyNoEndCheck(CheckBox check) {
        onlyNoEndCheck=check;
    }



}
