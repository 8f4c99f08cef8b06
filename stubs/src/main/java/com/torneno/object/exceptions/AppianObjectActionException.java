// Stand-in for the host platform: an object action failed.
package com.torneno.object.exceptions;

public class AppianObjectActionException extends Exception {
  public AppianObjectActionException(String message) {
    super(message);
  }
}
