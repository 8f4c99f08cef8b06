// Stand-in for the host platform: no runner can run a test case's object.
package com.torneno.object.test;

public class NoTestRunnerFoundException extends Exception {
}
