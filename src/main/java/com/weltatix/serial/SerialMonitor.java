/*
 * A watchdog thread that calls user.timeOut() when no poke() arrives within one timeout period,
 * which is 3000 ms by default. Each loop clears the poke, sleeps for the period, then fires only
 * if it is still unpoked, running and not killed. pause() stops the callbacks but keeps the loop
 * going. killIt() ends the loop after the current sleep.
 */
package com.weltatix.serial;

// Monitor class

public class SerialMonitor extends Thread
{
	private volatile boolean notPoked;
	private SerialMonitorUser user;
	private volatile long timeout;
	private volatile boolean running;     // pause capability
	private volatile boolean killed;      // terminates the thread

	public SerialMonitor(SerialMonitorUser user)
	{
		super();
		this.user = user;
		notPoked = true;
		running = true;
		killed = false;
		timeout = 3000;
	}

	public SerialMonitor(SerialMonitorUser user, long timeout)
	{
		super();
		this.user = user;
		notPoked = true;
		running = true;
		killed = false;
		this.timeout = timeout;
	}

	public void setNewTime(long newTimeout)
	{
		timeout = newTimeout;
		// This counts as a poke, so changing the period never fires a timeout for the sleep
		// already in progress.
		notPoked = false;
	}

	public void pause() 
	{
		running = false;
	}

	public void unpause()
	{
		running = true;
	}

	public void killIt()
	{
		killed = true;
	}

	public void poke()
	{
		notPoked = false;
	}

	public synchronized void run()
	{
		while (!killed)
		{
			notPoked = true;

			try{sleep(timeout);}
			catch(InterruptedException e) {}

			if (running && !killed && notPoked)
				user.timeOut();
		}
	}
}
