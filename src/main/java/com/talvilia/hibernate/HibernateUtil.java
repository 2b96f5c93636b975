/*
 * Gives the desktop client its data access to a local SQLite file, mixing raw JDBC calls on one
 * Connection with one shared Hibernate Session. Read methods run a query, map each row into an
 * entity or view object and return a list; SQLException is printed rather than thrown, so a failed
 * read usually yields an empty or partial list. Write methods either execute SQL directly or save
 * entities inside a Session transaction, and several of them change rows that other methods here
 * later read. Stored figures are often scaled on the way in or out: pricecl is written multiplied
 * by 4.4 in updateProducts and divided by 4.4 in getProductByColumn, and basket prices are divided
 * by 6.7 when read back. The constructor has to run before any other instance method, because it
 * sets both conn and the static session; building another instance replaces the shared factory and
 * session.
 */
package com.talvilia.hibernate;

import com.talvilia.SOAP.Security;
import com.talvilia.fxmlControllers.ClientsController;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.hibernate.entitys.Basket;
import com.talvilia.hibernate.entitys.BasketFacet;
import com.talvilia.hibernate.entitys.Brands;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Clientpgid;
import com.talvilia.hibernate.entitys.Clienttid;
import com.talvilia.hibernate.entitys.Comments;
import com.talvilia.hibernate.entitys.ContactFaces;
import com.talvilia.hibernate.entitys.Db_info;
import com.talvilia.hibernate.entitys.DefaultConfigurationOrder;
import com.talvilia.hibernate.entitys.Documents;
import com.talvilia.hibernate.entitys.Facecontact;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.Fuel;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.Information;
import com.talvilia.hibernate.entitys.Mission;
import com.talvilia.hibernate.entitys.Mpc;
import com.talvilia.hibernate.entitys.Nomrc_products;
import com.talvilia.hibernate.entitys.Order_fasovka;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Orders;
import com.talvilia.hibernate.entitys.Orders_product;
import com.talvilia.hibernate.entitys.PhotoProduct;
import com.talvilia.hibernate.entitys.Pointdelivery;
import com.talvilia.hibernate.entitys.Pricetype;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.Soglasheniya;
import com.talvilia.hibernate.entitys.StatusOfShipment;
import com.talvilia.hibernate.entitys.Synonym;
import com.talvilia.hibernate.entitys.SystemInfo;
import com.talvilia.hibernate.entitys.Tempskidka;
import com.talvilia.hibernate.entitys.TmpSale;
import com.talvilia.hibernate.entitys.Transit;
import com.talvilia.hibernate.entitys.VersionInfo;
import com.talvilia.http.json.entity.Photo;
import com.talvilia.http.json.entity.ProductJSON;
import com.talvilia.http.json.entity.Result;
import com.talvilia.xml.entity.BasketConf;
import com.talvilia.xml.entity.ConfigureProductTable;
import com.talvilia.xml.entity.OrderSetConf;
import com.talvilia.xml.entity.SplitConf;
import com.talvilia.xml.entity.SpreadConf;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.TreeItem;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.sqlite.SQLiteDataSource;

public class HibernateUtil {
    /**
     * Static, so every instance shares whichever factory the most recent constructor built.
     */
    private static SessionFactory sessionFactory;
    /**
     * The one Session used by every Hibernate method below; each of them begins and commits its
     * own transaction on it.
     */
    private static Session session;
    static final Logger log = Logger.getLogger(HibernateUtil.class);
    private static SQLiteDataSource sqLiteDataSource;
    /**
     * Per-instance JDBC connection used by every raw SQL method; if getConnection failed in the
     * constructor it stays null, and those methods then throw NullPointerException, which their
     * SQLException handlers do not catch.
     */
    Connection conn;

    public HibernateUtil() {
        try {
            sqLiteDataSource = new SQLiteDataSource();
            // The relative file name is resolved against the process working directory, so the
            // database found depends on where the program was started.
            sqLiteDataSource.setUrl("jdbc:sqlite:database.sqlite");
            conn = sqLiteDataSource.getConnection();
        } catch (SQLException e) {
            // A failed connection is only printed, and construction continues to the Hibernate
            // setup.
            e.printStackTrace();
        }
        try {
            // configure("cfg.xml") reads the Hibernate settings from that classpath resource; any
            // failure here, including a missing resource, aborts construction with
            // ExceptionInInitializerError.
            sessionFactory = new Configuration().configure("cfg.xml").buildSessionFactory();
            session = sessionFactory.openSession();
        } catch (Throwable ex) {
            System.out.println("Session Factory could not be created." + ex);
            throw new ExceptionInInitializerError(ex);
        }
    }
    public static SQLiteDataSource getSqLiteDataSource() {
        // Builds a fresh data source on every call; the local variable shadows the static field,
        // which this method neither reads nor changes.
        SQLiteDataSource sqLiteDataSource = new SQLiteDataSource();
        sqLiteDataSource.setUrl("jdbc:sqlite:database.sqlite");
        return sqLiteDataSource;
    }
    public Session getSession() {
        return session;
    }
    public void rollback(){
        // Rolls back only when the transaction status allows it, so calling this after a commit,
        // or with no transaction begun, does nothing.
        if (session.getTransaction().getStatus().canRollback()) {
            try {
                session.getTransaction().rollback();
            } catch (StackOverflowError e) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Alert alert = new Alert(Alert.AlertType.ERROR,"Неожиданная остановка программы");
                            alert.setHeaderText("Критическая ошибка");
                            alert.setTitle("Ошибка");
                            alert.showAndWait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                System.exit(1);
            }
        }
    }
    /**
     * Writes status straight into orders through JDBC while a Session transaction is open; on
     * SQLException the transaction is rolled back and the exception is printed, not thrown.
     */
    public void updateStatusOrder(String status, String order_id) {
        try {
            session.beginTransaction();
            Statement statment = conn.createStatement();
            statment.execute("UPDATE orders SET status='" + status + "' where id='" + order_id + "'");
            // flush pushes pending Session changes and clear drops every cached entity, so later
            // Session queries reload orders instead of returning stale copies that predate this
            // JDBC update.
            session.flush();
            session.clear();
            session.getTransaction().commit();
        } catch (SQLException e) {
            e.printStackTrace();
            rollback();
        }
    }
    /**
     * Looks up one product by exact value in the column named by columnType, with the star flag
     * and stored figures scaled back for display.
     */
    public Products getProductByColumn(String value,String columnType) {
        List<Products> stat = new ArrayList<>();
        try {
            PreparedStatement statment = null;
            ResultSet resSet = null;
            // Only code, article and name are handled; any other columnType leaves statment null,
            // and the NullPointerException at setString is not caught here.
            switch (columnType) {
                case "code":
                    // A single bound value inside in (?) works as plain equality, so value must
                    // match the whole column; the left join on stars gives star 1 for starred
                    // products and 0 otherwise.
                    statment = conn.prepareStatement("select p.*, CASE WHEN s.id_product IS NOT NULL THEN 1 ELSE 0 END AS star, round(p.price/3,2) as price_round from products p left join stars s on s.id_product=p.id where p.code in (?)");
                    break;
                case "article":
                    statment = conn.prepareStatement("select p.*, CASE WHEN s.id_product IS NOT NULL THEN 1 ELSE 0 END AS star, round(p.price/3,2) as price_round from products p left join stars s on s.id_product=p.id where p.article in (?)");
                    break;
                case "name":
                    statment = conn.prepareStatement("select p.*, CASE WHEN s.id_product IS NOT NULL THEN 1 ELSE 0 END AS star, round(p.price/3,2) as price_round from products p left join stars s on s.id_product=p.id where p.name in (?)");
                    break;
            }
            statment.setString(1, value);
            resSet = statment.executeQuery();

            while (resSet.next()) {
                Products products = new Products();
                products.setId(resSet.getString("id"));
                products.setCode(resSet.getString("code"));
                products.setArticle(resSet.getString("article"));
                products.setName(resSet.getString("name"));
                // Stored figures are scaled back: pricecl is divided by 4.4 and price by 3, and
                // the stock counts use integer division by 3, so a stored kolvo_nal of 10 becomes
                // 3.
                products.setPricecl((float) (resSet.getFloat("pricecl")/4.4));
                products.setPrice(resSet.getFloat("price") / 3.0F);
                products.setKolvo_beznal(resSet.getInt("kolvo_beznal")/3);
                products.setKolvo_nal(resSet.getInt("kolvo_nal")/3);
                products.setTransit(resSet.getInt("transit")/3);
                products.setVendorstock(resSet.getInt("vendorstock")/3);
                products.setUnit(resSet.getString("unit"));
                products.setPricedata(resSet.getString("pricedata"));
                products.setManufacturer(resSet.getString("manufacturer"));
                products.setStar(resSet.getInt("star"));
                stat.add(products);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Only the first matching row is returned; with no match, or after a failed query, stat is
        // empty and get(0) throws IndexOutOfBoundsException.
        return stat.get(0);
    }

    /**
     * Rewrites an existing order in place: header fields are updated through JDBC, and the product
     * and packing rows are deleted and saved again from the two lists, all within one Session
     * transaction.
     */
    public void editOrder(String status, String order_id, ObservableList<OrderingSet> orderingSetData, ObservableList<Fasovka> packingInOrderData, String comments, String specification, String pointDelivery, String access) {
        session.beginTransaction();
        String stat = "";
        // The three status labels map to codes "1", "2" and "3", the same codes getOrdersToSend
        // and setGUIDtoOrder use; any other label leaves stat as an empty string, which is then
        // stored.
        switch (status) {
            case "Предзаказ":
                stat = "1";
                break;
            case "К отправке":
                stat = "2";
                break;
            case "Отправлен":
                stat = "3";
                break;
        }
        try {
            Statement statment = conn.createStatement();
            // Existing product and packing rows are removed first and rebuilt below, so the lists
            // passed in must hold the full contents of the order, not just the changed lines.
            statment.execute("delete from orders_product where order_id='"+order_id+"'");
            statment.execute("delete from order_fasovka where order_id='"+order_id+"'");
            // Clearing the Session after the JDBC deletes drops any cached Orders_product or
            // Order_fasovka objects for the deleted rows before new ones are saved.
            session.flush();
            session.clear();
            statment.execute("UPDATE orders SET status='"+stat+"' where id='"+order_id+"'");
            // Free-text fields go through bound parameters, while status and sogl_id are spliced
            // into SQL strings.
            PreparedStatement commentsStatement = conn.prepareStatement("UPDATE orders SET comments=? where id=?");
            commentsStatement.setString(1, comments);
            commentsStatement.setString(2, order_id);
            commentsStatement.execute();
            PreparedStatement specificationStatement = conn.prepareStatement("UPDATE orders SET specification=? where id=?");
            specificationStatement.setString(1, specification);
            specificationStatement.setString(2, order_id);
            specificationStatement.execute();
            PreparedStatement pointDeliveryStatement = conn.prepareStatement("UPDATE orders SET tochka_id=? where id=?");
            pointDeliveryStatement.setString(1, pointDelivery);
            pointDeliveryStatement.setString(2, order_id);
            pointDeliveryStatement.execute();
            statment.execute("UPDATE orders SET sogl_id='"+access+"' where id='"+order_id+"'");
            orderingSetData.forEach(o->{
                // Lines with a null id are skipped, so only real product lines reach
                // orders_product.
                if (o.getId() != null) {

                    float price = round(o.getPrice(), 2);
                    // pricecl is the per-unit price derived from the line total; for sum "10.5"
                    // and count "3" it is round(3.5, 2) = 3.5. count and order_id must parse as
                    // integers, and NumberFormatException is not caught here.
                    float pricecl = round(Float.parseFloat(o.getSum()) / Integer.parseInt(o.getCount()), 2);
                    Orders_product ordersProduct = new Orders_product(Integer.parseInt(order_id), o.getId(), Integer.parseInt(o.getCount()), String.valueOf(price), "RESERV", pricecl);
                    session.save(ordersProduct);
                }
            });
            // Every packing entry is saved, with no id check, tied to the same order id.
            packingInOrderData.forEach(fasovka -> {
                Order_fasovka order_fasovka = new Order_fasovka(Integer.parseInt(order_id), fasovka.getId_product(),fasovka.getKratno(),fasovka.getKol(),"RESERV","price_zakaz");
                session.save(order_fasovka);
            });
            // Hibernate saves made in both loops reach the database with this commit; a
            // SQLException anywhere above triggers rollback instead.
            session.getTransaction().commit();
        } catch (SQLException e) {
            e.printStackTrace();
            rollback();
        }
    }
    /**
     * Builds the order table for one order: its saved product lines joined with product details
     * and, when the order has a guid, merged with shipment status rows.
     */
    public List<OrderingSet> getOrders_product(Orders order) {
        session.beginTransaction();
        // Order line rows are loaded through the Session; the order id is spliced into the HQL as
        // a quoted string.
        List<Orders_product> stat = session.createQuery("FROM Orders_product where order_id='"+order.getId()+"'").list();
        session.getTransaction().commit();

        List<OrderingSet> orderingSet = new ArrayList<>();
        Map<String,Orders_product> orders_productMap = new HashMap<>();
        //Если гуид не пуст, то проверяем был ли ответ от сервера
        //Если был то добавляем в таблицу дополнительные значения
        List<StatusOfShipment> statusOfShipments = null;
        // A null or empty guid skips the shipment status lookup entirely, and statusOfShipments
        // stays null.
        if (order.getGuid() != null && !order.getGuid().equals("")) {
            statusOfShipments = getStatusOfShipment(order.getGuid());
        }

        //Строим маску для запроса
        String ids = "";
        // Product ids are joined with quote-comma-quote separators so the outer quotes added in
        // the query complete the list; ids A and B give "A' , 'B", read as in ('A' , 'B').
        for (Iterator<Orders_product> it = stat.iterator(); it.hasNext(); ) {
            Orders_product orders_product = it.next();
            // The map lets each products row found later be matched back to its order line by
            // product id.
            orders_productMap.put(orders_product.getProduct_id(),orders_product);
            ids += orders_product.getProduct_id();
            if (it.hasNext()) ids+="' , '";
        }

        //Если у нас есть данные о товарах в зависимости от ответа сервера
        if (statusOfShipments!=null && statusOfShipments.size()>0) {
            //Если пришли данные о такой позиции, которой даже не было при заказе,
            // то формируем ее искусствено для выбоки из БД
            for (Iterator<StatusOfShipment> its = statusOfShipments.iterator(); its.hasNext(); ) {
                StatusOfShipment status = its.next();
                // A shipped product that was never ordered gets a placeholder line with quantity 0
                // and price "0", so it still appears in the table with its shipment figures.
                if (!orders_productMap.keySet().contains(status.getProduct_id())) {
                    // The separator is added before the new id; if the order had no lines, the
                    // list starts with an empty string, which matches no product.
                    ids += "' , '";
                    Orders_product orders_product = new Orders_product(order.getId(),status.getProduct_id(),0, "0","RESERV",0);
                    orders_productMap.put(status.getProduct_id(),orders_product);
                    ids += orders_product.getProduct_id();
                }
            }
        }

        Statement statment = null;
        try {
            statment = conn.createStatement();
            // Products whose id is not in the products table produce no row, so their order lines
            // drop out of the result.
            ResultSet resSet = statment.executeQuery("select * from products where id in ('" + ids + "')");
            while (resSet.next()) {
                Orders_product orders_product = orders_productMap.get(resSet.getString("id"));
                orderingSet.add(new OrderingSet(
                        resSet.getString("id"),
                        resSet.getString("code"),
                        resSet.getString("article"),
                        resSet.getString("name"),
                        resSet.getString("manufacturer"),
                        resSet.getString("unit"),
                        Integer.parseInt(orders_product.getKolvo()),
                        round(Float.parseFloat(resSet.getString("price") == null ? "0" : resSet.getString("price")) / 3, 2),
                        round(Float.parseFloat(orders_product.getPrice_zakaz()), 2),
                        String.valueOf(round(Integer.parseInt(orders_product.getKolvo()) * Float.parseFloat(orders_product.getPrice_zakaz()), 2))));
            }
            if (statusOfShipments != null && statusOfShipments.size() > 0) {
                // Indexing statuses by product id lets each OrderingSet pick up its matching
                // status; if several statuses share a product id, the last one wins.
                Map<String, StatusOfShipment> statusMap = new HashMap<>();
                statusOfShipments.forEach(e -> statusMap.put(e.getProduct_id(), e));
                orderingSet = orderingSet.stream().map(os -> {
                    try {
                        StatusOfShipment s = statusMap.get(os.getId());
                        os.setAccessCount(s.getAccessCount());
                        os.setAccessPrice(s.getAccessPrice());
                        os.setShipped(s.getShipped());
                        os.setShips(s.getShips());
                        os.setOrderManuf(s.getOrderManuf());
                        os.setDateManuf(s.getDateManuf());
                    } catch (NullPointerException e) {
                    }
                    return os;
                }).collect(Collectors.toList());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return orderingSet;
    }
    /**
     * Returns every order of one client through the Session, with the client id spliced into the
     * HQL.
     */
    public List<Orders> getOrders(String id_client) {
        session.beginTransaction();
        List<Orders> stat = session.createQuery("FROM Orders where client='"+id_client+"'").list();
        session.getTransaction().commit();
        return stat;
    }
    public List<Mission> getMission() {
        session.beginTransaction();
        // Selects missions whose status is 0 or null and that either have a non-empty result or
        // are canceled; updateStatusMission sets status 1, which drops them from this list.
        List<Mission> stat = session.createQuery("FROM Mission where (status = 0 or status is null) and (result <> '' and result is not null or canceled=1)").list();
        session.getTransaction().commit();
        return stat;
    }
    public List<Comments> getComments(String client_id,String product_id) {
        session.beginTransaction();
        // Comments for one client and product pair, both ids spliced into the HQL as quoted
        // strings.
        List<Comments> stat = session.createQuery("FROM Comments where cid = '"+client_id+"' and tid = '"+product_id+"'").list();
        session.getTransaction().commit();
        return stat;
    }
    public List<Comments> getComments() {
        session.beginTransaction();
        // Only comments with send 0; updateStatusComments sets send 1, so each comment appears
        // here until it has been marked.
        List<Comments> stat = session.createQuery("FROM Comments where send=0").list();
        session.getTransaction().commit();
        return stat;
    }
    /**
     * Packing variants for one product, read through JDBC with the id spliced into the SQL.
     */
    public List<Fasovka> getFasovka(String id_product) {
        List<Fasovka> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resultSet = statment.
                    executeQuery("select * FROM Fasovka where id_product='"+id_product+"'" );
            while (resultSet.next()) {
                stat.add(new Fasovka(
                        resultSet.getInt("id"),
                        resultSet.getString("id_product"),
                        resultSet.getInt("kol"),
                        resultSet.getString("kratno")
                ));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * Documents of one client; getAllDocuments returns the same columns without the client filter.
     */
    public List<Documents> getDocuments(String cid) {
        List<Documents> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resultSet = statment.
                    executeQuery("select * FROM documents where cid='"+cid+"'" );
            while (resultSet.next()) {
                stat.add(new Documents(
                        resultSet.getInt("id"),
                        resultSet.getString("cid"),
                        resultSet.getString("oprt"),
                        resultSet.getFloat("sum"),
                        resultSet.getString("date")
                ));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * Transit entries for one product, each with its quantity and date string.
     */
    public List<Transit> getTransit(String id_product) {
        List<Transit> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resultSet = statment.
                    executeQuery("select * FROM transit where id_product='"+id_product+"'" );
            while (resultSet.next()) {
                stat.add(new Transit(
                        resultSet.getInt("id"),
                        resultSet.getString("id_product"),
                        resultSet.getInt("kol"),
                        resultSet.getString("dat")
                ));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * alter chooses the source table: Etimartclass columns are aliased to the Groups column names
     * with zero counts, so one mapping serves both.
     */
    public List<Groups> getGroups(boolean alter) {
        List<Groups> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.
                    executeQuery(alter?"select ARTCLASSID as id,ARTGROUPID as parent_id,ARCLASSDESC as name,0 as hitsCount,0 as actionsCount,0 as newsCount FROM Etimartclass":"select * FROM Groups" );
            while (resSet.next()) {
                stat.add(new Groups(
                        Security.decrypt(resSet.getString("id")),
                        Security.decrypt(resSet.getString("parent_id")),
                        Security.decrypt(resSet.getString("name")),
                        resSet.getInt("hitsCount"),
                        resSet.getInt("actionsCount"),
                        resSet.getInt("newsCount")
                ));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Only the Groups table result is sorted, by name with String.compareTo, which is
        // case-sensitive; the Etimartclass list keeps the database row order.
        if (!alter) {
            Collections.sort(stat, new Comparator<Groups>() {
                @Override
                public int compare(Groups o1, Groups o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }
        return  stat;
    }
    public List<Facecontact> getFaceContact() {
        session.beginTransaction();
        List<Facecontact> stat = session.createQuery("FROM Facecontact").list();
        session.getTransaction().commit();
        return stat;
    }
    /**
     * Delivery points of one client, each with its address, schedule and contact face id as
     * stored.
     */
    public List<Pointdelivery> getPointDelivery(String id_client) {
        List<Pointdelivery> stat = new ArrayList<>();
        Statement statment = null;
        try {
            statment = conn.createStatement();
            String query = "select p.* from pointdelivery p where id_client='"+id_client+"'";
            ResultSet resSet = statment.executeQuery(query);
            while (resSet.next()) {
                stat.add(new Pointdelivery(
                        resSet.getInt("id"),
                        resSet.getString("id_client"),
                        resSet.getString("name"),
                        resSet.getString("adress"),
                        resSet.getString("grafic"),
                        resSet.getString("contactface_id")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<Soglasheniya> getSoglasheniya(String client_id) {
        List<Soglasheniya> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.
                    executeQuery("select s.* from soglasheniya s join clientsogl c on (s.guid=c.id_sogl) join client cl on (c.id_client=cl.id) where cl.id = '" + client_id + "'");
            while (resSet.next()) {
                stat.add(new Soglasheniya(
                        resSet.getInt("id"),
                        resSet.getString("nal"),
                        resSet.getString("nds"),
                        resSet.getString("delay"),
                        resSet.getString("guid"),
                        resSet.getString("tguid"),
                        resSet.getString("name")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    /**
     * Returns product query text without running it, using the same filters as getProducts but
     * with no stars join, synonyms or LIMIT; the caller executes or extends it.
     */
    public String getQueryForGeneratePrice(String group_id,int LimitRow,boolean inStockSwitch,String code,String[] articles,String[] names,
                                        boolean root, boolean newSwitchSelected, boolean actionSwitchSelected, boolean hitSwitchSelected, boolean holdSwitchSelected){
        String query = "select p.* from products p ";
        // group_id sits inside a quoted in list, so a value such as "g1','g2" selects both groups;
        // root drops the group filter, and where 1 lets every later clause start with and.
        if (!root) query+="where p.group_id in ('"+group_id+"') ";
        else query+="where 1 ";
        if (inStockSwitch) query+="and (p.kolvo_nal <> 0 or p.kolvo_beznal <> 0 or  p.transit <> 0) ";
        // Here hold means hold is not null; getProducts reads the same switch as star>0 instead.
        if (holdSwitchSelected) query+="and p.hold is not null ";
        // Code filtering is skipped for the literal "код" or an empty string; the comparison is
        // exact, so other spellings of that literal are searched for, and a null code throws
        // NullPointerException.
        if (!(code.equals("код") || (code.equals("") || code.isEmpty())))
            query += "and LOWER (p.code) like ('%" + code.replace("'", "''") + "%') ";


        if (articles.length>0) {
            // Each article term adds its own and clause, so all terms must occur; single quotes
            // are doubled so the term stays inside the SQL literal.
            for (String art : articles) {
                if (!art.equals("артикул"))
                    query += "and LOWER (p.article) like '%" + art.replace("'", "''") + "%' ";
            }
        }
        if (names.length>0) {
            // Name terms are lowercased in Java and matched against lowername, while code and
            // article terms are matched as given against the lowered column.
            for (String name : names) {
                if (!name.equals("наименование"))
                    query += "and LOWER (p.lowername) like '%" + name.toLowerCase().replace("'", "''") + "%' ";
            }
        }
        // Each switch demands one hit value, so turning on two of them at once leaves no row that
        // can match.
        if (newSwitchSelected) query+="and p.hit=2 ";
        if (actionSwitchSelected) query+="and p.hit=3 ";
        if (hitSwitchSelected) query+="and p.hit=1 ";
        return query;
    }
    /**
     * groups_id is spliced inside a quoted in list, so it can name one group or several joined by
     * quote-comma-quote.
     */
    public List<Groups> getGroups(String groups_id) {
        List<Groups> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            String query = "select p.* from groups p where p.id in ('"+groups_id+"') ";
            ResultSet resultSet = statment.executeQuery(query);
            while (resultSet.next()) {
                stat.add(new Groups(
                        Security.decrypt(resultSet.getString("id")),
                        Security.decrypt(resultSet.getString("parent_id")),
                        Security.decrypt(resultSet.getString("name")),
                        resultSet.getInt("hitsCount"),
                        resultSet.getInt("actionsCount"),
                        resultSet.getInt("newsCount")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * Builds and runs the catalogue search for the product table: group or class filter, brand,
     * stock, starred, code, article, name with synonyms and hit flags, capped at LimitRow rows.
     */
    public List<Products> getProducts(String group_id,int LimitRow,boolean inStockSwitch,String code,String[] articles,String[] names,
                                      boolean root, boolean newSwitchSelected, boolean actionSwitchSelected, boolean hitSwitchSelected, boolean holdSwitchSelected, boolean alterGroupSwitchSelected, Brands brands) {
        List<Products> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // price_round is p.price divided by 3 and rounded to two places in SQL, and it becomes
            // the Products price; star is 1 when the product has a stars row.
            String query = "select p.*, CASE WHEN s.id_product IS NOT NULL THEN 1 ELSE 0 END AS star, round(p.price/3,2) as price_round from products p left join stars s on s.id_product=p.id ";
            if (!root) {
                String table = "";
                // With the alternative grouping on, group_id is compared against classid instead
                // of group_id; either way it may hold several ids joined by quote-comma-quote.
                if (alterGroupSwitchSelected)
                    table = "p.classid";
                else
                    table = "p.group_id";
                query += "where " + table + " in ('" + group_id + "') ";
            }else query+="where 1 ";
            // The brand filter applies only with the alternative grouping and a chosen brand whose
            // name is not the literal "Все"; the id is spliced unquoted.
            if (alterGroupSwitchSelected && brands!=null && !brands.getName().equals("Все")) query+="and brand="+brands.getId()+" ";
            if (inStockSwitch) query += "and (p.kolvo_nal <> 0 or p.kolvo_beznal <> 0 or  p.transit <> 0) ";
            // Here the hold switch keeps only starred products, through the star column computed
            // above.
            if (holdSwitchSelected) query += "and star>0 ";
            // Unlike getQueryForGeneratePrice, the skip literal here is "Код" and for articles
            // "АРТИКУЛ"; each is compared exactly with equals.
            if (!(code.equals("Код") || (code.equals("") || code.isEmpty())))
                query += "and LOWER (p.code) like ('%" + code.replace("'", "''") + "%') ";
            if (articles.length>0) {
                for (String art : articles) {
                    if (!art.equals("АРТИКУЛ"))
                        query += "and LOWER (p.article) like '%" + art.replace("'", "''") + "%' ";
                }
            }
            if (names.length > 0) {
                for (String name : names) {
                    if (!name.equals("наименование")) {
                        // Each name term is expanded with its synonyms, looked up by the term
                        // exactly as typed, before it is lowercased for LIKE.
                        List<Synonym> synonyms = getSynonym(name);
                        if (synonyms.size() == 0) {
                            query += "and LOWER (p.lowername) like '%" + name.toLowerCase().replace("'", "''") + "%' ";
                        } else {
                            // With synonyms, the term becomes one parenthesised or group, so any
                            // of the words may match; if synonym rows (bolt, screw) and (fastener,
                            // screw) share swap screw, term bolt gives bolt or bolt or fastener or
                            // screw.
                            query += "and ";
                            query += "(";
                            query += "LOWER (p.lowername) like '%" + name.toLowerCase().replace("'", "''") + "%' ";
                            for (Synonym synonym : synonyms) {
                                query += "or LOWER (p.lowername) like '%" + synonym.getWord().toLowerCase().replace("'", "''") + "%' ";
                            }
                            // Only the first row's swap is added, so when a word belongs to
                            // several swap groups, the other swaps themselves are not searched,
                            // though every word in those groups is still added by the loop above.
                            query += "or LOWER (p.lowername) like '%" + synonyms.get(0).getSwap().toLowerCase().replace("'", "''") + "%' ";
                            query += ") ";
                        }
                    }
                }
            }

            if (newSwitchSelected) query+="and p.hit=2 ";
            if (actionSwitchSelected) query+="and p.hit=3 ";
            if (hitSwitchSelected) query+="and p.hit=1 ";
            // LimitRow is appended as-is; the whole query is logged before it runs, and the query
            // and row-mapping times are logged separately.
            query+="LIMIT " + LimitRow;
            log.info(query);
            long startTime = System.currentTimeMillis();
            ResultSet resSet = statment.executeQuery(query);
            log.info("ExecuteQuery: " +(System.currentTimeMillis()-startTime)+ " ms");
            startTime = System.currentTimeMillis();
            while (resSet.next()) {
                // The Products constructor receives price_round, not the raw price, so prices here
                // are already divided by 3 and rounded.
                stat.add(new Products(
                        resSet.getString("id"),
                        resSet.getString("code"),
                        resSet.getString("article"),
                        resSet.getString("name"),
                        resSet.getString("description"),
                        resSet.getString("features"),
                        resSet.getString("manufacturer"),
                        resSet.getInt("kolvo_nal"),
                        resSet.getInt("kolvo_beznal"),
                        resSet.getFloat("price_round"),
                        resSet.getFloat("pricecl"),
                        resSet.getFloat("pricemrc"),
                        resSet.getString("group_id"),
                        resSet.getString("price_groupe_id"),
                        resSet.getInt("transit"),
                        resSet.getInt("hit"),
                        resSet.getFloat("sale"),
                        resSet.getInt("comment"),
                        resSet.getInt("hold"),
                        resSet.getString("lowername"),
                        resSet.getInt("vendorstock"),
                        resSet.getString("unit"),
                        resSet.getString("pricedata"),
                        resSet.getInt("star"),
                        resSet.getString("classid"),
                        resSet.getInt("brand")
                        )
                );
            }
            resSet.close();
            statment.close();
            log.info("Adding products: " +(System.currentTimeMillis()-startTime)+ " ms");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * Returns every synonym row that shares a swap with the given word, including the word's own
     * row; a word absent from the table gives an empty list.
     */
    private List<Synonym> getSynonym(String name) {
        List<Synonym> stat = new ArrayList<>();
        try {
            String query = "select * from synonym\n" +
                    "where swap in \n" +
                    "(select swap from synonym where word = ?)";
            PreparedStatement statment = conn.prepareStatement(query);
            statment.setString(1, name);
            ResultSet resultSet = statment.executeQuery();
            while (resultSet.next()) {
                stat.add(new Synonym(resultSet.getString("word"),resultSet.getString("swap")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * Every client in the table, with status and balance, in database row order.
     */
    public List<Client> getClientList() {
        List<Client> stat = new ArrayList<>();
        Statement statment = null;
        try {
            statment = conn.createStatement();
            String query = "select p.* from client p ";
            ResultSet resSet = statment.executeQuery(query);
            while (resSet.next()) {
                stat.add(new Client(
                        resSet.getString("id"),
                        resSet.getString("tp_id"),
                        resSet.getString("workname"),
                        resSet.getString("urname"),
                        resSet.getString("innkpp"),
                        resSet.getString("address"),
                        resSet.getString("region"),
                        resSet.getString("tel"),
                        resSet.getString("email"),
                        resSet.getInt("status"),
                        resSet.getFloat("balance")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    /**
     * Shipment status rows for one order guid; getOrders_product merges them into its lines by
     * product id.
     */
    public List<StatusOfShipment> getStatusOfShipment(String guid) {
        List<StatusOfShipment> stat = new ArrayList<>();
        Statement statment = null;
        try {
            statment = conn.createStatement();
            String query = "select * from statusOfShipment where guid='"+guid+"'";
            ResultSet resSet = statment.executeQuery(query);
            while (resSet.next()) {
                stat.add(new StatusOfShipment(
                        resSet.getString("guid"),
                        resSet.getString("product_id"),
                        resSet.getInt("accessCount"),
                        resSet.getFloat("accessPrice"),
                        resSet.getInt("shipped"),
                        resSet.getInt("ships"),
                        resSet.getInt("orderManuf"),
                        resSet.getString("dateManuf")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }

    /**
     * Clients with at least one mission of any state; select distinct on cid keeps a client from
     * being listed once per mission.
     */
    public List<Client> getAllQuestClient() {
        List<Client> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select c.* from client c \n" +
                    "join (select distinct(cid)\n" +
                    "FROM Mission) m\n" +
                    "on m.cid = c.id");
            while (resSet.next()) {
                stat.add(new Client(
                        resSet.getString("id"),
                        resSet.getString("tp_id"),
                        resSet.getString("workname"),
                        resSet.getString("urname"),
                        resSet.getString("innkpp"),
                        resSet.getString("address"),
                        resSet.getString("region"),
                        resSet.getString("tel"),
                        resSet.getString("email"),
                        resSet.getInt("status"),
                        resSet.getFloat("balance")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * Narrower than getAllQuestClient: only clients with a mission that is still open, meaning
     * status 0 or null, no result and not canceled.
     */
    public List<Client> getOnlyQuestClient() {
        List<Client> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select c.* from client c \n" +
                    "join (select distinct(cid)\n" +
                    "FROM Mission where (status = 0 or status is null)\n" +
                    "and (result='' or result is null) \n" +
                    "and (canceled=0 or canceled is null)) m\n" +
                    "on m.cid = c.id");
            while (resSet.next()) {
                stat.add(new Client(
                        resSet.getString("id"),
                        resSet.getString("tp_id"),
                        resSet.getString("workname"),
                        resSet.getString("urname"),
                        resSet.getString("innkpp"),
                        resSet.getString("address"),
                        resSet.getString("region"),
                        resSet.getString("tel"),
                        resSet.getString("email"),
                        resSet.getInt("status"),
                        resSet.getFloat("balance")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    /**
     * Deletes the rows of each listed table in this order; the first SQLException skips every
     * delete after it, because there is one handler around the whole sequence.
     */
    public void truncateAll() {
        Statement statment = null;
        try {
            statment = conn.createStatement();
            statment.execute("delete from auth");
            statment.execute("delete from client");
            statment.execute("delete from clientgrp");
            statment.execute("delete from clientpgid");
            statment.execute("delete from clientsogl");
            statment.execute("delete from clienttid");
            statment.execute("delete from comments");
            statment.execute("delete from facecontact");
            statment.execute("delete from fasovka");
            statment.execute("delete from groups");
            statment.execute("delete from mission");
            statment.execute("delete from mpc");
            statment.execute("delete from mpcprice");
            statment.execute("delete from nomrc_products");
            statment.execute("delete from order_fasovka");
            statment.execute("delete from orders");
            statment.execute("delete from orders_product");
            statment.execute("delete from photopoint");
            statment.execute("delete from photoproduct");
            statment.execute("delete from pointdelivery");
            statment.execute("delete from price_grops");
            statment.execute("delete from products");
            statment.execute("delete from soglasheniya");
            statment.execute("delete from spec_price");
            // Emptying sqlite_sequence resets every AUTOINCREMENT counter, so ids in the emptied
            // tables start again from 1.
            statment.execute("delete from sqlite_sequence");
            statment.execute("delete from tempskidka");
            statment.execute("delete from transit");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Saves one Auth row through the Session in its own transaction.
     */
    public void insertAuth(Auth auth) {
        session.beginTransaction();
        session.save(auth);
        session.getTransaction().commit();
    }
    public List<Auth> getAuthList() {
        List<Auth> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select\n" +
                    "*\n" +
                    "from auth");
            while (resSet.next()) {
                // role, uid and hexstring are passed through Security.decrypt; the other columns
                // are returned as stored.
                stat.add(new Auth(
                        resSet.getInt("id"),
                        resSet.getString("name"),
                        resSet.getString("login"),
                        resSet.getString("pass"),
                        resSet.getString("gorod"),
                        resSet.getInt("status"),
                        Security.decrypt(resSet.getString("role")),
                        resSet.getTimestamp("dat_block"),
                        Security.decrypt(resSet.getString("uid")),
                        resSet.getString("last_sinc"),
                        resSet.getString("mac"),
                        resSet.getString("computer_name"),
                        Security.decrypt(resSet.getString("hexstring")),
                        resSet.getString("version"),
                        resSet.getString("dbversion"),
                        resSet.getString("osversion"),
                        resSet.getString("last_sinc_catalog")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    public void updateLastSincAuth(Auth accessUser) {
        // java.sql.Date.toString gives the yyyy-mm-dd form, so only the day is recorded, not the
        // time.
        Date date = new Date(System.currentTimeMillis());
        try {
            Statement statment = conn.createStatement();
            // The uid is passed through Security.encrypt before matching, because the column holds
            // it in the form getAuthList decrypts.
            statment.execute("UPDATE auth SET last_sinc='" + date.toString() + "' where uid='" + Security.encrypt(accessUser.getUid()) + "'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void updateLastSincCatalog(Auth accessUser) {
        Date date = new Date(System.currentTimeMillis());
        try {
            Statement statment = conn.createStatement();
            // Same as updateLastSincAuth but writes last_sinc_catalog, so catalogue syncs and
            // general syncs are tracked apart.
            statment.execute("UPDATE auth SET last_sinc_catalog='" + date.toString() + "' where uid='" + Security.encrypt(accessUser.getUid()) + "'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public List<Mission> getMission(String id_client) {
        session.beginTransaction();
        // Every mission of one client, whatever its status, through the Session.
        List<Mission> stat = session.createQuery("FROM Mission where cid = '"+id_client+"'").list();
        session.getTransaction().commit();
        return stat;
    }
    /**
     * Inserts the client's group discounts as select statements joined by union, sent in batches
     * so each SQL statement stays bounded; every row uses ClientsController.selectedClient, which
     * must be set.
     */
    public void insertClientgrp(Map<String,Object[]> map) {
        // insert into clientgrp(id_client, gid, skidka, pid)
        //' select 'id_client', 'gid', skidka, 'pid'
        // union
        // select 'id_client', 'gid', skidka, 'pid'
        String formatString = " select '%s','%s',%s,'%s'";
        String query = "insert into clientgrp(id_client, gid, skidka, pid)";
        boolean firstString = true;
        int breakValue = 0;
        int counter = 0;
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (!firstString)
                query += " union";
            firstString = false;
            // Each map value must be an Object array of Float discount, TreeItem whose value is a
            // Groups, and pid; other types throw ClassCastException.
            String flt = Float.toString((Float) map.get(key)[0]);
            query += String.format(formatString, ClientsController.selectedClient.getId(), ((Groups) ((TreeItem) map.get(key)[1]).getValue()).getId(), flt, map.get(key)[2]);
            log.info("Name: "+((Groups) ((TreeItem) map.get(key)[1]).getValue()).getName()+"        |        Sale: "+map.get(key)[0]);
            // status is the batch number of the entry just appended: counter 0 to 449 give 0, and
            // counter 450 gives 1, which triggers the first flush.
            int status = (int)Math.floor((float)counter/450);
            counter++;
            // The first flush sends entries 1 to 451, since the 451st is appended before the
            // check; later flushes fall on counters 900, 1350 and so on, each sending 450 entries.
            if (status > breakValue) {
                log.info("BreakPoint: "+Integer.toString(status));
                breakValue = status;

                try {
                    log.info(query);
                    // A failed batch is only printed; later batches are still built and sent.
                    conn.createStatement().execute(query);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // After a flush the query restarts from the insert header, and firstString stops a
                // leading union on the next entry.
                query = "insert into clientgrp(id_client, gid, skidka, pid)";
                firstString = true;
            }
        }
        try {
            log.info(query);
            // Whatever entries are left after the last flush are sent here.
            conn.createStatement().execute(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Temporary discounts of one client read as stored, without the division getTmpSale applies.
     */
    public List<Tempskidka> getTempskidka(String id_client) {
        List<Tempskidka> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from tempskidka where id_client = '"+id_client+"'");
            while (resSet.next()) {
                stat.add(new Tempskidka(
                        resSet.getInt("id"),
                        resSet.getString("id_client"),
                        resSet.getString("gid"),
                        resSet.getFloat("skidka"),
                        resSet.getString("pid")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<TmpSale> getTmpSale(String id_client) {
        List<TmpSale> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // skidka is divided by 3 in SQL and read as a string; gid and pid are kept for the
            // per-row lookup below.
            ResultSet resSet = statment.executeQuery("select\n" +
            "t.gid,\n" +
            "t.skidka/3 as skidka, \n" +
            "t.pid \n" +
            "from tempskidka t\n" +
            "where t.id_client = '"+id_client+"'");
            while (resSet.next()) {
                try (Statement lookup = conn.createStatement()) { // closed, or its open read keeps other connections from writing
                    // gid is encrypted so it matches the form of groups.id; with no such group,
                    // the name passed to TmpSale is null.
                    ResultSet group = lookup.executeQuery("select name from groups where id = '" + Security.encrypt(resSet.getString("gid")) + "'");
                    stat.add(new TmpSale(
                            group.next() ? group.getString("name") : null,
                            resSet.getString("skidka"),
                            resSet.getString("pid")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<Clientpgid> getClientpgid(String id_client) {
        List<Clientpgid> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // The left join keeps discounts whose price group is missing, with a null name.
            ResultSet resSet = statment.executeQuery("select\n" +
                    "p.name, \n" +
                    "c.skidka, \n" +
                    "c.pid from clientpgid c\n" +
                    "left join price_grops p on (p.id = c.pgid)\n" +
                    "where c.id_client = '"+id_client+"'");
            while (resSet.next()) {
                stat.add(new Clientpgid(
                        resSet.getString("name"),
                        resSet.getFloat("skidka"),
                        resSet.getString("pid")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<Clienttid> getClienttid(String id_client) {
        List<Clienttid> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // Product columns come from a left join, so a discount whose product is gone still
            // appears with null code, article and name.
            ResultSet resSet = statment.executeQuery("select\n" +
                    "p.code, \n" +
                    "p.article,\n"+
                    "p.name,\n"+
                    "c.skidka, \n" +
                    "c.pid from clienttid c\n" +
                    "left join products p on (p.id = c.tid)\n" +
                    "where c.id_client = '"+id_client+"'");
            while (resSet.next()) {
                stat.add(new Clienttid(
                        resSet.getString("code"),
                        resSet.getString("article"),
                        resSet.getString("name"),
                        resSet.getFloat("skidka"),
                        resSet.getString("pid")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<Mpc> getMpc(String id_client) {
        List<Mpc> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // MPC discounts of one client, labelled by price group name, null when the group is
            // missing.
            ResultSet resSet = statment.executeQuery("select\n" +
                    "g.name,\n" +
                    "m.discount\n" +
                    "from mpc m\n" +
                    "left join price_grops g on (m.id_groups = g.id)\n" +
                    "where m.cid = '"+id_client+"'");
            while (resSet.next()) {
                stat.add(new Mpc(
                        resSet.getString("name"),
                        resSet.getString("discount")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    /**
     * The name is passed through Security.decrypt here, while getPricetypeAll returns names as
     * stored.
     */
    public List<Pricetype> getPricetype(String pid) {
        List<Pricetype> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select\n" +
                    " * \n" +
                    "from pricetype \n" +
                    "where id = '"+pid+"'");
            while (resSet.next()) {
                stat.add(new Pricetype(
                        resSet.getString("id"),
                        Security.decrypt(resSet.getString("name"))
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<Pricetype> getPricetypeAll() {
        List<Pricetype> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select\n" +
                    " * \n" +
                    "from pricetype");
            while (resSet.next()) {
                stat.add(new Pricetype(
                        resSet.getString("id"),
                        resSet.getString("name")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    /**
     * Same query shape as getMpc, but filtered on the fixed cid literal in the SQL instead of a
     * client id.
     */
    public List<Mpc> getMpcPublic() {
        List<Mpc> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select\n" +
                    "g.name,\n" +
                    "m.discount\n" +
                    "from mpc m\n" +
                    "left join price_grops g on (m.id_groups = g.id)\n" +
                    "where m.cid = '00000000-0000-0000-0000-000000000000'");
            while (resSet.next()) {
                stat.add(new Mpc(
                        resSet.getString("name"),
                        resSet.getString("discount")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }

    public List<Nomrc_products> getNomrc_products() {
        List<Nomrc_products> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // The left join keeps rows whose product is missing, giving a null name beside the mrc
            // value.
            ResultSet resSet = statment.executeQuery("select \n" +
                    "p.name,\n" +
                    "n.mrc\n" +
                    "from nomrc_products n\n" +
                    "left join products p on (p.id=n.id_product)");
            while (resSet.next()) {
                stat.add(new Nomrc_products(
                        resSet.getInt("mrc"),
                        resSet.getString("name")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    /**
     * Empties one table and removes its sqlite_sequence row, so that table's AUTOINCREMENT ids
     * restart from 1; the table name is spliced into both statements.
     */
    public void truncat(String table) {
        Statement statment = null;
        try {
            statment = conn.createStatement();
            String query = "delete from " + table;
            statment.execute(query);
            statment.execute("delete from sqlite_sequence where name='" + table + "'");
            log.info(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds half up to scale decimals: 3.456 gives tmp 345.6, whose fraction 0.6 adds 1 before
     * truncation, so 346 / 100 = 3.46, while 3.454 gives 3.45. Negative values are cut toward zero
     * (-3.456 gives -3.45), and scale 0 or 1 both use pow 10.
     */
    private float round(double number, int scale) {
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        double tmp = number * pow;
        return (float) (int) ((tmp - (int) tmp) >= 0.5 ? tmp + 1 : tmp) / pow;
    }
    //order
    public void saveOrder(String status, ObservableList<OrderingSet> orderingSetData,ObservableList<Fasovka> packingInOrderData, String id_client, String sogl_id, float sum, String tochka_id, String comments, String specification) {
        // Creates a new order dated today with its product and packing lines in one Session
        // transaction; the status label maps to codes exactly as in editOrder.
        String stat = "";
        switch (status) {
            case "Предзаказ":
                stat = "1";
                break;
            case "К отправке":
                stat = "2";
                break;
            case "Отправлен":
                stat = "3";
                break;
        }
        // The order date is stored as the yyyy-mm-dd string from java.sql.Date.toString.
        Date data = new Date(System.currentTimeMillis());
        Orders ord = new Orders(id_client,data.toString(),sogl_id,sum,tochka_id,stat,comments,"",specification);
        try {
            Statement statment = conn.createStatement();

                session.beginTransaction();
                // session.save assigns the generated id to ord, which is what makes ord.getId()
                // below return the new order id.
                session.save(ord);
                String query = "SELECT MAX(id) AS max_id FROM orders";
                ResultSet resultSet = statment.executeQuery(query);
                int order_id = 0;
                while (resultSet.next()) {
                    order_id = resultSet.getInt("max_id");
                }
                // The product and packing lines are tied to the id Hibernate assigned to the saved
                // order.
                order_id = ord.getId();
            // The copy is needed because the lambdas below can only capture effectively final
            // locals.
            int finalOrder_id = order_id;
            orderingSetData.forEach(o->{
                // As in editOrder, lines with a null id are skipped, and the unit price is the
                // line sum divided by the count, rounded to two places.
                if (o.getId() != null) {
                    float price = round(o.getPrice(), 2);
                    float pricecl = round(Float.parseFloat(o.getSum()) / Integer.parseInt(o.getCount()), 2);
                    Orders_product ordersProduct = new Orders_product(finalOrder_id, o.getId(), Integer.parseInt(o.getCount()), String.valueOf(price), "RESERV", pricecl);
                    session.save(ordersProduct);
                }
            });
            packingInOrderData.forEach(fasovka -> {
                Order_fasovka order_fasovka = new Order_fasovka(finalOrder_id, fasovka.getId_product(),fasovka.getKratno(),fasovka.getKol(),"RESERV","price_zakaz");
                session.save(order_fasovka);
            });
            // Order, lines and packing rows are committed together; on SQLException the
            // transaction is rolled back.
            session.getTransaction().commit();
        } catch (SQLException e) {
            e.printStackTrace();
            rollback();
        }
    }
    public List<Order_fasovka> getOrder_fasovka(String order_id) {
        session.beginTransaction();
        // Packing rows of one order; order_id is compared as a quoted string in the HQL.
        List<Order_fasovka> stat = session.createQuery("FROM Order_fasovka where order_id='"+order_id+"'").list();
        session.getTransaction().commit();
        return stat;
    }
    public List<Information> getInformation(String id) {
        List<Information> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // Information text stored under one id, normally zero or one row.
            ResultSet resSet = statment.executeQuery("select * from information where id = '"+id+"'");
            while (resSet.next()) {
                stat.add(new Information(
                        resSet.getString("id"),
                        resSet.getString("text")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<Orders> getOrdersToSend() {
        session.beginTransaction();
        // Orders with status code "2", the code both save paths give the "К отправке" label;
        // setGUIDtoOrder moves an order to "3", which takes it off this list.
        List<Orders> stat = session.createQuery("FROM Orders where status='2'").list();
        session.getTransaction().commit();
        return stat;
    }
    public void setGUIDtoOrder(String id, String guid) {
        session.beginTransaction();
        try {
            Statement statment = conn.createStatement();
            // guid and status "3" are written in one statement, so an order gets its guid and
            // leaves getOrdersToSend together.
            statment.execute("UPDATE orders SET guid='"+guid+"', status='3' where id='"+id+"'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed update is only printed and the transaction is still committed; flush and clear
        // make later Session reads see the JDBC change.
        session.flush();
        session.clear();
        session.getTransaction().commit();
    }
    /**
     * Groups photo rows by product id; each list keeps the database row order, and a product with
     * no photos has no key at all rather than an empty list.
     */
    public Map<String,List<PhotoProduct>> getPhotoProduct() {
        Map<String, List<PhotoProduct>> map = new HashMap<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from PhotoProduct");
            while (resSet.next()) {
                PhotoProduct photoProduct = new PhotoProduct();
                photoProduct.setId(resSet.getInt("id"));
                photoProduct.setId_product(resSet.getString("id_product"));
                photoProduct.setPhoto(resSet.getString("photo"));
                if (map.get(photoProduct.getId_product()) == null) {
                    List<PhotoProduct> list = new ArrayList<>();
                    list.add(photoProduct);
                    map.put(photoProduct.getId_product(),list);
                } else {
                    map.get(photoProduct.getId_product()).add(photoProduct);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }
    public void updateObj(Object object) {
        session.beginTransaction();
        // session.update makes the passed object persistent again in the shared Session, and its
        // state is written on commit.
        session.update(object);
        session.getTransaction().commit();
    }
    public void insertComment(Comments comment) {
        session.beginTransaction();
        session.save(comment);
        session.getTransaction().commit();
    }
    /**
     * Stores a text report for a mission; the result is bound as a parameter, so any text is
     * accepted.
     */
    public void updateReportInMission(int id, String result) {
        try {
            PreparedStatement statment = conn.prepareStatement("UPDATE mission SET result=? where id=?");
            statment.setString(1, result);
            statment.setInt(2, id);
            statment.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets only the canceled flag; getMission then picks up the mission when canceled is 1 and
     * status is still 0 or null.
     */
    public void updateReportInMission(int id, int canceled) {
        try {
            Statement statment = conn.createStatement();
            statment.execute("UPDATE mission SET canceled="+canceled+" where id='"+id+"'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void updateStatusComments(List<Comments> comments) {
        // Each comment is updated with its own statement, so a failure on one is printed and the
        // rest are still marked sent.
        for (Comments com : comments) {
            try {
                Statement statment = conn.createStatement();
                statment.execute("UPDATE comments SET send=1 where id='"+com.getId()+"'");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    public void updateStatusMission(List<Result> results) {
        // Marks each mission in results with status 1 separately, removing it from getMission; a
        // failure is printed and the loop goes on.
        for (Result res : results) {
            try {
                Statement statment = conn.createStatement();
                statment.execute("UPDATE mission SET status=1 where id='"+res.getId()+"'");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Recomputes pricemrc for every product for one client without touching pricecl or sale;
     * updateProducts computes the same column with spec_price joined on pl.sid instead of pl.cid.
     */
    public void resetMRC(String selectedClient) {
        try {
            TimerSQL timer = new TimerSQL();
            Statement statment = conn.createStatement();
            // Order of precedence: nomrc_products.mrc, then spec_price.price divided by 3, then
            // price/3 less the discount percent, the discount taken from the client's mpc row,
            // then the mpc row under the fixed cid literal, then 100. Price 300 with client
            // discount 30 gives 100 - 100*10/100 = 90, stored as 4.4*90 = 396.
            String salesQuery = "UPDATE products SET pricemrc = 4.4*(select round(ifnull(nm.mrc,ifnull(sp.price/3, p.price/3 - p.price/3*ifnull(m.discount/3, ifnull(ma.discount/3,100))/100)),2) " +
                    "as pricemrc from products p left join price_level pl on (pl.pgid=p.price_groupe_id and pl.cid='" + selectedClient + "') " +
                    "left join spec_price sp on (sp.id_product = p.id and sp.cid = ifnull(pl.cid,'00000000-0000-0000-0000-000000000000')) left " +
                    "join nomrc_products nm on (nm.id_product = p.id) " +
                    "left join mpc m on (m.id_groups = p.price_groupe_id and m.cid = '" + selectedClient + "') " +
                    "left join mpc ma on (ma.id_groups = p.price_groupe_id and ma.cid = '00000000-0000-0000-0000-000000000000') " +
                    "where p.id = products.id)";
            // TimerSQL is given the query before it runs and finish after, so each statement's
            // duration is measured separately.
            timer.startSQL(salesQuery);
            statment.execute(salesQuery);
            timer.finish();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears every hold and comment flag set by updateProducts and, when resetMRC is true,
     * recomputes pricemrc for the given client.
     */
    public void resetProducts(String selectedClient,boolean resetMRC) {
        try {
            TimerSQL timer = new TimerSQL();
            Statement statment = conn.createStatement();
            // where hold is not null limits the update to rows that actually carry a flag.
            String holdQuery = "UPDATE products SET hold = null where hold is not null";
            timer.startSQL(holdQuery);
            statment.execute(holdQuery);
            timer.finish();
            String commentQuery = "UPDATE products SET comment = null where comment is not null";
            timer.startSQL(commentQuery);
            statment.execute(commentQuery);
            timer.finish();
            if (resetMRC)
                resetMRC(selectedClient);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies one client's data to the product table: hold and comment flags, then pricecl,
     * pricemrc and sale in a single update; resetProducts clears the flags, which this method only
     * ever sets to 1.
     */
    public void updateProducts(String selectedClient) {
        try {
            TimerSQL timer = new TimerSQL();
            Statement statment = conn.createStatement();
            // hold becomes 1 for products listed in hold_offer for this client; products not
            // listed keep whatever hold they already had.
            String holdQuery = "UPDATE products SET hold = 1 " +
                    "WHERE products.id in (SELECT tid FROM hold_offer WHERE hold_offer.cid = '" + selectedClient + "')";
            timer.startSQL(holdQuery);
            statment.execute(holdQuery);
            timer.finish();
            // comment becomes 1 for each product this client has at least one comment on.
            String commentQuery = "UPDATE products SET comment = 1 " +
                    "WHERE products.id in (SELECT DISTINCT tid FROM comments WHERE comments.cid = '" + selectedClient + "')";
            timer.startSQL(commentQuery);
            statment.execute(commentQuery);
            timer.finish();
            // pricecl is 4.4 times base/3 less the discount share rounded to cents; base is
            // prices.price when a prices row matches, else p.price. Discount precedence is
            // clienttid, then clientgrp, then clientpgid, each divided by 3, else 0: price 300
            // with tid skidka 30 gives 4.4*(100-10) = 396.
            String salesQuery = "UPDATE products " +
                    "SET pricecl = " +
                    " 4.4*(SELECT (ifnull(pr.price,p.price)/3 - " +
                    "round(ifnull(pr.price,p.price)/3*ifnull(tid.skidka/3,ifnull(grp.skidka/3,ifnull(pg.skidka/3,0)))/100,2)) " +
                    "as pricecl from products p " +
                    "left join clienttid tid on (tid.tid=p.id and tid.id_client = '" + selectedClient + "') " +
                    "left join clientgrp grp on (p.group_id = grp.gid) " +
                    "left join clientpgid pg on (pg.pgid=p.price_groupe_id and pg.id_client = '" + selectedClient + "') " +
                    "left join prices pr on(ifnull(ifnull(tid.pid, ifnull(grp.pid, pg.pid)), '00000000-0000-0000-0000-000000000000') <> '00000000-0000-0000-0000-000000000000' and ifnull(tid.pid, ifnull(grp.pid, pg.pid)) = pr.pid and p.id = pr.tid) " +
                    "where p.id = products.id), " +
                    "pricemrc =" +
                    " 4.4*(select round(ifnull(nm.mrc,ifnull(sp.price/3, p.price/3 - p.price/3*ifnull(m.discount/3, ifnull(ma.discount/3,100))/100)),2) " +
                    "as pricemrc from products p left join price_level pl on (pl.pgid=p.price_groupe_id and pl.cid='" + selectedClient + "') " +
                    "left join spec_price sp on (sp.id_product = p.id and sp.cid = ifnull(pl.sid,'00000000-0000-0000-0000-000000000000')) left " +
                    "join nomrc_products nm on (nm.id_product = p.id) " +
                    "left join mpc m on (m.id_groups = p.price_groupe_id and m.cid = '" + selectedClient + "') " +
                    "left join mpc ma on (ma.id_groups = p.price_groupe_id and ma.cid = '00000000-0000-0000-0000-000000000000') " +
                    "where p.id = products.id), " +
                    "sale = " +
                    "(SELECT ifnull(tid.skidka,ifnull(grp.skidka,ifnull(pg.skidka,0))) as sale from products p " +
                    "left join clienttid tid on (tid.tid=p.id and tid.id_client = '" + selectedClient + "') " +
                    "left join clientgrp grp on (p.group_id = grp.gid) " +
                    "left join clientpgid pg on (pg.pgid=p.price_groupe_id and pg.id_client = '" + selectedClient + "') " +
                    "where p.id = products.id)";
            timer.startSQL(salesQuery);
            statment.execute(salesQuery);
            timer.finish();
            statment.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Flags one product as commented, matching the flag updateProducts sets from the comments
     * table.
     */
    public void updateProductComment(String id) {
        try {
            Statement statment = conn.createStatement();
            statment.execute("UPDATE products SET comment = 1 where id = '"+id+"'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs any SQL text; failures are logged with the query and message and not thrown, so callers
     * cannot tell whether it worked.
     */
    public void updateDB(String query) {
        try {
            Statement statment = conn.createStatement();
            statment.execute(query);
        } catch (SQLException e) {
            log.error(query);
            log.error(e.getMessage());
        }
    }
    /**
     * Returns every version value in db_info, in row order.
     */
    public List<Db_info> info() {
        List<Db_info> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select version from db_info");
            while (resSet.next()) {
                stat.add(new Db_info(resSet.getString("version")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }
    public Products getProductById(String id) {
        List<Products> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // id is spliced inside a quoted in list, so quote-comma-quote separators would select
            // several rows, though only the first is returned.
            ResultSet resSet = statment.executeQuery(
                    "select p.*, CASE WHEN s.id_product IS NOT NULL THEN 1 ELSE 0 END AS star, round(p.price/3,2) as price_round from products p left join stars s on s.id_product=p.id where p.id in ('" + id + "')");
            while (resSet.next()) {
                stat.add(new Products(
                        resSet.getString("id"),
                        resSet.getString("code"),
                        resSet.getString("article"),
                        resSet.getString("name"),
                        resSet.getString("description"),
                        resSet.getString("features"),
                        resSet.getString("manufacturer"),
                        resSet.getInt("kolvo_nal"),
                        resSet.getInt("kolvo_beznal"),
                        resSet.getFloat("price") / 3.0F,
                        resSet.getFloat("pricecl"),
                        resSet.getFloat("pricemrc"),
                        resSet.getString("group_id"),
                        resSet.getString("price_groupe_id"),
                        resSet.getInt("transit"),
                        resSet.getInt("hit"),
                        resSet.getFloat("sale"),
                        resSet.getInt("comment"),
                        resSet.getInt("hold"),
                        resSet.getString("lowername"),
                        resSet.getInt("vendorstock"),
                        resSet.getString("unit"),
                        resSet.getString("pricedata"),
                        resSet.getInt("star"),
                        resSet.getString("classid"),
                        resSet.getInt("brand")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no matching product, or after a failed query, get(0) throws
        // IndexOutOfBoundsException.
        return stat.get(0);
    }
    public void insertInBasket(Basket basket) {
        // the basket price is stored multiplied by 6.7
        if (basket.getAuthor()==null) {
            updateDB("insert into basket(id_product, id_client, count, price) values ('" + basket.getId_product() + "', '" + basket.getId_client() + "'," + basket.getCount() + ", " + basket.getPrice()*6.7 + ")");
        } else {
            updateDB("insert into basket(id_product, id_client, count, price,author,adddate) values ('" + basket.getId_product() + "', '" + basket.getId_client() + "'," + basket.getCount() + ", " + basket.getPrice()*6.7 + ",'" + basket.getAuthor() + "','" + basket.getAddDate() + "')");
        }
    }
    /**
     * Packing lines in the basket follow the same author rule as insertInBasket; kol and kratno
     * are spliced unquoted as numbers.
     */
    public void insertInBasketFasets(BasketFacet basketFacet) {
        if (basketFacet.getAuthor() == null) {
            updateDB("insert into basketFacets(id_product, id_client, kol, kratno) values ('" + basketFacet.getId_product() + "', '" + basketFacet.getId_client() + "'," + basketFacet.getKol() + ", " + basketFacet.getKratno() + ")" );
        } else {
            updateDB("insert into basketFacets(id_product, id_client, kol, kratno,author,addDate) values ('" + basketFacet.getId_product() + "', '" + basketFacet.getId_client() + "'," + basketFacet.getKol() + ", " + basketFacet.getKratno() + ",'"+basketFacet.getAuthor()+"','" + basketFacet.getAddDate() + "')" );
        }
    }
    public void deleteProductInBasket(Basket basket) {
        // Deletes one product of a client's basket, matching the author when one is set and only
        // author-less rows otherwise, so lines added under different authors are kept apart.
        updateDB("delete from basket where id_client = '"+basket.getId_client()+"' and id_product='"+basket.getId_product()+"'"+(basket.getAuthor()!=null?" and author='"+basket.getAuthor()+"'":" and author is null"));
    }
    public void deleteFacetsInBasketByProduct(Basket basket) {
        // Removes every packing line of that product in the client's basket under the same author
        // rule, whatever its kratno.
        updateDB("delete from basketFacets where id_client = '"+basket.getId_client()+"' and id_product='"+basket.getId_product()+"'"+(basket.getAuthor()!=null?" and author='"+basket.getAuthor()+"'":" and author is null"));
    }
    public void deleteFacetsInBasket(BasketFacet basketFacet) {
        // Removes only the packing line whose kratno matches, leaving the product's other packing
        // variants in place.
        updateDB("delete from basketFacets where id_client = '"+basketFacet.getId_client()+"' and id_product='"+basketFacet.getId_product()+"' and kratno="+basketFacet.getKratno()+(basketFacet.getAuthor()!=null?" and author='"+basketFacet.getAuthor()+"'":" and author is null"));
    }
    public void deleteBasket(String id_client) {
        // Empties the client's basket for all authors; basketFacets rows are not touched.
        updateDB("delete from basket where id_client = '"+id_client+"'");
    }
    public List<Basket> getBasket(String id_client) {
        List<Basket> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from basket where id_client = '"+id_client+"'");
            while (resSet.next()) {
                stat.add(new Basket(
                        resSet.getString("id_product"),
                        resSet.getString("id_client"),
                        resSet.getInt("count"),
                        (float) (resSet.getFloat("price") / 6.7),
                        resSet.getString("author"),
                        resSet.getString("addDate")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public List<BasketFacet> getBasketFacets(String id_client) {
        List<BasketFacet> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from basketFacets where id_client = '"+id_client+"'");
            while (resSet.next()) {
                stat.add(new BasketFacet(
                        resSet.getString("id_product"),
                        resSet.getString("id_client"),
                        resSet.getInt("kol"),
                        resSet.getInt("kratno"),
                        resSet.getString("author"),
                        resSet.getString("addDate")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    public void addStar(String id) {
        // The stars table takes a single value per row, the product id, which getProducts and
        // getStars join on id_product.
        updateDB("insert into stars values ('"+id+"')");
    }
    public void removeStar(String id) {
        updateDB("delete from stars where id_product='"+id+"'");
    }
    public List<Products> getStars() {
        List<Products> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // An inner join, unlike the left join elsewhere, so only starred products are returned
            // and star is always 1.
            ResultSet resSet = statment.executeQuery("select p.*, CASE WHEN s.id_product IS NOT NULL THEN 1 ELSE 0 END AS star, round(p.price/3,2) as price_round from products p join stars s on s.id_product=p.id ");
            while (resSet.next()) {
                Products products = new Products(
                        resSet.getString("id"),
                        resSet.getString("code"),
                        resSet.getString("article"),
                        resSet.getString("name"),
                        resSet.getString("description"),
                        resSet.getString("features"),
                        resSet.getString("manufacturer"),
                        resSet.getInt("kolvo_nal"),
                        resSet.getInt("kolvo_beznal"),
                        resSet.getFloat("price") / 3.0F,
                        resSet.getFloat("pricecl"),
                        resSet.getFloat("pricemrc"),
                        "0",
                        resSet.getString("price_groupe_id"),
                        resSet.getInt("transit"),
                        resSet.getInt("hit"),
                        resSet.getFloat("sale"),
                        resSet.getInt("comment"),
                        resSet.getInt("hold"),
                        resSet.getString("lowername"),
                        resSet.getInt("vendorstock"),
                        resSet.getString("unit"),
                        resSet.getString("pricedata"),
                        resSet.getInt("star"),
                        resSet.getString("classid"),
                        resSet.getInt("brand")
                );if (ClientsController.selectedClient!=null) {
                    // With a client selected the client price pricecl is shown as the price; with
                    // none, pricecl is set to the base price so both columns agree.
                    products.setPrice(products.getPricecl());
                } else {
                    products.setPricecl(products.getPrice());
                }
                stat.add(products);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }

    /**
     * Toggles the client's default agreement: with no config row one is inserted and set; choosing
     * the stored value again clears it to an empty string; anything else replaces it. Calling with
     * A when A is stored clears it, and calling with A again sets it back.
     */
    public void setDefaultAccess(String id_access, String id_client) {
        DefaultConfigurationOrder defaultConfigurationOrder = getDefaultConfigurationOrder(id_client);
        if (defaultConfigurationOrder==null) {
            updateDB("insert into defaultConfigurationOrder(id_client) values ('"+id_client+"')");
            updateDB("update defaultConfigurationOrder set id_access='"+id_access+"' where id_client='"+id_client+"'");
        } else {
            try {
                if (defaultConfigurationOrder.getId_access().equals(id_access)) {
                    updateDB("update defaultConfigurationOrder set id_access='' where id_client='"+id_client+"'");
                } else {
                    updateDB("update defaultConfigurationOrder set id_access='"+id_access+"' where id_client='"+id_client+"'");
                }
            } catch (NullPointerException e) {
                updateDB("update defaultConfigurationOrder set id_access='"+id_access+"' where id_client='"+id_client+"'");
            }
        }
    }
    /**
     * Same toggle as setDefaultAccess, applied to id_coming.
     */
    public void setDefaultComing(String id_coming, String id_client) {
        DefaultConfigurationOrder defaultConfigurationOrder = getDefaultConfigurationOrder(id_client);
        if (defaultConfigurationOrder==null) {
            updateDB("insert into defaultConfigurationOrder(id_client) values ('"+id_client+"')");
            updateDB("update defaultConfigurationOrder set id_coming='"+id_coming+"' where id_client='"+id_client+"'");
        } else {
            try {
                if (defaultConfigurationOrder.getId_coming().equals(id_coming)) {
                    updateDB("update defaultConfigurationOrder set id_coming='' where id_client='"+id_client+"'");
                } else {
                    updateDB("update defaultConfigurationOrder set id_coming='"+id_coming+"' where id_client='"+id_client+"'");
                }
            } catch (NullPointerException e) {
                updateDB("update defaultConfigurationOrder set id_coming='"+id_coming+"' where id_client='"+id_client+"'");
            }
        }
    }
    /**
     * Returns null when the client has no config row; if several rows exist, the last one read
     * wins.
     */
    public DefaultConfigurationOrder getDefaultConfigurationOrder(String id_client) {
        DefaultConfigurationOrder defaultConfigurationOrder = null;
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from defaultConfigurationOrder where id_client='"+id_client+"'");
            while (resSet.next()) {
                defaultConfigurationOrder = new DefaultConfigurationOrder(
                        resSet.getString("id_client"),
                        resSet.getString("id_access"),
                        resSet.getString("id_coming")
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return defaultConfigurationOrder;
    }

    public List<Photo> getLocalListPhoto() {
        List<Photo> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // Ordered by file name, so the list comes back sorted rather than in insertion order.
            ResultSet resSet = statment.executeQuery("select * from photo order by filename");
            while (resSet.next()) {
                Photo photo = new Photo();
                photo.setFileHash(resSet.getString("filehash"));
                photo.setFileName(resSet.getString("filename"));
                photo.setFileSize(resSet.getInt("filesize"));
                photo.setId(resSet.getInt("id"));
                stat.add(photo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }
    /**
     * Returns the last looked value read, or 1 when the table is empty, then sets every row to 1,
     * so a stored 0 is reported once and later calls return 1.
     */
    public int getLooked() {
        int looked = 1;
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from looked");
            while (resSet.next()) {
                looked = resSet.getInt("looked");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        updateDB("update looked set looked=1");
        return looked;
    }

    public List<VersionInfo> getVersionInfo() {
        List<VersionInfo> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // Every row of versionInfo is returned with its link and date strings.
            ResultSet resSet = statment.executeQuery("select * from versionInfo");
            while (resSet.next()) {
                stat.add(new VersionInfo(
                        resSet.getString("version"),
                        resSet.getString("href"),
                        resSet.getString("date")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }

    public List<SystemInfo> getSystemInfo() {
        List<SystemInfo> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // Ordered by id, so entries come back in a stable order.
            ResultSet resSet = statment.executeQuery("select * from systemInfo order by id");
            while (resSet.next()) {
                stat.add(new SystemInfo(
                        resSet.getInt("id"),
                        resSet.getString("href"),
                        resSet.getString("name")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }

    public List<ContactFaces> getContactFaces(String client_id) {
        List<ContactFaces> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // Contact faces of one client sorted by their ordering column.
            ResultSet resSet = statment.executeQuery("select * from contactfaces where client_id='"+client_id+"' ORDER by ordering");
            while (resSet.next()) {
                stat.add(new ContactFaces(
                        resSet.getString("client_id"),
                        resSet.getString("post"),
                        resSet.getString("fio"),
                        resSet.getString("contact"),
                        resSet.getString("birthday")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }

    public List<BasketConf> getBasketConf() {
        session.beginTransaction();
        // XML configuration entity read through the Session, like the other *Conf getters below.
        List<BasketConf> stat = session.createQuery("FROM BasketConf").list();
        session.getTransaction().commit();
        return stat;
    }

    public List<com.talvilia.xml.entity.Configuration> getConfiguration() {
        List<com.talvilia.xml.entity.Configuration> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from configuration");
            while (resSet.next()) {
                // Boolean columns are read with getBoolean, so a stored 0 is false and other
                // numbers are true.
                stat.add(new com.talvilia.xml.entity.Configuration(
                        resSet.getInt("id"),
                        resSet.getBoolean("osk"),
                        resSet.getBoolean("coverGroups"),
                        resSet.getInt("limitRow"),
                        resSet.getString("lastUser"),
                        resSet.getString("database"),
                        resSet.getString("author"),
                        resSet.getBoolean("allAuthorClear")
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stat;
    }

    public List<ConfigureProductTable> getConfigureProductTable() {
        session.beginTransaction();
        List<ConfigureProductTable> stat = session.createQuery("FROM ConfigureProductTable").list();
        session.getTransaction().commit();
        return stat;
    }

    public List<OrderSetConf> getOrderSetConf() {
        session.beginTransaction();
        List<OrderSetConf> stat = session.createQuery("FROM OrderSetConf").list();
        session.getTransaction().commit();
        return stat;
    }

    public List<SplitConf> getSplitConf() {
        session.beginTransaction();
        List<SplitConf> stat = session.createQuery("FROM SplitConf").list();
        session.getTransaction().commit();
        return stat;
    }

    public SpreadConf getSpreadConf() {
        SpreadConf spred = new SpreadConf();
        List<String> header = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from spreadConf");
            while (resSet.next()) {
                header.add(resSet.getString("header"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Header values keep the table's row order; an empty table gives a zero-length array, not
        // null.
        spred.setHeader(header.stream().toArray(String[]::new));
        return spred;
    }

    /**
     * Returns the product with this code together with every product sharing any bindAnalog
     * id_analog with it, optionally limited to items in stock or in transit.
     */
    public List<Products> getAnalogs(String code, boolean inStockSwitch) {
        List<Products> stat = new ArrayList<>();
        try {
            String query = "select p.*, CASE WHEN s.id_product IS NOT NULL THEN 1 ELSE 0 END AS star, round(p.price/3,2) as price_round from products p left join stars s on s.id_product=p.id" +
                    " where (id in (select id_product from bindAnalog\n" +
                    "where id_analog in (\n" +
                    "select id_analog from bindAnalog\n" +
                    "where id_product in (\n" +
                    "select id from products\n" +
                    "where code = ?))) or code = ?) ";
            // The stock clause is appended after the closing bracket of the or, so it applies to
            // the product and its analogs alike.
            if (inStockSwitch) query += "and (p.kolvo_nal <> 0 or p.kolvo_beznal <> 0 or  p.transit <> 0) ";

            log.info(query);
            long startTime = System.currentTimeMillis();
            PreparedStatement statment = conn.prepareStatement(query);
            statment.setString(1, code);
            statment.setString(2, code);
            ResultSet resSet = statment.executeQuery();
            log.info("ExecuteQuery: " +(System.currentTimeMillis()-startTime)+ " ms");
            startTime = System.currentTimeMillis();
            while (resSet.next()) {
                stat.add(new Products(
                        resSet.getString("id"),
                        resSet.getString("code"),
                        resSet.getString("article"),
                        resSet.getString("name"),
                        resSet.getString("description"),
                        resSet.getString("features"),
                        resSet.getString("manufacturer"),
                        resSet.getInt("kolvo_nal"),
                        resSet.getInt("kolvo_beznal"),
                        resSet.getFloat("price_round"),
                        resSet.getFloat("pricecl"),
                        resSet.getFloat("pricemrc"),
                        resSet.getString("group_id"),
                        resSet.getString("price_groupe_id"),
                        resSet.getInt("transit"),
                        resSet.getInt("hit"),
                        resSet.getFloat("sale"),
                        resSet.getInt("comment"),
                        resSet.getInt("hold"),
                        resSet.getString("lowername"),
                        resSet.getInt("vendorstock"),
                        resSet.getString("unit"),
                        resSet.getString("pricedata"),
                        resSet.getInt("star"),
                        resSet.getString("classid"),
                        resSet.getInt("brand")
                        )
                );
            }
            resSet.close();
            statment.close();
            log.info("Adding products: " +(System.currentTimeMillis()-startTime)+ " ms");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }

    public List<Integer> getBrandsByGroups(String lastSearchGroups) {
        List<Integer> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            // Distinct brand ids of products in the given classes; lastSearchGroups sits inside a
            // quoted in list, so it may name several classes.
            ResultSet resSet = statment.executeQuery("select distinct(brand) as brand from products where classid in ('"+lastSearchGroups+"')");
            while (resSet.next()) {
                stat.add(resSet.getInt("brand"));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }

    public List<Brands> getBrands(List<Integer> brands_id) {
        String br = "";
        for (Iterator<Integer> it = brands_id.iterator(); it.hasNext(); ) {
            Integer next = it.next();
            // Each id is passed through Security.encrypt to match the stored form; the ids read
            // back are decrypted and parsed as integers, so a non-numeric stored id throws
            // NumberFormatException.
            br+="'"+Security.encrypt(String.valueOf(next))+"'";
            if (it.hasNext())
                br+=",";
        }

        String query = "select * from brands where id in ("+br+")";
        List<Brands> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery(query);
            while (resSet.next()) {
                stat.add(new Brands(
                        Integer.parseInt(Security.decrypt(resSet.getString("id"))),
                        Security.decrypt(resSet.getString("name"))
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }

    public Fuel getFuel() {
        Fuel fuel = null;
        try {
            Statement statment = conn.createStatement();
            // Only the last row read is kept; with no row the result is null.
            ResultSet resSet = statment.executeQuery("select * from fuel");
            while (resSet.next()) {
                fuel = new Fuel(
                        resSet.getString("address"),
                        resSet.getString("start_km"),
                        resSet.getString("finish_km"),
                        resSet.getString("fueled"),
                        resSet.getString("type")
                );
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  fuel;
    }

    public void setFuel(String address, String start, String finish, String fueled, String type) {
        // The table is emptied before the insert, so after a successful call it holds exactly the
        // one row getFuel reads back.
        updateDB("delete from fuel");
        try {
            // All five values are bound as parameters and stored as strings; an insert failure is
            // logged, not thrown.
            PreparedStatement statment = conn.prepareStatement("insert into fuel(address, start_km, finish_km, fueled, type) values (?,?,?,?,?)");
            statment.setString(1, address);
            statment.setString(2, start);
            statment.setString(3, finish);
            statment.setString(4, fueled);
            statment.setString(5, type);
            statment.execute();
        } catch (SQLException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Every document of every client, with the same mapping as getDocuments.
     */
    public List<Documents> getAllDocuments() {
        List<Documents> stat = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resultSet = statment.
                    executeQuery("select * FROM documents" );
            while (resultSet.next()) {
                stat.add(new Documents(
                        resultSet.getInt("id"),
                        resultSet.getString("cid"),
                        resultSet.getString("oprt"),
                        resultSet.getFloat("sum"),
                        resultSet.getString("date")
                ));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  stat;
    }

    /**
     * Builds order table lines from products received as JSON, keyed by product id: catalogue
     * fields come from the products table and quantity, price, author and add date from the JSON
     * entry.
     */
    public List<OrderingSet> buildOrderingSet(Map<String,ProductJSON> productJSONMap) {
        String ids = "";
        // Keys are joined with quote-comma-quote, and the query adds the outer quotes, so ids A
        // and B become in ('A','B').
        for (Iterator<String> it = productJSONMap.keySet().iterator(); it.hasNext(); ) {
            ids += it.next();
            if (it.hasNext()) ids+="','";
        }
        List<OrderingSet> orderingSet = new ArrayList<>();
        try {
            Statement statment = conn.createStatement();
            ResultSet resSet = statment.executeQuery("select * from products where id in ('" + ids + "')");
            while (resSet.next()) {
                ProductJSON productJSON = productJSONMap.get(resSet.getString("id"));
                // Keys missing from products produce no line; the catalogue price is
                // products.price divided by 3 and rounded, treating null as 0.
                OrderingSet os = new OrderingSet(
                        resSet.getString("id"),
                        resSet.getString("code"),
                        resSet.getString("article"),
                        resSet.getString("name"),
                        resSet.getString("manufacturer"),
                        resSet.getString("unit"),
                        productJSON.getCount(),
                        round(Float.parseFloat(resSet.getString("price") == null ? "0" : resSet.getString("price")) / 3, 2),
                        productJSON.getPrice(),
                        String.valueOf(round(productJSON.getCount() * productJSON.getPrice(), 2)));
                os.setAuthor(productJSON.getAuthor());
                os.setAddDate(productJSON.getAddDate());
                orderingSet.add(os);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return orderingSet;
    }
}
