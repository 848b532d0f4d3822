/*
 * Marker type with no members, returned by ASC_Request.send.
 */
package com.dalvovia.common.api.transporter;

public interface ASC_Response
{
	
}
