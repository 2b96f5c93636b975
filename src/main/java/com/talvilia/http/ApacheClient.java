/*
 * Downloads a URL to a local file through a default Apache HTTP client, copying the body in chunks
 * of the given size. Errors are printed rather than thrown; getDatabase returns the database
 * setting from Main.configuration.
 */
package com.talvilia.http;

import com.talvilia.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class ApacheClient {

    public String getDatabase() {
        return Main.configuration.getDatabase();
    }

    public void downloadFiles(String url, String localFile, int bufferKb) {
        // try-with-resources closes the response and then the client, whichever way the block
        // exits.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            // Any status other than 200 returns before the output file is opened, so no file is
            // created.
            if (response.getStatusLine().getStatusCode() != 200) {
                System.out.println("Download failed: " + url + " - " + response.getStatusLine());
                return;
            }
            try (InputStream in = response.getEntity().getContent();
                 OutputStream out = new FileOutputStream(localFile)) {
                // bufferKb is in kibibytes, e.g. 8 gives an 8192-byte buffer.
                byte[] buffer = new byte[bufferKb * 1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                new File(localFile).delete(); // a part-written file would be taken for the whole package
                // The rethrown exception reaches the outer catch, so the caller never sees it.
                throw e;
            }
        } catch (IOException e) {
            // Connection and copy errors end here with a stack trace and the method returns
            // normally.
            e.printStackTrace();
        }
    }
}
