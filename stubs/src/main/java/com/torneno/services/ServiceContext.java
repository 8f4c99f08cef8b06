// Stand-in for the host platform: who calls a service; the stand-in services do not ask.
package com.torneno.services;

public class ServiceContext {
}
