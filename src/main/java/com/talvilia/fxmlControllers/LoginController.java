/*
 * Runs the login form: the last user saved in the configuration is filled in, and on each press of
 * the enter button the typed password is hashed and checked against every Auth entry from
 * Main.hibernate. On a match the user is stored in Main.accessUser and written back to the XML
 * configuration as the last user. main.fxml then replaces the primary stage's scene and the login
 * window closes; otherwise the message label reports the failure.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.Version;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.xml.WriterXML;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.codec.binary.Base64;
import org.controlsfx.dialog.ExceptionDialog;

public class LoginController {

    @FXML
    private TextField login;

    @FXML
    private PasswordField pass;

    @FXML
    private Button enter;

    @FXML
    private Label message;

    @FXML
    public void initialize() {
        // With no saved user the field keeps whatever the FXML gave it.
        if (Main.configuration.getLastUser() != null) {
            login.setText(Main.configuration.getLastUser());
        }

        enter.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Both fields must be non-empty; the message label shows the prompt and nothing is
                // looked up.
                if (login.getText().isEmpty() || pass.getText().isEmpty()) {
                    message.setText("Введите логин и пароль");
                    return;
                }
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    // Stored passwords must be in this form to match: the Base64 text of the MD5
                    // digest of the UTF-8 bytes. A 16-byte digest always gives a 24-character
                    // string ending in "==".
                    String hash = Base64.encodeBase64String(md.digest(pass.getText().getBytes("UTF-8")));
                    // The scan is linear and the first entry whose login and hash both match wins;
                    // equals makes the login comparison case-sensitive.
                    for (Auth auth : Main.hibernate.getAuthList()) {
                        if (auth.getLogin().equals(login.getText()) && auth.getPass().equals(hash)) {
                            Main.accessUser = auth;
                            Main.configuration.setLastUser(login.getText());
                            // The configuration is written before the main scene is loaded, so the
                            // last user is kept even if loading main.fxml throws.
                            WriterXML.writeConfiguration(Main.configuration);

                            Main.primaryStage.setScene(new Scene(FXMLLoader.load(getClass().getClassLoader().getResource("fxml/main.fxml"))));
                            Main.primaryStage.setTitle("Терминал " + Version.getVersion());
                            // Closing the main window ends the whole JVM rather than just hiding
                            // the stage.
                            Main.primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                                public void handle(WindowEvent we) {
                                    System.exit(0);
                                }
                            });
                            Main.primaryStage.show();
                            ((Stage) enter.getScene().getWindow()).close();
                            return;
                        }
                    }
                    // Reached only when no entry matched both login and hash.
                    message.setText("Неверный логин или пароль");
                } catch (NoSuchAlgorithmException | IOException e) {
                    e.printStackTrace();
                    new ExceptionDialog(e).show();
                }
            }
        });
    }
}
