/*
 * Builds the JSON payloads the client sends to the server and parses the JSON it gets back. Each
 * get...JSON method reads data through the shared HibernateUtil bean, or from the selected client
 * and the loaded configuration. It serializes that data with a fresh Jackson ObjectMapper and
 * returns it as a pair of form field name and JSON text. The convertJSON overloads join such pairs
 * after an Auth field into one UTF-8 StringEntity request body. The remaining get methods turn a
 * response string back into the matching entity class.
 */
package com.talvilia.http.json;

import com.talvilia.Main;
import com.talvilia.fxmlControllers.ClientsController;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Basket;
import com.talvilia.hibernate.entitys.BasketFacet;
import com.talvilia.hibernate.entitys.Comments;
import com.talvilia.hibernate.entitys.Order_fasovka;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.http.json.entity.BasketPack;
import com.talvilia.http.json.entity.BasketPackRequest;
import com.talvilia.http.json.entity.ClearBasket;
import com.talvilia.http.json.entity.FacetJSON;
import com.talvilia.http.json.entity.Goods;
import com.talvilia.http.json.entity.Order;
import com.talvilia.http.json.entity.Orders;
import com.talvilia.http.json.entity.Packs;
import com.talvilia.http.json.entity.ProductJSON;
import com.talvilia.http.json.entity.Reports;
import com.talvilia.http.json.entity.RequestAuth;
import com.talvilia.http.json.entity.ResponceAccsess;
import com.talvilia.http.json.entity.ResponceDenied;
import com.talvilia.http.json.entity.Result;
import com.talvilia.http.json.entity.SincAccess;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class JsonMapper {
    /**
     * The Spring context is built from SpringDI.xml once, when the class is first loaded. The
     * hibernate bean below is read from it, so these two static initializers must keep this order.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    /**
     * Asks the server to clear the basket of the client selected in ClientsController, and the
     * configuration flag decides whether every author's entries are cleared. Throws
     * NullPointerException if no client is selected.
     */
    public static Pair<String, String> getClearBasketJSON() throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return new Pair<>("Clear", mapper.writeValueAsString(new ClearBasket(ClientsController.selectedClient.getId(), Main.configuration.getAuthor(), Main.configuration.isAllAuthorClear())));
    }

    /**
     * Sends the selected client's basket products and pack facets together as one BasketPack.
     * Every sent entry is restamped with the current author and the send time, whatever author or
     * time it held before.
     */
    public static Pair<String, String> getBasketJSON() throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Only entries without an author or by the current author are sent; the date drops fractional seconds
        return new Pair<>("Basket",mapper.writeValueAsString(new BasketPack(ClientsController.selectedClient.getId(),
                hibernate.getBasket(ClientsController.selectedClient.getId()).stream().filter(new Predicate<Basket>() {
                    @Override
                    public boolean test(Basket basket) {
                        // The null test comes first so isEmpty is never called on null, and an
                        // empty author counts as unowned, so that entry is sent too.
                        return basket.getAuthor() == null || basket.getAuthor().isEmpty() || basket.getAuthor().equals(Main.configuration.getAuthor());
                    }
                })
                .map(basket -> {
                    return new ProductJSON(basket.getId_product(), basket.getCount(), basket.getPrice(),
                            Main.configuration.getAuthor(), new Timestamp(System.currentTimeMillis()).toString().split("\\.")[0]);
                })
                .collect(Collectors.toList()),
        hibernate.getBasketFacets(ClientsController.selectedClient.getId()).stream()
                .filter(new Predicate<BasketFacet>() {
                    @Override
                    public boolean test(BasketFacet basketFacet) {
                        return basketFacet.getAuthor() == null || basketFacet.getAuthor().isEmpty() || basketFacet.getAuthor().equals(Main.configuration.getAuthor());
                    }
                })
                .map(
                        basketFacet -> {
                            return new FacetJSON(basketFacet.getId_product(), basketFacet.getKol(), basketFacet.getKratno(),
                                    Main.configuration.getAuthor(), new Timestamp(System.currentTimeMillis()).toString().split("\\.")[0]);
                        }
                )
                .collect(Collectors.toList()))));
    }

    /**
     * Turns every mission into a Result, converting its numeric id and status to strings. It sends
     * these together with the stored comments and fuel data under the Results key.
     */
    public static Pair<String, String> getJSONReport() throws IOException {
        List<Result> results = new ArrayList<>();

        hibernate.getMission().forEach(mission->{
            Result result = new Result();
            result.setId(String.valueOf(mission.getId()));
            result.setIdlist(mission.getIdlist());
            result.setIdmiss(mission.getIdmiss());
            result.setMission(mission.getMission());
            result.setResult(mission.getResult());
            result.setStatus(String.valueOf(mission.getStatus()));
            result.setCanceled(mission.getCanceled());
            results.add(result);
        });
        List<Comments> comments = hibernate.getComments();
        Reports reports = new Reports();
        reports.setComments(comments);
        reports.setResults(results);
        reports.setFuel(hibernate.getFuel());


        ObjectMapper mapper = new ObjectMapper();
        return new Pair<>("Results", mapper.writeValueAsString(reports));
    }

    /**
     * Builds one Orders batch with state true from the orders waiting to be sent. Each order is
     * marked Create, carries blank GUID and Number, and uses its local id as ID.
     */
    public static Pair<String, String> getJSONOrder() throws IOException {
        Orders orders = new Orders();
        orders.setState(true);
        List<com.talvilia.hibernate.entitys.Orders> ordersList = hibernate.getOrdersToSend();
        ordersList.forEach(ord->{
            Order order = new Order();
            order.setAction("Create");
            order.setClientID(ord.getClient());
            order.setComment(ord.getComments());
            order.setContract(ord.getSogl_id());
            order.setDate(ord.getDatzakaza());
            order.setDeliveryPoint(ord.getTochka_id());
            order.setGUID("");
            order.setNumber("");
            order.setID(String.valueOf(ord.getId()));
            List<OrderingSet> orders_productList = hibernate.getOrders_product(ord);
            Iterator<OrderingSet> itOrd = orders_productList.iterator();
            List<Goods> goodsList = new ArrayList<>();
            while (itOrd.hasNext()){
                OrderingSet order_product = itOrd.next();
                Goods good = new Goods();
                good.setGUID(order_product.getId());
                // Price and count are stored as strings. A value that is not a number throws
                // NumberFormatException, which escapes forEach and aborts the whole batch.
                good.setPrice(Double.parseDouble(order_product.getPricecl()));
                good.setQty(Integer.parseInt(order_product.getCount()));
                List<Packs> packs = new ArrayList<>();

                // All pack rows of the order are read again for every product. Only rows whose
                // product id equals this product's id become its packs, so rows for products A, A,
                // B give A two packs and B one.
                List<Order_fasovka> order_fasovkaList = hibernate.getOrder_fasovka(String.valueOf(ord.getId()));
                Iterator<Order_fasovka> itFas = order_fasovkaList.iterator();
                while (itFas.hasNext()){
                    Order_fasovka order_fasovka = itFas.next();
                    if(order_fasovka.getProduct_id().equals(order_product.getId())) {
                        // Packs receives kratn first and kol second, both parsed to int and able
                        // to throw like the price above.
                        Packs pack = new Packs(Integer.parseInt(order_fasovka.getKratn()), Integer.parseInt(order_fasovka.getKol()));
                        packs.add(pack);
                    }
                }
                good.setPacks(packs);
                goodsList.add(good);
            }
            order.setGoods(goodsList);
            orders.addOrder(order);
        });

            ObjectMapper mapper = new ObjectMapper();
            // The batch is printed to standard output, then serialized a second time for the
            // returned pair.
            System.out.println(mapper.writeValueAsString(orders));

        return new Pair<>("Orders", mapper.writeValueAsString(orders));
    }

    /**
     * Appends each pair as key=value after the Auth field, in list order. For example, pairs
     * (Basket, b) and (Clear, c) give Auth={...}&Basket=b&Clear=c, and an empty list leaves only
     * the Auth field. Returns null if the request cannot be serialized, because the exception is
     * only printed.
     */
    public static StringEntity convertJSON(RequestAuth request, List<Pair<String, String>> listJson){

        Iterator<Pair<String, String>> it = listJson.iterator();
        String pub = "";
        while (it.hasNext()) {
            Pair<String, String> pair = it.next();
            // Every pair, including the first, gets a leading &, which separates it from the Auth
            // field that is placed before pub later.
            pub = pub + "&" + pair.getKey() + "=" + pair.getValue();
        }


        ObjectMapper mapper = new ObjectMapper();
        StringEntity jsonAuth = null;
        try {
            jsonAuth = new StringEntity("Auth=" + mapper.writeValueAsString(request) + pub, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonAuth;
    }

    /**
     * Builds the same body as the list overload with exactly one pair appended, and also returns
     * null if serialization fails.
     */
    public static StringEntity convertJSON(RequestAuth request, Pair<String, String> pair){

        ObjectMapper mapper = new ObjectMapper();
        StringEntity jsonAuth = null;
        try {
            jsonAuth = new StringEntity("Auth=" + mapper.writeValueAsString(request) + "&" + pair.getKey() + "=" + pair.getValue(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonAuth;
    }

    /**
     * The body holds only the Auth field, for requests that carry no payload.
     */
    public static StringEntity convertJSON(RequestAuth request){
        ObjectMapper mapper = new ObjectMapper();
        StringEntity jsonAuth = null;
        try {
            jsonAuth = new StringEntity("Auth=" + mapper.writeValueAsString(request) , "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonAuth;
    }

    /**
     * Parses a response body into Reports, and malformed JSON reaches the caller as an
     * IOException.
     */
    public static Reports getReports(String out) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(out, Reports.class);
    }

    public static Orders getOrders(String out) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(out, Orders.class);
    }

    /**
     * Like the other parsers, this maps the whole string onto one entity class, so the caller must
     * already know which response shape it received.
     */
    public static ResponceAccsess getResponceAccsess(String out) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(out, ResponceAccsess.class);
    }

    public static SincAccess getSincAccess(String out) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(out, SincAccess.class);
    }

    public static ResponceDenied getResponceDenied(String out) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(out, ResponceDenied.class);
    }

    public static BasketPackRequest getBasketPackRequest(String out) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(out, BasketPackRequest.class);
    }
}
