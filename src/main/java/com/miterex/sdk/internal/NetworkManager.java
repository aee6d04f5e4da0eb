/*
 * Sends each SDK request as a blocking HTTP POST of its form-encoded query to the request's own
 * domain, and returns the body of the answer as text. On failure it returns Constant.ERROR_NETWORK
 * instead. Callers such as the bubble's unread count run it on a background thread.
 */
package com.miterex.sdk.internal;

import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.MiteRexReq;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the requests of the SDK to the MiteRex server.
 */
public class NetworkManager {
    private static NetworkManager instance;

    public static NetworkManager getInstance() {
        if (instance == null)
            instance = new NetworkManager();
        return instance;
    }

    /**
     * Posts the form-encoded query of the request to its domain and blocks until the body of the
     * answer is read. Any I/O failure, an error status included, gives Constant.ERROR_NETWORK.
     */
    public String syncReq(MiteRexReq req) {
        HttpURLConnection connection = null;
        try {
            // The query is encoded before connecting, so an unknown charset fails and returns
            // ERROR_NETWORK without opening a connection.
            byte[] query = req.getQuery().getBytes(MiteRexReq.CHARSET);
            MiteRexSDKDebug.log(this, "Request " + req.getClass().getSimpleName() + " to " + req.getDomain());
            connection = (HttpURLConnection) new URL(req.getDomain()).openConnection();
            connection.setRequestMethod("POST");
            // Waits up to 15 s to connect and up to 30 s between reads; a timeout also ends in
            // ERROR_NETWORK.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + MiteRexReq.CHARSET);
            OutputStream out = connection.getOutputStream();
            out.write(query);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads 4096 bytes at a time until the end of the stream, so a body of any length is
            // kept whole.
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // Decoded with the same charset the query was sent in.
            return body.toString(MiteRexReq.CHARSET);
        } catch (Exception exp) {
            MiteRexSDKDebug.error(this, "Request failed: " + exp.getMessage());
            return Constant.ERROR_NETWORK;
        } finally {
            // Disconnects on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
