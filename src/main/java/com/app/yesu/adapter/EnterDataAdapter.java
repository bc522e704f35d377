/*
 * A RecyclerView form with one EditText per question of the document. The answers array is shared
 * with the caller and indexed by question position. Each holder owns one AnswerWatcher. bindAnswer
 * points that watcher at the row's position, so every edit writes to the right slot and then asks
 * the fragment to refresh its save button. Each question type picks a keyboard type, and a maximum
 * length, when given, becomes a length filter. For date questions the keyboard is off and a tap
 * opens a date picker that writes the chosen date into the field.
 */
package com.app.yesu.adapter;

import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.model.Document;
import com.app.yesu.model.DocumentQuestion;
import com.app.yesu.organizer.FragmentEnterDataDocNew;

import java.util.Calendar;

public class EnterDataAdapter extends RecyclerView.Adapter {


    private FragmentEnterDataDocNew organizer;
    private Document document;
    /**
     * Shared with the constructor's caller; edits are written straight into this array, one slot
     * per question, so its length must be at least the number of questions.
     */
    private String[] answers;

    public EnterDataAdapter(FragmentEnterDataDocNew organizer, Document document, String[] answers) {
        this.organizer = organizer;
        this.document = document;
        this.answers = answers;
    }


    //---------------Date Picker---------------------


    private void showDatePicker(final EnterDataViewHolder holder) {

        // The dialog opens on today's date, taken from this Calendar.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(organizer.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, hence the +1: picking month index 0 and day 9 writes
                // "1/9/" followed by the year. Setting the text fires the watcher, which stores it
                // in answers.
                holder.answerEdit.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                Log.e("date->", picker.getDayOfMonth() + "/" + picker.getMonth() + "/" + picker.getYear());

            }


        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        // Days after today cannot be picked.
        dpd.getDatePicker().setMaxDate(now.getTimeInMillis());

        dpd.show();


    }


    //-----------End Date Picker-----------------------


    private void configureInputType(EnterDataViewHolder holder, String answerTypeId) {

        // Type ids map to keyboards: "1" plain text, "4" email, "5" password, "3" numeric and "2"
        // no keyboard. Any other id falls back to plain text.
        if (answerTypeId.equalsIgnoreCase("1"))
            holder.answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        else if (answerTypeId.equalsIgnoreCase("4"))
            holder.answerEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        else if (answerTypeId.equalsIgnoreCase("5"))
            holder.answerEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        else if (answerTypeId.equalsIgnoreCase("3"))
            holder.answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (answerTypeId.equalsIgnoreCase("2"))
            holder.answerEdit.setInputType(InputType.TYPE_NULL);// no keyboard; the date is picked on click
        else
            holder.answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);


        // Holders are reused across question types, so non-date rows must remove the date listener
        // a previous binding may have set.
        if (answerTypeId.equalsIgnoreCase("2")) {

            holder.answerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(holder);
                }
            });

        } else {
            holder.answerEdit.setOnClickListener(null);

        }

    }

    @Override
    public int getItemCount() {
        return this.document.getQuestions().size();
    }

    public EnterDataViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_enter_data, parent, false);
        EnterDataViewHolder viewHolder = new EnterDataViewHolder(itemView, new AnswerWatcher());

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAnswer((EnterDataViewHolder) viewHolder, position);
    }

    public void bindAnswer(EnterDataViewHolder holder, int position) {



        DocumentQuestion question = document.getQuestions().get(position);

        // The position must be set before setText: setText fires onTextChanged, which then writes
        // the same answer back into this row's slot rather than overwriting the slot of the row
        // the holder showed before.
        holder.watcher.setPosition(position);
        // Old filters are removed before the text is set, because TextView applies filters to
        // setText; a shorter limit left over from another row would otherwise cut this answer.
        holder.answerEdit.setFilters(new InputFilter[0]);
        holder.answerEdit.setText(answers[position]);
        holder.answerEdit.setHint(question.getQuestionText());

        String maxLength = question.getMaxLength();

        if(CommonUtils.isNotEmpty(maxLength)) {
            InputFilter[] FilterArray = new InputFilter[1];
            // maxLength must be a decimal integer string; for example "10" caps input at 10
            // characters.
            FilterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(maxLength));
            holder.answerEdit.setFilters(FilterArray);
        }
        configureInputType(holder,question.getQuestionType());


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * One instance per holder; its position is reassigned on each bind, so it always targets the
     * row currently shown.
     */
    private class AnswerWatcher implements TextWatcher {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs on every change, including the programmatic setText in bindAnswer, so the
            // answers array always mirrors the field.
            answers[position] = s.toString();
            organizer.updateSaveButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }



    public static class EnterDataViewHolder extends RecyclerView.ViewHolder {


        public EditText answerEdit;
        public AnswerWatcher watcher;

        public EnterDataViewHolder(View itemView, AnswerWatcher watcher) {
            super(itemView);

            answerEdit = (EditText) itemView.findViewById(R.id.edtAnswer);

            this.watcher = watcher;
            // The watcher is attached once, when the holder is created; binding only moves its
            // position.
            this.answerEdit.addTextChangedListener(watcher);


        }


    }
}
