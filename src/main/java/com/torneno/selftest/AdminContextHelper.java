package com.torneno.selftest;

import java.util.concurrent.Callable;

/**
 * Runs work in the administrator's security context.
 */
@FunctionalInterface
public interface AdminContextHelper {
    <T> T runAsAdmin(Callable<T> callable) throws Exception;
}
