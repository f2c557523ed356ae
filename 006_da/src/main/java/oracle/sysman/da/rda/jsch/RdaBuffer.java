package oracle.sysman.da.rda.jsch;

/**
 * Frame layout is a four-byte big-endian length, a command byte, then the payload. The array never
 * grows, so writing past its size throws ArrayIndexOutOfBoundsException.
 */
public class RdaBuffer {
	private byte[] data;
	private int writePos;
	private int readPos;

	/**
	 * Constructs a buffer for the given number of bytes.
	 * 
	 * @param size
	 *            Size in bytes of the buffer to be constructed.
	 */
	public RdaBuffer(int size) {
		data = new byte[size];
		writePos = 0;
		readPos = 0;
	}

	/**
	 * Constructs a buffer with he given data as input.
	 * 
	 * @param data
	 *            Data to be transformed into a buffer.
	 */
	public RdaBuffer(byte[] data) {
		// The array is wrapped, not copied, so later writes change the caller's array.
		this.data = data;
		this.writePos = 0;
		this.readPos = 0;
	}

	/**
	 * Constructs an empty buffer with the default size used by the RDA agent.
	 */
	public RdaBuffer() {
		this(20480);
	}

	/**
	 * Put a byte array into the buffer.
	 * 
	 * @param bytes
	 *            Value to be added.
	 */
	public void addByte(byte[] bytes) {
		addByte(bytes, bytes.length);
	}

	/**
	 * Put the first bytes of a byte array into the buffer.
	 * 
	 * @param bytes
	 *            Value to be added.
	 * @param len
	 *            Number of bytes to be added.
	 */
	public void addByte(byte[] bytes, int len) {
		System.arraycopy(bytes, 0, data, writePos, len);
		writePos += len;
	}

	/**
	 * Append the given command into the buffer, updating the write start position.
	 * 
	 * @param command
	 *            Command to be added.
	 */
	public void addCommand(byte command) {
		// Bytes 0-3 are reserved for the length, which addLength fills in last. readPos is reset
		// so the reply can be read from the start.
		writePos = 4;
		readPos = 0;
		data[writePos++] = command;
	}

	/**
	 * Put an integer into the buffer
	 * 
	 * @param i
	 *            Value to be added.
	 */
	public void addInt(int i) {
		data[writePos++] = (byte) (i >>> 24);
		data[writePos++] = (byte) (i >>> 16);
		data[writePos++] = (byte) (i >>> 8);
		data[writePos++] = (byte) i;
	}

	/**
	 * Add the length of the buffer into the message result. It stores the length as an integer in
	 * the first four bytes, which are updated only at the end of the operation.
	 */
	public void addLength() {
		// The prefix does not count itself. A command byte plus one int leaves writePos at 9,
		// giving a length of 5.
		int i = writePos - 4;
		data[0] = (byte) (i >>> 24);
		data[1] = (byte) (i >>> 16);
		data[2] = (byte) (i >>> 8);
		data[3] = (byte) i;
	}

	/**
	 * Put a string into the buffer.
	 * 
	 * @param value
	 *            Value to be added.
	 */
	public void addString(byte[] value) {
		addString(value, value.length);
	}

	/**
	 * Put a string into the buffer.
	 * 
	 * @param value
	 *            Value to be added.
	 * @param len
	 *            Length of the value to the added.
	 */
	public void addString(byte[] value, int len) {
		addInt(len);

		// Put the string
		addByte(value, len);
	}

	/**
	 * Return the underlying byte array, resetting the read position.
	 * 
	 * @return Buffer.
	 */
	public byte[] getBuffer() {
		readPos = 0;
		return data;
	}

	/**
	 * Read a single byte from the buffer.
	 * 
	 * @return Byte value.
	 */
	public int getByte() {
		return data[readPos++] & 0xff;
	}

	/**
	 * Read the given number of bytes from the buffer.
	 * 
	 * @param bytes
	 *            Destination array.
	 * @param len
	 *            Number of bytes to be read.
	 */
	void readBytes(byte[] bytes, int len) {
		System.arraycopy(data, readPos, bytes, 0, len);
		readPos += len;
	}

	/**
	 * Read an integer from the buffer.
	 * 
	 * @return Integer value stored in the next four bytes.
	 */
	public int getInt() {
		// The masks stop sign extension: bytes 00 00 01 80 give 384, not a negative value.
		return ((data[readPos++] << 24) & 0xff000000) | ((data[readPos++] << 16) & 0x00ff0000) | ((data[readPos++] << 8) & 0x0000ff00)
				| (data[readPos++] & 0x000000ff);
	}

	/**
	 * Return the length of the current buffer content. The content is considered to start in the
	 * read position and end at the write position.
	 * 
	 * @return Buffer length.
	 */
	public int getLength() {
		// Right after getBuffer, this equals writePos.
		return writePos - readPos;
	}

	/**
	 * Read a string from the buffer.
	 * 
	 * @return String value.
	 */
	public byte[] getString() {
		int len = getInt();
		// Invalid or oversized lengths are capped
		if (len < 0 || len > 262144)
			len = 262144;
		byte[] bytes = new byte[len];
		readBytes(bytes, len);

		return bytes;
	}

	/**
	 * Move one byte forward the reading position.
	 */
	public void skipByte() {
		readPos++;
	}
}
