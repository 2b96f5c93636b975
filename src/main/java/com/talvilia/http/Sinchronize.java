/*
 * Runs a data synchronization on a background thread. For each requested kind (catalog, prices,
 * tasks) it posts an encrypted authorization request to the server, then decrypts, Base64-decodes
 * and unzips the reply into SQL statements. It executes those statements one by one through the
 * shared Hibernate helper. run chooses which kinds to fetch from the type given to the
 * constructor, then updates sync timestamps, refreshes the client and fuel views, and offers to
 * install a downloaded update package. Every change to the progress bar, log area and counter is
 * posted through Platform.runLater, and any failure is reported in the log area and leaves
 * isFinish returning false.
 */
package com.talvilia.http;

import com.talvilia.Main;
import com.talvilia.SOAP.Network;
import com.talvilia.SOAP.Security;
import com.talvilia.fxmlControllers.CatalogController;
import com.talvilia.fxmlControllers.ClientsController;
import com.talvilia.fxmlControllers.MainController;
import com.talvilia.fxmlControllers.RegistrationController;
import com.talvilia.fxmlControllers.SinchronizeController;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.TimerSQL;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.http.json.JsonMapper;
import com.talvilia.http.zlib.Compressor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;

import org.apache.commons.codec.binary.Base64;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Класс выполнения синхронизации
 */
public class Sinchronize extends Thread {
    private String type;
    /**
     * Account whose sync timestamps are written after a successful run; the trader role check in
     * run reads Main.accessUser instead.
     */
    private Auth accessUser;
    private ProgressBar progressBar;
    private TextArea loggerTextArea;
    /**
     * Shows the "done/total" counter of executed statements during startSinc.
     */
    private Text execSQL;
    //Логгер вывод в консоль
    private static Logger log = Logger.getLogger(MainController.class.getName());
    //Локаль для форматирования времени в лог
    Locale locale = new Locale("ru", "RU");
    /**
     * Used by setProgress to prefix each log line with the current time in the Russian medium time
     * style.
     */
    DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
    //Спринг бины
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    /**
     * The context is loaded once when the class initializes, so these three beans are shared by
     * every Sinchronize instance.
     */
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    private static ApacheClient apacheClient = (ApacheClient) context.getBean("apacheClient");
    private static JsonMapper jsonMapper = (JsonMapper) context.getBean("jsonMapper");
    //Контроллер для обновления клиентов
    SinchronizeController sinchronizeController = null;

    //Статус синхронизации
    private boolean statusSinc = true;

    /** Конструктор
     *
     * @param type тип синхронизации
     * @param accessUser учетная запись для авторизации
     * @param progressBar прогресс бар
     * @param textArea поле логирования событий
     * @param execSQL поле счетчика выполненных запросов
     */
    public Sinchronize(String type, Auth accessUser, ProgressBar progressBar, TextArea textArea, Text execSQL) {
        this.type = type;
        this.accessUser = accessUser;
        this.progressBar = progressBar;
        this.loggerTextArea = textArea;
        this.execSQL = execSQL;
    }


    /** Стутус окончания работы
     *
     * @return boolean
     */
    public boolean isFinish() {
        // Becomes true only at the end of the success path in run; both error branches leave it
        // false.
        return finish;
    }

    boolean finish = false;

    /** Основной метод
     *
     */
    public void run() {
        try {
            // "all" runs catalog and price, plus tasks when the logged-in user has trader_role;
            // "week" runs catalog and price; any other value goes to startSinc unchanged, and only
            // catalog, price or tasks gets a label in the log.
            if (type.equals("all")) {
                startSinc("catalog");
                startSinc("price");
                //Проверяем роль
                if (Main.accessUser.getRole().equals("trader_role")) {
                    startSinc("tasks");
                }
            } else if (type.equals("week")) {
                startSinc("catalog");
                startSinc("price");
            } else {
                startSinc(type);
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //Обновление прайса для клиента
            if (!type.equals("all")) {
                // Reprices products for the client selected in the clients view; with no
                // selection, getId on null throws NullPointerException, which is ignored, and the
                // catalog data is cleared either way.
                try {
                    hibernate.updateProducts(ClientsController.selectedClient.getId());

                } catch (NullPointerException e) { }
                CatalogController.usersData.clear();
            }
            //Обновляем таймер синхронизации
            hibernate.updateLastSincAuth(accessUser);
            if (type.equals("catalog") || type.equals("week") || type.equals("all")) {
                hibernate.updateLastSincCatalog(accessUser);
            }
            //Если произведена синхронизация заданий, обновляем топливо
            if (type.equals("tasks")) {
                // After a task sync, the fuel values are reset to empty strings and then reloaded
                // into the main view.
                hibernate.setFuel("", "", "", "", "");
                MainController.loadFuel();
            }
            // After a price sync, the client list and, when one is selected, that client's details
            // are rebuilt on the FX thread.
            if (type.equals("price")) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ClientsController.refreshClientsList();
                    }
                });


                //Обновляем выбранного клиента
                if (ClientsController.selectedClient != null) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            ClientsController.refreshClientData(ClientsController.selectedClient);
                        }
                    });
                }
            }
            setProgress("-------------------------------------------------", 1);
            setProgress("Синхронизация прошла успешно!", 1);

            // Looks for update.zip in the working directory. Choosing "Сейчас" starts Update.exe
            // with -reRun and exits the JVM; "После выхода" leaves the package in place.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    File update = new File("update.zip");
                    if (update.exists()) {
                        ButtonType da = new ButtonType("Сейчас");
                        Alert exchange = new Alert(Alert.AlertType.CONFIRMATION, "Установить обновления сейчас или после выхода из программы?", da,
                                new ButtonType("После выхода"));
                        exchange.setHeaderText("Скачан и готов к установке пакет обновлений!");
                        exchange.setTitle("Обновление программы");
                        exchange.showAndWait();
                        if (exchange.getResult() == da) {
                            try {
                                ProcessBuilder builder = new ProcessBuilder("Update.exe", "-reRun");
                                builder.start();
                                System.exit(0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            finish = true;

        } catch (ArrayIndexOutOfBoundsException e) {
            setProgress("-------------------------------------------------", 1);
            setProgress("Синхронизация с ошибками! Рекомендуется повторить попытку или обратиться к администратору.", 1);
            try {
                Thread.sleep(360000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        catch (MalformedURLException e) {
            setProgress("-------------------------------------------------", 1);
            setProgress("Ошибка соединения с сервером", 1);
            setProgress("Проверьте соединение с интернетом, или обратитесь к администратору.", 1);
            try {
                Thread.sleep(360000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /** Округление чисел, задаваемое длиной
     *
     * @param number число
     * @param scale длина
     * @return round number
     */
    private float round(double number, int scale) {
        // Rounds half up to scale decimal places; pow is 10 to the power scale, and any scale
        // below 2 still gives 10. Example round(1.236, 2): tmp is 123.6, its fraction 0.6 is at
        // least 0.5, so 124.6 truncates to 124, giving 1.24; round(1.234, 2) gives 123 / 100 =
        // 1.23.
        int pow = 10;
        for (int i = 1; i < scale; i++) {
            pow *= 10;
        }
        double tmp = number * pow;
        return (float) (int) ((tmp - (int) tmp) >= 0.5 ? tmp + 1 : tmp) / pow;
    }

    /** Вывод лога
     *
     * @param message сообщение
     * @param progress значение прогресс бара
     */
    private void setProgress(String message, double progress) {
        // On the FX thread, appends a "time - message" line, then calls selectEnd and deselect so
        // the area scrolls to the newest line, and sets the bar to the given fraction between 0
        // and 1.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                loggerTextArea.setText((loggerTextArea.getText() + df.format(new Date()) + " - " + message + "\n"));
                loggerTextArea.selectEnd();
                loggerTextArea.deselect();
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Fetches and applies one kind of sync. For price, Exchange.downloadPackage runs before
     * anything else. The progress values 0.1 to 0.4 are fixed steps, not measured ones.
     */
    private void startSinc(String type) throws MalformedURLException, ArrayIndexOutOfBoundsException {
        String rusSincType = "";
        if (type.equals("catalog")) {
            rusSincType = "каталога";
        } else if (type.equals("price")) {
            rusSincType = "остатков и цен";
            Exchange.downloadPackage();
        } else if (type.equals("tasks")) {
            rusSincType = "заданий";
        }
        setProgress("Начало синхронизации " + rusSincType, 0.1);
        setProgress("Попытка соединения...", 0.2);
        Network network = new Network();
        setProgress("Соединение установлено", 0.3);
        setProgress("Ожидание данных...", 0.4);
        String responseJSON = null;
        try {
            System.out.println(type);
            System.out.println(Main.configuration.getDatabase());
                    System.out.println(Security.encrypt(RegistrationController.getStringAsInputStream(JsonMapper.convertJSON(MainController.requestAuth).getContent()) + "&Gate=1"));
                    // Sends the type and the configured database name together with
                    // MainController.requestAuth. That request is serialized by JsonMapper, read
                    // back as a string, suffixed with "&Gate=1" and passed through
                    // Security.encrypt.
                    responseJSON = network.getSluice().sendPost(type, Main.configuration.getDatabase(), Security.encrypt(RegistrationController.getStringAsInputStream(JsonMapper.convertJSON(MainController.requestAuth).getContent()) + "&Gate=1"));
            // The size estimate counts two bytes per character: 524288 characters give 1048576
            // bytes, shown as 1.0Mb.
            setProgress("Данные получены - " + round((double)responseJSON.length() * 2/ 1024 / 1024, 2) + "Mb", 0.5);
            setProgress("Декодирование потока...", 0.6);
                // Reverses the server's encoding in three steps: Security.decrypt, then Base64
                // decode, then Compressor unzip. The result is text whose statements are separated
                // by "<br>\n".
                String stream = Compressor.unzipString(Base64.decodeBase64(Security.decrypt(responseJSON)));
            setProgress("Деление на строки...", 0.6);
            String[] sqlPack = stream.split("<br>\n");
            setProgress("Выполнение скрипта...", 0.6);
            //проверка сгенерированного скрипта
            if (sqlPack.length < 5) {
                throw  new ArrayIndexOutOfBoundsException();
            }
                TimerSQL timerSQL = new TimerSQL();
                timerSQL.startSimple();
            int counter = 0;
                // Statements run in received order, and each one passes through
                // Security.encryptForDatabase before hibernate.updateDB. Each iteration posts a UI
                // update with its own final copy of the counter, because an anonymous class can
                // only capture final values. Progress climbs from 0.6 to 1.0: with 10 statements,
                // the 5th gives 0.6 + 0.04 × 5 = 0.8.
                for (String sql : sqlPack) {
                    counter++;
                    final int finalCounter = counter;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(0.6 + 0.4 / sqlPack.length * finalCounter);
                            execSQL.setText(finalCounter + "/" + sqlPack.length);
                        }
                    });
                    hibernate.updateDB(Security.encryptForDatabase(sql));
                }
                // Ends the TimerSQL measurement started before the loop, under the label "sync".
                timerSQL.finish("sync");
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new  ArrayIndexOutOfBoundsException();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ArrayIndexOutOfBoundsException();
        }

    }

    /** Метод запуска скрипта
     *
     * @param type тип транзакции
     */
    public void execSQL(String type) {
        // Runs sqlite3.exe through cmd on database.sqlite, feeding it "<type>.sql" from the
        // working directory. The caller blocks, polling every 200 ms until the process exits.
        // Errors from starting the process or from an interrupt are printed and not rethrown.
        ProcessBuilder proc = new ProcessBuilder("cmd", "/c", "cd " + new File("").getAbsolutePath(), " && sqlite3.exe database.sqlite < " + type + ".sql");
        Process p = null;
        try {
            p = proc.start();
            while(p.isAlive()) {
                Thread.sleep(200);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setSinchronizeController(SinchronizeController sinchronizeController) {
        this.sinchronizeController = sinchronizeController;
    }
}
