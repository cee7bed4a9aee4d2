package RenviRo;

/**
 * Receives the events of a response as it is read: the characters decoded from its bytes
 * (a(char[], int, int)) and the parser's notices. The one-letter names are the callbacks'
 * own.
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

    void a(int bytesRead, long total, int recordID, byte[] buffer);

    void a(char[] buffer, int start, int length) throws Exception;
}
