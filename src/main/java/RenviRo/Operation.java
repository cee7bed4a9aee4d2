/*
 * The statement kinds, with UNKNOWN for a statement that is none of the others.
 */
package RenviRo;

/**
 * The kind of statement a query carries.
 */
public enum Operation {
    SELECT, INSERT, UPDATE, DELETE, GETDELETED, UNKNOWN
}
