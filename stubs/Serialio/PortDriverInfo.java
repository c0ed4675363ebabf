/*
 * Stands in for Serialio.PortDriverInfo of the Serialio serial port library, which no package
 * registry serves: a replacement written for this project, with only what the code uses. The ports
 * come from the javax.comm replacement (javax.comm.CommPortIdentifier), which hands the serial
 * work to jSerialComm.
 */
package Serialio;

/**
 * One listed port: its logical name and, as the driver description, its device path.
 */
public class PortDriverInfo
{
	private final String portName;
	private final String driverDesc;

	PortDriverInfo(String portName, String driverDesc)
	{
		this.portName = portName;
		this.driverDesc = driverDesc;
	}

	/**
	 * The logical name (COM1, ...).
	 */
	public String getPortName()
	{
		return portName;
	}

	/**
	 * The device path the name stands for.
	 */
	public String getDriverDesc()
	{
		return driverDesc;
	}
}
