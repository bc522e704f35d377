package com.app.yesu.missions.federalaid.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billing.stub.BillingStore;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.signup.SignUpStudentCodeActivity;

/**
 * Licence paywall, tag 1017, shown on Missions or Home while the licence is not purchased. It
 * offers the store purchase and the licence code. A paid purchase only stores the pending flag
 * under the user id, which FragmentHome reports with SetLicencePurchaseSuccess; the licence itself
 * is set from the server's answers. The host forwards every activity result here while this is
 * the current screen, and the screen closes once "isLicensePurchase" reads "true".
 */
public class FragmentTemplatePayWall extends Fragment implements View.OnClickListener {

    /**
     * Request code of the licence-code screen, started from the host activity so the result comes
     * back through the host's onActivityResult.
     */
    private static final int LICENCE_CODE_REQUEST = 1017;
    private Button purchaseButton;
    private Button licenceCodeButton;
    /**
     * Set once the pop is queued, so a result and the following resume do not pop twice.
     */
    private boolean closing = false;

    public FragmentTemplatePayWall() {

    }

    private void initViews() {
        View view = getView();
        purchaseButton = (Button) view.findViewById(R.id.btnPurchase);
        purchaseButton.setOnClickListener(this);
        licenceCodeButton = (Button) view.findViewById(R.id.btnLicenceCode);
        licenceCodeButton.setOnClickListener(this);
    }

    private void purchaseLicence() {
        BillingStore.purchase(new BillingStore.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean paid) {
                if (paid) {
                    // The pending-purchase flag is stored under the user id itself; FragmentHome
                    // sends it to the server on its next resume.
                    YesUApp.preferenceHelper.putBoolean(String.valueOf(YesUApp.preferenceHelper.getString("userId")), true);
                    CommonUtils.showToast("Thank you! Your purchase is being confirmed.", getActivity());
                    close();
                } else {
                    CommonUtils.showToast("The purchase was not completed.", getActivity());
                }
            }
        });
    }

    private void openLicenceCode() {
        Intent intent = new Intent(getActivity(), SignUpStudentCodeActivity.class);
        intent.putExtra("Paywall", true);
        getActivity().startActivityForResult(intent, LICENCE_CODE_REQUEST);
    }

    /**
     * Closes the paywall when the stored licence flag reads "true", ignoring case.
     */
    private void closeIfLicensed() {
        if (YesUApp.preferenceHelper.getString("isLicensePurchase").equalsIgnoreCase("true")) {
            close();
        }
    }

    private void close() {
        if (closing) {
            return;
        }
        closing = true;
        if (getActivity() instanceof MissionsFragmentActivity) {
            ((MissionsFragmentActivity) getActivity()).goBack();
        } else if (getActivity() instanceof HomeFragmentActivity) {
            ((HomeFragmentActivity) getActivity()).navigateBack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LICENCE_CODE_REQUEST) {
            closeIfLicensed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template_pay_wall, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        closeIfLicensed();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof MissionsFragmentActivity) {
            ((MissionsFragmentActivity) getActivity()).setFragmentId(1017);
            ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        } else if (getActivity() instanceof HomeFragmentActivity) {
            ((HomeFragmentActivity) getActivity()).setCurrentScreen(1017);
            ((HomeFragmentActivity) getActivity()).updateToolbar();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPurchase:
                purchaseLicence();
                break;
            case R.id.btnLicenceCode:
                openLicenceCode();
                break;
        }
    }
}
