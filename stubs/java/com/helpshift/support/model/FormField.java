// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had): one field of a
// dynamic form.
package com.helpshift.support.model;

public class FormField {

    public final String title;

    public FormField(String title) {
        this.title = title;
    }
}
