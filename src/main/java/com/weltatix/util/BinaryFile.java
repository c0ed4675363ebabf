package com.weltatix.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads or writes the gauge's binary records over a stream. The plain get/put methods are
 * big-endian (char 1 byte, int 2, long 4, float 4); the LitEnd methods are little-endian.
 * Every byte read or written since clearCRC() feeds a running CRC-16-CCITT (polynomial 0x1021,
 * start value 0xFFFF). Output is not buffered, since no caller flushes or closes a BinaryFile.
 * A read past the end of the stream throws EOFException.
 */
public class BinaryFile
{
	private InputStream in = null;
	private OutputStream out = null;
	private int crc = 0xFFFF;

	public BinaryFile(InputStream in)
	{
		this.in = new BufferedInputStream(in);
	}

	public BinaryFile(OutputStream out)
	{
		this.out = out;
	}

	public void clearCRC()
	{
		crc = 0xFFFF;
	}

	/**
	 * The CRC of every byte read or written since the last clearCRC(), 0 to 0xFFFF.
	 */
	public int getCRC()
	{
		return crc;
	}

	private void updateCRC(int b)
	{
		crc ^= (b & 0xFF) << 8;
		for (int i = 0; i < 8; i++) {
			if ((crc & 0x8000) != 0)
				crc = ((crc << 1) ^ 0x1021) & 0xFFFF;
			else
				crc = (crc << 1) & 0xFFFF;
		}
	}

	private int readByte() throws IOException
	{
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		updateCRC(b);
		return b;
	}

	private void writeByte(int b) throws IOException
	{
		out.write(b & 0xFF);
		updateCRC(b);
	}

	// big-endian, n bytes, unsigned
	private long readBE(int n) throws IOException
	{
		long v = 0;
		for (int i = 0; i < n; i++)
			v = (v << 8) | readByte();
		return v;
	}

	// little-endian, n bytes, unsigned
	private long readLE(int n) throws IOException
	{
		long v = 0;
		for (int i = 0; i < n; i++)
			v |= ((long)readByte()) << (8 * i);
		return v;
	}

	private void writeBE(long v, int n) throws IOException
	{
		for (int i = n - 1; i >= 0; i--)
			writeByte((int)(v >> (8 * i)));
	}

	private void writeLE(long v, int n) throws IOException
	{
		for (int i = 0; i < n; i++)
			writeByte((int)(v >> (8 * i)));
	}

	/**
	 * Decodes the IEEE single layout as sign * (1 + frac/2^23) * 2^(exp-127) for every
	 * exponent, with no zero, denormal, infinity or NaN cases: four zero bytes give 2^-127
	 * ("close enough to zero") and erased flash (0xFFFFFFFF) gives about -6.8e38 (deleted).
	 */
	private static double decodeFloat(long bits)
	{
		int exp = (int)((bits >> 23) & 0xFF);
		long frac = bits & 0x7FFFFF;
		double v = (1.0 + frac / 8388608.0) * Math.pow(2, exp - 127);
		return ((bits & 0x80000000L) != 0) ? -v : v;
	}

	/**
	 * The inverse of decodeFloat: values at or below 2^-127 in size give zero bits, values past
	 * the largest exponent are held at exponent 255.
	 */
	private static long encodeFloat(double v)
	{
		long sign = (v < 0) ? 0x80000000L : 0;
		double a = Math.abs(v);
		if (a <= Math.pow(2, -127) || Double.isNaN(a))
			return 0;
		int e = Math.getExponent(a);
		long frac = Math.round((a / Math.pow(2, e) - 1.0) * 8388608.0);
		if (frac >= 8388608) {
			frac = 0;
			e++;
		}
		if (e > 128 || Double.isInfinite(a))
			return sign | 0x7FFFFFFFL;
		return sign | ((long)(e + 127) << 23) | frac;
	}

	public int getChar() throws IOException
	{
		return readByte();
	}

	public int getInt() throws IOException
	{
		return (short)readBE(2);
	}

	public int getUnsignedInt() throws IOException
	{
		return (int)readBE(2);
	}

	public long getLong() throws IOException
	{
		return (int)readBE(4);
	}

	public double getFloat() throws IOException
	{
		return decodeFloat(readBE(4));
	}

	public int getShortIntLitEnd() throws IOException
	{
		return (short)readLE(2);
	}

	public int getUnsigneShortLitEnd() throws IOException
	{
		return (int)readLE(2);
	}

	public int getLongLitEnd() throws IOException
	{
		return (int)readLE(4);
	}

	public long getUnsignedLongLitEnd() throws IOException
	{
		return readLE(4);
	}

	public double getFloatLitEnd() throws IOException
	{
		return decodeFloat(readLE(4));
	}

	/**
	 * Reads exactly n bytes and returns the characters before the first NUL (all n if none).
	 */
	public String getString(int n) throws IOException
	{
		StringBuffer s = new StringBuffer();
		boolean ended = false;
		for (int i = 0; i < n; i++) {
			int b = readByte();
			if (b == 0)
				ended = true;
			if (!ended)
				s.append((char)b);
		}
		return s.toString();
	}

	public void putChar(int c) throws IOException
	{
		writeByte(c);
	}

	public void putInt(int i) throws IOException
	{
		writeBE(i, 2);
	}

	public void putLong(long l) throws IOException
	{
		writeBE(l, 4);
	}

	public void putFloat(double f) throws IOException
	{
		writeBE(encodeFloat(f), 4);
	}

	public void putShortIntLitEnd(int i) throws IOException
	{
		writeLE(i, 2);
	}

	public void putLongLitEnd(long l) throws IOException
	{
		writeLE(l, 4);
	}

	public void putFloatLitEnd(double f) throws IOException
	{
		writeLE(encodeFloat(f), 4);
	}

	/**
	 * Writes exactly n bytes: at most n-1 characters of s, then NULs (null is written as "").
	 */
	public void putString(String s, int n) throws IOException
	{
		if (s == null)
			s = "";
		for (int i = 0; i < n; i++) {
			if (i < n - 1 && i < s.length())
				writeByte(s.charAt(i));
			else
				writeByte(0);
		}
	}
}
