/*
 * Dialog that picks a client, delivery point and agreement for an existing order. It either
 * reassigns that order or saves a copy of it under the chosen client. setOrder and changeClient
 * store static state that the OK handler reads, so both should be called before the user confirms.
 * Choosing a client reloads that client's points and agreements. OK writes the order, reloads
 * OrdersController.ordersData and closes the window, and Cancel only sets
 * OrdersController.canceledChange and closes it.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Order_fasovka;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Orders;
import com.talvilia.hibernate.entitys.Pointdelivery;
import com.talvilia.hibernate.entitys.Soglasheniya;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.hibernate.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SelectClientController {

    @FXML
    private ListView<Client> clientsListView;

    @FXML
    private ChoiceBox<Pointdelivery> pointsComing;

    @FXML
    private ChoiceBox<Soglasheniya> access;

    @FXML
    private Button ok;

    @FXML
    private Button cancel;

    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    /**
     * These lists are static and outlive each dialog window, which is why initialize clears them
     * before refilling.
     */
    private static ObservableList<Client> clientObservableList = FXCollections.observableArrayList();
    private static ObservableList<Pointdelivery> pointdeliveryObservableList = FXCollections.observableArrayList();
    private static ObservableList<Soglasheniya> soglasheniyaObservableList = FXCollections.observableArrayList();

    /**
     * Both OK branches read this order, so it must be set through setOrder before OK is pressed,
     * or OK throws.
     */
    private static Orders order;

    public static void setOrder(Orders ord) {
        order = ord;
    }

    /**
     * true makes OK update the existing order, and false makes it save a new copy; being static,
     * the value carries over to later dialogs until changeClient is called again.
     */
    private static boolean change = false;

    public static void changeClient(boolean ch) {
        change = ch;
    }


    @FXML
    public void initialize() {
        clientObservableList.clear();
        pointdeliveryObservableList.clear();
        soglasheniyaObservableList.clear();

        // Clients are shown sorted ascending by workname.
        clientObservableList.addAll(
                hibernate.getClientList().stream().
                        sorted(Comparator.comparing(Client::getWorkname)).
                        collect(Collectors.toList()));
        clientsListView.setItems(clientObservableList);

        pointsComing.setItems(pointdeliveryObservableList);

        access.setItems(soglasheniyaObservableList);

        // Cancel saves nothing and marks the change as cancelled for OrdersController before
        // closing the window.
        cancel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                OrdersController.canceledChange = true;
                Node source = (Node) event.getSource();
                Stage stage = (Stage) source.getScene().getWindow();
                stage.close();
            }
        });

        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // OK does nothing unless a client, a delivery point and an agreement are all
                // selected, and the window stays open until they are.
                if (access.getSelectionModel().getSelectedItem() != null && pointsComing.getSelectionModel().getSelectedItem() != null && clientsListView.getSelectionModel().getSelectedItem() != null) {
                    if (change) {
                        // Reassign branch: the existing order gets the client id, the agreement
                        // guid and the delivery point's name, then is passed to session.update.
                        Session session = hibernate.getSession();
                        order.setClient(clientsListView.getSelectionModel().getSelectedItem().getId());
                        order.setSogl_id(access.getSelectionModel().getSelectedItem().getGuid());
                        order.setTochka_id(pointsComing.getSelectionModel().getSelectedItem().getName());
                        session.update(order);
                    } else {
                        // Copy branch: the existing order's product lines and fasovka rows are
                        // reloaded and given to saveOrder with the newly chosen client, agreement
                        // and point. The sum, comments and specification are taken from the old
                        // order.
                        ObservableList<OrderingSet> orderingSetList = FXCollections.observableList(hibernate.getOrders_product(order));
                        List<Order_fasovka> order_fasovka = hibernate.getOrder_fasovka(String.valueOf(order.getId()));
                        List<Fasovka> fasovkaList = new ArrayList<>();
                        for (Order_fasovka of : order_fasovka) {
                            // Each Order_fasovka row becomes a Fasovka object, with kol parsed as
                            // an int, so a non-numeric kol throws NumberFormatException and stops
                            // the save.
                            Fasovka fasovka = new Fasovka(of.getId(), of.getProduct_id(), Integer.parseInt(of.getKol()), of.getKratn(), false);
                            fasovkaList.add(fasovka);
                        }
                        ObservableList<Fasovka> fasovkaObservableList = FXCollections.observableList(fasovkaList);

                        hibernate.saveOrder("Предзаказ", orderingSetList, fasovkaObservableList, clientsListView.getSelectionModel().getSelectedItem().getId(), access.getSelectionModel().getSelectedItem().getGuid(), order.getSum(), pointsComing.getSelectionModel().getSelectedItem().getName(), order.getComments(), order.getSpecification());
                    }
                    // Both branches then clear the cancel flag and reload the orders list for
                    // ClientsController.selectedClient, which may not be the client just chosen
                    // here.
                    OrdersController.canceledChange = false;
                    OrdersController.ordersData.clear();
                    OrdersController.ordersData.addAll(hibernate.getOrders(ClientsController.selectedClient.getId()));
                    Node source = (Node) event.getSource();
                    Stage stage = (Stage) source.getScene().getWindow();

                    stage.close();
                }
            }
        });

        // Each change of client selection replaces the contents of both choice boxes, reading the
        // current selection rather than newValue.
        clientsListView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Client>() {
            @Override
            public void changed(ObservableValue<? extends Client> observable, Client oldValue, Client newValue) {
                pointdeliveryObservableList.clear();
                soglasheniyaObservableList.clear();

                pointdeliveryObservableList.addAll(hibernate.getPointDelivery(clientsListView.getSelectionModel().getSelectedItem().getId()));
                // A point is pre-selected only when the client has exactly one. With zero or two
                // points the selection is cleared and the user must pick. The agreement box below
                // follows the same rule.
                if (pointdeliveryObservableList.size() == 1) pointsComing.getSelectionModel().select(0);
                else pointsComing.getSelectionModel().clearSelection();

                soglasheniyaObservableList.addAll(hibernate.getSoglasheniya(clientsListView.getSelectionModel().getSelectedItem().getId()));
                if (soglasheniyaObservableList.size() == 1) access.getSelectionModel().select(0);
                else access.getSelectionModel().clearSelection();

            }
        });
    }
}
