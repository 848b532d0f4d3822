/*
 * Tells Commons HttpClient whether to resend a request after an I/O failure, allowing a fixed
 * number of retries, each after a one-second pause.
 */
package com.dalvovia.common.api.transporter;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;

class ASC_RetryHandler implements HttpMethodRetryHandler {

	private int m_iConnectionRetries;

	public ASC_RetryHandler(int a_iConnectionRetries) {
		m_iConnectionRetries = a_iConnectionRetries;
	}

	public boolean retryMethod(HttpMethod a_objMethod, IOException obj_ex, int i_count) {

		// With 3 retries, failures at counts 1 to 3 are retried and count 4 is not, so at most
		// four attempts run.
		if (i_count <= m_iConnectionRetries) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
			return true;
		}
		return false;
	}
}
