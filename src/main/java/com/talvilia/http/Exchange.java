/*
 * Checks an HTTP server for a newer program package and, depending on the entry point, reports it,
 * downloads it, or downloads it and restarts through an external updater. Each of the three entry
 * points runs the same probe: try candidate exchange URLs in order, read the last link on the
 * first page that answers, and derive a version name from it. That name is compared with
 * Version.getVersion(). Downloads go through one ApacheClient bean, shared by all three and taken
 * from a Spring context built once when the class is loaded.
 */
package com.talvilia.http;

import com.talvilia.Version;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.util.Pair;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Exchange {

    private static ApplicationContext context;
    private static ApacheClient apacheClient;

    static {
        // Runs at class load, so the Spring context and the client bean exist before any static
        // method or constructor uses them.
        context = new ClassPathXmlApplicationContext("SpringDI.xml");
        apacheClient = (ApacheClient) context.getBean("apacheClient");
    }

    /**
     * Returns true only when a server answered and its latest package name differs from the
     * running version; returns false when no candidate answered.
     */
    public static boolean needUpdate(){
        HttpURLConnection http = null;
        Parser parser;
        String url = null;
        String lastVersion= null;
        try {
            // If the talvilia.server property is set, both entries point at the same host;
            // otherwise the two default hosts are tried in order. Only the URL half of each pair
            // is read.
            Pair<URL,String> [] urls = new Pair [] {
                    new Pair<URL, String>(new URL("http://" + System.getProperty("talvilia.server", "203.0.113.10:61523") + "/exchange/"), System.getProperty("talvilia.server", "203.0.113.10:61523")),
                    new Pair<URL,String>(new URL("http://" + System.getProperty("talvilia.server", "192.168.1.15") + "/exchange/"),System.getProperty("talvilia.server", "192.168.1.15")),
            };

            for (Pair<URL,String> pair : urls){
                try {
                    http = (HttpURLConnection) pair.getKey().openConnection();
                    // Forces the connection to open, so an unreachable host throws here, before
                    // the page is parsed.
                    http.getResponseCode();
                    url = pair.getKey().toString();
                    parser = new Parser(url);
                    parser.setEncoding("utf-8");
                    NodeFilter tagFilter = new TagNameFilter("a");
                    NodeList nodeList = parser.parse(tagFilter);
                    // The last anchor on the listing page is taken as the newest package, so the
                    // server must list packages in ascending order.
                    Node node = nodeList.elementAt(nodeList.size()-1);
                    // Example: tag text a href="1.4.zip" becomes 1.4.zip once the prefix and
                    // quotes are removed.
                    lastVersion = node.getText().replace("a href=","").replace("\"", "");
                    break;
                } catch (ConnectException e){
                    // A refused connection is logged and the loop moves on to the next candidate
                    // URL; the more specific network exceptions have to be caught before
                    // IOException.
                    System.out.println("CONNECT EXCEPTION");
                } catch (NoRouteToHostException e){
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserException e) {
                    e.printStackTrace();
                }
            }
            // The exception serves only as a signal that no candidate produced a version, which
            // the catch below turns into false.
            if(lastVersion == null)   throw new MalformedURLException();
        } catch (MalformedURLException e1) {
            return false;
        }
        // Example: 1.4.zip becomes 1.4 and is compared with v1.4; an exact match means no update
        // is needed.
        return !Version.getVersion().equals("v" + lastVersion.replace(".zip", ""));
    }

    /**
     * Same probe as needUpdate, but an unreachable server propagates to the caller as
     * MalformedURLException instead of returning a flag.
     */
    public static void downloadPackage() throws MalformedURLException {
        HttpURLConnection http = null;
        Parser parser;
        String url = null;
        String lastVersion= null;
        Pair<URL,String> [] urls = new Pair [] {
                new Pair<URL, String>(new URL("http://" + System.getProperty("talvilia.server", "203.0.113.10:61523") + "/exchange/"), System.getProperty("talvilia.server", "203.0.113.10:61523")),
                new Pair<URL,String>(new URL("http://" + System.getProperty("talvilia.server", "192.168.1.15") + "/exchange/"),System.getProperty("talvilia.server", "192.168.1.15")),
        };
        for (Pair<URL,String> pair : urls){
            try {
                http = (HttpURLConnection) pair.getKey().openConnection();
                http.getResponseCode();
                url = pair.getKey().toString();
                parser = new Parser(url);
                parser.setEncoding("utf-8");
                NodeFilter tagFilter = new TagNameFilter("a");
                NodeList nodeList = parser.parse(tagFilter);
                Node node = nodeList.elementAt(nodeList.size()-1);
                lastVersion = node.getText().replace("a href=","").replace("\"", "");
                break;
            } catch (ConnectException e){
                System.out.println("CONNECT EXCEPTION");
            } catch (NoRouteToHostException e){
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }
        if(lastVersion == null)   throw new MalformedURLException();
        // url still holds the listing URL of the server that answered, so the package is fetched
        // from that same server and saved as update.zip.
        if (!Version.getVersion().equals("v" + lastVersion.replace(".zip", "")))
            apacheClient.downloadFiles(url + lastVersion, "update.zip", 128);
    }

    /**
     * Constructing the object performs the full update flow: probe, download if the version
     * differs, then hand over to the updater, or show a dialog.
     */
    public Exchange() {
        HttpURLConnection http = null;
        Parser parser;
        String url = null;
        String lastVersion= null;
        try {
            Pair<URL,String> [] urls = new Pair [] {
                    new Pair<URL, String>(new URL("http://" + System.getProperty("talvilia.server", "203.0.113.10:61523") + "/exchange/"), System.getProperty("talvilia.server", "203.0.113.10:61523")),
                    new Pair<URL,String>(new URL("http://" + System.getProperty("talvilia.server", "192.168.1.15") + "/exchange/"),System.getProperty("talvilia.server", "192.168.1.15")),
            };

            for (Pair<URL,String> pair : urls){
                try {
                    http = (HttpURLConnection) pair.getKey().openConnection();
                    http.getResponseCode();
                    url = pair.getKey().toString();
                    parser = new Parser(url);
                    parser.setEncoding("utf-8");
                    NodeFilter tagFilter = new TagNameFilter("a");
                    NodeList nodeList = parser.parse(tagFilter);
                    Node node = nodeList.elementAt(nodeList.size()-1);
                    lastVersion = node.getText().replace("a href=","").replace("\"", "");
                    break;
                } catch (ConnectException e){
                    System.out.println("CONNECT EXCEPTION");
                } catch (NoRouteToHostException e){
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserException e) {
                    e.printStackTrace();
                }
            }
            if(lastVersion == null)   throw new MalformedURLException();
            if (!Version.getVersion().equals("v" + lastVersion.replace(".zip", ""))) {
                apacheClient.downloadFiles(url + lastVersion, "update.zip", 128);
                try {
                    // Update.exe is started from the working directory with -reRun; the JVM exits
                    // right after, so the updater runs on its own.
                    ProcessBuilder builder = new ProcessBuilder("Update.exe", "-reRun");
                    builder.start();
                    System.exit(0);
                } catch (IOException e) {
                    // If the updater cannot be started, the trace is printed and the constructor
                    // returns normally with the package already downloaded.
                    e.printStackTrace();
                }
            } else
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Wrapped in Platform.runLater because the constructor may run off the
                            // JavaFX thread, and an Alert must be shown on that thread.
                            Alert alert = new Alert(Alert.AlertType.INFORMATION, "Вы используете последнюю версию программы - " + Version.getVersion());
                            alert.setHeaderText("Обновление не требуется");
                            alert.setTitle("Обновление");
                            alert.showAndWait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (MalformedURLException e) {
            // Reached when no candidate server answered; it shows a connection error dialog on the
            // JavaFX thread instead of throwing from the constructor.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        Alert alert = new Alert(Alert.AlertType.ERROR,"Проверьте соединение с интернетом, или обратитесь к администратору");
                        alert.setHeaderText("Ошибка соединения с сервером");
                        alert.setTitle("Ошибка");
                        alert.showAndWait();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }
}
