/*
 * Runs one blocking HTTP exchange per call. send builds the URL, serializes the JSON body as
 * UTF-8, logs, writes the body, and reads the reply from the error stream for codes 400 and up.
 * Failures become internal codes: 1004 for an empty URL, 1015 for a body error, 1010 for a
 * timeout, and 1002 for other I/O or argument errors. download streams a 2xx reply into a file. It
 * deletes the file if writing fails (1008), and on success it returns the file name as the body.
 * The connection is disconnected in every path.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.exception.RequestBodyException;
import common.Logger;
import util.StreamReader;

/** Sends SMP requests over HTTP(S), blocking; timeouts in seconds. */
public final class HttpSender {
    private static final String TAG = "HttpSender";
    /**
     * The index equals the BaseRequest category constant, so POST (1) maps to "POST". Slot 0 has
     * no method.
     */
    private static final String[] METHODS = {null, "POST", "GET", "DELETE"};

    private HttpSender() {
    }

    public static HttpResponse send(Context context, BaseRequest request, int timeoutSeconds) {
        String url = request.buildUrl(context);
        if (TextUtils.isEmpty(url)) {
            return new HttpResponse(1004, null);
        }
        byte[] body = null;
        try {
            JSONObject json = request.getBody();
            if (json != null) {
                body = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RequestBodyException e) {
            return new HttpResponse(1015, null);
        }
        // Silent requests and requests without a body log only the method and URL.
        Logger.debug(TAG, METHODS[request.getCategory()] + " " + url + (request.isSilent() || body == null ? "" : " " + new String(body, StandardCharsets.UTF_8)));
        HttpURLConnection conn = null;
        try {
            conn = open(url, timeoutSeconds);
            conn.setRequestMethod(METHODS[request.getCategory()]);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // For codes of 400 and up, getInputStream throws, so the error stream is read instead.
            // getErrorStream can return null when there is no body, and then the body text is
            // null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? null : StreamReader.readString(in);
            Logger.debug(TAG, code + " " + text);
            return new HttpResponse(code, text);
        } catch (SocketTimeoutException e) {
            // This catch must come before the IOException catch, because SocketTimeoutException is
            // a subclass of IOException.
            return new HttpResponse(1010, null);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers, for example, a negative timeoutSeconds rejected by
            // setConnectTimeout, which is reported as 1002.
            Logger.warn(TAG, "send failed. " + e);
            return new HttpResponse(1002, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static HttpResponse request(Context context, BaseRequest request, int timeoutSeconds) {
        return send(context, request, timeoutSeconds);
    }

    /** Downloads the URL (whose file name is fileName) into the file at destPath. */
    public static HttpResponse download(Context context, String url, String fileName, String destPath, int timeoutSeconds) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, timeoutSeconds);
            int code = conn.getResponseCode();
            // A non-2xx status is returned as it is, and no file is created.
            if (code < 200 || code >= 300) {
                return new HttpResponse(code, null);
            }
            File dest = new File(destPath);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                // A failure to open or write the file, including a read timeout while copying,
                // lands here rather than in the outer catch. The partial file is removed, and the
                // result is 1008.
                dest.delete();
                return new HttpResponse(1008, null);
            }
            // On success the body field carries fileName, not the downloaded content.
            return new HttpResponse(code, fileName);
        } catch (SocketTimeoutException e) {
            return new HttpResponse(1010, null);
        } catch (IOException | IllegalArgumentException e) {
            Logger.warn(TAG, "download failed. " + e);
            return new HttpResponse(1002, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, int timeoutSeconds) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Seconds are converted to milliseconds, so 30 becomes 30000. A value of 0 means no
        // timeout for HttpURLConnection.
        conn.setConnectTimeout(timeoutSeconds * 1000);
        conn.setReadTimeout(timeoutSeconds * 1000);
        return conn;
    }
}
