// Stand-in for the host platform's exception of the same name.
package com.torneno.exceptions;

public class InsufficientPrivilegesException extends Exception {
}
