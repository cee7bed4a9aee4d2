/*
 * Fills each request parameter that is null or empty with the matching property of the request's
 * "connection" attribute.
 */
package RenviRo;

/**
 * Carries the connection properties into the request parameters that the request builder reads,
 * where the request does not set them itself.
 */
final class RequestDefaults {
    /**
     * Each pair is the request parameter name, then the connection property it is copied from.
     */
    private static final String[][] PARAMETERS = {
            { "userid", "User" }, { "companyid", "CompanyID" }, { "password", "Password" },
            { "senderid", "SenderID" }, { "senderpassword", "SenderPassword" }, { "clientid", "ClientID" },
            { "locationsid", "LocationsId" }, { "sessionid", "SessionID" }, { "usesessionid", "UseSessionID" },
            { "ReadByName", "ReadByName" }, { "docparid", "DocParId" }, { "url", "URL" }, { "timeout", "Timeout" },
            { "MinimumColumnSize", "MinimumColumnSize" }, { "IncludeRelatedAttributes", "IncludeRelatedAttributes" } };

    private RequestDefaults() {
    }

    public static void apply(RequestContext context, Record params) {
        Connection connection = (Connection) context.getAttribute("connection");
        for (String[] parameter : PARAMETERS) {
            // An empty string counts as unset and is replaced; a parameter the request set to a
            // non-empty value is kept.
            if (StringUtils.isNullOrEmpty(params.get(parameter[0]))) {
                params.put(parameter[0], connection.getProperty(parameter[1]));
            }
        }
    }
}
