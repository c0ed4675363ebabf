/*
 * Stands in for Serialio.SerialPortLocal (its port listing) of the Serialio serial port library,
 * which no package registry serves: a replacement written for this project, with only what the code
 * uses. The ports come from the javax.comm replacement (javax.comm.CommPortIdentifier), which hands
 * the serial work to jSerialComm.
 */
package Serialio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;

/**
 * Lists the serial ports: the same names in the same order as
 * javax.comm.CommPortIdentifier.getPortIdentifiers(). Needs no native library of its own, so it
 * never throws UnsatisfiedLinkError.
 */
public class SerialPortLocal
{
	/**
	 * The logical port names (COM1, ...).
	 */
	public static String[] getPortList() throws IOException
	{
		PortDriverInfo[] info = getDriverInfoList();
		String[] names = new String[info.length];
		for (int i = 0; i < info.length; i++)
			names[i] = info[i].getPortName();
		return names;
	}

	/**
	 * Name and device path of every port.
	 */
	public static PortDriverInfo[] getDriverInfoList() throws IOException
	{
		List<PortDriverInfo> list = new ArrayList<PortDriverInfo>();
		Enumeration<CommPortIdentifier> ids = CommPortIdentifier.getPortIdentifiers();
		while (ids.hasMoreElements())
		{
			CommPortIdentifier id = ids.nextElement();
			list.add(new PortDriverInfo(id.getName(), id.getPath()));
		}
		return list.toArray(new PortDriverInfo[0]);
	}
}
