/*
 * Stands in for javax.comm.SerialPort (and the CommPort members the code calls) of the Java
 * Communications API (javax.comm), which no package registry serves: a replacement written for this
 * project, with only what the code uses. The serial work itself is handed to jSerialComm
 * (com.fazecast.jSerialComm).
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An open serial port. The streams read and write the device directly: available() is what the
 * OS holds, and read() returns -1 once the receive timeout passes with no byte. DATA_AVAILABLE is
 * sent once for every arrival of new bytes, on a thread of the port's own, as javax.comm does.
 */
public class SerialPort
{
	// The values of the javax.comm API; jSerialComm uses the same values for these four.
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;
	public static final int FLOWCONTROL_NONE = 0;

	private final String name;
	private final com.fazecast.jSerialComm.SerialPort port;
	// Bytes taken out through the input stream; with what the OS still holds this gives the number
	// of bytes received so far, so an arrival can be told from bytes left unread.
	private final AtomicLong bytesRead = new AtomicLong();
	private volatile boolean closed;
	private volatile boolean notifyData;
	private SerialPortEventListener listener;

	private final InputStream in = new InputStream()
	{
		public int read() throws IOException
		{
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			if (len == 0)
				return 0;
			int n = port.readBytes(b, len, off);
			if (n < 0)
				throw new IOException("serial port " + name + " is closed");
			if (n == 0)
				return -1;	// receive timeout
			bytesRead.addAndGet(n);
			return n;
		}

		public int available() throws IOException
		{
			int n = port.bytesAvailable();
			if (n < 0)
				throw new IOException("serial port " + name + " is closed");
			return n;
		}
	};

	private final OutputStream out = new OutputStream()
	{
		public void write(int b) throws IOException
		{
			if (port.writeBytes(new byte[] {(byte)b}, 1) != 1)
				throw new IOException("write to serial port " + name + " failed");
		}
	};

	SerialPort(String name, com.fazecast.jSerialComm.SerialPort port)
	{
		this.name = name;
		this.port = port;
	}

	/**
	 * The logical name (COM1, ...), as listed by CommPortIdentifier.
	 */
	public String getName()
	{
		return name;
	}

	public InputStream getInputStream() throws IOException
	{
		return in;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return out;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException
	{
		if (!port.setComPortParameters(baudRate, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException("serial port " + name + " refuses " + baudRate + "," + dataBits + "," + stopBits + "," + parity);
	}

	public void setFlowControlMode(int mode) throws UnsupportedCommOperationException
	{
		if (!port.setFlowControl(mode))
			throw new UnsupportedCommOperationException("serial port " + name + " refuses flow control " + mode);
	}

	/**
	 * read() returns -1 when no byte comes within this time (the OS counts in tenths of a second).
	 */
	public void enableReceiveTimeout(int millis) throws UnsupportedCommOperationException
	{
		if (!port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, millis, 0))
			throw new UnsupportedCommOperationException("serial port " + name + " refuses a receive timeout");
	}

	/**
	 * Registers the one listener and starts the thread that sends it the events.
	 */
	public synchronized void addEventListener(SerialPortEventListener eventListener) throws TooManyListenersException
	{
		if (listener != null)
			throw new TooManyListenersException();
		listener = eventListener;
		Thread events = new Thread(this::sendEvents, "SerialPort events " + name);
		events.setDaemon(true);
		events.start();
	}

	public void notifyOnDataAvailable(boolean enable)
	{
		notifyData = enable;
	}

	/**
	 * Closes the port; also from inside the listener. The event thread ends after the listener
	 * call in progress, which close does not wait for.
	 */
	public void close()
	{
		closed = true;
		port.closePort();
	}

	/**
	 * Watches the OS buffer and sends DATA_AVAILABLE whenever more bytes have arrived than at the
	 * last event; bytes the listener leaves unread bring no further event until new ones come. An
	 * exception thrown by the listener is printed and events go on. The buffer is looked at every
	 * millisecond, or every 10 ms after a second with no event.
	 */
	private void sendEvents()
	{
		long received = 0;
		long lastEvent = System.currentTimeMillis();
		while (!closed)
		{
			// bytesRead first: a read between the two calls can then only make the sum too small.
			long taken = bytesRead.get();
			int waiting = port.bytesAvailable();
			if (notifyData && waiting > 0 && taken + waiting > received)
			{
				received = taken + waiting;
				lastEvent = System.currentTimeMillis();
				if (closed)
					break;
				try
				{
					listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				continue;
			}
			try { Thread.sleep(System.currentTimeMillis() - lastEvent < 1000 ? 1 : 10); }
			catch (InterruptedException e) {}
		}
	}
}
