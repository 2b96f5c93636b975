package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.FilterField;
import com.talvilia.customObjects.RefresherSum;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Basket;
import com.talvilia.hibernate.entitys.BasketFacet;
import com.talvilia.hibernate.entitys.Brands;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Transit;
import com.talvilia.http.GlobalBasket;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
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
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Pair;
import org.controlsfx.control.ToggleSwitch;

public class CatalogController {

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

	//транзитные данные для фильтров
	private static ObservableList<Transit> transitData = FXCollections.observableArrayList();

	//дерево групп
	@FXML
	private TreeView<Groups> treeView;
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

	//дерево брэндов
	@FXML
	private TreeView<Brands> brandsTree;

	//фасовка данные
	public static ObservableList<Fasovka> packingInOrderData = FXCollections.observableArrayList();
	//обертка фильтрации таблицы фасовки
	public static FilteredList<Fasovka> fasovkaFilteredData = new FilteredList<>(packingInOrderData);
	//доступ к базе из контекста Spring
	private static HibernateUtil hibernate = (HibernateUtil) CatalogController.context.getBean("hibernate");
	//модель выбора элементов дерева
	public static MultipleSelectionModel<TreeItem<Groups>> treeViewSelectionModel;
	//модель выбора элементов таблицы продуктов
	public static MultipleSelectionModel<Products> productsViewSelectionModel;
	//обновление общей суммы заказа
	public static RefresherSum refresherSum;
	//модель выбора в таблице заказа
	public static MultipleSelectionModel orderSetDataSelectionModel;
	//модель выбора в таблице фасовок
	public static MultipleSelectionModel packingViewSelectionModel;
	//блокировка кнопки быстрой отправки заказа по умолчанию
	public static boolean defaultConfDisable = true;

	//параметры кеширующие значения фильтров в момент переключения аналога
	String beforeName;

	String beforeArticle;

	String beforeCode;

	int beforeIndexProducts;

	Products beforeProducts;

	TreeItem<Groups> beforeGroup;
	//код в фильтр подставлен из выбранного продукта при включении аналога
	boolean fromSelect;

	boolean beforeHit;
	boolean beforeAction;
	boolean beforeNew;
	//рут бренда
	TreeItem<Brands> brandsRoot;
	//выбранный бренд
	Brands selectedBrand;
	//параметр, отражающий необходимость перестройки дерева потомков рута брендов при активации тогла переключения
	boolean noLoadTreeBrands = false;
	//кнопка отправки заказа
	private static Button sOrder;
	//рут групп
	public static TreeItem<Groups> root;
	//кеш для выбранного бренда
	TreeItem<Brands> beforeBrandsTreeItem = null;
	//время последнего изменения, до истечения 200 мс изменения списков не пишутся в базу
	private static long timeListener = 0L;

	@SuppressWarnings("unchecked")
	@FXML
	private void initialize() {

		if (Main.accessUser.getRole().equals("trader_role")) {
			toggleHBox.getChildren().remove(globalBasket); 
		}
		//по умолчанию фильтр скрывает все фасовки
		fasovkaFilteredData.setPredicate(new Predicate<Fasovka>() {
			public boolean test(Fasovka t) {
				return false;
			}
		});
		//скачивание корзины
		downloadBasket.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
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
		ClientsController.setOrdSendButton(fastSendOrder);
		//конфигурирование основного спиттера
		leftSplit.setDividerPositions(new double [] {Main.splitConf.getCatalogSpread()});
		//управление доступностью большой кнопки отправки заказа
		fastSendOrder.setDisable(defaultConfDisable);
		//удаляем спиттер свойств номенклатуры (с деревом групп) (потом временно добавляется при его появлении)
		treeViewVBox.getChildren().remove(treeViewSplit);
		//корневой элемент дерева брендов
		Brands brand = new Brands(0, "Все");
		brandsRoot = new TreeItem<>(brand);
		brandsTree.setRoot(brandsRoot);
		//раскрываем корень
		brandsRoot.setExpanded(true);
		//действие при клике на ссылку внизу
		hrefAlterGroup.setOnMouseClicked(
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						alterGroup.fire();
					}
				});
		//слушатель выбора бренда
		brandsTree.getSelectionModel().selectedItemProperty().addListener(
					new ChangeListener<TreeItem<Brands>>() {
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
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (!newValue) {
					beforeBrandsTreeItem = brandsTree.getSelectionModel().getSelectedItem();
				}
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
						noLoadTreeBrands = true;
						//перебираем бренды
						brandsTree.getRoot().getChildren().forEach(e ->
						{
							//и ищем соответствие по ид
							if (e.getValue().getId()  == beforeBrandsTreeItem.getValue().getId()) {
								//выбираем найденный бренд
								brandsTree.getSelectionModel().select(e);
								selectedBrand = e.getValue();
							}
						});
						beforeBrandsTreeItem = null;
					}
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
		alterGroup.fire();
		//перенос позиций заказа во вкладку добавления
		toAdd.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				//последняя занятая позиция или -1, если пусто
				int position;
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
					position++;
					//получаем из базы продукт (он у нас ИД только)
					Products products = hibernate.getProductById(orderingSet.getId());
					//сохраняем в продукт количество из заказа и цену клиента
					products.setGroup_id(orderingSet.getCount());
					products.setPrice(products.getPricecl());
					GroupAddController.rowMap.put(position, new Pair<CheckBox, Products>(new CheckBox(), products));
				}	
				MainController.setFocuse(2);
				GroupAddController.restruct();
			}
		});
		analogSwitch.selectedProperty().addListener(new ChangeListener<Boolean>() {
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				//если код не введен, а в таблице что-то выбрано, подставляем код выбранного продукта
				if (newValue && codeFilterField.getText().equals("Код") && productView.getSelectionModel().getSelectedItem() != null) {
					codeFilterField.setText(productView.getSelectionModel().getSelectedItem().getCode());
					fromSelect = true;
				}
				//включаем отключаем филды
				nameFilterField.setDisable(newValue);
				articleFilterField.setDisable(newValue);
				//вкл/выкл все зависимые компоненты
				treeView.setDisable(newValue);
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
					clearGroups();
					usersData.clear();
					//и грузим аналог
					if (!(codeFilterField.getText().equals("Код")) && !codeFilterField.getText().isEmpty()) {
						getAnalog(codeFilterField.getText(), inStockSwitch.isSelected());
						groupText.setText(beforeProducts.getName());
					}
					
				} else {
					//переводим все в изначальное состояние
					nameFilterField.setText(beforeName);
					articleFilterField.setText(beforeArticle);
					codeFilterField.setText((fromSelect) ? "Код" : beforeCode);
					fromSelect = false;
					treeView.getSelectionModel().select(beforeGroup);
					hitSwitch.setSelected(beforeHit);
					newSwitch.setSelected(beforeNew);
					actionSwitch.setSelected(beforeAction);
					//перезагружаем продукты группы
					ReloadProductByGroup(beforeGroup, inStockSwitch.isSelected(), beforeNew, beforeAction, beforeHit, holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);

					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							productView.getSelectionModel().select(beforeIndexProducts);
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
					saveOrderButton.fire();
					sOrder.fire();
				}
			}
		});
		//синхронизация фасовок заказа с корзиной в базе
		packingInOrderData.addListener(new ListChangeListener<Fasovka>() {
			public void onChanged(ListChangeListener.Change<? extends Fasovka> c) {
				if (System.currentTimeMillis() - timeListener > 200) {
					c.next();
					if (c.wasRemoved()) {
						for(Fasovka removed : c.getRemoved()) {
							hibernate.deleteFacetsInBasket(new BasketFacet(removed.getId_product(), ClientsController.selectedClient.getId(), Integer.valueOf(removed.getKol()), Integer.parseInt(removed.getKratno()), ((removed.getAuthor() != null) ? removed.getAuthor() : null), (removed.getAddDate() != null) ? removed.getAddDate() : null));
						}
					}

					if (c.wasAdded()) {
						for(Fasovka added : c.getAddedSubList()) {
							try {
								hibernate.insertInBasketFasets(new BasketFacet(added.getId_product(), ClientsController.selectedClient.getId(), Integer.valueOf(added.getKol()), Integer.parseInt(added.getKratno()), ((added.getAuthor() != null) ? added.getAuthor() : null), (added.getAddDate() != null) ? added.getAddDate() : null));
							} catch(NumberFormatException e) {
								
							}
						}
					}
				}
			}
		});

		//синхронизация позиций заказа с корзиной в базе
		orderingSetData.addListener(new ListChangeListener<OrderingSet>() {
			public void onChanged(ListChangeListener.Change<? extends OrderingSet> c) {
				if (System.currentTimeMillis() - timeListener > 200) {
					c.next();
					if (c.wasRemoved()) {
						for(OrderingSet removed : c.getRemoved()) {
							Basket basket = new Basket(removed.getId(), ClientsController.selectedClient.getId(), Integer.parseInt(removed.getCount()), Float.parseFloat(removed.getPricecl()), ((removed.getAuthor() != null) ? removed.getAuthor() : null), (removed.getAddDate() != null) ? removed.getAddDate() : null);
							hibernate.deleteProductInBasket(basket);
						}
					}
					if (c.wasAdded()) {
						for(OrderingSet added : c.getAddedSubList()) {
							try {
								hibernate.insertInBasket(new Basket(added.getId(), ClientsController.selectedClient.getId(), Integer.parseInt(added.getCount()), Float.parseFloat(added.getPricecl()), added.getAuthor(), (added.getAddDate() != null) ? added.getAddDate() : null));
							} catch(NumberFormatException e) {
								
							}
						}
					}
				}
			}
		});
		//обработчик при нажатии на удалить товар
		deleteProduct.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				
				//если итем не нулл
				if (orderingSetView.getSelectionModel().getSelectedItem() != null) {
					//запрашиваем удаление продукта и фасовок
					removeOrderDataAndFasovka(orderingSetView.getSelectionModel().getSelectedItem());
				}

			}

		});

		((SplitPane.Divider)leftSplit.getDividers().get(0)).positionProperty().addListener(
				new ChangeListener<Number>() {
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
						saveConfWidth();
					}
				});
		Main.primaryStage.widthProperty().addListener(new ChangeListener<Number>() {
			@Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				leftSplit.setDividerPositions(Main.splitConf.getCatalogSpread());
				OrdersController.divider.setPosition(Main.splitConf.getOrderSpread());
			}
		});
		
		productView.widthProperty().addListener(new ChangeListener<Number>() {
			@Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				groupText.setText("");

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						try {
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
							Double cutWidth = (productView.getWidth() - 140) / 10;
							int charCount = cutWidth.intValue();
							String group = treeView.getSelectionModel().getSelectedItem().getValue().getName();
							if (group.length() > charCount) {
								group = group.substring(0, charCount) + "...";
							}
							if (!analogSwitch.isSelected()) {
								groupText.setText(group);
							} else {
								groupText.setText(beforeProducts.getName());
							}
						} catch (NullPointerException e) {

						}
					}
				});
			}
		});
		//установка слушателей
		treeView.getSelectionModel().selectedItemProperty().addListener( (observable, oldSelection, newSelection) -> onTreeItemSelected(observable,oldSelection,newSelection)  );
		//слушатель фокуса
		treeView.focusedProperty().addListener(new ChangeListener<Boolean>() {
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
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Вы действительно хотите очистить корзину?", ButtonType.YES, ButtonType.NO);
				alert.setHeaderText("Требуется подтверждение");
				alert.setTitle("Внимание");
				alert.showAndWait();
				if (alert.getResult() == ButtonType.YES) {
					//если итем в заказе не нулл
					if (orderingSetView.getSelectionModel().getSelectedItem() != null) {
						//копия списка заказа
						List<OrderingSet> set = orderingSetData.stream().collect(Collectors.toList());
						//каждый итем удаляется из таблицы позиций и фасовок
						set.forEach(s -> removeOrderDataAndFasovka(s));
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
				if (leftSplit.getDividers().get(0).positionProperty().get() > 0.01) {
					alterGroupHBox.getChildren().clear();
					leftSplit.lookupAll(
							".split-pane-divider").stream()
					.forEach(div -> div.setMouseTransparent( true ));
					hrefAlterGroup.setText("");
					deviderCover.setText(">>");
					noCatchResize = true;
					leftSplit.getDividers().get(0).positionProperty().set(0);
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
					leftSplit.getDividers().get(0).positionProperty().set(0.3);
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
		productsViewSelectionModel = (MultipleSelectionModel<Products>) productView.getSelectionModel();
		newSwitch.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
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
				ReloadProductByGroup(treeView.getSelectionModel().getSelectedItem(), inStockSwitch.isSelected(), newSwitch.isSelected(), actionSwitch.isSelected(), hitSwitch.isSelected(), holdSwitch.isSelected(), alterGroup.isSelected(), selectedBrand);
			}
		});
		packingViewSelectionModel = (MultipleSelectionModel<Fasovka>) packingView.getSelectionModel();

		orderSetDataSelectionModel = (MultipleSelectionModel) orderingSetView.getSelectionModel();
		//передаем таблицы в OrdersController
		OrdersController.setOrdersControll(orderingSetView, productView);

		treeViewSelectionModel = treeView.getSelectionModel();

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
		nameFilterField.setTransitData(transitData);
		articleFilterField.setTransitData(transitData);
		//заполняем его параметрами
		codeFilterField.setDescriptionArea(descriptionArea);
		nameFilterField.setDescriptionArea(descriptionArea);
		articleFilterField.setDescriptionArea(descriptionArea);
		//строим заголовки фильтров
		codeFilterField.setStartText("Код");
		nameFilterField.setStartText("Наименование");
		articleFilterField.setStartText("Артикул");

		codeFilterField.setProductView(productView);
		nameFilterField.setProductView(productView);
		articleFilterField.setProductView(productView);
		//инициализация статуса тогла
		inStockSwitch.fire();
		//инициализация таблиц
		initTransitTableView();


		initProductView();

		initOrderingSetView();

		initPackingInOrderView();

		initPackingView();
		//настройка элементов управления
		setControls();
		//выбираем корень дерева групп
		treeView.getSelectionModel().select(root);
	}
}
