package com.talvilia.fxmlControllers;

import com.talvilia.Main;
import com.talvilia.hibernate.entitys.Auth;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

public class RegistrationControllerTest {

    @BeforeClass
    public static void stub() throws Exception {
        startStub(null);
    }

    @AfterClass
    public static void stop() {
        stopStub();
    }

    @Test
    public void serverRefusesWrongPasswordAndRegistersRightOne() throws Exception {
        // If the file is absent, delete just returns false, which is ignored.
        new File("database.sqlite").delete();
        start();
        registerAs("agent", "wrong");
        assertTrue(Main.hibernate.getAuthList().isEmpty());
        assertNotNull(window("Регистрация"));

        registerAs("agent", "agent123");
        List<Auth> auth = Main.hibernate.getAuthList();
        assertEquals(1, auth.size());
        assertEquals("trader_role", auth.get(0).getRole());
        assertEquals("7101", auth.get(0).getUid());
        assertNull(window("Регистрация"));
        login("agent", "agent123");
        assertEquals("agent", Main.accessUser.getLogin());
    }

    /** Fills the registration window and fires its button; closes the dialog the answer opens (the error or the success note). */
    private static void registerAs(String login, String password) throws Exception {
        Window w = window("Регистрация");
        fx(() -> {
            ((TextField) w.getScene().lookup("#login")).setText(login);
            ((TextField) w.getScene().lookup("#pass")).setText(password);
            return null;
        });
        // The button is fired later on the FX thread, leaving this thread free to poll for the
        // reply dialog.
        Platform.runLater(() -> ((Button) w.getScene().lookup("#registrationButton")).fire());
        // Polls up to 100 times, 100 ms apart, so about 10 seconds. If no dialog shows, dialog()
        // gives null and the close below throws.
        for (int i = 0; i < 100 && dialog() == null; i++) Thread.sleep(100);
        fx(() -> { ((Stage) dialog()).close(); return null; });
        settle();
    }

    /**
     * Gives the first Stage in Window.getWindows() whose modality is not NONE, or null when there
     * is none.
     */
    private static Window dialog() {
        for (Window w : Window.getWindows())
            if (w instanceof Stage && ((Stage) w).getModality() != javafx.stage.Modality.NONE) return w;
        return null;
    }
}
