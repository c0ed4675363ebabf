package com.weltatix.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a small .xls sheet as BIFF2 records: writeHeader gives the BOF record, each
 * writeString(row, col, text) a LABEL cell (row and column count from 0, cells in any order)
 * and writeTrailer the EOF record. Write errors are dropped, so no method throws a checked
 * exception.
 */
public class Excel
{
	private FileOutputStream out = null;

	public Excel()
	{
	}

	public void setOutFile(FileOutputStream fos)
	{
		out = fos;
	}

	// One record: 2-byte type, 2-byte length, then the data, all little-endian.
	private void writeRecord(int type, byte[] data)
	{
		byte[] rec = new byte[4 + data.length];
		rec[0] = (byte)type;
		rec[1] = (byte)(type >> 8);
		rec[2] = (byte)data.length;
		rec[3] = (byte)(data.length >> 8);
		System.arraycopy(data, 0, rec, 4, data.length);
		try {
			out.write(rec);
		} catch (IOException e) {
		}
	}

	/**
	 * BOF: BIFF2 version 2, worksheet (0x10).
	 */
	public void writeHeader()
	{
		writeRecord(0x0009, new byte[] { 0x02, 0x00, 0x10, 0x00 });
	}

	/**
	 * LABEL: row, column, three attribute bytes, length byte, then up to 255 characters.
	 */
	public void writeString(int row, int col, String s)
	{
		if (s == null)
			s = "";
		int len = Math.min(s.length(), 255);
		byte[] data = new byte[8 + len];
		data[0] = (byte)row;
		data[1] = (byte)(row >> 8);
		data[2] = (byte)col;
		data[3] = (byte)(col >> 8);
		data[7] = (byte)len;
		for (int i = 0; i < len; i++)
			data[8 + i] = (byte)s.charAt(i);
		writeRecord(0x0004, data);
	}

	/**
	 * EOF record.
	 */
	public void writeTrailer()
	{
		writeRecord(0x000A, new byte[0]);
	}

	public void close()
	{
		try {
			out.flush();
		} catch (IOException e) {
		}
	}
}
