/*
 * Reads a multipart stream through commons-fileupload's MultipartStream, fed by a
 * FilterInputStream that counts every byte pulled from the input. The count covers the raw input,
 * boundaries and headers included, and also any bytes the commons reader buffers ahead. Callers
 * use the commons order: skipPreamble, then readHeaders and readBodyData for each part, with
 * readBoundary telling whether another part follows.
 */
package com.dalvovia.common.api.multipart;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a multipart stream by handing on to commons-fileupload's MultipartStream. The
 * ProgressNotifier, when set, is told the number of bytes read from the input so far.
 */
public class MultipartStream {
	private org.apache.commons.fileupload.MultipartStream m_objStream = null;
	private ProgressNotifier m_objProgressNotifier = null;
	/**
	 * A running total of the bytes read from the underlying input. It is only ever incremented.
	 */
	private int m_iBytesRead = 0;

	public MultipartStream(InputStream a_objInputStream, byte[] a_bArrBoundary, int a_iBufSize) {
		InputStream obj_countingStream = new FilterInputStream(a_objInputStream) {
			public int read() throws IOException {
				// A single-byte read counts one byte, except at end of stream (-1).
				int i_byte = super.read();
				if (i_byte != -1)
					noteBytesRead(1);
				return i_byte;
			}

			public int read(byte[] a_bArrBuffer, int a_iOffset, int a_iLength) throws IOException {
				int i_read = super.read(a_bArrBuffer, a_iOffset, a_iLength);
				// A bulk read can return -1 at end of stream or 0, and neither changes the count.
				if (i_read > 0)
					noteBytesRead(i_read);
				return i_read;
			}
		};
		// The commons progress notifier is passed as null because progress is counted here, at the
		// input.
		m_objStream = new org.apache.commons.fileupload.MultipartStream(obj_countingStream, a_bArrBoundary, a_iBufSize, null);
	}

	/**
	 * The notifier gets the cumulative total, not the increment. Reads of 4096 and then 100 bytes
	 * report 4096 and then 4196.
	 */
	private void noteBytesRead(int a_iCount) {
		m_iBytesRead += a_iCount;
		if (m_objProgressNotifier != null)
			m_objProgressNotifier.setDownloadedSize(m_iBytesRead);
	}

	/**
	 * The notifier can be set late. Bytes read before that are still in the total and show up with
	 * the next report.
	 */
	public void setProgressNotifier(ProgressNotifier a_objProgressNotifier) {
		m_objProgressNotifier = a_objProgressNotifier;
	}

	public boolean skipPreamble() throws IOException {
		return m_objStream.skipPreamble();
	}

	public String readHeaders() throws IOException {
		return m_objStream.readHeaders();
	}

	public int readBodyData(OutputStream a_objOutputStream) throws IOException {
		return m_objStream.readBodyData(a_objOutputStream);
	}

	public boolean readBoundary() throws IOException {
		return m_objStream.readBoundary();
	}
}
