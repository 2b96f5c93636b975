/*
 * Synchronizes local product images with the image list a server publishes: run fetches
 * images.json, loads the local photo rows through Hibernate, and merges the two lists by file
 * name. The first pass, counter, only tallies how many images are new or changed and their total
 * bytes. The second pass, compare, repeats the same walk and downloads each such image into the
 * images folder, then inserts or updates its photo row. Progress, size and an estimated remaining
 * time are pushed to the JavaFX controls through Platform.runLater, reading download totals that
 * the worker thread keeps updating, and finish is raised only after both passes.
 */
package com.talvilia.http;

import com.talvilia.hibernate.HibernateUtil;
import com.talvilia.http.json.entity.ListPhoto;
import com.talvilia.http.json.entity.Photo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import javafx.util.Pair;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LoadItem extends Thread {
    private ProgressBar progressBar;
    private TextArea loggerTextArea;
    private Text execSQL;
    private Text timer;
    private Button hideButton;
    private Text size;
    private Button stop;

    /**
     * Count of images to fetch and their total bytes, set in run by counter.
     */
    Pair<Long, Long> pair;


    Locale locale = new Locale("ru", "RU");
    /**
     * Formats log timestamps as a medium-length time in the Russian locale.
     */
    DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);

    /**
     * Never changed in this class, so run always reports completion once compare returns.
     */
    private boolean statusSinc = true;
    private static ApplicationContext context = new ClassPathXmlApplicationContext("SpringDI.xml");
    private static HibernateUtil hibernate = (HibernateUtil) context.getBean("hibernate");


    public LoadItem(ProgressBar progressBar, TextArea loggerTextArea, Text execSQL, Button hideButton, Text timer, Text size, Button stop) {
        this.execSQL = execSQL;
        this.progressBar = progressBar;
        this.loggerTextArea = loggerTextArea;
        this.hideButton = hideButton;
        this.timer = timer;
        this.size = size;
        this.stop = stop;

    }

    public void setComponents(ProgressBar progressBar, TextArea loggerTextArea, Text execSQL, Button hideButton, Text timer, Text size, Button stop) {
        this.execSQL = execSQL;
        this.progressBar = progressBar;
        this.loggerTextArea = loggerTextArea;
        this.hideButton = hideButton;
        this.timer = timer;
        this.size = size;
        this.stop = stop;

        // Reads pair, so it must follow run's counting step; the size is shown in gigabytes here,
        // while run logs it in megabytes.
        setProgress("Количество картинок для загрузки: " + pair.getKey() + "; Размер: " + round(pair.getValue() / 1024.0 / 1024 / 1024, 2) + "Gb", 0.1);
    }

    private void setProgress(String message, double progress) {
        // JavaFX controls may only be changed on the application thread, so the update is queued;
        // selecting and then deselecting the end scrolls the log to its newest line.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                loggerTextArea.setText(loggerTextArea.getText() + df.format(new Date()) + " - " + message + "\n");
                loggerTextArea.selectEnd();
                loggerTextArea.deselect();
                progressBar.setProgress(progress);
            }
        });
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Volatile so another thread polling isFinish sees the write; it stays false when the image
     * list could not be loaded.
     */
    volatile boolean finish = false;
    boolean hide = false;

    /**
     * Total bytes to fetch, fixed for the size label, while fullDownloadsSize counts down as
     * images are processed.
     */
    private Long staticFullDownloadsSize;
    private Long fullDownloadsSize;
    /**
     * Milliseconds and bytes spent so far; together they give the speed used in the time estimate.
     */
    private long pastDownloadsTime;
    private long pastDownloadsSize;


    public boolean isHide() {
        return hide;
    }

    /**
     * Rounds half up: base becomes 10 to the power decimalPlace, the value is scaled, raised by
     * one when its fraction is at least 0.5, truncated by the int cast and scaled back. For 2.346
     * and 2 places, 234.6 becomes 235.6, truncates to 235 and gives 2.35. The loop starts at 1, so
     * decimalPlace must be at least 1.
     */
    private float round(double d, int decimalPlace) {
        int base = 10;
        for (int i = 1; i < decimalPlace; i++) {
            base *= 10;
        }
        double dm = d * base;
        dm = ((dm - (int) dm) >= 0.5) ? dm + 1 : dm;
        return ((float) (int) dm / base);
    }

    @Override
    public void run() {
        ListPhoto siteList = loadJSON();  //json list from site
        if (siteList == null) return;  //no list: the error is shown
        List<Photo> localListPhoto = hibernate.getLocalListPhoto();
        //compare localListFile with sitesList


        pair = counter(siteList, localListPhoto);

        // Both start at the total; only fullDownloadsSize is decreased as images are handled.
        staticFullDownloadsSize = pair.getValue();
        fullDownloadsSize = pair.getValue();

        setProgress("Количество картинок для загрузки: " + pair.getKey() + "; Размер: " + round(pair.getValue() / 1024.0 / 1024, 2) + "Mb", 0.1);

        // Second walk over the same lists performs the downloads counted above.
        compare(siteList, localListPhoto);

        if (statusSinc) {
            try {
                // The two-second pause comes before the final messages; an interrupt only prints
                // its trace.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setProgress("-------------------------------------------------", 1);
            setProgress("Картинки успешно добавлены.", 1);
            finish = true;
        }


    }

    private ListPhoto loadJSON() {
        ListPhoto listPhoto = null;
        try {
            // Host comes from the talvilia.server system property, falling back to the built-in
            // default.
            InputStream in = new URL("http://" + System.getProperty("talvilia.server", "media.photostore.example") + "/terminal/images.json").openStream();
            String json = new BufferedReader(new InputStreamReader(in)).lines().collect(Collectors.joining("\n"));
            in.close();

            ObjectMapper mapper = new ObjectMapper();
            //ignore unknown properties
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            listPhoto = mapper.readValue(json, ListPhoto.class);
        } catch (ConnectException e) {
            setProgress("-------------------------------------------------", 1);
            setProgress("Проблема подключения! Проверьте соединение и повторите попытку", 1);
            try {
                // After a failure the thread waits 500000 ms, about 8.3 minutes, then returns
                // null, which makes run stop without setting finish.
                Thread.sleep(500000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            setProgress("-------------------------------------------------", 1);
            setProgress(e.getMessage(), 1);
            try {
                Thread.sleep(500000);
            } catch (InterruptedException ex) {
                e.printStackTrace();
            }
        }
        return listPhoto;
    }

    //экранирование кавычек для подстановки в SQL-строку
    private static String escapeSql(String value) {
        // Doubles each single quote so a value such as a'b becomes a''b inside the quoted SQL
        // literal; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The old file is deleted first, and the row with the given id gets the new hash only if the
     * download succeeded; the byte and time totals advance either way, so a failed download still
     * counts as done in the estimate.
     */
    private void changePicture(Photo photo, int id) {

        long startTime = System.currentTimeMillis();
        File fileImg = new File("images/" + photo.getFileName());
        if (fileImg.exists())
            fileImg.delete();

        //change filehash in database once the picture is saved
        if (downloadImg("http://" + System.getProperty("talvilia.server", "media.photostore.example") + "/terminal/images/" + photo.getFileName(), fileImg))
            hibernate.updateDB("update photo set filehash='" + escapeSql(photo.getFileHash()) + "' where id=" + id);

        pastDownloadsSize += photo.getFileSize();
        fullDownloadsSize -= photo.getFileSize();
        pastDownloadsTime += System.currentTimeMillis() - startTime;
    }


    /**
     * Works like changePicture but inserts a new photo row with name, hash and size after a
     * successful download.
     */
    private void addPicture(Photo photo) {

        long startTime = System.currentTimeMillis();
        File fileImg = new File("images/" + photo.getFileName());
        if (fileImg.exists())
            fileImg.delete();

        if (downloadImg("http://" + System.getProperty("talvilia.server", "media.photostore.example") + "/terminal/images/" + photo.getFileName(), fileImg))
            hibernate.updateDB("insert into photo(filename, filehash, filesize) values('" + escapeSql(photo.getFileName()) + "','" + escapeSql(photo.getFileHash()) + "'," + photo.getFileSize() + ")");

        pastDownloadsSize += photo.getFileSize();
        fullDownloadsSize -= photo.getFileSize();
        pastDownloadsTime += System.currentTimeMillis() - startTime;

    }

    /*
     * Задача метода определить количество картинок для загрузки и их общий размер
     *
     */
    public Pair<Long, Long> counter(ListPhoto siteList, List<Photo> localListPhoto) {

        // Walks both lists in file-name order like a merge: on equal names the site image is
        // counted when hashes differ; a smaller site name is missing locally and counted; a larger
        // one advances the local side. Running out of either iterator throws
        // NoSuchElementException, which ends the loop. For site [a, b, d] and local [a, c] with
        // equal hashes for a, b is counted as smaller than c and d because c is the last local
        // entry, giving 2.
        long size = 0;
        long count = 0;

        // Sorted by file name for the merge; the local list must already be in the same order.
        List<Photo> siteListPhoto = Arrays.stream(siteList.getListPhoto())
                .sorted(Comparator.comparing(Photo::getFileName))
                .collect(Collectors.toList());

        Iterator<Photo> siteIterator = siteListPhoto.iterator();
        Iterator<Photo> localIterator = localListPhoto.iterator();

        // Images with a negative size are only printed; they are still counted below.
        List<Photo> error = siteListPhoto.stream().filter(new Predicate<Photo>() {
            @Override
            public boolean test(Photo photo) {
                return photo.getFileSize() < 0;
            }
        }).collect(Collectors.toList());

        error.forEach(e -> System.out.println(e));


        Photo localPhoto;
        Photo sitePhoto;
        try {
            // Local is read first, so an empty local list jumps straight to the catch and every
            // site image is counted there; an empty site list counts nothing.
            localPhoto = localIterator.next();
            sitePhoto = siteIterator.next();
            while (true) {
                int compareTo = sitePhoto.getFileName().compareTo(localPhoto.getFileName());
                if (compareTo == 0) {
                    if (!sitePhoto.getFileHash().equals(localPhoto.getFileHash())) {

                        size += sitePhoto.getFileSize();
                        count++;
                    }
                    localPhoto = localIterator.next();
                    sitePhoto = siteIterator.next();
                } else if (compareTo > 0) {
                    // With no local entries left, the current site image can never match, so it is
                    // counted before next throws and ends the walk.
                    if (!localIterator.hasNext()) {
                        //локальный список закончился, текущая картинка с сайта тоже нужна
                        size += sitePhoto.getFileSize();
                        count++;
                    }
                    localPhoto = localIterator.next();
                } else if (compareTo < 0) {

                    size += sitePhoto.getFileSize();
                    count++;
                    sitePhoto = siteIterator.next();
                }
            }
        } catch (NoSuchElementException e) {
            // Any site image already read was handled in the loop, so only those not yet read are
            // counted here.
            while (siteIterator.hasNext()) {
                sitePhoto = siteIterator.next();
                size += sitePhoto.getFileSize();
                count++;
            }
        }

        return new Pair<>(count, size);
    }

    public void compare(ListPhoto siteList, List<Photo> localListPhoto) {
        // Same merge as counter, but a changed hash calls changePicture with the local row id and
        // a missing image calls addPicture. counter tracks site images processed, including
        // matches with equal hashes, and drives the progress bar against the site list size.
        int counter = 0;
        List<Photo> siteListPhoto = Arrays.stream(siteList.getListPhoto())
                .sorted(Comparator.comparing(Photo::getFileName))
                .collect(Collectors.toList());

        Iterator<Photo> siteIterator = siteListPhoto.iterator();
        Iterator<Photo> localIterator = localListPhoto.iterator();

        Photo localPhoto;
        Photo sitePhoto;
        try {
            localPhoto = localIterator.next();
            sitePhoto = siteIterator.next();
            while (true) {
                int compareTo = sitePhoto.getFileName().compareTo(localPhoto.getFileName());
                if (compareTo == 0) {
                    if (!sitePhoto.getFileHash().equals(localPhoto.getFileHash())) {
                        changePicture(sitePhoto, localPhoto.getId());
                    }
                    localPhoto = localIterator.next();
                    sitePhoto = siteIterator.next();
                    counter++;
                } else if (compareTo > 0) {
                    if (!localIterator.hasNext()) {
                        //локальный список закончился, текущая картинка с сайта тоже нужна
                        addPicture(sitePhoto);
                        counter++;
                        // Progress is pushed here because the next call throws and skips the
                        // update at the end of the loop.
                        setProgress(counter, siteListPhoto.size());
                    }
                    localPhoto = localIterator.next();
                } else if (compareTo < 0) {
                    addPicture(sitePhoto);
                    sitePhoto = siteIterator.next();
                    counter++;
                }
                setProgress(counter, siteListPhoto.size());
            }
        } catch (NoSuchElementException e) {
            while (siteIterator.hasNext()) {
                sitePhoto = siteIterator.next();
                addPicture(sitePhoto);
                counter++;
                setProgress(counter, siteListPhoto.size());
            }
        }
    }

    private void setProgress(int counter, int total) {
        // counter and total are fixed when the update is queued, but the download totals are read
        // when it runs on the JavaFX thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                execSQL.setText(counter + "/" + total);
                progressBar.setProgress((double) counter / total);
                size.setText(round(pastDownloadsSize / 1024.0 / 1024, 2) + "/" + round(staticFullDownloadsSize / 1024.0 / 1024, 2) + "Mb");
                try {
                    // Speed is whole bytes per millisecond; remaining bytes divided by it give
                    // milliseconds, then seconds, then minutes. For 6000000 bytes in 3000 ms the
                    // speed is 2000, and 240000000 bytes left give 120000 ms, so 2 min. Below 1
                    // byte per ms the speed is 0, the division throws, and the catch leaves the
                    // label unchanged.
                    if (pastDownloadsSize != 0 && pastDownloadsTime != 0)
                        timer.setText(String.valueOf(((fullDownloadsSize) / (pastDownloadsSize / pastDownloadsTime) / 1000) / 60) + " мин");
                } catch (ArithmeticException e) {
                    //скорость загрузки пока округляется до нуля
                }
            }
        });
    }


    /**
     * Reads the whole response into memory in 1024-byte chunks before writing img, so a failed
     * read writes no file. mkdir creates only the last missing folder level; returns true on
     * success and false after printing any IOException.
     */
    private boolean downloadImg(String url, File img) {
        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new BufferedInputStream(new URL(url).openStream())) {
                byte[] buf = new byte[1024];
                int n = 0;
                while (-1 != (n = in.read(buf))) {
                    out.write(buf, 0, n);
                }
            }
            out.close();
            byte[] response = out.toByteArray();
            img.getParentFile().mkdir();
            try (FileOutputStream fos = new FileOutputStream(img)) {
                fos.write(response);
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
