/*
 * Picks the first support screen and then swaps screens into one shared container as the user
 * moves between FAQs, a conversation and a dynamic form. start reads the mode once from the launch
 * bundle. Each show method builds a fragment and adds it to flow_fragment_container through
 * FragmentHelper, passing a tag only when addToBackStack is true. startConversation and
 * showConversationFlow write keys into the shared arguments bundle, so values such as message and
 * search_performed stay in it for later screens.
 */
package com.helpshift.support.flow;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.helpshift.R;
import com.helpshift.support.activities.ParentActivity;
import com.helpshift.support.fragments.ConversationFlowFragment;
import com.helpshift.support.fragments.DynamicFormFragment;
import com.helpshift.support.fragments.FaqFlowFragment;
import com.helpshift.support.model.FormField;
import com.helpshift.support.util.FragmentHelper;

import java.util.List;

public class SupportFlowLauncher implements MenuItem.OnMenuItemClickListener {

    private int supportMode;
    /**
     * Guards start so that a repeated call does not add a second initial fragment.
     */
    private boolean launched;
    private boolean searchPerformed = false;
    private final FragmentManager fragmentManager;
    private final Bundle arguments;

    public SupportFlowLauncher(FragmentManager fragmentManager, Bundle arguments) {
        this.fragmentManager = fragmentManager;
        this.arguments = arguments;
    }

    private FaqFlowPresenter getActiveFlow() {
        FaqFlowFragment faqFlowFragment = FragmentHelper.findFaqFlowFragment(fragmentManager);
        return faqFlowFragment != null ? faqFlowFragment.getPresenter() : null;
    }

    public void start() {
        if (!launched) {
            // A missing key gives 0, which takes the default FAQ branch; mode 4 reads its
            // arguments from ParentActivity's launch args instead of this bundle.
            supportMode = this.arguments.getInt("support_mode", 0);
            switch (supportMode) {
                case 1:
                    showConversationFlow(this.arguments, false);
                    break;
                case 4:
                    showFaqFlow(ParentActivity.LaunchArgsProvider.getLaunchArgs(), false);
                    break;
                default:
                    showFaqFlow(this.arguments, false);
                    break;
            }
        }
        launched = true;
    }

    public void showFaqFlow(final Bundle configBundle, final boolean addToBackStack) {
        FaqFlowFragment faqFlowFragment = FaqFlowFragment.newInstance(configBundle);
        // With addToBackStack false the tag is null; the last argument to addFragment is false
        // either way.
        final String tag = addToBackStack ? FaqFlowFragment.class.getSimpleName() : null;
        FragmentHelper.addFragment(fragmentManager, R.id.flow_fragment_container, faqFlowFragment, null, tag, false);
    }

    public void startConversation(String message) {
        FaqFlowPresenter activeFlow = getActiveFlow();
        if(activeFlow != null) {
            // The active FAQ presenter, if one is present, is reset before the conversation
            // fragment is added.
            activeFlow.reset();
        }
        // A null or empty message leaves any message stored by an earlier call in the bundle.
        if (!TextUtils.isEmpty(message)) {
            this.arguments.putString("message", message);
        }
        this.arguments.putString("chatLaunchSource", "support");
        showConversationFlow(arguments, true);
    }

    public void showDynamicForm(final List<FormField> formFields, final boolean addToBackStack) {
        DynamicFormFragment dynamicFormFragment = DynamicFormFragment.newInstance(arguments, formFields, this);
        // This uses the conversation fragment's class name as the tag, so the form and the
        // conversation share one tag.
        final String tag = addToBackStack ?  ConversationFlowFragment.class.getSimpleName() : null;
        FragmentHelper.addFragment(this.fragmentManager, R.id.flow_fragment_container, dynamicFormFragment, null, tag, false);
    }

    public void setSearchPerformed(boolean searchPerformed) {
        this.searchPerformed = searchPerformed;
    }

    public int getSupportMode() {
        return supportMode;
    }

    public void showConversationFlow(final Bundle bundle, final boolean addToBackStack) {
        // Writes into the caller's bundle and records the flag as it is at this call; a later
        // setSearchPerformed does not change a fragment that already exists.
        bundle.putBoolean("search_performed", this.searchPerformed);
        ConversationFlowFragment conversationFlowFragment = ConversationFlowFragment.newInstance(bundle);
        final String tag = addToBackStack ?  ConversationFlowFragment.class.getSimpleName() : null;
        FragmentHelper.addFragment(this.fragmentManager, R.id.flow_fragment_container, conversationFlowFragment, null, tag, false);
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the contact-us item is handled here; returning false for any other item lets
        // Android pass it to other handlers.
        if (item.getItemId() == R.id.hs__contact_us) {
            startConversation(null);
            return true;
        }
        return false;
    }
}
