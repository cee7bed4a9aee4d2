/*
 * Gathers written character ranges in arrival order; toString returns everything written so far as
 * one string.
 */
package RenviRo;

/**
 * Keeps a response's XML text as it arrives, unparsed.
 */
class AltXmlWriter {
    private final StringBuilder text = new StringBuilder();

    public void write(char[] buffer, int start, int length) {
        text.append(buffer, start, length);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
