/*
 * Pairs the name a file gets inside the encrypted archive with the path its bytes are read from.
 */
package app.crypto;

import java.nio.file.Path;

public class FileEntry {
	private String entryName;
	private Path filePath;

	public FileEntry(String entryName, Path filePath) {
		super();
		this.entryName = entryName;
		this.filePath = filePath;
	}

	public String getEntryName() {
		return entryName;
	}

	public Path getFilePath() {
		return filePath;
	}
}
