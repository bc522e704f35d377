/*
 * Mutable holder for a single text string, null until setText.
 */
package com.app.yesu.model;

public class TextValue {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
