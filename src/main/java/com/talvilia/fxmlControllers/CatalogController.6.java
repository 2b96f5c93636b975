package com.talvilia.fxmlControllers;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Transit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.util.Callback;
import javafx.util.Pair;
import org.controlsfx.control.ToggleSwitch;

public class CatalogController {
    //region - Переменные -
    @FXML
    private TableView<Transit> transitView;
    private static ObservableList<Transit> transitData = FXCollections.observableArrayList();

    @FXML
    private TreeView<Groups> treeView;

    @FXML
    private ToggleSwitch alterGroup;

    private List<Groups> groupsList;
    public static Map<String, TreeItem<Groups>> hashMap = new HashMap<>();
    public static List<String> listId = new ArrayList<>();
    private static Products selectedProduct;

    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    static List<Pair<Integer, Object[]>> lvlMap = new ArrayList<>();

    static Map<String, Object[]> map = new HashMap<>();

    public static TreeItem<Groups> root;
    public static TreeItem<Groups> rootAlter;

    private static List<Integer> hitsList;
    private static List<Integer> newsList;
    private static List<Integer> actionsList;

    boolean noReload = false;
    TreeItem<Groups> beforeGrp = null;

    static Map<String, List<Groups>> groups = new HashMap();//группы
    //endregion

    public static void saveClientgrp() {
        Comparator<Pair<Integer, Object[]>> c = Collections.reverseOrder(Comparator.comparing(Pair::getKey));

        lvlMap.stream().sorted(c).map(Pair::getValue).forEach(e -> {
            if(!map.containsKey(e[0])) map.put((String) e[0], new Object[]{(float) e[1], hashMap.get((String)e[0]), e[2]});
        });

        hibernate.insertClientgrp(map);

        lvlMap.clear();
        map.clear();
    }

    public static void parseId(TreeItem<Groups> curentItem) {
        Groups childItem = curentItem.getValue();
        listId.add(childItem.getId());
        curentItem.getChildren().forEach(e -> {
            parseId(e);
        });
    }

    private void loadTreeItems() {
        //-Предустановки-
        Groups ro = new Groups();
        ro.setName("Все");
        ro.setId("00000000-0000-0000-0000-000000000000");
        root = new TreeItem<>(ro);
        root.setGraphic(new Text("Все"));
        root.setExpanded(true);

        Groups ra = new Groups();
        ra.setName("Все");
        ra.setId("");
        rootAlter = new TreeItem<>(ra);
        rootAlter.setGraphic(new Text("Все"));
        rootAlter.setExpanded(true);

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

        treeView.setRoot(root);
    }

    public void alterGroup(boolean alterGroupSelected) {
        TreeItem<Groups> grp = treeView.getSelectionModel().getSelectedItem();
        treeView.setRoot(alterGroupSelected ? rootAlter : root);
        if(beforeGrp != null) {
            noReload = alterGroupSelected;
            treeView.getSelectionModel().select(beforeGrp);
        } else {
            treeView.getSelectionModel().select(0);
        }
        beforeGrp = grp;
    }

    public static void resetRoot() {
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

    private static void recurseLoad(TreeItem<Groups> root, int parentHit, int parentAction, int parentNew) {
        List<Groups> groupsList = groups.get(root.getValue().getId());
        if(groupsList != null) {
            for (Groups grp : groupsList) {
                int hitsCount = 0, actionsCount = 0, newsCount = 0;

                TreeItem<Groups> treeItem = new TreeItem<>(grp);
                root.getChildren().add(treeItem);

                int childHit = hitsList.size();
                int childAction = actionsList.size();
                int childNew = newsList.size();
                hitsList.add(childHit, 0);
                actionsList.add(childAction, 0);
                newsList.add(childNew, 0);

                if(!grp.getId().isEmpty()) recurseLoad(treeItem, childHit, childAction, childNew);

                hitsList.set(childHit, hitsList.get(childHit) + grp.getHitsCount());
                actionsList.set(childAction, actionsList.get(childAction) + grp.getActionsCount());
                newsList.set(childNew, newsList.get(childNew) + grp.getNewsCount());

                //Добавим значения к родителю
                try {
                    hitsList.set(parentHit, hitsList.get(parentHit) + hitsList.get(childHit));
                    actionsList.set(parentAction, actionsList.get(parentAction) + actionsList.get(childAction));
                    newsList.set(parentNew, newsList.get(parentNew) + newsList.get(childNew));
                } catch(IndexOutOfBoundsException e) {
                    // у верхнего уровня нет родителя (индекс -1)
                }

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

                boolean have = false;

                if(hitsCount > 0) {
                    hitCount.setText(String.valueOf(hitsCount));
                    hitCount.setStyle("-fx-font-weight: bold");
                    have = true;
                } else hitCount.setText("");

                if(actionsCount > 0) {
                    String text;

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

                List<Text> list = new ArrayList<>();

                if(hitCount.getText().length() > 0) list.add(hitCount);
                if(actionCount.getText().length() > 0) list.add(actionCount);
                if(newCount.getText().length() > 0) list.add(newCount);

                Text groupName = new Text(grp.getName());

                if(have) {
                    flow.getChildren().addAll(groupName, strip1);
                    flow.getChildren().addAll(list);
                    flow.getChildren().add(strip2);
                } else flow.getChildren().addAll(groupName);

                treeItem.setGraphic(flow);

                //  Заносим данные в hashMap
                hashMap.put(grp.getId(), treeItem);
            }
        }
    }

    public static Products getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Products selectedProduct) {
        CatalogController.selectedProduct = selectedProduct;
    }

    private void initTransitTableView() {
        TableColumn<Transit, String> dataCol = new TableColumn<>("Дата");
        dataCol.setCellValueFactory(new PropertyValueFactory<>("dat"));

        TableColumn<Transit, String> kolCol = new TableColumn<>("Кол-во.");
        kolCol.setCellValueFactory(new PropertyValueFactory<>("kol"));

        kolCol.prefWidthProperty().bind(transitView.widthProperty().divide(2));
        dataCol.prefWidthProperty().bind(transitView.widthProperty().divide(2));

        transitView.getColumns().setAll(dataCol, kolCol);
        transitView.setItems(transitData);
    }

}
