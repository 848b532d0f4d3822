/*
 * A mutable boolean holder, so a value can be changed through a shared reference; toString gives
 * "true" or "false".
 */
package com.dalvovia.common.api.util.type;

public class ASC_Boolean
{
  private boolean m_bvalue;
  
  public ASC_Boolean(boolean a_bValue)
  {
    this.m_bvalue = a_bValue;
  }
  
  public boolean getValue()
  {
    return this.m_bvalue;
  }
  
  public void setValue(boolean a_bValue)
  {
    this.m_bvalue = a_bValue;
  }
  
  public String toString()
  {
    return (this.m_bvalue + "");
  }
}
