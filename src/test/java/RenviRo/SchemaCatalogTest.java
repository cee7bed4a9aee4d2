package RenviRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SchemaCatalogTest {
    @Test
    void defaultCatalogServesScriptsByFileNameIgnoringCase() throws Exception {
        SchemaCatalog catalog = SchemaCatalog.getDefault();
        assertTrue(SchemaCatalog.hasConnection("sageintacct"));
        assertTrue(Arrays.asList(catalog.getSchemaNames()).contains("WAREHOUSE.RSD"));
        String script = catalog.getSchema("warehouse.rsd");
        assertTrue(script.contains("<rsb:info title=\"Warehouse\""), script.substring(0, 200));
        assertEquals(script, SchemaCatalog.forConnection("SAGEINTACCT").getSchema("Warehouse.RSD"));
        assertTrue(catalog.hasSchema("sys_tables.rsd"));
        assertFalse(catalog.hasSchema("SYS_TABLES"));
        assertNull(catalog.getSchema(""));
    }

    @Test
    void unknownConnectionGivesAnEmptyCatalog() throws Exception {
        assertFalse(SchemaCatalog.hasConnection("Other"));
        SchemaCatalog catalog = SchemaCatalog.forConnection("Other");
        assertEquals(0, catalog.getSchemaNames().length);
        assertNull(catalog.getSchema("WAREHOUSE.RSD"));
    }
}
