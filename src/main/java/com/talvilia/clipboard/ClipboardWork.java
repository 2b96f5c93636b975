/*
 * Puts the given text on the JavaFX system clipboard as its only content, replacing what was
 * there.
 */
package com.talvilia.clipboard;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public class ClipboardWork {

    public static void setClipboardContents(String text) {
        ClipboardContent content = new ClipboardContent();
        content.putString(text);
        Clipboard.getSystemClipboard().setContent(content);
    }
}
