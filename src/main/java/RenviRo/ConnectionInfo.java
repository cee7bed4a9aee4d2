/*
 * Two getters with no other behavior; a Connection also provides them.
 */
package RenviRo;

/**
 * The catalog and schema names under which a connection publishes its tables.
 */
interface ConnectionInfo {
    String getCatalogName();

    String getSchemaName();
}
