package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.FilterField;
import com.talvilia.hibernate.entitys.Brands;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Transit;
import com.talvilia.xml.WriterXML;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Pair;
import org.controlsfx.control.ToggleSwitch;

public class CatalogController {
    @FXML
    private TableView<Products> productView;
    @FXML
    private TableView<OrderingSet> orderingSetView;
    @FXML
    private TableView<Fasovka> packingView;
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
    private VBox vboxFilters;
    @FXML
    private Text groupText;
    @FXML
    private ImageView imageProduct;
    @FXML
    private TreeView<Brands> brandsTree;
    
    @FXML
    private TableView<Fasovka> packingInOrderView;
	private List<Image> imageList = new ArrayList<>();
	
    public static List<String> listId = new ArrayList<String>();

    public static TreeItem<Groups> rootAlter;
 
    public static FilteredList<Fasovka> fasovkaFilteredData = new FilteredList(CatalogController.packingInOrderData);
  
    private void initPackingView() {
        TableColumn<Fasovka, String> kolCol = new TableColumn<>("Кол-во");
        kolCol.setCellValueFactory(new PropertyValueFactory("kol"));

        TableColumn<Fasovka, String> kratnoCol = new TableColumn<>("Кратно");
        kratnoCol.setCellValueFactory(new PropertyValueFactory("kratno"));

        kolCol.prefWidthProperty().bind(packingView.widthProperty().divide(2));
        kratnoCol.prefWidthProperty().bind(packingView.widthProperty().divide(2));
        packingView.getColumns().setAll(kratnoCol, kolCol);
        packingView.setItems(packingData);
    }
    
    private void initPackingInOrderView() {
        TableColumn<Fasovka, String> kolCol = new TableColumn<>("Кол-во");
        kolCol.setCellValueFactory(new PropertyValueFactory("kol"));

        TableColumn<Fasovka, String> kratnoCol = new TableColumn<>("Кратно");
        kratnoCol.setCellValueFactory(new PropertyValueFactory("kratno"));

        kolCol.prefWidthProperty().bind(packingInOrderView.widthProperty().divide(2));
        kratnoCol.prefWidthProperty().bind(packingInOrderView.widthProperty().divide(2));
        packingInOrderView.getColumns().setAll(kratnoCol, kolCol);
        packingInOrderView.setItems(fasovkaFilteredData);
    }

    private static long timeListener = 0;

    public static void offSetListener() {
    	timeListener = System.currentTimeMillis();
    }
    
    private TableRow createProductRow(TableView tv) {
        return new TableRow<Products>() {
            @Override
            public void updateItem(Products item, boolean empty) {
                super.updateItem(item, empty);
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

    private TableCell createStarCell(TableColumn param) {
        TableCell<Products, String> cell = new TableCell<Products, String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                try {
                    if (((Products) getTableRow().getItem()).getStar() > 0) {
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

    private TableCell createCommentCell(TableColumn param) {
        TableCell<Products, Integer> cell = new TableCell<Products, Integer>() {
            @Override
            protected void updateItem(Integer item, boolean empty) {
                super.updateItem(item, empty);
                try {
                    if (((Products) getTableRow().getItem()).getComment() > 0) {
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

    private static void centerEnterCountStage(Stage stage, double centerXPosition, double centerYPosition, WindowEvent ev) {
        stage.setX(centerXPosition - stage.getWidth() / 2d);
        stage.setY(centerYPosition - stage.getHeight() / 2d);
        stage.show();
    }

    private static void centerCommentsStage(Stage stage, double centerXPosition, double centerYPosition, WindowEvent ev) {
        stage.setX(centerXPosition - stage.getWidth() / 2d);
        stage.setY(centerYPosition - stage.getHeight() / 2d);
        stage.show();
    }

    TableCell beforeOrderCell = null;
    TableCell selectedOrderCell = null;
    Map<Pair<Integer, Integer>, TableCell> cellOrderMap = new HashMap<>();

    private void onOrderingSetChanged(ObservableValue obs, OrderingSet oldSelection, OrderingSet newSelection) {
        if (newSelection != null) {
            // Paint the cell into the Set column.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        TableColumn column = selectedOrderCell.getTableColumn();
                        int colIndex = selectedOrderCell.getTableView().getColumns().indexOf(column);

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

    private void onProductChanged(ObservableValue obs, Products oldSelection, Products newSelection) {
        if (newSelection != null) {
            setDataAfterSelectProduct(productView.getSelectionModel().getSelectedItem());
        }
    }

    Brands selectedBrand;
    boolean noReload = false;

    TableCell beforeCell = null;
    TableCell selectedCell = null;

    private static class BoilerWidth extends Thread {
    	long timer;
		public void updateTimer(){
			 timer = System.currentTimeMillis();
		}
		@Override
		public void run() {
			while (System.currentTimeMillis()-timer<400)
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			WriterXML.writeFile("conf/prodConf.xml", Main.configureProductTable);
			WriterXML.writeFile("conf/splitConf.xml", Main.splitConf);
			WriterXML.writeFile("conf/basketConf.xml", Main.basketConf);
			WriterXML.writeFile("conf/orderSetConf.xml", Main.orderSetConf);
			System.out.println("SAVE WIDTH PROPERTY");
		}
    }

	private void onGroupChanged(ObservableValue obs, TreeItem oldSelection, TreeItem newSelection) {
		if (newSelection != null) {
			selectedBrand = null;
			packingData.clear();
			transitData.clear();
			listId.clear();
			parseId((TreeItem<Groups>) treeView.getSelectionModel().getSelectedItem());
			if (!noReload) {
				if (newSelection == CatalogController.rootAlter) {
					listId.clear();
				}
				ReloadProductByGroup((TreeItem<Groups>) treeView.getSelectionModel().getSelectedItem(),
						inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(),
						hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
			} else
				noReload = false;
		}
		if (treeView.getSelectionModel().getSelectedItem()==CatalogController.rootAlter
				&& (nameFilterField.getText().equals("Наименование")
				|| nameFilterField.getText().equals(""))
				&& (codeFilterField.getText().equals("Код")
				|| codeFilterField.getText().equals(""))
				&& (articleFilterField.getText().equals("Артикул")
				|| articleFilterField.getText().equals("")))
			brandsTree.getRoot().getChildren().clear();
		}
 

    private void onGroupSelected(ObservableValue obs, TreeItem oldSelection, TreeItem newSelection) {
        if (newSelection != null) {
            try {
                beforeCell.setStyle("");
                selectedCell.setStyle("");
            } catch (NullPointerException e) {
            }

            Double d = (vboxFilters.getWidth() - 140.0) / 11.0;
            int csym = d.intValue();
            String group = treeView.getSelectionModel().getSelectedItem().getValue().getName();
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
