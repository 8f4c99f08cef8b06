// Stand-in for the host platform's tracer; tracing goes through TracingHelper here.
package com.torneno.tracing;

public class SafeTracer {
}
