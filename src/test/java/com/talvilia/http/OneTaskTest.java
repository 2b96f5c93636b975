package com.talvilia.http;

import com.talvilia.Main;
import com.talvilia.hibernate.entitys.Mission;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

/** A tasks sync for a trader who has one task only: the stand-in started on a data set of that kind. */
public class OneTaskTest {

    @AfterClass
    public static void stop() {
        stopStub();
    }

    @Test
    public void traderWithOneTaskGetsIt() throws Exception {
        // The data folder is found under the basedir property, or two levels above the working
        // directory when that property is not set.
        Path data = new File(System.getProperty("basedir", new File("../..").getAbsolutePath()), "stubs/sluice/data").toPath();
        Path folder = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "sluice");
        Files.createDirectory(folder.resolve("data"));
        for (String name : new String[]{"users.json", "clients.json", "catalog.json"}) Files.copy(data.resolve(name), folder.resolve("data/" + name));
        Files.writeString(folder.resolve("data/tasks.json"),
                "{\"tasks\": [{\"id\": 7, \"list\": \"L-1\", \"mission\": \"M-7\", \"client\": \"C-0002\", \"text\": \"Сверить остатки\"}]}");
        startStub(folder.toString());
        startLoggedIn("agent", "agent123", "7101", "trader_role");
        sync("tasks");
        List<Mission> got = Main.hibernate.getMission("C-0002");
        assertEquals(1, got.size());
        assertEquals("Сверить остатки", got.get(0).getMission());
    }
}
