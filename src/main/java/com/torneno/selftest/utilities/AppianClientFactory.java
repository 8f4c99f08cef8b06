/*
 * Builds a new AppianClient bound to the given self-test run context.
 */
package com.torneno.selftest.utilities;

import com.torneno.selftest.api.SelfTestRunContext;

public interface AppianClientFactory {
	public AppianClient buildAppianClient(SelfTestRunContext selfTestRunContext);
}
