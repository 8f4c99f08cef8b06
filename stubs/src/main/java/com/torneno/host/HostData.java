// Stand-in for the host platform's data: one JSON file, the one that the setting "selftest.hostData" names, else the default one in stubs/.
package com.torneno.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HostData {
  private static final Gson GSON = new Gson();

  private HostData() {
  }

  /** Reads the file anew at each call. */
  public static JsonObject read() {
    String file = System.getProperty("selftest.hostData");
    try (Reader reader = file == null
        ? new InputStreamReader(HostData.class.getResourceAsStream("/host-data.json"), StandardCharsets.UTF_8)
        : Files.newBufferedReader(Paths.get(file))) {
      return JsonParser.parseReader(reader).getAsJsonObject();
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot read host data " + file, e);
    }
  }

  /** The part of the host data with this name, as a list of the given stand-in class. */
  public static <T> List<T> list(String part, Class<T[]> arrayClass) {
    return new ArrayList<>(Arrays.asList(GSON.fromJson(read().get(part), arrayClass)));
  }
}
