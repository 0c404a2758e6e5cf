/*
 * Keeps an abstract PureeLog subtype whose toJson always throws UnsupportedOperationException,
 * pointing callers to PureeLog.
 */
package com.torvera.puree;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

@Deprecated
public abstract class JsonConvertible implements PureeLog {
    public JsonObject toJson(Gson gson) {
        throw new UnsupportedOperationException("Puree's JsonConvertible is obsolete. Use PureeLog instead.");
    }
}
