/*
 * A background thread that every 200 ms recomputes price × count into a Text node on the JavaFX
 * thread. The three UI nodes are injected by setters before start. switcher pauses or resumes the
 * updates.
 */
package com.talvilia.customObjects;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

public class Refresher extends Thread {
    /**
     * Written by switcher on another thread and read in the loop, hence volatile.
     */
    private volatile boolean stoped = false;
    private Text sum;
    private TextField countField;
    private TextField priceField;

    /**
     * Scales, rounds half up and scales back. Example: round(3.14159, 2) gives 314.159, then 314,
     * then 3.14. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    @Override
    public void run(){
        // The loop never exits, and interrupts are only printed, so the thread runs until the JVM
        // stops.
        while (true) {
            try {
                sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!stoped) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Price is parsed as a float and count as an integer. Non-numeric
                            // text, or fields not yet set, display "0" instead of failing.
                            float summa = Float.parseFloat(priceField.getText())*Integer.parseInt(countField.getText());
                            sum.setText(String.valueOf(round(summa, 2)));
                        } catch (NumberFormatException e) {
                            sum.setText("0");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            sum.setText("0");
                        } catch (NullPointerException e) {
                            sum.setText("0");
                        }
                    }
                });
            }
        }
    }
    public void switcher() {
       stoped = !stoped;
    }

    public void setSum(Text sum) {
        this.sum = sum;
    }

    public void setPriceField(TextField priceField) {
        this.priceField = priceField;
    }

    public void setCountField(TextField countField) {
        this.countField = countField;
    }
}
