/*
 * Encrypts and decrypts strings with AES (ECB mode, PKCS5 padding) under one static key, carrying
 * ciphertext as Base64 text. It also applies that encryption to the quoted values of SQL
 * statements that write INTO a fixed set of tables. encryptForDatabase picks statements by their
 * "into <table>" phrase, splits them on single quotes and calls encrypt on the literals each
 * table's rule selects. decrypt reverses a single value and passes "-" and empty strings through,
 * matching the values the SQL rewrite leaves unencrypted.
 */
package com.talvilia.SOAP;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Security {

    /**
     * The bytes of this string become the AES key for every method here, so their count must be
     * 16, 24 or 32 or cipher.init fails.
     */
    private static String key = "PLACEHOLDER_KEY!";

    /**
     * Converts input with the platform default charset, so results for non-ASCII text depend on
     * the JVM; encryptUTF8 fixes the charset instead. ECB uses no IV, so equal input always yields
     * equal output.
     */
    public static String encrypt(String input) {
        byte[] crypted = null;
        try {
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            crypted = cipher.doFinal(input.getBytes());
        } catch(Exception e) {
            System.out.println(e.toString());
        }
        return new String(Base64.encodeBase64(crypted));
    }

    public static String encryptUTF8(String input) {
        byte[] crypted = null;
        try {
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            crypted = cipher.doFinal(input.getBytes("UTF-8"));
        } catch(Exception e) {
            System.out.println(e.toString());
        }
        return new String(Base64.encodeBase64(crypted));
    }

    /**
     * Reverses encrypt by Base64-decoding and then decrypting, and builds the result with the
     * default charset.
     */
    public static String decrypt(String input) {
        try {
            // "-" and empty values come back unchanged, matching the values encryptForDatabase
            // stores without encryption.
            if (input.equals("-") || input.isEmpty()) {
                return input;
            }
            byte[] output = null;
            try {
                SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skey);
                output = cipher.doFinal(Base64.decodeBase64(input));
            } catch(Exception e) {
                System.out.println(e.toString());
            }
            return new String(output);
        } catch (NullPointerException e) {
            return input;
        }
    }

    /**
     * Matched case-insensitively against the whole SQL; "into client" is also a prefix of longer
     * table names, which encryptForDatabase excludes separately.
     */
    private static String[] tablesForEncrypt = {"into client", "into soglasheniya", "into pointdelivery", "into documents",
            "into price_grops", "into pricetype", "into groups", "into etimartclass", "into brands", "into contactfaces"};

    public static String encryptForDatabase(String sql) {
        boolean contain = false;
        for (String table : tablesForEncrypt) {
            // The DELETE test is case-sensitive, while the table tests lower-case both sides.
            if (sql.toLowerCase().contains(table.toLowerCase()) && !sql.contains("DELETE") &&
                    !sql.toLowerCase().contains("into clientpgid") && !sql.toLowerCase().contains("into clienttid") &&
                    !sql.toLowerCase().contains("into clientsogl") && !sql.toLowerCase().contains("into clientgrp")) {
                contain = true;
                break;
            }
        }
        String output = "";
        if (contain) {
            // Splitting on quotes puts SQL text at even indices and literal contents at odd ones,
            // e.g. "VALUES ('a','b')" gives "VALUES (", "a", ",", "b", ")". The quotes are gone,
            // so each literal that is kept must be re-wrapped. An escaped quote ('') inside a
            // literal adds pieces and shifts this pairing.
            String arr[] = sql.split("'");
            for (int i = 0; i < arr.length; i++) {
                //brands
                if (arr[0].contains("brands")) {
                    // Turns the unquoted first value into a quoted encrypted one: for "... VALUES
                    // (7," the text after the last "(" minus the final comma is "7", giving "...
                    // VALUES ('<encrypted 7>',". arr[0] is appended on the first pass, so its
                    // state at i == 0 reaches the output.
                    int lastIndex = arr[0].lastIndexOf("(");
                    String query = arr[0].substring(0, lastIndex + 1);
                    String id = arr[0].substring(lastIndex + 1, arr[0].length() - 1);
                    arr[0] = query + "'" + encrypt(id) + "',";
                    // For brands only the first literal is encrypted, unless it is "-".
                    if (i % 2 > 0 && i == 1) {
                        if (!arr[i].equals("-")) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                //group
                if (arr[0].contains("groups")) {
                    // For groups and etimartclass the literals at indices 1, 3 and 5 are encrypted
                    // unless equal to "-".
                    if (i % 2 > 0 && (i == 1 || i == 3 || i == 5)) {
                        if (!arr[i].equals("-")) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                //etimartclass
                if (arr[0].contains("etimartclass")) {
                    if (i % 2 > 0 && (i == 1 || i == 3 || i == 5)) {
                        if (!arr[i].equals("-")) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                //price_grops
                if (arr[0].contains("price_grops")) {
                    // The first literal stays plain text; every later literal is encrypted, and
                    // "-" is left as is.
                    if (i % 2 > 0 && i != 1) {
                        if (!arr[i].equals("-")) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                //soglasheniya
                if (arr[0].contains("soglasheniya")) {
                    // Literals at indices 7 and 9 stay plain; the rest are encrypted unless "-" or
                    // empty.
                    if (i % 2 > 0 && i != 7 && i != 9) {
                        if (!arr[i].equals("-") && !arr[i].isEmpty()) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 7 || i == 9) arr[i] = "'" + arr[i] + "'";
                }
                //pointdelivery
                if (arr[0].contains("pointdelivery")) {
                    // Same rule as price_grops, except empty literals also stay plain; documents,
                    // client and pricetype follow it too.
                    if (i % 2 > 0 && i != 1) {
                        if (!arr[i].equals("-") && !arr[i].isEmpty()) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                //documents
                if (arr[0].contains("documents")) {
                    if (i % 2 > 0 && i != 1) {
                        if (!arr[i].equals("-") && !arr[i].isEmpty()) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                //client
                if (arr[0].contains("client") && !arr[0].contains("id_client")) {
                    // The id_client check keeps statements whose text before the first quote names
                    // id_client out of the client rule.
                    if (i % 2 > 0 && i != 1) {
                        if (!arr[i].equals("-") && !arr[i].isEmpty()) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                //pricetype
                if (arr[0].contains("pricetype")) {
                    if (i % 2 > 0 && i != 1) {
                        if (!arr[i].equals("-") && !arr[i].isEmpty()) arr[i] = "'" + encrypt(arr[i]) + "'";
                        else arr[i] = "'" + arr[i] + "'";
                    } else if (i == 1) arr[i] = "'" + arr[i] + "'";
                }
                // Even pieces pass through untouched, and odd pieces go in as the matching table
                // block left them.
                output += arr[i];
            }
        } else {
            // SQL that names none of the tables, or that contains DELETE, is returned as given.
            output = sql;
        }
        return output;
    }

}
