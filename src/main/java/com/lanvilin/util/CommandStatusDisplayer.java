/*
 * Declares callbacks that receive status, error and debug text messages.
 */
package com.lanvilin.util;

public interface CommandStatusDisplayer
{
	public void statusMessage(String msg);
	public void errorMessage(String msg);
	public void debugMessage(String msg);
}
