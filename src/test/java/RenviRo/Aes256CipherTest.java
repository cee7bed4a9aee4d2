/*
 * Checks Aes256Cipher against the JDK's AES. A second instance built from the same key material
 * must decrypt the first one's output, and that output must equal standard CBC with PKCS5 padding
 * keyed from deriveBytes. Other key material must fail on padding.
 */
package RenviRo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class Aes256CipherTest {
    @Test
    void separateInstancesRoundTripThroughAesCbcPkcs7Base64() throws Exception {
        // The two non-ASCII letters make the UTF-8 text 25 bytes, which pads to two 16-byte
        // blocks: 32 bytes, or 44 Base64 characters.
        String text = "Grüße, 1234567890abcdef";
        String encrypted = Aes256Cipher.fromKeyMaterial("secret").encrypt(text);
        assertEquals(text, Aes256Cipher.fromKeyMaterial("secret").decrypt(encrypted));

        // The 48 derived bytes split into a 32-byte AES-256 key followed by a 16-byte IV.
        byte[] material = BaseCipher.deriveBytes("secret", 48);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(material, 0, 32, "AES"),
                new IvParameterSpec(material, 32, 16));
        assertArrayEquals(aes.doFinal(text.getBytes("UTF-8")), Base64.getDecoder().decode(encrypted));
    }

    @Test
    void wrongKeyFailsToDecrypt() throws Exception {
        String encrypted = Aes256Cipher.fromKeyMaterial("secret").encrypt("payload");
        assertThrows(BadPaddingException.class, () -> Aes256Cipher.fromKeyMaterial("other").decrypt(encrypted));
    }
}
