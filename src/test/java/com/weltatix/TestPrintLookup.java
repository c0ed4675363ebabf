package com.weltatix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * The printer of the tests: a PostScript print service writing into memory, found by PrinterJob
 * through META-INF/services, so that Main's print dialog offers it and the job really prints.
 */
public class TestPrintLookup extends PrintServiceLookup
{
	private static ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static PrintService service;

	static synchronized PrintService service()
	{
		if (service == null)
			service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
		return service;
	}

	static synchronized void reset()
	{
		out.reset();
	}

	/** Pages printed since the last reset, counted when the job has ended. */
	static synchronized int pages()
	{
		String ps = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		if (!ps.contains("%%EOF"))
			return 0;
		return ps.split("showpage", -1).length - 1;
	}

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		return new PrintService[] { service() };
	}

	public PrintService[] getPrintServices()
	{
		return new PrintService[] { service() };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService()
	{
		return service();
	}
}
