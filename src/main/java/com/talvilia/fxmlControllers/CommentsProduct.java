/*
 * JavaFX controller that shows and adds comments for the product selected in the catalog and the
 * client selected in the clients view. It reads those static selections from CatalogController and
 * ClientsController and the logged-in user from Main, so they must be set before this view loads.
 * When the dialog is confirmed, a new comment is saved, the product's comment counter is raised in
 * the database and in memory, the catalog row is replaced so its table redraws, and the comment is
 * appended to this table.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.customObjects.AreaInputDialog;
import com.talvilia.customObjects.TableColumnCustom;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.hibernate.entitys.Comments;
import com.talvilia.hibernate.entitys.Products;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CommentsProduct {
    @FXML
    private TableView<Comments> commentsTableView;

    @FXML
    private Button addCommentsButton;

    /**
     * The Spring context is built once per class load from SpringDI.xml, and its "hibernate" bean
     * is shared by every instance of this controller.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    /**
     * Backing list of the table; adding to it updates the view at once.
     */
    private ObservableList<Comments> commentsData = FXCollections.observableArrayList();

    @FXML
    public void initialize(){
        initCommentsView();
       addCommentsButton.setOnAction(new EventHandler<ActionEvent>() {
           @Override
           public void handle(ActionEvent event) {
               AreaInputDialog in = new AreaInputDialog();
               in.showAndWait();
               System.out.println(in.getResult());

                // Cancel or closing the dialog leaves the database and both tables unchanged.
                if(in.getResult()== ButtonType.OK){
                    Products prod = CatalogController.productsViewSelectionModel.getSelectedItem();
                    Auth auth = Main.accessUser;

                    // Stores the author name, the dialog's text and price, and the ids of the
                    // selected product and client.
                    Comments comment = new Comments(auth.getName(), in.getComment(), in.getPrice(), prod.getId(), ClientsController.selectedClient.getId());
                    hibernate.insertComment(comment);
                    hibernate.updateProductComment(prod.getId());
                    // Keeps the in-memory count in step with the database increment made just
                    // above.
                    prod.setComment(prod.getComment()+1);
                    // Setting the same object at its own index fires a list change, so the catalog
                    // table redraws the row with the new count. If prod is not in usersData,
                    // indexOf gives -1 and set throws.
                    CatalogController.usersData.set(CatalogController.usersData.indexOf(prod), prod);
                    commentsData.add(comment);
                }
           }
       });
    }

    /**
     * PropertyValueFactory finds each value through a getter named after the property (getDat,
     * getAuth, getPrice, getText). The headers read Date, Author, Price and Comments.
     */
    private void initCommentsView(){

        TableColumn<Comments, String> datCol = new TableColumn<Comments, String>("Дата");
        datCol.setCellValueFactory(new PropertyValueFactory<>("dat"));
        datCol.setPrefWidth(180);

        TableColumn<Comments, String> authCol = new TableColumn<Comments, String>("Автор");
        authCol.setCellValueFactory(new PropertyValueFactory<>("auth"));
        authCol.setPrefWidth(80);

        TableColumn<Comments, String> priceCol = new TableColumn<Comments, String>("Цена");
        priceCol.setCellValueFactory(new PropertyValueFactory<>("price"));
        priceCol.setPrefWidth(80);

        TableColumnCustom<Comments, String> commentsCol = new TableColumnCustom<Comments, String>("Комментарии");
        commentsCol.setCellValueFactory(new PropertyValueFactory<>("text"));
        commentsCol.setPrefWidth(385);

        // setAll replaces any columns defined in the FXML.
        commentsTableView.getColumns().setAll(datCol, authCol, priceCol, commentsCol);

        // Existing comments for this client and product pair are loaded once, at initialization.
        hibernate.getComments(ClientsController.selectedClient.getId(),
                CatalogController.getSelectedProduct().getId()).forEach((Comments comments) ->{
            commentsData.add(comments);
        });
        commentsTableView.setItems(commentsData);
    }

}
