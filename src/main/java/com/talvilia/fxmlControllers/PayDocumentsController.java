/*
 * Shows a client's payment documents in a table, ending with a totals row. The static
 * loadDocuments reads the documents for a client id through hibernate and sorts them by date
 * string. It marks each overdue document with its number of days late and sums all amounts as well
 * as the overdue amounts. It then fills the shared documentsData list and appends a row dated
 * "Итого" that holds these totals and the selected client's balance. initPayDocumentsTable binds
 * the table to that list, blanks zero delays and gives the totals row the id "last" for styling.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Documents;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.text.Text;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PayDocumentsController {

    @FXML
    private TableView<Documents> payDocumentsTable;

    /**
     * Static, so loadDocuments and clearDocuments can fill it before or after a table exists; the
     * table displays this list directly.
     */
    public static ObservableList<Documents> documentsData = FXCollections.observableArrayList();

    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    @FXML
    public void initialize() {
        initPayDocumentsTable();
    }

    public static void clearDocuments() {
        documentsData.clear();
    }

    public static void loadDocuments(String cid) {
        Documents last = new Documents();
        last.setDate("Итого");
        float delaySum = 0;
        float sum = 0;

        List<Documents> docs = hibernate.getDocuments(cid);

        // A case-insensitive string sort. Zero-padded year.month.day strings compare in calendar
        // order.
        docs.sort((o1, o2) -> o1.getDate().compareToIgnoreCase(o2.getDate()));
        documentsData.clear();
        for (Documents doc : docs) {
            try {
                String input = doc.getDate();
                // An unparsable date leaves date null. The NullPointerException on getTime is then
                // caught below, so that document gets no delay and no overdue total but is still
                // summed and listed.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy.MM.dd");

                Date date = null;
                try {
                    date = parser.parse(input);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date newDate = new Date();
                // The difference in whole days, truncated toward zero. A document due 36 hours ago
                // gives -129600000 ms, and the divisions give -1. Because the due date parses as
                // midnight, a document due today gives 0 and is not overdue.
                long d = (date.getTime() - newDate.getTime()) / 1000 / 60 / 60 / 24;

                if (d < 0) {
                    // sqrt(d * d) is the absolute value; for example, d = -3 gives a delay of 3.0.
                    doc.setDelay((float) Math.sqrt(d * d));
                    delaySum += doc.getSum();
                }
            } catch (NullPointerException ignored) {
            }
            try {
                // A document with a null sum is skipped in the total but still added to the list.
                sum += doc.getSum();
            } catch (NullPointerException ignored) {
            }
            documentsData.add(doc);
        }
        last.setSum(sum, false);
        last.setDelay(delaySum);
        // ClientsController.selectedClient must be set before loading, or this throws after the
        // list has already been refilled.
        last.setOprt("Баланс: " + ClientsController.selectedClient.getBalance());
        documentsData.add(last);
    }

    private void initPayDocumentsTable() {
        TableColumn<Documents, String> oprtCol = new TableColumn<>("Операция");
        oprtCol.setCellValueFactory(
                new PropertyValueFactory<>("oprt"));
        oprtCol.setPrefWidth(700);


        TableColumn<Documents, Float> sumCol = new TableColumn("Сумма");
        sumCol.setCellValueFactory(
                new PropertyValueFactory<>("sum"));
        sumCol.setStyle("-fx-alignment: center-right");
        sumCol.setPrefWidth(100);

        TableColumn<Documents, String> dateCol = new TableColumn<Documents, String>("Срок");
        dateCol.setCellValueFactory(
                new PropertyValueFactory<>("date"));
        dateCol.setPrefWidth(100);


        TableColumn<Documents, Float> delayCol = new TableColumn("Просрочено");
        delayCol.setCellValueFactory(
                new PropertyValueFactory<>("delay"));
        delayCol.setStyle("-fx-alignment: center-right");

        // A null item shows nothing and a fractional delay shows as a float. A whole nonzero delay
        // shows without decimals, so 3.0 shows as "3". Zero ends up as an empty Text, so the cell
        // looks blank.
        delayCol.setCellFactory((TableColumn<Documents, Float> column) -> {
            TableCell<Documents, Float> cell = new TableCell<Documents, Float>() {
                @Override
                protected void updateItem(Float item, boolean empty) {
                    super.updateItem(item, empty);

                    if (!String.valueOf(item).equals("null")) {
                        Text text = new Text();
                        if (item % 1 > 0) {
                            text.setText(String.valueOf(item));
                        } else if (item != 0) {
                            text.setText(String.valueOf(item.intValue()));
                        } else {
                            setGraphic(null);
                        }
                        setGraphic(text);
                    } else {
                        setGraphic(null);
                    }
                }
            };
            return cell;
        });
        delayCol.setPrefWidth(150);

        payDocumentsTable.getColumns().setAll(dateCol, sumCol, delayCol, oprtCol);

        // Rows are reused as the table scrolls, so the id is reset on every update. Empty rows
        // have a null item, and the catch clears their id.
        payDocumentsTable.setRowFactory((TableView<Documents> documents) -> new TableRow<Documents>() {
            @Override
            public void updateItem(Documents item, boolean empty) {
                super.updateItem(item, empty);
                try {
                    if (item.getDate().equals("Итого")) {
                        this.setId("last");
                    } else {
                        this.setId("");
                    }
                } catch (NullPointerException e) {
                    this.setId("");
                }
            }
        });

        payDocumentsTable.setItems(documentsData);
    }

}
