package downloader;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitorInputStream;

/**
 * Helps for downloading diverse files with or without proxy and informing progress listeners
 * about download progress
 * **/


public class FileDownloader implements ProgressListener {
  /** The used Proxy */
  private Proxy proxy;
  
  private int bytesRead = 0; 
  private int totalBytes = 0;
  private boolean downloading = false;
  private Component parent = null;
    
  /**
   * Holds the downloader itself as well, so progress is printed to the console by default.
   */
  ArrayList listeners = new ArrayList();
  
  public FileDownloader(Component parent, Proxy proxy) {
    this.proxy = proxy;
    this.parent = parent;
    addListener(this);
  }
  
  public FileDownloader(Component parent) {
    proxy=Proxy.NO_PROXY;
          this.parent = parent;
    addListener(this);
  }  
  
  /** Performs detection of system proxies before download**/
  public FileDownloader(Component parent, boolean useSystemProxies) {
    this.parent = parent;
    if(useSystemProxies) {  
      try {
        // The proxy chosen for a plain http URI is used for every download. An empty list leaves
        // proxy null.
        List l = ProxySelector.getDefault().select(new URI("http://www.yahoo.com/"));
        
        if(l.size() > 0) {
          proxy = (Proxy) l.iterator().next();
        }      
      }
      catch(Exception e) {
        // If proxy lookup fails, downloads fall back to a direct connection.
        proxy=Proxy.NO_PROXY;
        e.printStackTrace();
      }      
    }
    else {
      proxy = Proxy.NO_PROXY;
    }
    addListener(this);
  }  
  
  public FileDownloader(String proxyHost, int proxyPort) {
    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,proxyPort));
    addListener(this);
  }
  
  /**
   * Copies a file from a http URL on the internet to a local file.
   * @param strUrl Source
   * @param outputFilename   Destination Filename
   * @param size Expected size reported to the listeners; if negative, the stream's available bytes are used
   */
  public void download(String strUrl, String outputFilename, int size, int connectTimeout, int urlReadTimeout) throws IOException {
    downloadWithMessage(strUrl, outputFilename, size, connectTimeout, urlReadTimeout, null);
  }
  
  /**
   * Copies a file from a http URL on the internet to a local file.
   * @param strUrl Source
   * @param outputFilename   Destination Filename
   * @param size Expected size reported to the listeners; if negative, the stream's available bytes are used
   * @param message if not null, a progress monitor with this message is shown
   */
  public void downloadWithMessage(String strUrl, String outputFilename, int size, int connectTimeout, int urlReadTimeout, String message) throws IOException {
    FileOutputStream fos = null;
    try {
      
      
      // The file is created before connecting. If the connection or copy fails, the stream is
      // closed and the file is removed.
      fos = new FileOutputStream (new File(outputFilename));
    
      URL url = new URL(strUrl);
      URLConnection conn = url.openConnection(proxy);
     
      System.out.println("Connection Timeout befor set: "+ conn.getConnectTimeout());
      
    conn.setConnectTimeout(connectTimeout);
    conn.setReadTimeout(urlReadTimeout);
    System.out.println("Connection Timeout after set: "+ conn.getConnectTimeout()); 
      InputStream in;
      
    if(message != null) { 
      ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(parent, message, conn.getInputStream());
      // getContentLength returns -1 when the server sends no length.
      pmis.getProgressMonitor().setMaximum(conn.getContentLength());
      pmis.getProgressMonitor().setMillisToDecideToPopup(0);
      pmis.getProgressMonitor().setMillisToPopup(0);      
      in = pmis;      
    }
    else {
      in = conn.getInputStream();
    }
    
    if(size < 0) {
      // available() only reports bytes buffered right now, so this total can be far below the real
      // size.
      totalBytes = in.available();
    }
    else {
      totalBytes = size; 
    }
    bytesRead = 0;
    
    // The reporter runs until the finally block clears downloading, so it is stopped even when the
    // copy fails.
    startProgressReporter();

    int read = 0;
    byte[] data = new byte[65536];
    // read returns -1 only at end of stream. A read of 0 bytes keeps the loop going.
    while (read != -1) {
      read = in.read(data);

      if (read != -1) {
        bytesRead += read;
        fos.write(data, 0, read);
      }
    }

    fos.close();
    } catch (IOException e) {
      e.printStackTrace();
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ce) { }
        new File(outputFilename).delete();
      }
      throw e;
    } 
    finally {
      stopProgressReporter();
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ce) { }
      }
    }
  }
  
  /** Starts a thread that informs all listeners about the progress once a second */
  private void startProgressReporter() {
    // downloading is not volatile, and bytesRead is written by another thread, so the reporter may
    // see stale values.
    downloading = true;
    Thread th = new Thread() {
      @Override
      public void run() {
        while(downloading) {
          
          // The listener list is not synchronized; adding a listener during a download races with
          // this loop.
          for(int i=0; i < listeners.size(); i++) {
            ((ProgressListener)listeners.get(i)).onProgress(bytesRead, totalBytes);
          }          
          
          try {
            // Progress is reported first and then once a second, so downloads shorter than a
            // second may show only the initial zero.
            Thread.sleep(1000);
          }
          catch(InterruptedException e) { }
        }
      }
    };
    
    th.start();
  }
  
  private void stopProgressReporter() {
    downloading = false;
  }
  
  /** Adds a Listener Object that informs about download progress */
  public void addListener(ProgressListener informer) {
    listeners.add(informer);
  }
  
  /** Removes the instance from Progress Reporting */
  public void removeListener(ProgressListener informer) {
    listeners.remove(informer);
  }

  /** Default implementation, prints the progress to the console. */
  @Override
  public void onProgress(int bytesRead, int available) {
    System.out.println(bytesRead + " Bytes from "+ available +" Bytes read."); 
  }
}
