/*
 * Synchronizes a client's shared basket with a remote service through a sluice SOAP port.
 * downloadBasket pulls the basket and merges it into the catalog's observable order and packing
 * lists, uploadBasket pushes the local basket, and clearBasket sends the gbclear request. Each
 * request appends "&Gate=1" to the authorization JSON and encrypts the whole string. Each reply is
 * decrypted, Base64-decoded and unzipped before use. The constructor fills the static network and
 * jsonMapper fields, so an instance must be built before any static method is called; as a thread,
 * the class only waits two seconds and raises the shared finish flag.
 */
package com.talvilia.http;

import com.talvilia.SOAP.Network;
import com.talvilia.SOAP.Security;
import com.talvilia.SOAP.Sluice.SluicePortType;
import com.talvilia.fxmlControllers.CatalogController;
import com.talvilia.fxmlControllers.ClientsController;
import com.talvilia.fxmlControllers.MainController;
import com.talvilia.fxmlControllers.RegistrationController;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Fasovka;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.http.json.JsonMapper;
import com.talvilia.http.json.entity.BasketPack;
import com.talvilia.http.json.entity.BasketPackRequest;
import com.talvilia.http.json.entity.ProductJSON;
import com.talvilia.http.zlib.Compressor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.apache.commons.codec.binary.Base64;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class GlobalBasket extends Thread {
    /**
     * Logs under MainController's class name, so messages share that logger.
     */
    private static Logger log = Logger.getLogger(MainController.class.getName());
    /**
     * Loaded once when the class is initialized; the hibernate and apacheClient beans are looked
     * up from it, so a missing SpringDI.xml or bean makes class initialization fail.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    /**
     * Supplies the database name passed with every sluice request.
     */
    private static ApacheClient apacheClient = (ApacheClient) context.getBean("apacheClient");
    private static JsonMapper jsonMapper;
    private static Network network;
    /**
     * Never changed in this class, so run always takes its sleeping branch.
     */
    private boolean statusSinc = true;


    /**
     * Assigns static fields shared by every instance; each new GlobalBasket replaces the Network
     * and JsonMapper that the static upload and clear methods use.
     */
    public GlobalBasket() throws MalformedURLException {

        network = new Network();
        jsonMapper = new JsonMapper();
    }


    /**
     * Static and volatile so a thread polling isFinish sees the write made in run; it is never
     * reset to false here, so once any instance finishes every later check returns true.
     */
    private static volatile boolean finish;

    public static boolean isFinish() {
        return finish;
    }

    @Override
    public void run() {
        if (statusSinc) {
            try {
                // An interrupt only prints its stack trace; finish is still set afterwards.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish = true;
        }
    }


    /*
    Выгрузка основной корзины в локальную базу заказов

     */
    public void downloadBasket() throws Exception {
        //Получаем заказы и фасовки

            System.out.println(Security.encrypt(RegistrationController.getStringAsInputStream(jsonMapper.convertJSON(MainController.requestAuth).getContent()) + "&Gate=1&Client=" + ClientsController.selectedClient.getId()));

            // The port is obtained per call from the current Network.
            SluicePortType sp = network.getSluice();
            // The payload is the authorization JSON content as a string, then the gate and the
            // selected client's id, encrypted as one string; ClientsController.selectedClient must
            // be set, as its id is read here without a check.
            String bodyResult = sp.sendPost("gbdownload",apacheClient.getDatabase() ,Security.encrypt(RegistrationController.getStringAsInputStream(jsonMapper.convertJSON(MainController.requestAuth).getContent()) + "&Gate=1&Client=" + ClientsController.selectedClient.getId()));


            // The reply is decrypted, then Base64-decoded, then inflated to the JSON text.
            String jsonMapperResult = Compressor.unzipString(Base64.decodeBase64(Security.decrypt(bodyResult)));
            System.out.println(jsonMapperResult);


            BasketPackRequest basketPackRequest = jsonMapper.getBasketPackRequest
                    (jsonMapperResult);

            BasketPack basketPack = basketPackRequest.getBasket();

            //заполнение hash map для проверки поля auth
            Map<String, ProductJSON> productMap = new HashMap<>();
            // Keyed by product id, so a duplicated id keeps only the last product in the list.
            basketPack.getProducts().forEach(product -> {
                productMap.put(product.getId_product(), product);
            });

            //собираем set по продуктам которые загружает
            List<OrderingSet> list = hibernate.buildOrderingSet(productMap);

            //удаляем записи, у которых заполнено поле автора
            List<OrderingSet> sub = CatalogController.orderingSetData.stream()
                    .filter(orderingSet -> orderingSet.getAuthor()!=null&&!orderingSet.getAuthor().equals(""))
                    .collect(Collectors.toList());

            // Removal runs over a separately collected list because removing from orderingSetData
            // while streaming it could throw ConcurrentModificationException; entries whose author
            // is null or empty stay.
            sub.forEach(e-> CatalogController.orderingSetData.remove(e));

            // The new sets are appended after the authored entries are dropped, so authored
            // entries are replaced while local unauthored ones are kept.
            CatalogController.orderingSetData.addAll(list);

            List<Fasovka> subList = CatalogController.packingInOrderData.stream()
                    .filter(fasovka -> fasovka.getAuthor()!=null&&!fasovka.getAuthor().equals(""))
                    .collect(Collectors.toList());

            subList.forEach(e -> CatalogController.packingInOrderData.remove(e));

            // Each facet becomes a Fasovka, with its quantity converted by intValue and its
            // multiplicity turned into a string.
            basketPack.getFacets().forEach(f -> {
                Fasovka fasovka = new Fasovka(f.getId_product(),
                        f.getKol().intValue(), f.getKratno() + "", f.getAddDate(), f.getAuthor());
                CatalogController.packingInOrderData.add(fasovka);
            });
    }

    /*
    Записать основную корзину в базу
     */
    public static void uploadBasket() throws Exception {

           // Without a selected client nothing is sent and only a prompt to choose one is printed.
           if (ClientsController.selectedClient != null) {

            Pair<String, String> basketJSON = jsonMapper.getBasketJSON();

            // The request body is read here only to print it; convertJSON is called again below to
            // build the content that is actually sent.
            BufferedReader bf = new BufferedReader(new InputStreamReader(jsonMapper.convertJSON(MainController.requestAuth, basketJSON).getContent()));
            String line;
            while ((line = bf.readLine()) != null) {
                System.out.println(line);
            }

               SluicePortType sp = network.getSluice();
               // Unlike download, no client id is appended; only the gate marker follows the
               // basket JSON.
               String bodyResult = sp.sendPost("gbupload",apacheClient.getDatabase() ,Security.encrypt(RegistrationController.getStringAsInputStream(jsonMapper.convertJSON(MainController.requestAuth, basketJSON).getContent()) + "&Gate=1"));
               String jsonMapperResult = Compressor.unzipString(Base64.decodeBase64(Security.decrypt(bodyResult)));
               System.out.println(jsonMapperResult);

        } else {
            System.out.println("Выбрать клиента");
        }
    }

    /*
    Очистить корзину
     */
    public static void clearBasket() throws Exception {
        if (ClientsController.selectedClient != null) {
            Pair<String, String> clearBasketJSON = jsonMapper.getClearBasketJSON();

            BufferedReader bf = new BufferedReader(new InputStreamReader(jsonMapper.convertJSON(MainController.requestAuth, clearBasketJSON).getContent()));
            String line;
            while ((line = bf.readLine()) != null) {
                System.out.println(line);
            }
        } else {
            System.out.println("Выбрать клиента");
            // Returns early so the send below runs only when a client is selected.
            return;
        }

        SluicePortType sp = network.getSluice();
        // Builds the clear request JSON anew rather than reusing clearBasketJSON from above.
        String bodyResult = sp.sendPost("gbclear",apacheClient.getDatabase() ,Security.encrypt(RegistrationController.getStringAsInputStream(jsonMapper.convertJSON(MainController.requestAuth, jsonMapper.getClearBasketJSON()).getContent()) + "&Gate=1"));
        String jsonMapperResult = Compressor.unzipString(Base64.decodeBase64(Security.decrypt(bodyResult)));
        System.out.println(jsonMapperResult);

    }
}
