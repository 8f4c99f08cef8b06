// Stand-in for the host platform: no such version of a content object.
package com.torneno.suiteapi.common.exceptions;

public class InvalidVersionException extends Exception {
}
