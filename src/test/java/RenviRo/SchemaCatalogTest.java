/*
 * Checks the built-in schema catalog: lookups by connection name and by script file name ignore
 * case, the name must include the .rsd extension, and every script parses as XML that binds the
 * rsb prefix to a single namespace.
 */
package RenviRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class SchemaCatalogTest {
    @Test
    void defaultCatalogServesScriptsByFileNameIgnoringCase() throws Exception {
        SchemaCatalog catalog = SchemaCatalog.getDefault();
        assertTrue(SchemaCatalog.hasConnection("sageintacct"));
        // The names list the spelling WAREHOUSE.RSD, while the lookups below use other cases of
        // the same name.
        assertTrue(Arrays.asList(catalog.getSchemaNames()).contains("WAREHOUSE.RSD"));
        String script = catalog.getSchema("warehouse.rsd");
        assertTrue(script.contains("<rsb:info title=\"Warehouse\""), script.substring(0, 200));
        assertEquals(script, SchemaCatalog.forConnection("SAGEINTACCT").getSchema("Warehouse.RSD"));
        assertTrue(catalog.hasSchema("sys_tables.rsd"));
        // Without the extension the name does not match.
        assertFalse(catalog.hasSchema("SYS_TABLES"));
        // An empty name gives null rather than an exception.
        assertNull(catalog.getSchema(""));

        // every script is well-formed and binds rsb to the one script namespace
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The rsb namespace of the Warehouse script is the reference that every other script must
        // match.
        String namespace = factory.newDocumentBuilder().parse(new InputSource(new StringReader(script))).getDocumentElement()
                .getAttribute("xmlns:rsb");
        for (String name : catalog.getSchemaNames()) {
            Document parsed = factory.newDocumentBuilder().parse(new InputSource(new StringReader(catalog.getSchema(name))));
            assertEquals(namespace, parsed.getDocumentElement().getAttribute("xmlns:rsb"), name);
        }
    }

    @Test
    void unknownConnectionGivesAnEmptyCatalog() throws Exception {
        assertFalse(SchemaCatalog.hasConnection("Other"));
        // An unknown connection still yields a catalog object, an empty one, rather than null or
        // an exception.
        SchemaCatalog catalog = SchemaCatalog.forConnection("Other");
        assertEquals(0, catalog.getSchemaNames().length);
        assertNull(catalog.getSchema("WAREHOUSE.RSD"));
    }
}
