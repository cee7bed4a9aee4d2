/*
 * Collects appended arrays in order; bytes() returns a copy of everything so far, and clear
 * empties the store for reuse.
 */
package RenviRo;

import java.io.ByteArrayOutputStream;

/**
 * A growing store of bytes.
 */
class ByteStore {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void append(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public int size() {
        return bytes.size();
    }

    public byte[] bytes() {
        return bytes.toByteArray();
    }

    public void clear() {
        bytes.reset();
    }
}
