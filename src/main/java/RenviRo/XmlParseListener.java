/*
 * Declares callbacks only; what each notice means is left to the implementations.
 */
package RenviRo;

/**
 * Receives the events of a response as it is read: its bytes (onBytes), the characters decoded
 * from them (onCharacters) and the parser's notices, which keep their one-letter names.
 */
interface XmlParseListener {
    void a(int code, String text);

    void a(String name, int code, String text);

    void b(int code, String text);

    void c(int code, String text);

    void c(String name, String value);

    void a(String name, boolean[] flags);

    void a(byte[] data, String name, String value, String extra, boolean[] flags);

    void c(String text);

    void a(String name, String value, String prefix, String namespace, String extra, boolean flag);

    void b(int code);

    void b(String name, int code, String text);

    void a(int code, String name, String value);

    void a(int code);

    void onBytes(int event, long total, int index, byte[] buffer);

    /**
     * May throw any Exception, so code calling onCharacters must handle or pass on checked
     * failures.
     */
    void onCharacters(char[] buffer, int start, int length) throws Exception;
}
