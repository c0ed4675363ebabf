package com.weltatix.serial;

/**
 * What SerialMonitor calls when its watchdog period passes with no poke.
 */
public interface SerialMonitorUser
{
	void timeOut();
}
