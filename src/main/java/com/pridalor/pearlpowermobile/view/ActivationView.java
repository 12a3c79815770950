/*
 * Runs a server-driven activation form. onCreateView sends a first ActivateMessage and registers
 * three local broadcast receivers, each of which acts only on activate-type messages. handleMsg
 * reads each reply: with Action 1 it stores the "Views" array and renders view 0; with any other
 * Action it copies the session values into Globals and "Preferences", then swaps this fragment for
 * MainView. displayView(int) resets per-view state and either renders one view through
 * displayView(JSONArray) or, when the index is -1 or past the last view, sends the collected
 * answers back. The buttons built during rendering call validate and then displayView(int) again,
 * so these methods form the navigation loop.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.CustomButton;
import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.ActivationItem;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.ActivateMessage;
import com.pridalor.pearlpowermobile.service.ServiceUtil;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationView extends ExtFragment {
	/**
	 * Holds one list per entry in views, in the same order. Rendering a Label, TextView, Text,
	 * Email or RadioButton field appends one item, while Continue and Back buttons add none, so a
	 * list position counts only those field types.
	 */
	public List<ArrayList<ActivationItem>> viewItems;
	/**
	 * Container for each rendered view's LinearLayout. Each call to displayView(JSONArray) adds a
	 * new one, and the click handlers only hide the old one with INVISIBLE or GONE.
	 */
	public RelativeLayout parentRL = null;
	/**
	 * Role from the reply's "AppMode", set to NONE when the key is absent. It is sent back with
	 * the results and copied to Globals when activation finishes.
	 */
	public Types.RoleType appMode;
	/**
	 * Taken from the reply's "ActivationId" and passed back unchanged when the answers are sent.
	 */
	public int activationId;
	public int currentViewIndex;
	/**
	 * Array of views, each a JSONArray of field objects keyed by "Type". It is replaced only when
	 * a reply carries a non-null "Views", so it stays null until then.
	 */
	public JSONArray views;
	/**
	 * Holds the bottom-anchored back button, which sits in the outer layout rather than the
	 * scrolling one. displayView(int) removes it before the next view is drawn.
	 */
	public RelativeLayout backBtnRL;
	public Typeface font;
	/**
	 * Last edit text that gained focus, used to hide the keyboard when the view changes.
	 */
	public EditText currentFocusET;
	/**
	 * "Targets" array of the most recently rendered RadioButton field. When a view has several
	 * such fields, every radio button in it reads the last one's targets.
	 */
	public JSONArray currentRadioBtnTargets;
	/**
	 * Static, so the reference outlives a single fragment. It is set for the field flagged
	 * IsLoginIdText, and the ContinueButton handler reads it for the "*dev" and "*test" entries.
	 */
	public static EditText mEtUserId;
	public static EditText mEtPassword;
	/**
	 * Last Continue or radio button rendered. The layout listener scrolls it above the keyboard.
	 */
	public Button currentBottomMostBtn;
	
	 /**
	  * Value of the reply's "Action": 1 means more views to show, any other value means activation
	  * is done. A reply without "Action" leaves the previous value in place.
	  */
	 public int action;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		super.onCreateView(inflater, container, savedInstanceState);
		
		parentView = inflater.inflate(R.layout.viewactivation, container, false);
    	handleBackBtn = false;
    		    	   	    	
		// Asks the server for the first activation step. The reply is expected through the local
		// broadcasts registered further down in this method.
		ActivateMessage.send(getActivity());
		
		// Start with a fresh step, focus and answer state each time the view is created.
		currentViewIndex = 0;
		currentFocusET = null;   
		backBtnRL = null;
		viewItems = new ArrayList<ArrayList<ActivationItem>>();		
		font = Typeface.createFromAsset(getActivity().getAssets(),
				"arial.ttf");

		parentRL = (RelativeLayout) parentView.findViewById(R.id.activationViewRL);		

		final View activityRootView = parentView.findViewById(R.id.activationViewParentRL);
		// Runs after every layout pass to guess from the visible frame whether the soft keyboard
		// is up.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	ImageView iv;
		    	
		        Rect r = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(r);
		        int heightOrig = activityRootView.getRootView().getHeight();

		        // Worked example: a root height of 1920 and a visible frame bottom of 1100 give
		        // 820, which is above the 50 threshold, so the keyboard branch runs.
		        int heightDiff = heightOrig - r.bottom;

				ScrollView scrollView = (ScrollView) parentView.findViewById(R.id.ActivationViewSV);
		        
		        if (heightDiff > 50 && heightDiff < heightOrig) { // the keyboard is probably showing
		        	// The logo is looked up only as a presence check before the scroll is
		        	// adjusted.
		        	iv = (ImageView) parentView.findViewById(R.id.LogoIV);
		        	if (currentBottomMostBtn != null && iv != null) {
		        		int[] position = new int[2];
		        		
		        		currentBottomMostBtn.getLocationOnScreen(position);
		        		
		        		// With the button at y 1500 and heightDiff 820, 1510 > 820, so the view
		        		// scrolls to 1500 - 820 - 10 = 670.
		        		if (position[1] + 10 > heightDiff) {
			        		scrollView.scrollTo(0, position[1] - heightDiff - 10);
			        	}
		        	}
		        } else {
					// No keyboard detected, so return to the top.
					scrollView.scrollTo(0, 0);
		        }
		    }
		});

		// Set up to receive messages.
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		// All three receivers filter on the same msgType extra and ignore anything that is not
		// MsgTypeActivate.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);

		IntentFilter iff2 = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);

		return parentView;
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    
		// Mirrors the three registrations in onCreateView, so no receiver stays attached after the
		// view is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

    // The following block of code receives the resulting broadcast intents
	// whenever a message is received from the server.
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		
		@Override
	    public void onReceive(Context context, Intent intent) {
	        // A missing msgType extra defaults to MsgTypeUnknown and is ignored.
	        int msgTypeInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
	        
	        if (msgTypeInt == Constants.MsgTypeActivate) {
					try {
						// The progress indicator is removed before parsing, so it goes away even
						// if the reply is not valid JSON. A parse error shows the network error.
						Lib.RemoveProgress();					

		                String msgStr = intent.getStringExtra("msgMsg");
		                // A reply with no "msgMsg" extra only removes the progress indicator.
		                if (msgStr != null) {
		                    JSONObject responseObj = new JSONObject(msgStr);
		                    ActivationView.this.handleMsg(responseObj);					    							
		    			}
					} catch (Exception e) {
						Lib.ShowErrorAlertDialog(null, false);
					}
	        }
	    }
	};
	
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            int msgTypeInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
            Types.ProgressViewType progressType;

            try {
                            	
            	if (msgTypeInt == Constants.MsgTypeActivate) {
            		// A missing progress extra defaults to RETRY2, and any type other than RETRY1
            		// also shows the RETRY2 dialog.
            		progressType = Types.ProgressViewType.of(intent
							.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));            		
					
            		if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
            			Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
            		}
            		else {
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
        	
            int msgTypeInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);

            try {
                            	
            	if (msgTypeInt == Constants.MsgTypeActivate) {         		
            		// While the activity is not visible, no dialog is shown and pendingPop is set
            		// instead.
            		if (NmApplication.isActivityVisible()) {
	            		Lib.RemoveProgress();
			            Lib.ShowErrorAlertDialog(null, false);
            		}
            		else {
            			pendingPop = true;
            		}
            		
            	}
            } catch (Exception e) {
            }
        }

	};		
	
	@Override
	public void onBackPressed() {
		// Back finishes the activity only when this fragment is on top. Otherwise the press is
		// ignored here.
		if (FragmentUtil.amITop(this)) {
			Globals.currentActivity.finish();
		}
	}	
	
	/**
	 * Moves to the view at viewIndex. It clears the keyboard, the back button and that view's
	 * answers, then either renders the view or, for -1 or an index at or past views.length(),
	 * sends every collected answer with appMode and activationId.
	 */
	public void displayView(int viewIndex) {
		JSONArray view;
		
		// Per-view state is cleared before rendering so values from the previous view don't leak
		// into this one.
		currentBottomMostBtn = null;

		currentViewIndex = viewIndex;
		
		currentRadioBtnTargets = null;
		
		// Hide the keyboard if it is up.
		if (currentFocusET != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().
			        getSystemService( Context.INPUT_METHOD_SERVICE ); 
			
			if (inputManager != null && currentFocusET.getWindowToken() != null) {
				inputManager.hideSoftInputFromWindow(currentFocusET.getWindowToken(), 0);
			}
		}
		
		currentFocusET = null;

		// Remove any back buttons that may have been added to the parent relative layout.
		if (backBtnRL != null) {
			RelativeLayout outerRL = (RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL);
			outerRL.removeView(backBtnRL);
			backBtnRL = null;
		}

		// Clear the view item array.
		if (viewIndex == 0) {
			viewItems.clear();
			
			// Fill the view items array with one item per view.
			for (int i = 0; i < views.length(); i++) {
				viewItems.add(new ArrayList<ActivationItem>());
			}
		}
		else if (viewIndex > 0 && viewIndex < viewItems.size()) {
			ArrayList<ActivationItem> viewItem;
			viewItem = viewItems.get(viewIndex);
			viewItem.clear();
		}
		
		// Rebuild the view.
		if (viewIndex != -1 && viewIndex < views.length()) {
			try {
				// A view that is not a JSONArray throws here, and nothing is displayed.
				view = views.getJSONArray(viewIndex);
				
				if (view != null) {
					displayView(view);
				}
			} catch (JSONException ex) {
			}
		}
		else {
			// Activation is complete.  Send the results back to the 
			// server.
			
			ActivateMessage.send(getActivity(), appMode, activationId, viewItems);
		}
	}

	/**
	 * Builds widgets for one view's fields in order and adds them to a fresh LinearLayout on
	 * parentRL. Answers are recorded into the list for currentViewIndex, so the caller must set
	 * that index first, as displayView(int) does.
	 */
	private void displayView(JSONArray view) {
		JSONObject field;

		LinearLayout.LayoutParams llLayoutP;
		TextView tv;
		EditText et;
		ArrayList<ActivationItem> viewItem;
		
		TableLayout.LayoutParams tableParams = null;
		TableLayout.LayoutParams rowParams = null;
		TableRow.LayoutParams tvCellParams = null;
		TableRow.LayoutParams etCellParams = null;
		TableLayout tableLayout = null;

		viewItem = viewItems.get(currentViewIndex);
		
		LinearLayout viewParent = new LinearLayout(getActivity());
		viewParent.setOrientation(LinearLayout.VERTICAL);
		
		parentRL.addView(viewParent);
		
		// Each field is parsed in its own try. A malformed field is dropped while later fields
		// still render, but an item already appended before the failure stays in viewItem.
		for (int i = 0; i < view.length(); i++) {
			try {
				String type;
				String prompt;

				field = view.getJSONObject(i);			
				type = field.getString("Type");	
				
				// A Label gets an ActivationItem with no edit text, so validate skips it, but it
				// still takes a position used by radio button tags.
				if (type.equals("Label")) {
					ActivationItem fieldItem;
					tv = new TextView(getActivity());
					fieldItem = new ActivationItem();
					
					viewItem.add(fieldItem);
					
					llLayoutP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llLayoutP.setMargins(Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10));
							
					tv.setTypeface(font, Typeface.NORMAL);
					if (!field.isNull("FontSize")) {
						tv.setTextSize(field.getInt("FontSize"));
					}
					else {
						tv.setTextSize(20);
					}
					tv.setTextColor(
							getResources().getColor(R.color.activationTextColor));
					prompt = field.getString("Prompt");					
					tv.setText(prompt);
					viewParent.addView(tv, llLayoutP);					
				}			
				else if (type.equals("TextView")) {
					ActivationItem fieldItem;
					tv = new TextView(getActivity());
					fieldItem = new ActivationItem();
					
					viewItem.add(fieldItem);
					
					llLayoutP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llLayoutP.setMargins(Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10));
							
					tv.setTypeface(font, Typeface.NORMAL);
					if (!field.isNull("FontSize")) {
						tv.setTextSize(field.getInt("FontSize"));
					}
					else {
						tv.setTextSize(12);
					}
					tv.setTextColor(
						getResources().getColor(R.color.EULATextColor));
					prompt = field.getString("Prompt");					
					tv.setText(prompt);
					viewParent.addView(tv, llLayoutP);
				}
				else if (type.equals("Text") ||
						type.equals("Email")) {
					
				    // The table is created at the first Text or Email field and reused for the
				    // rest of the view. Text fields that follow an intervening Label still go into
				    // that earlier table, above the Label.
				    if (tableLayout == null) {
						tableParams = new TableLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					    rowParams = new TableLayout.LayoutParams(
						    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					    rowParams.setMargins(Lib.convertDpToPixel(getActivity(), 10),
						    Lib.convertDpToPixel(getActivity(), 3),
						    Lib.convertDpToPixel(getActivity(), 10), 0);						
					    tvCellParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						    ViewGroup.LayoutParams.WRAP_CONTENT);
					    tvCellParams.setMargins(0, Lib.convertDpToPixel(getActivity(), 3), 0, 0);						
					    etCellParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					    etCellParams.setMargins(Lib.convertDpToPixel(getActivity(), 10),
						    Lib.convertDpToPixel(getActivity(), 3), 0, 0);
					    
						tableLayout = new TableLayout(getActivity());
						tableLayout.setLayoutParams(tableParams);
						viewParent.addView(tableLayout);
				    }

					ActivationItem fieldItem;
					fieldItem = new ActivationItem();
					
					viewItem.add(fieldItem);
					
					// isEmail is checked by validate only when the field is also required.
					if (type.equals("Email")) {
						fieldItem.isEmail = true;
					}
					
					TableRow tableRow = new TableRow(getActivity());					
					
					tv = new TextView(getActivity());
					tv.setTypeface(font, Typeface.NORMAL);
					tv.setTextSize(20);
					tv.setTextColor(
							getResources().getColor(R.color.activationTextColor));
					prompt = field.getString("Prompt");
					// When IsLoginIdText is 1 and the host string contains the dev or test host,
					// the prompt is prefixed. fieldItem.prompt keeps the prefix, so validation
					// messages show it too.
					if (!field.isNull("IsLoginIdText")) {
						if( field.getInt("IsLoginIdText") == 1) {
							if( Globals.hostStr.contains(getString(R.string.host_str_dev))) {
								prompt = "dev "+ prompt;
							} else if( Globals.hostStr.contains(getString(R.string.host_str_test))) {
								prompt = "test "+ prompt;
							}
						}
					}
					tv.setText(prompt);
					
					tableRow.addView(tv, tvCellParams);
					fieldItem.prompt = prompt;
					
					et = new EditText(getActivity());
					fieldItem.et = et;
					
					et.setSingleLine();
					et.setWidth(0);
					et.setBackgroundResource(R.drawable.rounded_edittext);

					if (!field.isNull("IsLoginIdText")) {
						if( field.getInt("IsLoginIdText") == 1) {
							// If several fields carry the flag, the last one rendered is the one
							// kept.
							mEtUserId = et;
						}
					}
					
					if (!field.isNull("IsPasswordText")) {
						if( field.getInt("IsPasswordText") == 1) {
							mEtPassword= et;
						}
					}
					
					if (!field.isNull("Value")) {
						et.setText(field.getString("Value"));
					}
					
					if (!field.isNull("MaxLength")) {
						int maxLength = field.getInt("MaxLength");
						et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});						
					}
					
					// Only the value 1 disables the field. Its text is still checked by validate
					// and collected with the answers.
					if (!field.isNull("Readonly")) {
						int readOnly = field.getInt("Readonly");
						if (readOnly == 1) {
							et.setEnabled(false);
						}
					}
										
					// Only the value 1 makes the field required. A missing key or any other number
					// leaves it optional.
					if (!field.isNull("Required")) {
						int required = field.getInt("Required");
						if (required == 1) {
							fieldItem.required = true;
						}
						else {
							fieldItem.required = false;
						}						
					}
					else {
						fieldItem.required = false;
					}					
										
					if (!field.isNull("Name")) {
						fieldItem.name = field.getString("Name");
					}
					
					// "Number", "Email" and "Url" set matching input types, and "Password" only
					// masks the text. Any other non-null string gives a no-suggestions
					// visible-password input.
					if (!field.isNull("KeyboardType")) {
						String keyboardType;
						
						keyboardType = field.getString("KeyboardType");
						if (keyboardType.equals("Number")) {
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
						else if (keyboardType.equals("Password")) {
							et.setTransformationMethod(PasswordTransformationMethod.getInstance());							
						}
						else if (keyboardType.equals("Email")) {
						    et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
									| InputType.TYPE_CLASS_TEXT);
						}
						else if (keyboardType.equals("Url")) {
							et.setInputType(InputType.TYPE_TEXT_VARIATION_URI
									| InputType.TYPE_CLASS_TEXT);
						}
						else {
							et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}
					}	
					
					// Tracks the focused field so displayView(int) can hide the keyboard from its
					// window token.
					et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							  if( hasFocus ) {
								  currentFocusET = (EditText) v;								  
							  }
						}
					});
					
					tableRow.addView(et, etCellParams);
			
					tableLayout.addView(tableRow, rowParams);
				}
				else if (type.equals("RadioButton")) {
					final LinearLayout rbLL;
					JSONArray jsonBtns;
					
					ActivationItem fieldItem;
					fieldItem = new ActivationItem();
					
					viewItem.add(fieldItem);

					fieldItem.radioBtns = new ArrayList<>();
					
					// If "Values" or "Targets" is missing, the exception reaches the per-field
					// catch, leaving this item in viewItem with an empty radioBtns list.
					jsonBtns = field.getJSONArray("Values");
					
					currentRadioBtnTargets = field.getJSONArray("Targets");

					RelativeLayout btnRL = new RelativeLayout(getActivity());
					RelativeLayout.LayoutParams paramsRL = 
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
					
					RelativeLayout btnRL2 = new RelativeLayout(getActivity());
					RelativeLayout.LayoutParams params2RL = 
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
					params2RL.addRule(RelativeLayout.CENTER_HORIZONTAL);
					
					rbLL = new LinearLayout(getActivity());
					rbLL.setOrientation(LinearLayout.VERTICAL);
					
					LinearLayout.LayoutParams rbParamsLL = 
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,						
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					
					for (int j = 0; j < jsonBtns.length(); j++) {
						final CustomButton btn = new CustomButton(getActivity());
						
						fieldItem.radioBtns.add(btn);
						
						btn.setText(jsonBtns.getString(j));
						btn.setTypeface(font);

						btn.setTextSize(18);
						btn.setTextColor(
								getResources().getColor(
								R.color.appDefaultColorTextColor));							
				        btn.setGravity(Gravity.CENTER);
				        btn.setPadding(btn.getPaddingLeft(), btn.getPaddingTop()+3, 
				        		btn.getPaddingRight(), btn.getPaddingBottom());
				        btn.setMinimumWidth(Lib.convertDpToPixel(getActivity(), 100));					
						
						LinearLayout.LayoutParams params2LL = 
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params2LL.setMargins(0, 0, 0, 
								Lib.convertDpToPixel(getActivity(), 10));
						rbLL.addView(btn, params2LL);

						// Tag encodes the field's position in viewItem and the button index.
						btn.setTag(j + (viewItem.size() - 1) * 100);					

						btn.setOnClickListener(new OnOneClickListener() {
						    @Override
						    public void onOneClick(View v) {
								int fieldIndex;
								int btnIndex;
								ActivationItem fieldItem;
								
								// A failed validation shows its alert and keeps the user on the
								// current view.
								if (validate(currentViewIndex)) {
									// The current view is hidden before the target is rendered,
									// since views are stacked on parentRL.
									viewParent.setVisibility(View.INVISIBLE);
									
									// The tag is j + position * 100. For position 3, button 2 it is 302, so
									// 302 / 100 = 3 and 302 - 300 = 2. This decodes correctly only
									// for fewer than 100 buttons per field.
									fieldIndex = ((Integer) v.getTag()) / 100;
									btnIndex = ((Integer) v.getTag()) - fieldIndex * 100;
									
									fieldItem = viewItem.get(fieldIndex);
									fieldItem.selectedRadioBtnIndex = btnIndex;
																
									// Display the target view
									try {
										// Example: with Targets [2, 4], button 1 moves to view 4.
										// A button index beyond the Targets array throws and falls
										// back to the next view.
										currentViewIndex = currentRadioBtnTargets.getInt(fieldItem.selectedRadioBtnIndex);
									} catch (JSONException ex) {
										// No target for this button; go to the next view.
										currentViewIndex++;
									}
									
									displayView(currentViewIndex);
								}
						    }
						});
	
						// Buttons are created top to bottom, so the last one assigned is the
						// lowest on screen.
						currentBottomMostBtn = btn;
					}
					
					btnRL2.addView(rbLL, rbParamsLL);
					btnRL.addView(btnRL2, params2RL);
					viewParent.addView(btnRL, paramsRL);
					
					// Read after the buttons, so a failure while building them leaves the name
					// unset.
					if (!field.isNull("Name")) {
						fieldItem.name = field.getString("Name");
					}					
				}
				else if (type.equals("ContinueButton")) {
					RelativeLayout btnRL = new RelativeLayout(getActivity());
					RelativeLayout.LayoutParams paramsRL = 
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
					final CustomButton btn = new CustomButton(getActivity());
					btn.setText(field.getString("Prompt"));
					btn.setTypeface(font);
					btn.setTextSize(20);
					btn.setTextColor(
							getResources().getColor(
							R.color.appDefaultColorButtonTextColor));
			        btn.setPadding(btn.getPaddingLeft(), btn.getPaddingTop()+3, 
			        		btn.getPaddingRight(), btn.getPaddingBottom());					
			        btn.setMinimumWidth(Lib.convertDpToPixel(getActivity(), 100));

					RelativeLayout.LayoutParams params2RL = 
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);				

					params2RL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 
					Lib.convertDpToPixel(getActivity(), 10), 
					Lib.convertDpToPixel(getActivity(), 10), 
					Lib.convertDpToPixel(getActivity(), 10));
							
					params2RL.addRule(RelativeLayout.CENTER_HORIZONTAL);
					
					btnRL.addView(btn, params2RL);
					
					viewParent.addView(btnRL, paramsRL);
					
					
					// Defaults to the next view. On the last view this index equals
					// views.length(), which makes displayView(int) send the results.
					int target = currentViewIndex + 1;
					if (!field.isNull("Target")) {
						target = field.getInt("Target");
					}
					
					btn.setTag(target);
					
					btn.setOnClickListener(new OnOneClickListener() {
					    @Override
					     public void onOneClick(View v) {
							 int viewIndex;

							// Mode 0 is MODE_PRIVATE. This is the same "Preferences" file that
							// handleMsg writes.
							SharedPreferences settings = getActivity().getSharedPreferences("Preferences",
									0);
							SharedPreferences.Editor editor;
							editor = settings.edit();

							String inputId = " ";
							String inputPass = " ";
							String serverStr = getString(R.string.host_str_release);
							
							// When both a login-id and a password field exist, a login of "*dev"
							// or "*test" with an empty password switches the server. It saves
							// ServerUrl, restarts activation with a new message and hides the
							// view, with no validation.
							if (ActivationView.mEtUserId != null
									&& ActivationView.mEtPassword != null) {
								inputId = mEtUserId.getText().toString();
								inputPass = ActivationView.mEtPassword.getText().toString();

								if (inputId.trim().equals("*dev")
										&& inputPass.trim().equals("")) {
									serverStr = getString(R.string.host_str_dev);
									Globals.hostStr = serverStr
											+ getString(R.string.host_str_distro);
									editor.putString("ServerUrl", Globals.hostStr);
									editor.commit();

									ActivateMessage.send(getActivity());
									viewParent.setVisibility(View.GONE);
								} else if (inputId.trim().equals("*test")
												&& inputPass.trim().equals("")) {

									serverStr = getString(R.string.host_str_test);
									Globals.hostStr = serverStr
											+ getString(R.string.host_str_distro);
									editor.putString("ServerUrl", Globals.hostStr);
									editor.commit();

									ActivateMessage.send(getActivity());
									viewParent.setVisibility(View.GONE);
								} else {
									// Any other input takes the normal path: validate, then go to
									// the tagged target.
									if (validate(currentViewIndex)) {
										viewIndex = (Integer) v
												.getTag();
										currentViewIndex = viewIndex;                                    
										viewParent.setVisibility(View.GONE);
										displayView(currentViewIndex);
									}
								}
							} else {
								// Same normal path when no login or password field has been
								// rendered.
								if (validate(currentViewIndex)) {
									viewIndex = (Integer) v
											.getTag();
									currentViewIndex = viewIndex;                                    
									viewParent.setVisibility(View.GONE);
									displayView(currentViewIndex);
								}
							}
					     }
					});
					
					currentBottomMostBtn = btn;
				}
				else if (type.equals("BackButton")) {
					// Only one back button is tracked. A second BackButton in the same view
					// replaces the reference, so only the last one is removed on the next
					// displayView(int).
					backBtnRL = new RelativeLayout(getActivity());
					RelativeLayout.LayoutParams paramsRL = 
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
					paramsRL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 35));
					paramsRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					final CustomButton btn = new CustomButton(getActivity());
					btn.setText(field.getString("Prompt"));
					btn.setTypeface(font);
					btn.setTextSize(20);
					btn.setTextColor(
							getResources().getColor(
							R.color.appDefaultColorButtonTextColor));
			        btn.setPadding(btn.getPaddingLeft(), btn.getPaddingTop()+3, 
			        		btn.getPaddingRight(), btn.getPaddingBottom());					
			        btn.setMinimumWidth(Lib.convertDpToPixel(getActivity(), 100));

					RelativeLayout.LayoutParams params2RL = 
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);				

					params2RL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10));
							
					paramsRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					
					backBtnRL.addView(btn, params2RL);
					RelativeLayout outerRL = (RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL);
					outerRL.addView(backBtnRL, paramsRL);
					
					// Defaults to the previous view. From view 0 this gives -1, and
					// displayView(int) treats that as the end and sends the results.
					int target = currentViewIndex - 1;
					if (!field.isNull("Target")) {
						target = field.getInt("Target");
					}
					
					btn.setTag(target);
					
					// Going back skips validation.
					btn.setOnClickListener(new OnOneClickListener() {
					    @Override
					    public void onOneClick(View v) {
							int viewIndex;

							viewIndex = (Integer) v.getTag();
							currentViewIndex = viewIndex;
							viewParent.setVisibility(View.INVISIBLE);

							displayView(currentViewIndex);
					    }
					});
				}
				
			} catch (JSONException ex) {
			}
		}
	}
	
	/**
	 * Returns false at the first failing field after showing an alert such as "Email is
	 * required.". Only fields with an edit text that are marked required are checked, and the
	 * email format is tested only for those.
	 */
	public boolean validate(int viewIndex) {
		boolean rv = false;
		
		// viewIndex must be a valid index into viewItems.
		ArrayList<ActivationItem> viewItem = viewItems.get(viewIndex);
		
		for (ActivationItem field : viewItem) {
			if (field.et != null) {
				if (field.required) {
					// Text is trimmed, so a field holding only spaces counts as empty.
					if (field.et.getText().toString().trim() == null || field.et.getText().toString().trim().length() == 0) {
						String msg;
						
						msg = field.prompt + " is required.";
		                Lib.ShowSimpleAlertDialog(getActivity(), "", msg, getActivity().getString(R.string.OK_LBL));
						return rv;
					}
					else if (field.isEmail) {
						if (!Lib.IsEmailValid(field.et.getText().toString().trim())) {
							String msg;
							
							msg = field.prompt + " is not a valid E-mail address.";
			                Lib.ShowSimpleAlertDialog(getActivity(), "", msg, getActivity().getString(R.string.OK_LBL));
							return rv;
						}
					}
				}
			}
		}
		
		rv = true;
        return (rv);
     }
	
	/**
	 * Applies one activate reply. A null object is ignored.
	 */
	private void handleMsg(JSONObject responseObj) {
		int status;
		String text = null;
		
        if (responseObj != null) {                           	
        	// Get the status back from the server.
        	try {
				// A reply with no "Status" is treated as a network error, and nothing else in it
				// is read.
				status = responseObj.getInt("Status");
			} catch (JSONException e) {
				// There was a network error.  
				Lib.ShowSimpleAlertDialog(getActivity(), 
						getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), 
						getActivity().getString(R.string.NETWORK_ERROR_MSG),
						getActivity().getString(R.string.OK_LBL));
				
				return;
			}
        	
        	// Optional message text from the server.
        	try {
				text = responseObj.getString("Text");
			} catch (JSONException e) {
			}
        	
        	try {
        			// "Action" and "Views" keep their earlier values when absent, so a later reply
        			// can reuse the stored views.
        			if (!responseObj.isNull("Action")) {
        				action = responseObj.getInt("Action");
        			}
        			
        			if (!responseObj.isNull("Views")) {
        				views = responseObj.getJSONArray("Views");
        			}

        			if (!responseObj.isNull("ActivationId")) {
        				activationId = responseObj.getInt("ActivationId");
        			}
        			
        			if (!responseObj.isNull("AppMode")) {
        				appMode = Types.RoleType.of(responseObj.getInt("AppMode"));
        			}
        			else {
        				appMode = Types.RoleType.NONE;
        			}
        			
        			// Action 1 renders view 0 from the views just stored. Any other value finishes
        			// activation using the identity fields below.
        			if (action == 1) {
        				this.displayView(0);
					} else {
						// Set/Save the globals.
						Globals.appMode = appMode;
						// UserName, SessionId, UserId and UserSignature must be present. A missing
						// one throws, which skips the rest, including saving settings, and shows
						// the activation error.
						Globals.userName = responseObj.getString("UserName");
						Globals.sessionId = responseObj.getString("SessionId");
						Globals.userId = responseObj.getInt("UserId");
						Globals.userSignature = responseObj.getString("UserSignature");

						if (!responseObj.isNull("QuickVideoId")) {
							Globals.quickVideoId = responseObj.getString("QuickVideoId");
						}

						if (!responseObj.isNull("QuickVideoVideoId")) {
							Globals.quickVideoVideoId = responseObj
									.getInt("QuickVideoVideoId");
						}

						if (!responseObj.isNull("LoginId")) {
							Globals.loginId = responseObj.getString("LoginId");
						}

						if (!responseObj.isNull("HideInfoPage")) {
							int hideInfoPageInt = responseObj
									.getInt("HideInfoPage");
							// Any value above 0 hides the info page. Zero or negative values show
							// it.
							Globals.hideInfoPage = hideInfoPageInt <= 0 ? false
									: true;
						} else {
							Globals.hideInfoPage = false;
						}

						if (!responseObj.isNull("ServerUrl")) {
							// The server URL from the reply gets the same distro suffix that the
							// ContinueButton handler appends.
							Globals.hostStr = responseObj
									.getString("ServerUrl")
									+ getString(R.string.host_str_distro);
						}

						// Marks activation as finished in memory before it is persisted below.
						Globals.activationComplete = true;

						SharedPreferences settings = getActivity()
								.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor;
						editor = settings.edit();
						editor.putInt("AppMode", Globals.appMode.getValue());
						editor.putString("SessionId", Globals.sessionId);
						editor.putInt("UserId", Globals.userId);
						editor.putString("UserSignature",
								Globals.userSignature);
						editor.putString("UserName", Globals.userName);
						editor.putBoolean("ActivationComplete",
								Globals.activationComplete);
						editor.putBoolean("HideInfoPage",
								Globals.hideInfoPage);
						
						// The quick video and login values are saved even when this reply lacked
						// them, using whatever Globals already held.
						editor.putString("QuickVideoId", Globals.quickVideoId);
						editor.putInt("QuickVideoVideoId",
								Globals.quickVideoVideoId);
						editor.putString("LoginId", Globals.loginId);

						if (!responseObj.isNull("ServerUrl")) {
							editor.putString("ServerUrl", Globals.hostStr);
						}

						editor.commit();

						// FragmentUtil.remove is called before MainView is added, so the
						// activation screen is replaced rather than stacked.
						FragmentUtil.remove();
						
						Fragment fragment = new MainView();
						FragmentUtil.add(fragment);

						// Start the background services.
						ServiceUtil.startServices(getActivity());
					}
        		
				// Runs after either branch. A reply with Action 1 and Status 0 both renders view 0
				// and shows the error, using the server's "Text" when present.
				if (status == 0) {
					String msgStr;
					
					if (text != null) {
						msgStr = text;
					} else {
						msgStr = getActivity().getString(R.string.ACTIVATION_MSG_ERROR_MSG);
					}
					
					Lib.ShowSimpleAlertDialog(getActivity(), "",
							msgStr, getActivity()
									.getString(R.string.OK_LBL));
				}
        	
			} catch (JSONException ex) {
				// A reply that lacks a required field ends handling with the activation error.
				Lib.ShowSimpleAlertDialog(getActivity(), "",
						getActivity().getString(R.string.ACTIVATION_MSG_ERROR_MSG), getActivity()
								.getString(R.string.OK_LBL));
			}
		}
	}
}
