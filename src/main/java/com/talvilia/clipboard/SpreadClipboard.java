/*
 * Reads the system clipboard as text, using an empty string when it holds none, and splits it into
 * rows of tab-separated cells.
 */
package com.talvilia.clipboard;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.Clipboard;

public class SpreadClipboard {

    public static String getClipboardContents() {
        String text = Clipboard.getSystemClipboard().getString();
        return text == null ? "" : text;
    }

    //строки буфера (как копирует Excel) разбиваются на ячейки по табуляции
    public static List<String[]> splitClipboardToCube() {
        // Example: "a\tb\r\nc" gives [[a, b], [c]]. An empty clipboard gives one row holding one
        // empty cell, and trailing empty cells or lines are dropped by split.
        List<String[]> cube = new ArrayList<>();
        for (String row : getClipboardContents().split("\r?\n")) {
            cube.add(row.split("\t"));
        }
        return cube;
    }
}
