/*
 * Pulls shipment data from a remote service and runs it against the local database as SQL, and as
 * a thread sets a shared finish flag after a two-second pause. getShipment encrypts the auth
 * request plus "&Gate=1", posts it, then turns the reply into SQL statements. The constructor must
 * run first because it sets the static network.
 */
package com.talvilia.http;

import com.talvilia.SOAP.Network;
import com.talvilia.SOAP.Security;
import com.talvilia.fxmlControllers.MainController;
import com.talvilia.fxmlControllers.RegistrationController;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.http.json.JsonMapper;
import com.talvilia.http.zlib.Compressor;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class StatusOfShipmentService extends Thread {

    //Логгер вывод в консоль
    private static Logger log = Logger.getLogger(MainController.class.getName());
    //Спринг бины
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    private static ApacheClient apacheClient = (ApacheClient) context.getBean("apacheClient");
    private static JsonMapper jsonMapper;
    private static Network network;

    //Статус отправки
    private boolean statusSinc = true;

    public StatusOfShipmentService() throws MalformedURLException {
        // Static field set from the constructor, so all instances share the most recently created
        // Network.
        this.network = new Network();
        this.jsonMapper = new JsonMapper();
    }

    private static boolean finish = false;
    /**
     *
     * @return boolean
     */
    public static boolean isFinish () {
        return finish;
    }

    public void run() {

        if(statusSinc) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Also reached when the sleep is interrupted, because the exception is only printed.
            finish = true;
        }
    }

    /**
     * Получение данных об отгрузке
     *
     * @throws Exception
     */
    public void getShipment() throws Exception {

            String responseJSON = network.getSluice().sendPost("ship", apacheClient.getDatabase(), Security.encrypt(RegistrationController.getStringAsInputStream(JsonMapper.convertJSON(MainController.requestAuth).getContent()) + "&Gate=1"));
            System.out.println(responseJSON);
            // Reverses the reply's encoding: decrypt, then Base64-decode, then unzip.
            String decrypt = Compressor.unzipString(Base64.decodeBase64(Security.decrypt(responseJSON)));
            // Trailing empty pieces after a final separator are dropped by split.
            String[] sqlPack = decrypt.split("<br>\n");
            // Runs the statements in received order.
            Arrays.stream(sqlPack).forEach(sql -> {
                System.out.println(sql);
                hibernate.updateDB(sql);
            });
    }
}
