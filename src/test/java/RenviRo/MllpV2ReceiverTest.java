/*
 * Drives MllpV2Receiver over a loopback socket. connect accepts one connection and runs the
 * receiver on its own thread, and the test acts as the peer: it writes framed bytes and reads the
 * receiver's four-byte replies. Collector's callbacks are called on the receiver thread, and the
 * test reads its lists only after joining that thread. The tests cover messages split across
 * writes, framing faults and stray bytes, acknowledgements sent by the peer, and a disconnect in
 * the middle of a block.
 */
package RenviRo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MllpV2ReceiverTest {
    /**
     * Both replies have the layout frame produces with EOL: the start byte, one content byte, the
     * end byte and 0x0D. Replies are compared with them byte for byte.
     */
    private static final byte[] ACK = { 0x0B, 0x06, 0x1C, 0x0D };
    private static final byte[] NAK = { 0x0B, 0x15, 0x1C, 0x0D };

    /** MLLP version 2 characters; keeps what the receiver hands it: the messages, the commits, the acknowledgements and the warnings. */
    static class Collector extends Example.PrintingReceiverContext {
        final List<String> messages = new ArrayList<>();
        final List<Boolean> commits = new ArrayList<>();
        final List<Boolean> acks = new ArrayList<>();
        final List<String> warnings = new ArrayList<>();
        /**
         * Holds one block's bytes. It is reset at start of data, each onData segment is appended,
         * and the result is decoded as UTF-8 at end of block, so segments from separate reads join
         * into one message.
         */
        private final ByteArrayOutputStream current = new ByteArrayOutputStream();

        public void logInfo(String sessionId, String message) { }
        /**
         * Each warning is stored as "code message", which lets the tests match a prefix such as
         * "671 ...".
         */
        public synchronized void logWarning(String sessionId, int code, String message) { warnings.add(code + " " + message); }
        public void onStartOfData(String sessionId) { current.reset(); }
        public void onData(String sessionId, long bytesReceived, byte[] segment) { current.write(segment, 0, segment.length); }
        public synchronized void onEndOfBlock(String sessionId) { messages.add(current.toString(StandardCharsets.UTF_8)); }
        public synchronized void commit(String sessionId, boolean[] success) { commits.add(success[0]); }
        public synchronized void recordAck(String sessionId, boolean positive) { acks.add(positive); }
    }

    /** Accepts one connection, runs a receiver on it in a thread and returns the client side. */
    private static Socket connect(Collector collector, Thread[] receiver) throws Exception {
        // Port 0 picks a free port. The client connects before accept, so accept returns at once,
        // and closing the server socket at the end of the try does not close the accepted socket.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            Socket accepted = server.accept();
            receiver[0] = new Thread(new MllpV2Receiver(collector, accepted, null, "s1"));
            receiver[0].start();
            return client;
        }
    }

    /**
     * Wraps the UTF-8 body between 0x0B and 0x1C and adds 0x0D when eol is set. For example, a
     * 5-byte body gives 8 bytes with eol and 7 without.
     */
    private static byte[] frame(String message, boolean eol) {
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        byte[] framed = new byte[body.length + (eol ? 3 : 2)];
        framed[0] = 0x0B;
        System.arraycopy(body, 0, framed, 1, body.length);
        framed[body.length + 1] = 0x1C;
        if (eol) {
            framed[body.length + 2] = 0x0D;
        }
        return framed;
    }

    private static byte[] read(InputStream in, int count) throws Exception {
        // readNBytes blocks until count bytes arrive or the stream ends, so a short array means
        // the receiver closed early and the assertion fails.
        byte[] answer = in.readNBytes(count);
        assertEquals(count, answer.length);
        return answer;
    }

    @Test
    void messagesSplitAcrossWritesArriveWholeAndAreAcknowledged() throws Exception {
        Collector collector = new Collector();
        Thread[] receiver = new Thread[1];
        String first = "MSH|^~\\&|LAB|A|EHR|B|202401010000||ORU^R01|1|P|2.5\rPID|1||42";
        String second = "MSH|^~\\&|LAB|A|EHR|B|202401010001||ADT^A01|2|P|2.5\rEVN|A01";
        try (Socket client = connect(collector, receiver)) {
            OutputStream out = client.getOutputStream();
            byte[] framed = frame(first, true);
            // Ten bytes, a pause, and then the rest, so the first message reaches the receiver in
            // at least two reads. The second message is sent one byte at a time.
            out.write(framed, 0, 10);
            out.flush();
            Thread.sleep(50);
            out.write(framed, 10, framed.length - 10);
            out.flush();
            assertArrayEquals(ACK, read(client.getInputStream(), 4));
            for (byte b : frame(second, true)) {
                out.write(b);
                out.flush();
            }
            assertArrayEquals(ACK, read(client.getInputStream(), 4));
        }
        // The join bounds the wait at five seconds and ensures the receiver has stopped writing to
        // the lists before they are checked.
        receiver[0].join(5000);
        assertEquals(List.of(first, second), collector.messages);
        assertEquals(List.of(true, true), collector.commits);
        assertEquals(List.of(), collector.warnings);
    }

    @Test
    void framingFaultsAndAcknowledgementsFromThePeer() throws Exception {
        Collector collector = new Collector();
        Thread[] receiver = new Thread[1];
        try (Socket client = connect(collector, receiver)) {
            OutputStream out = client.getOutputStream();
            // 'A' and 'B' arrive before any start byte and are reported as stray with hex 4142.
            // The frame without EOL draws warning 671, a NAK and a false commit, and the trailing
            // 'X' is reported as hex 58.
            out.write(new byte[] { 'A', 'B' });
            out.write(frame("MSH|no eol", false));
            out.write('X');
            out.flush();
            assertArrayEquals(NAK, read(client.getInputStream(), 4));
            // The peer's own ACK and NAK reach recordAck in order as true, then false.
            out.write(ACK);
            out.write(NAK);
            out.flush();
            // The pause gives the receiver time to process both replies before the socket closes.
            Thread.sleep(200);
        }
        receiver[0].join(5000);
        assertEquals(List.of("MSH|no eol"), collector.messages);
        assertEquals(List.of(false), collector.commits);
        assertEquals(List.of(true, false), collector.acks);
        assertTrue(collector.warnings.get(0).contains("(HexEncoded Data: 4142)"), collector.warnings.toString());
        assertTrue(collector.warnings.get(1).startsWith("671 An EOL character was not received"), collector.warnings.toString());
        assertTrue(collector.warnings.get(2).contains("(HexEncoded Data: 58)"), collector.warnings.toString());
    }

    @Test
    void aDisconnectInTheMiddleOfABlockClosesTheReceiver() throws Exception {
        Collector collector = new Collector();
        Thread[] receiver = new Thread[1];
        try (Socket client = connect(collector, receiver)) {
            // A start byte and part of a body with no end byte. Closing here must end the receiver
            // thread without delivering a message or a commit.
            client.getOutputStream().write(new byte[] { 0x0B, 'M', 'S', 'H', '|', 'c', 'u', 't' });
            client.getOutputStream().flush();
            Thread.sleep(100);
        }
        receiver[0].join(5000);
        assertTrue(!receiver[0].isAlive());
        assertEquals(List.of(), collector.messages);
        assertEquals(List.of(), collector.commits);
    }
}
