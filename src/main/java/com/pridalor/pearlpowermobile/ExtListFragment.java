/*
 * Gives list screens the same lifecycle as ExtFragment. A local "backKeyIntent" receiver,
 * registered in onCreateView and removed in onDestroyView, pops the fragment only when it is on
 * top and handleBackBtn is set. onResume resets HttpUtil, reports an error deferred through
 * pendingPop and wires the help button. onPause removes the progress indicator.
 */
package com.pridalor.pearlpowermobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.HttpUtil;
import com.pridalor.pearlpowermobile.util.Lib;

public class ExtListFragment extends ListFragment {
    public boolean handleBackBtn;
    public boolean pendingPop;
    private BroadcastReceiver onBackKeyPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ExtListFragment.this.onBackPressed();
        }
    };
    public View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        this.pendingPop = false;
        this.handleBackBtn = true;
        IntentFilter iff = new IntentFilter("backKeyIntent");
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
        // parentView must be assigned before onResume, since setHelpButton calls findViewById on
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
     * Unlike onBackPressed, this ignores handleBackBtn and pops whenever the fragment is on top.
     */
    public void backBtnCB() {
        if (FragmentUtil.amITop(this)) {
            FragmentUtil.remove();
        }
    }

    /**
     * Unlike ExtFragment, the index always comes from the ButtonHelp tag. For example, a tag of
     * "5" shows the button only if help exists for index 5. Without a tag the button stays as laid
     * out, and a tag that is not numeric makes parseInt throw.
     */
    public void setHelpButton(View view) {
        ImageView buttonHelp = (ImageView) view.findViewById(R.id.ButtonHelp);
        if (buttonHelp != null && buttonHelp.getTag() != null) {
            int helpIndex = Integer.parseInt(buttonHelp.getTag().toString());
            if (Globals.helpExistsForView(helpIndex)) {
                ExtFragment.showHelpButton(view, buttonHelp, helpIndex);
            }
        }
    }
}
