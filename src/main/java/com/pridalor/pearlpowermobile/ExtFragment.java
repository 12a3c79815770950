/*
 * Base fragment that the app's screens extend to share back-key handling, progress cleanup and a
 * help button. onCreateView registers a local receiver for the "backKeyIntent" broadcast, which
 * pops this fragment through FragmentUtil only while it is on top and handleBackBtn is set;
 * onDestroyView unregisters it. onResume resets HttpUtil, reports an error deferred through
 * pendingPop and wires the help button found in parentView. The help index comes from the screen
 * type or from the icon's tag. onPause removes any progress indicator.
 */
package com.pridalor.pearlpowermobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.HttpUtil;
import com.pridalor.pearlpowermobile.util.Lib;
import com.pridalor.pearlpowermobile.view.MainView;
import com.pridalor.pearlpowermobile.view.SubMainView;
import com.pridalor.pearlpowermobile.view.WebPageView;

public class ExtFragment extends Fragment {
    /**
     * When false, a back-key broadcast leaves this fragment in place, while backBtnCB still pops
     * it. onCreateView sets it back to true each time the view is created.
     */
    public boolean handleBackBtn;
    /**
     * When true at onResume, it is cleared, the progress indicator is removed and the error dialog
     * is shown; onCreateView resets it to false.
     */
    public boolean pendingPop;
    /**
     * Each instance has its own receiver, so the register in onCreateView and the unregister in
     * onDestroyView act on the same object.
     */
    private BroadcastReceiver onBackKeyPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ExtFragment.this.onBackPressed();
        }
    };
    public View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        this.pendingPop = false;
        this.handleBackBtn = true;
        IntentFilter iff = new IntentFilter("backKeyIntent");
        // Every fragment whose view exists is registered and receives the broadcast; the amITop
        // check in onBackPressed lets only the top one act.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.onBackKeyPress, iff);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.onBackKeyPress);
    }

    @Override
    public void onResume() {
        super.onResume();
        HttpUtil.init();
        if (this.pendingPop) {
            this.pendingPop = false;
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(null, false);
        }
        // parentView must be assigned before onResume, because setHelpButton calls findViewById on
        // it.
        setHelpButton(this.parentView);
    }

    @Override
    public void onPause() {
        super.onPause();
        Lib.RemoveProgress();
    }

    public void onBackPressed() {
        if (this.handleBackBtn && FragmentUtil.amITop(this)) {
            FragmentUtil.remove();
        }
    }

    /**
     * Pops on the screen's own back button whatever handleBackBtn is set to.
     */
    public void backBtnCB() {
        if (FragmentUtil.amITop(this)) {
            FragmentUtil.remove();
        }
    }

    /**
     * Picks the help index. SubMainView uses HELP_SUBMAIN_VIEW. MainView uses HELP_MAIN_VIEW for
     * the DISTRIBUTOR role and HELP_SUBMAIN_VIEW for any other role. Every other screen reads the
     * index from the icon's tag, so a tag of "3" gives index 3. With no ButtonHelp view, or no
     * help for the index, the button stays as laid out.
     */
    public void setHelpButton(View view) {
        ImageView buttonHelp = (ImageView) view.findViewById(R.id.ButtonHelp);
        if (buttonHelp != null) {
            if (this instanceof SubMainView) {
                if (Globals.helpExistsForView(getActivity().getResources().getInteger(R.integer.HELP_SUBMAIN_VIEW))) {
                    showHelpButton(view, buttonHelp, getActivity().getResources().getInteger(R.integer.HELP_SUBMAIN_VIEW));
                }
            } else if (this instanceof MainView) {
                if (Globals.appMode == Types.RoleType.DISTRIBUTOR) {
                    if (Globals.helpExistsForView(getActivity().getResources().getInteger(R.integer.HELP_MAIN_VIEW))) {
                        showHelpButton(view, buttonHelp, getActivity().getResources().getInteger(R.integer.HELP_MAIN_VIEW));
                    }
                } else if (Globals.helpExistsForView(getActivity().getResources().getInteger(R.integer.HELP_SUBMAIN_VIEW))) {
                    showHelpButton(view, buttonHelp, getActivity().getResources().getInteger(R.integer.HELP_SUBMAIN_VIEW));
                }
            } else {
                Object obj = buttonHelp.getTag();
                if (obj != null) {
                    // The tag must be a decimal integer string; otherwise parseInt throws
                    // NumberFormatException.
                    int helpIndex = Integer.parseInt(obj.toString());
                    if (Globals.helpExistsForView(helpIndex)) {
                        showHelpButton(view, buttonHelp, helpIndex);
                    }
                }
            }
        }
    }

    /**
     * Opens the help page whose index is the tapped view's tag: the help icon's, or that of the
     * larger transparent button that lies over it.
     */
    private static final OnOneClickListener onHelpClick = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // onHelpClick is a single static instance, so its two-second click guard is shared by
            // the help buttons of every screen.
            Bundle b = new Bundle();
            b.putString(Constants.webViewPageName, Constants.webViewPageNameHelp);
            b.putInt(Constants.webViewHelpPageName, Integer.parseInt(v.getTag().toString()));
            WebPageView webPage = new WebPageView();
            webPage.setArguments(b);
            FragmentUtil.add(webPage);
        }
    };

    /**
     * Shows the help button of the view; a tap on it, or on the touch button over it, opens the
     * help page for this screen's help index.
     */
    static void showHelpButton(View view, ImageView buttonHelp, int helpIndex) {
        buttonHelp.setVisibility(View.VISIBLE);
        // Stores the index on the icon so that onHelpClick can read it back from the tapped view.
        buttonHelp.setTag(helpIndex);
        buttonHelp.setOnClickListener(onHelpClick);
        View buttonTouchHelp = view.findViewById(R.id.ButtonTouchHelp);
        if (buttonTouchHelp != null) {
            buttonTouchHelp.setOnClickListener(onHelpClick);
        }
    }
}
