/*
 * Decodes byte chunks in the given charset and passes the characters on to an XmlParseListener,
 * keeping the undecoded tail between calls. Call decode for each chunk, then flush(true) once at
 * the end.
 */
package RenviRo;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Turns response bytes into characters for a listener. A character split between two chunks of
 * bytes is held back until the rest of it arrives.
 */
class ResponseDecoder {
    private final CharsetDecoder decoder;
    private final XmlParseListener listener;
    private ByteBuffer pending = ByteBuffer.allocate(0);

    public ResponseDecoder(String charset, XmlParseListener listener) {
        this.decoder = Charset.forName(charset).newDecoder();
        this.listener = listener;
    }

    public void decode(byte[] data, int offset, int length) throws Exception {
        ByteBuffer input = ByteBuffer.allocate(pending.remaining() + length);
        // pending becomes the leftover bytes plus the new chunk. Example: a three-byte UTF-8
        // character split 2 + 1 leaves two bytes after the first call, and they join the third
        // here.
        input.put(pending).put(data, offset, length).flip();
        pending = input;
        run(false);
    }

    /**
     * Passes on what is left; with endOfInput an incomplete character at the end is an error.
     */
    public void flush(boolean endOfInput) throws Exception {
        run(endOfInput);
        if (endOfInput) {
            CharBuffer out = CharBuffer.allocate(16);
            // CharsetDecoder requires this flush after the final decode; the reset then readies it
            // for another response.
            decoder.flush(out);
            deliver(out);
            decoder.reset();
        }
    }

    private void run(boolean endOfInput) throws Exception {
        // Room for one char per byte plus a margin; an overflow result is not an error and leaves
        // the rest in pending for the next call.
        CharBuffer out = CharBuffer.allocate(pending.remaining() + 16);
        CoderResult result = decoder.decode(pending, out, endOfInput);
        if (result.isError()) {
            // The decoder reports malformed or unmappable input by default, so such bytes throw
            // instead of being replaced.
            result.throwException();
        }
        deliver(out);
    }

    private void deliver(CharBuffer out) throws Exception {
        out.flip();
        if (out.hasRemaining()) {
            char[] chars = new char[out.remaining()];
            out.get(chars);
            listener.onCharacters(chars, 0, chars.length);
        }
    }
}
