package com.dalvovia.common.api.pkcs11;

import com.dalvovia.common.api.log.ASC_LogManager;

/**
 * Polls the HSM every 10 seconds: validates a live connection, or after a failure keeps retrying a
 * full connect until one succeeds.
 */
class ASC_HsmMonitorThread extends Thread {
	private boolean m_bRunThread = true;
	private boolean m_bTryToConnect = false;
	private ASC_HsmManager m_objHsmManager;
	private ASC_LogManager m_objLogManager = null;

	public ASC_HsmMonitorThread(ASC_HsmManager a_objHsmManager) {
		m_objHsmManager = a_objHsmManager;
		m_objLogManager = m_objHsmManager.getLogManager();
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		m_objLogManager.logInfo("PKCS#11 monitoring thread started...");
		try {
			// The flag is not volatile, so this loop may not see stopMonitor's write; the
			// interrupt breaks the sleep and ends the thread through the outer catch.
			while(m_bRunThread) {
				try {
					if(!m_bTryToConnect) {
						m_objLogManager.logDebug("Validating PKCS#11 connection...");
						m_objHsmManager.validateConnection();
					}
					else {
						m_objLogManager.logDebug("Trying to connect and validate PKCS#11 module...");
						// The flag is cleared only after connect returns without throwing; a
						// failed connect leaves it set so the next pass retries.
						m_objHsmManager.connect();
						
						// if we reach here it means connection has been established
						m_bTryToConnect = false;
					}
				} catch (Exception ex) {
					// log error
					m_objLogManager.logException(ex.getMessage(), ex);
					
					// seems like HSM not available, set flag so next time 
					// we will not attempt to validate connection but try 
					// to establish connection instead...
					if(!m_bTryToConnect) {	
						// disconnect in case we were in any half state... 
						m_objLogManager.logDebug("Trying to disconnect PKCS#11 module...");
						// Disconnect runs only on the first failure after a working state; later
						// failures while reconnecting skip it.
						m_objHsmManager.disconnect();
					}
					m_bTryToConnect = true;
				}
				
				// sleep for 10 seconds
				Thread.sleep(10000);
			}
		} catch (Exception ex) {
			// Reached on interrupt from stopMonitor or any exception thrown outside the inner try,
			// after which the thread exits.
			m_objLogManager.logException("", ex);
		}
	}
	
	public void stopMonitor() {
		m_objLogManager.logInfo("Stopping PKCS#11 monitoring thread...");
		m_bRunThread = false;
		interrupt();
	}
}
