// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had): a form screen,
// showing plainly the fields it was asked for.
package com.helpshift.support.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.support.flow.SupportFlowLauncher;
import com.helpshift.support.model.FormField;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the field titles, as text lines under "Form". The launcher argument is ignored, and a
 * null field list shows just "Form".
 */
public class DynamicFormFragment extends Fragment {

    private final List<FormField> formFields = new ArrayList<>();

    public static DynamicFormFragment newInstance(Bundle bundle, List<FormField> formFields,
            SupportFlowLauncher launcher) {
        DynamicFormFragment fragment = new DynamicFormFragment();
        fragment.setArguments(bundle);
        if (formFields != null) {
            fragment.formFields.addAll(formFields);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        StringBuilder shown = new StringBuilder("Form");
        for (FormField field : formFields) {
            shown.append('\n').append(field.title);
        }
        text.setText(shown);
        return text;
    }
}
