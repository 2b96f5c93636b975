package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.TableColumnCustom;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.xml.WriterXML;
import com.talvilia.xml.entity.ConfigureProductTable;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Control;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.text.Text;
import javafx.util.Callback;
import javafx.util.Pair;

public class CatalogController {
    @FXML
    private MenuButton controllVision;

    @FXML
    private TableView<Products> productView;
    public static ObservableList<Products> usersData = FXCollections.observableArrayList();
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");



    Map<Pair<Integer, Integer>, TableCell> cellMap = new HashMap<>();
    TableCell beforeCell = null;
    TableCell selectedCell = null;

    private void initProductView() {
        productView.addEventFilter(MouseEvent.MOUSE_DRAGGED ,new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                cellMap.forEach((integerIntegerPair, tableCell) -> {
                    tableCell.setStyle("");
                });
            }
        });
        productView.addEventFilter(ScrollEvent.ANY, new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent scrollEvent) {
                cellMap.forEach((integerIntegerPair, tableCell) -> {
                    tableCell.setStyle("");
                });
            }
        });


        ConfigureProductTable conf = Main.configureProductTable;


        TableColumnCustom<Products, String> codeCol = new TableColumnCustom<>("Код");
        codeCol.setId("first");
        Callback<TableColumn<Products, String>, TableCell<Products, String>> cellFactory = (
                TableColumn<Products, String> param) -> {
            final TableCell<Products, String> cell = new TableCell<Products, String>() {
                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty ? null : getString());
                    setGraphic(null);

                    try {
                        // the name column wraps its text to the cell width
                        if (getTableColumn().getText().equals("Наименование")) {
                            Text inCell = new Text();
                            setGraphic(inCell);
                            setPrefHeight(Control.USE_COMPUTED_SIZE);
                            inCell . setText(item);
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

        Callback<TableColumn<Products, String>, TableCell<Products, String>> cellFactoryInt = (
                TableColumn<Products, String> param) -> {
            final TableCell cell = new TableCell<Products, Integer>() {

                @Override
                public void updateItem(Integer item, boolean empty) {

                    super.updateItem(item, empty);
                    setText(empty ? null : getString());
                    setGraphic(null);

                    try {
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

        Callback<TableColumn<Products, String>, TableCell<Products, String>> cellFactoryFloat = (
                TableColumn<Products, String> param) -> {
            final TableCell cell = new TableCell<Products, Float>() {

                @Override
                public void updateItem(Float item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty ? null : getString());
                    setGraphic(null);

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

        codeCol.setCellFactory(cellFactory);
        codeCol.setCellValueFactory(new PropertyValueFactory<>("code"));
        codeCol.setVisible(conf.isCodeColVisible());
        codeCol.setPrefWidth(conf.getCodeColWidth());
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
        commentCol.setCellFactory(column -> _lambda$initProductView$9((TableColumn) column));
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
        holdCol.setCellFactory(column -> _lambda$initProductView$10((TableColumn) column));

        productView.setRowFactory(view -> _lambda$initProductView$11((TableView) view));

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

        CheckMenuItem pricedataCheck = new CheckMenuItem("Дата цены");
        pricedataCheck.setSelected(conf.isPricedataColVisible());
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
        CheckMenuItem commentCheck = new CheckMenuItem("Комментарии");
        commentCheck.setSelected(conf.isCommentColVisible());
        commentCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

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

                        if(pricemrcCheck.isSelected()) {
                            if(ClientsController.selectedClient != null) {
                                hibernate.resetMRC(ClientsController.selectedClient.getId());
                            } else {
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

        controllVision.getItems().addAll(commentCheck, holdCheck);
        if(Main.accessUser.getRole().equals("trader_role")) {
            controllVision.getItems().add(saleCheck);
        }
        controllVision.getItems().addAll(codeCheck, articleCheck, nameCheck, manufacturerCheck, kolvo_nalCheck, kolvo_beznalCheck, priceCheck, priceClCheck);

        if(Main.accessUser.getRole().equals("trader_role")) {
            controllVision.getItems().add(pricemrcCheck);
        }
        controllVision.getItems().addAll(transitCheck, vendorstockCheck, unitCheck, pricedataCheck);
        productView.getColumns().addAll(commentCol, holdCol);
        if(Main.accessUser.getRole().equals("trader_role")) {
            productView.getColumns().add(saleCol);
        }
        productView.getColumns().addAll(codeCol, articleCol, nameCol, manufacturerCol, kolvo_nalCol, kolvo_beznalCol, priceCol, priceClCol);
        if(Main.accessUser.getRole().equals("trader_role")) {
            productView.getColumns().add(priceMRCCol);
        }
        productView.getColumns().addAll(transitCol,  vendorstockCol, unitCol,pricedataCol);



        SortedList<Products> sortedData = new SortedList<>(usersData);
        sortedData.comparatorProperty().bind(productView.comparatorProperty());
        productView.setItems(sortedData);
        productView.setEditable(true);

    }

}
