package com.branedex.sip.service;

import com.voipswitch.util.Logger;

/**
 * Logs an uncaught exception, then hands it on to the default handler that was set before.
 */
class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previousHandler;

	LoggingExceptionHandler(SipService service, Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Logger.error("SipService uncaught exception in thread " + thread.getName());
		Logger.exception(throwable);
		// With no previous handler, logging is all that happens to the exception.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}
