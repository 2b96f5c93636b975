/*
 * Sends the locally stored orders to the server on a background thread and writes the GUID
 * returned for each order back through HibernateUtil. run drives one attempt: startSendOrder
 * builds the JSON, sends it and applies the response, and any failure only clears statusSinc and
 * posts messages. Progress and log lines reach the JavaFX controls only through setProgress. The
 * static finish flag is shared by all instances and is set only when an attempt ends without
 * error.
 */
package com.talvilia.http;

import com.talvilia.SOAP.Network;
import com.talvilia.SOAP.Security;
import com.talvilia.fxmlControllers.MainController;
import com.talvilia.fxmlControllers.RegistrationController;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.http.json.JsonMapper;
import com.talvilia.http.json.entity.Orders;
import com.talvilia.http.zlib.Compressor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.util.Pair;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.exc.UnrecognizedPropertyException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SendOrders extends Thread {

    private String type;
    private Auth accessUser;
    private ProgressBar progressBar;
    private TextArea loggerTextArea;
    private static Logger log = Logger.getLogger(MainController.class.getName());
    Locale locale = new Locale("ru", "RU");
    /**
     * Formats the current time as a medium-length time in the ru-RU locale, which prefixes every
     * line appended to the log area.
     */
    DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);

    /**
     * Created once when the class loads, and the three beans below are fetched from it at the same
     * moment, so a missing SpringDI.xml or bean name fails class initialization.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    private static ApacheClient apacheClient = (ApacheClient) context.getBean("apacheClient");
    private static JsonMapper jsonMapper = (JsonMapper) context.getBean("jsonMapper");

    /**
     * Starts true for each instance, and every failure path in startSendOrder sets it false; run
     * reads it once, after startSendOrder returns.
     */
    private boolean statusSinc = true;
    /**
     * Static, so a new instance resets it for everyone; volatile makes the write at the end of run
     * visible to threads calling isFinish.
     */
    private static volatile boolean finish = false;

    public SendOrders(Auth accessUser, ProgressBar progressBar, TextArea loggerTextArea) {
        finish = false;
        this.type = "orders";
        this.accessUser = accessUser;
        this.progressBar = progressBar;
        this.loggerTextArea = loggerTextArea;
    }

    /**
     * JavaFX controls must be changed on the application thread, so the update is queued with
     * Platform.runLater; each call appends one "time - message" line, moves the caret to the end
     * and sets the bar, for example to 0.5 while sending.
     */
    private void setProgress(String messages, double value) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                loggerTextArea.setText(loggerTextArea.getText() +
                        df.format(new Date()) + " - " + messages + "\n");
                loggerTextArea.selectEnd();
                loggerTextArea.deselect();
                progressBar.setProgress(value);
            }
        });
    }

    public static boolean isFinish() {
        return finish;
    }

    /**
     * On success it waits 2000 ms before the final messages and only then sets finish; on failure
     * finish stays false.
     */
    public void run() {
        startSendOrder();
        if (statusSinc) {
            try {
                sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setProgress("-------------------------------------------------", 1);
            setProgress("Успешно.", 1);
            finish = true;
        } else {
            setProgress("-------------------------------------------------", 1);
            setProgress("Синхронизация с ошибками! Рекомендуется повторить попытку " +
                    "или сообщить администратору.", 1);
        }
    }

    /**
     * The progress steps are fixed: 0.2 before Network is created, 0.3 and 0.5 right after, and 1
     * for every closing message.
     */
    private void startSendOrder() {
        try {
            setProgress("Попытка соединения...", 0.2);
            Network network = new Network();
            setProgress("Соединение установлено", 0.3);
            setProgress("Передача данных...", 0.5);
            // The value must equal {"state":true,"orders":[]} character for character to count as
            // empty, so any extra field or whitespace sends the request anyway.
            Pair<String, String> responseRequest = jsonMapper.getJSONOrder();
            // Nothing to send: reported as "no unprocessed orders" by the generic handler below
            if (jsonMapper.getJSONOrder().getValue().equals("{\"state\":true,\"orders\":[]}")) throw new Exception();
            // "&Gate=1" is appended to the converted content before encryption, so it travels
            // inside the encrypted body sent to the "orders" endpoint.
            String responsePost = network.getSluice().
                    sendPost(this.type, apacheClient.getDatabase(),
                            Security.encrypt(RegistrationController.
                                    getStringAsInputStream(jsonMapper.
                                            convertJSON(MainController.requestAuth, responseRequest).
                                            getContent()) + "&Gate=1"));
            // Reverses the response encoding in order: Security.decrypt, then Base64 decoding,
            // then Compressor.unzipString, giving the JSON text parsed below.
            String resString = Compressor.unzipString(Base64.decodeBase64(Security.decrypt(responsePost)));
            Orders ord = null;
            // A reply that is not JSON, or has unknown fields, posts the raw response text to the
            // log so the server message can be seen.
            try {
                ord = jsonMapper.getOrders(resString);
            } catch (JsonParseException e) {
                e.printStackTrace();
                statusSinc = false;
                setProgress("-------------------------------------------------", 1);
                setProgress("Ошибка сервера.", 1);
                setProgress(resString, 1);
                this.stop();
            } catch (UnrecognizedPropertyException e) {
                statusSinc = false;
                setProgress("-------------------------------------------------", 1);
                setProgress("Ошибка сервера.", 1);
                setProgress(resString, 1);
                this.stop();
            }
            // Stores the GUID returned for each order under that order's ID.
            ord.getOrders().forEach(t -> {
                hibernate.setGUIDtoOrder(t.getID(), t.getGUID());
                System.out.println(t.getID());
                System.out.println(t.getGUID());
            });
        } catch (MalformedURLException e) {
            statusSinc = false;
            setProgress("-------------------------------------------------", 1);
            setProgress("Ошибка соединения с сервером", 1);
            setProgress("Проверьте соединение с интернетом, или обратитесь к администратору.", 1);
            try {
                sleep(1000 * 60 * 6);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            statusSinc = false;
            setProgress("-------------------------------------------------", 1);
            setProgress("Ошибка соединения с сервером", 1);
            setProgress("Проверьте соединение с интернетом, или обратитесь к администратору.", 1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            statusSinc = false;
        } catch (Exception e) {
            statusSinc = false;
            setProgress("-------------------------------------------------", 1);
            setProgress("Необработанных заказов нет.", 1);
            this.stop();
        }
    }

}
