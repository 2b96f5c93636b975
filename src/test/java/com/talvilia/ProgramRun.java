package com.talvilia;

import com.talvilia.SOAP.Security;
import com.talvilia.configure.ReadConf;
import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.hibernate.entitys.Auth;
import com.talvilia.http.Sinchronize;

import java.io.File;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.codec.binary.Base64;

/** Test helper: runs the program as its start does, in the forked test JVM's working folder. */
public class ProgramRun {

    /**
     * Kept as a string because it is passed as a process argument and also parsed for the
     * readiness socket.
     */
    public static final String PORT = "61601";
    private static Process stub;

    /** A new database.sqlite made from the shipped schema and upgraded, as Main.start makes it. */
    public static HibernateUtil freshDatabase() throws Exception {
        // Removing any earlier file makes createDatabase start from the schema each time; a
        // missing file is ignored.
        new File("database.sqlite").delete();
        Main.createDatabase();
        new Version();
        return (HibernateUtil) ReadConf.context.getBean("hibernate");
    }

    /** The auth row as RegistrationController stores it after the server accepted the user. */
    public static void register(String login, String password, String uid, String role) throws Exception {
        Auth auth = new Auth();
        // Base64 of the MD5 digest of the UTF-8 bytes; StartTest's login with the same password
        // passes only if this matches the form the login check compares.
        auth.setPass(Base64.encodeBase64String(MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
        auth.setLogin(login);
        auth.setName(login);
        auth.setUid(Security.encrypt(uid));
        auth.setRole(Security.encrypt(role));
        auth.setVersion(Version.getVersion());
        ((HibernateUtil) ReadConf.context.getBean("hibernate")).insertAuth(auth);
    }

    /** Starts the server stand-in (stubs/sluice, built by the README's test command) and points the program at it. */
    public static void startStub(String folder) throws Exception {
        // Without a basedir property, the folder two levels above the working folder is taken.
        String base = System.getProperty("basedir", new File("../..").getAbsolutePath());
        // A null folder serves the stub's own folder.
        stub = new ProcessBuilder("java", "-jar", base + "/stubs/sluice/target/sluice-stub.jar", PORT,
                folder == null ? base + "/stubs/sluice" : folder).inheritIO().start();
        // Set before any sync, so requests go to the stub on loopback.
        System.setProperty("talvilia.server", "127.0.0.1:" + PORT);
        // Polls up to 100 times, 100 ms apart (about 10 s); the first accepted connection counts
        // as ready.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(PORT))) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in did not start");
    }

    public static void stopStub() {
        // Only the most recently started process is held, so each class stops its own stub in
        // @AfterClass.
        if (stub != null) stub.destroy();
    }

    public static void startFx() {
        try {
            // A second startup in the same JVM throws IllegalStateException, which happens when
            // several test classes run.
            Platform.startup(() -> { });
        } catch (IllegalStateException e) {
            // already running
        }
        // Closing the login window must not shut the FX runtime down, or later runLater calls
        // would never run.
        Platform.setImplicitExit(false);
    }

    /** Runs on the FX thread and waits for the result. */
    public static <T> T fx(Callable<T> call) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(call.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        // A failure inside call surfaces as ExecutionException; a call still waiting, such as a
        // showAndWait window, times out after 60 s.
        return f.get(60, TimeUnit.SECONDS);
    }

    /** Lets queued FX work (runLater) finish. */
    public static void settle() throws Exception {
        // The sleep lets other threads post their runLater work; the no-op queued after that work
        // returns only once the earlier work has run.
        Thread.sleep(300);
        fx(() -> null);
    }

    /** The program's start: Main.start on a new stage (registration or login window). */
    public static Stage start() throws Exception {
        startFx();
        return fx(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
    }

    /** The login window's fields filled and its button fired. */
    public static void login(String login, String password) throws Exception {
        fx(() -> {
            Window w = window("Вход");
            ((javafx.scene.control.TextField) w.getScene().lookup("#login")).setText(login);
            ((javafx.scene.control.TextField) w.getScene().lookup("#pass")).setText(password);
            ((javafx.scene.control.Button) w.getScene().lookup("#enter")).fire();
            return null;
        });
        settle();
    }

    /** Start with the registered user and log in: the main window is Main.primaryStage. */
    public static void startLoggedIn(String login, String password, String uid, String role) throws Exception {
        freshDatabase();
        register(login, password, uid, role);
        start();
        login(login, password);
    }

    /** A synchronisation run as the sync window runs it, here on the calling thread. */
    public static void sync(String type) throws Exception {
        // Built on the FX thread because it takes new controls; run() then blocks this thread
        // until the sync finishes.
        Sinchronize s = fx(() -> new Sinchronize(type, Main.accessUser, new ProgressBar(), new TextArea(), new Text()));
        s.run();
        settle();
    }

    public static Window window(String title) {
        for (Window w : Window.getWindows()) {
            // Only Stages with exactly this title match; the first match is returned, or null if
            // none.
            if (w instanceof Stage && title.equals(((Stage) w).getTitle())) return w;
        }
        return null;
    }

    public static Node lookup(String selector) {
        // Searches only the main window, so it works only after login has set Main.primaryStage.
        return Main.primaryStage.getScene().lookup(selector);
    }
}
