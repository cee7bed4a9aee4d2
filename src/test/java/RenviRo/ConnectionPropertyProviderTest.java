/*
 * Checks that every connection-property table exposes a flat array of 19-string records, starts
 * with the AuthScheme property, and hands back the very same array on each call.
 */
package RenviRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ConnectionPropertyProviderTest {
    /**
     * Ten providers, each reached through its singleton field; the field is spelled INSTANCE on
     * some classes and instance on others, and each is used as declared.
     */
    private static final ConnectionPropertyProvider[] TABLES = {
            ConnectionProperties.INSTANCE, ConnectionProperties2.INSTANCE, ConnectionPropertyDefinitions.INSTANCE,
            ConnectionPropertyMetadata.INSTANCE, ConnectionPropertyMetadata2.instance, ConnectionPropertyTable.instance,
            IntacctConnectionProperties.instance, IntacctPropertyMetadata.instance,
            SageIntacctConnectionProperties.instance, SageIntacctConnectionProperties2.INSTANCE };

    @Test
    void everyTableHoldsNineteenStringsAPropertyWithTheNameRepeatedAtFifteen() {
        for (ConnectionPropertyProvider table : TABLES) {
            String[] properties = table.getProperties();
            String name = table.getClass().getSimpleName();
            // A length that is not a multiple of 19 would leave a partial record, and the k + 15
            // read below could then run past the end.
            assertEquals(0, properties.length % 19, name);
            assertEquals("AuthScheme", properties[0], name);
            for (int k = 0; k < properties.length; k += 19) {
                // Within each 19-string record, index 15 repeats index 0, the property name; the
                // second record spans 19 to 37, so index 19 is compared with index 34.
                assertEquals(properties[k], properties[k + 15], name + " entry " + k / 19);
            }
            // This checks identity, not equality, so getProperties must return one shared array
            // rather than build a new one per call.
            assertSame(properties, table.getProperties(), name);
        }
    }
}
