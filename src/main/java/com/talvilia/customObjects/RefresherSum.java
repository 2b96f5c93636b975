/*
 * A background thread that totals the sum strings of every ordering-set row every 500 ms and
 * writes the rounded total into a Text node. Both the list and the node are supplied in the
 * constructor, and getSum reads the last displayed value back.
 */
package com.talvilia.customObjects;

import com.talvilia.hibernate.entitys.OrderingSet;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.text.Text;

public class RefresherSum extends Thread {
    ObservableList<OrderingSet> orderingSetData;
    Text sum;

    public RefresherSum(ObservableList<OrderingSet> orderingSetData, Text sum) {
        this.orderingSetData = orderingSetData;
        this.sum = sum;
    }

    @Override
    public void run() {
        while (true) {
            try {
                sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Summing inside runLater means the list is read on the JavaFX thread,
                    // alongside the UI code that changes it. Rows whose sum does not parse are
                    // skipped.
                    float floatSum = 0;
                    for (OrderingSet ord : orderingSetData) {
                        try { floatSum+=Float.parseFloat(ord.getSum()); } catch (NumberFormatException e) {}
                    }
                    sum.setText(String.valueOf(round(floatSum, 2)));
                }
            });
        }
    }

    public String getSum() {
        return sum.getText();
    }

    /**
     * With scale 2, pow is 100. For example 12.345 gives tmp 1234.5; the fraction 0.5 adds 1,
     * truncation yields 1235 and the result is 12.35.
     */
    private float round(double number, int scale) {
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;

        double tmp = number * pow;
        //округление вещественные дроби
        return (float) (int) ((tmp - (int) tmp) >= 0.5 ? tmp + 1 : tmp) / pow;
    }
}
