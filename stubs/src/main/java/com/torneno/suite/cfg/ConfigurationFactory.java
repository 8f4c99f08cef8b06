// Stand-in for the host platform's configuration registry: one shared instance per class, made at first use.
package com.torneno.suite.cfg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {
  private static final Map<Class<?>, Object> CONFIGURATIONS = new ConcurrentHashMap<>();

  private ConfigurationFactory() {
  }

  public static <T> T getConfiguration(Class<T> configurationClass) {
    return configurationClass.cast(CONFIGURATIONS.computeIfAbsent(configurationClass, c -> {
      try {
        return c.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot make configuration " + c.getName(), e);
      }
    }));
  }

  public static <T> void setConfiguration(Class<T> configurationClass, T configuration) {
    CONFIGURATIONS.put(configurationClass, configuration);
  }
}
