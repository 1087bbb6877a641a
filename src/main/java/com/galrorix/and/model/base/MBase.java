/*
 * Root model type whose toString prints a subclass's fields as pretty-printed JSON through a new
 * Gson.
 */
package com.galrorix.and.model.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MBase {
  @Override
  public String toString() {
    Gson gson = new GsonBuilder()
        .setPrettyPrinting()
        .create();

    return gson.toJson(this);
  }
}
