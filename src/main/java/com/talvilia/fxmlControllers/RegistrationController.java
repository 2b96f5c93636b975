/*
 * Runs a registration form. On a button press it builds a request from the login, password and
 * version and OS details, turns it into JSON, encrypts it, and sends it through a SOAP port. It
 * then decrypts, base64-decodes and unzips the reply. The reply is read first as an access
 * response and, failing that, as a denial. On access it replaces the local data with a new Auth
 * record, shows a success alert, opens the login window and closes this one; on denial it shows
 * the reason. The Hibernate, HTTP and JSON helpers come from one static Spring context shared by
 * all instances.
 */
package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.SOAP.Network;
import com.talvilia.SOAP.Security;
import com.talvilia.SOAP.Sluice.SluicePortType;
import com.talvilia.Version;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.http.ApacheClient;
import com.talvilia.http.HardwareInfo;
import com.talvilia.http.json.JsonMapper;
import com.talvilia.http.json.entity.RequestAuth;
import com.talvilia.http.json.entity.ResponceAccsess;
import com.talvilia.http.json.entity.ResponceDenied;
import com.talvilia.http.zlib.Compressor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jackson.map.JsonMappingException;
import org.controlsfx.dialog.ExceptionDialog;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RegistrationController {

    @FXML
    private Button registrationButton;

    @FXML
    private AnchorPane waitPane;

    @FXML
    private TextField login;

    @FXML
    private PasswordField pass;

    @FXML
    private TextArea view;

    /**
     * Loaded once when the class initializes. The beans below are looked up by name from it, so a
     * missing bean or config file makes class loading fail.
     */
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");
    private static ApacheClient apacheClient = (ApacheClient) context.getBean("apacheClient");
    private static JsonMapper jsonMapper = (JsonMapper) context.getBean("jsonMapper");


    /**
     * Reads the stream to its end as UTF-8, joining lines without separators, so "a\nb" yields
     * "ab". Read errors are printed and the text gathered so far is returned.
     */
    public static String getStringAsInputStreamUTF8(InputStream inp) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder out = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Same joining as the UTF-8 variant, but decodes with the platform default charset.
     */
    public static String getStringAsInputStream(InputStream inp) {
        BufferedReader reader = null;

        reader = new BufferedReader(new InputStreamReader(inp));


        StringBuilder out = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }


    private void sendPOST(Event event) throws IOException {
        // The constructor takes the password before the login. hibernate.info() must return at
        // least one row, or get(0) throws IndexOutOfBoundsException.
        RequestAuth requestAuth = new RequestAuth(new String(pass.getText().getBytes("UTF-8"), "UTF-8"), new String(login.getText().getBytes("UTF-8"), "UTF-8"),
                "", Version.getVersion(), hibernate.info().get(0).getVersion(), HardwareInfo.getOS());

        String responseJSON;
        Network network = new Network();
        SluicePortType sluice = network.getSluice();
        // The JSON body is read as UTF-8, "&Gate=1" is appended, and the whole string is encrypted
        // before being posted with the configured database name.
        responseJSON = sluice.sendPost("ureg", Main.configuration.getDatabase(), Security.encryptUTF8(getStringAsInputStreamUTF8(JsonMapper.convertJSON(requestAuth).getContent()) + "&Gate=1"));

        // Undoes the server's encoding in reverse order: decrypt, then base64-decode, then
        // decompress to text.
        String decode = Compressor.unzipString(Base64.decodeBase64(Security.decrypt(responseJSON)));

        Object response = null;
        try {
            // A JsonMappingException means the text does not fit the access shape, so it is parsed
            // again as a denial.
            response = jsonMapper.getResponceAccsess(decode);
        } catch (JsonMappingException e) {
            response = jsonMapper.getResponceDenied(decode);
        }

        // Exact class comparison; anything else is handled as a denial below.
        if (response.getClass() == ResponceAccsess.class) {

            byte[] bytesOfMessage = new byte[0];
            try {
                bytesOfMessage = pass.getText().getBytes("UTF-8");
                // Only the base64 of the password's MD5 digest is stored locally.
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] thedigest = md.digest(bytesOfMessage);

                ResponceAccsess resp = (ResponceAccsess) response;

                Auth auth = new Auth();
                auth.setPass(Base64.encodeBase64String(thedigest));
                auth.setLogin(login.getText());
                // The uid, the role and the motherboard serial are encrypted before storage. An
                // empty role from the server becomes "client_role".
                auth.setUid(Security.encrypt(resp.getUid()));
                auth.setName(login.getText());
                auth.setRole(Security.encrypt(resp.getRole().isEmpty() ? "client_role" : resp.getRole()));
                auth.setComputer_name(requestAuth.getPC());
                auth.setMac(requestAuth.getMAC());
                auth.setHexstring(Security.encrypt(HardwareInfo.getMotherboardSerial()));
                auth.setVersion(Version.getVersion());
                auth.setDbversion(hibernate.info().get(0).getVersion());
                auth.setOsVersion(HardwareInfo.getOS());

                // Existing local data is cleared first, so the stored Auth is this registration's.
                hibernate.truncateAll();
                hibernate.insertAuth(auth);

                // The alert is queued on the FX thread and does not hold up the lines below, so
                // the login window may open before it is dismissed.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Alert alert = new Alert(Alert.AlertType.INFORMATION, "Регистрация прошла успешно!");
                            alert.setTitle("Регистрация");
                            alert.setHeaderText("Успешно");
                            alert.showAndWait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The window is found through the event target, so the event must come from a node
                // inside this form's scene.
                Stage stage = (Stage) ((Node) event.getTarget()).getScene().getWindow();
                Main.getLogin(stage);
                stage.close();


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        } else {
            ResponceDenied resp = (ResponceDenied) response;
            // The server's reason is wrapped in an exception so ControlsFX can show it; this
            // window stays open.
            ExceptionDialog exceptionDialog = new ExceptionDialog(new Exception(resp.getReason()));
            exceptionDialog.showAndWait();
        }
    }


    @FXML
    public void initialize() {
        try {
            // Shows the first stored "registration" information entry; if there is none, the area
            // stays empty.
            view.setText(hibernate.getInformation("registration").get(0).getText());
        } catch (IndexOutOfBoundsException e1) {

        }

        registrationButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // NoRouteToHostException is an IOException, so both branches show the same
                    // non-modal dialog.
                    sendPOST(event);
                } catch (NoRouteToHostException e) {
                    ExceptionDialog d = new ExceptionDialog(e);
                    d.show();
                } catch (IOException e) {
                    ExceptionDialog d = new ExceptionDialog(e);
                    d.show();
                }
            }
        });
    }
}
