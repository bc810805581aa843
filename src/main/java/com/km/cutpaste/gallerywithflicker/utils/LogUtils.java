/*
 * Writes an error-level log entry tagged with the class's simple name, and skips it when the
 * message is null.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import android.util.Log;

public class LogUtils
{
	public static void logError(Class<?> className, String exceptionMessage)
	{
		String message = exceptionMessage;
		String name = className.getSimpleName();
		
		if (name != null && message != null)
		{
			Log.e(name, message);
		}
	}
}
