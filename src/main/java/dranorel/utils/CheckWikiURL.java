package dranorel.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether a web page exists: true when an HTTP request for it answers 200. Java's standard
 * http.proxyHost and http.proxyPort settings apply to the request.
 */
public class CheckWikiURL {

    /**
     * Any other status gives false; a request that fails prints its stack trace and gives false.
     */
    public static boolean exists(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            return con.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
