/*
 * Holds a download's bytes in a ByteArrayOutputStream, taken from a caller's stream or copied from
 * a file. On save() it passes a snapshot of those bytes to the inherited appendDownloadData and
 * then calls parseMassData.
 */
package download;

import downloadapi.Download;
import parse.errors.TachoParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class DownloadData extends ValrotixDownload implements Download {
    /**
     * Kept by reference, not copied, so fromBytes and setContent share the caller's own stream and
     * clear() empties that stream too.
     */
    ByteArrayOutputStream data = null;
    private DownloadData(ByteArrayOutputStream stream, String interfaceName) {
        className = DownloadData.class.getName();
        log = Logger.getLogger(className);
        this.version = interfaceName;
        setStream(stream);
    }

    public static final DownloadData fromBytes (ByteArrayOutputStream stream) { 
        DownloadData result = new DownloadData (stream, "BYTEARRAY");

        return result;
    }

    /**
     * The file name is stored as the version. A missing file surfaces as FileNotFoundException
     * from the stream constructor.
     */
    public static final DownloadData fromFile (String fileName) throws IOException {
        FileInputStream fis = new FileInputStream(new File(fileName));
        byte[] downloadData = new byte[fis.available()];
        fis.read(downloadData, 0, downloadData.length);
        fis.close();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(downloadData);

        DownloadData result = new DownloadData (bos, fileName);

        return result;
    }

    private void setStream(ByteArrayOutputStream stream) {
        data = stream;
    }

    @Override
    public void save() throws TachoParseException {
        // toByteArray hands over a copy, so later writes to the stream do not change what was
        // appended.
        appendDownloadData(data.toByteArray());
        parseMassData();
    }

    @Override
    public void setContent(String interfacename, ByteArrayOutputStream data) {
        this.version = interfacename;       
        this.data = data;
    }

    @Override
    public void clear() {
        data.reset();
    }
}
