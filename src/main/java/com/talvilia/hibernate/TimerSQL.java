/*
 * Logs the wall-clock time between a start call and a finish call; startSimple or startSQL must
 * run first, because finish subtracts the time they record.
 */
package com.talvilia.hibernate;

import com.talvilia.fxmlControllers.MainController;

import java.util.logging.Logger;

public class TimerSQL {
    private static Logger log = Logger.getLogger(MainController.class.getName());
    /**
     * Static, so all instances share one start time, and a second start overwrites the first
     * before either finish runs.
     */
    static long startTime;

    public void startSimple() {
        startTime = System.currentTimeMillis();
    }

    public void startSQL(String query) {
        log.info(query);
        startTime = System.currentTimeMillis();
    }

    public void finish() {
        log.info("Execute: " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public void finish(String comment) {
        log.info("Execute " + comment+" : " + (System.currentTimeMillis() - startTime) + " ms");
    }

}
