/*
 * Refuses every decryption: decrypt ignores its arguments and always throws an Exception naming
 * the SenderID and SenderPassword properties, so callers must catch it or supply those properties.
 */
package RenviRo;

/**
 * STAND-IN. The request builder asks this class only to decode the Web Services sender password
 * that the first commit's code keeps hidden (an empty byte array with an empty key). No decoder is
 * written for it: decrypt always refuses, so a read request without SenderID and SenderPassword ends
 * in the builder's own SchemaException. Give the connection SenderID and SenderPassword.
 */
final class Crypto {
    private Crypto() {
    }

    public static byte[] decrypt(String data, String key) throws Exception {
        throw new Exception("No built-in Web Services sender is available: set the SenderID and SenderPassword properties.");
    }
}
