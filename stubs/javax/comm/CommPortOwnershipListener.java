/*
 * Stands in for javax.comm.CommPortOwnershipListener of the Java Communications API (javax.comm),
 * which no package registry serves: a replacement written for this project, with only what the
 * code uses. The serial work itself is handed to jSerialComm (see SerialPort).
 */
package javax.comm;

import java.util.EventListener;

/**
 * Told of changes in the ownership of a port. This replacement keeps the listeners it is given
 * but has no ownership events to send: another open of a port in use fails at once.
 */
public interface CommPortOwnershipListener extends EventListener
{
	public static final int PORT_OWNED = 1;
	public static final int PORT_UNOWNED = 2;
	public static final int PORT_OWNERSHIP_REQUESTED = 3;

	public void ownershipChange(int type);
}
