/*
 * Stores an ASC_MessageBean in the HTTP session for later display. It goes under "warning_message"
 * when the type is exactly "WARNING_MESSAGE" and under "action_message" otherwise. Each call
 * replaces any bean already stored under that key.
 */
package com.dalvovia.common.api.util;

import javax.servlet.http.HttpSession;

public class ASC_WebUtil
{
   public static void setActionMessage(HttpSession a_objSession, String a_strType, String a_strKey)
   {
      ASC_MessageBean obj_messages = new ASC_MessageBean();
      obj_messages.setMessageType(a_strType);   
      obj_messages.setArgument("");   
      // This is the same literal as ASC_MessageBean.WARNING_MESSAGE, and a null type throws
      // NullPointerException. Both branches set the same message, so only the session key differs.
      if(!a_strType.equals("WARNING_MESSAGE"))
      {
         obj_messages.setMessage(a_strKey);
         a_objSession.setAttribute("action_message", obj_messages);
      }
      else
      {
         obj_messages.setMessage(a_strKey);
         a_objSession.setAttribute("warning_message", obj_messages);
      }
   }
   /**
    * Same as the three-argument form, but the given argument is stored instead of an empty string.
    */
   public static void setActionMessage(HttpSession a_objSession, String a_strType, String a_strKey, String a_strArg)
   {
      ASC_MessageBean obj_messages = new ASC_MessageBean();
      obj_messages.setMessageType(a_strType);
      obj_messages.setArgument(a_strArg);   
      if(!a_strType.equals("WARNING_MESSAGE"))
      {
         obj_messages.setMessage(a_strKey);
         a_objSession.setAttribute("action_message", obj_messages);
      }
      else
      {
         obj_messages.setMessage(a_strKey);
         a_objSession.setAttribute("warning_message", obj_messages);
      }     
   }
}
