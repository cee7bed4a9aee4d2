/*
 * Runs a per-connection state machine over MLLP chunks, which may split a block at any point.
 * State 0 waits for the start character. State 1 tells a four-byte ACK or NAK frame apart from a
 * data block. State 2 copies payload up to the end character. State 3 expects the EOL character,
 * then commits and, under version 2, replies with ACK or NAK. State, counters and partial bytes
 * live in fields, so parsing resumes on the next onData call. Payload goes to the output stream if
 * one is set, else to the output file if a path is set, else into dataBuffer.
 */
package RenviRo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Receives Minimal Lower Layer Protocol (MLLP) blocks from a transmitting source.
 */
public class MllpV2Receiver extends BaseReceiver
{
	private String outputFilePath = "";
	private OutputStream outputStream = null;
	private ByteStore dataBuffer = new ByteStore();

	private ReceiverContext context = null;
	private OutputStream fileStream = null;
	/**
	 * Absolute deadline in epoch milliseconds, or -1 when no block is in progress.
	 */
	private long timeoutAt = -1;
	/**
	 * Payload bytes counted for the current block; it stays -1 until a start character is seen.
	 */
	private long bytesReceived = -1;
	private int state = 0;
	private String sourceName = "";
	private InputStream inputStream = null;
	private byte[] blockMarker = DEFAULT_BLOCK;
	private boolean positiveAck = false;
	private boolean negativeAck = false;
	/**
	 * Holds the bytes after a start character while fewer than four are available to compare with
	 * an ACK or NAK frame.
	 */
	private ByteStore pendingBuffer = new ByteStore();

	/**
	 * Initializes the MllpV2Receiver object.
	 * @param context the context for the Receiver
	 * @param socket the socket on which to create the receiver
	 * @param innerReceiver the object passed on to the base receiver
	 * @param correlationId the correlation ID passed on to the base receiver
	 */
	MllpV2Receiver(ReceiverContext context, Socket socket, Object innerReceiver, String correlationId)
	{
		super(context, socket, innerReceiver, correlationId);
		this.context = context;
	}

	/**
	 * Notifies the receiver that data was transmitted to it.
	 * @param data the data which has been sent to the server
	 * @param moreDataAvailable passed on to the base receiver
	 */
	@Override
	public void onData(byte[] data, boolean moreDataAvailable)
	{
		// All parsing runs under the base receiver's lock, so chunks are processed one at a time.
		synchronized (this.lock)
		{
			super.onData(data, moreDataAvailable);

			try
			{
				// Each chunk pushes the deadline out by the configured timeout; a zero or negative
				// timeout leaves the deadline unchanged.
				if (this.context.getTimeout() > 0)
					this.setTimeoutAt(this.context.getTimeout()); // based on last processing point

				// process the specified data using the rules of the state preset
				this.processIncoming(data);
			}
			catch (Exception e)
			{
				// Any failure during parsing goes to handleError instead of being thrown to the
				// caller.
				this.handleError(e);
			}
		}
	}

	private void processIncoming(byte[] data) throws Exception
	{
		int index;
	
		this.context.logDebug(this.getSessionId(), "Receiving " + data.length + " bytes of data.");
		for (int i = 0; i < data.length;)
		{
			switch (this.state)
			{
				case 0 :

					// state 0 - we're looking for a start of block
					int startIndex = indexOfByte(data, this.context.getStartChar(), i);
					// When startIndex equals i, the start character is at the cursor and nothing
					// is skipped. When there is no start character, the rest of the chunk is
					// logged in hex and discarded.
					if (startIndex != i)
					{
						byte[] ignoredBytes = ByteUtils.slice(data, i, ((startIndex < 0) ? data.length : startIndex) - i);
						this.context.logWarning(this.getSessionId(), 671, "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + ByteUtils.toHex(ignoredBytes) + ").");
						this.context.logInfo(this.getSessionId(), "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + ByteUtils.toHex(ignoredBytes) + ").");

						// if no further data to process, skip to next chunk
						// - either we have a start block
						// - we have reached the end of the chunk
						if (startIndex < 0)
							return;
					}

					// we may have received a start of block				
					this.context.logDebug(this.getSessionId(), "Received a start block character.");
					this.bytesReceived = 0;
					this.dataBuffer.clear();
					// The cursor stays on the start character because state 1 compares frames that
					// begin with it.
					i = startIndex;
					this.state = 1;
					break;

				case 1 :

					// state 1 - we're checking whether the block is an acknowledgement
					if (this.pendingBuffer.size() + data.length - i < 4)
					{
						// there is not enough data left to make any type of determination
						this.pendingBuffer.append(ByteUtils.slice(data, i, data.length - i));
						i = data.length;
						break;
					}

					// we have enough data - if we have pending data, use it
					if (this.pendingBuffer.size() > 0)
					{
						// prepend any previously buffered bytes
						this.pendingBuffer.append(ByteUtils.slice(data, i, data.length - i));
						// The combined buffer replaces data for the rest of this call, so the
						// cursor restarts at 0.
						data = this.pendingBuffer.bytes();
						this.pendingBuffer.clear();
						i = 0;
					}

					// check for a positive or negative acknowledgement
					byte[] startBytes = ByteUtils.slice(data, i, 4);
					if (ByteUtils.equal(startBytes, this.ackBytes()))
					{
						this.positiveAck = true;
						this.state = 0;
						this.context.recordAck(this.getSessionId(), true);
						// The whole acknowledgement frame is consumed and the receiver goes back
						// to looking for a start character; no payload is delivered.
						i += 4;
						continue;
					}
					if (ByteUtils.equal(startBytes, this.nakBytes()))
					{
						this.negativeAck = true;
						this.state = 0;
						this.context.recordAck(this.getSessionId(), false);
						i += 4;
						continue;
					}

					// notify the context that we've received a start of data
					this.context.onStartOfData(this.getSessionId());

					if (this.getOutputFilePath().length() > 0)
						this.fileStream = new FileOutputStream(this.getOutputFilePath());
					i++; // skip the start byte
					this.state = 2;
					break;

				case 2 :

					// state 2 - we are accepting data, but if we see an end block, we know that this all can be written and done with
					index = indexOfByte(data, this.context.getEndChar(), i);

					// determine how much data to read from this chunk - the entire thing is an end block else some segment
					int segmentLength = (index < 0) ? data.length - i : index - i;

					byte[] segment = ByteUtils.slice(data, i, segmentLength);

					// update the total byte count for this message (user buffer or file buffer)
					this.bytesReceived += segmentLength;

					this.context.logDebug(this.getSessionId(), "Received " + segmentLength + " bytes of data.");

					// notify the context that there is another segment of data read into this segment
					this.context.onData(this.getSessionId(), this.bytesReceived, segment);
					
					this.writeData(segment, !(index < 0));
					
					if (index >= 0)
					{
						this.context.logDebug(this.getSessionId(), "Received an end block character.");
						this.state = 3;
					}

					// update the pointer to the next byte to be read
					i = (index >= 0) ? index + 1 : data.length;
					break;

				case 3 :

					// A one-element array is passed to commit and read afterwards, so the reply
					// reflects its value after that call.
					boolean[] success = new boolean[] { true };

					// state 3 - we should only receive a pure end block followed immediately by a non-empty EOL character
					if (data[i] != this.context.getEolChar())
					{
						this.context.logWarning(this.getSessionId(), 671, "An EOL character was not received immediately after the end block character.");
						this.context.logInfo(this.getSessionId(), "An EOL character was not received immediately after the end block character.");
						// The unexpected byte is not consumed, so state 0 checks it again as a
						// possible start character.
						success = new boolean[] { false };
					}
					else
					{
						this.context.logDebug(this.getSessionId(), "Received an EOL character.");
						i++; // skip the EOL character
					}

					// if we were successful then let's send the appropriate response
					this.context.onEndOfBlock(this.getSessionId());
					// Without version 2 the end of the block is still reported, but no ACK or NAK
					// is sent.
					if (this.context.isV2())
					{
						this.context.commit(this.getSessionId(), success);
						
						// version 2 sends an acknowledgement (ACK|NAK) to the source
						if (success[0])
						{
							this.context.logInfo(this.getSessionId(), "MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
							this.sendBytes(this.ackBytes()); //ack committed successfully; let's send this now
						}
						else
						{
							this.context.logInfo(this.getSessionId(), "MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
							this.sendBytes(this.nakBytes()); //nak commit failed; let's send this now
						}
					}
					this.context.logInfo(this.getSessionId(), "Received data successfully.");

					this.state = 0;
					break;
			}
		}

		// no block in progress, so clear the timeout
		if (this.state == 0)
			this.timeoutAt = -1;
	}

	/**
	 * Each segment goes to exactly one destination. The file is closed in two cases: after a
	 * failed write, where the original write error is rethrown, and after the ending segment.
	 * Close errors are ignored in both cases.
	 */
	private void writeData(byte[] segment, boolean isEndingSegment) throws Exception
	{
		// if we we're writing to an outputstream directly, write it and move on - otherwise, we're done
		if (this.getOutputStream() != null)
		{
			this.context.logInfo(this.getSessionId(), "Writing received data to the output stream.");
			this.getOutputStream().write(segment);
		}
		else if (this.fileStream != null) // no outputstream but we do have a file stream - let's write to it
		{
			try
			{
				try
				{
					this.context.logInfo(this.getSessionId(), "Writing received data to the output file \"" + this.getOutputFilePath() + "\").");
					this.fileStream.write(segment);
				}
				catch (Exception writeEx)
				{
					// a failed write closes the file stream
					try
					{
						this.fileStream.close();
					}
					catch (Exception closeEx)
					{
						// ignore this exception 
					}
					finally
					{
						this.fileStream = null;
					}
					throw writeEx;
				}
			}
			finally
			{
				if (isEndingSegment && this.fileStream != null)
				{
					try
					{
						this.fileStream.close();
					}
					catch (Exception closeEx)
					{
						// ignore this exception 
					}
					finally
					{
						this.fileStream = null;
					}
				}
			}
		}
		else
		{
			this.context.logInfo(this.getSessionId(), "Writing received data to OutputData.");

			// append to buffered data as we're not writing immediately to output and are waiting for full data
			this.dataBuffer.append(segment);
		}
	}

	public void resetState()
	{
		this.timeoutAt = -1;
		this.bytesReceived = -1;
		this.state = 0;
	}

	/**
	 * Notifies the receiver that the source server has disconnected.
	 * @param code a value which uniquely identifies this disconnection
	 * @param message a human-readable explanation of the disconnection
	 */
	@Override
	public void onDisconnect(int code, String message)

	{
		super.onDisconnect(code, message);

		// was there about to be a commit now unable now as bytes aren't coming in anymore
		if (this.state != 0)
		{
			if (this.fileStream != null)
			{
				this.context.logWarning(this.getSessionId(), 672, "A network interruption forced the closure of the file stream.");
				try
				{
					this.fileStream.close();
				}
				catch (Exception closeEx)
				{
					// ignore this exception 
				}
				finally
				{
					this.fileStream = null;
				}
			}
		}
	}

	/**
	 * Gets the file path to which to write data.
	 * @return A String representing the file path to which to write data.
	 */
	public String getOutputFilePath()
	{
		return outputFilePath;
	}

	/**
	 * Gets the stream to which to write data.
	 * @return a OutputStream representing the stream to which to write data.
	 */
	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	/**
	 * Gets the time to timeout the receiver.
	 * @return A value indicating the time to timeout the receiver.
	 */
	public long getTimeoutAt()
	{
		return timeoutAt;
	}
	/**
	 * The argument is in seconds: 30 sets the deadline 30000 milliseconds from now.
	 */
	public void setTimeoutAt(long timeout)
	{
		this.timeoutAt = System.currentTimeMillis() + timeout * 1000;
	}

	/**
	 * Find a byte in a byte array.
	 * @param bytes The bytes in which to find the byte
	 * @param b The byte to find in the byte array
	 * @param offset The location to start looking
	 * @return The index in the byte array where the byte was found.
	 */
	private int indexOfByte(byte[] bytes, byte b, int offset)
	{
		// Returns -1 for a null or empty array, an offset past the end, or a byte that is not
		// present.
		if (bytes == null || bytes.length == 0 || offset >= bytes.length)
			return -1;

		for (int i = offset; i < bytes.length; i++)
		{
			if (bytes[i] == b)
				return i;
		}

		return -1;
	}

	private byte[] ackBytes()
	{
		// Built from the context on each call as the start, positive-ack, end and EOL characters;
		// state 1 compares against this frame and state 3 sends it.
		return new byte[] { this.context.getStartChar(), this.context.getPositiveAckChar(), this.context.getEndChar(), this.context.getEolChar() };
	}

	private byte[] nakBytes()
	{
		return new byte[] { this.context.getStartChar(), this.context.getNegativeAckChar(), this.context.getEndChar(), this.context.getEolChar() };
	}
}
