package com.weltatix.serial;

/**
 * Thrown when a serial port cannot be opened or set up.
 */
public class SerialConnectionException extends Exception
{
	public SerialConnectionException(String str)
	{
		super(str);
	}
}
