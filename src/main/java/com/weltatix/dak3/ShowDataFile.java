package com.weltatix.dak3;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A data window that Main can save and export: the selected internal frame is cast to this
 * for File > Save and for CSV export.
 */
public interface ShowDataFile
{
	String getFileName();

	void writeGrid(FileOutputStream fos) throws Exception;

	void writeCsv(FileOutputStream fos) throws IOException;
}
