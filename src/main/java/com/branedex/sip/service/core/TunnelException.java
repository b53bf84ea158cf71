package com.branedex.sip.service.core;

/**
 * Thrown when the engine refuses to initialise, start or release the tunnel.
 */
public class TunnelException extends Exception {

	/**
	 * Carries only a message and no cause. Each throw site describes the engine state it found.
	 */
	public TunnelException(String message) {
		super(message);
	}
}
