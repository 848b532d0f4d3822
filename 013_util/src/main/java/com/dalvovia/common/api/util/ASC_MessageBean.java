package com.dalvovia.common.api.util;

/**
 * The type is a free string and is not checked against the three constants. The message and
 * argument stay null until set.
 */
public class ASC_MessageBean
{
  //this is the success message
  public final static String SUCCESS_MESSAGE = "SUCCESS_MESSAGE";
  public final static String ERROR_MESSAGE = "ERROR_MESSAGE";
  public final static String WARNING_MESSAGE = "WARNING_MESSAGE";

  private String m_strMessage = null;
  private String m_strMessageType = null;
  /**
   * Extra value shown with the message. It is null unless set.
   */
  private String argument = null;
  /**
   * This method returns the message
   * @return the message
   */
  public String getMessage()
  {
    return this.m_strMessage;
  }

  /**
   * This method sets the message
   * @param a_strMessage, The message of the bean
   */
  public void setMessage(String a_strMessage)
  {
    this.m_strMessage = a_strMessage;
  }

  /**
   * It returns the message type, either ERROR, SUCCESS or WARNING
   * @return String
   */
  public String getMessageType()
  {
    return this.m_strMessageType;
  }

  /**
   * This method sets the message type of the bean
   * @param a_strMessageType, ERROR_MESSAGE, SUCCESS_MESSAGE or WARNING_MESSAGE
   */
  public void setMessageType(String a_strMessageType)
  {
    this.m_strMessageType = a_strMessageType;
  }

  public void setArgument(String argument) {
    this.argument = argument;
  }

  public String getArgument() {
    return argument;
  }
}
