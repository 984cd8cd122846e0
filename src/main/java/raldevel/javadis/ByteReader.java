/*
 * Buffers a fixed number of bytes from a stream and decodes them in order through one shared
 * cursor, position, which every read and skip advances. write copies the whole buffer back out,
 * whatever the cursor's position.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ByteReader {
	byte[] data;

	int position;

	ByteReader(DataInputStream input, int dataLength) throws IOException {
		data = new byte[dataLength];
		input.readFully(data);
		position = 0;
	}

	void write(DataOutputStream output) throws IOException {
		output.write(data, 0, data.length);
	}

	/**
	 * Each signed byte is lifted to 0..255 before shifting, so the bytes 00 00 01 FF yield 511
	 * rather than a sum thrown off by a negative byte.
	 */
	int readInt() { // big endian!
		int i = data[position];
		if (i < 0) {
			i += 256;
		}
		int j = data[position + 1];
		if (j < 0) {
			j += 256;
		}
		int k = data[position + 2];
		if (k < 0) {
			k += 256;
		}
		int l = data[position + 3];
		if (l < 0) {
			l += 256;
		}
		position += 4;
		return (i << 24) + (j << 16) + (k << 8) + l;
	}

	byte readByte() {
		byte b = data[position];
		position++;
		return b;
	}

	byte[] readBytes(int length) {
		byte[] output = new byte[length];
		for (int i = 0; i < length; i++) {
			output[i] = data[position + i];
		}
		position += length;
		return output;
	}

	void skip(int length) {
		position += length;
	}

	int getPosition() {
		return position;
	}
}
