/*
 * Declares the string cipher operations and gives subclasses a deterministic way to stretch key
 * material into any number of key bytes.
 */
package RenviRo;

import java.security.MessageDigest;

/**
 * Base of the string ciphers: text in, base64 text out, and back.
 */
abstract class BaseCipher implements AutoCloseable {
    public abstract String getAlgorithm();

    public abstract String encrypt(String data) throws Exception;

    public abstract String decrypt(String data) throws Exception;

    @Override
    public abstract void close();

    /**
     * Derives n bytes from the key material: SHA-256 over a block counter and the UTF-8 material,
     * block after block. The same material always gives the same bytes.
     */
    protected static byte[] deriveBytes(String keyMaterial, int n) throws Exception {
        byte[] material = StringUtils.getBytes(keyMaterial, "utf-8");
        byte[] out = new byte[n];
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (int block = 0, filled = 0; filled < n; block++) {
            // The block counter goes in as four big-endian bytes before the material;
            // digest(material) adds the material, finishes and resets, so each block is SHA-256 of
            // counter then material.
            sha.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] digest = sha.digest(material);
            // n = 40 takes 32 bytes from block 0 and 8 from block 1.
            int count = Math.min(digest.length, n - filled);
            System.arraycopy(digest, 0, out, filled, count);
            filled += count;
        }
        return out;
    }
}
