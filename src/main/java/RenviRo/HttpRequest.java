/*
 * Sends one request to the gateway with java.net.http. The caller sets the encoding, content type,
 * HTTP version and options, then calls post. post reads data and timeout from the params record
 * and sends the bytes to url. It can append the request and response to a file, and it returns the
 * body. A status other than 200, an I/O failure or an interrupt ends in a SchemaException.
 */
package RenviRo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Posts a request's data (the parameter "data") to the gateway URL and returns the response body.
 * The parameter "timeout" gives the seconds to wait (60 when unset).
 */
class HttpRequest {
    private final Record params;
    private final String url;
    private final Record options = new Record();
    /**
     * Defaults are UTF-8 data, a text/xml content type and HTTP/1.1, until a setter changes them.
     */
    private boolean encodePostData = true;
    private String contentType = "text/xml";
    private HttpClient.Version version = HttpClient.Version.HTTP_1_1;

    public HttpRequest(Record params, String url) {
        this.params = params;
        this.url = url;
    }

    /**
     * true sends the data as UTF-8 bytes; false sends each character as one ISO-8859-1 byte.
     */
    public void setEncodePostData(boolean encodePostData) {
        this.encodePostData = encodePostData;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHttpVersion(String version) {
        // Only the exact string 2.0 selects HTTP/2; any other value, null included, gives
        // HTTP/1.1.
        this.version = "2.0".equals(version) ? HttpClient.Version.HTTP_2 : HttpClient.Version.HTTP_1_1;
    }

    /**
     * Takes one Name=Value option; a quoted value loses its quotes. RecordToFile names a file to
     * which each request and its response are appended.
     */
    public void setOption(String option) {
        // The option must contain '='. Otherwise indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException. For example, RecordToFile="out.log" stores out.log
        // under RecordToFile.
        int eq = option.indexOf('=');
        // The regex strips one leading and one trailing double quote separately, so a value quoted
        // on one side only still loses that one quote.
        options.put(option.substring(0, eq), option.substring(eq + 1).replaceAll("^\"|\"$", ""));
    }

    public byte[] post() throws SchemaException {
        Charset charset = encodePostData ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        // The data parameter must be set. Its bytes are computed once and serve both as the
        // request body and as the recorded request.
        byte[] body = params.get("data").getBytes(charset);
        // The same number of seconds bounds both connecting and the whole exchange; timeout 30
        // gives a 30-second limit on each.
        int timeout = StringUtils.toInt(params.get("timeout"), 60);
        try {
            HttpClient client = HttpClient.newBuilder().version(version)
                    .connectTimeout(Duration.ofSeconds(timeout)).build();
            java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(timeout)).POST(java.net.http.HttpRequest.BodyPublishers.ofByteArray(body));
            // A null content type sends the request with no Content-Type header.
            if (contentType != null) {
                request.header("Content-Type", contentType);
            }
            HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            // Recording comes before the status check, so failed exchanges are written too. The
            // file is opened in append mode for each exchange, and the request and response bytes
            // are written back to back.
            String recordToFile = options.get("RecordToFile");
            if (!StringUtils.isNullOrEmpty(recordToFile)) {
                try (FileOutputStream out = new FileOutputStream(recordToFile, true)) {
                    out.write(body);
                    out.write(response.body());
                }
            }
            // The error code is HTTP followed by the status, for example HTTP500 for status 500.
            if (response.statusCode() != 200) {
                throw new SchemaException("HTTP" + response.statusCode(), "The gateway answered HTTP {0}.",
                        response.statusCode());
            }
            return response.body();
        } catch (IOException e) {
            // An IOException from sending, or from writing the record file, ends here with an
            // empty error code and the exception's text.
            throw new SchemaException("", "Could not reach the gateway at {0}: {1}", url, e.toString());
        } catch (InterruptedException e) {
            // The interrupt flag is set again before throwing, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new SchemaException("", "Interrupted while waiting for the gateway.");
        }
    }
}
