package com.torvera.puree;

import com.google.a.e;
import com.google.a.l;

@Deprecated
public abstract class JsonConvertible implements PureeLog {
    public l toJson(e gson) {
        // Kept so existing subclasses still compile; any call to toJson always throws.
        throw new UnsupportedOperationException("Puree's JsonConvertible is obsolete. Use PureeLog instead.");
    }
}
