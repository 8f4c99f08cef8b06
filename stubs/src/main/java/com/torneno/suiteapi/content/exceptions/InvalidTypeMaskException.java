// Stand-in for the host platform's exception of the same name.
package com.torneno.suiteapi.content.exceptions;

public class InvalidTypeMaskException extends Exception {
}
