/*
 * Binds a directory as the archive by keeping a random token both in the archive's own
 * configuration and in the workshop store. It later recognises the archive on a newly attached
 * drive by comparing those two tokens. useArchive records a new archive path in the workshop and
 * runtime stores. matchesArchive restores the runtime archive path when the stored archive is
 * found again with a matching token.
 */
package valnovia;

import app.settings.ArchiveConfig;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class ArchiveManager {

	Configuration workshopStore=null;
	Configuration runtimeStore=null;
	
	public ArchiveManager(ValnoViaManager keyManager) {
		workshopStore = keyManager.getStore(ComponentId.WORKSHOPREPORT);
		runtimeStore =  keyManager.getStore(ComponentId.RUNTIME);
	}

	public Path useArchive(Path newArchivePath, Component componet) {
		Path runtimePath =runtimeStore.getPath(RuntimeConfig.ARCHIVE_PATH_KEY);
		String actualToken=workshopStore.getStringOrDefault("workshop.archive.token", "");
		
		// Nothing changes when the path is already the runtime archive or is not an existing
		// directory; in that case the current runtime path is returned.
		if(!newArchivePath.equals(runtimePath)) {
			if(Files.exists(newArchivePath) && Files.isDirectory(newArchivePath)) {
				
				ArchiveConfig archiveConfig=new ArchiveConfig(newArchivePath);
				String tokenArchive=archiveConfig.getStringOrDefault("workshop.archive.token", "");
				// A fresh archive gets a new token written to both sides; an archive that already
				// has a token wins, and its token replaces the stored one.
				if(tokenArchive.equals("")) {
					tokenArchive=generateToken();
					archiveConfig.setString("workshop.archive.token",tokenArchive);
					archiveConfig.apply();
					workshopStore.setString("workshop.archive.token",tokenArchive);
				} else {
					if(tokenArchive.equals(actualToken)!=true) {
						workshopStore.setString("workshop.archive.token",tokenArchive);
					}
				}
				workshopStore.setPath("workshop.archive.path",newArchivePath);
				workshopStore.apply();
				runtimeStore.setPath(RuntimeConfig.ARCHIVE_PATH_KEY,newArchivePath);
				runtimeStore.apply();
					
				runtimePath=newArchivePath;
					
			}
		}
		
		return runtimePath;
	}
	
	public boolean matchesArchive(Path path) {
		Path archivePath=workshopStore.getPath("workshop.archive.path");
		String tokenKey=workshopStore.getStringOrDefault("workshop.archive.token","");
		
		// A path matches only when it has the same root as the stored archive path, a token is
		// stored, and the archive directory's token equals it.
		if(archivePath!=null && path.getRoot().equals(archivePath.getRoot())) {
			if(tokenKey.equals("")) {
				return false;
			}
			if(Files.exists(archivePath) && Files.isDirectory(archivePath)) {
				
				ArchiveConfig archiveConfig=new ArchiveConfig(archivePath);
				String tokenArchive=archiveConfig.getStringOrDefault("workshop.archive.token", "");

				if(tokenArchive.equals(tokenKey)) {
					runtimeStore.setPath(RuntimeConfig.ARCHIVE_PATH_KEY,archivePath);
					runtimeStore.apply();
					return true;
				}
			}
		}
		return false;
	}
	
	private String generateToken() {
		try {
			KeyGenerator kgen=KeyGenerator.getInstance("AES");
			kgen.init(256);
			SecretKey token=kgen.generateKey();

			StringBuffer sb=new StringBuffer();
			
			for(byte b:token.getEncoded()) {
				// A 256-bit key is 32 bytes, so the token is 64 hex digits; %02X formats a
				// negative byte such as -1 as FF.
				sb.append(String.format("%1$02X", b));
			}
			
			return sb.toString().toUpperCase();

		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		}
		// Reached only when AES is unavailable; the caller then receives an empty token.
		return "";
	}

}
