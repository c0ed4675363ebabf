package com.weltatix.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Comma-separated writer. Each writeString (quoted text) or writeFloat (written as given) is one
 * cell, a comma goes between the cells of a line and nextLine ends the row. Write errors are
 * dropped, so no method throws a checked exception.
 */
public class Csv
{
	private Writer out = null;
	private boolean firstCell = true;

	public Csv()
	{
	}

	public void setOutFile(FileOutputStream fos)
	{
		try {
			out = new OutputStreamWriter(fos, "ISO-8859-1");
		} catch (IOException e) {
		}
		firstCell = true;
	}

	private void writeCell(String cell)
	{
		try {
			if (!firstCell)
				out.write(',');
			out.write(cell);
		} catch (IOException e) {
		}
		firstCell = false;
	}

	public void writeString(String s)
	{
		if (s == null)
			s = "";
		writeCell("\"" + s.replace("\"", "\"\"") + "\"");
	}

	public void writeFloat(String s)
	{
		writeCell(s);
	}

	public void nextLine()
	{
		try {
			out.write("\r\n");
		} catch (IOException e) {
		}
		firstCell = true;
	}

	/**
	 * Flushes everything written; the stream itself is left to the caller.
	 */
	public void close()
	{
		try {
			out.flush();
		} catch (IOException e) {
		}
	}
}
