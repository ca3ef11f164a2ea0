/*
 * Static entry points that return DownloadData instances typed as the Download interface; the
 * private constructor stops the class itself from being instantiated.
 */
package download;

import downloadapi.Download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DownloadFactory {
    private DownloadFactory(){    
    }
    public static final Download fromFile(java.lang.String fileName) throws IOException { 
        return DownloadData.fromFile(fileName);
    }
    
    public static final Download fromBytes (ByteArrayOutputStream stream) { 
        return DownloadData.fromBytes(stream);
    }

}
