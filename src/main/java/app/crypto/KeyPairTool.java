/*
 * Command-line tool that makes a 2048-bit RSA key pair and prints both encoded keys as hex to
 * standard output. It writes them into the directory given as the only argument, as public.key in
 * X.509 form and private.key in PKCS#8 form, the formats CryptoUtil reads back. Existing key files
 * are overwritten.
 */
package app.crypto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairTool {

	public static void main(String[] args) {
		Path dir = null;
		// With no argument or more than one, only the usage line prints and no keys are generated;
		// a missing directory exits with status -2.
		if (args.length != 1) {
			System.out.println("CreateRSA2048KeyPair [keypath]");
		} else {
			dir = Paths.get(args[0]);
			if (!Files.exists(dir)) {
				System.err.println("Path not exist " + args[0]);
				System.exit(-2);

			}
			try {
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
				kpg.initialize(2048, new SecureRandom());
				KeyPair keyPair = kpg.genKeyPair();

				PrivateKey privateKey = keyPair.getPrivate();
				PublicKey publicKey = keyPair.getPublic();

				// x counts every printed byte and y only those after the first 33. A newline
				// follows byte 33, then one every 16 bytes, so byte 49 (y = 16) ends the next
				// line.
				int x = 0;
				int y = 0;
				for (byte b : publicKey.getEncoded()) {
					x++;
					System.out.print(String.format("%1$02X", b));
					if (x == 33) {
						System.out.println(); // newline
					}
					if (x > 33) {
						y++;
						if (y % 16 == 0) {
							System.out.println(); // newline
						}
					}
				}

				System.out.println();

				System.out.println(privateKey.getFormat());
				for (byte b : privateKey.getEncoded()) {
					System.out.print(String.format("%1$02X", b));
				}

				X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(
						publicKey.getEncoded());
				Files.write(dir.resolve("public.key"),
						x509EncodedKeySpec.getEncoded(),
						StandardOpenOption.TRUNCATE_EXISTING,
						StandardOpenOption.CREATE);

				PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(
						privateKey.getEncoded());
				Files.write(dir.resolve("private.key"),
						pkcs8EncodedKeySpec.getEncoded(),
						StandardOpenOption.TRUNCATE_EXISTING,
						StandardOpenOption.CREATE);

			} catch (NoSuchAlgorithmException | IOException e) {
				e.printStackTrace();
			}

		}
	}

}
