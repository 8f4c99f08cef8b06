// Stand-in for the host platform: an expression function failed.
package com.torneno.core.expr.exceptions;

public class FunctionException extends Exception {
}
