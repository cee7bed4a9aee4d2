/*
 * Supplies the gateway address and the sign-in values that the other tests post with. The address
 * comes from the INTACCT_GATEWAY_URL environment variable or, failing that, from a gateway process
 * launched once for the JVM. properties and request hard-code the same user, company and sender
 * values, so changing one means changing the other to match.
 */
package RenviRo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in gateway for the tests: the one at INTACCT_GATEWAY_URL, else one started here for
 * this JVM. Its settings are those of stubs/gateway-seed.xml.
 */
final class GatewayFixture {
    /**
     * Cached across calls: once it is set, neither the environment nor a new process is consulted
     * again.
     */
    private static String url;

    private GatewayFixture() {
    }

    /**
     * Synchronized so that callers on several threads start at most one gateway process.
     */
    static synchronized String url() throws Exception {
        if (url == null) {
            url = System.getenv("INTACCT_GATEWAY_URL");
        }
        if (url == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Runs the gateway source file with the current JVM's java launcher; stderr is merged
            // into stdout, so the line read below comes from one stream.
            Process gateway = new ProcessBuilder(java, "stubs/IntacctGateway.java", "0").redirectErrorStream(true).start();
            // The hook destroys the child process when the JVM exits, so no gateway is left
            // running after the tests.
            Runtime.getRuntime().addShutdownHook(new Thread(gateway::destroy));
            // Blocks until the child prints its first line and takes that line as the URL; if the
            // process ends first, readLine returns null, url stays null, and the next call
            // launches again.
            url = new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine();
        }
        return url;
    }

    /**
     * A fresh map on each call, so callers may change it freely; url() runs first and may start
     * the gateway.
     */
    static Map<String, String> properties() throws Exception {
        Map<String, String> properties = new HashMap<>();
        properties.put("URL", url());
        properties.put("User", "tester");
        properties.put("CompanyID", "TestCo");
        properties.put("Password", "user-secret");
        properties.put("SenderID", "testsender");
        properties.put("SenderPassword", "sender-secret");
        return properties;
    }

    /** A request envelope around one function, signed in with the seed's settings. */
    static String request(String function, String password) {
        // The password and the function are spliced in as raw text, so they go into the XML
        // exactly as given; every other sign-in value matches properties().
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><control><senderid>testsender</senderid>"
                + "<password>sender-secret</password><controlid>t</controlid></control><operation><authentication>"
                + "<login><userid>tester</userid><companyid>TestCo</companyid><password>" + password
                + "</password></login></authentication><content><function controlid=\"cd\">" + function
                + "</function></content></operation></request>";
    }
}
