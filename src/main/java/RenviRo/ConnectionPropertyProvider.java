/*
 * properties.length / 19 is the property count; property i starts at index 19 * i.
 */
package RenviRo;

/**
 * Hands out a flat table of connection property metadata: 19 strings a property, the property
 * name first.
 */
interface ConnectionPropertyProvider {
    String[] getProperties();
}
