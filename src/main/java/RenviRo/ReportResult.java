/*
 * The concrete plan object; it adds only a public constructor to ReportOutput.
 */
package RenviRo;

/**
 * A report handler's answer for a request.
 */
public class ReportResult extends ReportOutput {
    public ReportResult(ResultStatus status) {
        super(status);
    }
}
