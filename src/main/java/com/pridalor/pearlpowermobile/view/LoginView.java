/*
 * Login screen that takes a password, sends a login request and reacts to replies that arrive as
 * local broadcasts. The login and forgot-password buttons show a progress indicator and send a
 * message. Results come in on three receivers registered in onCreateView and unregistered in
 * onDestroyView, and each receiver acts only on the login and forgot-password message types.
 * Replies go through the static handleMsg, which on success stores the session id and app mode and
 * swaps fragments, and on failure shows a dialog and clears the password. A global layout listener
 * scrolls the form so the login button stays above the soft keyboard.
 */
package com.pridalor.pearlpowermobile.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.ForgotPasswordMessage;
import com.pridalor.pearlpowermobile.model.message.LoginMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends ExtFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,  container,  savedInstanceState);				
		parentView = inflater.inflate(R.layout.viewlogin, container, false);
		handleBackBtn = false;								
		Globals.currentActivity.analyticLog("LOG start");
		
		mEtDistId = (EditText)parentView.findViewById(R.id.DistIdET);
		mEtDistId.setText(Globals.userName);

		// Add an OnTouch listener to ScrollView to keep it from scrolling when keyboard is shown
		final ScrollView sv = (ScrollView)parentView.findViewById(R.id.LoginViewSV);
		// Both handlers return true for down and up touches. Scrolling is then left to the
		// scrollTo calls in the layout listener below.
		sv.setOnTouchListener(new OnOneTouchListener() {					
			@Override
			public boolean onOneTouchDown(View v, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View v, MotionEvent event) {
				return true;
			}
		});			
		final Button b = (Button) parentView.findViewById(R.id.loginB);
		b.setOnClickListener(btnListener);
        
		final Button fpb = (Button) parentView.findViewById(R.id.forgotPasswordB);
		// The forgot-password button is optional in the layout, and this wiring is skipped when it
		// is absent.
		if (fpb != null) {
		    fpb.setOnClickListener(new OnOneClickListener() {
			    @Override
			    public void onOneClick(View v) {
				    Lib.ShowProgress(getActivity());
					ForgotPasswordMessage.send();
			    }
            });
		}

		// Add a layout listener to get the soft keyboard height
		final View activityRootView = parentView.findViewById(R.id.loginViewParentRL);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(r);
		        
		        // This is the root height not covered by the visible frame, used here as the
		        // keyboard height. For example, a root of 1920 with a visible bottom of 1020 gives
		        // 900, which is over 50 and so treated as the keyboard showing.
		        int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;

		        int heightOrig = activityRootView.getRootView().getHeight();
		        
                // check if keyboard is showing or hiding based on height difference
		    	
		    	if (heightDiff > 50 && heightDiff < heightOrig) {
		            ImageView iv = (ImageView)parentView.findViewById(R.id.LogoIV);
		            if (b != null && iv != null) {
	                    // Adds the button's bottom to the logo's bottom, each measured in its own
	                    // parent's coordinates, to estimate how far down the button sits.
	                    int btnBottom = b.getBottom() + iv.getBottom();

		                // height of statusBar
		                int statusBarHeight = Globals.getStatusBarHeight(getActivity());
			            // Scrolls only when the visible height is too short for the button.
			            // Example: visible 1920-900=1020, btnBottom 1000 and status bar 60 give
			            // 1065. Since 1020<1065, the view scrolls to 1000-900-60-5=35.
			            if ((heightOrig - heightDiff) < (btnBottom + statusBarHeight  + 5)) {
			                sv.scrollTo(0,  btnBottom - heightDiff - statusBarHeight - 5);
			            }
		            }
		        } else {
		            // A difference of 50 or less, or one reaching the full height, counts as no
		            // keyboard, and the form returns to the top.
		            sv.scrollTo(0,  0);		        	
		        }
		    }
		});

		// register for messaging
		IntentFilter intentFilter = new IntentFilter("messageReceiveIntent");
		// The action strings must match those the message senders broadcast. Each registration
		// here is paired with an unregistration in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, intentFilter);        		
		intentFilter = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, intentFilter);        		
		intentFilter = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, intentFilter);        		

		return parentView;
	}
	
	/**
	 * When the view is destroyed, unregister for any broadcast messages
	 */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);        		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);        		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);        		    	
    }	
	
    @Override
    public void onBackPressed() {
    	// The activity is finished only when this fragment is on top. Otherwise back does nothing
    	// here.
    	if (FragmentUtil.amITop(this)){
    		Globals.currentActivity.finish();
    	}
    }	
    
	/**
	 * id is the label resource named in the alert. Null or empty input shows a "required" dialog
	 * and returns false, so the request is not sent.
	 */
	boolean validateInput(int id, String s) {
		boolean valid = true;
		if (s==null || s.length()==0){
			Lib.ShowSimpleAlertDialog(getActivity(), null, this.getString(id) + " " + this.getString(R.string.ACTIVATE_IS_REQUIRED_LBL), this.getString(R.string.OK_LBL));
			valid = false;
		}
		return valid;
	}

	private EditText mEtDistId;
	
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without a msgType defaults to MsgTypeUnknown and is ignored.
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			if (msgType == Constants.MsgTypeLogin || msgType == Constants.MsgTypeForgotPassword) {
				try {
					Lib.RemoveProgress();
					String jsonStr = intent.getStringExtra("msgMsg");
					// If there is no msgMsg payload, only the progress indicator is cleared. JSON
					// parse errors are swallowed by the catch below.
					if (jsonStr != null) {						
						JSONObject jsonObj = new JSONObject(jsonStr);
						handleMsg(msgType, LoginView.this, jsonObj);
					}
				} catch (Exception e) {
				}
			}
		}			
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			try {				
				if (msgType == Constants.MsgTypeLogin || msgType == Constants.MsgTypeForgotPassword) {
		        	// A missing progress type falls back to PROGRESS_RETRY2, and any type other
		        	// than RETRY1 shows the second retry view.
		        	Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));			
		        	if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
						Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);									
					} else {
						Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);									
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			try {								
				if (msgType == Constants.MsgTypeLogin || msgType == Constants.MsgTypeForgotPassword) {
					// When the activity is not visible, no dialog is shown and only pendingPop is
					// set.
					if (NmApplication.isActivityVisible() == true) {
						Lib.RemoveProgress();
						Lib.ShowErrorAlertDialog(null, false);
					} else {
						pendingPop = true;
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
    private View.OnClickListener btnListener = new OnOneClickListener() {
	    @Override
	    public void onOneClick(View v) {			
		    EditText et = (EditText)parentView.findViewById(R.id.PasswordET);
		    // The password is trimmed, so a whitespace-only entry fails validation as empty.
		    String password = et.getText().toString().trim();
					
		    if (validateInput(R.string.PASSWORD_LBL, password) ) {
			    Lib.ShowProgress(getActivity());
        		// The id sent is Globals.loginId, not the text in mEtDistId.
        		LoginMessage.send(Globals.loginId, password, null);
		    }								
	    }
	};
		
	/**
	 * Any Status other than 1 logs out and shows an alert whose OK button cancels the dialog and
	 * ends the process. A reply without an integer Status shows the network error dialog instead.
	 */
	public static void handleAutoLoginMsg(int msgType, Fragment fragment, JSONObject responseObj) {
		try {			
			int response = responseObj.getInt("Status");
			if (response != 1) {
		        Lib.logout();
				Lib.ShowAlertDialog(Globals.currentActivity, "", Globals.currentActivity.getString(R.string.LOGIN_MSG_ERROR_MSG), Globals.currentActivity.getString(R.string.OK_LBL), new OnOneClickListener()	{
					@Override
					public void onOneClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
		    			dialog.cancel();
		    			// Kills this process and then calls System.exit as well.
		    			android.os.Process.killProcess(android.os.Process.myPid());
	        			System.exit(1);
				    }
		        });								
			}
		} catch (JSONException e) {
			Lib.ShowSimpleAlertDialog(Globals.currentActivity, Globals.currentActivity.getString(R.string.NETWORK_ERROR_TITLE_MSG), Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG), Globals.currentActivity.getString(R.string.OK_LBL));
		}							
	}
	
	/**
	 * Shared by the login and forgot-password replies. A null response does nothing. A missing
	 * Status shows the network error and returns, while a missing Text is allowed and leaves
	 * errorStr null.
	 */
	public static void handleMsg(int msgType, Fragment fragment, JSONObject responseObj) {
		if(responseObj != null) {
			Lib.RemoveProgress();
			int response=0;
			String errorStr = null;
			try {			
				response = responseObj.getInt("Status");
			} catch (JSONException e) {
				Lib.ShowSimpleAlertDialog(Globals.currentActivity, Globals.currentActivity.getString(R.string.NETWORK_ERROR_TITLE_MSG), Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG), Globals.currentActivity.getString(R.string.OK_LBL));
				return;
			} 
			try {			
				errorStr = responseObj.getString("Text");
			} catch (JSONException e) {
				errorStr = null;
			} 

			if (response != 1) {
				// A failure reply without Text falls back to the generic network error message.
				if (errorStr==null)
					errorStr=Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG);
				Lib.ShowSimpleAlertDialog(Globals.currentActivity, "", errorStr, Globals.currentActivity.getString(R.string.OK_LBL));
				
				if (fragment != null) {
					// A non-null fragment must be a LoginView, or this cast throws.
					LoginView loginView = (LoginView) fragment;
					//reset password
					((EditText)loginView.parentView.findViewById(R.id.PasswordET)).setText("");								
				}				
			} else {
				if (msgType == Constants.MsgTypeLogin) {				
					final SharedPreferences settings = Globals.currentActivity.getSharedPreferences("Preferences",  Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// If SessionId is absent, the exception skips both the preference write and
					// the Globals update, so the previous session id stays.
					String sessionId = "";
					
					try {
						sessionId = responseObj.getString("SessionId");
						editor.putString("SessionId", sessionId);
						Globals.sessionId = sessionId;
					} catch (JSONException e) {
					}
										
					try {
						int appMode = responseObj.getInt("AppMode");			        		
						// A changed app mode is saved in preferences and Globals, and the top
						// fragment is replaced with a fresh MainView.
						if (appMode != Globals.appMode.getValue()) {
							editor.putInt("AppMode", appMode);
							Globals.appMode = Types.RoleType.of(appMode);

							// restart the main view
			        		FragmentUtil.remove();
			        		
			        		Fragment fragment2 = new MainView();
			        		FragmentUtil.add(fragment2);
						}
					} catch (JSONException e) {
					}			
					
	    			// The session id and app mode are written together in a single commit.
	    			editor.commit();

					// Show the main view if nothing is left after closing the login view
					if (fragment != null) {
						// Removes the top fragment after a successful login. If the stack is then
						// empty, a MainView is added so the screen is never left blank.
						FragmentUtil.remove();
		        		
		        		Fragment fragment2 = FragmentUtil.getTop();
		        		if (fragment2 == null) {
		        			fragment2 = new MainView();
			        		FragmentUtil.add(fragment2);
		        		}
					}
					
					try {
						responseObj.getInt("AlertFlag");	
					} catch (JSONException e) {
					}		        							
				} else if (msgType == Constants.MsgTypeForgotPassword) {
					// On forgot-password success the reply's Text, if any, is shown as the
					// message.
					Lib.ShowSimpleAlertDialog(Globals.currentActivity, errorStr);
				}				
			}
		}					
	}
	
}
