/*
 * Stands in for javax.comm.CommPortIdentifier of the Java Communications API (javax.comm), which no
 * package registry serves: a replacement written for this project, with only what the code uses.
 * The serial work itself is handed to jSerialComm (com.fazecast.jSerialComm).
 */
package javax.comm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Names a serial port. Ports carry short logical names (COM1, COM2, ...): first those the system
 * property comm.ports maps to device paths, as in -Dcomm.ports=COM1=/dev/ttyUSB0,COM2=/tmp/x/ttyV1,
 * in that order; then the ports jSerialComm finds, numbered on after the highest configured COMn and
 * skipping a found device whose path is configured already. Serialio.SerialPortLocal lists the same
 * ports in the same order.
 */
public class CommPortIdentifier
{
	/** The system property that maps logical port names to device paths. */
	public static final String PORTS_PROPERTY = "comm.ports";

	/** The type of every port listed here: only serial ports are listed. */
	public static final int PORT_SERIAL = 1;

	private final String name;
	private final String path;
	private final List<CommPortOwnershipListener> ownershipListeners = new ArrayList<CommPortOwnershipListener>();

	private CommPortIdentifier(String name, String path)
	{
		this.name = name;
		this.path = path;
	}

	/**
	 * Every known port, configured ones first.
	 */
	public static Enumeration<CommPortIdentifier> getPortIdentifiers()
	{
		return Collections.enumeration(listPorts());
	}

	/**
	 * The port of the given logical name.
	 */
	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException
	{
		for (CommPortIdentifier id : listPorts())
		{
			if (id.name.equals(portName))
				return id;
		}
		throw new NoSuchPortException("no serial port " + portName);
	}

	/**
	 * The logical name (COM1, ...).
	 */
	public String getName()
	{
		return name;
	}

	public int getPortType()
	{
		return PORT_SERIAL;
	}

	/**
	 * The device path the logical name stands for.
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Opens the port. Any failure (in use, missing device, no native library) is a
	 * PortInUseException; the port is not waited for.
	 */
	public SerialPort open(String appName, int timeout) throws PortInUseException
	{
		try
		{
			com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(path);
			if (port.openPort())
			{
				// Until enableReceiveTimeout is called a read waits for its byte, as in javax.comm.
				port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
				return new SerialPort(name, port);
			}
		}
		catch (Throwable e)
		{
			throw new PortInUseException(name + " (" + path + "): " + e);
		}
		throw new PortInUseException(name + " (" + path + ") cannot be opened");
	}

	public void addPortOwnershipListener(CommPortOwnershipListener listener)
	{
		ownershipListeners.add(listener);
	}

	public void removePortOwnershipListener(CommPortOwnershipListener listener)
	{
		ownershipListeners.remove(listener);
	}

	/**
	 * Builds the port list from the comm.ports property and the ports jSerialComm finds. When the
	 * jSerialComm natives cannot be used, the configured ports alone are listed.
	 */
	private static List<CommPortIdentifier> listPorts()
	{
		Map<String, String> ports = new LinkedHashMap<String, String>();
		Set<String> configuredPaths = new HashSet<String>();
		int next = 1;
		for (String entry : System.getProperty(PORTS_PROPERTY, "").split(","))
		{
			int eq = entry.indexOf('=');
			if (eq < 0)
				continue;
			String portName = entry.substring(0, eq).trim();
			String portPath = entry.substring(eq + 1).trim();
			ports.put(portName, portPath);
			configuredPaths.add(canonical(portPath));
			if (portName.startsWith("COM"))
			{
				try { next = Math.max(next, Integer.parseInt(portName.substring(3)) + 1); }
				catch (NumberFormatException e) {}
			}
		}
		try
		{
			for (com.fazecast.jSerialComm.SerialPort found : com.fazecast.jSerialComm.SerialPort.getCommPorts())
			{
				String foundPath = found.getSystemPortPath();
				if (!configuredPaths.contains(canonical(foundPath)))
					ports.put("COM" + next++, foundPath);
			}
		}
		catch (Throwable e) {}

		List<CommPortIdentifier> list = new ArrayList<CommPortIdentifier>();
		for (Map.Entry<String, String> port : ports.entrySet())
			list.add(new CommPortIdentifier(port.getKey(), port.getValue()));
		return list;
	}

	private static String canonical(String path)
	{
		try { return new File(path).getCanonicalPath(); }
		catch (IOException e) { return path; }
	}
}
