/* Stand-in for the IntelliJ platform's RequestBuilder: downloads a URL to a file with progress. */
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class RequestBuilder {
    private final String url;
    private int connectTimeout = 10000;
    private int readTimeout = 60000;

    RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder connectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public RequestBuilder readTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public File saveToFile(File file, ProgressIndicator indicator) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        try {
            int status = con.getResponseCode();
            // A non-2xx status gives a plain IOException here, where the platform throws its
            // HttpStatusException subclass.
            if (status / 100 != 2) {
                throw new IOException("Request failed with status " + status + ": " + url);
            }
            long total = con.getContentLengthLong();
            file.getParentFile().mkdirs();
            // A failed or cancelled download leaves the partial file in place here, whereas the
            // platform's saveToFile deletes it.
            try (InputStream in = con.getInputStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (indicator != null) {
                        indicator.checkCanceled();
                        if (total > 0) {
                            indicator.setFraction((double) done / total);
                        }
                    }
                }
            }
        } finally {
            con.disconnect();
        }
        return file;
    }
}
