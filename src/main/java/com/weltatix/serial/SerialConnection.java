package com.weltatix.serial;

import com.weltatix.dak3.Main;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Opens a javax.comm serial port and wires its streams and the caller's event listener to it. It
 * can also step through every known port when no fixed one is chosen.
 */
public class SerialConnection implements CommPortOwnershipListener
{
	/**
	 * The SerialPort Object
	 */
	public SerialPort sPort;

	private CommPortIdentifier currPortId;    
	private CommPortIdentifier[] portIds;   
	private int currPortIndex;
	public  InputStream is;
	public  OutputStream os;
	private boolean open;
	private int reserved1;
	private int reserved2;
	private int reserved3;
	private int reserved4;
	private String text;
	private boolean flag;
	private SerialMonitor monitor;
	private SerialPortEventListener eventListener;

	private FileOutputStream fileOut = null;


	private StringBuffer buffer1, buffer2;

	/**
	 * Create a new SerialConnection, that will call eventListener in response to SerialPortEvents
	 * @param eventListener The listener registered on the opened port
	 */
	public SerialConnection(SerialPortEventListener eventListener)
	{ 
		this.eventListener = eventListener;   
		open = false;
	}

	public boolean openConnection(int comPort, int baudRate)throws SerialConnectionException
	{
		// comPort 0 means scan all known ports. Any other value only selects the named path, and
		// the number itself is not used.
		if(comPort == 0)
		{
			/*
			 * get a list of all ports
			 */

			Enumeration pList = CommPortIdentifier.getPortIdentifiers();
			// The first pass only counts serial ports so the array can be sized before the second
			// pass fills it.
			int listSize = 0;
			while (pList.hasMoreElements()) 
			{
				CommPortIdentifier cpi = 
					(CommPortIdentifier) pList.nextElement();
				if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL)
					listSize++;
			}
			portIds = new CommPortIdentifier[listSize];

			pList = CommPortIdentifier.getPortIdentifiers();

			listSize = 0;

			while (pList.hasMoreElements()) 
			{
				CommPortIdentifier cpi = 
					(CommPortIdentifier) pList.nextElement();
				if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL)
					portIds[listSize++] = cpi; 
			}

			// tryNextPort increments before use, so the first attempt is index 1, or index 0 when
			// there is only one port.
			currPortIndex = 0;
			return tryNextPort(baudRate);
		}

		String  comPortName = Main.comPortName;


		try
		{
			currPortId = CommPortIdentifier.getPortIdentifier(comPortName);
		}
		catch (NoSuchPortException e)
		{
			try
			{
				// This fallback name is tried when the configured name is unknown; only its
				// failure is reported.
				currPortId = CommPortIdentifier.getPortIdentifier("usbserial0");
			}
			catch (NoSuchPortException e2)
			{
				throw new SerialConnectionException(e2.getMessage());
			}
		}

		try 
		{
			// Waits up to 1000 ms for another owner to release the port. A port still in use
			// returns false instead of throwing.
			sPort = (SerialPort)currPortId.open("GaugeReader", 1000);
		}
		catch (PortInUseException e) 
		{
			return false;
		}

		try 
		{
			setConnectionParameters(baudRate);
		}
		catch (SerialConnectionException e) 
		{
			// Each later setup failure closes the port before throwing, so it is not left held.
			sPort.close();
			throw e;
		}

		try 
		{
			is = sPort.getInputStream();
			os = sPort.getOutputStream();
		}
		catch (IOException e) 
		{
			sPort.close();
			throw new SerialConnectionException(Main.res.getString("ED_openSerial"));
		}

		try 
		{
			sPort.addEventListener(eventListener);
		}
		catch (TooManyListenersException e) 
		{
			sPort.close();
			throw new SerialConnectionException("too many listeners");
		}

		// Register for data available (input) events

		sPort.notifyOnDataAvailable(true);

		// The 30 ms receive timeout is best effort; drivers that do not support it are ignored.
		try { sPort.enableReceiveTimeout(30);}
		catch (UnsupportedCommOperationException e) {}

		// Monitor ownership events

		currPortId.addPortOwnershipListener(this);

		// There was no error, so the connection is open

		open = true;

		return open;
	}


	public int getCurrPort()
	{
		return currPortIndex;
	}


	/**
	 * Closes any open port, moves to the next non-null identifier (wrapping to 0) and opens it
	 * with the same settings. Returns false when there is no port, or that port is in use or
	 * cannot be set up.
	 */
	public boolean tryNextPort(int baudRate)
	{

		// This returns at once when nothing is open, so the first call is harmless.
		closeConnection();

		if (portIds.length == 0)
		{
			return false;
		}

		do 
		{
			currPortIndex++;
			// Wrapping lets repeated calls cycle through every port.
			if(currPortIndex >= portIds.length) 
			{
				currPortIndex = 0;
			}

		} while(null == portIds[currPortIndex]);
		currPortId = portIds[currPortIndex];


		try 
		{
			sPort = (SerialPort)currPortId.open("GaugeReader", 1000);
		}
		catch (PortInUseException e) 
		{
			return false;
		}

		try 
		{
			setConnectionParameters(baudRate);
		}
		catch (SerialConnectionException e) 
		{
			sPort.close();
			return false;
		}

		try 
		{
			is = sPort.getInputStream();
			os = sPort.getOutputStream();
		}
		catch (IOException e) 
		{
			sPort.close();
			return false;
		}

		try 
		{
			sPort.addEventListener(eventListener);
		}
		catch (TooManyListenersException e) 
		{
			sPort.close();
			return false;
		}

		// Register for data available (input) events

		sPort.notifyOnDataAvailable(true);

		try { sPort.enableReceiveTimeout(30);}
		catch (UnsupportedCommOperationException e) {}

		// Monitor ownership events

		currPortId.addPortOwnershipListener(this);

		open = true;

		return open;
	}




	/**
	 * Set the port for use with this connection.
	 *
	 * @param baudRate the baud rate to use
	 * 
	 * @throws SerialConnectionException if an error occurred setting the port parameters
	 */

	public void setConnectionParameters(int baudRate) throws SerialConnectionException
	{   
		// Only the baud rate varies; framing is always 8 data bits, 1 stop bit, no parity and no
		// flow control.
		try {sPort.setSerialPortParams(
				baudRate,
				SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1,
				SerialPort.PARITY_NONE);

			sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

		} 
		catch (UnsupportedCommOperationException e) 
		{throw new SerialConnectionException(Main.res.getString("ED_No_Set_Port_"));}
	}



	/**
	 * Close the serial connection
	 */
	public void closeConnection() 
	{
		// If port is already closed just return.
		if (!open)
			return;

		// Check to make sure sPort has reference to avoid a NPE.
		if (sPort != null) 
		{
			try 
			{      
				is.close();
				os.close();
			} 
			catch (IOException e) { System.err.println(e);}

			sPort.close();

			// Stops ownershipChange callbacks for this identifier.
			currPortId.removePortOwnershipListener(this);
		}
		// Cleared even when sPort is null, so later calls return early.
		open = false;
	}



	/**
	 * checks to see if there is an open connection to a serial port
	 */
	public boolean isOpen() 
	{
		return open;
	}

	/**
	 * Implement CommPortOwnershipListener and notify if there is a 
	 * problem with serial port ownership.
	 */
	public void ownershipChange(int type) 
	{
		// Only logs when another application asks for the port; the port is not released.
		if (type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED) 
		{
			System.err.println(Main.res.getString("ED_Port_in_use"));
		}
	}

}
