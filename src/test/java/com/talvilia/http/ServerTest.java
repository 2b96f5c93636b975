package com.talvilia.http;

import com.talvilia.Main;
import com.talvilia.fxmlControllers.CatalogController;
import com.talvilia.fxmlControllers.ClientsController;
import com.talvilia.hibernate.entitys.Client;
import com.talvilia.hibernate.entitys.Comments;
import com.talvilia.hibernate.entitys.Groups;
import com.talvilia.hibernate.entitys.OrderingSet;
import com.talvilia.hibernate.entitys.Orders;
import com.talvilia.hibernate.entitys.Products;
import com.talvilia.hibernate.entitys.StatusOfShipment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.text.Text;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talvilia.ProgramRun.*;
import static org.junit.Assert.*;

/** The program's exchanges with the server stand-in, logged in as the stand-in's trader after one full sync. */
public class ServerTest {

    private static Path folder;
    /** Writes to the log areas made off the FX thread. */
    private static final AtomicInteger offFxWrites = new AtomicInteger();
    /** A SOAP reply that carries no value. */
    private static final String NO_VALUE = "<?xml version=\"1.0\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><sendPostResponse><return xsi:nil=\"true\"/>"
            + "</sendPostResponse></soapenv:Body></soapenv:Envelope>";

    @BeforeClass
    public static void loggedInAndSynced() throws Exception {
        Path base = new File(System.getProperty("basedir", new File("../..").getAbsolutePath()), "stubs/sluice").toPath();
        folder = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "sluice");
        // Files.walk lists a directory before its contents, and Files.copy of a directory makes an
        // empty one, so folders exist before their files are copied. Paths whose text contains
        // target are left out, and base itself is skipped because the temporary folder already
        // exists.
        try (Stream<Path> files = Files.walk(base)) {
            for (Path p : files.filter(p -> !p.toString().contains("target")).collect(Collectors.toList()))
                if (!p.equals(base)) Files.copy(p, folder.resolve(base.relativize(p).toString()));
        }
        startStub(folder.toString());
        startLoggedIn("agent", "agent123", "7101", "trader_role");
        sync("catalog");
        sync("price");
        sync("tasks");
    }

    @AfterClass
    public static void stop() {
        stopStub();
        // The update test writes update.zip into the working directory.
        new File("update.zip").delete();
    }

    @Test
    public void syncFillsCatalogClientsAndTasks() throws Exception {
        List<String> listed = fx(() -> {
            // Rebuilds the tree, then looks for G-110 among the children of the root's top-level
            // groups; get() throws if it is absent.
            CatalogController.resetRoot();
            TreeView<Groups> tree = (TreeView<Groups>) lookup("#treeView");
            TreeItem<Groups> lamps = tree.getRoot().getChildren().stream().flatMap(g -> g.getChildren().stream())
                    .filter(g -> g.getValue().getId().equals("G-110")).findFirst().get();
            tree.getSelectionModel().select(lamps);
            // Selecting the group fills the product table, whose ids are collected in display
            // order.
            return ((TableView<Products>) lookup("#productView")).getItems().stream().map(Products::getId).collect(Collectors.toList());
        });
        assertEquals(List.of("P-1001", "P-1002"), listed);
        assertEquals(3, Main.hibernate.getClientList().size());
        assertEquals("Магазин Светлячок", Main.hibernate.getClientList().get(0).getWorkname());
        assertEquals(2, Main.hibernate.getMission("C-0001").size());
    }

    @Test
    public void sentOrderGetsGuidAndShipmentStatuses() throws Exception {
        Products p = Main.hibernate.getProductById("P-1001");
        // One line of five units at list price, with its sum as text. The same line goes into a
        // pre-order for C-0002 and into an order to send for C-0001.
        OrderingSet line = new OrderingSet(p.getId(), p.getCode(), p.getArticle(), p.getName(), p.getManufacturer(), p.getUnit(),
                5, p.getPrice(), p.getPrice(), String.valueOf(5 * p.getPrice()));
        Main.hibernate.saveOrder("Предзаказ", FXCollections.observableArrayList(line), FXCollections.observableArrayList(),
                "C-0002", "A-0002", 5 * p.getPrice(), "Магазин", "", "");
        Main.hibernate.saveOrder("К отправке", FXCollections.observableArrayList(line), FXCollections.observableArrayList(),
                "C-0001", "A-0001", 5 * p.getPrice(), "Склад на Лесной", "Доставить утром", "");
        TextArea log = log();
        // The job is built inside fx but run on the test thread. Its log text must still reach the
        // area through the FX thread, which offFxWrites checks after settle.
        fx(() -> new SendOrders(Main.accessUser, new ProgressBar(), log)).run();
        settle();
        assertTrue(log.getText().endsWith("Успешно.\n"));
        assertEquals(0, offFxWrites.get());

        Orders sent = Main.hibernate.getOrders("C-0001").get(0);
        // Only the order saved as К отправке is sent: it gets status 3 and a GUID, while the
        // pre-order keeps status 1.
        assertEquals("3", sent.getStatus());
        assertFalse(sent.getGuid().isEmpty());
        assertEquals("1", Main.hibernate.getOrders("C-0002").get(0).getStatus());

        // Shipment statuses are fetched for the sent order's GUID; the single row carries the 5
        // units ordered.
        new StatusOfShipmentService().getShipment();
        List<StatusOfShipment> statuses = Main.hibernate.getStatusOfShipment(sent.getGuid());
        assertEquals(1, statuses.size());
        assertEquals("P-1001", statuses.get(0).getProduct_id());
        assertEquals(5, (int) statuses.get(0).getAccessCount());
    }

    @Test
    public void sendToFailingServerLeavesOrderUnsentAndSaysSo() throws Exception {
        Products p = Main.hibernate.getProductById("P-2001");
        OrderingSet line = new OrderingSet(p.getId(), p.getCode(), p.getArticle(), p.getName(), p.getManufacturer(), p.getUnit(),
                6, p.getPrice(), p.getPrice(), String.valueOf(6 * p.getPrice()));
        Main.hibernate.saveOrder("К отправке", FXCollections.observableArrayList(line), FXCollections.observableArrayList(),
                "C-0003", "A-0003", 6 * p.getPrice(), "Офис", "", "");
        // Two failures are tried: HTTP 500 with no body, and HTTP 200 whose return is nil. In both
        // the order keeps status 2, the job is not finished, and the log reports errors rather
        // than success or an empty queue.
        for (HttpHandler failing : new HttpHandler[]{ex -> answer(ex, 500, ""), ex -> answer(ex, 200, NO_VALUE)}) {
            // A plain area, not one from log(), so writes to it are not counted.
            TextArea log = fx(TextArea::new);
            onServer(failing, () -> { fx(() -> new SendOrders(Main.accessUser, new ProgressBar(), log)).run(); return null; });
            assertEquals("2", Main.hibernate.getOrders("C-0003").get(0).getStatus());
            assertFalse(SendOrders.isFinish());
            assertFalse(log.getText().contains("Успешно."));
            assertTrue(log.getText(), log.getText().contains("Синхронизация с ошибками!"));
            assertFalse(log.getText().contains("Необработанных заказов нет."));
        }
    }

    @Test
    public void reportsSendTaskResultAndComment() throws Exception {
        // Puts a report on C-0001's first task and adds a comment; getMission and getComments
        // without arguments then list one each awaiting sending.
        int mission = Main.hibernate.getMission("C-0001").get(0).getId();
        Main.hibernate.updateReportInMission(mission, "Лампы заказаны");
        Main.hibernate.insertComment(new Comments("agent", "Просят цену ниже", 80f, "P-1001", "C-0001"));
        assertEquals(1, Main.hibernate.getMission().size());
        assertEquals(1, Main.hibernate.getComments().size());

        TextArea failed = fx(TextArea::new);
        onServer(ex -> answer(ex, 200, NO_VALUE), () -> { fx(() -> new SendReports(Main.accessUser, new ProgressBar(), failed)).run(); return null; });
        assertEquals(1, Main.hibernate.getMission().size());
        assertTrue(failed.getText(), failed.getText().contains("Синхронизация с ошибками!"));
        assertFalse(failed.getText().contains("Необработанных заданий и комментариев нет."));

        TextArea log = log();
        fx(() -> new SendReports(Main.accessUser, new ProgressBar(), log)).run();
        settle();
        assertEquals(0, Main.hibernate.getMission().size());
        assertEquals(0, Main.hibernate.getComments().size());
        assertTrue(log.getText().endsWith("Успешно.\n"));
        assertEquals(0, offFxWrites.get());
    }

    @Test
    public void globalBasketUploadsAndDownloadsClientBasket() throws Exception {
        // The author set here is what the downloaded line carries back.
        Main.configuration.setAuthor("office");
        Client client = Main.hibernate.getClientList().get(2);
        Products p = Main.hibernate.getProductById("P-2001");
        fx(() -> {
            ClientsController.choseClient(client);
            CatalogController.addOrderingSetData(new OrderingSet(p.getId(), p.getCode(), p.getArticle(), p.getName(),
                    p.getManufacturer(), p.getUnit(), 12, p.getPrice(), p.getPrice(), String.valueOf(12 * p.getPrice())));
            // A GlobalBasket is built before the static upload is called. Upload, clearing the
            // basket and download all run in one fx call, and the download refills the basket with
            // the uploaded line, 12 units of P-2001.
            new GlobalBasket();
            GlobalBasket.uploadBasket();
            CatalogController.orderingSetData.clear();
            new GlobalBasket().downloadBasket();
            return null;
        });
        assertEquals(1, CatalogController.orderingSetData.size());
        OrderingSet got = CatalogController.orderingSetData.get(0);
        assertEquals("P-2001", got.getId());
        assertEquals("12", got.getCount());
        assertEquals("office", got.getAuthor());
    }

    @Test
    public void loadItemFetchesImagesAndChangedOnes() throws Exception {
        // Starts from no local images, so the first run downloads all three.
        deleteTree(new File("images"));
        loadImages();
        for (String name : new String[]{"p1001.png", "p1002.png", "p2001.png"})
            assertArrayEquals(Files.readAllBytes(folder.resolve("images/" + name)), Files.readAllBytes(new File("images/" + name).toPath()));
        assertEquals(3, Main.hibernate.getLocalListPhoto().size());

        Files.write(folder.resolve("images/p1002.png"), new byte[]{1, 2, 3});
        loadImages();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File("images/p1002.png").toPath()));
        assertEquals(3, Main.hibernate.getLocalListPhoto().size());
    }

    @Test
    public void loadItemStopsWithoutServerAndKeepsFailedImageForNextRun() throws Exception {
        // Port 1 on the local host, where connecting is expected to fail.
        System.setProperty("talvilia.server", "127.0.0.1:1");
        LoadItem item = fx(() -> new LoadItem(new ProgressBar(), new TextArea(), new Text(), new Button(), new Text(), new Text(), new Button()));
        try {
            Thread.currentThread().interrupt(); // cuts short the pause that keeps the message shown
            item.run();
        } finally {
            Thread.interrupted();
            System.setProperty("talvilia.server", "127.0.0.1:" + PORT);
        }
        assertFalse(item.isFinish());

        // The list names p9999.png but the file itself answers 404. loadImages still asserts that
        // the loader finishes, and no local record is kept for that file.
        onServer(ex -> {
            if (ex.getRequestURI().getPath().endsWith("images.json"))
                answer(ex, 200, "{\"listPhoto\":[{\"fileName\":\"p9999.png\",\"fileHash\":\"h1\",\"fileSize\":3}]}");
            else answer(ex, 404, "");
        }, () -> { loadImages(); return null; });
        assertTrue(Main.hibernate.getLocalListPhoto().stream().noneMatch(p -> p.getFileName().equals("p9999.png")));
    }

    @Test
    public void exchangeSavesNewerPackage() throws Exception {
        new File("update.zip").delete();
        assertFalse(Exchange.needUpdate());
        Exchange.downloadPackage();
        assertFalse(new File("update.zip").exists());

        // Adding updates/1.30.zip to the copy makes a newer package available, and its bytes are
        // saved unchanged as update.zip.
        Files.write(folder.resolve("updates/1.30.zip"), new byte[]{'P', 'K', 5, 6});
        assertTrue(Exchange.needUpdate());
        Exchange.downloadPackage();
        assertArrayEquals(new byte[]{'P', 'K', 5, 6}, Files.readAllBytes(new File("update.zip").toPath()));
    }

    /** The loader as LoadImagesController builds and starts it, waited for. */
    private static void loadImages() throws Exception {
        TextArea log = log();
        LoadItem item = fx(() -> new LoadItem(new ProgressBar(), log, new Text(), new Button(), new Text(), new Text(), new Button()));
        // Runs the loader on its own thread and waits up to 60 seconds; a loader still running
        // then fails the isFinish check.
        item.start();
        item.join(60000);
        assertTrue(item.isFinish());
        settle();
        assertEquals(0, offFxWrites.get());
    }

    /** A log area as the job windows have it, its writes off the FX thread counted. */
    private static TextArea log() throws Exception {
        TextArea log = fx(TextArea::new);
        // The listener sees every text change, so any write not made on the FX thread adds one to
        // the shared counter, which no test resets.
        log.textProperty().addListener((o, was, now) -> { if (!Platform.isFxApplicationThread()) offFxWrites.incrementAndGet(); });
        return log;
    }

    /** Runs a job with the program pointed at a server that answers as given, then back at the stand-in. */
    private static void onServer(HttpHandler answers, Callable<?> job) throws Exception {
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 uses the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", answers);
        server.start();
        System.setProperty("talvilia.server", "127.0.0.1:" + server.getAddress().getPort());
        try {
            job.call();
        } finally {
            System.setProperty("talvilia.server", "127.0.0.1:" + PORT);
            server.stop(0);
        }
        settle();
    }

    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // For an empty body the length is -1, which tells the HTTP server no body follows; 0 would
        // mean a chunked body of unknown length. The content type is always XML, even for the JSON
        // list in the image test.
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing path, so only directories recurse.
        // Contents are deleted first because a directory must be empty to delete, and failures are
        // ignored.
        File[] in = f.listFiles();
        if (in != null) for (File x : in) deleteTree(x);
        f.delete();
    }
}
