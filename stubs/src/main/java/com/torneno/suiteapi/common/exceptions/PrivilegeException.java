// Stand-in for the host platform: the caller lacks the rights for an action.
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends Exception {
  public PrivilegeException(String message) {
    super(message);
  }
}
