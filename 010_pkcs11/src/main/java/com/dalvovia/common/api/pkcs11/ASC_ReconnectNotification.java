package com.dalvovia.common.api.pkcs11;

/*
 * User defined callback interface, notified on reconnection to the token.
 * 
 */
public interface ASC_ReconnectNotification
{
	/**
	 * Called by each manager after it reconnects to its token. One instance is shared by all
	 * managers.
	 */
	public void notifyReconnect();
}
