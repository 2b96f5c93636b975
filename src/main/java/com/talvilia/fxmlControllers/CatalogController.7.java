package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.EditingCell;
import com.talvilia.customObjects.TableColumnCustom;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.NewOrder;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.xml.WriterXML;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.util.Callback;
import javafx.util.Pair;

public class CatalogController {
    @FXML
    private Button clear;

    @FXML
    private TableView<OrderingSet> orderingSetView;
    public static ObservableList<OrderingSet> orderingSetData = FXCollections.observableArrayList();
    public static ObservableList<Fasovka> packingInOrderData = FXCollections.observableArrayList();
    public static NewOrder ord = new NewOrder();
    TableCell beforeOrderCell = null;
    TableCell selectedOrderCell = null;
    Map<Pair<Integer, Integer>, TableCell> cellOrderMap = new HashMap<>();
    static CatalogController.BoilerWidth boiler = new CatalogController.BoilerWidth();
    Map<Pair<Integer, Integer>, TableCell> cellMap = new HashMap<>();

    // Saves the column width configs once no width change has come for 400 ms
    private static class BoilerWidth extends Thread {
      long timer;

      public void updateTimer() {
        timer = System.currentTimeMillis();
      }

      public void run() {
        while (System.currentTimeMillis() - timer < 400) {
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

    private void initOrderingSetView() {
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
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>> cellFactory = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>() {
            @Override
            public TableCell call(TableColumn tableColumn) {
                final TableCell<OrderingSet, String> cell = new TableCell<OrderingSet, String>() {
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
        Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>> cellFactoryEdit = new Callback<TableColumn<OrderingSet, String>, TableCell<OrderingSet, String>>() {
            @Override
            public EditingCell call(TableColumn tableColumn) {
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
        TableColumn<OrderingSet, String> codeCol = new TableColumn<OrderingSet, String>("Код");
        codeCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("code"));
        codeCol.setCellFactory(cellFactory);
        codeCol.setPrefWidth(Main.basketConf.getCodeCol());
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
        countCol.setOnEditStart(new EventHandler<TableColumn.CellEditEvent<OrderingSet, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<OrderingSet, String> event) {
                if (packingInOrderData.size() != 0) {
                    for (Fasovka fasovka : packingInOrderData) {
                        if (fasovka.getId_product().equals(orderingSetView.getSelectionModel().getSelectedItem().getId())) {
                            orderingSetView.refresh();
                            break;
                        }
                    }
                }
            }
        });

        countCol.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<OrderingSet, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<OrderingSet, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setCount(Integer.parseInt(t.getNewValue()));
                        OrderingSet ord=t.getRowValue();
                        ord.setSum(String.valueOf(Float.parseFloat(ord.getPricecl())*Integer.parseInt(t.getNewValue())));
                        ObservableList<OrderingSet> set = FXCollections.observableArrayList();
                        orderingSetData.forEach(e -> set.add(e));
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
        priceCol.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<OrderingSet, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<OrderingSet, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow()
                        )
                        ).setPricecl(Float.parseFloat(t.getNewValue()));
                        OrderingSet ord=t.getRowValue();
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
        TableColumn<OrderingSet, String> authorCol = new TableColumn<OrderingSet, String>("Узел");
        authorCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("author"));
        TableColumn<OrderingSet, String> addDateCol = new TableColumn<OrderingSet, String>("Дата добавления");
        addDateCol.setCellValueFactory(new PropertyValueFactory<OrderingSet, String>("addDate"));
        orderingSetView.setEditable(true);
        // добавляем созданные столбцы в таблицу
        orderingSetView.getColumns().setAll(codeCol, articleCol, nameCol, manufacturerCol, unitCol, countCol, priceCol, sumCol, authorCol, addDateCol);
        //добавляем данные в таблицу
        orderingSetView.setItems(orderingSetData);
    }

    public void cellStyleDelete() {
        System.out.println("in void");
        cellMap.forEach(new BiConsumer<Pair<Integer, Integer>, TableCell>() {
            @Override
            public void accept(Pair<Integer, Integer> integerIntegerPair, TableCell tableCell) {
                tableCell.setStyle("");
            }
        });
    }
    public static void saveConfWidth() {
        if (!boiler.isAlive()) {
            try {
                boiler.start();
            } catch (IllegalThreadStateException e) {
                boiler = new CatalogController.BoilerWidth();
                boiler.start();
            }
        }
        boiler.updateTimer();
    }
}
