/*
 * Gives a receiver the framing bytes, the protocol settings, the logging sinks and the handlers
 * for incoming data. Every log and data callback takes a session id. The receiver reports each
 * block's start, its segments, its end, its commit and any acknowledgement through these methods.
 */
package RenviRo;

/**
 * What the receiving application hands a receiver: the framing characters, the protocol version
 * and timeout, where log lines go, and what it does with the data it is given.
 */
public interface ReceiverContext {
    /**
     * The start, end and end-of-line bytes frame a block; the positive and negative
     * acknowledgement bytes are what ACK and NAK blocks carry.
     */
    byte getStartChar();

    byte getEndChar();

    byte getEolChar();

    byte getPositiveAckChar();

    byte getNegativeAckChar();

    /** Whether MLLP version 2 is in use: each block is answered with ACK or NAK. */
    boolean isV2();

    /** Seconds a block may take, 0 for no limit. */
    int getTimeout();

    void logDebug(String sessionId, String message);

    void logInfo(String sessionId, String message);

    /**
     * Unlike debug and info lines, warnings also carry a numeric code.
     */
    void logWarning(String sessionId, int code, String message);

    void onStartOfData(String sessionId);

    /** A segment of the block's data; bytesReceived counts the block's bytes so far. */
    void onData(String sessionId, long bytesReceived, byte[] segment);

    void onEndOfBlock(String sessionId);

    /** Commits the block; success[0] comes in true when the block was well framed, and false sends NAK. */
    void commit(String sessionId, boolean[] success);

    /** An acknowledgement block arrived: ACK (true) or NAK (false). */
    void recordAck(String sessionId, boolean positive);
}
