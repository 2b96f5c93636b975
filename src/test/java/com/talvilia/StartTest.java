/*
 * Checks the program's start end to end: a fresh database holds one registered user, a wrong
 * password must leave the login window open with no user set, and the right one must close it and
 * show the main window with its tabs.
 */
package com.talvilia;

import javafx.scene.control.TabPane;

import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

public class StartTest {

    @Test
    public void loginChecksPasswordAndOpensMainWindow() throws Exception {
        freshDatabase();
        register("agent", "agent123", "7101", "trader_role");
        start();
        login("agent", "wrong");
        assertNotNull(window("Вход"));
        assertNull(Main.accessUser);

        login("agent", "agent123");
        assertNull(window("Вход"));
        assertEquals("agent", Main.accessUser.getLogin());
        assertEquals("agent", Main.configuration.getLastUser());
        TabPane tabs = (TabPane) lookup("#tabPane");
        assertEquals(5, tabs.getTabs().size());
        assertTrue(Main.primaryStage.isShowing());
    }
}
