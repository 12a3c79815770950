/*
 * Keeps its own list in step with the support fragment manager of Globals.currentActivity and
 * always adds into R.id.fragmentContainer. add hides the current top and adds the new fragment in
 * one transaction. remove pops the list and, in one transaction, removes the popped fragment and
 * shows the new top. Only these methods should change the container, or the list and the manager
 * drift apart, and Globals.currentActivity must host that container when they run.
 */
package com.pridalor.pearlpowermobile.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of screens that StartupScreen hosts: the top one is shown, the ones under it are
 * hidden until it is removed.
 */
public class FragmentUtil {

	/**
	 * List order is stack order: the last entry is the visible top.
	 */
	private static final List<Fragment> fragments = new ArrayList<Fragment>();

	/** Forgets the screens of an earlier activity; StartupScreen calls it when it is created. */
	public static void clear() {
		// Only the list is emptied; no transaction runs.
		fragments.clear();
	}

	public static void add(Fragment fragment) {
		// Works on the current activity's manager, so a call after an activity change affects the
		// new activity.
		FragmentTransaction ft = Globals.currentActivity.getSupportFragmentManager().beginTransaction();
		Fragment top = getTop();
		if (top != null) {
			ft.hide(top);
		}
		ft.add(R.id.fragmentContainer, fragment);
		// commitAllowingStateLoss lets the change go through even after the activity has saved its
		// state, at the cost of not restoring it later.
		ft.commitAllowingStateLoss();
		// The list changes as soon as the commit is scheduled, so getTop already returns the new
		// fragment before the manager has attached it.
		fragments.add(fragment);
	}

	/** Removes the top screen and shows the one under it. */
	public static void remove() {
		if (fragments.isEmpty()) {
			return;
		}
		// Example: with [A, B, C], C is removed and B is shown, leaving [A, B].
		Fragment top = fragments.remove(fragments.size() - 1);
		FragmentTransaction ft = Globals.currentActivity.getSupportFragmentManager().beginTransaction();
		ft.remove(top);
		Fragment under = getTop();
		if (under != null) {
			ft.show(under);
		}
		ft.commitAllowingStateLoss();
	}

	public static Fragment getTop() {
		return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
	}

	public static boolean amITop(Fragment fragment) {
		// Compares references. A null fragment gives false, even when the stack is empty.
		return fragment != null && fragment == getTop();
	}
}
