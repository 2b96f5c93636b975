/*
 * Gathers the password, login, uid, client and database versions, and OS text for an
 * authentication request. The constructor then adds the host name and this machine's first
 * hardware address, found in interface enumeration order. Because the lookups run in the
 * constructor, each new instance reads the current interfaces. The getters only return stored
 * values.
 */
package com.talvilia.http.json.entity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class RequestAuth {
    private String pass;
    private String login;
    private String uid;
    private String version;
    private String dbversion;
    private String osVersion;
    /**
     * Starting empty means a failed lookup leaves blank strings rather than null.
     */
    private String pc = "";
    private String mac = "";

    public RequestAuth(String pass, String login, String uid, String version, String dbversion, String osVersion) {
        this.pass = pass;
        this.login = login;
        this.uid = uid;
        this.version = version;
        this.dbversion = dbversion;
        this.osVersion = osVersion;
        try {
            // MAC of the first interface that has one (the loopback has none)
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : address) {
                        // Each byte becomes two uppercase hex digits, with hyphens between bytes;
                        // for example, bytes 0x0A and 0x1B give "0A-1B". A negative byte still
                        // prints as two digits, because %X formats a Byte as unsigned.
                        sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
                    }
                    mac = sb.toString();
                    break;
                }
            }
            // Runs after the MAC loop; if anything above throws, this line is skipped and pc stays
            // empty.
            pc = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPass() {
        return pass;
    }

    public String getLogin() {
        return login;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public String getDbversion() {
        return dbversion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPC() {
        return pc;
    }

    public String getMAC() {
        return mac;
    }
}
