/*
 * Stands in for javax.comm.UnsupportedCommOperationException of the Java Communications API
 * (javax.comm), which no package registry serves: a replacement written for this project, with only
 * what the code uses. The serial work itself is handed to jSerialComm (see SerialPort).
 */
package javax.comm;

/**
 * Thrown when the driver refuses a port setting.
 */
public class UnsupportedCommOperationException extends Exception
{
	public UnsupportedCommOperationException(String message)
	{
		super(message);
	}
}
