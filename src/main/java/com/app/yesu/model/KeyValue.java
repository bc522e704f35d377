/*
 * A mutable pair of strings, a key and a value, both null until their setters are called.
 */
package com.app.yesu.model;

public class KeyValue {
    String key;
    String value;

    public KeyValue() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
