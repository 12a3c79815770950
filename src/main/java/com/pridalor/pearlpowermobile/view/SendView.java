package com.pridalor.pearlpowermobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.CustomMsg;
import com.pridalor.pearlpowermobile.model.Email;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.InvitationItem;
import com.pridalor.pearlpowermobile.model.MemberItem;
import com.pridalor.pearlpowermobile.model.MemberItemComparator;
import com.pridalor.pearlpowermobile.model.MemberSendItem;
import com.pridalor.pearlpowermobile.model.Person;
import com.pridalor.pearlpowermobile.model.StringSerializable;
import com.pridalor.pearlpowermobile.model.Telephone;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.EventInviteMessage;
import com.pridalor.pearlpowermobile.model.message.EventInviteesMessage;
import com.pridalor.pearlpowermobile.model.message.InviteMessage;
import com.pridalor.pearlpowermobile.model.message.TemplateListMessage;
import com.pridalor.pearlpowermobile.model.message.TemplatePreviewMessage;
import com.pridalor.pearlpowermobile.model.message.VideoRecipientsMessage;
import com.pridalor.pearlpowermobile.model.message.VideoShareMessage;
import com.pridalor.pearlpowermobile.task.SendSmsTask;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that walks the user through sending a member invitation, a video share or an event
 * invite. The steps are: name view, template list and preview (members and videos only), send
 * method, reminder, then the send. Server replies arrive through local broadcasts.
 */
public class SendView extends ExtFragment {

	Types.SendType sendType;
	int eventId;
	int videoId;
	int templateId;
	int extraCloseView;
	public View memberListView;
	EditText fieldInFocus;
	ArrayList<MemberSendItem> members;
	ArrayList<MemberSendItem> filteredMembers;
	InvitationItem invitationItem;
	JSONArray messageTemplates;
	private String mEmailText;
	private String mTextText;
	private String mEmailSubject;
	private Button mEditButton;
	private RelativeLayout mEditRl;
	private RelativeLayout mMarginRl;
	SendViewMemberListAdapter memberMemberListAdapter;
	SendViewTemplateListAdapter memberTemplateListAdapter;
	static Typeface font;
	ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
	HashMap<StringSerializable, StringSerializable> defaultLanguage;
	List<EditText> fields;
	String templateHeaderStr;
	String sendInvitationInfoStr;
	boolean remindersEnabledForAll; // Are Reminders enabled globally for the Account?
	Calendar reminderScheduleDateTime; // Chosen reminder date, null if no reminder
	List<String> telephoneStrings;
	List<String> emailStrings;
	Types.InvitationMethodType method; // Chosen method Invitation By View
	Types.ShareViewType currentView; // Currently displayed sub view

	private CustomMsg mCustomMsg;

	/**
	 * Request code for the contact picker, matched in onActivityResult.
	 */
	public static final int PICK_CONTACT = 0;

	boolean keyboardIsOpen = false;
	int prevKeyboardHeight = 0;
	ViewTreeObserver.OnGlobalLayoutListener nameViewLayoutListener;

	final int animationSpeed = 600;
	private boolean mIsMsgChanged = false;
	private boolean mIsSaveForFuture = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		parentView = inflater.inflate(R.layout.viewsend, container, false);

		// Every field is reset here because the same fragment instance can build its view again,
		// and values from the last send must not carry into the next one.
		invitationItem = null;
		memberTemplateListAdapter = null;
		memberMemberListAdapter = null;
		messageTemplates = null;
		remindersEnabledForAll = false;
		members = null;
		filteredMembers = null;
		reminderScheduleDateTime = null;
		method = Types.InvitationMethodType.NONE;
		templateId = -1;
		videoId = -1;
		eventId = -1;
		font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");

		sendType = Types.SendType.MEMBER;
		extraCloseView = 0;
		languages = null;
		defaultLanguage = null;
		currentView = Types.ShareViewType.SHARE_NAME_VIEW;
		handleBackBtn = false;
		templateHeaderStr = null;
		sendInvitationInfoStr = "";

		// Get data that drives this View and create List of members
		Bundle extras = getArguments();
		// Without arguments, sendType stays MEMBER and members stays null.
		if (extras != null) {
			remindersEnabledForAll = extras
					.getBoolean("memberTemplateViewRemindersEnabled");

			sendType = Types.SendType.of(extras.getInt("memberTemplateViewType"));
			videoId = extras.getInt("memberTemplateVideoId", -1);
			eventId = extras.getInt("memberTemplateEventId", -1);
			extraCloseView = extras.getInt("memberTemplateExtraCloseView", 0);
			@SuppressWarnings("unchecked")
			ArrayList<MemberItem> memberItems = (ArrayList<MemberItem>) extras.getSerializable("memberSendMembers");
			// Each MemberItem is wrapped in a MemberSendItem. Its checked flag drives every
			// recipient decision below.
			members = new ArrayList<MemberSendItem>();
			if (memberItems != null) {
				for (MemberItem memberItem : memberItems) {
					MemberSendItem memberSendItem = new MemberSendItem(memberItem);
					members.add(memberSendItem);
				}
			}

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<StringSerializable, StringSerializable>> languagesTemp = 
				(ArrayList<HashMap<StringSerializable, StringSerializable>>) extras.getSerializable("Languages");
			languages = languagesTemp;

			@SuppressWarnings("unchecked")
			HashMap<StringSerializable, StringSerializable> defaultLanguageTemp = 
				(HashMap<StringSerializable, StringSerializable>) extras.getSerializable("DefaultLanguage");
			defaultLanguage = defaultLanguageTemp;

			if (extras.containsKey("TemplateHeaderNameStr")) {
				templateHeaderStr = extras.getString("TemplateHeaderNameStr");
			}
			if (extras.containsKey("InvitationInfoStr")) {
				sendInvitationInfoStr = extras.getString("InvitationInfoStr");
			}

		}

		// Set View parts if dealing with Brand
		View header = parentView.findViewById(R.id.membertemplateheader);
		RelativeLayout footer = (RelativeLayout) parentView.findViewById(R.id.memberTemplatesubMainListView2FooterRL);
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar) == true) {
			header.setBackgroundResource (R.drawable.toolbar);
			footer.setBackgroundResource (R.drawable.toolbar);
		}

		// Start with Invitation Name View
		showNameView ();

		// Register our Broadcaster
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		// The three receivers live as long as the view and are unregistered in onDestroyView.
		// Replies arriving after that are not handled here.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);

		iff = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff);

		iff = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff);

		//Get Invitation Templates if dealing with Members or Videos

		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO){
			TemplateListMessage.send(sendType, videoId);

		}

		mEditRl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatesubMainListView3FooterRL);
		mMarginRl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatesubmainRL);

		return parentView;
	}

	public void showNameView () {
		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl!=null) {
			rl.removeAllViews();
		}

		// Show Select Msg button
		Button b = (Button) parentView.findViewById(R.id.ButtonSend);
		b.setVisibility(View.VISIBLE);

		// Hide Keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm!=null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}

		// Build the name view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View nameView = inflater.inflate(R.layout.viewsendname, null);

		rl.addView(nameView);

		// Update Help Topic
		Integer helpIndex = null;
		if (sendType == Types.SendType.MEMBER) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_RECIPIENT_INFO);
		} else if (sendType == Types.SendType.VIDEO) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_RECIPIENT_INFO);
		} else if (sendType == Types.SendType.EVENT) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_RECIPIENT_INFO);
		}

		ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);

		buttonHelp.setTag(helpIndex);
		buttonTouchHelp.setTag(helpIndex);

		// Set state
		currentView = Types.ShareViewType.SHARE_NAME_VIEW;

		// Prevent Touches under keyboard
		View v = parentView.findViewById(R.id.memberTemplatemembersubmain2RL);

		// Consuming every touch here stops taps from reaching views that lie under the keyboard
		// toolbar.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Set up Keyboard toolbar button handling
		Button b1 = (Button) parentView.findViewById(R.id.memberTemplatekeyboardToolbarLeftEntryB);
		b1.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarEntryCloseCB(v);
			}
		});
		Button b2 = (Button) parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryB);
		b2.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarEntryNextCB(v);
			}
		});

		// Show or Hide Language spinner
		if (languages != null) {
			TableRow tr = (TableRow) parentView.findViewById(R.id.languageTRId);
			tr.setVisibility(View.VISIBLE);
			// Setup Language spinner
			List<String> languageNames = getLanguages();
		  ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
			    languageNames);
     	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     	Spinner spinner = (Spinner) parentView.findViewById(R.id.languageSId);
     	if (spinner != null) {
     		spinner.setAdapter(adapter);
        StringSerializable valueSerializable = getLanguageDefault();
        int spinnerPosition = adapter.getPosition(valueSerializable.str);
		    spinner.setSelection(spinnerPosition);
     	}
		} else {
			TableRow tr = (TableRow) parentView.findViewById(R.id.languageTRId);
			tr.setVisibility(View.GONE);
		}

		// Display back button title and set touch
		final Button backBtn = (Button) parentView
				.findViewById(R.id.memberTemplateButtonMainMenuSubMainList2);
		backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent e) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

				// Hide keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm!=null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				}

				closeView();

				return true;
			}
		});

		// Set top title
		TextView tv = (TextView) parentView.findViewById(R.id.memberTemplatenameSubMainList2TV);
		if (sendType == Types.SendType.MEMBER) {
			tv.setText(getString(R.string.NEW_MEMBER_LBL));
		} else if (sendType == Types.SendType.EVENT) {
			tv.setText(getString(R.string.EVENTS));
		} else {
			if (templateHeaderStr == null) {
				tv.setText(getString(R.string.SEND_VIDEO_LBL));
			} else {
				tv.setText(templateHeaderStr);
			}
		}
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
		tv.setTypeface(font);

		// Set info text for these screens
		tv = (TextView) parentView.findViewById(R.id.sendInvitationInfoTV);
		tv.setText(sendInvitationInfoStr);
		tv.setTypeface(font, Typeface.BOLD);

		// Set currentFocus fields and add focus listener in so we can track entry field in focus
		// for enter/next button
		fields = new ArrayList<EditText>();
		fields.add ((EditText) parentView.findViewById(R.id.firstNameTEId));
		fields.add ((EditText) parentView.findViewById(R.id.lastNameTEId));
		fields.add ((EditText) parentView.findViewById(R.id.emailTEId));
		fields.add ((EditText) parentView.findViewById(R.id.telephoneTEId));

		// fieldInFocus is what the keyboard toolbar's Close and Next buttons act on. It is updated
		// only on gaining focus, so it keeps pointing at the last focused field after focus
		// leaves.
		for (EditText et : fields) {
			et.setOnFocusChangeListener (new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fieldInFocus = (EditText)v;
					}
				}
			});
		}

		// Set AddressBook button click call back
		final Button addressBtn = (Button) parentView.findViewById(R.id.ViewSendButtonAddressBook);
		addressBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent e) {
				addressBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				addressBtn.setBackgroundResource(R.drawable.sendview_share_bckg);

				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);

				return true;
			}
		});

		// Set Member List button click call back
		final Button memberList = (Button) parentView.findViewById(R.id.ViewSendButtonMemberList);
		memberList.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent e) {
				memberList.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				memberList.setBackgroundResource(R.drawable.sendview_share_bckg);

				if (sendType == Types.SendType.MEMBER) {

					showMemberList ();
				} else if (sendType == Types.SendType.EVENT) {

				    // No member list yet here, so get it
					Lib.ShowProgress(getActivity());
					EventInviteesMessage.send(eventId);
				} else /* VIDEO */ {
				    // No member list yet here, so get it
					Lib.ShowProgress(Globals.currentActivity);
					VideoRecipientsMessage.send(videoId);
				}

				return true;
			}
		});

		// Set Select Msg button click call back
		final Button selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
		selectMsgBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent e) {
				selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

				EditText et = (EditText) parentView.findViewById(R.id.firstNameTEId);
				String firstName = et.getText().toString().trim();
				et = (EditText) parentView.findViewById(R.id.lastNameTEId);
				String lastName = et.getText().toString().trim();
				et = (EditText) parentView.findViewById(R.id.emailTEId);
				String eMail = et.getText().toString().trim();
				et = (EditText) parentView.findViewById(R.id.telephoneTEId);
				String telephone = et.getText().toString().trim();
				String language = null;

				// Only Members may have a language
				TableRow tr = (TableRow) parentView.findViewById(R.id.languageTRId);
				// The row is visible only when a language list was passed in. Otherwise language
				// stays null and invitationItem.language is not set.
				if (tr.getVisibility() == View.VISIBLE) {
					Spinner languageS = (Spinner) parentView.findViewById(R.id.languageSId);
					String selectedLanguage;
					if (languageS.getSelectedItem() != null && languageS.getSelectedItem().toString() != null) {
						selectedLanguage = languageS.getSelectedItem().toString();
					} else {
            // With nothing selected, the default language name is used instead.
            StringSerializable languageStr = getLanguageDefault();
						selectedLanguage = languageStr.getString();
					}
					language = getAbbrForLanguage(selectedLanguage);
				}

				// Check input vals are OK
				if (!errorsExist (firstName, lastName, eMail, telephone)) {
					invitationItem = new InvitationItem();
					invitationItem.firstName = firstName;
					invitationItem.lastName = lastName;
					invitationItem.email = eMail;
					invitationItem.telephone = telephone;
					if (language != null) {
						invitationItem.language = language;
					}
					// A new recipient starts with no method and no reminder; the following steps
					// set them again.
					method = Types.InvitationMethodType.NONE;
					reminderScheduleDateTime = null;

					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					EditText et1 = (EditText) parentView.findViewById(R.id.firstNameTEId);
					if (imm!=null && et1.getWindowToken() != null) {
						imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
					}
					et1 = (EditText) parentView.findViewById(R.id.lastNameTEId);
					if (imm!=null && et1.getWindowToken() != null) {
						imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
					}
					et1 = (EditText) parentView.findViewById(R.id.emailTEId);
					if (imm!=null && et1.getWindowToken() != null) {
						imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
					}
					et1 = (EditText) parentView.findViewById(R.id.telephoneTEId);
					if (imm!=null && et1.getWindowToken() != null) {
						imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
					}

					// Member and video sends go on to pick a template. Event sends have no
					// template and go straight to sendCB.
					if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
						// Check template count. If only one then we'll use it by default

						showTemplateListView ();
					} else if (sendType == Types.SendType.EVENT) {

						sendCB ();
					}

				}

				return true;
			}
		});

		// Prefill fields if values already set
		if (invitationItem != null) {
			EditText et = (EditText) parentView.findViewById(R.id.firstNameTEId);
			if (invitationItem.firstName != null) {
				et.setText (invitationItem.firstName);
			}
			et = (EditText) parentView.findViewById(R.id.lastNameTEId);
			if (invitationItem.lastName != null) {
				et.setText (invitationItem.lastName);
			}
			et = (EditText) parentView.findViewById(R.id.emailTEId);
			if (invitationItem.email != null) {
				et.setText (invitationItem.email);
			}
			et = (EditText) parentView.findViewById(R.id.telephoneTEId);
			if (invitationItem.telephone != null) {
				et.setText (invitationItem.telephone);
			}
			if (invitationItem.language != null) {
				Spinner spinner = (Spinner) parentView.findViewById(R.id.languageSId);
	     	@SuppressWarnings("unchecked")
	     	ArrayAdapter<String> adapter = (ArrayAdapter<String>)(spinner.getAdapter());
        int spinnerPosition = adapter.getPosition(invitationItem.language);
		    spinner.setSelection(spinnerPosition);
			}
		}

		// Erase invitation info from last time, now that the fields show it
		invitationItem = null;

		//Listen for keyboard opening/closing and adjust there relative parts of the view
		final View activityRootView = parentView.findViewById(R.id.memberTemplateViewSubMainList2RL);

		// The listener of an earlier visit to the name view is replaced, not added to.
		activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(nameViewLayoutListener);
		nameViewLayoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
			  public void onGlobalLayout()
			  {
					Rect visibleView = new Rect();
       		activityRootView.getWindowVisibleDisplayFrame(visibleView);
			        
			  int heightOrig = activityRootView.getRootView().getHeight();
			  int keyboardHeight = heightOrig - visibleView.bottom;
			        
			  // The keyboard counts as open when the gap below the visible frame is over 50 px and
			  // smaller than the whole root. Example: a 1920 px root whose visible frame ends at
			  // 1100 gives 820 px, so the toolbar is shown.
			  if(keyboardHeight>50&&keyboardHeight<heightOrig){
			//       Keyboard is showing
			  if(!keyboardIsOpen||prevKeyboardHeight!=keyboardHeight){ // If previous state closed, handle event
		        // Show the found Search Toolbar
		        // First type should be for Dialog mode, second should be for normal mode
						RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberkeyboardToolbarSearchDialogRL);
						if (rl != null) {
							rl.setVisibility(View.VISIBLE);
		        } else {
			      	rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
							if (rl != null) {
		        	rl.setVisibility(View.VISIBLE);
		        }
			      }

		        // Hide the buttons
						LinearLayout btnsLL = (LinearLayout) parentView.findViewById(R.id.sendViewMemberListDialogBtnsLL);
						if (btnsLL != null) {
							btnsLL.setVisibility(View.INVISIBLE);
						}
						keyboardIsOpen = true;
						prevKeyboardHeight = keyboardHeight;
			}
		} else{
			//			Keyboard is hidden
			if(keyboardIsOpen){ // If previous state open, handle event
				// Hide the found Search Toolbar
				// First type should be for Dialog mode, second should be for normal mode
				RelativeLayout rl = (RelativeLayout) parentView
						.findViewById(R.id.memberkeyboardToolbarSearchDialogRL);
				if (rl != null) {
					rl.setVisibility(View.INVISIBLE);
				} else {
					rl = (RelativeLayout) parentView
							.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
					if (rl != null) {
						rl.setVisibility(View.INVISIBLE);
	        }
				}

				// Show the buttons
				LinearLayout btnsLL = (LinearLayout) parentView.findViewById(R.id.sendViewMemberListDialogBtnsLL);
				if (btnsLL!=null) {
					btnsLL.setVisibility(View.VISIBLE);
				}
				keyboardIsOpen = false;
			}
		}
		}
		};
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(nameViewLayoutListener);
	}

	// Build languages list to display
	public List<String> getLanguages () {
		List<String> languageNames = new ArrayList<String>();
		  for (HashMap<StringSerializable, StringSerializable> hm : languages) {
			  for (StringSerializable key : hm.keySet()) {
			    if (key.str.equals("name")) {
			      StringSerializable valueSerializable = hm.get(key);
			      languageNames.add(valueSerializable.str);
			    }
			  }
		  }
		return languageNames;
	}

	// Get default language to display
	public StringSerializable getLanguageDefault () {
		for (StringSerializable key : defaultLanguage.keySet()) {
    	if (key.str.equals("name")) {
    		StringSerializable valueSerializable = defaultLanguage.get(key);
    		return (valueSerializable);
    	}
		}
		// Default is English if no default set
		StringSerializable valueSerializable = new StringSerializable ("en");
		return (valueSerializable);
	}

	/**
	 * Returns the "abbr" of the language whose "name" equals selectedLanguage exactly, or "" when
	 * none matches. If two languages share a name, the last one in the list wins.
	 */
	public String getAbbrForLanguage (String selectedLanguage) {
		String language = "";

		  for (HashMap<StringSerializable, StringSerializable> hm : languages) {
			  for (StringSerializable key : hm.keySet()) {
			    if (key.str.equals("name")) {
			      StringSerializable valueSerializable = hm.get(key);
			      if (valueSerializable.str.equals(selectedLanguage)) {
					    for (StringSerializable key2 : hm.keySet()) {
						    if (key2.str.equals("abbr")) {
				      		StringSerializable valueSerializable2 = hm.get(key2);
				      		language = valueSerializable2.str;
						    }
							}
			      }
			    }
			  }
		  }

		return language;
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters the receivers added in onCreateView so they stop reaching a view that is
		// gone.
		super.onDestroyView();

		// Remove the Broadcaster
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);

		parentView.getViewTreeObserver().removeGlobalOnLayoutListener(nameViewLayoutListener);
	}

	/**
	 * Back walks the sub views in the reverse order of the forward flow. Any state not handled
	 * here leaves through backBtnCB.
	 */
	@Override
	public void onBackPressed() {
		// pass through our device back button touch, unless closed or covered
		if (!FragmentUtil.amITop(this)) {
			return;
		}

		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {

			// Check for WebPageView as a special condition. If from WebPageView mode, handle normally
			Fragment fragment = FragmentUtil.getTop();
			// When a WebPageView is on top, back goes to it through the normal handling, and the
			// sub view state is left as is.
			if (fragment instanceof WebPageView) {
				backBtnCB ();
				return;
			}

			// From the reminder view, back returns to the method view only if askForMethod,
			// checked again on the current selection, says it was needed.
			if (currentView == Types.ShareViewType.SHARE_REMINDER_VIEW) {
				// Determine if Method check was required. If so, go back there. Else revert to the Template preview

				if (askForMethod() == true) {

					showSendByView ();
				} else {

					showTemplatePreviewView(templateId);
				}
			} else if (currentView == Types.ShareViewType.SHARE_SEND_BY_VIEW) {

				showTemplatePreviewView(templateId);
			} else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW) {
				// Leaving the preview hides the edit footer and sets the top margin back to 35dp,
				// as the preview's Send and Edit buttons also do.
				mEditRl.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35), 0, 0);
				mMarginRl.setLayoutParams(paramsRl);

				// Remove preview view
				RelativeLayout rl = (RelativeLayout) parentView
						.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
				if (rl!=null) {
					rl.removeAllViews();
					((RelativeLayout)rl.getParent()).removeView(rl);
				}

				// Build List dialogs view
				showTemplateListView ();
			} else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_EDIT) {
				// Go back to the Template preview
				showTemplatePreviewView(templateId);
			}

			else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_LIST_VIEW) {

				// Go back to Name View
				showNameView ();
			} else {

				// Go back to parent view
				backBtnCB ();
			}

		} else if (sendType == Types.SendType.EVENT) {

			// Check for WebPageView as a special condition. If from WebPageView mode, handle normally
			Fragment fragment = FragmentUtil.getTop();
			if (fragment instanceof WebPageView) {
				backBtnCB ();
				return;
			}

			// Event sends have no template steps, so back from the reminder or method view lands
			// on the name view.
			if (currentView == Types.ShareViewType.SHARE_REMINDER_VIEW) {
				// Determine if Method check was required. If so, go back there. Else revert to Name View

				if (askForMethod() == true) {

					// Go back to edit direct values view
					showSendByView ();
				} else {

					// Go back to Name View
					showNameView ();
				}
			} else if (currentView == Types.ShareViewType.SHARE_SEND_BY_VIEW) {

				// Go back to Direct Value View
				showNameView ();
			} else {

				// Go back to parent view
				backBtnCB ();
			}
		}

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
			case (PICK_CONTACT):
				if (resultCode == Activity.RESULT_OK) {
					// Clear any past values if any
					EditText et = (EditText) parentView.findViewById(R.id.telephoneTEId);
					et.setText("");
					et = (EditText) parentView.findViewById(R.id.emailTEId);
					et.setText("");

					// Obtain the contact from URI passed back
					final Person person = Lib.getPersonFromIntent(data, getActivity());

					// Chooser dialog -- Show list of phone numbers if available
					if (person.telephones.size() > 0) {
						showTelephonesDialog (person);
					}
					// Set email - Show dialog of emails
					else if (person.emails.size() > 0) {
						showEmailsDialog (person);
					}
					String firstName;
					String lastName;

					et = (EditText) parentView.findViewById(R.id.firstNameTEId);
					firstName = person.getFirstName();
					if (firstName != null) {
						et.setText(firstName);
					} else {
						et.setText("");
					}
					et = (EditText) parentView.findViewById(R.id.lastNameTEId);
					lastName = person.getLastName();
					if (lastName != null) {
						et.setText(lastName);
					} else {
						et.setText("");
					}

				}
				break;
		}

	}

	/**
	 * Lists each number as "description number" and writes the chosen one, without its
	 * description, into the telephone field. It then opens the email chooser if the contact has
	 * emails.
	 */
	void showTelephonesDialog (final Person person) {
		// Chooser Dialog -- Show list of phone numbers and permit choosing one. Initialize first one to be read

		// Init the telephone strings and phone highlight indicators.
		telephoneStrings = new ArrayList<String>();
		List<Boolean> isSets = new ArrayList<Boolean>();
		int index = 0;
		for (Telephone telephone : person.telephones) {
			telephoneStrings.add(telephone.description +" "+telephone.number);
			if(index==0) isSets.add(true); else isSets.add(false);
			index++;
		}

		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is read from the list's tag, so the list must carry it as its tag
				// when shown.
				Dialog dialog = (Dialog)parent.getTag();

				dialog.dismiss();

				EditText et = (EditText) parentView.findViewById(R.id.telephoneTEId);

				String phoneWithDesc = telephoneStrings.get(position);

				// Keeps only the text after the last space. Example: "Mobile 5551234" gives
				// "5551234".
				String phoneWithOutDesc = phoneWithDesc.substring(phoneWithDesc.lastIndexOf(" ")+1);
				et.setText(phoneWithOutDesc);

				// Set email if like this
				if (person.emails.size() > 0) {
					showEmailsDialog (person);
				}
			}
		};

		// Build the actual selection dialog
		Lib.ShowListDialog(getActivity(), getString(R.string.dialogChooseTelephoneLbl), telephoneStrings, onItemClickListener);

	}

	void showEmailsDialog (final Person person) {
		// Chooser Dialog -- Show list of emails and permit choosing one. Initialize first one to be read

		// Init the email strings and email highlight indicators.
		emailStrings = new ArrayList<String>();
		List<Boolean> isSets = new ArrayList<Boolean>();
		int index = 0;
		for (Email email : person.emails) {
			emailStrings.add(email.type +" "+email.address);
			if(index==0) isSets.add(true); else isSets.add(false);
			index++;
		}

		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dialog dialog = (Dialog)parent.getTag();

				dialog.dismiss();

				EditText et = (EditText) parentView.findViewById(R.id.emailTEId);

				String emailWithDesc = emailStrings.get(position);

				String emailWithOutDesc = emailWithDesc.substring(emailWithDesc.lastIndexOf(" ")+1);
				et.setText(emailWithOutDesc);
			}
		};

		// Build the actual selection dialog
		Lib.ShowListDialog(getActivity(), getString(R.string.dialogChooseEmailLbl), emailStrings, onItemClickListener);

	}

	/**
	 * Returns true when any rule fails, after one alert listing every problem. The rules: names
	 * must be non-empty and at most 16 characters, email and telephone cannot both be empty, and a
	 * given email must be at most 128 characters and pass Lib.IsEmailValid. The caller passes
	 * trimmed text, so input of only spaces counts as empty.
	 */
	Boolean errorsExist (String firstName, String lastName, String eMail, String telephone) {
		// Check that first and last name entered. If not generate error dialog and return true
		Boolean retValue = false;
		String errorStr = "";

		if (firstName == null || firstName.length() == 0) {
			errorStr += getString(R.string.FIRST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_FIRST_NAME_REQUIRED) + " ";
			retValue = true;
		}
		if (firstName.length() > 16) {
			errorStr += getString(R.string.FIRST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_FIRST_NAME_TOO_LONG) + " ";
			retValue = true;
		}
		if (lastName == null || lastName.length() == 0) {
			errorStr += getString(R.string.LAST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_LAST_NAME_REQUIRED) + " ";
			retValue = true;
		}
		if (lastName.length() > 16) {
			errorStr += getString(R.string.LAST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_LAST_NAME_TOO_LONG) + " ";
			retValue = true;
		}
		// Either have to have an email or Phone Number
		// But cannot have more than 128 chars in the email
		if ((eMail == null || eMail.length() == 0) &&
				(telephone == null || telephone.length() == 0)) {
			errorStr += getString(R.string.SEND_INVIATION_EMAIL_OR_PHONE_REQUIRED) + " ";
			retValue = true;
		}
		else {

			if (eMail.length() > 0) {

				if (eMail.length() > 128) {
					errorStr += getString(R.string.EMAIL_LBL) + " " + getString(R.string.SEND_INVIATION_EMAIL_TOO_LONG) + " ";
					retValue = true;
				}
				if (!Lib.IsEmailValid(eMail)) {
					errorStr += eMail + " " + getString(R.string.SEND_INVIATION_EMAIL_INVALID) + " ";
					retValue = true;
				}
			}
			if (telephone.length() > 0) {
				// Currently there is no validation done on telephone field
			}
		}

		// Show error dialog
		if (retValue == true) {

			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.INVITE_MSG_ERROR_MSG), errorStr, getString(R.string.OK_LBL));
		}

		return retValue;

	}

	// Hide the keyboard per 'Close' entry toolbar button
	public void keyboardToolbarEntryCloseCB (View view) {

		if (fieldInFocus != null) {
		  InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
		      Context.INPUT_METHOD_SERVICE);
		  if (imm != null && fieldInFocus.getWindowToken() != null) {
		      imm.hideSoftInputFromWindow(fieldInFocus.getWindowToken(), 0);
		  }
		}
	}

	// Move focus to the next field per 'Next' entry toolbar button
	public void keyboardToolbarEntryNextCB (View view) {

		int index = 0;
		for (EditText et : fields) {
			if (et != fieldInFocus) {
				index++;
				continue;
			}
			if (index + 1 < fields.size()) {
				EditText newEt = fields.get (index + 1);
				newEt.requestFocus();
			} else {
				keyboardToolbarEntryCloseCB (null);
			}
			break;
		}
	}

	// Send Invitation through API
	void sendInviteMsg () {

		ArrayList<MemberSendItem> membersPtr = null;

		// Use the filtered members list if it was been set by the user else the original members list
		if (filteredMembers == null) {
			membersPtr = members;
		} else {
			membersPtr = filteredMembers;
		}

		// Show a progress dialog
		Lib.ShowProgress(getActivity());

		// Send Message via API. In the case of Members this may be multiple members
		if (sendType == Types.SendType.MEMBER) {
			int memberId = -1;

			// Loop through Members to get member Id
			for (int index = 0; index < members.size(); index++) {
				MemberSendItem memberSendItem = members.get(index);
				if (memberSendItem.checked == true) {
					memberId = memberSendItem.memberId;
					break;
				}
			}

			// mCustomMsg is passed only when the user chose to save the edited message; otherwise
			// null goes out. The flag is cleared after each send so it does not carry over to the
			// next invitation.
			if (mIsSaveForFuture) {
				InviteMessage.send(invitationItem, memberId, reminderScheduleDateTime, method, templateId, mCustomMsg);
			} else {
				InviteMessage.send(invitationItem, memberId, reminderScheduleDateTime, method, templateId, null);
			}

			mIsSaveForFuture = false;
		} else if (sendType == Types.SendType.EVENT) {
			EventInviteMessage.send(eventId, invitationItem, membersPtr, reminderScheduleDateTime, method);

		} else if (sendType == Types.SendType.VIDEO) {
			VideoShareMessage.send(videoId, invitationItem, membersPtr, reminderScheduleDateTime, method, templateId);
		}


		// Hide keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm!=null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	// Show Template List View
	void showTemplateListView () {
		// See if a list of only one template which in that case we wont go to the list, but will just send 
		// out the one simplifying the process
		if (messageTemplates != null && messageTemplates.length() == 1) {
			// Use the only template
			try {
				JSONObject messageTemplate = messageTemplates.getJSONObject(0);
				templateId = messageTemplate.getInt("TemplateId");
			} catch (JSONException e) {
			}

			sendCB ();
		} else {

			// Go from Name view to Template List View
			currentView = Types.ShareViewType.SHARE_TEMPLATE_LIST_VIEW;

			// Remove subview 2 (being used by Name View) and set up the new List View
			RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
			if (rl!=null) {
				rl.removeAllViews();
			}

			// Update Help Topic
			Integer helpIndex = null;
			if (sendType == Types.SendType.MEMBER) {
				helpIndex = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_PREVIEW_LIST);
			} else if (sendType == Types.SendType.VIDEO) {
				helpIndex = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_PREVIEW_LIST);
			} else if (sendType == Types.SendType.EVENT) {
				helpIndex = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_PREVIEW_LIST);
			}

			ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
			Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);

			buttonHelp.setTag(helpIndex);
			buttonTouchHelp.setTag(helpIndex);

			// Back button title
			Button b = (Button) parentView
					.findViewById(R.id.memberTemplateButtonMainMenuSubMainList2);
			b.setText(getActivity().getString(R.string.BACK_LBL));

			// Hide Select Msg button when on Template List view
			b = (Button) parentView.findViewById(R.id.ButtonSend);
			b.setVisibility(View.INVISIBLE);

			// Hide Keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm!=null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}

			// Build the template list view
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View templateListView = inflater.inflate(R.layout.viewsendtemplatelist, null);

			ScrollView sv = (ScrollView) parentView
					.findViewById(R.id.memberSendSV);
			// The info text is measured at size 16 in the Arial font, wrapped at the scroll view's
			// current laid-out width.
			int textHeight = Lib.getTextHeight(
					getActivity().getString(R.string.ADD_PROSPECT_SELECT_TEMPLATE_MSG),
					sv.getWidth(),
					16, 
					font);

			// Compute the remaining height. Subtract Body margins on both sides
			int winHeight = Lib.getHeight(Globals.currentActivity.getWindowManager().getDefaultDisplay());
			int statusBarHeight = Lib.getStatusBarHeight(Globals.currentActivity) * 2;
			// Since we have 2 Tool bars
			int secondStatusBarHeight = Lib.convertDpToPixel(getActivity(), 75);
			// This is the height left for the list below both bars, the info text and a 30dp body
			// margin. Example: a 1920 px window, a 60 px status bar (120 doubled), 225 px for
			// 75dp, 48 px of text and 90 px for 30dp give 1920 - 120 - 225 - 48 - 90 = 1437 px.
			int height = winHeight - statusBarHeight - 
					secondStatusBarHeight - textHeight - Lib.convertDpToPixel(getActivity(), 30);

			RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
			RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					height);
			rl1.addView(templateListView, paramsRL);

			TextView tv = (TextView) templateListView.findViewById(R.id.sendInvitationTemplateListInfoTV);
			tv.setTypeface(MemberListView.font, Typeface.BOLD);

			// Remove any active tool bars
			RelativeLayout toolbarRl = null;

			toolbarRl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatemembersubmain2RL);
			if (toolbarRl!=null) {
				toolbarRl.removeAllViews();
			}

			// Animate the Template List View into view
			Animation inFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromRight.setDuration(animationSpeed);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			templateListView.startAnimation(inFromRight);

			// Build List dialogs
			if (memberTemplateListAdapter == null) {

				memberTemplateListAdapter = new SendViewTemplateListAdapter(
						getActivity(), this);

				int length = 0;
				if (messageTemplates != null) {
					length = messageTemplates.length();
				}
				List<String> categories = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					String category = null;
					try {
						JSONObject object = messageTemplates.getJSONObject(i);

						// A template without a Category gets no header and is still added.
						try {
							category = object.getString("Category");
						} catch (JSONException e) { }

						try {

							// A header row holding only "Category" is added before the first
							// template of each new category. Templates are grouped only if the
							// reply lists them next to each other, and a category seen again later
							// gets no second header. Example: A, A, B, A gives header A, A, A,
							// header B, B, A.
							if (category != null && !Lib.arrayContains(categories, category)) {
								JSONObject categoryObj = new JSONObject();
								categoryObj.put("Category", category);
								memberTemplateListAdapter.add(categoryObj);
								categories.add(category);
							}

							// Get rid of category from actual item as we don't use it anymore
							object.remove ("Category");

							memberTemplateListAdapter.add(object);

						} catch (JSONException e) { }
					} catch (JSONException e) { }
				}
			}

			ListView lv = (ListView) parentView.findViewById(R.id.templateList);
			lv.setAdapter(memberTemplateListAdapter);
			memberTemplateListAdapter.notifyDataSetChanged();
		}

	}

	// Show SendBy View
	void showSendByView () {

		// Switch state to Method View
		currentView = Types.ShareViewType.SHARE_SEND_BY_VIEW;

		// Remove the current subview
		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl!=null) {
			rl.removeAllViews();
		}

		// Hide Select Msg button
		Button selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
		if (selectMsgBtn!=null) {
			selectMsgBtn.setVisibility(View.INVISIBLE);
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View sendByView = inflater.inflate(R.layout.viewsendby, null);
		RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl1.addView(sendByView, paramsRL);

		// Update Help Topic
		Integer helpIndex = null;
		if (sendType == Types.SendType.MEMBER) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_METHOD);
		} else if (sendType == Types.SendType.VIDEO) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_METHOD);
		} else if (sendType == Types.SendType.EVENT) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_METHOD);
		}

		ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);

		buttonHelp.setTag(helpIndex);
		buttonTouchHelp.setTag(helpIndex);

		// Set Send By button click call back
		final OnOneTouchListener methodListener = (new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent e) {
				view.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				view.setBackgroundResource(R.drawable.sendview_share_bckg);

				// The method comes from the button's tag, which holds an InvitationMethodType
				// value set below and read back with of().
				method = Types.InvitationMethodType.of((Integer)view.getTag());

				// Ask for Scheduler Date if Reminders are enabled for Account
				if (askForReminder()){
					showReminderView();
				} else {
					sendInviteMsg ();
				}

				return true;
			}
		});

		// Set Send only Email button click call back
		Button emailOnlyBtn = (Button)sendByView.findViewById(R.id.viewInvitationSendByBtn1);
		// The tag carries the method value that methodListener reads back.
		emailOnlyBtn.setTag (Types.InvitationMethodType.EMAIL.getValue());
		emailOnlyBtn.setOnTouchListener(methodListener);

		// Set Send only Text button click call back
		Button textOnlyBtn = (Button)sendByView.findViewById(R.id.viewInvitationSendByBtn2);
		textOnlyBtn.setTag (Types.InvitationMethodType.TEXT.getValue());
		textOnlyBtn.setOnTouchListener(methodListener);

		// Set Send both Text and Email button click call back
		Button bothOnlyBtn = (Button)sendByView.findViewById(R.id.viewInvitationSendByBtn3);
		bothOnlyBtn.setTag (Types.InvitationMethodType.BOTH.getValue());
		bothOnlyBtn.setOnTouchListener(methodListener);

		// Animate the Send By View into view
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(animationSpeed);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		sendByView.startAnimation(inFromRight);
	}

	// Show Reminder Views
	void showReminderView () {

		// Switch mode to Reminder View
		currentView = Types.ShareViewType.SHARE_REMINDER_VIEW;

		// Remove the View
		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl!=null) {
			rl.removeAllViews();
		}

		// Hide Select Msg button
		Button selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
		if (selectMsgBtn!=null) {
			selectMsgBtn.setVisibility(View.INVISIBLE);
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View reminderView = inflater.inflate(R.layout.viewsendreminder, null);
		RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl1.addView(reminderView, paramsRL);

		// Update Help Topic
		Integer helpIndex = null;
		if (sendType == Types.SendType.MEMBER) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_REMINDER);
		} else if (sendType == Types.SendType.VIDEO) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_REMINDER);
		} else if (sendType == Types.SendType.EVENT) {
			helpIndex = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_REMINDER);
		}

		ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);

		buttonHelp.setTag(helpIndex);
		buttonTouchHelp.setTag(helpIndex);

		ArrayList<MemberSendItem> membersPtr = null;
		String firstName = "";
		String lastName = "";


		// Use the filtered members list if it was been set by the user else the original members list
		if (filteredMembers == null) {
			membersPtr = members;
		} else {
			membersPtr = filteredMembers;
		}

		// Pick the recipient name shown in the title
		if (invitationItem!=null) {
			firstName = invitationItem.firstName;
			lastName = invitationItem.lastName;
		} else {
			if (membersPtr != null) {
				for (MemberSendItem memberSendItem : membersPtr) {
					// See if any member is checked
					if (memberSendItem.checked == true) {
						firstName = memberSendItem.firstName;
						lastName = memberSendItem.lastName;
						break;
					}
				}
			}
		}

		String title = getActivity().getString(R.string.REMINDER_CHOICE_TITLE) + " " +
		firstName + " " + lastName + "?";
		TextView tv = (TextView) reminderView.findViewById(R.id.viewInvitationReminderTV);
		tv.setText (title);
		tv.setTypeface(font, Typeface.BOLD);

		// Reminder choice button call back
		OnOneTouchListener choiceBtnListener = new OnOneTouchListener() {

			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				view.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				view.setBackgroundResource(R.drawable.sendview_share_bckg);

				// The tag holds a day count taken from Globals.reminderButtonToDays, and 0 or less
				// means no reminder. Example: 7 pressed on a Monday at 10:00 schedules the
				// reminder for the next Monday at 10:00 local time.
				int reminderDays = (Integer)view.getTag();

				// 0 if never remind
				if (reminderDays > 0) {
					// Create a calendar and advance it reminderDays from today
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, reminderDays);
					reminderScheduleDateTime = cal;
				}
				else {
					reminderScheduleDateTime = null;
				}

        // When the message was edited, the user is asked about keeping it before the send. Either
        // answer sends; only Yes makes sendInviteMsg pass mCustomMsg.
        if (mIsMsgChanged) {
        	Lib.ShowAlertDialog(null, getActivity(), "Invitation has been sent",
							"Do you want to save\nfor future use?", getString(R.string.YES_LBL),
							getString(R.string.NO_LBL), new OnOneClickListener() {
								@Override
								public void onOneClick(View v) {
									mIsSaveForFuture = true;
									Dialog dialog = (Dialog) v.getTag();
									dialog.cancel();

									sendInviteMsg ();
								}
							}, new OnOneClickListener() {
								@Override
								public void onOneClick(View v) {
									mIsSaveForFuture = false;
									Dialog dialog = (Dialog) v.getTag();
          	  	dialog.cancel();

									sendInviteMsg ();
								}
							});

        } else {

        	sendInviteMsg ();
        }

        return true;

			}
		};

		// Set choice button title and call back
		Button choice1Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn1);
		// Four buttons are filled from indexes 0 to 3. Globals.reminderButtonChoices and
		// reminderButtonToDays must each hold at least four entries, paired by index.
		choice1Btn.setText(Globals.reminderButtonChoices.get(0));
		choice1Btn.setTag (Globals.reminderButtonToDays.get(0));
		choice1Btn.setOnTouchListener(choiceBtnListener);

		// Set choice button title and call back
		Button choice2Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn2);
		choice2Btn.setText(Globals.reminderButtonChoices.get(1));
		choice2Btn.setTag (Globals.reminderButtonToDays.get(1));
		choice2Btn.setOnTouchListener(choiceBtnListener);

		// Set choice button title and call back
		Button choice3Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn3);
		choice3Btn.setText(Globals.reminderButtonChoices.get(2));
		choice3Btn.setTag (Globals.reminderButtonToDays.get(2));
		choice3Btn.setOnTouchListener(choiceBtnListener);

		// Set choice button title and call back
		Button choice4Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn4);
		choice4Btn.setText(Globals.reminderButtonChoices.get(3));
		choice4Btn.setTag (Globals.reminderButtonToDays.get(3));
		choice4Btn.setOnTouchListener(choiceBtnListener);

		// Animate the Reminder View into view
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(animationSpeed);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		reminderView.startAnimation(inFromRight);

	}

	/**
	 * Edit view for the chosen template's SMS text, email subject and email body. The send button
	 * stores the three texts in mCustomMsg and continues with sendCB.
	 */
	private void showPreviewEditView() {
		// clear msg changed flag
		mIsMsgChanged = false;

		// Switch to the Preview Edit View
		currentView = Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_EDIT;

		// Remove the current subview and set up the Edit View
		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl!=null) {
			rl.removeAllViews();
		}

		// Build the edit view
		View editView = getActivity().getLayoutInflater().inflate(R.layout.viewsend_preview_edit, null);

		LinearLayout.LayoutParams paramsRL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rl.addView(editView, paramsRL);

		EditText etTextMsg = (EditText) editView.findViewById(R.id.et_text_message);
		EditText etEmailSubject = (EditText) editView.findViewById(R.id.et_email_subject);
		EditText etEmailContent = (EditText) editView.findViewById(R.id.et_email_content);

		TextWatcher msgChangedWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mIsMsgChanged = true;
			}
		};


		// A member picked from the list leaves invitationItem null: the name is then the member's
		String firstName = "";
		if (invitationItem != null) {
			firstName = invitationItem.firstName;
		} else {
			for (MemberSendItem memberSendItem : members) {
				if (memberSendItem.checked == true) {
					firstName = memberSendItem.firstName;
					break;
				}
			}
		}
		if (mTextText != null) {
			// The replaced text is stored back into mTextText, so the placeholder is already gone
			// on any later visit to this edit view, until a new preview reply overwrites the text.
			mTextText = mTextText.replace("@FIRST_NAME", firstName);
			etTextMsg.setText(mTextText);
		}
		if (mEmailText != null) {
			mEmailText = mEmailText.replace("@FIRST_NAME", firstName);
			etEmailContent.setText(mEmailText);
		}
		if (mEmailSubject != null) {
			etEmailSubject.setText(mEmailSubject);
		}
		// The watchers are attached only after the fields are prefilled, so the setText calls
		// above do not mark the message as changed. mIsMsgChanged is cleared at the top of this
		// method for the same reason.
		etTextMsg.addTextChangedListener(msgChangedWatcher);
		etEmailSubject.addTextChangedListener(msgChangedWatcher);
		etEmailContent.addTextChangedListener(msgChangedWatcher);

		// Set Select Msg button click call back
		final Button b = (Button) parentView.findViewById(R.id.ButtonSend);
		b.setVisibility(View.VISIBLE);
		b
		.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent e) {
				b.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				b.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

				// Remove edit view
				ScrollView scroll = (ScrollView) parentView
						.findViewById(R.id.memberTemplatePreviewEditViewScroll);
				if (scroll!=null) {
					scroll.removeAllViews();
					((RelativeLayout)scroll.getParent()).removeView(scroll);
				}

				// set current CustomMsg
				mCustomMsg = new CustomMsg();
				mCustomMsg.textMsg = etTextMsg.getText().toString();
				mCustomMsg.emailSubject = etEmailSubject.getText().toString();
				mCustomMsg.emailContent = etEmailContent.getText().toString();

				InputMethodManager imm = (InputMethodManager) 
		        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is toggled only when the layout listener has seen it open, since
				// toggling while it is closed would open it.
				if (keyboardIsOpen) {
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				}

				// Send Message
				sendCB();

				return true;
			}
		});
	}

	// Display Template preview View
	void showTemplatePreviewView (int templateId) {
		// Switch to the Preview View
		currentView = Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW;
		// The edit footer is shown and the top margin raised to 70dp to make room for it. Every
		// way out of the preview puts the margin back to 35dp.
		mEditRl.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 70), 0, 0);
		mMarginRl.setLayoutParams(paramsRl);

		// Remove subview 2 (being used by List View) and set up the Preview View
		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl!=null) {
			rl.removeAllViews();
		}

		// Show the Send button
		final Button b = (Button) parentView.findViewById(R.id.ButtonSend);
		b.setVisibility(View.VISIBLE);
		b
		.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent e) {
				b.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent e) {
				mEditRl.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35), 0, 0);
				mMarginRl.setLayoutParams(paramsRl);
				b.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

				// Remove preview view
				RelativeLayout rl = (RelativeLayout) parentView
						.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
				if (rl!=null) {
					rl.removeAllViews();
					((RelativeLayout)rl.getParent()).removeView(rl);
				}

				// Send Message
				sendCB();

				return true;
			}
		});
		// Set Edit msg button click call back
		mEditButton = (Button) parentView.findViewById(R.id.ButtonEdit);
		mEditButton.setVisibility(View.VISIBLE);
		mEditButton.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View view, MotionEvent e) {
					mEditButton.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

					return true;
				}

				@Override
				public boolean onOneTouchUp(View view, MotionEvent e) {
					mEditRl.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35), 0, 0);
					mMarginRl.setLayoutParams(paramsRl);
					mEditButton.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

					// Remove preview view
					RelativeLayout rl = (RelativeLayout) parentView
							.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
					if (rl!=null) {
						rl.removeAllViews();
						((RelativeLayout)rl.getParent()).removeView(rl);
					}

					// Show Preview Edit view
					showPreviewEditView();

					return true;
				}
			});

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View reminderView = inflater.inflate(R.layout.viewinvitationsendtemplatepreview, null);
		RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.memberSendSVParentRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl1.addView(reminderView, paramsRL);

		// Send Message to get preview template
		if (templateId != -1) {
			Lib.ShowProgress(getActivity());
		  TemplatePreviewMessage.send(templateId, Globals.userId);
		}
	}

	// Display the template preview HTML into WebView
	void displayTemplatePreviewHtml(String htmlStr) {
		// Do nothing if not in Preview Mode per edge case condition
		if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW) {

			// Do full replacement of first and last names before displaying, just for display's sake
			InvitationItem localInvitationItem = null;
			if (invitationItem != null) {
				localInvitationItem = new InvitationItem();
				localInvitationItem.firstName = invitationItem.firstName;
				localInvitationItem.lastName = invitationItem.lastName;
			} else if (members != null) {
				for (MemberSendItem memberSendItem : members) {
					// See if any member is checked
					if (memberSendItem.checked == true) {
						localInvitationItem = new InvitationItem();
						localInvitationItem.firstName = memberSendItem.firstName;
						localInvitationItem.lastName = memberSendItem.lastName;
						break;
					}
				}
			}
			// With no typed-in recipient and no checked member, the placeholders are shown
			// unchanged. Only this local copy of the HTML is changed.
			if (localInvitationItem != null) {
				// Names are escaped so they display as text in the HTML
				htmlStr = htmlStr.replace("@FIRST_NAME", TextUtils.htmlEncode(localInvitationItem.firstName));
				htmlStr = htmlStr.replace("@LAST_NAME", TextUtils.htmlEncode(localInvitationItem.lastName));
			}
			WebView  wv = (WebView)parentView.findViewById(R.id.templatePreviewWV);
			wv.requestFocusFromTouch ();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setDisplayZoomControls(false);
			}
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets links load inside this WebView.
					return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
				}
				@Override
				public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				}
			});
			wv.getSettings().setJavaScriptEnabled(true);

			// Show the web page
			wv.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
		}
	}

	// While determining whether a Method interview should be displayed, we have to check if the list of either
	// the Members available via member data or via added invitation info.
	boolean askForMethod () {

		ArrayList<MemberSendItem> membersPtr = null;

		// Use the filtered members list if it was been set by the user else the original members list
		if (filteredMembers == null) {
			membersPtr = members;
		} else {
			membersPtr = filteredMembers;
		}

		// Check which type of confirmation message is required depending on how many people being
		// sent to
		int count = 0;
		boolean hasBoth = false;
		for (MemberSendItem memberSendItem : membersPtr) {
			// See if any member is checked
			if (memberSendItem.checked == false) {
				continue;
			}

			count++;

			// If at least one Member is available that is checked
			// We have to be at most one person selected (for this case to be true)
			// so we don't have to ask for method.
			if (count > 1) {
				break;
			}

			if (memberSendItem.email != null && memberSendItem.email.length() > 0 &&
				memberSendItem.telephone != null && memberSendItem.telephone.length() > 0) {
				hasBoth = true;
			}
		}

		boolean retVal = false;

		// Rules: with no checked member, ask only if the typed-in recipient has both an email and
		// a telephone. With exactly one checked member, ask only if that member has both. With two
		// or more checked, never ask.
		if (count == 0) {
			retVal = invitationItem!=null && invitationItem.email!=null && invitationItem.email.length()>0 &&
				invitationItem.telephone!=null && invitationItem.telephone.length()>0;
		} else if (count == 1 && hasBoth == true) {
			retVal = true;
		}

		return retVal;
	}

	// While determining whether a Reminder method view should be displayed, we have to check if the list of either
	// the Members available via member data or via added invitation info.
	boolean askForReminder () {
		// Reminders switched off for the account skip the reminder view in every case.
		if (remindersEnabledForAll == false) {
			return false;
		}

		ArrayList<MemberSendItem> membersPtr = null;

		// Use the filtered members list if it was been set by the user else the original members list
		if (filteredMembers == null) {
			membersPtr = members;
		} else {
			membersPtr = filteredMembers;
		}

		// Check which type of confirmation message is required depending on how many people being
		// sent to
		int count = 0;
		boolean hasReminder = false;
		for (MemberSendItem memberSendItem : membersPtr) {
			// See if any member is checked
			if (memberSendItem.checked == false) {
				continue;
			}

			count++;

			// If at least one Member is available that is checked
			// We have to be at most one person selected (for this case to be true)
			// so we don't have to ask for reminder.
			if (count > 1) {
				break;
			}

			if (memberSendItem.reminderScheduleDateTime != null) {
				hasReminder = true;
			}
		}

		// Rules: true with no checked member, or with exactly one checked member who has no
		// reminder scheduled yet. False when that member already has one, or when two or more are
		// checked.
		boolean retVal = true;

		if (count == 0) {
		} else if (count == 1 && hasReminder == false) {
		} else {
			retVal = false;
		}

		return retVal;
	}

	// Determine the menu to display based on the account setting
	void sendCB () {

		// Remove the subview and display method, reminder or just send
 		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl!=null) {
			rl.removeAllViews();
		}

		// If Method check was required go there. Else check if Reminders enabled and only one person. If not, just send

		if (askForMethod () == true) {

			// Show the method view
			showSendByView ();
		}
		else if (askForReminder()) {
			// Show Reminder view
			showReminderView ();
		} else {
			// Send directly
			sendInviteMsg ();
		}

	}

	// The Invitation message handler
	private void handleMsg (int msgType, JSONObject responseObj) {

		// A null reply is ignored with no dialog.
		if (responseObj == null) {
			return;
		}
		JSONArray row;
		int status;
		try {
			// A reply without a numeric Status is shown as a network error, and nothing else
			// happens.
			status = responseObj.getInt("Status");
		} catch (JSONException e) {
			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
					getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));
			return;
		}
		String text = null;
		try {
			text = responseObj.getString("Text");
		} catch (JSONException e) {
		}
		// Any status other than 1 is a failure, and the server's Text is shown when present.
		// Invite and share replies then close the view; a failed template reply leaves the user on
		// the current step.
		if (status != 1) {
			String msgStr = null;
			if (text != null) {
				msgStr = text;
			} else {
				msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);
			}
			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
					msgStr, getActivity().getString(R.string.OK_LBL));

			// Close view depending on which message was sent
			// Do not do it for TEMPLATES
			if (msgType == Constants.MsgTypeInvite ||
					msgType == Constants.MsgTypeEventInvite ||
					msgType == Constants.MsgTypeVideoShare) {
				closeView ();
			}
			return;
		}
		// Success
		else {
			switch (msgType) {

				// TEMPLATE processing
				case Constants.MsgTypeTemplates:

					try {
						messageTemplates = responseObj.getJSONArray("Templates");
						Log.i("PreviewHtml", "messageTemplates:" + messageTemplates.toString());
					} catch (JSONException e) {
					}
					// The list is built from the templates, so build it again now that they are here
					memberTemplateListAdapter = null;
					if (currentView == Types.ShareViewType.SHARE_TEMPLATE_LIST_VIEW) {
						showTemplateListView ();
					}

					break;

					// INVITE and SHARE processing
				case Constants.MsgTypeInvite:
				case Constants.MsgTypeEventInvite:
				case Constants.MsgTypeVideoShare: {
					// Send out an SMS if we get it back in response
					if (responseObj.isNull("Sms") == false) {
						try {
						  row = responseObj.getJSONArray("Sms");
						  String firstTimeMsg = responseObj.getString("SmsFirstTimeMsg");
					    new SendSmsTask(Globals.currentActivity, row, firstTimeMsg, text).execute();
						} catch (JSONException e) {
						}
					}

					// Close current view on completion
					closeView ();

					break;
				}

				// VIDEO RECIPIENTS processing
				case Constants.MsgTypeVideoRecipients:
					// Process list of members user may send video to. Prepopulate the
					// selection table of members.
					members = new ArrayList<MemberSendItem>();
					try {
						// All rows share one try, so a JSONException on a row ends the loop. Rows
						// parsed before it are kept, sorted and shown.
						row = responseObj.getJSONObject("Video").getJSONArray("Members");
						for (int i = 0; i < row.length(); i++) {
							JSONObject outRow = row.getJSONObject(i);
							MemberSendItem memberItem = new MemberSendItem();
							// Role optional
							if (outRow.isNull("Role") == false) {
								memberItem.role = outRow.getInt("Role");
							}
							// FirstName optional
							if (outRow.isNull("FirstName") == false) {
								memberItem.firstName = outRow.getString("FirstName");
							}
							// LastName optional
							if (outRow.isNull("LastName") == false) {
								memberItem.lastName = outRow.getString("LastName");
							}
							// Email optional
							if (outRow.isNull("Email") == false) {
								memberItem.email = outRow.getString("Email");
							}
							// Telephone optional
							if (outRow.isNull("Telephone") == false) {
								memberItem.telephone = outRow.getString("Telephone");
							}
							// ReminderScheduleDateTime optional
							if (outRow.isNull("ReminderScheduleDateTime") == false) {
								memberItem.reminderScheduleDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(
										outRow.getString("ReminderScheduleDateTime")));
							}

							// Since we are doing a JSON to java conversion, we possibly will need to convert a string to an int
							memberItem.memberId = Integer.parseInt(
									outRow.getString("MemberId"));
							members.add(memberItem);
						}
					} catch (JSONException e) {
					}

					// Sort the members for a more logical processing
					Collections.sort(members, new MemberItemComparator());

					// Display the member list
					showMemberList();

					break;

				// EVENT INVITEES processing
				case Constants.MsgTypeEventInvitees:
					// Process list of members user may send event to. Prepopulate the
					// selection table of members.
					members = new ArrayList<MemberSendItem>();
					try {
						row = responseObj.getJSONObject("Event").getJSONArray("Members");
						for (int i = 0; i < row.length(); i++) {
							JSONObject outRow = row.getJSONObject(i);
							MemberSendItem memberItem = new MemberSendItem();
							// Role optional
							if (outRow.isNull("Role") == false) {
								memberItem.role = outRow.getInt("Role");
							}
							// FirstName optional
							if (outRow.isNull("FirstName") == false) {
								memberItem.firstName = outRow.getString("FirstName");
							}
							// LastName optional
							if (outRow.isNull("LastName") == false) {
								memberItem.lastName = outRow.getString("LastName");
							}
							// Email optional
							if (outRow.isNull("Email") == false) {
							  memberItem.email = outRow.getString("Email");
							}
							// Telephone optional
							if (outRow.isNull("Telephone") == false) {
							    memberItem.telephone = outRow.getString("Telephone");
							}
							// Attending optional
							if (outRow.isNull("Attending") == false) {
							    // Members without Attending are marked NOTINVITED, the state that
							    // the select-all box in event mode toggles.
							    memberItem.attending = Types.EventAttendingType.of(outRow.getInt("Attending"));
							}
							else {
								memberItem.attending = Types.EventAttendingType.NOTINVITED;
							}
							// ReminderScheduleDateTime optional
							if (outRow.isNull("ReminderScheduleDateTime") == false) {
							  memberItem.reminderScheduleDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(
								        	outRow.getString("ReminderScheduleDateTime")));
							}
							
							// Since we are doing a JSON to java conversion, we possibly will need to convert a string to an int
							memberItem.memberId = Integer.parseInt(
										outRow.getString("MemberId"));
							members.add(memberItem);
						}
					} catch (JSONException e) {
					}

					// Sort the members for a more logical processing
					Collections.sort(members, new MemberItemComparator());
					// Display the member list
					showMemberList();

					break;

		         // TEMPLATE PREVIEW processing
		         case Constants.MsgTypeTemplatePreview:
		          // Get the Template Preview Html code
		          try {
		            JSONObject templateRow = responseObj.getJSONObject("Template");
		            // The Html is shown at once. The SMS and email texts are only stored for a
		            // later visit to the edit view, and fields missing from the reply keep their
		            // earlier values.
		            if (templateRow != null) {
		              if (templateRow.isNull("Html") == false) {
		                String htmlStr = templateRow.getString("Html");
		                displayTemplatePreviewHtml(htmlStr);
		              }
		              if (templateRow.isNull("SMS_TEXT") == false) {
		                mTextText = templateRow.getString("SMS_TEXT");
		              }
		              if (templateRow.isNull("EMAIL_SUBJECT") == false) {
		                mEmailSubject = templateRow.getString("EMAIL_SUBJECT");
		              }
		              if (templateRow.isNull("EMAIL_TEXT") == false) {
		                mEmailText = templateRow.getString("EMAIL_TEXT");
		              }
		            }
		          } catch (JSONException e) {}

		          break;
			}
		}
	}

	/**
	 * Pops this fragment, plus one more beneath it when a positive memberTemplateExtraCloseView
	 * was passed in.
	 */
	void closeView () {
		// Close the SendView
		FragmentUtil.remove();
		
		if (extraCloseView > 0) {
			FragmentUtil.remove();
		}
	}

	void showMemberList () {

		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.viewsendTopRL);
		
		// Set it to top to screen so we can catch touchs in order to dismiss dialog
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay(); 
		// The container is stretched to the full display height so it takes every touch while the
		// list is shown. Closing sets it back to 0.
		rl.getLayoutParams().height = Lib.getHeight(display);

		rl.bringToFront();

		memberListView = getActivity().getLayoutInflater().inflate(R.layout.listdialog_nobtn, null);

		//  Set up the Close button

		Button b = (Button) memberListView.findViewById(R.id.radioListCloseBtn);

		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
			// Set button click call back
			b.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View button) {
					RelativeLayout rl = (RelativeLayout) parentView
							.findViewById(R.id.viewsendTopRL);
					rl.removeView(memberListView);
					rl.getLayoutParams().height = 0;
					rl.requestLayout();
				}
			});
		} else {
			// Event mode has no Close button: it is shrunk to 0 by 0, and the list is left through
			// Cancel or Send.
			b.getLayoutParams().height = 0;
			b.getLayoutParams().width = 0;
		}

		// Set Cancel button click call back
		b = (Button) memberListView.findViewById(R.id.radioListDialogB2);
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {
				RelativeLayout rl = (RelativeLayout) parentView
						.findViewById(R.id.viewsendTopRL);
				rl.removeView(memberListView);
				rl.getLayoutParams().height = 0;
				rl.requestLayout();
			}
		});

		// Event specific view adjustment
		LinearLayout btnsLL = (LinearLayout) memberListView.findViewById(R.id.sendViewMemberListDialogBtnsLL);
		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
			btnsLL.getLayoutParams().height = 0;
			btnsLL.getLayoutParams().width = 0;
		} else {
			// Put list so as not to overstep on button container
			ListView lv = (ListView) memberListView.findViewById(R.id.memberList);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv.getLayoutParams();
			// In event mode the list keeps a 50dp bottom margin so it does not cover the button
			// row.
			params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, Lib.convertDpToPixel(getActivity(), 50));
			lv.setLayoutParams(params);
		}
		
		// Set Send button click call back
		b = (Button) memberListView.findViewById(R.id.radioListDialogB1);
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {

				// Send out the message(s)
				sendCB ();

				// Remove the member list after a short delay
				Handler handler = new Handler();
				// The list is removed 250 ms after sendCB has already started the next step.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						RelativeLayout rl = (RelativeLayout) parentView
								.findViewById(R.id.viewsendTopRL);
						rl.removeView(memberListView);
						rl.getLayoutParams().height = 0;
						rl.requestLayout();
					}
				}, 250);
			}
		});

		// Set up the Search/Edit option panel
		// Set Keyboard button click call back
		b = (Button) memberListView.findViewById(R.id.sendListDialogkeyboardToolbarLeftEntryB);
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {
				// Clear puts a full copy in filteredMembers, so later steps use the copy rather
				// than members. The items are the same objects, so checked flags are shared.
				filteredMembers = new ArrayList<MemberSendItem>(
						members);

				// Reset search string when the Clear button is pressed
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				EditText et = (EditText) memberListView.findViewById(R.id.sendListDialogSearchListET);
				if (imm!=null && et.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
				et.setText("");
				memberMemberListAdapter.clear();
				for (int i = 0; i < members.size(); i++) {
					memberMemberListAdapter.add(members.get(i));
				}
				memberMemberListAdapter.notifyDataSetChanged();
			}
		});
		b = (Button) memberListView.findViewById(R.id.sendListDialogkeyboardToolbarRightEntryB);
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {
				// Case-insensitive substring match on "first last". Example: "ann s" matches
				// "Leeann Smith". A member with no first name is matched on " last".
				filteredMembers = new ArrayList<MemberSendItem>();
				EditText et = (EditText) memberListView.findViewById(R.id.sendListDialogSearchListET);
				String searchStr = et.getText().toString();
				for (int i = 0; i < members.size(); i++) {
					MemberSendItem memberSendItem = members.get(i);
					String name = "";
					if (memberSendItem.firstName != null) {
						name = memberSendItem.firstName;
					}
					if (memberSendItem.lastName != null) {
						name += (" " + memberSendItem.lastName);
					}

					// Search string of substring match
					if (name.toLowerCase().contains(searchStr.toLowerCase())) {
						filteredMembers.add(memberSendItem);
					}
				}
				memberMemberListAdapter.clear();
				for (int i = 0; i < filteredMembers.size(); i++) {
					memberMemberListAdapter.add(filteredMembers.get(i));
				}
				memberMemberListAdapter.notifyDataSetChanged();
				// Hide the keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm!=null && et.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}

			}
		});

		// Set title
		TextView tv = (TextView) memberListView.findViewById(R.id.radioListDialogTitleTV);
		tv.setText(getActivity().getString(R.string.VIEW_MEMBER_LBL));
		tv.setTypeface (font, Typeface.NORMAL);
		tv.setTextSize(18);
		tv.setTextColor(0xFFFFFFFF);

		// Hide the select All option except in Event mode

		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
			CheckBox cb = (CheckBox) memberListView.findViewById(R.id.sendListDialogSearchListCB);
			cb.getLayoutParams().width = 0;
			TextView tv1 = (TextView) memberListView.findViewById(R.id.sendListDialogSearchListTV);
			tv1.getLayoutParams().width = 0;
		} else if (sendType == Types.SendType.EVENT) {
			CheckBox cb = (CheckBox) memberListView.findViewById(R.id.sendListDialogSearchListCB);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					ArrayList<MemberSendItem> membersPtr = null;

					// Use the filtered members list if it was been set by the user else the original members list
					if (filteredMembers == null) {
						membersPtr = members;
					} else {
						membersPtr = filteredMembers;
					}

					// Select all changes only NOTINVITED members in the current list, which is the
					// filtered one if a search was run. Members already invited keep their state.
					for (MemberSendItem memberSendItem: membersPtr) {
						if (memberSendItem.attending == Types.EventAttendingType.NOTINVITED) {
							memberSendItem.checked = isChecked;
						}
					}
					memberMemberListAdapter.notifyDataSetChanged();
				}
			});
		}

		memberMemberListAdapter = new SendViewMemberListAdapter(getActivity(), this); 

		for (int i=0; i<members.size(); i++) {
			memberMemberListAdapter.add(members.get(i));
		}

		ListView lv = (ListView) memberListView.findViewById(R.id.memberList);
		lv.setScrollingCacheEnabled(false);
		lv.setAdapter(memberMemberListAdapter);
		memberMemberListAdapter.notifyDataSetChanged();

		rl.addView (memberListView);

	}

	/////MESSAGES CALLBACKS/////////////////////
		// Display Broadcaster that gets called whenever data is received from server
		private BroadcastReceiver onMsgReceive= new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the listed message types are handled and others are ignored. 39 only
				// removes the progress dialog.
				int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
				switch (msgType) {
				case Constants.MsgTypeTemplates:
				case Constants.MsgTypeInvite:
				case Constants.MsgTypeVideoRecipients:
				case Constants.MsgTypeVideoShare:
				case Constants.MsgTypeEventInvitees:
				case Constants.MsgTypeEventInvite:
				case Constants.MsgTypeTemplatePreview:
					// The progress dialog is removed before parsing, so a reply that fails to
					// parse leaves no spinner behind. Any exception is swallowed.
					try {
						Lib.RemoveProgress();
						String jsonStr = intent.getStringExtra("msgMsg");
						if (jsonStr != null) {
							JSONObject jsonObj = new JSONObject(jsonStr);
							handleMsg (msgType, jsonObj);
						}
					} catch (Exception e) {
				}
				break;

			case Constants.MsgTypeMemberNote:
				Lib.RemoveProgress();
				break;
			}
		}
		};

		// Progress Broadcaster that gets called whenever progress data is received from server
		private BroadcastReceiver onMsgProgress= new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
				try {
					switch (msgType) {
					case Constants.MsgTypeTemplates:
					case Constants.MsgTypeInvite:
					case Constants.MsgTypeVideoRecipients:
					case Constants.MsgTypeVideoShare:
					case Constants.MsgTypeEventInvitees:
					case Constants.MsgTypeEventInvite:
					case Constants.MsgTypeTemplatePreview:
						// See what type of progress retry mode we are in
						Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));

						// See if this progress is of type retry1. If so put in that mode, else start retry2 mode
						if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {

							Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
						} else {

							Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
						}

						break;
					}
				} catch (Exception e) {
				}
			}
		};

		// Error Broadcaster that gets called when in a bad situation
		// Remove modal dialog and show error, or mark a pending pop if not visible
		private BroadcastReceiver onMsgError= new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
				try {
					switch (msgType) {
					case Constants.MsgTypeTemplates:
					case Constants.MsgTypeInvite:
					case Constants.MsgTypeVideoRecipients:
					case Constants.MsgTypeVideoShare:
					case Constants.MsgTypeEventInvitees:
					case Constants.MsgTypeEventInvite:
					case Constants.MsgTypeTemplatePreview:

						// Only act if Activity is visible
						if (NmApplication.isActivityVisible()) {
							Lib.RemoveProgress();
							Lib.ShowErrorAlertDialog(null, false);

						} else {
							pendingPop = true;
						}

						break;
					}
				} catch (Exception e) {
				}

			}
		};
	////////////////////////////////////////////////////////////
}
