/*
 * Serves one accepted socket as a Runnable: run reads the input stream in chunks and passes copies
 * to onData, which subclasses override to handle the data and answer through sendBytes. When the
 * stream ends or a read fails, onDisconnect logs through the receiver context and closes the
 * socket; handleError closes it after logging a warning.
 */
package RenviRo;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Receives from an accepted socket: run reads it and hands each chunk to onData until the peer
 * closes, then calls onDisconnect.
 */
public abstract class BaseReceiver implements Runnable {
    /** The MLLP frame: start block, end block and end of line. */
    protected static final byte[] DEFAULT_BLOCK = { 0x0B, 0x1C, 0x0D };

    protected final Object lock = new Object();
    private final ReceiverContext context;
    private final Socket socket;
    private final String sessionId;

    /**
     * @param innerReceiver the receiver this one is nested in, if any; the base has no use for it
     */
    protected BaseReceiver(ReceiverContext context, Socket socket, Object innerReceiver, String sessionId) {
        this.context = context;
        this.socket = socket;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                // Each chunk is copied because buffer is overwritten by the next read; available()
                // only hints that more bytes are already waiting.
                onData(Arrays.copyOf(buffer, count), in.available() > 0);
            }
            // read returns -1 once the peer shuts its output, which ends the loop with code 0.
            onDisconnect(0, "The peer closed the connection.");
        } catch (IOException e) {
            // Any IOException from getting the stream or reading ends the session with code 1 and
            // the exception's message.
            onDisconnect(1, e.getMessage());
        }
    }

    /**
     * A chunk of data arrived; moreDataAvailable tells whether more is already waiting.
     */
    public void onData(byte[] data, boolean moreDataAvailable) {
    }

    /**
     * The connection ended (code 0 when the peer closed it, 1 on an error); the socket is closed.
     */
    public void onDisconnect(int code, String message) {
        context.logInfo(sessionId, "Disconnected (" + code + "): " + message);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    protected void sendBytes(byte[] bytes) throws IOException {
        // Flushed at once so each call's bytes leave without waiting for later writes.
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }

    /**
     * Logs the failure and closes the connection.
     */
    protected void handleError(Exception e) {
        context.logWarning(sessionId, 670, "Receiving failed: " + e);
        try {
            socket.close();
        } catch (IOException closeError) {
            // already closed
        }
    }
}
