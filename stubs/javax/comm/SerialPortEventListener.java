/*
 * Stands in for javax.comm.SerialPortEventListener of the Java Communications API (javax.comm),
 * which no package registry serves: a replacement written for this project, with only what the
 * code uses. The serial work itself is handed to jSerialComm (see SerialPort).
 */
package javax.comm;

import java.util.EventListener;

/**
 * Receives the events of a SerialPort (see SerialPort.addEventListener).
 */
public interface SerialPortEventListener extends EventListener
{
	public void serialEvent(SerialPortEvent event);
}
