// Stand-in for the host platform's JSON object, parsed by Gson.
package com.torneno.jsonrpc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;

public class JSONObject {
  private final JsonObject object;

  public JSONObject(String text) throws ParseException {
    this(JSONArray.parse(text, JsonElement::getAsJsonObject));
  }

  JSONObject(JsonObject object) {
    this.object = object;
  }

  public String getString(String key) {
    JsonElement value = object.get(key);
    if (value == null) {
      throw new IllegalArgumentException("No key " + key);
    }
    return value.getAsString();
  }
}
