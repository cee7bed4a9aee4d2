package RenviRo;

/**
 * Helpers that read request settings, values and columns into records.
 */
final class RecordUtils {
    private RecordUtils() {
    }

    /**
     * The gateway URL: the request's "url" parameter, else the connection's URL property.
     */
    public static String getUrl(RequestContext context) {
        String url = context.getParameter("url");
        return StringUtils.isNullOrEmpty(url) ? ((Connection) context.getAttribute("connection")).getProperty("URL") : url;
    }
}
