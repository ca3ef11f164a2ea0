/*
 * Encrypts a set of files into one ZIP archive using a hybrid scheme, and reverses it. A fresh AES
 * session key encrypts the ZIP stream, and that session key is wrapped with an RSA key. The read
 * and parse methods turn X.509 public-key or PKCS#8 private-key bytes, from a path or a stream,
 * into RSA keys. The encrypt and decrypt overloads load a key that way and hand off to the core
 * method that takes a Key. The output file holds a 4-byte length, then the wrapped key, then the
 * AES ciphertext, and decryption must use the other key of the RSA pair used for wrapping.
 */
package app.crypto;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class CryptoUtil {

	public static PublicKey readPublicKey(Path keyFileX509)
			throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		return parsePublicKey(Files.readAllBytes(keyFileX509));
	}

	public static PublicKey readPublicKey(InputStream keyFileX509)
			throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		return parsePublicKey(readAllBytes(keyFileX509));
	}

	/**
	 * Expects the DER bytes of an X.509 public key holding an RSA key, as KeyPairTool writes to
	 * public.key; other bytes make generatePublic throw InvalidKeySpecException.
	 */
	public static PublicKey parsePublicKey(byte[] keyX509) throws IOException,
			NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyX509);
		PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
		return publicKey;
	}

	public static PrivateKey readPrivateKey(Path keyFilePKCS8)
			throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		return parsePrivateKey(Files.readAllBytes(keyFilePKCS8));
	}

	public static PrivateKey readPrivateKey(InputStream keyFilePKCS8)
			throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		return parsePrivateKey(readAllBytes(keyFilePKCS8));
	}

	/**
	 * Expects PKCS#8 bytes of an RSA private key, such as private.key from KeyPairTool; anything
	 * else fails in generatePrivate with InvalidKeySpecException.
	 */
	public static PrivateKey parsePrivateKey(byte[] keyKCS8)
			throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyKCS8);
		PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
		return privateKey;
	}

	/**
	 * Takes a PKCS#8 private-key file; the 2 suffix keeps it apart from the public-key overload
	 * with the same parameter types. Here the session key is wrapped with the private key and must
	 * be unwrapped with the matching public key.
	 */
	public static void encryptFiles2(Path zipFile, ArrayList files,
			Path keyFilePKCS8) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, IllegalBlockSizeException,
			InvalidKeySpecException {
		PrivateKey key = readPrivateKey(keyFilePKCS8);
		encryptFiles(zipFile, files, key);
	}

	/**
	 * Stream variant for a PKCS#8 private key; its partner encryptFiles2 taking an InputStream
	 * reads an X.509 public key instead.
	 */
	public static void encryptFiles(Path zipFile, ArrayList files,
			InputStream keyPKCS8) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, IllegalBlockSizeException,
			InvalidKeySpecException {
		Key key = readPrivateKey(keyPKCS8);
		encryptFiles(zipFile, files, key);
	}

	public static void encryptFiles(Path zipFile, ArrayList files,
			Path keyFileX509) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, IllegalBlockSizeException,
			InvalidKeySpecException {
		Key key = readPublicKey(keyFileX509);
		encryptFiles(zipFile, files, key);
	}

	public static void encryptFiles2(Path zipFile, ArrayList files,
			InputStream keyX509) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, IllegalBlockSizeException,
			InvalidKeySpecException {
		Key key = readPublicKey(keyX509);
		encryptFiles(zipFile, files, key);
	}

	
	/**
	 * The list must hold FileEntry objects, and an existing zipFile is overwritten. A new session
	 * key is generated on every call, so encrypting the same files twice gives different output.
	 */
	public static void encryptFiles(Path zipFile, ArrayList files, Key key)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchPaddingException,
			IllegalBlockSizeException {
		// generiert SecretKey
		KeyGenerator keygen = KeyGenerator.getInstance("AES");
		SecureRandom random = new SecureRandom();
		keygen.init(random);
		SecretKey SessionKye = keygen.generateKey();

		// SecretKey wird mit dem RSA-Schlüssel verschlüsselt
		Cipher cipher = Cipher.getInstance("RSA");
		// RSA output length equals the modulus length, so a 2048-bit key from KeyPairTool gives a
		// 256-byte wrappedKey and a header of 4 + 256 = 260 bytes before the ciphertext.
		cipher.init(Cipher.WRAP_MODE, key);
		byte[] wrappedKey = cipher.wrap(SessionKye);

		// Damit wird das ZIP File verschlüsselt und geschrieben
		OutputStream os = Files.newOutputStream(zipFile,
				StandardOpenOption.TRUNCATE_EXISTING,
				StandardOpenOption.CREATE);

		DataOutputStream dos = new DataOutputStream(os);
		// DataOutputStream writes the length prefix big-endian, and decryptFiles reads it back
		// with readInt. The header stays unencrypted so the reader can recover the session key
		// first.
		dos.writeInt(wrappedKey.length);
		dos.write(wrappedKey);

		// The bare AES name takes the provider's default mode and padding, and decryptFiles uses
		// the same name, so both sides must change together.
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, SessionKye);
		CipherOutputStream cos = new CipherOutputStream(dos, cipher);
		ZipOutputStream zos = new ZipOutputStream(cos);

		// The raw list is cast without a check; an element that is not a FileEntry fails with
		// ClassCastException at next().
		for (Iterator<FileEntry> iter = (Iterator<FileEntry>) files.iterator(); iter
				.hasNext();) {
			FileEntry entry = iter.next();
			if (Files.exists(entry.getFilePath())) {
				// The entry name, not the file path, becomes the name inside the archive, so it
				// decides where decryptFiles writes the file under exportPath.
				ZipEntry ze = new ZipEntry(entry.getEntryName());
				FileInputStream fis = new FileInputStream(entry.getFilePath()
						.toFile());
				zos.putNextEntry(ze);
				byte[] buf = new byte[8192];
				int len;
				while ((len = fis.read(buf)) > 0) {
					zos.write(buf, 0, len);
				}
				fis.close();
			}
		}
		// Closing the ZIP stream writes its central directory, and the chained close lets the
		// cipher stream emit its final padded block; without it the archive would be incomplete.
		zos.close();
		cos.close();
		os.close();
	}

	public static void decryptFiles(Path zipFile, Path exportPath,
			Path keyFileX509) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException {
		Key key = readPublicKey(keyFileX509);
		decryptFiles(zipFile, exportPath, key);
	}
	/**
	 * Reads an X.509 public key from the stream; decryptFiles2 with a Path reads a PKCS#8 private
	 * key instead, the suffix again separating overloads with the same parameter types.
	 */
	public static void decryptFiles2(Path zipFile, Path exportPath,
			InputStream keyX509) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException {
		Key key = parsePublicKey( readAllBytes(keyX509));
		decryptFiles(zipFile, exportPath, key);
	}
	public static void decryptFiles2(Path zipFile, Path exportPath,
			Path keyFilePKCS8) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException {
		Key key = readPrivateKey(keyFilePKCS8);
		decryptFiles(zipFile, exportPath, key);
	}
	public static void decryptFiles(Path zipFile, Path exportPath,
			InputStream keyPKCS8) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException {
		Key key = parsePrivateKey( readAllBytes(keyPKCS8));
		decryptFiles(zipFile, exportPath, key);
	}

	/**
	 * Reads the header in the order encryptFiles wrote it and unwraps the AES key with the given
	 * RSA key. It then streams the rest through AES into a ZIP reader and writes each entry below
	 * exportPath.
	 */
	public static void decryptFiles(Path zipFile, Path exportPath, Key key)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		DataInputStream dis = new DataInputStream(new BufferedInputStream(
				Files.newInputStream(zipFile)));
		// A file shorter than four bytes ends here with EOFException.
		int length = dis.readInt();
		byte[] wrappedKey = new byte[length];
		dis.read(wrappedKey, 0, length);
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.UNWRAP_MODE, key);
		Key sessionKey = cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);

		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sessionKey);
		CipherInputStream cis = new CipherInputStream(dis, cipher);
		ZipInputStream zis = new ZipInputStream(cis);

		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			// Each entry is read fully into memory before its path is checked, so a large entry
			// costs its whole size in heap.
			ByteArrayOutputStream baos = null;
			baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[8192];
			int count;
			while ((count = zis.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			String filename = ze.getName();
			Path file = exportPath.resolve(filename).normalize();
			// skip entries that would be written outside the export directory
			if (!file.startsWith(exportPath.normalize())) {
				continue;
			}
			byte[] bytes = baos.toByteArray();
			// Parent directories are not created, so an entry in a subfolder that does not exist
			// under exportPath makes Files.write throw NoSuchFileException.
			Files.write(file, bytes, StandardOpenOption.TRUNCATE_EXISTING,
					StandardOpenOption.CREATE);
		}
	}

	/**
	 * Closing the BufferedInputStream also closes the caller's stream, so callers cannot reuse it
	 * after the key is loaded.
	 */
	private static byte[] readAllBytes(InputStream in) throws IOException {
		BufferedInputStream bin = new BufferedInputStream(in);
		int length = bin.available();
		byte[] data = new byte[length];
		bin.read(data);
		bin.close();
		return data;
	}

}
