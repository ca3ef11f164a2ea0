package app.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyPairToolTest {

    @Test
    void writesAnRsaKeyPairThatLoadsBack(@TempDir Path dir) throws Exception {
        // main takes the output folder as its only argument and writes public.key and private.key
        // into it.
        KeyPairTool.main(new String[] {dir.toString()});

        KeyFactory rsa = KeyFactory.getInstance("RSA");
        // The public key must be X.509 encoded and the private key PKCS#8 encoded, or the
        // KeyFactory throws.
        RSAPublicKey publicKey = (RSAPublicKey) rsa.generatePublic(
                new X509EncodedKeySpec(Files.readAllBytes(dir.resolve("public.key"))));
        // The cast fails unless the stored private key carries its CRT parameters.
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) rsa.generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(dir.resolve("private.key"))));

        assertEquals(2048, publicKey.getModulus().bitLength());
        // Equal moduli show that the two files belong to one key pair.
        assertEquals(publicKey.getModulus(), privateKey.getModulus());
    }
}
