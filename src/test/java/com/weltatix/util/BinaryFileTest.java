/*
 * Tests the record rules of BinaryFile against in-memory streams. A writer over a
 * ByteArrayOutputStream produces bytes that are either compared directly or fed to a reader built
 * by reader() over a ByteArrayInputStream. The tests cover the CRC taken between clearCRC calls,
 * byte widths and byte order with signed and unsigned reads, float sentinels, fixed-width
 * NUL-ended strings, and EOFException on short input.
 */
package com.weltatix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatix.CMXcolor.Grid;
import com.weltatix.CMXcolor.GridDfx8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

/**
 * The record rules the grid, reading and setup files rest on.
 */
class BinaryFileTest
{
	private static BinaryFile reader(byte[] b)
	{
		return new BinaryFile(new ByteArrayInputStream(b));
	}

	/**
	 * Narrows each int to a byte, so tests can write unsigned values such as 0xFE.
	 */
	private static byte[] bytes(int... v)
	{
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	/** clear, put..., put(getCRC()) as the writers do; the readers compare getCRC() with the stored word. */
	@Test
	void crcOfARecordVerifiesAndAChangedByteIsCaught() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryFile w = new BinaryFile(out);
		w.clearCRC();
		w.putString("LOG1", 21);
		w.putFloat(0.25);
		w.putInt(w.getCRC());
		w.clearCRC();
		w.putLongLitEnd(123456);
		w.putShortIntLitEnd(w.getCRC());
		byte[] file = out.toByteArray();
		// Record one is a 21-byte string, a 4-byte float and a 2-byte CRC; record two is a 4-byte
		// long and a 2-byte CRC, 33 bytes in all.
		assertEquals(21 + 4 + 2 + 4 + 2, file.length, "no buffering: every byte is out without flush");

		BinaryFile r = reader(file);
		r.clearCRC();
		r.getString(21);
		r.getFloat();
		// The reader's CRC covers only the 25 bytes read since clearCRC, so it must equal the
		// stored 2-byte word.
		assertEquals(r.getCRC(), r.getUnsignedInt());
		r.clearCRC();
		r.getLongLitEnd();
		assertEquals(r.getCRC(), r.getUnsigneShortLitEnd());

		// Flipping one bit inside the string field of the first record must change that record's
		// CRC.
		file[2] ^= 0x01;
		r = reader(file);
		r.clearCRC();
		r.getString(21);
		r.getFloat();
		assertNotEquals(r.getCRC(), r.getUnsignedInt());

		// CRC-16-CCITT, poly 0x1021, start 0xFFFF: check value of "123456789"
		r = reader("123456789".getBytes("US-ASCII"));
		r.clearCRC();
		r.getString(9);
		assertEquals(0x29B1, r.getCRC());
	}

	@Test
	void widthsAndByteOrder() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryFile w = new BinaryFile(out);
		// putChar keeps the low byte, so 0x1AB gives AB. putInt(-2) gives FF FE, putLong gives 01
		// 02 03 04 big-endian, and the LitEnd puts reverse the byte order.
		w.putChar(0x1AB);
		w.putInt(-2);
		w.putLong(0x01020304);
		w.putShortIntLitEnd(0x0102);
		w.putLongLitEnd(0x01020304);
		assertArrayEquals(bytes(0xAB, 0xFF, 0xFE, 1, 2, 3, 4, 2, 1, 4, 3, 2, 1), out.toByteArray());

		// Fields in order: 1 char, 2+2 big-endian short, 4 big-endian long, 2+2 little-endian
		// short, then 4+4 little-endian long, 21 bytes in total.
		BinaryFile r = reader(bytes(0xF0, 0xFF, 0xFE, 0xFF, 0xFE, 0xFF, 0xFF, 0xFF, 0xFE,
				0xFE, 0xFF, 0xFE, 0xFF, 0xFE, 0xFF, 0xFF, 0xFF, 0xFE, 0xFF, 0xFF, 0xFF));
		assertEquals(0xF0, r.getChar(), "char is unsigned");
		assertEquals(-2, r.getInt());
		assertEquals(0xFFFE, r.getUnsignedInt());
		assertEquals(-2L, r.getLong());
		assertEquals(-2, r.getShortIntLitEnd());
		assertEquals(0xFFFE, r.getUnsigneShortLitEnd());
		assertEquals(-2, r.getLongLitEnd());
		assertEquals(0xFFFFFFFEL, r.getUnsignedLongLitEnd());
	}

	/** Erased flash reads as deleted, zero bytes as close enough to zero; values survive a round trip. */
	@Test
	void floatSentinels() throws Exception
	{
		// Eight 0xFF bytes are read as one big-endian and one little-endian float, followed by
		// eight zero bytes.
		BinaryFile r = reader(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0));
		assertTrue(r.getFloat() < -100000);
		assertTrue(r.getFloatLitEnd() < -100000);
		assertTrue(Math.abs(r.getFloat()) <= GridDfx8.CLOSENOUGH_TO_ZERO);
		assertTrue(Math.abs(r.getFloatLitEnd()) <= GridDfx8.CLOSENOUGH_TO_ZERO);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryFile w = new BinaryFile(out);
		w.putFloat(0.0);
		w.putFloat(Grid.DELETED_VAL);
		w.putFloat(Grid.OVERRANGE);
		w.putFloatLitEnd(-0.1875);
		w.putFloat(12.5);
		assertArrayEquals(bytes(0, 0, 0, 0), java.util.Arrays.copyOf(out.toByteArray(), 4));
		// Offset 12 skips three 4-byte floats. -0.1875 is the IEEE 754 single 0xBE400000, written
		// little-endian; 12.5 is 0x41480000, written big-endian.
		assertArrayEquals(bytes(0, 0, 0x40, 0xBE, 0x41, 0x48, 0, 0), java.util.Arrays.copyOfRange(out.toByteArray(), 12, 20));
		r = reader(out.toByteArray());
		assertTrue(r.getFloat() <= GridDfx8.CLOSENOUGH_TO_ZERO);
		assertTrue(r.getFloat() < -100000);
		assertTrue(r.getFloat() > 100000);
		assertEquals(-0.1875, r.getFloatLitEnd());
		assertEquals(12.5, r.getFloat());
	}

	@Test
	void stringsAreNulEndedInAFixedWidth() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryFile w = new BinaryFile(out);
		// "ABCDEFG" in 5 bytes keeps 4 characters plus a NUL, null fills 3 NULs, and "XY" is
		// padded with NULs to 4.
		w.putString("ABCDEFG", 5);
		w.putString(null, 3);
		w.putString("XY", 4);
		assertArrayEquals(bytes('A', 'B', 'C', 'D', 0, 0, 0, 0, 'X', 'Y', 0, 0), out.toByteArray());

		BinaryFile r = reader(bytes('A', 'B', 0, 'Z', 'Z', 0xFF, 0xFF, 'Q'));
		assertEquals("AB", r.getString(5), "text before the first NUL; all 5 bytes read");
		// Each byte maps to the char of the same value, and with no NUL the whole width is
		// returned.
		assertEquals("\u00FF\u00FF", r.getString(2), "unwritten fields keep 0xFF");
		assertEquals('Q', r.getChar());
	}

	@Test
	void shortReadThrows() throws Exception
	{
		BinaryFile r = reader(bytes(1, 2, 3));
		// getLong needs 4 bytes but only 3 are present.
		assertThrows(EOFException.class, () -> r.getLong());
		assertThrows(EOFException.class, () -> reader(bytes(1)).getString(2));
	}
}
