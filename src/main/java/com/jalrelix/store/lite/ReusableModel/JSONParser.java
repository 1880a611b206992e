package com.jalrelix.store.lite.ReusableModel;

/**
 * Declared by several classes as a field type; none of its members is used.
 */
public class JSONParser {
}
