/*
 * Locates and loads symbol images from classpath resources under one base folder. It builds
 * resource paths from an IconResource and an optional IconSize, and opens them as raw streams or
 * decodes them into ImageIcons. A single shared instance keeps decoded icons in a Hashtable keyed
 * by resource path, so repeat requests for the same icon return the same object.
 */
package app.ui3;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class SymbolIcons {

	/**
	 * The instance is created eagerly when the class loads, and every caller shares it and its
	 * cache.
	 */
	private final static SymbolIcons INSTANCE = new SymbolIcons();

	public final static SymbolIcons getInstance() {
		return INSTANCE;
	}

	// Encapsulated image cache
	Hashtable imageCache = new Hashtable();

	// Returns the resource folder of the symbols, optionally the grayed variant
	private String getSymbolsPath(boolean grayed)
	{
		// The grayed variant is the same folder with "_gray" appended. The public getSymbolsPath
		// always asks for the ungrayed one.
		String retVal = "/de/vdo/workshopreport/resources/symbols";
		if (grayed) {
			retVal += "_gray";
		}
		return (retVal + "/");
	}

	public String getSymbolsPath()
	{
		return getSymbolsPath(false);
	}

	public InputStream getSymbolStream(IconResource type, IconSize size)
	{
		return getResourceStream(getSymbolPath(type, size));
	}

	// Opens a classpath resource as a stream
	public InputStream getResourceStream(String url)
	{
		try {
			// getResourceAsStream returns null when the resource is missing. The leading "/" makes
			// the path absolute on the classpath.
			return (getClass().getResourceAsStream(url));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return (null);
	}

	public ImageIcon getCachedIcon(String url)
	{
		return (loadIcon(url, true));
	}

	public ImageIcon loadIcon(String url, boolean cacheIt)
	{
		// A cached icon is returned even when cacheIt is false. cacheIt only decides whether a
		// freshly loaded icon is stored.
		ImageIcon imageIcon = (ImageIcon) imageCache.get(url);

		if (imageIcon != null) {
			return (imageIcon);
		} else {
			try {
				InputStream in = getClass().getResourceAsStream(url);
				// A missing resource returns null and is not cached, so the next request for it
				// looks it up again.
				if (in == null) {
					return (null);
				}
				// The resource is read in chunks until the end of the stream.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				// The whole stream is read into memory in 4096-byte chunks before ImageIcon
				// decodes the bytes.
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				in.close();
				byte[] image = buffer.toByteArray();
				imageIcon = new ImageIcon(image);
				if (cacheIt)
				{
					imageCache.put(url, imageIcon);
				}
				return (imageIcon);
			} catch (Exception ex) {
				ex.printStackTrace();
				return (null);
			}
		}
	}

	public ImageIcon loadSymbolIcon(IconResource type, IconSize size, boolean cacheIt)
	{
		return (loadIcon(getSymbolPath(type, size), cacheIt));
	}

	public ImageIcon getSymbolIcon(IconResource type, IconSize size)
	{
		return (loadSymbolIcon(type, size, true));
	}

	public String getSymbolPath(IconResource type, IconSize size)
	{
		// Example: the base folder plus type.sizedFileName(size). The overload without a size uses
		// type.fileName() instead.
		return (getSymbolsPath() + type.sizedFileName(size));
	}

	public String getSymbolPath(IconResource type)
	{
		return (getSymbolsPath() + type.fileName());
	}

}
