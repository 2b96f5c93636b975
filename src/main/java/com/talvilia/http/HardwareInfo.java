/*
 * Reports the host's operating system name and version, and an identifier for the machine. On
 * Windows the identifier is the motherboard serial; elsewhere it is read from a system file. Both
 * methods are static and share no state.
 */
package com.talvilia.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

public class HardwareInfo {

    public static String getOS() {
        // Joins the two JVM properties with a single space between them.
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    public static String getMotherboardSerial() {
        String serial = "";
        try {
            if (System.getProperty("os.name").startsWith("Windows")) {
                Process process = new ProcessBuilder("wmic", "baseboard", "get", "serialnumber").start();
                // Closing the child's stdin means wmic is not left waiting for input before it
                // writes its output.
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Skips blank lines and the column header; if several lines remain, the last
                    // one read becomes the serial.
                    if (!line.trim().isEmpty() && !line.trim().equalsIgnoreCase("SerialNumber")) {
                        serial = line.trim();
                    }
                }
            } else {
                // board_serial is readable by root only; machine-id is a stable fallback
                for (String file : new String[]{"/sys/class/dmi/id/board_serial", "/etc/machine-id"}) {
                    if (Files.isReadable(Paths.get(file))) {
                        serial = new String(Files.readAllBytes(Paths.get(file))).trim();
                        // An empty file falls through to the next path; if neither path yields
                        // text, the result stays empty.
                        if (!serial.isEmpty()) break;
                    }
                }
            }
        } catch (Exception e) {
            // A failure is printed, and the method still returns whatever serial held at that
            // point, possibly empty.
            e.printStackTrace();
        }
        return serial;
    }
}
