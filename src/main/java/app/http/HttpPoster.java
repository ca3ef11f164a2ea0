/*
 * Sends string requests as URL-encoded form posts through an HttpConnection and opens a fresh
 * connection for each request. isAvailable must have returned true before sendRequest does
 * anything, and a failed request clears that state so the next isAvailable probes again.
 */
package app.http;

import java.io.IOException;
import java.net.Proxy;
import java.net.URLEncoder;

public class HttpPoster {

    private HttpConnection connection;
    private static final String REQUEST_PARAM_PREFIX = "request=";

    private String url = null;
    private boolean connected = false;

    public HttpPoster(String url, Proxy proxy) {
        try {
            this.url = url;

            // Resets the process-wide HTTPS defaults before building the connection. A malformed
            // URL is only logged and leaves connection null.
            HttpConnection.restoreDefaultSocketFactory();
            HttpConnection.restoreDefaultHostnameVerifier();
            connection = new HttpConnection(this.url, proxy);
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }
    
    public boolean isAvailable(){
    	if(!this.connected && this.url != null && this.connection != null){
    		// Probes once and caches a true result; while connected stays true, no further probe
    		// is made.
    		this.connected = this.connection.tryConnect();
    	}
    	return this.connected;
    }
    
    public void close(){
    	try {
			this.connection.disconnect();
		} catch (IOException e) {
			System.err.println(e.toString());
		}
    }
    
	public String sendRequest(String request){
		String response = null;
		if(this.connected){
	        try {
				if (connection.connect()) {
					// The body is "request=" plus the UTF-8 URL-encoded text; for example, "a b"
					// is sent as "request=a+b".
					connection.writeRequest(REQUEST_PARAM_PREFIX + URLEncoder.encode(request, "UTF-8"));
					System.out.println("HTTP-Post: " + request);
					response = connection.readResponse();
					connection.disconnect();
				}
			} catch (Exception e) {
				this.connected = false;
				System.err.println(e.toString());
			}
		}
		
		return response;
	}
}
