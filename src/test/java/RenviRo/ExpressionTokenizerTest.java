/*
 * Drives ExpressionTokenizer over small expressions and records each token with its numeric type.
 * The tests use this to pin down how words, numbers, operators and quoted strings come out under
 * flag 1 and flag 0, and which position a malformed operator reports.
 */
package RenviRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExpressionTokenizerTest {
    /**
     * Pulls tokens until hasMore is false and reads getTokenType right after each nextToken, so
     * the type belongs to that token; entries look like 2:a or 1:>=.
     */
    private static List<String> tokens(String text, int flags) throws Exception {
        ExpressionTokenizer tokenizer = new ExpressionTokenizer(text, flags);
        List<String> out = new ArrayList<>();
        while (tokenizer.hasMore()) {
            String token = tokenizer.nextToken();
            out.add(tokenizer.getTokenType() + ":" + token);
        }
        return out;
    }

    @Test
    void splitsWordsNumbersOperatorsAndQuotedStrings() throws Exception {
        assertEquals(List.of("2:a", "1:>=", "2:10", "1:&&", "2:name", "1:==", "3:x"),
                tokens("a >= 10 && name == 'x'", 1));
        // true and false come out as the numbers 1 and 0, and a number with a leading dot gains a
        // zero, so .5 becomes 0.5.
        assertEquals(List.of("2:1", "1:||", "2:0", "1:!=", "2:0.5"), tokens("true || false != .5", 1));
    }

    @Test
    void quotesAreTokensOnlyWithFlagOne() throws Exception {
        // With flag 1 the quoted text is one type-3 token with the backslash escape removed; with
        // flag 0 the quotes, the backslash and the word pieces each come out separately.
        assertEquals(List.of("3:it's"), tokens("'it\\'s'", 1));
        assertEquals(List.of("1:'", "2:it", "1:\\", "1:'", "2:s", "1:'"), tokens("'it\\'s'", 0));
    }

    @Test
    void loneEqualsSignIsASyntaxError() {
        ExpressionSyntaxException e = assertThrows(ExpressionSyntaxException.class, () -> tokens("a = 1", 1));
        // The error carries position 3 for the text a = 1, whose equals sign sits at zero-based
        // index 2.
        assertEquals(3, e.getPosition());
    }
}
