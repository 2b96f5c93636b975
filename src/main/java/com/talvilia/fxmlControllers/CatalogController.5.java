package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.FilterField;
import com.talvilia.excelExport.ApachePOIExcelWrite;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Brands;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.PhotoProduct;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Transit;
import com.talvilia.http.json.entity.ListPhoto;
import com.talvilia.http.json.entity.Photo;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Pair;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.controlsfx.control.ToggleSwitch;

public class CatalogController {
    @FXML
    private TableView<Products> productView;
    public static ObservableList<Products> usersData = FXCollections.observableArrayList();
    @FXML
    private Button clear;
    @FXML
    private TableView<OrderingSet> orderingSetView;
    public static ObservableList<OrderingSet> orderingSetData = FXCollections.observableArrayList();
    public static ObservableList<Fasovka> packingData = FXCollections.observableArrayList();
    private static ObservableList<Transit> transitData = FXCollections.observableArrayList();
    @FXML
    private TreeView<Groups> treeView;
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
    private TextArea descriptionArea;
    @FXML
    private ImageView imageProduct;
    public static ObservableList<Fasovka> packingInOrderData = FXCollections.observableArrayList();
    public static FilteredList<Fasovka> fasovkaFilteredData = new FilteredList<>(packingInOrderData);
    public static String lastFilterField;
    public static Map<String, TreeItem<Groups>> hashMap = new HashMap<>();
    public static List<String> listId = new ArrayList<>();
    private static Products selectedProduct;
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    private static Logger log = Logger.getLogger(MainController.class.getName());
    static Window primary;
    public static MultipleSelectionModel<Products> productsViewSelectionModel;
    private List<Image> imageList = new ArrayList<>();

    TreeItem<Brands> brandsRoot;
    Brands selectedBrand;
    private static String lastSearchGroups = "";

    /**
     * Загрузка брендов
     */
    private void loadBrandsTree(TreeItem<Groups> selectedItem) {
        List<Integer> brandsId = new ArrayList<>();
        if (!lastSearchGroups.equals("")) {
            brandsId.addAll(hibernate.getBrandsByGroups(lastSearchGroups));
        } else {
            Set<Integer> brandsSet = new HashSet<>();
            usersData.forEach(products -> brandsSet.add(products.getBrand()));
            brandsId.addAll(brandsSet);
        }
        List<Brands> brandsList = hibernate.getBrands(brandsId);
        brandsRoot.getChildren().clear();
        for (Brands brand : brandsList) {
            brandsRoot.getChildren().add(new TreeItem<>(brand));
        }
        lastSearchGroups = "";
    }

    /**
     * Добавление/удаление звезды продукта
     */
    private void addStar() {
        Products products = productView.getSelectionModel().getSelectedItem();
        if (products.getStar() == 1) {
            products.setStar(0);
            hibernate.removeStar(products.getId());
        } else {
            products.setStar(1);
            hibernate.addStar(products.getId());
        }
        usersData.set(productsViewSelectionModel.getSelectedIndex(), products);
    }


    /**
     * Округляет число с заданной точностью
     */
    private float round(double number, int scale) {
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        float val = ((float) ((int) ((tmp - (int) tmp) >= 0.5 ? tmp + 1 : tmp))) / pow;
        return val;
    }

    /**
     * Экспорт товаров под заказ
     */
    public static void exportOrder(List<OrderingSet> orderingSetData) {
        Iterator<OrderingSet> iterator = orderingSetData.iterator();
        List<String[]> list = new ArrayList<>();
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
        if (file != null) {
            ApachePOIExcelWrite.createByList(list, file.getAbsolutePath());
        }
    }

    /**
     * Удаляет данные из листа под заказ и упаковки в таблице по ордеру
     */
    private void removeOrderDataAndFasovka(OrderingSet ord) {
        List<Fasovka> fas = packingInOrderData.stream().filter(new Predicate<Fasovka>() {
            @Override
            public boolean test(Fasovka fasovka) {
                if (ord.getAuthor() == null) {
                    return !(fasovka.getId_product().equals(ord.getId()) && fasovka.getAuthor() == null);
                } else {
                    int size = orderingSetData.stream().filter(new Predicate<OrderingSet>() {
                        @Override
                        public boolean test(OrderingSet orderingSet) {
                            return orderingSet.getId().equals(ord.getId());
                        }
                    }).collect(Collectors.toList()).size();
                    boolean fas = false;
                    try {
                        fas = fasovka.getId_product().equals(ord.getId()) && ((fasovka.getAuthor() == null && size == 1) || fasovka.getAuthor().equals(ord.getAuthor()));
                    } catch (NullPointerException e) {
                    }
                    return !(fas);
                }
            }
        }).collect(Collectors.toList());
        packingInOrderData.clear();
        fasovkaFilteredData.clear();
        for (Fasovka f : fas) {
            packingInOrderData.add(f);
        }
        orderingSetData.remove(ord);
        orderingSetView.getSelectionModel().select(0);
        try {
            selectPackageInOrder((OrderingSet) orderingSetView.getSelectionModel().getSelectedItem());
        } catch (NullPointerException e) {
        }

    }

    /**
     * Фильтрует данные упаковки по заданному ордеру
     */
    private void selectPackageInOrder(OrderingSet ord) {
        if (ord != null) {
            fasovkaFilteredData.setPredicate(new Predicate<Fasovka>() {
                @Override
                public boolean test(Fasovka t) {
                    if (t.getId_product().equals(ord.getId()) && ord.getAuthor() == null && t.getAuthor() == null) {
                        return true;
                    }
                    if (t.getId_product().equals(ord.getId()) && (t.getAuthor() != null && ord.getAuthor() != null)) {
                        if (t.getAuthor().equals(ord.getAuthor()))
                            return true;
                    }
                    if (t.getId_product().equals(ord.getId()) && ord.getAuthor() != null && t.getAuthor() == null) {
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

    private void downloadImg(String href, File fileImage) {
        try {
            URL url = new URL(href);
            InputStream in = new BufferedInputStream(url.openStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n = 0;
            while (-1 != (n = in.read(buf))) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            byte[] response = out.toByteArray();
            fileImage.getParentFile().mkdir();
            FileOutputStream fos = new FileOutputStream(fileImage);
            fos.write(response);
            fos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Map<String, List<PhotoProduct>> mapPhoto = null;

    /**
     * Загрузка картинок
     */
    private synchronized void loadImg() {
        imageProduct.setImage(null);
        imageList.clear();
        if (mapPhoto == null)
            mapPhoto = hibernate.getPhotoProduct();
        List<PhotoProduct> photoProductList = mapPhoto.get(selectedProduct.getId());
        if (photoProductList != null) {
            for (PhotoProduct p : photoProductList) {
                File fileImage = new File("images/" + p.getPhoto());
                if (!fileImage.exists()) {
                    loadJSON();
                    Photo photo = photoMap.get(p.getPhoto());
                    if (photo != null) {
                        downloadImg("http://media.shop.example/terminal/images/" + photo.getFileName(), fileImage);
                    }
                }
                Image img = new Image(fileImage.toURI().toString());
                imageList.add(img);
            }
        }
        if (imageList.size() > 0) {
            imageProduct.setImage(imageList.get(0));

        }
    }

    /**
     * Метод подгрузки данных при выборе продукта
     */
    private void setDataAfterSelectProduct(Products selectedProduct) {
        try {
            setSelectedProduct(selectedProduct);
            descriptionArea.setText(selectedProduct.getDescription());
            packingData.clear();
            for (Fasovka f : hibernate.getFasovka(selectedProduct.getId())) {
                packingData.add(f);
            }
            transitData.clear();
            for (Transit t : hibernate.getTransit(selectedProduct.getId())) {
                if (t.getKol() != 0) {
                    transitData.add(t);
                }
            }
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

    private ListPhoto listPhoto;
    Map<String, Photo> photoMap;

    private void loadJSON() {
        if (listPhoto == null) {
            try {
                InputStream input = new URL("http://media.shop.example/terminal/images.json").openStream();
                String result = new BufferedReader(new InputStreamReader(input)).lines().collect(Collectors.joining("\n"));
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                listPhoto = objectMapper.readValue(result, ListPhoto.class);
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
            stage.setOnShown(event1 -> _lambda$showCommentsProduct$5(stage, centerXPosition, centerYPosition, (WindowEvent) event1));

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
        setSelectedProduct(productView.getSelectionModel().getSelectedItem());
        primary = ((Node) event.getTarget()).getScene().getWindow();
        Stage stage = new Stage();
        stage.setResizable(false);
        EnterCountController enterCountController = null;
        PackageEnterCountController packageEnterCountController = null;
        try {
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
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(primary);

        double centerXPosition = primary.getX() + primary.getWidth() / 2d;
        double centerYPosition = primary.getY() + primary.getHeight() / 2d;
        stage.setOnShown(event1 -> _lambda$showEnterCount$6(stage, centerXPosition, centerYPosition, (WindowEvent) event1));
        PackageEnterCountController finalPackageEnterCountController = packageEnterCountController;
        EnterCountController finalEnterCountController = enterCountController;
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
        stage.showAndWait();
        try {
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
        orderingSetView.getSelectionModel().select(orderingSetView.getItems().size() - 1);
        selectPackageInOrder((OrderingSet) orderingSetView.getSelectionModel().getSelectedItem());
    }

    /**
     * Ищет группу, которой принадлежит продукт
     */
    private void findGroup(String id_product, boolean alterGroupSelected) {
        Products selectedProduct = productView.getSelectionModel().getSelectedItem();
        TreeItem findedTree = hashMap.get(alterGroupSelected ? selectedProduct.getClassid() : selectedProduct.getGroup_id());
        treeView.getSelectionModel().select(findedTree);
        treeView.scrollTo(treeView.getSelectionModel().getSelectedIndex() - 5);
        if (treeView.getSelectionModel().getSelectedItem() != null) {
            packingData.clear();
            transitData.clear();
            listId.clear();
            parseId(treeView.getSelectionModel().getSelectedItem());
            ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
        }
        productView.getSelectionModel().select(selectedProduct);
        productView.scrollTo(selectedProduct);
    }

    static List<Pair<Integer, Object[]>> lvlMap = new ArrayList<>();
    public static TreeItem<Groups> root;

    /**
     * Рекурсивно собирает скидку заданной группы и всех её подгрупп
     */
    public static void recurseLoadSale(TreeItem<Groups> curentItem, float sale, int lvl, String pid) {
        Pair<Integer, Object[]> pair = new Pair<>(lvl, new Object[]{((Groups) curentItem.getValue()).getId(), sale, pid});
        lvlMap.add(pair);
        Iterator<TreeItem<Groups>> it = curentItem.getChildren().iterator();
        while (it.hasNext()) {
            TreeItem<Groups> grp = it.next();
            recurseLoadSale(grp, sale, lvl, pid);

        }
    }


}
