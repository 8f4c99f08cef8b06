// Stand-in for the host platform's JSON array, parsed by Gson.
package com.torneno.jsonrpc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.util.function.Function;

public class JSONArray {
  private final JsonArray array;

  public JSONArray(String text) throws ParseException {
    array = parse(text, JsonElement::getAsJsonArray);
  }

  /** Text that is not JSON, or JSON of another kind than asked, gives a ParseException. */
  static <T> T parse(String text, Function<JsonElement, T> kind) throws ParseException {
    try {
      return kind.apply(JsonParser.parseString(text));
    } catch (JsonParseException | IllegalStateException e) {
      ParseException parseException = new ParseException(e.getMessage(), 0);
      parseException.initCause(e);
      throw parseException;
    }
  }

  public int length() {
    return array.size();
  }

  public JSONObject getJSONObject(int index) {
    return new JSONObject(array.get(index).getAsJsonObject());
  }
}
