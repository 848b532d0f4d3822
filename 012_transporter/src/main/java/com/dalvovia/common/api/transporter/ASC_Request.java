/*
 * Contract for sending a request named by a title string and getting back an ASC_Response.
 */
package com.dalvovia.common.api.transporter;

public interface ASC_Request
{
	ASC_Response send(String a_strRequestTitle) throws Exception;
}
