/*
 * Fills six read-only text areas with the discount data for the client selected in
 * ClientsController. initialize runs once after FXML injection and loads each list through the
 * shared HibernateUtil bean. It then appends one line per row to the matching area, skipping rows
 * whose name is null. Four of the six queries use the selected client's id, so
 * ClientsController.selectedClient must be set before this view is loaded.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Clientpgid;
import com.talvilia.hibernate.entitys.Clienttid;
import com.talvilia.hibernate.entitys.Mpc;
import com.talvilia.hibernate.entitys.Nomrc_products;
import com.talvilia.hibernate.entitys.TmpSale;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SalesController {

    @FXML
    private TextArea mrcText;

    @FXML
    private TextArea mrcClientText;

    @FXML
    private TextArea saleProducts;

    @FXML
    private TextArea saleProductGroups;

    @FXML
    private TextArea salePriceGroup;

    @FXML
    private TextArea noMrcProduct;

    /**
     * Static, so the Spring context is built once when the class first loads, and every controller
     * instance shares the same HibernateUtil bean.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");

    @FXML
    public void initialize() {
        // selectedClient is read again for each client-specific query; if it is null, getId throws
        // and no text area is filled.
        List<Mpc> mrc = hibernate.getMpc(ClientsController.selectedClient.getId());
        List<Mpc> mrcPublic = hibernate.getMpcPublic();
        List<Clienttid> clienttid = hibernate.getClienttid(ClientsController.selectedClient.getId());
        List<Clientpgid> clientpgid = hibernate.getClientpgid(ClientsController.selectedClient.getId());
        List<TmpSale> tempskidka = hibernate.getTmpSale(ClientsController.selectedClient.getId());
        List<Nomrc_products> nomrc_products = hibernate.getNomrc_products();

        // Each append rebuilds the whole text from getText() plus one line, so lines appear in
        // list order; a row named A with discount 5 adds "A    5% " and a newline.
        mrc.forEach((e) -> {
            if (e.getName() != null)
                mrcClientText.setText(mrcClientText.getText() + e.getName() + "    " + e.getDiscount() + "% \n");
        });
        mrcPublic.forEach((e) -> {
            if (e.getName() != null)
                mrcText.setText(mrcText.getText() + e.getName() + "    " + e.getDiscount() + "% \n");
        });

        clienttid.forEach((e) -> {
            if (e.getName() != null) {
                String pricetype = "";
                // Only rows whose pid differs from the fixed placeholder string trigger an extra
                // getPricetype query for that row; the name of its first result is appended after
                // a separator.
                if (!e.getPid().equals("00000000-0000-0000-0000-000000000000")) {
                    pricetype += "   |   (ТИП ЦЕНЫ ДЛЯ РАСЧЕТА)   -   " + hibernate.getPricetype(e.getPid()).get(0).getName();
                }
                // Unlike the other discount areas, these lines start with the row's code before
                // the name.
                saleProducts.setText(saleProducts.getText() + e.getCode() + " " + e.getName() + "    " + e.getSkidka() + "% " + pricetype + "\n");
            }
        });

        clientpgid.forEach((e) -> {
            if (e.getName() != null) {
                String pricetype = "";
                if (!e.getPid().equals("00000000-0000-0000-0000-000000000000")) {
                    pricetype += "   |   (ТИП ЦЕНЫ ДЛЯ РАСЧЕТА)   -   " + hibernate.getPricetype(e.getPid()).get(0).getName();
                }
                salePriceGroup.setText(salePriceGroup.getText() + e.getName() + "    " + e.getSkidka() + "% " + pricetype + "\n");
            }
        });

        // TmpSale rows are written to saleProductGroups, while the Clientpgid rows above go to
        // salePriceGroup.
        tempskidka.forEach((e) -> {
            if (e.getName() != null) {
                String pricetype = "";
                if (!e.getPid().equals("00000000-0000-0000-0000-000000000000")) {
                    pricetype += "   |   (ТИП ЦЕНЫ ДЛЯ РАСЧЕТА)   -   " + hibernate.getPricetype(e.getPid()).get(0).getName();
                }
                saleProductGroups.setText(saleProductGroups.getText() + e.getName() + "    " + e.getSkidka() + "% " + pricetype + "\n");
            }
        });

        // This list does not depend on the client, and each line holds only the product name.
        nomrc_products.forEach((e) -> {
            if (e.getName() != null)
                noMrcProduct.setText(noMrcProduct.getText() + e.getName() + "  \n");
        });
    }

    private void initData() {

    }
}
