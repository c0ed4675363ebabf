/*
 * Stands in for javax.comm.PortInUseException of the Java Communications API (javax.comm), which
 * no package registry serves: a replacement written for this project, with only what the code
 * uses. The serial work itself is handed to jSerialComm (see SerialPort).
 */
package javax.comm;

/**
 * Thrown when a port cannot be opened (held by another program or another open, or not there).
 */
public class PortInUseException extends Exception
{
	public PortInUseException(String message)
	{
		super(message);
	}
}
