/*
 * Shows a list of weight-tracking entries fetched from a server and lets the user add an entry
 * through a slide-in edit panel, delete one by long press, view one read-only, or start over.
 * Requests go out through the ResultTracking*Message classes, and replies arrive as local
 * broadcasts. Three receivers accept only the four result-tracking message types (resource offset
 * plus a Constants code); onMsgReceive hands parsed JSON to handleMsg, which updates
 * resultTrackingList and the adapter, then calls setGoalProgressPercent to redraw the day and
 * weight progress bars. A captured photo is announced by a separate broadcast: processPhoto starts
 * BitmapThumbWorkerTask for the preview, which then starts BitmapWorkerTask to store a Base64 PNG
 * on currentResultTrackingItem. Receivers are registered in onCreateView and unregistered in
 * onDestroyView, and state is shared both through fields and through Globals (photo path, flip
 * flag, tracking language).
 */
package com.pridalor.pearlpowermobile.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtListFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnItemOneClickListener;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.ResultTrackingItem;
import com.pridalor.pearlpowermobile.model.ResultTrackingMemberItem;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.ResultTrackingAddMessage;
import com.pridalor.pearlpowermobile.model.message.ResultTrackingDelMessage;
import com.pridalor.pearlpowermobile.model.message.ResultTrackingListMessage;
import com.pridalor.pearlpowermobile.model.message.ResultTrackingStartOverMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;
import com.pridalor.pearlpowermobile.util.ShareUtil;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.model.ImageTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parentView, handleBackBtn, pendingPop and backBtnCB are used here but not declared, so they come
 * from ExtListFragment; parentView must be inflated in onCreateView before any other method here
 * looks views up through it.
 */
public class ResultTrackingListView extends ExtListFragment {
	/**
	 * Loaded once from the app's assets in onCreateView and applied to every label styled in this
	 * class, so it must be set before viewDetailEdit, editField or viewDetailReadOnly run.
	 */
	Typeface      font;
	
    /**
     * Kept newest first: rows from the list reply are appended in server order, a newly added
     * entry is inserted at index 0, and setGoalProgressPercent reads index 0 as the newest entry
     * and the last index as the oldest.
     */
    public ArrayList<ResultTrackingItem> resultTrackingList;
    /**
     * Holds member-level data from the list reply; only goalWeight is read here, to prefill the
     * goal field in the edit panel and to set the weight bar's target.
     */
    ResultTrackingMemberItem resultTrackingMemberItem;
    /**
     * The entry being edited: a fresh item when adding, or the tapped list item when editing.
     * saveCB copies the field values into it, and the photo tasks store the Base64 image and its
     * state on it.
     */
    ResultTrackingItem currentResultTrackingItem;
    /**
     * These three string resource ids are chosen by setUpUnitLabelOptions from the tracking
     * language and are appended to labels and the progress text as unit names.
     */
    public int mWeightUnitStringId;
    public int mWeightAbbrUnitStringId;
    public int mMeasureUnitStringId;


    /**
     * Starts at -1 and is replaced by PhotoLargestSize from the list reply; BitmapWorkerTask
     * passes it as both width and height bounds when decoding the full-size photo.
     */
    int photoLargestSize;
	/**
	 * Set by editField and read by editFieldCancel to slide out and remove the single-field
	 * editor.
	 */
	RelativeLayout          editFieldView; 
	/**
	 * Non-null while the edit panel is on screen; onBackPressed uses that to decide between
	 * closing the panel and leaving the screen, so every path that removes the panel also sets it
	 * to null.
	 */
	RelativeLayout          detailEditView; 
	/**
	 * The read-only detail panel built by viewDetailReadOnly; viewDetailReadOnlyCancel removes it
	 * from the parent layout.
	 */
	RelativeLayout          detailViewView;
	public ImageManager     imageManager;

	/**
	 * Set from the list reply's FlipImage field, where any positive integer gives true.
	 */
	boolean flipImage;
	
    /**
     * Fired when a photo has been captured to the path in Globals.sWeightCurrentPhotoPath; it only
     * delegates to processPhoto, which starts the preview and encoding work.
     */
    private BroadcastReceiver onPhoto = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		processPhoto();
    	}
    }; 
    
    /**
     * Reply receiver. Message type codes arrive offset by the ALTERNATE_MSG_TYPE_ADD integer
     * resource, so each comparison adds that offset to the Constants code; replies of any other
     * type are ignored by this fragment.
     */
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { 
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
		
			// list, add, delete and start-over responses
			if ((msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingList) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingAdd) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingDel) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingStartOver)) {
				try {
					// The progress indicator is removed before parsing, so it goes away even when
					// the message is null or cannot be parsed; a failure shows the network error.
					Lib.RemoveProgress();
					
					// The reply body is a JSON string in the "msgMsg" extra; when it is absent
					// nothing more happens after the progress indicator is removed.
					String jsonStr = intent.getStringExtra("msgMsg");
					
					if (jsonStr != null) {
						JSONObject jsonObj = new JSONObject(jsonStr);
						handleMsg(msgType, jsonObj);
					}
				}				
  				catch (Exception e) {
  					// Any exception from JSON parsing or from handleMsg itself ends here, so the
  					// user sees the generic error dialog instead of a crash.
  					Lib.ShowErrorAlertDialog(null, false);
				}
			}
        }
    }; 
    
    /**
     * Progress receiver for retries of the same four message types; it chooses which retry
     * indicator to show on the current activity.
     */
    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			
			if ((msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingList) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingAdd) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingDel) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingStartOver)) {
				try {
					// When the "msgProgressType" extra is missing, the default is PROGRESS_RETRY2;
					// every value other than PROGRESS_RETRY1 shows the second retry indicator.
					Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
					
					if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
						Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
					}
					else {
						Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
					}
				}
				catch (Exception e) {
				}	
			}
        }
    }; 
    
    /**
     * Error receiver for the same four message types. The dialog is shown only while the app's
     * activity is visible; otherwise pendingPop is set so the inherited fragment code can react to
     * the error later.
     */
    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			
			if ((msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingList) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingAdd) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingDel) ||
				(msgType == context.getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingStartOver)) {
				try {
					if (NmApplication.isActivityVisible()) {
						Lib.RemoveProgress();
						Lib.ShowErrorAlertDialog(null, false);
					}
					else
					{
						pendingPop = true;
					}
				}
  				catch (Exception e) {
				}
			}
        }
    }; 
       
    /**
     * Inflates the list layout, resets state, styles labels, wires the back, add and start-over
     * buttons, registers the four receivers and only then sends the first list request, so the
     * reply cannot arrive before a receiver is listening.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        super.onCreateView(inflater, container, savedInstanceState);
        
		parentView = inflater.inflate(R.layout.listviewresulttracking, container, false);
		
		// Every field is reset here, so a recreated view starts with no member data, no entry
		// being edited and an empty list until the list reply arrives.
		photoLargestSize = -1;
		currentResultTrackingItem = null;
		handleBackBtn = false;
		
		resultTrackingList = new ArrayList<ResultTrackingItem>();
		resultTrackingMemberItem = new ResultTrackingMemberItem();
	 	font = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-CondensedBold.otf");
	 	
	 	editFieldView = null; 
	 	detailViewView = null;

		flipImage = false;
	 	
	 	// Must run before setUpUnitLabelOptions, because that method reads
	 	// Globals.sTrackingLanguage, which this call fills in on first use.
	 	setupTrackingLanguage();
		// The image loader built here is used for the edit panel's thumbnail and for the read-only
		// panel's full-size photo.
		LoaderSettings settings = new LoaderSettings.SettingsBuilder()
        .withDisconnectOnEveryCall(true).build(getActivity());
        
        imageManager = new ImageManager(getActivity(), settings); 
        
		setUpUnitLabelOptions();
 
		// back btn
		Button backBtn = (Button)parentView.findViewById(R.id.resulttrackingButtonMainMenuSubMainList);
		// The down handler returns true so the touch sequence continues and the up event reaches
		// onOneTouchUp, where the action runs.
		backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				backBtnCB();
				
				return true;
			}
		});

		// add btn
		Button updateBtn = (Button)parentView.findViewById(R.id.resulttrackingButtonAdd);
		updateBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				// Passing null tells viewDetailEdit to create a new ResultTrackingItem rather than
				// edit an existing one.
				viewDetailEdit(null);

				return true;
			}
		});

		// Sizes the button to its text plus 20dp of padding; with 80 px of text on a density-2
		// screen, 20dp is 40 px, so the width becomes 120 px.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)updateBtn.getLayoutParams();
		params.width = Lib.getTextWidth(updateBtn) + Lib.convertDpToPixel(getActivity(), 20);
		updateBtn.setLayoutParams(params);
		
		// start over btn
		Button startOverBtn = (Button)parentView.findViewById(R.id.resultTrackingStartOverB);
		startOverBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				// The confirm text's "%%d" marker is replaced by goalDaysDuration, which stays 0
				// until a list reply has supplied NumDays.
				String confirmMsg = getString(R.string.STARTOVER_CONFIRM_MSG);
				confirmMsg = confirmMsg.replace("%%d", String.valueOf(goalDaysDuration));
				
				Lib.ShowAlertDialog(ResultTrackingListView.this.getActivity(), "", confirmMsg, getString(R.string.YES_LBL), getString(R.string.NO_LBL), new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						// The progress indicator is shown before sending; onMsgReceive removes it
						// when the reply arrives, and handleMsg's start-over branch then clears
						// the list and opens a new edit panel.
						Lib.ShowProgress(ResultTrackingListView.this.getActivity());
						ResultTrackingStartOverMessage.send(getActivity());
						// Lib.ShowAlertDialog stores the Dialog in the clicked view's tag, which
						// is why each button handler in this class reads the tag to cancel the
						// dialog.
						Dialog dialog = (Dialog)v.getTag();
						dialog.cancel();
					}
				}, 
				new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						Dialog dialog = (Dialog)v.getTag();
						dialog.cancel();
					}
				});

				return true;
			}
		});

		// Same text-plus-20dp sizing as the add button, but on RelativeLayout parameters because
		// this button sits in a RelativeLayout.
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)startOverBtn.getLayoutParams();
		params2.width = Lib.getTextWidth(startOverBtn) + Lib.convertDpToPixel(getActivity(), 20);
		startOverBtn.setLayoutParams(params2);

		 // Duration
		 TextView tv = (TextView)parentView.findViewById(R.id.goalDateProgressTV);
		 tv.setTypeface(font);
		 tv.setTextSize(17);
		
		 tv = (TextView)parentView.findViewById(R.id.goalDateProgressTV1);
		 tv.setTypeface(font);
		 tv.setTextSize(17);

		 tv = (TextView)parentView.findViewById(R.id.goalDateProgressMinTV);
		 tv.setTypeface(font);
		 tv.setTextSize(17);
		 
		 tv = (TextView)parentView.findViewById(R.id.goalDateProgressMaxTV);
		 tv.setTypeface(font);
		 tv.setTextSize(17);
		 
		 tv = (TextView)parentView.findViewById(R.id.goalDateProgressCurrentTV);
		 tv.setTypeface(font);
		 tv.setTextSize(15);

		 // Weight Goal
		 tv = (TextView)parentView.findViewById(R.id.goalWeightProgressTV);
		 tv.setTypeface(font);
		 tv.setTextSize(17);
		
		 tv = (TextView)parentView.findViewById(R.id.goalWeightProgressTV1);
		 tv.setTypeface(font);
		 tv.setTextSize(17);

		 tv = (TextView)parentView.findViewById(R.id.goalWeightProgressMinTV);
		 tv.setTypeface(font);
		 tv.setTextSize(17);
		 
		 tv = (TextView)parentView.findViewById(R.id.goalWeightProgressMaxTV);
		 tv.setTypeface(font);
		 tv.setTextSize(17);
		 
		 tv = (TextView)parentView.findViewById(R.id.goalWeightProgressCurrentTV);
		 tv.setTypeface(font);
		 tv.setTextSize(15);
		 
		  // weight goal
		 tv = (TextView)parentView.findViewById(R.id.tv_current_weight);
		 tv.setTypeface(font);
		 
		 tv = (TextView)parentView.findViewById(R.id.tv_goal_weight);
		 tv.setTypeface(font);

		 tv = (TextView)parentView.findViewById(R.id.tv_last_update);
		 tv.setTypeface(font);
		 tv.setTextSize(17);

		 tv = (TextView)parentView.findViewById(R.id.tv_current_weight_text);
		 tv.setTypeface(font);
		 tv.setTextSize(17);

		 tv = (TextView)parentView.findViewById(R.id.tv_goal);
		 tv.setTypeface(font);
		 tv.setTextSize(17);

		 tv = (TextView)parentView.findViewById(R.id.tv_update_time);
		 tv.setTypeface(font);
		 tv.setTextSize(17);
		 
		 tv = (TextView)parentView.findViewById(R.id.tv_history);
		 tv.setTypeface(font);
		 tv.setTextSize(17);


		 // Each receiver gets its own action string, so reply, progress-retry, error and photo
		 // broadcasts are routed separately; onDestroyView unregisters the same four receivers.
		 IntentFilter iff = new IntentFilter("messageReceiveIntent");
	     LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		 IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
		 IntentFilter iff2 = new IntentFilter("messageErrorIntent");
	     LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);
	     IntentFilter iff3 = new IntentFilter("messagePhotoIntent");
	     // The photo receiver listens on "messagePhotoIntent". It runs processPhoto, which starts
	     // the thumbnail and upload encoding.
	     LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onPhoto, iff3);
	     
        // Initial load: the indicator stays up until onMsgReceive or onMsgError removes it, and
        // the list reply fills resultTrackingList through handleMsg.
        Lib.ShowProgress(getActivity());
	    ResultTrackingListMessage.send(getActivity());
        
        return parentView;
    }

    /**
     * Unregisters all four receivers registered in onCreateView, so broadcasts after the view is
     * gone do not reach handlers that look up views through parentView.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onPhoto);
    }
    
    /**
     * Wires the list rows once the list view exists: a tap opens the edit panel for that entry,
     * and a long press asks to delete it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {  
    	super.onViewCreated(view, savedInstanceState);

    	ListView lv = getListView();
    	lv.setOnItemClickListener(new OnItemOneClickListener() {
			public void onOneItemClick(AdapterView<?> parent, View view, int position, long id) {
	   	      	// The row position is used directly as an index into resultTrackingList, so the
	   	      	// adapter's rows must follow that list's order.
	   	      	ResultTrackingItem resultTrackingItem = resultTrackingList.get(position);	
	   	      	viewDetailEdit(resultTrackingItem);
			}
		}); 

    	lv.setLongClickable(true);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	@Override
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {        	   		
        		// The long-press handler takes the item from the adapter instead of the list; the
        		// final copy lets the confirm callback refer to the same item later.
        		ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
        		final ResultTrackingItem resultTrackingItem = adapter.getItem(position);
        		
        		OnOneClickListener positiveClickListener = new OnOneClickListener() {
            		@Override
            		public void onOneClick(View v) {
            			// The delete request is sent and the item leaves resultTrackingList at
            			// once; the list redraw and progress update happen only when the delete
            			// reply arrives in handleMsg.
            			ResultTrackingDelMessage.send(ResultTrackingListView.this.getActivity(), resultTrackingItem.resultTrackId);
           				ResultTrackingListView.this.resultTrackingList.remove(resultTrackingItem);
                		
                		Dialog dialog = (Dialog)v.getTag();
            			dialog.cancel();
            		}
            	};
        		
        		// No listener is passed for the negative button, so the dialog's own handling
        		// decides what "No" does.
        		Lib.ShowAlertDialog(ResultTrackingListView.this.getActivity(), getString(R.string.DELETE_LBL), getString(R.string.areYouSureDeleteProgressTrackLbl), getString(R.string.YES_LBL), getString(R.string.NO_LBL), positiveClickListener, null);
        		        		
    	      	return true;
        	}
        }); 
	}
	
    /**
     * Back handling depends on what is showing: a WebPageView on top leaves through backBtnCB, an
     * open edit panel is closed (asking to save first when fields changed), and otherwise the
     * screen is left.
     */
    @Override
    public void onBackPressed() {
    		Fragment fragment = FragmentUtil.getTop();
    		
    		if (fragment instanceof WebPageView) {
    			backBtnCB();
    		}
    		else if (detailEditView != null) {
    			// mDetailChanged becomes true when any of the three text fields is edited or a new
    			// photo is processed.
    			if (mDetailChanged) {
    				Lib.ShowAlertDialog(getActivity(), "", getString(R.string.SAVE_CONFIRM_MSG), getString(R.string.YES_LBL), getString(R.string.NO_LBL), 
    						new OnOneClickListener() {
		    					@Override
		    					public void onOneClick(View v) {
		    						saveCB();
		    						Dialog dialog = (Dialog)v.getTag();
		    						dialog.cancel();
		    					}				
		    				}, 
		    				new OnOneClickListener() {
		    					@Override
		    					public void onOneClick(View v) {
		    						// Discarding also deletes the captured photo file.
		    						// viewDetailEditCancel does not clear detailEditView, so its
		    						// callers (here and the Cancel button) do.
		    						viewDetailEditCancel();
		    						ResultTrackingListView.this.detailEditView = null;
		    						deleteCurrentPhotoFile();
		    						
		    						Dialog dialog = (Dialog)v.getTag();
		    						dialog.cancel();
		    					}
		    				});
    				}
    			else {
    				viewDetailEditCancel();
    				ResultTrackingListView.this.detailEditView = null;
    				deleteCurrentPhotoFile();
    			}
    		}
    		else {
    			backBtnCB();
    		}
    }
 
    /**
     * Removes the captured photo file named in Globals.sWeightCurrentPhotoPath. Any exception,
     * including the NullPointerException from new File(null) when no photo was taken, is ignored,
     * so callers can run it after every close.
     */
    private void deleteCurrentPhotoFile() {
    	try {
    		File fileToDelete = new File(Globals.sWeightCurrentPhotoPath);
        	fileToDelete.delete();
        	System.gc();
    	}
    	catch (Exception e) {
    		
    	}
    }

    /**
     * Runs only while Globals.sTrackingLanguage is null: it takes the device locale's language
     * code (for example "fr") and stores it under the "SharedPreferenceWeightTrackLanguage" key,
     * so later calls keep the first value.
     */
    private void setupTrackingLanguage() {
        SharedPreferences settings = getActivity().getSharedPreferences("Preferences" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // language
        if (Globals.sTrackingLanguage == null) {
        	Globals.sTrackingLanguage = Locale.getDefault().getLanguage();
            editor.putString("SharedPreferenceWeightTrackLanguage", Globals.sTrackingLanguage);
    		Log.i("Tracking", Locale.getDefault().getLanguage());
    		
            editor.commit();
        }         
    }
    
    /**
     * Only the language code "en" selects the first unit set; any other language, or a null
     * language, selects the non-USA unit strings.
     */
    private void setUpUnitLabelOptions() {
		if (Globals.sTrackingLanguage != null && Globals.sTrackingLanguage.equals("en")) {
			mWeightUnitStringId = R.string.WEIGHT_UNIT_LBL;
			mWeightAbbrUnitStringId = R.string.WEIGHT_ABBR_UNIT_LABEL;
			mMeasureUnitStringId = R.string.MEASUREMENT_UNIT_LBL;
		}
		else {
			mWeightUnitStringId = R.string.WEIGHT_NON_USA_UNIT_LBL;
			mWeightAbbrUnitStringId = R.string.WEIGHT_ABBR_NON_USA_UNIT_LABEL;
			mMeasureUnitStringId = R.string.MEASUREMENT_NON_USA_UNIT_LBL;
		}
		
		Log.i("Tracking", Globals.sTrackingLanguage);
    }

    /**
     * Length of the goal period in days, taken from NumDays in the list reply; it sets the day
     * bar's range and the start-over confirm text.
     */
    private int goalDaysDuration = 0;
    /**
     * Inflates the edit panel, fills it from the given entry (or blanks it for a new one), adds it
     * to the sub-layout, records it in detailEditView and slides it in from the right. Goal rows
     * are kept only for the first entry.
     */
    public void viewDetailEdit(ResultTrackingItem resultTrackingItemArg) {
		RelativeLayout 	detailEditViewRL;
		RelativeLayout 	detailEditViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
    	detailEditViewRL = (RelativeLayout) ResultTrackingListView.this.getActivity().getLayoutInflater().inflate(R.layout.viewresulttracking_edit, null);

		// Reset before the fields are filled; because the watchers are attached only after the
		// fields are prefilled, opening the panel alone never counts as a change.
		mDetailChanged = false;
    	int displayWidth;
    	// The display width is the off-screen start position for the slide-in animation further
    	// down.
    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
    	displayWidth = Lib.getWidth(display);
    	
    	
		mTvFlipPhoto = (TextView)detailEditViewRL.findViewById(R.id.tv_flip_photo);
		mCheckFlip = (CheckBox)detailEditViewRL.findViewById(R.id.check_flip);
		EditText et = (EditText)detailEditViewRL.findViewById(R.id.goalWeightBId);
		EditText et2 = (EditText)detailEditViewRL.findViewById(R.id.weightBId);
		EditText et3 = (EditText)detailEditViewRL.findViewById(R.id.waistBId);
		
		TextWatcher detailChangedWatcher = new TextWatcher() {
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                                      int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                                  int count) {
	        }

			@Override
			public void afterTextChanged(Editable s) {
				mDetailChanged = true;
			}
	       
	    };

		// The checkbox mirrors the global flip setting; handleCheckFlip then attaches the handler
		// that persists changes and re-renders the preview.
		if (Globals.sFlipPhoto){
			mCheckFlip.setChecked(true);
		}else{
			mCheckFlip.setChecked(false);
		}
		handleCheckFlip();

	    // A null argument means a new entry with empty fields; otherwise the panel edits the
	    // passed item in place, because currentResultTrackingItem refers to the same object that
	    // resultTrackingList holds.
	    if (resultTrackingItemArg == null) {
	    	currentResultTrackingItem = new ResultTrackingItem();
	    	
	    	et.setText("");
	    	et2.setText("");
	    	et3.setText("");
	    }
	    else {
	    	currentResultTrackingItem = resultTrackingItemArg;

	    	// The goal field is filled from the member data rather than from the entry, since the
	    	// goal is member-level.
	    	et.setText(Integer.toString(resultTrackingMemberItem.goalWeight));
	    	et2.setText(Integer.toString(currentResultTrackingItem.weight));
	    	et3.setText(Integer.toString(currentResultTrackingItem.waist));
	    }
	    
    	// Attached after the prefill so that only user edits set mDetailChanged.
    	et.addTextChangedListener(detailChangedWatcher);
    	et2.addTextChangedListener(detailChangedWatcher);
    	et3.addTextChangedListener(detailChangedWatcher);

    	
    	// The panel must be in the hierarchy before saveCB, errorsExist and the photo task look up
    	// its fields through parentView.
    	detailEditViewParentRL.addView(detailEditViewRL);

    	detailEditView = detailEditViewRL;
    	
    	// The help buttons are tagged with the edit-screen help id; a handler elsewhere can then
    	// show the matching help page.
    	ImageView buttonHelp = (ImageView)parentView.findViewById(R.id.ButtonHelp);
    	Button buttonTouchHelp = (Button)parentView.findViewById(R.id.ButtonTouchHelp);
		
    	if (buttonHelp != null && buttonTouchHelp != null) {
    		buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
    		buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
    	}

    	 TextView tv = (TextView)detailEditViewRL.findViewById(R.id.goalWeightTVId);
    	 tv.setTypeface(font, Typeface.BOLD);
		 tv.setTextSize(16);
		 // Appends the weight unit name in parentheses to the goal label text from the layout.
		 tv.setText(tv.getText() + " (" + Globals.currentActivity.getString(mWeightUnitStringId) + ")");

    	 tv = (TextView)detailEditViewRL.findViewById(R.id.weightTVId);
    	 tv.setTypeface(font, Typeface.BOLD);
		 tv.setTextSize(16);

		 tv = (TextView)detailEditViewRL.findViewById(R.id.waistTVId);
    	 tv.setTypeface(font, Typeface.BOLD);
		 tv.setTextSize(16);
		 
		 mTvFlipPhoto.setTypeface(font, Typeface.BOLD);
		 mTvFlipPhoto.setTextSize(16);

		 tv = (TextView)detailEditViewRL.findViewById(R.id.resultTrackingEditPhotoTV);
    	 tv.setTypeface(font);
		 tv.setTextSize(17);
		 
		 tv = (TextView)detailEditViewRL.findViewById(R.id.tv_stats);
    	 tv.setTypeface(font);

		 // With an empty list this is the first entry: goal rows stay visible and the weight and
		 // waist labels gain the "starting" prefix. Otherwise both goal rows are removed, so
		 // findViewById for the goal field returns null in saveCB and errorsExist skips the goal
		 // check.
		 if (resultTrackingList.size() == 0) {
			 	mIsGoalViewVisible = true;
		    	tv = (TextView)detailEditViewRL.findViewById(R.id.weightTVId);
		    	tv.setText(ResultTrackingListView.this.getActivity().getString(R.string.STARTING_LBL) + " " + ResultTrackingListView.this.getActivity().getString(R.string.WEIGHT_LBL));
		    	tv = (TextView)detailEditViewRL.findViewById(R.id.waistTVId);
		    	tv.setText(ResultTrackingListView.this.getActivity().getString(R.string.STARTING_LBL) + " " + ResultTrackingListView.this.getActivity().getString(R.string.WAIST_LBL));
		 }
		 else {
			 	mIsGoalViewVisible = false;
			 	TableLayout tl = (TableLayout) detailEditViewRL.findViewById(R.id.resultTrackingDetailEditViewTL);
			 	TableRow tr = (TableRow) detailEditViewRL.findViewById(R.id.goalWeightTR);
			 	tl.removeView(tr);
			 	
			 	tr = (TableRow) detailEditViewRL.findViewById(R.id.goalWeightBlankTR);
			 	tl.removeView(tr);
		 }
		 final ImageView iv = (ImageView) detailEditViewRL.findViewById(R.id.resultTrackingEditPhotoIV);

		 // An entry with a server thumbnail shows it through the image loader at 75 by 100 with a
		 // placeholder, and the flip controls are hidden; without one the tap-to-add placeholder
		 // and flip controls are shown.
		 if (currentResultTrackingItem.photoThumbnailUrl != null && currentResultTrackingItem.photoThumbnailUrl.length() != 0) {
			 
			 mTvFlipPhoto.setVisibility(View.INVISIBLE);
			 mCheckFlip.setVisibility(View.INVISIBLE);
	    	 ImageTag imageTag = new ImageTag(currentResultTrackingItem.photoThumbnailUrl, R.drawable.default_photo_tap, R.drawable.default_photo_tap, 75, 100); 
	    	 iv.setTag(imageTag);
    		 imageManager.getLoader().load(iv);
		 }
		 else {
			 iv.setImageResource(R.drawable.default_photo_tap);
			 mTvFlipPhoto.setVisibility(View.VISIBLE);
			 mCheckFlip.setVisibility(View.VISIBLE);
		 }
	    
		 // Tapping the photo starts the camera only when the device reports a camera feature;
		 // otherwise the user gets a no-camera message.
		 iv.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event) {
					return true;
				}
				
				@Override
				public boolean onOneTouchUp(View view, MotionEvent event) {
					if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						takePhoto();
					}
					else {
						Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.RESULT_TRACK_NO_CAMERA_MSG));
					}
					
					return true;
				}
			});
     	
    	 // The slide-in is two steps: a 0 ms animation jumps the panel to x = display width, and
    	 // its end starts a 500 ms animation back to x = 0. Below Honeycomb the panel simply
    	 // appears in place.
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	 ObjectAnimator animX1 = ObjectAnimator.ofFloat(detailEditViewRL, "x", displayWidth);
	         animX1.setDuration(0);
	         animX1.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						ObjectAnimator animX2 = ObjectAnimator.ofFloat(detailEditViewRL, "x", 0);
				        animX2.setDuration(500);
				        animX2.start();
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});	      
				animX1.start();
    	 }
		

		 // Cancel closes the panel without saving, clears detailEditView and removes any captured
		 // photo file, the same steps as the back-press discard path.
		 Button cancelBtn = (Button)detailEditViewRL.findViewById(R.id.resultTrackingDetailEditButtonMainMenuSubMainList2);
		 cancelBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				viewDetailEditCancel();
				ResultTrackingListView.this.detailEditView = null;
				deleteCurrentPhotoFile();
				
				return true;
			}
		 });
		 // Save validates and sends the entry; the panel closes only when the add reply arrives in
		 // handleMsg.
		 Button saveBtn = (Button)detailEditViewRL.findViewById(R.id.resultTrackingDetailEditButtonFooterRight);
		 saveBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
			    saveCB();

				return true;
			}
		});
    }
 
    /**
     * Finds the edit panel by its layout id under the sub-layout, slides it off to the right over
     * 500 ms and removes it when the animation ends or is cancelled; below Honeycomb it is removed
     * at once.
     */
    public void viewDetailEditCancel() {
    	// Slide the view off to the right
		RelativeLayout 	detailEditViewRL;
		RelativeLayout 	detailEditViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
		detailEditViewRL = (RelativeLayout)detailEditViewParentRL.findViewById(R.id.resultTrackingDetailEditViewSubMainList2RL);

    	 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int displayWidth;
	    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
	    	displayWidth = Lib.getWidth(display);

			ObjectAnimator animX = ObjectAnimator.ofFloat(detailEditViewRL, "x", displayWidth);
			animX.setDuration(500);
			animX.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Both the recorded detailEditView and the panel found by id are removed, so
					// the panel goes away whichever of the two references is current.
					detailEditViewParentRL.removeView(detailEditView);
					detailEditViewParentRL.removeView(detailEditViewRL);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					detailEditViewParentRL.removeView(detailEditView);
					detailEditViewParentRL.removeView(detailEditViewRL);
				}
			});	      
			animX.start();
		}
		else {
			detailEditViewParentRL.removeView(detailEditView);
			detailEditViewParentRL.removeView(detailEditViewRL);
		}
    }

    /**
     * Starts the camera only when some activity can handle the capture intent and a target file
     * was created. The result goes to the activity's onActivityResult under
     * Globals.REQUEST_TAKE_PHOTO, not to this fragment.
     */
    private void takePhoto() {
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
    		// create file to save the image
        	File photoFile = createImageFile();

    		// continue only if file was saved
    		if (photoFile != null) {
    			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
    			// Sets the "android.intent.extras.CAMERA_FACING" extra to 0 on the capture intent.
    			intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
    			getActivity().startActivityForResult(intent, Globals.REQUEST_TAKE_PHOTO);
    		}
    	}
    }
    
    /**
     * True after a user edit or a new photo; onBackPressed uses it to ask whether to save before
     * closing the edit panel.
     */
    private boolean mDetailChanged = false;
    /**
     * mCheckFlip and mTvFlipPhoto are bound by viewDetailEdit, so processPhoto and handleCheckFlip
     * must only run while an edit panel exists.
     */
    private CheckBox mCheckFlip;
    private TextView mTvFlipPhoto;
    
    /**
     * Called for each new photo: it shows the flip controls, marks the entry changed and starts
     * the preview task, which in turn starts the Base64 encoding task.
     */
    public void processPhoto() {
		mTvFlipPhoto.setVisibility(View.VISIBLE);
    	mCheckFlip.setVisibility(View.VISIBLE);
    	mDetailChanged = true;
    	BitmapThumbWorkerTask task = new BitmapThumbWorkerTask();
		task.execute();
    }
    
    /**
     * Used only to add a "storage not mounted" hint to the error message when the image file
     * cannot be created.
     */
    private boolean isExternalStorageMounted() {
    	String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    return true;
		}
		
		return false;
    }

	/**
	 * Creates an empty .jpg in the app's external files directory, named "JPEG_" plus a
	 * yyyyMMdd_HHmmss timestamp plus "_" and a random part added by createTempFile. On success its
	 * path goes to Globals.sWeightCurrentPhotoPath; on IOException a dialog is shown and null is
	 * returned.
	 */
	private File createImageFile()
	{
		// create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";

        // getExternalFilesDir can return null when external storage is unavailable;
        // File.createTempFile then uses the default temporary directory.
        File storageDir = getActivity().getExternalFilesDir(null);
		File image = null;
		
		try
		{
			image = File.createTempFile(imageFileName, ".jpg", storageDir);
		}
		catch (IOException ex)
		{
			String msg = " ";
			
			if (!isExternalStorageMounted()) {
				msg = " " + getString(R.string.EXT_STORAGE_NOT_MOUNTED_MSG);
			}
			
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.CAMERA_WRITE_TO_STORAGE_ERROR_MSG) + msg + ex.getLocalizedMessage());
		}

		// remember the photo path
		if (image != null)
        	Globals.sWeightCurrentPhotoPath = image.getAbsolutePath();

		return image;    
    }

    /**
     * Slides in a single-value editor for the field whose label is lblId and whose value is shown
     * on the button btnId. Input is limited by a pattern that depends on the unit, and Done copies
     * the text back to that button.
     */
    public void editField(int lblId, int btnId) {
		RelativeLayout 	detailEditFieldViewRL;
		RelativeLayout 	detailEditFieldViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
    	detailEditFieldViewRL = (RelativeLayout) ResultTrackingListView.this.getActivity().getLayoutInflater().inflate(R.layout.viewresulttracking_edit_field, null);
    	detailEditFieldViewParentRL.addView(detailEditFieldViewRL);

    	editFieldView = detailEditFieldViewRL;
    	ImageView buttonHelp = (ImageView)parentView.findViewById(R.id.ButtonHelp);
    	Button buttonTouchHelp = (Button)parentView.findViewById(R.id.ButtonTouchHelp);
		
    	if (buttonHelp != null && buttonTouchHelp != null) {
    		buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
    		buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
    	}

		int displayWidth;
    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
    	displayWidth = Lib.getWidth(display);
 
		 final TextView tv = (TextView)detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldTV);
    	 tv.setTypeface(font, Typeface.BOLD);
		 tv.setTextSize(16);
		
		 final EditText focusET = (EditText)detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);
		 // The label and the button are looked up in the parent sub-layout, so they must already
		 // be on screen when this runs.
		 TextView tvLbl = (TextView)detailEditFieldViewParentRL.findViewById(lblId);
		 
		 // Goal weight and weight use the weight unit; any other field uses the measurement unit.
		 // The chosen string id is stored as the EditText's tag so the validator can tell which
		 // pattern applies.
		 switch (lblId) {
			case R.id.goalWeightTVId:
	        case R.id.weightTVId:
				 tv.setText(tvLbl.getText().toString() + " " + Globals.currentActivity.getString(mWeightUnitStringId));
				 focusET.setTag(mWeightUnitStringId);
				 break;
			 default:
				 tv.setText(tvLbl.getText().toString() + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
				 focusET.setTag(mMeasureUnitStringId);
				 break;
		 }

		 Button b = (Button)detailEditFieldViewParentRL.findViewById(btnId);
		 // A button showing exactly "0" leaves the editor empty; any other value is copied in with
		 // the cursor placed at the end.
		 if (!b.getText().toString().equals("0")) {
			 focusET.setText(b.getText().toString());
			 focusET.setSelection(focusET.getText().length());
		 }
			
    	 focusET.addTextChangedListener(new TextWatcher() {
            private String mText;
                // The weight pattern accepts up to three digits without a leading zero and an
                // optional point with up to two decimals (for example "250.5", but not "0.5" or
                // "1000"); the measurement pattern allows only up to two whole digits, so "120" is
                // rejected. Both accept the empty string.
                private final Pattern sPattern1 =
                Pattern.compile("^([1-9][0-9]{0,2}(\\.[0-9]{0,2}?)?)?$");
                private final Pattern sPattern2 =
                    Pattern.compile("^([1-9][0-9]{0,1}(\\.[0-9]{0,2}?)?)?$");

            private boolean isValid(CharSequence text) {
                Matcher m;
                // The tag holds an Integer, so it is compared with the weight unit id as text.
                if (focusET.getTag().toString().equals(Integer.valueOf(mWeightUnitStringId).toString())){
                	m = sPattern1.matcher(text);
                }else{
                	m = sPattern2.matcher(text);
                }
                
                return m.matches();
            }

            // Rejected input is replaced by the last valid text saved in beforeTextChanged; for
            // example typing a fourth digit after "999" restores "999". The nested setText runs
            // the watcher again, but that text is valid, so it does not revert again.
            @Override
            public void afterTextChanged(Editable s) {
                if (!isValid(s)) {
                    focusET.setText(mText);
                    focusET.setSelection(focusET.getText().length());
                }
                mText = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Saves the text as it was before the edit, or "" if that text was itself invalid,
                // as the fallback for afterTextChanged.
                mText = isValid(s) ? new String(s.toString()) : "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

        });
    	 
    	 Button cancelBtn = (Button)detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldButtonMainMenuSubMainList2);
		 cancelBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				editFieldCancel();
				
				return true;
			}
		 });
		 
	     Button doneBtn = (Button)detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldButtonFooterRight);
		 doneBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				// Done copies the entered text to the field's button, slides the editor out to the
				// right and hides the keyboard when the slide ends; below Honeycomb it only hides
				// the keyboard.
				Button b = (Button)detailEditFieldViewParentRL.findViewById(btnId);
				EditText et = (EditText)detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);
				b.setText(et.getText().toString());
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    	 int displayWidth;
			    	 Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
			    	 displayWidth = Lib.getWidth(display);
			    	 
					 ObjectAnimator animX = ObjectAnimator.ofFloat(detailEditFieldViewRL, "x", displayWidth);
					 animX.setDuration(500);
					 animX.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								EditText et = (EditText)parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
								
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
							}
					 });	      
					 animX.start();
				}
				else {
					EditText et1 = (EditText)parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
					
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
				}
				
				return true;
			}
		 });
		 
    	 // Slides the editor in with the same two-step animation as the edit panel; only after the
    	 // second animation ends is the field focused and the keyboard requested, and below
    	 // Honeycomb that happens at once.
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {    		
	    	 ObjectAnimator animX1 = ObjectAnimator.ofFloat(detailEditFieldViewRL, "x", displayWidth);
	         animX1.setDuration(0);
	         animX1.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						ObjectAnimator animX2 = ObjectAnimator.ofFloat(detailEditFieldViewRL, "x", 0);
				        animX2.setDuration(500);
				        animX2.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animator animation) {
								}
								
								@Override
								public void onAnimationEnd(Animator animation) {
									EditText et = (EditText)detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);
							    	 et.requestFocus();
									 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									 imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
								}
								
								@Override
								public void onAnimationCancel(Animator animation) {
								}
						 });
				         animX2.start();
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
			 });	      
			 animX1.start();
    	 }
    	 else {
    		 EditText focusET2 = (EditText)detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);
	    	 focusET2.requestFocus();
			 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.showSoftInput(focusET2, InputMethodManager.SHOW_IMPLICIT);
    	 }
    }
    
    /**
     * Slides the single-field editor out over 500 ms, hides the keyboard if its field is still
     * found, then removes editFieldView from the sub-layout 500 ms later through a Handler.
     */
    public void editFieldCancel() {
    	// Slide the view off to the right
		RelativeLayout 	detailEditFieldViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
    	 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int displayWidth;
	    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
	    	displayWidth = Lib.getWidth(display);

			ObjectAnimator animX = ObjectAnimator.ofFloat(editFieldView, "x", displayWidth);
			animX.setDuration(500);
			animX.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					EditText et = (EditText)parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
					
					if (et != null) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
					
					Handler handler = new Handler(); 
					handler.postDelayed(new Runnable() { 
					     public void run() { 
					    	 detailEditFieldViewParentRL.removeView(editFieldView);
					     } 
					}, 500);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});	      
			animX.start();
		}
		else {
			EditText et = (EditText)parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
			if (et != null) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
			
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
			     public void run() { 
			    	 detailEditFieldViewParentRL.removeView(editFieldView);
			     } 
			}, 500); 
		}
    }

    /**
     * Builds the read-only panel for one entry: the full-size photo sized to the screen and a
     * two-column table of labels and values whose widths come from the measured text. withAnim
     * chooses whether the panel slides in.
     */
    public void viewDetailReadOnly(ResultTrackingItem resultTrackingItem, Boolean withAnim) {
    	int displayWidth;
    	int displayHeight;
    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
    	displayWidth = Lib.getWidth(display);
    	displayHeight = Lib.getHeight(display);


    	RelativeLayout 	detailViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
    	final RelativeLayout 	detailViewRL = (RelativeLayout) ResultTrackingListView.this.getActivity().getLayoutInflater().inflate(R.layout.viewresulttracking, null);

    	detailViewView = detailViewRL;
    	ImageView buttonHelp = (ImageView)parentView.findViewById(R.id.ButtonHelp);
    	Button buttonTouchHelp = (Button)parentView.findViewById(R.id.ButtonTouchHelp);
		
    	if (buttonHelp != null && buttonTouchHelp != null) {
    		buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_VIEW));
    		buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_VIEW));
    	}

    	
    	if (resultTrackingItem != null) {
    		final ImageView iv = (ImageView) detailViewRL.findViewById(R.id.resultTrackingDetailIV);
        	 
			 if (resultTrackingItem.photoUrl != null && resultTrackingItem.photoUrl.length() != 0) {
				 	// Leaves room above and below the photo: two 35dp bands are taken off the
				 	// height, so a 1920 px screen at density 3 asks for a 1710 px tall image.
				 	displayHeight -= Lib.convertDpToPixel(getActivity(), 35) + Lib.convertDpToPixel(getActivity(), 35);
			    	 
			    	 ImageTag imageTag = new ImageTag(resultTrackingItem.photoUrl, R.drawable.default_photo, R.drawable.default_photo, displayWidth, displayHeight); 
			    	 iv.setTag(imageTag);
		    		 imageManager.getLoader().load(iv);
			 }
			 else {
				 iv.setImageResource(R.drawable.default_photo);
			 }

			// longestLbl and longestValue track the widest label and the widest value text,
			// measured with each TextView's paint, to size the two columns.
			int longestLbl = 0;
			int longestValue = 0;

			TextView tv = (TextView)detailViewRL.findViewById(R.id.weightLblId);
			tv.setText(Globals.currentActivity.getString(R.string.WEIGHT_LBL));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestLbl)
				longestLbl = (int)tv.getPaint().measureText(tv.getText().toString());
			tv = (TextView)detailViewRL.findViewById(R.id.weightValueLblId);
			tv.setText(Integer.toString(resultTrackingItem.weight) + " " + Globals.currentActivity.getString(mWeightUnitStringId));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestValue)
				longestValue = (int)tv.getPaint().measureText(tv.getText().toString());

			tv = (TextView)detailViewRL.findViewById(R.id.waistLblId);
			tv.setText(Globals.currentActivity.getString(R.string.WAIST_LBL));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestLbl)
				longestLbl = (int)tv.getPaint().measureText(tv.getText().toString());
			tv = (TextView)detailViewRL.findViewById(R.id.waistValueLblId);
			tv.setText(Integer.toString(resultTrackingItem.waist) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestValue)
				longestValue = (int)tv.getPaint().measureText(tv.getText().toString());

			tv = (TextView)detailViewRL.findViewById(R.id.upperArmLblId);
			tv.setText(Globals.currentActivity.getString(R.string.UPPERARM_LBL));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestLbl)
				longestLbl = (int)tv.getPaint().measureText(tv.getText().toString());
			tv = (TextView)detailViewRL.findViewById(R.id.upperArmValueLblId);
			tv.setText(Integer.toString(resultTrackingItem.upperArm) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestValue)
				longestValue = (int)tv.getPaint().measureText(tv.getText().toString());

			tv = (TextView)detailViewRL.findViewById(R.id.chestLblId);
			tv.setText(Globals.currentActivity.getString(R.string.CHEST_LBL));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestLbl)
				longestLbl = (int)tv.getPaint().measureText(tv.getText().toString());
			tv = (TextView)detailViewRL.findViewById(R.id.chestValueLblId);
			tv.setText(Integer.toString(resultTrackingItem.chest) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestValue)
				longestValue = (int)tv.getPaint().measureText(tv.getText().toString());

			tv = (TextView)detailViewRL.findViewById(R.id.neckLblId);
			tv.setText(Globals.currentActivity.getString(R.string.NECK_LBL));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestLbl)
				longestLbl = (int)tv.getPaint().measureText(tv.getText().toString());
			tv = (TextView)detailViewRL.findViewById(R.id.neckValueLblId);
			tv.setText(Integer.toString(resultTrackingItem.neck) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestValue)
				longestValue = (int)tv.getPaint().measureText(tv.getText().toString());

			tv = (TextView)detailViewRL.findViewById(R.id.thighLblId);
			tv.setText(Globals.currentActivity.getString(R.string.THIGH_LBL));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestLbl)
				longestLbl = (int)tv.getPaint().measureText(tv.getText().toString());
			tv = (TextView)detailViewRL.findViewById(R.id.thighValueLblId);
			tv.setText(Integer.toString(resultTrackingItem.thigh) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
			if ((int)tv.getPaint().measureText(tv.getText().toString()) > longestValue)
				longestValue = (int)tv.getPaint().measureText(tv.getText().toString());

			RelativeLayout rl = (RelativeLayout)detailViewRL.findViewById(R.id.resultTrackingDetailViewInfoRL);
			// The info box width is 20dp + longestLbl + 20dp + longestValue + 20dp; at density 2
			// with a 150 px label and 120 px value that is 40+150+40+120+40 = 390 px, centred
			// horizontally.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Lib.convertDpToPixel(getActivity(), 20) + longestLbl + Lib.convertDpToPixel(getActivity(), 20) + longestValue + Lib.convertDpToPixel(getActivity(), 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl.setLayoutParams(params);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Each value is placed at the same left margin, 20dp + longestLbl + 20dp, so the
			// values line up in a column right of the labels; the first is 30dp from the top and
			// each later one 3dp below the previous value.
			params1.setMargins(Lib.convertDpToPixel(getActivity(), 20) + longestLbl + Lib.convertDpToPixel(getActivity(), 20), Lib.convertDpToPixel(getActivity(), 30), 0, 0);
			tv = (TextView)detailViewRL.findViewById(R.id.weightValueLblId);
			tv.setLayoutParams(params1);
			 
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.setMargins(Lib.convertDpToPixel(getActivity(), 20) + longestLbl + Lib.convertDpToPixel(getActivity(), 20), Lib.convertDpToPixel(getActivity(), 3), 0, 0);
			params2.addRule(RelativeLayout.BELOW, R.id.weightValueLblId);
			tv = (TextView)detailViewRL.findViewById(R.id.waistValueLblId);
			tv.setLayoutParams(params2);
			 
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(Lib.convertDpToPixel(getActivity(), 20) + longestLbl + Lib.convertDpToPixel(getActivity(), 20), Lib.convertDpToPixel(getActivity(), 3), 0, 0);
			params3.addRule(RelativeLayout.BELOW, R.id.waistValueLblId);
			tv = (TextView)detailViewRL.findViewById(R.id.upperArmValueLblId);
			tv.setLayoutParams(params3);

			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params4.setMargins(Lib.convertDpToPixel(getActivity(), 20) + longestLbl + Lib.convertDpToPixel(getActivity(), 20), Lib.convertDpToPixel(getActivity(), 3), 0, 0);
			params4.addRule(RelativeLayout.BELOW, R.id.upperArmValueLblId);
			tv = (TextView)detailViewRL.findViewById(R.id.chestValueLblId);
			tv.setLayoutParams(params4);

			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params5.setMargins(Lib.convertDpToPixel(getActivity(), 20) + longestLbl + Lib.convertDpToPixel(getActivity(), 20), Lib.convertDpToPixel(getActivity(), 3), 0, 0);
			params5.addRule(RelativeLayout.BELOW, R.id.chestValueLblId);
			tv = (TextView)detailViewRL.findViewById(R.id.neckValueLblId);
			tv.setLayoutParams(params5);

			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params6.setMargins(Lib.convertDpToPixel(getActivity(), 20) + longestLbl + Lib.convertDpToPixel(getActivity(), 20), Lib.convertDpToPixel(getActivity(), 3), 0, 0);
			params6.addRule(RelativeLayout.BELOW, R.id.neckValueLblId);
			tv = (TextView)detailViewRL.findViewById(R.id.thighValueLblId);
			tv.setLayoutParams(params6);
	    } 
    	
		detailViewParentRL.addView(detailViewRL);
		if (withAnim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		
			ObjectAnimator animX1 = ObjectAnimator.ofFloat(detailViewRL, "x", displayWidth);
		    animX1.setDuration(0);
		    animX1.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					ObjectAnimator animX2 = ObjectAnimator.ofFloat(detailViewRL, "x", 0);
				    animX2.setDuration(500);
				    animX2.start();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});	      
			animX1.start();
		 }
		
		 // Close removes only the info box from the panel, leaving the photo on screen.
		 Button infoCloseB = (Button)detailViewRL.findViewById(R.id.resultTrackingDetailCloseB);
		 infoCloseB.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
			    RelativeLayout rl = (RelativeLayout)detailViewRL.findViewById(R.id.resultTrackingDetailViewInfoParentRL);
			    detailViewRL.removeView(rl);
			     
				return true;
			}
		 });
		 
		 // The cancel and edit buttons are found through parentView, which works because the panel
		 // has already been added under it.
		 Button cancelBtn = (Button)parentView.findViewById(R.id.resultTrackingDetailButtonMainMenuSubMainList2);
		 cancelBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				viewDetailReadOnlyCancel();
				
				return true;
			}
		 });
		 
		 Button editBtn = (Button)parentView.findViewById(R.id.resultTrackingDetailButtonFooterRight);
		 editBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				viewDetailEdit(resultTrackingItem);
				
				return true;
			}
		 });
	 }
   
    /**
     * Removes the panel recorded in detailViewView; it does not clear the field.
     */
    public void viewDetailReadOnlyCancel() {
		RelativeLayout 	detailViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);

		detailViewParentRL.removeView(detailViewView);
    }

 @Override
    public void onResume() {
    	super.onResume();
    }

	/**
	 * Set by viewDetailEdit: true only when the goal rows are shown, which makes errorsExist
	 * require a goal weight.
	 */
	private boolean mIsGoalViewVisible	= false;

	/**
	 * Validates first, then copies the panel's numbers into currentResultTrackingItem and sends
	 * it; a field that fails to parse leaves that item value unchanged. The add reply in handleMsg
	 * updates the list and closes the panel.
	 */
	public void saveCB() {	
		if (ResultTrackingListView.this.errorsExist()) {
			return;			
		}

		EditText et;

		// Goal
		et = (EditText)ResultTrackingListView.this.parentView.findViewById(R.id.goalWeightBId);
		// The goal field is absent when viewDetailEdit removed its row, so findViewById returns
		// null and the goal is not copied.
		if (et != null) {
			try {
				currentResultTrackingItem.goalWeight = Integer.parseInt(et.getText().toString());
			}
			catch (NumberFormatException e) {
			}
		}

		// Weight
		et = (EditText)ResultTrackingListView.this.parentView.findViewById(R.id.weightBId);
		try {
			String tmp = et.getText().toString();
			currentResultTrackingItem.weight = Integer.parseInt(et.getText().toString());
		} catch (NumberFormatException e) {}

		// Waist
		et = (EditText)ResultTrackingListView.this.parentView.findViewById(R.id.waistBId);
		try {
			currentResultTrackingItem.waist = Integer.parseInt(et.getText().toString());
		} catch (NumberFormatException e) {}

		Lib.ShowProgress(getActivity());
		ResultTrackingAddMessage.send(getActivity(), currentResultTrackingItem);
	}

	/**
	 * Returns true and shows one alert when input is missing. goalWeight counts as 1 (passing)
	 * when the goal rows are hidden or the field is absent, and stays -1 when the text does not
	 * parse, so an empty goal field fails. Weight is checked only after the goal passes, so at
	 * most one alert appears.
	 */
	Boolean errorsExist() {
		Boolean retValue = false;
		EditText et;
		int goalWeight = -1;
		int weight = -1;

	    if (mIsGoalViewVisible) {
			et = (EditText)ResultTrackingListView.this.parentView.findViewById(R.id.goalWeightBId);
			if (et != null) {
				try {
					goalWeight = Integer.parseInt(et.getText().toString());
				}
				catch (NumberFormatException e) {
				}
			}
			else {
				goalWeight = 1;
			}
	    }
	    else {
	    	goalWeight = 1;
	    }
	    
		if (goalWeight <= 0) {
	        retValue = true;
	        String s = getString(R.string.GOAL_WEIGHT_LBL) + " is required.";
	        Lib.ShowSimpleAlertDialog(getActivity(), "Error", s, getString(R.string.OK_LBL));
		}
        else {
			et = (EditText)ResultTrackingListView.this.parentView.findViewById(R.id.weightBId);
			try {
				String tmp = et.getText().toString();
				weight = Integer.parseInt(et.getText().toString());
			} catch (NumberFormatException e) {}
			
			if (weight <= 0) {
		        retValue = true;
		        String s = getString(R.string.WEIGHT_LBL) + " is required.";
		        Lib.ShowSimpleAlertDialog(getActivity(), "Error", s, getString(R.string.OK_LBL));
	        }
        }
        
        return retValue;
	}

	/**
	 * Dispatches a parsed reply. A missing "Status" shows the network error; any status other than
	 * 1 shows the reply's "Text" if present, otherwise the network error; status 1 goes to the
	 * list, add, delete or start-over branch by message type.
	 */
	private void handleMsg(int msgType, JSONObject responseObj) {
		Log.i("TrackingList", responseObj.toString());

		if (responseObj != null) {
			Log.i("TrackingList", "response message: " + responseObj.toString());

			int status;
			String text = null;

			try {
				status = responseObj.getInt("Status");
			}
			catch (JSONException e) {
				Lib.ShowSimpleAlertDialog(getActivity(),
					getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
					getActivity().getString(R.string.NETWORK_ERROR_MSG),
						getActivity().getString(R.string.OK_LBL));
				return;
			}

			try {
				text = responseObj.getString("Text");
			}
			catch (JSONException e) {
			}	

			if (status != 1) {
				String msgStr;
				
				if (text != null)
					msgStr = text;
				else
					msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);

				Lib.ShowSimpleAlertDialog(getActivity(),
					getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
					msgStr,
					getActivity().getString(R.string.OK_LBL));
			} else if (msgType == getActivity().getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingList) {
				// Member data: PhotoLargestSize, NumDays, FlipImage and GoalWeight are each read
				// only when present and not null. The first GoalWeight marks tracking as set up in
				// Globals and in preferences and updates the menu label.
				if ( (!responseObj.isNull("ResultTrackMember"))) {		
					try {
						JSONObject obj = responseObj.getJSONObject("ResultTrackMember");

						if (!obj.isNull("PhotoLargestSize")) {
							photoLargestSize = obj.getInt("PhotoLargestSize");
						}
						
						if (!obj.isNull("NumDays")) {
							goalDaysDuration = obj.getInt("NumDays");
						}

						if (!obj.isNull("FlipImage")) {
							int flipImageInt = obj.getInt("FlipImage");
							flipImage = (flipImageInt>0) ? true : false;
						}
						
						if (!obj.isNull("GoalWeight")) {
							resultTrackingMemberItem.goalWeight = obj.getInt("GoalWeight");
							
							if (!Globals.resultTrackingIsSetup) {
								Globals.resultTrackingIsSetup = true;
								
								if (Globals.progressTrackerTV != null) {
									Globals.progressTrackerTV.setText(getActivity().getString(R.string.RESULTTRACKING2));
								}
								
								SharedPreferences settings = getActivity().getSharedPreferences("Preferences" , Context.MODE_PRIVATE);
						        SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("SharedPreferencesResultTrackingIsSetupStr", Globals.resultTrackingIsSetup);
								editor.commit();
							}
						}
					}
					catch (JSONException e) {
					}
				}

				// Each row of "ResultTracks" is appended to whatever resultTrackingList already
				// holds. The item is added before its fields are read, so a JSONException inside a
				// row leaves a partly filled item in the list.
				JSONArray array = null;
				try {
					array = responseObj.getJSONArray("ResultTracks");
				}
				catch (JSONException e) {
				}	

				if (array != null) {
					for (int i = 0; i < array.length(); i++) {	
						try {
							JSONObject row = array.getJSONObject(i);
							ResultTrackingItem resultTrackingItem = new ResultTrackingItem();

							resultTrackingList.add(resultTrackingItem);

							if (!row.isNull("ResultTrackId")) {
								resultTrackingItem.resultTrackId = row.getInt("ResultTrackId");
							}

							if (!row.isNull("CreateDateTime")) {
								// The server date-time is converted to a local printable string
								// and then parsed into the Calendar that setGoalProgressPercent
								// uses for day counts.
								resultTrackingItem.createDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("CreateDateTime")));
							}

							if (!row.isNull("Weight")) {
								resultTrackingItem.weight = row.getInt("Weight");
							}

							if (!row.isNull("Waist")) {
								resultTrackingItem.waist = row.getInt("Waist");
							}

							if (!row.isNull("UpperArm")) {
								resultTrackingItem.upperArm = row.getInt("UpperArm");
							}

							if (!row.isNull("Chest")) {
								resultTrackingItem.chest = row.getInt("Chest");
							}

							if (!row.isNull("Neck")) {
								resultTrackingItem.neck = row.getInt("Neck");
							}

							if (!row.isNull("Thigh")) {
								resultTrackingItem.thigh = row.getInt("Thigh");
							}

							if (!row.isNull("PhotoUrl")) {
								resultTrackingItem.photoUrl = row.getString("PhotoUrl");
							}

							if (!row.isNull("PhotoThumbnailUrl")) {
								resultTrackingItem.photoThumbnailUrl = row.getString("PhotoThumbnailUrl");
							}
							
							if (!row.isNull("CombinePhotoUrl")) {
								resultTrackingItem.combinePhotoUrl = row.getString("CombinePhotoUrl");
							}
							
						}
						catch (JSONException e) {
						} 
					}

					ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();

					// The adapter is created on the first list reply, after the list has been
					// filled; later replies only tell it the data changed.
					if (adapter == null) {
						adapter = new ResultTrackingListAdapter(this);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					else {
						adapter.notifyDataSetChanged();
					}
					
					// Recomputed after every list change so the day and weight bars match the
					// newest and oldest entries.
					setGoalProgressPercent();
					
					// if empty, immediately pop up the edit view
					if (resultTrackingList.size() == 0) {
						viewDetailEdit(null);
					}
				}
			} else if (msgType == getActivity().getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingAdd) {
				// Add reply: the returned entry updates the item with the same ResultTrackId, or
				// is inserted at index 0 as the newest entry when no item matches, then the edit
				// panel slides out and the local photo file is deleted.
				JSONObject resultTrack = null;
				try {
					if (responseObj.getJSONObject("ResultTrack") != null) {
						resultTrack = responseObj.getJSONObject("ResultTrack");
					}
				}
				catch (JSONException e) {
				}
				
				if (resultTrack != null) {
					ResultTrackingItem resultTrackingItem = null;
					try {
						if (!resultTrack.isNull("ResultTrackId")) {
							int resultTrackId = resultTrack.getInt("ResultTrackId");
							boolean found = false;
							
							for (ResultTrackingItem r : resultTrackingList) {
								if (r.resultTrackId == resultTrackId) {
									resultTrackingItem = r;
									found = true;
									break;
								}
							}
							
							if (!found) {
								resultTrackingItem = new ResultTrackingItem();
								resultTrackingItem.resultTrackId = resultTrackId;
								resultTrackingList.add(0, resultTrackingItem);
							}
						}
						
						if (!resultTrack.isNull("CreateDateTime")) {
							resultTrackingItem.createDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(resultTrack.getString("CreateDateTime")));
						}

						if (!resultTrack.isNull("Weight")) {
							resultTrackingItem.weight = resultTrack.getInt("Weight");
						}

						if (!resultTrack.isNull("Waist")) {
							resultTrackingItem.waist = resultTrack.getInt("Waist");
						}

						if (!resultTrack.isNull("UpperArm")) {
							resultTrackingItem.upperArm = resultTrack.getInt("UpperArm");
						}

						if (!resultTrack.isNull("Chest")) {
							resultTrackingItem.chest = resultTrack.getInt("Chest");
						}

						if (!resultTrack.isNull("Neck")) {
							resultTrackingItem.neck = resultTrack.getInt("Neck");
						}

						if (!resultTrack.isNull("Thigh")) {
							resultTrackingItem.thigh = resultTrack.getInt("Thigh");
						}

						if (!resultTrack.isNull("PhotoUrl")) {
							resultTrackingItem.photoUrl = resultTrack.getString("PhotoUrl");
						}

						if (!resultTrack.isNull("PhotoThumbnailUrl")) {
							resultTrackingItem.photoThumbnailUrl = resultTrack.getString("PhotoThumbnailUrl");
						}

						if (!resultTrack.isNull("CombinePhotoUrl")) {
							resultTrackingItem.combinePhotoUrl = resultTrack.getString("CombinePhotoUrl");
						}
						
						if (!resultTrack.isNull("GoalWeight")) {
							resultTrackingMemberItem.goalWeight = resultTrack.getInt("GoalWeight");
							
							if (!Globals.resultTrackingIsSetup) {
								Globals.resultTrackingIsSetup = true;
								
								if (Globals.progressTrackerTV != null) {
									Globals.progressTrackerTV.setText(getActivity().getString(R.string.RESULTTRACKING2));
								}
								
								SharedPreferences settings = getActivity().getSharedPreferences("Preferences" , Context.MODE_PRIVATE);
						        SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("SharedPreferencesResultTrackingIsSetupStr", Globals.resultTrackingIsSetup);
								editor.commit();
							}
						}
					}
					catch (JSONException e) {
					} 

					// The adapter is assumed to exist here, since it is created by the list reply
					// that precedes any add.
					ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
					adapter.notifyDataSetChanged();
					setGoalProgressPercent();
									
					// Slide the edit view off to the right
					RelativeLayout 	detailEditViewParentRL = (RelativeLayout) ResultTrackingListView.this.parentView.findViewById(R.id.resulttrackingsubmainRL);
					RelativeLayout   detailEditViewRL = (RelativeLayout)detailEditViewParentRL.findViewById(R.id.resultTrackingDetailEditViewSubMainList2RL);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						int displayWidth;
				    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
				    	displayWidth = Lib.getWidth(display);
				    	

						ObjectAnimator animX = ObjectAnimator.ofFloat(detailEditViewRL, "x", displayWidth);
						animX.setDuration(500);
						animX.addListener(new Animator.AnimatorListener() {
							Fragment newFragment = new ResultTrackingListView();
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								// Clearing detailEditView after removal returns onBackPressed to
								// its leave-the-screen path.
								detailEditViewParentRL.removeView(detailEditView);
								ResultTrackingListView.this.detailEditView = null;
								detailEditViewParentRL.removeView(detailEditViewRL);
								deleteCurrentPhotoFile();
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								detailEditViewParentRL.removeView(detailEditView);
								ResultTrackingListView.this.detailEditView = null;
								detailEditViewParentRL.removeView(detailEditViewRL);
								deleteCurrentPhotoFile();
							}
						});	      
						animX.start();
					}
					else {
						detailEditViewParentRL.removeView(detailEditView);
						ResultTrackingListView.this.detailEditView = null;
						detailEditViewParentRL.removeView(detailEditViewRL);
						deleteCurrentPhotoFile();
					}
				}
			} else if (msgType == getActivity().getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingDel) {
				// Refresh list after delete
				ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
				adapter.notifyDataSetChanged();	
				setGoalProgressPercent();
			} else if (msgType == getActivity().getResources().getInteger(R.integer.ALTERNATE_MSG_TYPE_ADD) + Constants.MsgTypeResultTrackingStartOver) {
				// Slide the edit view off to the right
				RelativeLayout 	detailEditViewParentRL = (RelativeLayout) ResultTrackingListView.this.parentView.findViewById(R.id.resulttrackingsubmainRL);
				
				RelativeLayout 	detailEditViewRL = (RelativeLayout)detailEditViewParentRL.findViewById(R.id.resultTrackingDetailEditViewSubMainList2RL);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    	int displayWidth;
			    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
			    	displayWidth = Lib.getWidth(display);

					ObjectAnimator animX = ObjectAnimator.ofFloat(detailEditViewRL, "x", displayWidth);
					animX.setDuration(500);
					animX.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							detailEditViewParentRL.removeView(detailEditViewRL);
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							detailEditViewParentRL.removeView(detailEditViewRL);
						}
					});	      
					animX.start();
				}
				else {
					detailEditViewParentRL.removeView(detailEditViewRL);
				}
				
				resultTrackingList.clear();
				ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
				adapter.notifyDataSetChanged();	
				setGoalProgressPercent();
				
				viewDetailEdit(null);
			}
		}		
	}

	/**
	 * Updates both progress bars from resultTrackingList: the day bar counts days since the oldest
	 * entry within goalDaysDuration, and the weight bar shows how far the newest weight has moved
	 * from the first weight toward the goal. It also fills the summary labels and the share
	 * button.
	 */
	public void setGoalProgressPercent() {
		 TextView dateProgressTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalDateProgressTV);
		 TextView dateProgressMinTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalDateProgressMinTV);
		 TextView dateProgressMaxTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalDateProgressMaxTV);
		 TextView dateProgressCurrentTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalDateProgressCurrentTV);
		 
		 TextView weightProgressTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalWeightProgressTV);
		 TextView weightProgressMinTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalWeightProgressMinTV);
		 TextView weightProgressMaxTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalWeightProgressMaxTV);
		 TextView weightProgressCurrentTV = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.goalWeightProgressCurrentTV);

		 ProgressBar dateProgressPB = (ProgressBar)ResultTrackingListView.this.parentView.findViewById(R.id.goalDatePB);
		 ProgressBar weightProgressPB = (ProgressBar)ResultTrackingListView.this.parentView.findViewById(R.id.goalWeightPB);
		 
		 TextView tvCurrentWeight = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.tv_current_weight);
		 TextView tvUpdateTime = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.tv_update_time);
		 TextView tvGoalWeight = (TextView)ResultTrackingListView.this.parentView.findViewById(R.id.tv_goal_weight);
		 Button btnShare = (Button)ResultTrackingListView.this.parentView.findViewById(R.id.btn_share);
		 
		 // The day bar runs from 1 to goalDaysDuration, stored as max goalDaysDuration-1 with
		 // progress days-1; with a 30-day goal on day 10 the bar is at 9 of 29. With
		 // goalDaysDuration 0 the max becomes -1.
		 dateProgressMinTV.setText("1");
		 dateProgressMaxTV.setText(Integer.toString(goalDaysDuration));
		 dateProgressPB.setMax(goalDaysDuration-1);

		 if (resultTrackingList.size() > 0) {
			 ResultTrackingItem oldestResultTrackingItem = resultTrackingList.get(resultTrackingList.size()-1);		 
			 if (oldestResultTrackingItem != null) {
				 Calendar oldestDate = oldestResultTrackingItem.createDate;
				 
				 // The day count includes the first day: an entry created today gives days = 1.
				 int days = Lib.daysBetween(oldestDate.getTime(), Calendar.getInstance().getTime()) + 1;
				 
				 String str = getString(R.string.DAY_PROGRESS_FORMAT_STR);
				 str = str.replaceFirst("%%d", String.valueOf(days));
				 str = str.replaceFirst("%%d", String.valueOf(goalDaysDuration));
				 
				 dateProgressTV.setText(str);
				 dateProgressPB.setProgress(days-1);

		
				 dateProgressCurrentTV.setText(Integer.toString(days));
				 int width = dateProgressPB.getWidth();
				 // Label x is days/(goalDaysDuration-1) of the bar width plus 10dp; with 10 days,
				 // a 30-day goal and a 580 px bar that is 200 px plus 20 px at density 2. When
				 // goalDaysDuration is 1 the float division by zero gives Infinity, which the int
				 // cast turns into Integer.MAX_VALUE.
				 int xPos = (int)(((float)days)/(goalDaysDuration-1) * width + Lib.convertDpToPixel(getActivity(), 10));
				 
					// Past 75% of the goal period the label is moved to the left of its point by
					// 5dp plus its text width so it stays inside the bar; otherwise it sits 5dp to
					// the right.
					if (days > (float)goalDaysDuration*0.75) {
						int textWidth = (int)dateProgressCurrentTV.getPaint().measureText(dateProgressCurrentTV.getText().toString());
						xPos -= Lib.convertDpToPixel(getActivity(), 5) + textWidth;
					}
					else {
						xPos += Lib.convertDpToPixel(getActivity(), 5);
					}
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.setMargins(xPos, 0, 0, Lib.convertDpToPixel(getActivity(), 84));
							
					dateProgressCurrentTV.setLayoutParams(params);

				 weightProgressMinTV.setText(Integer.toString(oldestResultTrackingItem.weight));

				 ResultTrackingItem newestResultTrackingItem = resultTrackingList.get(0);
				 if (newestResultTrackingItem != null) {
					 	int currentWeight = newestResultTrackingItem.weight;
					 	int firstWeight = oldestResultTrackingItem.weight;
					 	// Negative when weight has gone down; for example a newest weight of 180
					 	// after a first weight of 200 gives -20.
					 	int weightDelta = currentWeight - firstWeight;
	
					 	// Only the first "%%d" is replaced, by the weight change, and the first
					 	// "%%@" by the abbreviated weight unit.
					 	String s = getString(R.string.WEIGHT_PROGRESS_FORMAT_STR);
					 	s = s.replaceFirst("%%d", Integer.toString(weightDelta));
					 	s = s.replaceFirst("%%@", getString(mWeightAbbrUnitStringId));
					 	weightProgressTV.setText(s);
					 	tvCurrentWeight.setText(currentWeight+"");
					 	tvGoalWeight.setText(resultTrackingMemberItem.goalWeight+"");
					 	
					 	// The last-update date is always formatted with US month names, for
					 	// example "March 05, 2021" style, whatever the tracking language.
					 	SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US); 		
						tvUpdateTime.setText(dateFormat.format(newestResultTrackingItem.createDate.getTime()));
						
						//Share
						btnShare.setOnClickListener(new OnOneClickListener() {
							@Override
							public void onOneClick(View v) {
								ResultTrackingItem firstResultTrackingItem = resultTrackingList.get(resultTrackingList.size()-1);
								// Photo URLs are compared by value. When the oldest entry has
								// a photo and the two URLs differ, the user picks between
								// the latest photo with the local capture path, the combined photo
								// URL, or nothing. Otherwise only the latest photo URL is shared.
								if (firstResultTrackingItem.photoUrl!=null && !firstResultTrackingItem.photoUrl.equals(newestResultTrackingItem.photoUrl)){
									Lib.ShowAlertDialog(getActivity(), "", getString(R.string.SHARE_COMBINE_PHOTO_MSG), getString(R.string.SHARE_COMBINE_CHOICE1), getString(R.string.SHARE_COMBINE_CHOICE2), getString(R.string.SHARE_COMBINE_CHOICE3),
											new OnOneClickListener() {
												@Override
												public void onOneClick(View v) {
													ShareUtil.shareToFacebook(getActivity(), newestResultTrackingItem.photoUrl, Globals.sWeightCurrentPhotoPath);
													Dialog dialog = (Dialog)v.getTag();
													dialog.cancel();
												}
											},
											new OnOneClickListener() {
												@Override
												public void onOneClick(View v) {
													ShareUtil.shareToFacebook(getActivity(), newestResultTrackingItem.combinePhotoUrl, null);
													Dialog dialog = (Dialog)v.getTag();
													dialog.cancel();
												}
											},
											new OnOneClickListener() {
												@Override
												public void onOneClick(View v) {
													Dialog dialog = (Dialog)v.getTag();
													dialog.cancel();
												}
											}
											);
									
		  							
								}else{
									ShareUtil.shareToFacebook(getActivity(), newestResultTrackingItem.photoUrl, null);
								}
								
							}
						});

					 	// The weight bar's range is the distance from the first weight to the
					 	// goal; with first 200 and goal 170 the max is 30, and a current 180 gives
					 	// progress 20. The current label shows firstWeight - progress, which is
					 	// the current weight.
					 	int progressMax = firstWeight - resultTrackingMemberItem.goalWeight;
					 	weightProgressPB.setMax(progressMax);
					 	weightProgressMaxTV.setText(Integer.toString(resultTrackingMemberItem.goalWeight));

					 	int currentProgress = firstWeight-currentWeight;
					 	weightProgressPB.setProgress(currentProgress);
					 	weightProgressCurrentTV.setText(Integer.toString(firstWeight-currentProgress));
					 	width = weightProgressPB.getWidth();
						// With progress 20 of 30 the label sits at two thirds of the width plus
						// 10dp. If progressMax is 0 the float division yields Infinity, or NaN
						// when progress is also 0, which the int cast turns into Integer.MAX_VALUE
						// or 0.
						xPos = (int)(((float)currentProgress)/progressMax * width + Lib.convertDpToPixel(getActivity(), 10));

					 	// Above 75% of the range the label switches to the app's default colour
					 	// and moves left of its point by 5dp plus its width; otherwise it uses the
					 	// button colour and sits 5dp to the right.
					 	if (currentProgress > (float)progressMax*0.75) {
					 		weightProgressCurrentTV.setTextColor(getActivity().getResources().getColor(R.color.appDefaultColor));
							int textWidth = (int)weightProgressCurrentTV.getPaint().measureText(weightProgressCurrentTV.getText().toString());
							xPos -= Lib.convertDpToPixel(getActivity(), 5) + textWidth;
					 	}
					 	else {
					 		weightProgressCurrentTV.setTextColor(getActivity().getResources().getColor(R.color.btnColor));
							xPos += Lib.convertDpToPixel(getActivity(), 5);
					 	}

					 	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params1.setMargins(xPos, 0, 0, Lib.convertDpToPixel(getActivity(), 14));
								
						weightProgressCurrentTV.setLayoutParams(params1);
				}
			}
		}
		else {
			// With no entries the share button's listener is cleared, so a tap does nothing.
			btnShare.setOnClickListener(null);
		}
	}
	
	/**
	 * Each click stores the new flip setting in preferences and Globals.sFlipPhoto, then reruns
	 * the preview task, which also re-encodes the upload image with the new orientation.
	 */
	private void handleCheckFlip() {
		mCheckFlip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getActivity().getSharedPreferences("Preferences" , Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				if (((CheckBox)v).isChecked()){
					editor.putBoolean("SharedPreferenceFlipPhoto", true);
					Globals.sFlipPhoto = true;
				}else{
					editor.putBoolean("SharedPreferenceFlipPhoto", false);
					Globals.sFlipPhoto = false;
				}
				
				editor.commit();
			
				BitmapThumbWorkerTask task = new BitmapThumbWorkerTask();
				task.execute();
			}
		});
	}
	
	/**
	 * Encodes the captured photo for upload. The constructor runs on the calling thread and marks
	 * the state STARTED before any background work; doInBackground decodes within
	 * photoLargestSize, rotates landscape images, compresses to PNG and stores the Base64 text
	 * with state READY, or NOT_STARTED when encoding yields nothing.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Void> {        
        public BitmapWorkerTask() {
		   	 	currentResultTrackingItem.base64State = ResultTrackingItem.Base64StateType.STARTED;
        }

		@Override
    	protected Void doInBackground(Integer... params) {
        	// With photoLargestSize still -1 (no list reply yet), that -1 is passed as both size
        	// bounds.
        	Bitmap bitmap = Lib.decodeSampledBitmapFromFile(getActivity(), Globals.sWeightCurrentPhotoPath, photoLargestSize, photoLargestSize);
        	
        	if (bitmap != null) {
        		//  check if landscape and rotate if necessary
        		if (bitmap.getWidth() > bitmap.getHeight()) {
        			Matrix matrix = new Matrix();
        			matrix.postRotate(90);
        			
        			if (Globals.sFlipPhoto){
        				matrix.postRotate(180);
        			}
        			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        		}
        		
	        	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        	// PNG is lossless, so the quality value 100 has no effect on the output.
	        	bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        	
	        	System.gc();
	        	
	        	byte[] byteArray = stream.toByteArray();
	
	        	System.gc();
	        	
	        	String base64String = null;
	        	try {
	        		base64String = Lib.EncodeBase64(byteArray, 0, byteArray.length); 
	        	}
	        	catch (Exception ex) {
	        	}
	        	
	        	// When decoding returns null, this block is skipped and the state stays STARTED.
	        	if (base64String != null) {
	        		currentResultTrackingItem.base64Photo = base64String;
	        		currentResultTrackingItem.base64State = ResultTrackingItem.Base64StateType.READY;
	        	}
	        	else {
	        		currentResultTrackingItem.base64State = ResultTrackingItem.Base64StateType.NOT_STARTED;
	        	}
        	}
	        
		    return null;
    	}
    }
	
	/**
	 * Builds the 75 by 100 preview of the captured photo with the same rotation rules as
	 * BitmapWorkerTask, shows it in the edit panel, and then starts the full-size encoding task.
	 */
	class BitmapThumbWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		public BitmapThumbWorkerTask(){
			
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			
			String sWeightCurrentPhotoPath = Globals.sWeightCurrentPhotoPath;
			Bitmap bitmap = Lib.decodeSampledBitmapFromFile(getActivity(), Globals.sWeightCurrentPhotoPath, 75, 100);
			

			
			if (bitmap != null) {
        		//  check if landscape and rotate if necessary
        		if (bitmap.getWidth() > bitmap.getHeight()) {
        			Matrix matrix = new Matrix();
        			matrix.postRotate(90);
        			if (Globals.sFlipPhoto){
        				matrix.postRotate(180);
        			}
        			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        		}

        	}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
			if (bitmap != null) {
				
				// The edit panel is looked up by id on the UI thread after decoding, so an edit
				// panel must still be attached.
				RelativeLayout detailEditViewParentRL = (RelativeLayout)parentView.findViewById(R.id.resulttrackingsubmainRL);
				RelativeLayout detailEditViewRL = (RelativeLayout)detailEditViewParentRL.findViewById(R.id.resultTrackingDetailEditViewSubMainList2RL);
				
				 final ImageView iv = (ImageView) detailEditViewRL.findViewById(R.id.resultTrackingEditPhotoIV);
	
				 iv.setImageBitmap(bitmap);
		    	 System.gc();
			}
			// Started even when the preview bitmap is null, so each preview pass is followed by a
			// new encoding pass.
			BitmapWorkerTask task = new BitmapWorkerTask();
    		task.execute();
		}
		
	}
	
}
