/*
 * Stands in for javax.comm.NoSuchPortException of the Java Communications API (javax.comm), which
 * no package registry serves: a replacement written for this project, with only what the code
 * uses. The serial work itself is handed to jSerialComm (see SerialPort).
 */
package javax.comm;

/**
 * Thrown when no port of the given name is known.
 */
public class NoSuchPortException extends Exception
{
	public NoSuchPortException(String message)
	{
		super(message);
	}
}
