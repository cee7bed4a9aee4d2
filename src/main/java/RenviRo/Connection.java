/*
 * Adds named property lookup to the catalog and schema names.
 */
package RenviRo;

/**
 * A connection's properties, looked up by name ignoring case.
 */
interface Connection extends ConnectionInfo {
    String getProperty(String name);
}
