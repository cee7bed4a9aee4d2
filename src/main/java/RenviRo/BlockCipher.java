/*
 * Buffers input across update calls and runs one AES/CBC/PKCS5Padding pass over all of it in
 * getOutput. Key and iv must be set first, and for a decrypt finish must come after the ciphertext
 * is fed.
 */
package RenviRo;

import java.io.ByteArrayOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block cipher over javax.crypto. update collects the input; getOutput encrypts it, or, once
 * finish has marked the input as complete ciphertext, decrypts it. Mode 1 is CBC; padding 3 is
 * PKCS#7.
 */
class BlockCipher {
    private String mode = "CBC";
    private String padding = "PKCS5Padding";
    private byte[] key;
    private byte[] iv;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private boolean decrypting = false;

    public void setMode(int mode) {
        if (mode != 1) {
            throw new IllegalArgumentException("Unsupported cipher mode: " + mode);
        }
        // Only mode 1 is accepted; any other value throws before the field changes.
        this.mode = "CBC";
    }

    public void setPadding(int padding) {
        if (padding != 3) {
            throw new IllegalArgumentException("Unsupported cipher padding: " + padding);
        }
        // javax.crypto names PKCS#7 padding of 16-byte blocks PKCS5Padding
        this.padding = "PKCS5Padding";
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void update(byte[] data) {
        input.write(data, 0, data.length);
    }

    public void finish() {
        decrypting = true;
    }

    public byte[] getOutput() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/" + mode + "/" + padding);
        // The key must be 16, 24 or 32 bytes, which selects AES-128, -192 or -256, and CBC needs a
        // 16-byte iv.
        cipher.init(decrypting ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(iv));
        try {
            // Encrypting 5 bytes gives 16, and 16 bytes give 32, since padding always adds at
            // least one byte.
            return cipher.doFinal(input.toByteArray());
        } finally {
            // Reset even when doFinal throws, so the next use starts with empty input in encrypt
            // mode.
            input.reset();
            decrypting = false;
        }
    }
}
