/*
 * Starts the JavaFX application. On first run it builds an SQLite database file in the working
 * directory from a bundled SQL script. It then loads configuration objects and a Hibernate helper
 * into static fields that the rest of the program reads as shared state. The first window is
 * registration when no Auth records exist, and a separate login window otherwise. getLogin must
 * run before either setTitle overload, because both write to the stage that getLogin stores in
 * primaryStage.
 */
package com.talvilia;

import com.talvilia.configure.ReadConf;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.xml.entity.BasketConf;
import com.talvilia.xml.entity.Configuration;
import com.talvilia.xml.entity.ConfigureProductTable;
import com.talvilia.xml.entity.OrderSetConf;
import com.talvilia.xml.entity.SplitConf;
import com.talvilia.xml.entity.SpreadConf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

    /**
     * Static fields are shared across the program; start fills the configuration fields and
     * hibernate, while accessUser is not set anywhere in this class.
     */
    public static Auth accessUser;
    public static Configuration configuration;
    public static ConfigureProductTable configureProductTable;
    public static BasketConf basketConf;
    public static OrderSetConf orderSetConf;
    public static SplitConf splitConf;
    public static SpreadConf spreadConf;
    public static HibernateUtil hibernate;
    public static Stage primaryStage;

    /**
     * Runs each statement of /schema.sql on database.sqlite, which the SQLite JDBC driver creates
     * if it is absent.
     */
    public static void createDatabase() throws Exception {
        InputStream in = Main.class.getResourceAsStream("/schema.sql");
        String sql = new String(in.readAllBytes(), "UTF-8");
        in.close();
        Connection conn = DriverManager.getConnection("jdbc:sqlite:database.sqlite");
        Statement statement = conn.createStatement();
        // With (?m), $ matches before every line break, so only a semicolon that ends its line
        // splits statements; a semicolon followed by more text on the same line stays inside the
        // statement.
        for (String query : sql.split("(?m);\\s*$")) {
            // Skips pieces that hold only whitespace, such as blank lines left between statements.
            if (!query.trim().isEmpty()) {
                statement.execute(query);
            }
        }
        conn.close();
    }

    @Override
    public void start(Stage stage) throws Exception {
        // Only the file's existence is checked, so schema.sql runs just once per working
        // directory.
        if (!new File("database.sqlite").exists()) {
            createDatabase();
        }
        new Version();
        ReadConf rc = new ReadConf();
        configuration = rc.getConfiguration();
        configureProductTable = rc.getConfigureProductTable();
        basketConf = rc.getBasketConf();
        orderSetConf = rc.getOrderSetConf();
        splitConf = rc.getSplitConf();
        spreadConf = rc.getSpreadConf();
        // The helper bean is read from ReadConf's static context after the ReadConf object above
        // has been created.
        hibernate = (HibernateUtil) ReadConf.context.getBean("hibernate");

        // An empty Auth list sends the given stage to the registration form; otherwise the stage
        // is only stored, and login opens in a window of its own.
        if (hibernate.getAuthList().isEmpty()) {
            stage.setTitle("Регистрация");
            stage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/registration.fxml"))));
            stage.show();
        } else {
            getLogin(stage);
        }
    }

    // The login opens in its own window; the given stage later holds the main window.
    public static void getLogin(Stage stage) throws IOException {
        // Kept so that setTitle can later retitle this stage.
        primaryStage = stage;
        Stage loginStage = new Stage();
        loginStage.setTitle("Вход");
        loginStage.setResizable(false);
        loginStage.setScene(new Scene(FXMLLoader.load(Main.class.getClassLoader().getResource("fxml/login.fxml"))));
        loginStage.show();
    }

    /**
     * Gives a title such as "Терминал <version> - <client>". primaryStage is null until getLogin
     * has run, so an earlier call throws NullPointerException.
     */
    public static void setTitle(String client) {
        primaryStage.setTitle("Терминал " + Version.getVersion() + " - " + client);
    }

    /**
     * Works like the one-argument form, with " - <order>" appended after the client.
     */
    public static void setTitle(String client, String order) {
        primaryStage.setTitle("Терминал " + Version.getVersion() + " - " + client + " - " + order);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
