/*
 * Wraps one POST connection to a single URL over HTTP or HTTPS. It keeps one field for each kind,
 * so connect, writeRequest, readResponse and disconnect use the object that matches the URL's
 * protocol, compared case-insensitively. Callers are expected to connect, write the form body,
 * read the reply and disconnect, in that order, and the connected flag gates writing and reading.
 * The static methods change the JVM-wide default socket factory and hostname verifier for
 * HttpsURLConnection. The two static fields hold the defaults seen at class load so they can be
 * put back.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

class HttpConnection {
    private boolean connected = false;
    /**
     * Captured once when the class is initialised, before any of the static setters below can run,
     * so restoring returns to the default that was in place at class load.
     */
    private static SSLSocketFactory defaultSocketFactory = HttpsURLConnection
            .getDefaultSSLSocketFactory();
    private static HostnameVerifier defaultHostnameVerifier = HttpsURLConnection
            .getDefaultHostnameVerifier();
    private URL url = null;
    private HttpURLConnection httpConnection;
    private HttpsURLConnection httpsConnection;
    private Proxy proxy;

    /**
     * A null serverUrl leaves url null. connect and tryConnect then return false, readResponse
     * returns null, and writeRequest and disconnect do nothing.
     */
    public HttpConnection(String serverUrl, Proxy proxy) throws MalformedURLException {
        if (serverUrl != null) {
            this.url = new URL(serverUrl);
        }
        this.proxy = proxy;
    }

    /**
     * Versucht eine Verbindung aufzubauen.
     * @return True, wenn die Verbindung erfolgreich aufgebaut werden konnte.
     */
    public boolean tryConnect(){
        // Connects and disconnects at once, so true only means the server accepted a connection.
        // No request is sent, and any exception is printed and yields false.
        boolean available = false;
        try {
            available = this.connect();
            this.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return available;
    }

    public boolean connect() throws IOException {
        if (this.url != null) {
            // A new connection object is opened only while not connected; if already connected,
            // the method just returns true. A URL with any other protocol leaves connected false.
            if(this.url.getProtocol().equalsIgnoreCase("HTTP") && !connected) {
                this.httpConnection = (HttpURLConnection) this.url.openConnection(this.proxy);
                // Limits only the time to establish the connection, to 5000 ms.
                this.httpConnection.setConnectTimeout(5000);
                this.httpConnection.setDoInput(true);
                this.httpConnection.setDoOutput(true);
                this.httpConnection.setRequestMethod("POST");
                this.httpConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
                this.httpConnection.connect();
                this.connected = true;
            }
            else if(this.url.getProtocol().equalsIgnoreCase("HTTPS") && !connected){
                this.httpsConnection = (HttpsURLConnection) this.url.openConnection(this.proxy);
                this.httpsConnection.setConnectTimeout(5000);
                this.httpsConnection.setDoInput(true);
                this.httpsConnection.setDoOutput(true);
                this.httpsConnection.setRequestMethod("POST");
                this.httpsConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
                this.httpsConnection.connect();
                this.connected = true;
            }
        }

        return this.connected;
    }

    /**
     * Clears connected so that the next connect opens a fresh connection object. A URL whose
     * protocol is neither HTTP nor HTTPS is left untouched.
     */
    public void disconnect() throws IOException {
        if (this.url != null) {
            if(this.url.getProtocol().equalsIgnoreCase("HTTP")) {
                this.httpConnection.disconnect();
                this.connected = false;
            }
            else if(this.url.getProtocol().equalsIgnoreCase("HTTPS")) {
                this.httpsConnection.disconnect();
                this.connected = false;
            }
        }
    }

    // use the platform's certificate validation
    public static void trustAllCertificates() throws NoSuchAlgorithmException, KeyManagementException {
        // Use the platform's default context, which validates certificate chains
        SSLContext sc = SSLContext.getDefault();
        // Replaces the default for every HttpsURLConnection created afterwards in this JVM, not
        // only for this class's connections.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public static void restoreDefaultSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        if(HttpConnection.defaultSocketFactory != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(HttpConnection.defaultSocketFactory);
    }

    public static void allowAllHostnames() throws NoSuchAlgorithmException, KeyManagementException {
        // Create a hostname verifier that uses the platform's host name check
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpConnection.defaultHostnameVerifier != null
                        && HttpConnection.defaultHostnameVerifier.verify(hostname, session);
            }
        };

        // Like the socket factory, this default applies process-wide to later HTTPS connections
        // until restoreDefaultHostnameVerifier runs.
        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
    }

    public static void restoreDefaultHostnameVerifier() throws NoSuchAlgorithmException, KeyManagementException {
        if(HttpConnection.defaultHostnameVerifier != null)
            HttpsURLConnection.setDefaultHostnameVerifier(HttpConnection.defaultHostnameVerifier);
    }

    public String readResponse() throws IOException {
        StringBuffer strBuffer;
        int character;
        // Returns null when not connected, when url is null, or when the protocol is neither HTTP
        // nor HTTPS.
        if(this.connected && this.url != null) {
            if(this.url.getProtocol().equalsIgnoreCase("HTTP")) {
                // getInputStream sends the request and waits for the reply, so writeRequest has to
                // be called first for the body to be included.
                InputStream in = this.httpConnection.getInputStream();

                BufferedReader input = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                strBuffer = new StringBuffer();
                // Reads one decoded character at a time until read returns -1 at end of stream,
                // and builds the whole reply in memory.
                character = input.read();
                while (character != -1) {
                    strBuffer.append((char) character);
                    character = input.read();
                }

                in.close();

                System.out.print("HTTP-Read: ");
                System.out.println(strBuffer.toString());

                return strBuffer.toString();

            }
            if(this.url.getProtocol().equalsIgnoreCase("HTTPS")) {
                InputStream in = this.httpsConnection.getInputStream();

                BufferedReader input = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                strBuffer = new StringBuffer();
                character = input.read();
                while (character != -1) {
                    strBuffer.append((char) character);
                    character = input.read();
                }

                input.close();

                System.out.print("HTTP-Read: ");
                System.out.println(strBuffer.toString());

                return strBuffer.toString();
            }
        }

        return null;
    }

    public void writeRequest(String s) throws IOException {
        // Does nothing unless connect has succeeded. Writing is possible because connect called
        // setDoOutput(true).
        if(this.connected && this.url != null) {
            if(this.url.getProtocol().equalsIgnoreCase("HTTP")) {
                OutputStream out = this.httpConnection.getOutputStream();

                // Without a charset argument the writer uses the platform default charset. The
                // URL-encoded bodies built by HttpPoster are plain ASCII, so their bytes are the
                // same either way.
                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write(s);
                writer.flush();
                writer.close();
            }
            else if(this.url.getProtocol().equalsIgnoreCase("HTTPS")) {
                OutputStream out = this.httpsConnection.getOutputStream();

                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write(s);
                writer.flush();
                writer.close();
            }
        }
    }

}
