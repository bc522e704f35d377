/*
 * Shows help entries in a RecyclerView and runs an action when an entry's tag text is tapped. Each
 * row binds an Attachment's title, subtitle, summary and url, and shows either the drawable
 * resource stored in its level or, when level is -1, a red letter tile built from the title's
 * first character. The click handler branches on the item's sequence number. Sequences 1 and 7
 * place a call to the number held in the summary. Sequences 3 to 6 call u.a with the activity, and
 * for 3, 4 and 6 also with a tag filter map, while sequence 8 calls CommonUtils.openPlayStore. The
 * context must be a HelpFragmentActivity for sequences 3 to 6.
 */
package com.app.yesu.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.fragmentactivity.HelpFragmentActivity;
import com.app.yesu.model.Attachment;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.LetterTileProvider;
import com.helpshift.support.u;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater = null;
    private ArrayList<Attachment> items = new ArrayList<>();
    private Context context;
    /**
     * Created once from the shared LetterTileProvider instance and reused to build every letter
     * tile.
     */
    private LetterTileProvider.LetterTileBuilder letterBuilder;
    /**
     * Holds only the most recent tile built; each row that needs a letter tile rebuilds it.
     */
    private LetterTileProvider letterDrawable;

    /**
     * The items list is kept by reference, and ctx is used later for permission checks, calls,
     * toasts and casts to HelpFragmentActivity.
     */
    public HelpAdapter(Context ctx, ArrayList<Attachment> items) {
        this.context = ctx;
        this.items = items;
        letterBuilder = LetterTileProvider.getInstance().createBuilder();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Create view holder instance
     *
     * @param parent Parent view group
     * @param viewType View type
     *
     * @return View holder instance
     */
    public HelpViewHolder createHelpViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root gets no layout params from the
        // RecyclerView when it is inflated.
        return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_get_help, null));
    }

    /**
     *
     * @param holder  Recycler view holder
     * @param position Item position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only HelpViewHolder instances.
        HelpViewHolder helpHolder = (HelpViewHolder) holder;
        bindHelpItem(helpHolder, position);
    }

    /**
     * To bind view holder object
     *
     * @param holder Recycler view holder instance
     * @param position Position of item
     */
    public void bindHelpItem(HelpViewHolder holder, int position) {
        Attachment item = items.get(position);

        // The summary is shown in the line-number field and is also the number that a call entry
        // dials.
        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getSubtitle());
        holder.lineNumberText.setText(item.getSummary());

        // The url text is shown as the tappable tag; the position stored as its tag is not read by
        // the click handler, which asks the holder for its adapter position.
        holder.helpTagText.setText(item.getUrl());
        holder.helpTagText.setTag(position);

        // A level of -1 means the entry has no drawable, and any other value is used as a drawable
        // resource id. Example: a title "apply" becomes the red tile "A". An empty title throws at
        // charAt(0).
        if (item.getLevel() != -1) {
            holder.helpIcon.setImageResource(item.getLevel());
        } else {
            letterDrawable= letterBuilder.build(String.valueOf(item.getTitle().charAt(0)).toUpperCase(), Color.RED);
            holder.helpIcon.setImageDrawable(letterDrawable);
        }
        // Only the first row fits its icon whole inside the view; every other row crops to fill
        // it. The scale type is set on both paths because holders are recycled.
        if(position==0){
            holder.helpIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else {
            holder.helpIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHelpViewHolder(parent,viewType);
    }

    /**
     * Class HelpViewHolder is to hold view holder element
     */
    class HelpViewHolder extends RecyclerView.ViewHolder {
        ImageView helpIcon;
        CustomTextViewRegular titleText;
        CustomTextViewRegular descriptionText;
        CustomTextViewRegular lineNumberText;
        CustomTextViewRegular helpTagText;

        /**
         * The listener is attached once per holder and looks up the item at click time through
         * getAdapterPosition, so a recycled holder acts on the row it currently shows.
         */
        public HelpViewHolder(View itemView) {
            super(itemView);

            helpIcon = (ImageView) itemView.findViewById(R.id.imgHelpIcon);
            titleText = (CustomTextViewRegular) itemView.findViewById(R.id.txtTitle);
            helpTagText = (CustomTextViewRegular) itemView.findViewById(R.id.txtHelpTag);
            lineNumberText = (CustomTextViewRegular) itemView.findViewById(R.id.txtHelpLineNumber);
            descriptionText = (CustomTextViewRegular) itemView.findViewById(R.id.txtDescription);

            helpTagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Attachment item = items.get(getAdapterPosition());
                    // Sequences not listed here (for example 2) have no case, so tapping them does
                    // nothing.
                    switch (item.getSequence()) {

                        // Same call path as case 1, but an analytics event is also recorded before
                        // dialling.
                        case 7:

                            // A summary of "-" means no number, so nothing is dialled.
                            if (!item.getSummary().equalsIgnoreCase("-")) {
                                EventTracker.trackFedAidHelpCall();
                                callNumber(item.getSummary());
                            }

                            break;
                        case 1:
                            if (!item.getSummary().equalsIgnoreCase("-")) {
                                callNumber(item.getSummary());
                            }
                            break;
                        case 3:

                            // Records the dictionary event, then passes a filter that matches the
                            // "dictionary" tag.
                            EventTracker.trackDictionarySelected();

                            HashMap<String, Object> config = new HashMap<>();

                            String[] tagsArray = {"dictionary"};  // The operator 'OR' will be used.

                            // The filter map pairs an operator string with the tag array; it is
                            // nested under "withTagsMatching" in the outer map.
                            config.put("operator", "or");
                            config.put("tags", tagsArray);

                            HashMap<String, Object> searchConfig = new HashMap<>();
                            searchConfig.put("enableContactUs", u.b_2.b);
                            searchConfig.put("withTagsMatching", config);

                            // Throws ClassCastException if the adapter was built with a context
                            // other than HelpFragmentActivity; cases 4, 5 and 6 cast the same way.
                            u.a((HelpFragmentActivity)context, searchConfig);

                            break;
                        case 4:

                            EventTracker.trackFaqSelected();

                            HashMap<String, Object> config_dic = new HashMap<>();

                            String[] tags_partners = {"dictionary", "foster care"};  // The operator 'NOT' will be used.

                            // Here the operator is "not" over both "dictionary" and "foster care".
                            config_dic.put("operator", "not");
                            config_dic.put("tags", tags_partners);

                            HashMap<String, Object> searchConfig_dic = new HashMap<>();
                            searchConfig_dic.put("enableContactUs", u.b_2.b);
                            searchConfig_dic.put("withTagsMatching", config_dic);

                            u.a((HelpFragmentActivity)context, searchConfig_dic);

                            break;
                        case 5:
                            // Unlike cases 3, 4 and 6, no configuration map is passed.
                            u.a((HelpFragmentActivity)context);

                            break;
                        case 6:
                            // Filter matching the "foster care" tag, built the same way as case 3
                            // but with no analytics event.
                            HashMap<String, Object> configPartners = new HashMap<>();

                            String[] tagsPartners = {"foster care"};  // The operator 'OR' will be used.

                            configPartners.put("operator", "or");
                            configPartners.put("tags", tagsPartners);

                            HashMap<String, Object> searchConfigPartners = new HashMap<>();
                            searchConfigPartners.put("enableContactUs", u.b_2.b);
                            searchConfigPartners.put("withTagsMatching", configPartners);

                            u.a((HelpFragmentActivity)context, searchConfigPartners);


                            break;
                        case 8:


                            // Hands the adapter's context to the store helper.
                            CommonUtils.openPlayStore(context);


                            break;

                    }
                }
            });
        }


        /**
         * Places a phone call to the given number
         *
         * @param number Phone number to call
         */
        private void callNumber(String number) {
            // The number is logged before any permission check, so it is recorded even when the
            // call is refused.
            CommonUtils.logError("Number", number);
            String dialTel = "tel:" + number;
            // ACTION_CALL places the call straight away rather than opening the dialer, which is
            // why the CALL_PHONE permission is checked first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(dialTel));

            // When the permission has not been granted, the call is not started; the refusal is
            // logged and a toast is shown instead.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                context.startActivity(intent);
            } else {
                CommonUtils.logError("makeCall", "permission not granted");
                CommonUtils.showToast(context.getString(R.string.permission_denied_call_phone), context);
            }
        }
    }


}
