/*
 * The two ways a compound criteria combines its left and right sides.
 */
package RenviRo;

/**
 * The operator that joins the two sides of a compound criteria.
 */
public enum LogicalOperator {
    And, Or
}
