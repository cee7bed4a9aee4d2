package RenviRo;

/**
 * A short tour of the library: java -cp target/classes RenviRo.Example
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // connection property catalogue
        String[] properties = IntacctConnectionProperties.instance.getProperties();
        System.out.println("properties: " + properties.length / 19 + ", first: " + properties[0]);

        // built-in schema catalogue
        System.out.println("schemas: " + String.join(", ", SchemaCatalog.getDefault().getSchemaNames()));

        // expression tokens
        ExpressionTokenizer tokenizer = new ExpressionTokenizer("a >= 10 && name == 'x'", 1);
        StringBuilder tokens = new StringBuilder();
        while (tokenizer.hasMore()) {
            tokens.append('[').append(tokenizer.nextToken()).append(']');
        }
        System.out.println("tokens: " + tokens);

        // string cipher
        String encrypted = Aes256Cipher.fromKeyMaterial("example key").encrypt("hello");
        System.out.println("cipher: " + encrypted + " -> " + Aes256Cipher.fromKeyMaterial("example key").decrypt(encrypted));
    }
}
