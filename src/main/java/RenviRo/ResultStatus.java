/*
 * The three outcomes a plan reports; ReportHandler.execute only ever sets Complete or Partial.
 */
package RenviRo;

/**
 * How a planned request is resolved: the server answers all of it (Complete), the caller finishes
 * part of it (Partial), or it is left to the normal planning (Deferred).
 */
public enum ResultStatus {
    Complete, Partial, Deferred
}
