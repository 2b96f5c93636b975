package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.clipboard.ClipboardWork;
import com.talvilia.customObjects.FilterField;
import com.talvilia.hibernate.entitys.Brands;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.NewOrder;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Pointdelivery;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Soglasheniya;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Pair;
import org.controlsfx.control.ToggleSwitch;

@SuppressWarnings({"Duplicates", "ForLoopReplaceableByForEach"})
public class CatalogController {
  // продукты
  @FXML
  private TableView<Products> productView;
  @FXML
  private Button clearGroup;
  @FXML
  private Button clear;
  @FXML
  private TableView<OrderingSet> orderingSetView;
  public static ObservableList<OrderingSet> orderingSetData = FXCollections.observableArrayList();
  // фасовка
  @FXML
  private TableView<Fasovka> packingView;
  public static ObservableList<Fasovka> packingData = FXCollections.observableArrayList();
  // Список групп
  @FXML
  private TreeView<Groups> treeView;
  // Поле фильтра по полю код
  @FXML
  private FilterField codeFilterField;
  // Поле фильтра по полю артикул
  @FXML
  private FilterField articleFilterField;
    @FXML
    private FilterField nameFilterField;

    @FXML
    private ToggleSwitch alterGroup;
    // Фильтр по наличию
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
  private Text groupText;
  @FXML
  private ImageView imageProduct;
  @FXML
  private Button saveOrderButton;
  @FXML
  private TableView<Fasovka> packingInOrderView;
  public static ObservableList<Fasovka> packingInOrderData = FXCollections.observableArrayList();
  // Список фильтрованной фасовки в заказе
  public static FilteredList<Fasovka> fasovkaFilteredData = new FilteredList<>(packingInOrderData);
  public static String lastFilterField;

  public static MultipleSelectionModel<Products> productsViewSelectionModel;

  public static NewOrder ord = new NewOrder();
  public static MultipleSelectionModel orderSetDataSelectionModel;
  public static ListView listView;
  private List<Image> imageList = new ArrayList<>();
  public static TextArea commentsTextArea;
  public static TextArea specification;
  public static ChoiceBox<String> statusBox;
  public static ChoiceBox<Soglasheniya> accessBox;
  public static ChoiceBox<Pointdelivery> pointsComingBox;

  Products beforeProducts;
  boolean fromSelect;

  // список узлов по брендам
  TreeItem<Brands> brandsRoot;
  // выбранный бренд
  Brands selectedBrand;
  private static Tab clientTab;
  private static Tab catalogTab;
  private static Tab orderTab;
  private static Tab groupAdd;
  private static Button editButton;
  public static MenuButton statusMenuButton;
  public static CheckBox onlyNoEndCheck;

  static Map<String, Object[]> map = new HashMap<>();
  public static TreeItem<Groups> root;
  public static TreeItem<Groups> rootAlter;

  TableCell beforeOrderCell = null;
  TableCell selectedOrderCell = null;
  Map<Pair<Integer, Integer>, TableCell> cellOrderMap = new HashMap<>();
  // создаем гибкий список ячеек таблицы с продуктами
  Map<Pair<Integer, Integer>, TableCell> cellMap = new HashMap<>();
  TableCell beforeCell = null;
  TableCell selectedCell = null;


  @SuppressWarnings({"Duplicates", "ForLoopReplaceableByForEach"})
  private void setControls() {
    // кнопка Удалить - в списке заказа товаров
    packingInOrderView.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        switch (event.getCode()) {
          case DELETE:
            Iterator<OrderingSet> it = orderingSetData.iterator();
            int counter = 0;
            iterator:
            while (it.hasNext()) {
              OrderingSet ord;
              try {
                ord = it.next();
              } catch (ConcurrentModificationException e) {
                break iterator;
              }
              // выбранная фасовка
              Fasovka fasovka = packingInOrderView.getSelectionModel().getSelectedItem();

              List<OrderingSet> list = orderingSetData.stream().filter(new Predicate<OrderingSet>() {
                @Override
                public boolean test(OrderingSet orderingSet) {
                  return orderingSet.getId().equals(ord.getId());
                }
              }).collect(Collectors.toList());
              int size = list.size();
              boolean fas = false;
              try {
                fas = fasovka.getId_product().equals(ord.getId()) &&
                    (fasovka.getAuthor() == null && size == 1 || fasovka.getAuthor().equals(ord.getAuthor()));
              } catch (NullPointerException e) {
              }
              if ((ord.getId().equals(fasovka.getId_product()) &&
                  (fasovka.getAuthor() == null && ord.getAuthor() == null)) ||
                  fas) {
                ord.setCount(Integer.parseInt(ord.getCount()) -
                    packingInOrderView.getSelectionModel().getSelectedItem().getKol());
                if (Integer.parseInt(ord.getCount()) == 0) {
                  packingInOrderData.remove(packingInOrderView.getSelectionModel().getSelectedItem());
                  orderingSetData.remove(counter);
                } else {
                  ord.setSum(String.valueOf(Float.parseFloat(ord.getPricecl()) *
                      Float.parseFloat(ord.getCount())));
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
          case ENTER:
            productView.requestFocus();
            break;
          case ESCAPE:
            articleFilterField.setText("Артикул");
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

      nameFilterField.setOnKeyPressed(new EventHandler<KeyEvent>() {
          @Override
          public void handle(KeyEvent event) {
              switch (event.getCode()) {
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
          private String beforeReadText;

          @Override
          public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
              lastFilterField = "Наименование";
              if (newPropertyValue) {
                  beforeReadText = nameFilterField.getText();
                  if (nameFilterField.getText().equals("Наименование")) {
                      nameFilterField.setText("");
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
                  if (nameFilterField.getText().equals("")) {
                      nameFilterField.setText("Наименование");
                  }
                  ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "tskill osk");
                  try {
                      proc.start();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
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
            if (!analogSwitch.isSelected()) {
              ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(),
                  newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(),
                  holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
            }else if(!codeFilterField.getText().equals("Код")){
              getAnalog(codeFilterField.getText(), inStockSwitch.isSelected());
              groupText.setText(beforeProducts.getName());
            }
          }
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
        if (productView.getSelectionModel().getSelectedItem() != null){
          if (event.getClickCount() == 2) {
            if(ClientsController.selectedClient != null) {
              if(!packingData.isEmpty()) {
                showEnterCount(event, packingData.isEmpty() ? true : false);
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
        Stage primaryStage = Main.primaryStage;
        Stage stage = new Stage();
        stage.setResizable(false);
        stage.setTitle("Картинки");
        IncludeImageController includeImageController = null;
        try {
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
        double centerYPosition = primaryStage.getY() + primaryStage.getHeight() / 2;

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
        -> _lambda$setControls$1(obs, (TreeItem) oldSelection, (TreeItem) newSelection));

    // контекстное меню для списка групп
    final ContextMenu cmTree = new ContextMenu();
      MenuItem miTree = new MenuItem("Комментарии к товару");
      miTree.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          System.out.println("test");
        }
      });

      MenuItem exportPrice = new MenuItem("Экспортировать прайсы");
      exportPrice.setId("root");
      exportPrice.setOnAction(new EventHandler<ActionEvent>() {
          @Override
          public void handle(ActionEvent event) {
              exportPrice();
          }
      });

      cmTree.getItems().addAll(miTree, exportPrice);
      // счалываем контекстное меню со списком групп
      treeView.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent event) {
        cmTree.hide();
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
              if (alterGroup.isSelected() && (treeView.getSelectionModel().getSelectedItem() != rootAlter)) {
                  brandsRoot.getChildren().clear();
              }
              clearGroups();
          }
      });

    // Сохранение заказа
    saveOrderButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        if (ClientsController.selectedClient != null && orderingSetData.size() != 0) {
          commentsTextArea.setDisable(false);
          specification.setDisable(false);
          // если заказ новый, то выполняет:
          if (OrdersController.editingOrder == null) {
            Main.setTitle(ClientsController.selectedClient.getWorkname(), "Новый заказ");
            statusBox.setValue("Предзаказ");
            if (accessBox.getItems().size() == 1) {
              accessBox.getSelectionModel().select(0);
            }
            if (pointsComingBox.getItems().size() == 1) {
              pointsComingBox.getSelectionModel().select(0);
            }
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
                cont.setSum(String.valueOf(round(
                    Integer.parseInt(cont.getCount()) * Float.parseFloat(cont.getPricecl()), 2)));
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
          } else {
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
            orderingSetData.add(sum);
          }
          statusBox.setDisable(false);
          statusBox.setVisible(true);
          accessBox.setDisable(false);
          pointsComingBox.setDisable(false);
          MainController.setFocuse(3);
          if (OrdersController.editingOrder == null) {
            commentsTextArea.setText("");
            specification.setText("");

          }
          OrdersController.fasovkaFilteredData.setPredicate(new Predicate<Fasovka>() {
            @Override
            public boolean test(Fasovka fasovka) {
              return false;
            }
          });
          OrdersController.packingData.clear();
          // объединение фасовки по товару и кратности
          Map<Pair<String,String>, Fasovka> map = new HashMap<>();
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
          packingInOrderData.clear();
          map.forEach((key, fasovka) -> {
            packingInOrderData.add(fasovka);
            OrdersController.packingData.add(fasovka);
          });
          // добавление нового заказа в список заказов
          if (OrdersController.editingOrder == null) {
            OrdersController.ordersData.add(ord);
            // выделение созданного ранее заказа
            OrdersController.ordersListSelection.select(ord);
          }
            // включить кнопку редактирования
            editButton.setDisable(false);
          // выключаем вкладки каталога и клиентов, включаем вкладку заказа
          catalogTab.setDisable(true);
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
        -> _lambda$setControls$2(obs, (Products) oldSelection, (Products) newSelection));

    final KeyCombination ctrl_c = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN);
    // нажимаем на кнопку - вызывается окно выбора фасовки
    productView.setOnKeyPressed(new EventHandler<KeyEvent>() {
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
        int i = 1;

        TableCell cell;
        switch (event.getCode()) {
          case ENTER:
            if (ClientsController.selectedClient != null) {
              if (productView.getSelectionModel().getSelectedItem() != null) {
                final Products selected = productView.getSelectionModel().getSelectedItem();
                showEnterCount(event, packingData.isEmpty() ? true : false);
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
            while (selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) - i > 1) {
              try {
                // отсутствующая ячейка вызывает NullPointerException и переход к следующему столбцу
                cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) - i)).isEmpty();
                cell = cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) - i));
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
          case RIGHT:
            while (selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) + i < 14) {
              try {
                // отсутствующая ячейка вызывает NullPointerException и переход к следующему столбцу
                cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) + i)).isEmpty();
                cell = cellMap.get(new Pair<>(productsViewSelectionModel.getSelectedIndex(),
                    selectedCell.getTableView().getColumns().indexOf(selectedCell.getTableColumn()) + i));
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
          case DOWN:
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
    MenuItem mianalog = new MenuItem("Показать аналоги");
    mianalog.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        if(!analogSwitch.isSelected()){
          if(codeFilterField.getText().equals("Код")){
            fromSelect = true;
          }
          codeFilterField.setText(productView.getSelectionModel().getSelectedItem().getCode());
          analogSwitch.fire();
        }
      }
    });

    MenuItem mistar = new MenuItem("Добавить/Убрать избранное");
    mistar.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        addStar();
      }
    });

    MenuItem mi1 = new MenuItem("Комментарии к товару");
    mi1.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        showCommentsProduct(event);
      }
    });
    MenuItem mi2 = new MenuItem("Показать группу");
    mi2.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        findGroup(productView.getSelectionModel().getSelectedItem().getId(), alterGroup.isSelected());
      }
    });
    MenuItem mi3 = new MenuItem("Копировать");
    mi3.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        System.out.println("Cell text: " + selectedCell.getText());
        ClipboardWork.setClipboardContents(selectedCell.getText());
      }
    });
    cm.getItems().addAll(mistar, mi1, mi2, mi3, mianalog);
    // счалываем контекстное меню с списком найденных продуктов
    productView.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        try {
          beforeCell.setStyle("");
          selectedCell.setStyle("");
        } catch (NullPointerException e) {
        }
        cm.hide();
        if (event.isSecondaryButtonDown()
            && productView.getSelectionModel().getSelectedItem() != null) {
          cm.show(productView,
              event.getScreenX(), event.getScreenY());
        }
        if (event.isPrimaryButtonDown()) {
          if (productView.getSelectionModel().getSelectedItem() != null) {

            if (event.getClickCount() == 2) {
              if(ClientsController.selectedClient != null) {

                showEnterCount(event, packingData.isEmpty() ? true : false);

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
    MenuItem mi4 = new MenuItem("Копировать");
    mi4.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        System.out.println("CellOrder text: " + selectedOrderCell.getText());
        ClipboardWork.setClipboardContents(selectedOrderCell.getText());
      }
    });

      MenuItem exportOrder = new MenuItem("Экспортировать заказ");
      exportOrder.setId("root");
      exportOrder.setOnAction(new EventHandler<ActionEvent>() {
          @Override
          public void handle(ActionEvent event) {
              exportOrder(orderingSetData);
          }
      });

    cmo.getItems().addAll(mi4, exportOrder);
    orderingSetView.setContextMenu(cmo);
    orderingSetView.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        OrderingSet ord = orderingSetView.getSelectionModel().getSelectedItem();
        if (event.isPrimaryButtonDown() && ord != null) {
          // вывод выделенной фасовки товаров в другой список
          selectPackageInOrder(orderingSetView.getSelectionModel().getSelectedItem());
        }
        // выделение строки в редактируемом заказе
        if(OrdersController.editingOrder != null){
          OrdersController.orderSetDataSelectionModel.select(orderingSetView.getSelectionModel().getSelectedItem());
        }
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
        -> _lambda$setControls$3(obs, (OrderingSet) oldSelection, (OrderingSet) newSelection));
    // для обработки событи нажатия
    orderingSetView.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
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
        TableCell ord;
        switch (event.getCode()) {
          case DELETE:
            if (orderingSetView.getSelectionModel().getSelectedItem() != null) {
              removeOrderDataAndFasovka(orderingSetView.getSelectionModel().getSelectedItem());
            }
            break;
          case LEFT:
            ord = cellOrderMap.get(new Pair<>(orderingSetView.getSelectionModel().getSelectedIndex(),
                selectedOrderCell.getTableView().getColumns().indexOf(selectedOrderCell.getTableColumn()) - 1));
            ord.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
            beforeOrderCell.setStyle("");
            beforeOrderCell = ord;
            selectedOrderCell = ord;
            break;
          case RIGHT:
            ord = cellOrderMap.get(new Pair<>(orderingSetView.getSelectionModel().getSelectedIndex(),
                selectedOrderCell.getTableView().getColumns().indexOf(selectedOrderCell.getTableColumn()) + 1));
            ord.setStyle("-fx-background-color: #01bef0; -fx-border-color: lightskyblue");
            beforeOrderCell.setStyle("");
            beforeOrderCell = ord;
            selectedOrderCell = ord;
            break;
          default:
            break;
        }
      }
    });
  }
}
