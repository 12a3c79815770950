/*
 * Shows one event either as a read-only detail screen or as an editable form for creating or
 * changing it, and sends the user's edits and attendance choices to the server as messages.
 * onCreateView reads the arguments bundle, inflates the view or edit layout, wires the spinners,
 * buttons and a keyboard-watching layout listener, and then calls initView. initView fills, locks
 * or unlocks the fields from eventItemArg and can be rerun to redraw after that item changes.
 * Button presses lead to sendNewEvent, modifyEvent, attendEvent or cancelAttendEvent, and the
 * replies come back as local broadcasts that the three receivers turn into handleMsg calls,
 * progress dialogs or error alerts. handleMsg copies the server's event fields into eventItemArg
 * and reruns initView, and onDestroyView removes the receivers and the layout listener that
 * onCreateView added.
 */
package com.pridalor.pearlpowermobile.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateTimeSlider;
import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.EventItem;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.StringSerializable;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.EventAttendMessage;
import com.pridalor.pearlpowermobile.model.message.EventMessage;
import com.pridalor.pearlpowermobile.model.message.EventModifyMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * parentView, setHelpButton, backBtnCB and pendingPop are used below but not declared in this
 * class, so they come from ExtFragment or its supertypes.
 */
public class EventView extends ExtFragment {
    /**
     * The event being shown or edited, or null for a new event. sendNewEvent replaces it with a
     * fresh item, handleMsg overwrites its fields from server replies, and initView redraws the
     * screen from whatever it holds at the time.
     */
    EventItem eventItemArg;

    /**
     * Static, so all EventView instances share this list, and each onCreateView that has arguments
     * replaces it. Entry i is the label shown at position i of the category spinner.
     */
    public static List<String> eventCategories = new ArrayList<String>();
    /**
     * Index-aligned with eventCategories: entry i says whether choosing category i hides the
     * public, global and audience rows. The two lists must have the same length, or the category
     * listener's get(position) throws.
     */
    public static List<Boolean> eventCategoriesHideRows = new ArrayList<Boolean>();

    EditText searchET;
    /**
     * Server id of the event, or -1 for a new one. sendNewEvent receives it and chooses
     * EventMessage for -1 and EventModifyMessage for any other id.
     */
    int currentEventId = -1;

    /**
     * Set by sendNewEvent after a save is sent. In the new-event reply, true makes the form close
     * once the server confirms, unless the reply carries Members and the user is asked about
     * invitations instead.
     */
    boolean closeOnMsgRcv;

    /**
     * The four tags are stored on the save button and pick its action on touch-up. setTag boxes
     * each int to an Integer, and Integer.equals compares values, so
     * view.getTag().equals(saveBtnTag) matches a tag set from the same constant.
     */
    final int saveBtnTag = 1;
    final int editBtnTag = 2;
    final int attendBtnTag = 3;
    final int cancelAttendBtnTag = 4;

    /**
     * True shows the detail layout, false the edit layout. It starts true in onCreateView and
     * stays true when no arguments arrive.
     */
    boolean readOnly;
    /**
     * Event id used when attending, cancelling or opening the invitee screen. initView sets it
     * from eventItemArg, or to -1 for a new event, so handlers read it at click time rather than
     * when they are created.
     */
    int currentEditEventId = -1;

    /**
     * keyboardIsOpen and prevKeyboardHeight let the layout listener act only when the keyboard
     * opens, closes or changes height, not on every layout pass.
     */
    boolean keyboardIsOpen = false;
    int prevKeyboardHeight = 0;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Edit-mode fields in the order the keyboard toolbar's Next button walks them. Built only in
     * initView's edit branch, so it stays null on the detail screen.
     */
    List<EditText> fields;
    /**
     * Last field that gained focus, kept by the focus listeners set in initView. The toolbar's
     * Next and Close handlers use it to know where the user is.
     */
    EditText fieldInFocus;
    /**
     * Date handed in by the caller. A new event's default date is derived from it with
     * Lib.addHour, or from the current time when it is null.
     */
    Calendar selectedDate = null;

    private EditText mEtCity;
    private EditText mEtStreet;
    private Spinner mSpCountry;
    private TextView mTvCountry;
    private Spinner mSpState;
    private TextView mTvState;
    /**
     * Keys of the chosen country's state map. The state spinner lists them in this order, and edit
     * mode looks up the event's stored state by its index here.
     */
    private String[] mStates;
    private ArrayAdapter<String> mStateAdapter;

    static List<Integer> inviteesToInvite = new ArrayList<Integer>();

    /**
     * languages and defaultLanguage are only passed on to SendView; languages being null means
     * neither is put in that bundle.
     */
    ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    HashMap<StringSerializable, StringSerializable> defaultLanguage;
    /**
     * Passed on to SendView under memberTemplateViewRemindersEnabled. modifyEvent does not forward
     * it, so an edit screen opened from the detail screen starts with false.
     */
    boolean remindersEnabled;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.vieweventview, container, false);
        
        // Fields are reset here because onCreateView can run again on the same fragment instance,
        // and values from the last view must not leak into the new one.
        closeOnMsgRcv = false;
        keyboardIsOpen = false;
        remindersEnabled = false;
        readOnly = true;
        prevKeyboardHeight = 0;
        languages = null;
        defaultLanguage = null;

        // Key names must match those written by modifyEvent and by the callers that open this
        // screen. Without arguments the defaults above stay: read-only, no item, and the static
        // category lists left as they were.
        Bundle b = getArguments();
        if (b != null) {
            eventItemArg = (EventItem)b.getSerializable("EventItem");
            readOnly = b.getBoolean("EventItemReadOnly");
            // Arrays.asList returns a fixed-size list backed by the bundle's array, which is
            // enough because the list is only read here.
            eventCategories = Arrays.asList(b.getStringArray("EventCategories"));
            // The bundle holds a primitive boolean[], while the field is a List<Boolean>; Lib
            // converts between the two, and modifyEvent converts back when building the next
            // bundle.
            eventCategoriesHideRows = Lib.convertbooleanArraytoBooleanArray(b.getBooleanArray("EventCategoriesHideRows"));
            selectedDate = (Calendar)b.getSerializable("SelectedDate");
            remindersEnabled = b.getBoolean("memberTemplateViewRemindersEnabled");
            languages = (ArrayList<HashMap<StringSerializable,StringSerializable>>)b.getSerializable("Languages");
            defaultLanguage = (HashMap<StringSerializable,StringSerializable>)b.getSerializable("DefaultLanguage");
        }

        // The analytics label tells three cases apart: detail when read-only, new when editable
        // with no item, and modify when editable with an item.
        if (readOnly) {
            Globals.currentActivity.analyticLog("EVE detail");

        }
        else {
            if (eventItemArg == null) {
                Globals.currentActivity.analyticLog("EVE new");
            }
            else {
                Globals.currentActivity.analyticLog("EVE modify");
            }
        }
        View header1 = parentView.findViewById(R.id.eventheader);
        RelativeLayout header2 = (RelativeLayout) parentView.findViewById(R.id.eventsubMainListView2FooterRL);
        RelativeLayout header3 = (RelativeLayout) parentView.findViewById(R.id.eventsubmain2RL);
        // A boolean resource decides whether the toolbars use the image background, so the choice
        // can vary by resource configuration rather than in code.
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
            header3.setBackgroundResource(R.drawable.toolbar);
        }

        RelativeLayout subMainRL = (RelativeLayout)parentView.findViewById(R.id.eventsubmainBodyRL);
        
        // Removes a detail layout left in the body from an earlier view so a re-created screen
        // does not stack two copies. Only the detail layout's id is checked here.
        RelativeLayout rlPrevious = (RelativeLayout) subMainRL.findViewById(R.id.eventViewViewRL);
        if (rlPrevious != null) {
            subMainRL.removeView(rlPrevious);
        }

        RelativeLayout rl;
        View eventSendViewNonFinal;
        // Detail mode inflates viewevent_view and edit mode viewevent_edit. The lookups below run
        // for either layout, so both must define the city, street, country, state, category, help,
        // back and save ids.
        if (readOnly) {
            eventSendViewNonFinal = inflater.inflate(R.layout.viewevent_view, null);
            rl = (RelativeLayout) eventSendViewNonFinal.findViewById(R.id.eventViewViewRL);
        }
        else {
            eventSendViewNonFinal = inflater.inflate(R.layout.viewevent_edit, null);
            rl = (RelativeLayout) eventSendViewNonFinal.findViewById(R.id.eventViewEditRL);
        }
        // Final copy so the anonymous listeners below can capture the inflated layout.
        final View eventSendView = eventSendViewNonFinal;

        mEtCity = (EditText)eventSendView.findViewById(R.id.cityTEId);
        mEtStreet = (EditText)eventSendView.findViewById(R.id.streetTEId);
        mSpCountry = (Spinner)eventSendView.findViewById(R.id.countrySId);
        mSpState = (Spinner)eventSendView.findViewById(R.id.stateSId);
        mTvState = (TextView)eventSendView.findViewById(R.id.state_tv);
        mTvCountry = (TextView)eventSendView.findViewById(R.id.country_tv);

        subMainRL.addView(eventSendView);

        // Order matters: setupLocationStrigs fills the country tables and sets mStates to the USA
        // keys, and only then does setupStateAdapterData build an adapter from mStates; reversed,
        // the first adapter would be built from a null or stale mStates.
        setupLocationStrigs();
        setupStateAdapterData();
        mSpState.setAdapter(mStateAdapter);

        final Button buttonTouchHelp = (Button) eventSendView.findViewById(R.id.ButtonTouchHelp);
        ImageView buttonHelp = (ImageView) eventSendView.findViewById(R.id.ButtonHelp);
        if (readOnly) {
            // The same help id goes on the touch target and the icon, and it differs between the
            // detail and edit screens, so help shows the page for the current mode.
            buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_EVENT_VIEW));
            buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_EVENT_VIEW));
        }
        else {
            buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_EVENT_EDIT));
            buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_EVENT_EDIT));
        }
        setHelpButton(eventSendView);

        final Button backBtn = (Button) eventSendView.findViewById(R.id.eventSendButtonEventSendCancel);
        // Touch-down swaps in the pressed background; touch-up restores the normal one and leaves
        // the screen through backBtnCB. Returning true keeps the following events of the gesture
        // coming to this listener.
        backBtn.setOnTouchListener(new OnOneTouchListener() {

            @Override
            public boolean onOneTouchDown(View view, MotionEvent arg1)
            {
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }
            @Override
            public boolean onOneTouchUp(View view, MotionEvent arg1)
            {
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                backBtnCB();
                return true;
            }
        });

        // Keyboard toolbar buttons found from the whole parentView; initView wires the same ids
        // again in edit mode. The null checks let a layout without them still load.
        Button b2 = (Button)parentView.findViewById(R.id.eventkeyboardToolbarRightEntryB);
        if (b2 != null) {
            b2.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    keyboardToolbarEntryNextCB(v);
                }
            });
        }

        Button b3 = (Button)parentView.findViewById(R.id.eventSendkeyboardToolbarLeftEntryB);
        if (b3 != null) {
            b3.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    keyboardToolbarEntryCloseCB(v);
                }
            });
        }

        // Category labels are added in eventCategories order, so spinner position i and
        // eventCategoriesHideRows entry i refer to the same category.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String s : eventCategories) {
            adapter.add(s);
        }
        Spinner s = (Spinner)eventSendView.findViewById(R.id.categorySId);
        s.setAdapter(adapter);
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                TableRow publicTR = (TableRow)eventSendView.findViewById(R.id.eventPublicTR);
                TableRow globalTR = (TableRow)eventSendView.findViewById(R.id.eventGlobalTR);
                TableRow audienceTR = (TableRow)eventSendView.findViewById(R.id.eventAudienceTR);
                // The selected position indexes the hide-rows list. For example, choosing position
                // 2 when entry 2 is true sets the public, global and audience rows to GONE, so
                // they take no space; choosing an entry that is false shows all three again.
                if (eventCategoriesHideRows.get(position)) {
                    publicTR.setVisibility(View.GONE);
                    globalTR.setVisibility(View.GONE);
                    audienceTR.setVisibility(View.GONE);
                }
                else {
                    publicTR.setVisibility(View.VISIBLE);
                    globalTR.setVisibility(View.VISIBLE);
                    audienceTR.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Country labels come from Globals.sCountries, which setupLocationStrigs filled just
        // above; the state listener below depends on their order.
        for (String country : Globals.sCountries) {
            countryAdapter.add(country);
        }
        mSpCountry.setAdapter(countryAdapter);
        mSpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The state table is chosen by spinner position, so positions 0 to 3 must stay in
                // step with the order of Globals.sCountries. Any other position falls back to the
                // USA table.
                switch(position) {
                    case 0:
                        // United States
                        mStates = Globals.sUSAStates.keySet().toArray(new String[0]);
                        break;
                    case 1:
                        // Canada
                        mStates = Globals.sCanadaStates.keySet().toArray(new String[0]);
                        break;
                    case 2:
                        // Jamaica
                        mStates = Globals.sJamaicaStates.keySet().toArray(new String[0]);
                        break;
                    case 3:
                        // Mexico
                        mStates = Globals.sMexicoStates.keySet().toArray(new String[0]);
                        break;
                    default:
                        mStates = Globals.sUSAStates.keySet().toArray(new String[0]);
                        break;
                }
                // A new adapter is built and attached each time the country changes, which also
                // resets the state spinner to its first entry.
                setupStateAdapterData();
                mSpState.setAdapter(mStateAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs after the category and country adapters are attached, since initView selects
        // positions in those spinners and a selection needs the adapter's entries.
        initView();

        final Button saveBtn = (Button) eventSendView.findViewById(R.id.eventSendButtonSave);
        saveBtn.setOnTouchListener(new OnOneTouchListener() {

            @Override
            public boolean onOneTouchDown(View view, MotionEvent arg1)
            {
                saveBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }
            @Override
            public boolean onOneTouchUp(View view, MotionEvent arg1)
            {
                saveBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                // One button serves four actions, chosen by the tag initView last stored on it:
                // save a new or edited event, open the edit form, attend, or cancel attending.
                if (view.getTag().equals(saveBtnTag)) {
                    sendNewEvent(currentEventId);
                }
                else if (view.getTag().equals(editBtnTag)) {
                    modifyEvent();
                }
                else if (view.getTag().equals(attendBtnTag)) {
                    attendEvent();
                }
                else if (view.getTag().equals(cancelAttendBtnTag)) {
                    cancelAttendEvent();
                }
                return true;
            }
        });

        final View activityRootView = parentView.findViewById(R.id.eventViewSubMainList2RL);
        // Soft keyboard state is inferred from layout changes: the keyboard's height is taken as
        // the root view's height minus the bottom of the visible window frame.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Rect visibleView = new Rect();
                    activityRootView.getWindowVisibleDisplayFrame(visibleView);
                    final int heightOrig = activityRootView.getRootView().getHeight();

                    // Example: with a root height of 1920 and a visible frame ending at 1100,
                    // keyboardHeight is 820, which counts as open; a frame ending at 1900 gives
                    // 20, which counts as closed.
                    final int keyboardHeight = heightOrig - visibleView.bottom;

                    // More than 50 pixels filters out small differences between root and visible
                    // frame, and staying below heightOrig rules out a visible frame with no
                    // height. The inner check redraws only when the keyboard newly opens or its
                    // height changes.
                    if (keyboardHeight > 50 && keyboardHeight < heightOrig) {
                        // Keyboard is open
                        if (!keyboardIsOpen || prevKeyboardHeight != keyboardHeight) {
                            // Try to find the view to update
                            RelativeLayout parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewEditRL);
                            if (parentRL == null) {
                                parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewViewRL);
                            }
                            // The entry toolbar sits inside whichever mode layout is present, so
                            // it is looked up under the edit layout first and the detail layout
                            // second, with null checks for layouts that lack it.
                            RelativeLayout rl2 = null;
                            if (parentRL != null) {
                                rl2 = (RelativeLayout)parentRL.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
                            }
                            if (rl2 != null) {
                                rl2.setVisibility(RelativeLayout.VISIBLE);
                            }
                            RelativeLayout rl3 = (RelativeLayout) parentView.findViewById(R.id.eventkeyboardToolbarSearchRL);
                            if (rl3 != null) {
                                rl3.setVisibility(View.VISIBLE);
                            }

                            // Recording the state and height stops the next layout pass with the
                            // same keyboard from repeating the work.
                            keyboardIsOpen = true;
                            prevKeyboardHeight = keyboardHeight;
                        }
                    }
                    else if (keyboardIsOpen) {
                        // Keyboard is closed
                        RelativeLayout parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewEditRL);
                        // This closed branch runs only when the keyboard was last seen open, so
                        // ordinary layout passes with the keyboard closed do nothing.
                        if (parentRL == null) {
                            parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewViewRL);
                        }
                        RelativeLayout rl2 = null;
                        if (parentRL != null) {
                            rl2 = (RelativeLayout)parentRL.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
                        }
                        if (rl2 != null) {
                            rl2.setVisibility(View.INVISIBLE);
                        }
                        RelativeLayout rl3 = (RelativeLayout) parentView.findViewById(R.id.eventkeyboardToolbarSearchRL);
                        if (rl3 != null) {
                            rl3.setVisibility(View.INVISIBLE);
                        }
                        // Both toolbars are set to INVISIBLE rather than GONE, so they keep their
                        // space in the layout while hidden.
                        keyboardIsOpen = false;
                    }
                }
            };
        // The listener is kept in a field so onDestroyView can remove it; without that it would
        // keep running against a destroyed view.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Register Message Receive
        IntentFilter iff = new IntentFilter("messageReceiveIntent");
        // Three local broadcast actions are watched: replies, progress updates and errors. Each
        // receiver then ignores any msgType other than the four event message types.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
        IntentFilter iff1 = new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
        IntentFilter iff2 = new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);

        return parentView;
    }

    /**
     * Fills the global country and state tables before any adapter reads them, then defaults
     * mStates to the USA keys to match country position 0.
     */
    private void setupLocationStrigs() {
        Globals.setCountries();
        Globals.setUSAStates();
        Globals.setCanadaStates();
        Globals.setJamaicaStates();
        Globals.setMexicoStates();
        mStates = Globals.sUSAStates.keySet().toArray(new String[0]);
    }

    /**
     * Chooses mStates from a country position with the same mapping as the country spinner's
     * listener and rebuilds mStateAdapter. It does not attach the adapter, so the caller must call
     * setAdapter afterwards.
     */
    private void setupStatesAdapterData(int position) {
        switch(position) {
            case 0:
                // United States
                mStates = Globals.sUSAStates.keySet().toArray(new String[0]);
                break;
            case 1:
                // Canada
                mStates = Globals.sCanadaStates.keySet().toArray(new String[0]);
                break;
            case 2:
                // Jamaica
                mStates = Globals.sJamaicaStates.keySet().toArray(new String[0]);
                break;
            case 3:
                // Mexico
                mStates = Globals.sMexicoStates.keySet().toArray(new String[0]);
                break;
            default:
                mStates = Globals.sUSAStates.keySet().toArray(new String[0]);
                break;
        }
        setupStateAdapterData();
    }

    /**
     * Always creates a new adapter rather than clearing the old one, so a spinner keeps showing
     * the old entries until setAdapter is called again. A null mStates yields an empty adapter.
     */
    private void setupStateAdapterData() {
        mStateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        mStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mStates != null) {
            for (String state : mStates) {
                mStateAdapter.add(state);
            }
            mStateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills and configures the current mode's layout from eventItemArg. handleMsg calls it again
     * after each server reply, so each step re-finds its views and sets both the shown and hidden
     * states rather than relying on defaults.
     */
    void initView() {
        View eventSendViewNonFinal;
        if (!readOnly) {
            eventSendViewNonFinal = parentView.findViewById(R.id.eventViewEditRL);
        }
        else {
            eventSendViewNonFinal = parentView.findViewById(R.id.eventViewViewRL);
        }
        final View eventSendView = eventSendViewNonFinal;

        View header1 = eventSendView.findViewById(R.id.eventSendheader);
        RelativeLayout header2 = (RelativeLayout) eventSendView.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
        // The same resource flag as in onCreateView styles this layout's header and keyboard
        // toolbar.
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
        }

        // Test to see if this is Read Only
        if (!readOnly) {

            TableRow createdByTR = (TableRow)eventSendView.findViewById(R.id.createdByTRId);
            createdByTR.setVisibility(View.INVISIBLE);
            // INVISIBLE alone keeps a view's space, so the row, its label and its field also get
            // zero width, zero height and zero weight, which collapses them.
            TableRow.LayoutParams params = new TableRow.LayoutParams(0, 0, 0);
            createdByTR.setLayoutParams(params);
            TextView EVENT_CREATED_BY_LBL = (TextView) eventSendView.findViewById(R.id.createdByTVId);
            params = new TableRow.LayoutParams(0, 0, 0);
            EVENT_CREATED_BY_LBL.setLayoutParams(params);
            EditText createdByTE = (EditText) eventSendView.findViewById(R.id.createdByTEId);
            params = new TableRow.LayoutParams(0, 0, 0);
            createdByTE.setLayoutParams(params);


            RelativeLayout rl = (RelativeLayout) eventSendView.findViewById(R.id.eventSendsubMainViewFooterRL);
            // The footer holds the detail screen's buttons; the form's top margin is 5 dp in edit
            // mode and 40 dp in detail mode, where the footer is shown.
            rl.setVisibility(View.INVISIBLE);

            RelativeLayout rl2 = (RelativeLayout) eventSendView.findViewById(R.id.eventSendsendInvitationFormId);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)rl2.getLayoutParams();
            params2.setMargins(params2.leftMargin, Lib.convertDpToPixel(getActivity(), 5.0f), params2.rightMargin, params2.bottomMargin);
        }
        else {
            RelativeLayout rl = (RelativeLayout) eventSendView.findViewById(R.id.eventSendsubMainViewFooterRL);
            rl.setVisibility(View.VISIBLE);

            RelativeLayout rl2 = (RelativeLayout) eventSendView.findViewById(R.id.eventSendsendInvitationFormId);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)rl2.getLayoutParams();
            params2.setMargins(params2.leftMargin, Lib.convertDpToPixel(getActivity(), 40.0f), params2.rightMargin, params2.bottomMargin);
        }
        // Shows the date as month-day-year with a 12-hour clock and AM/PM marker; a 14:05 time,
        // for example, appears as 02:05 PM. The date click handler and sendNewEvent parse with the
        // same pattern, so the three must stay identical.
        SimpleDateFormat df = new SimpleDateFormat();
        df.applyPattern("MM-dd-yyyy hh:mm a");

        // currentEventId tracks eventItemArg: -1 for a new event, otherwise the item's id, which
        // is what sendNewEvent later receives.
        if (eventItemArg == null) {
            currentEventId = -1;
        }
        else {
            currentEventId = eventItemArg.eventId;
        }

        if (eventItemArg != null) {
            currentEventId = eventItemArg.eventId;
            final Button showMapBtn = (Button) eventSendView.findViewById(R.id.eventSendButtonEventFooterRight);
            // The map button appears only with a non-empty zip code and a location whose latitude
            // and longitude are both non-zero. An event at latitude 0.0 therefore gets no map
            // button, and showMap can rely on location being non-null.
            if (eventItemArg.zipCode == null || eventItemArg.zipCode.length() == 0 ||
                    eventItemArg.location == null || eventItemArg.location.getLatitude() == 0.0 ||
                    eventItemArg.location.getLongitude() == 0.0) {
                showMapBtn.setVisibility(View.INVISIBLE);
            }
            else {
                showMapBtn.setVisibility(View.VISIBLE);
                showMapBtn.setOnTouchListener(new OnOneTouchListener() {

                    @Override
                    public boolean onOneTouchDown(View view, MotionEvent arg1) {
                        showMapBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                        return true;
                    }

                    @Override
                    public boolean onOneTouchUp(View view, MotionEvent arg1) {
                        showMapBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                        showMap();
                        return true;
                    }
                });
            }

            // Set here, before any dialog or button can read it, so attend, cancel and invitee
            // actions use the item's current id.
            currentEditEventId = eventItemArg.eventId;
            EditText et = (EditText) eventSendView.findViewById(R.id.titleTEId);
            et.setText(eventItemArg.title);
            et = (EditText) eventSendView.findViewById(R.id.dateTEId);
            et.setText(df.format(eventItemArg.date.getTime()));
            et = (EditText) eventSendView.findViewById(R.id.descTEId);
            et.setText(eventItemArg.description);
            if (readOnly) {
                // Web addresses in the description become tappable only on the detail screen,
                // where the field is not editable.
                Linkify.addLinks(et, Linkify.WEB_URLS);
            }
            if (readOnly) {
                Spinner s = (Spinner) eventSendView.findViewById(R.id.typeSId);
                String types[] = getResources().getStringArray(R.array.event_type_items);
                if (eventItemArg != null) {
                    // The spinners are set by finding the item's value, converted to text, among
                    // the resource array's labels, so the converted text must match a label
                    // exactly for the right entry to be chosen.
                    int index = Lib.getIndexFromArray(types, eventItemArg.type.toInitCapString());
                    s.setSelection(index, false);
                }
                s = (Spinner) eventSendView.findViewById(R.id.publicSId);
                String publicTypes[] = getResources().getStringArray(R.array.event_public_items);
                if (eventItemArg != null) {
                    int index = Lib.getIndexFromArray(publicTypes, eventItemArg.publicType.toString());
                    s.setSelection(index, false);
                }
                s = (Spinner) eventSendView.findViewById(R.id.globalSId);
                String globalTypes[] = getResources().getStringArray(R.array.event_global_items);
                if (eventItemArg != null) {
                    int index = Lib.getIndexFromArray(globalTypes, eventItemArg.globalType.toString());
                    s.setSelection(index, false);
                }
                s = (Spinner) eventSendView.findViewById(R.id.audienceSId);
                String audiences[] = getResources().getStringArray(R.array.event_audience_items);
                if (eventItemArg != null) {
                    int index = Lib.getIndexFromArray(audiences, eventItemArg.audience.toString(getActivity()));
                    s.setSelection(index, false);
                }

                s = (Spinner) eventSendView.findViewById(R.id.categorySId);
                if (eventItemArg != null) {
                    int index = Lib.getIndexFromArray(eventCategories, eventItemArg.category);
                    s.setSelection(index, false);

                    // On the detail screen the country and state appear as text; their spinners
                    // are hidden because they would show the adapter's entries rather than the
                    // stored values.
                    mSpCountry.setVisibility(View.INVISIBLE);

                    // A stored country code of MX is shown as Mexico; every other value is shown
                    // as stored.
                    if (eventItemArg.country.equals("MX")) {
                        mTvCountry.setText("Mexico");
                    } else {
                        mTvCountry.setText(eventItemArg.country);
                    }


                    Log.i("StateSpinner", "Read Only: " + eventItemArg.country);
                    // The state text is chosen from the shown country's table by comparing the
                    // name, and the stored state is used as a key, so the display shows the map's
                    // value for it. A key missing from the table yields null.
                    String country = (String)mTvCountry.getText();
                    String state;
                    if (country.equals("U.S.A")) {
                        state  = Globals.sUSAStates.get(eventItemArg.state);
                    } else if (country.equals("Canada")) {
                        state  = Globals.sCanadaStates.get(eventItemArg.state);
                    } else if (country.equals("Jamaica")) {
                        state  = Globals.sJamaicaStates.get(eventItemArg.state);
                    } else if (country.equals("Mexico")) {
                        state  = Globals.sMexicoStates.get(eventItemArg.state);
                    } else {
                        state  = Globals.sUSAStates.get(eventItemArg.state);
                    }
                    mSpState.setVisibility(View.INVISIBLE);
                    mTvState.setText(state);
                }
            }

            // Created-by shows the first and last name joined by a space and is not focusable, so
            // it cannot be edited.
            et = (EditText) eventSendView.findViewById(R.id.createdByTEId);
            et.setText(eventItemArg.createdByFirstName + " " + eventItemArg.createdByLastName);
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mEtStreet.setText(eventItemArg.street);
            mEtCity.setText(eventItemArg.city);
            et = (EditText) eventSendView.findViewById(R.id.zipCodeTEId);
            et.setText(eventItemArg.zipCode);
            et = (EditText) eventSendView.findViewById(R.id.telephoneTEId);
            et.setText(eventItemArg.telephone);
            if (readOnly) {
                // Phone numbers in the telephone field become tappable links on the detail screen.
                Linkify.addLinks(et, Linkify.PHONE_NUMBERS);
            }
            // Invitee and attendee counts are shown only to the owner on the detail screen. In
            // every other case the two rows are hidden and collapsed with zero-size params as
            // above.
            if (eventItemArg.owner && readOnly) {
                et = (EditText) eventSendView.findViewById(R.id.inviteesTEId);
                et.setText(String.valueOf(eventItemArg.numberOfInvitees));
                et = (EditText) eventSendView.findViewById(R.id.attendeesTEId);
                et.setText(String.valueOf(eventItemArg.numberOfAttendees));
            }
            else {
                TableRow tr = (TableRow)eventSendView.findViewById(R.id.inviteesTRId);
                tr.setVisibility(View.INVISIBLE);
                TextView INVITEES_LBL = (TextView) eventSendView.findViewById(R.id.inviteesTVId);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(0, 0, 0);
                INVITEES_LBL.setLayoutParams(lp);
                EditText inviteesTE = (EditText) eventSendView.findViewById(R.id.inviteesTEId);
                lp = new TableRow.LayoutParams(0, 0, 0);
                inviteesTE.setLayoutParams(lp);
                tr = (TableRow)eventSendView.findViewById(R.id.attendeesTRId);
                tr.setVisibility(View.INVISIBLE);
                TextView EVENT_NUM_ATTENDEES_LBL = (TextView) eventSendView.findViewById(R.id.attendeesTVId);
                lp = new TableRow.LayoutParams(0, 0, 0);
                EVENT_NUM_ATTENDEES_LBL.setLayoutParams(lp);

                EditText attendeesTE = (EditText) eventSendView.findViewById(R.id.attendeesTEId);
                lp = new TableRow.LayoutParams(0, 0, 0);
                attendeesTE.setLayoutParams(lp);
            }
        }
        else {

            // A new event starts with fixed positions in the public and global spinners, position
            // 1 and position 0, and with no map button since it has no location yet.
            Spinner s = null;
            s = (Spinner) eventSendView.findViewById(R.id.publicSId);
            s.setSelection(1, false);
            s = (Spinner) eventSendView.findViewById(R.id.globalSId);
            s.setSelection(0, false);

            currentEditEventId = -1;
            Button showMapBtn = (Button) eventSendView.findViewById(R.id.eventSendButtonEventFooterRight);
            showMapBtn.setVisibility(View.INVISIBLE);

            EditText et = (EditText) eventSendView.findViewById(R.id.dateTEId);
            Calendar nextHour;
            // The default date is Lib.addHour applied to the caller's selected date, or to the
            // current time when none was passed.
            if (selectedDate == null) {
                nextHour = Lib.addHour(Calendar.getInstance());
            }
            else {
                nextHour = Lib.addHour(selectedDate);
            }
            et.setText(df.format(nextHour.getTime()));
        }
        // Only a read-only screen with an item is a detail screen; every other case, including
        // read-only with no item, takes the edit branch below.
        if (readOnly && eventItemArg != null) {

            final Button btn = (Button) eventSendView.findViewById(R.id.eventSendButtonEventSendCancel);
            TextView tv = (TextView) eventSendView.findViewById(R.id.eventSendnameSubMainList2TV);
            tv.setText(getString(R.string.EVENT_DETAIL_LBL));

            EditText et = (EditText) eventSendView.findViewById(R.id.titleTEId);
            // Detail fields are made non-focusable with transparent backgrounds, so they read like
            // labels and raise no keyboard.
            et.setFocusable(false);

            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            et = (EditText) eventSendView.findViewById(R.id.dateTEId);
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            et = (EditText) eventSendView.findViewById(R.id.descTEId);
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            et = (EditText) eventSendView.findViewById(R.id.createdByTEId);
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            mEtStreet.setFocusable(false);
            mEtStreet.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mEtCity.setFocusable(false);
            mEtCity.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            et = (EditText) eventSendView.findViewById(R.id.zipCodeTEId);
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            et = (EditText) eventSendView.findViewById(R.id.telephoneTEId);
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // Owners keep the counts visible but locked; other users have both count rows hidden
            // and collapsed.
            if (eventItemArg.owner) {
                et = (EditText) eventSendView.findViewById(R.id.inviteesTEId);
                et.setFocusable(false);
                et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                et = (EditText) eventSendView.findViewById(R.id.attendeesTEId);
                et.setFocusable(false);
                et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            else {
                TableRow tr = (TableRow)eventSendView.findViewById(R.id.inviteesTRId);
                tr.setVisibility(View.INVISIBLE);
                TextView INVITEES_LBL = (TextView) eventSendView.findViewById(R.id.inviteesTVId);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(0, 0, 0);
                INVITEES_LBL.setLayoutParams(lp);
                EditText inviteesTE = (EditText) eventSendView.findViewById(R.id.inviteesTEId);
                lp = new TableRow.LayoutParams(0, 0, 0);
                inviteesTE.setLayoutParams(lp);
                tr = (TableRow)eventSendView.findViewById(R.id.attendeesTRId);
                tr.setVisibility(View.INVISIBLE);
                TextView EVENT_NUM_ATTENDEES_LBL = (TextView) eventSendView.findViewById(R.id.attendeesTVId);
                lp = new TableRow.LayoutParams(0, 0, 0);
                EVENT_NUM_ATTENDEES_LBL.setLayoutParams(lp);

                EditText attendeesTE = (EditText) eventSendView.findViewById(R.id.attendeesTEId);
                lp = new TableRow.LayoutParams(0, 0, 0);
                attendeesTE.setLayoutParams(lp);
            }

            // Spinners are disabled instead of hidden so they still show the selections made
            // above, with the dropdown background removed.
            Spinner s = (Spinner) eventSendView.findViewById(R.id.typeSId);
            s.setEnabled(false);
            s.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            s = (Spinner) eventSendView.findViewById(R.id.categorySId);
            s.setEnabled(false);
            s.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            mSpCountry.setEnabled(false);
            mSpCountry.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            mSpState.setEnabled(false);
            mSpState.setBackgroundColor(getResources().getColor(android.R.color.transparent));


            s = (Spinner) eventSendView.findViewById(R.id.publicSId);
            s.setEnabled(false);
            s.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            s = (Spinner) eventSendView.findViewById(R.id.globalSId);
            s.setEnabled(false);
            s.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            s = (Spinner) eventSendView.findViewById(R.id.audienceSId);
            s.setEnabled(false);
            s.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            final Button btn1 = (Button) eventSendView.findViewById(R.id.eventSendButtonSave);
            // Owners, and anyone viewing a public event, get the Edit action and the invitee
            // button.
            if (eventItemArg.owner || eventItemArg.publicType == Types.EventPublicType.YES) {
                btn1.setText(R.string.EDIT_LBL);
                btn1.setTag(editBtnTag);

                final Button inviteesBtn = (Button) eventSendView.findViewById(R.id.eventSendButtonInvitees);
                btn1.setTag(editBtnTag);
                inviteesBtn.setVisibility(View.VISIBLE);
                // Opens SendView for this event. The bundle is built at click time, so it uses the
                // current currentEditEventId and languages; memberTemplateExtraCloseView is always
                // 1 here.
                inviteesBtn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Bundle b = new Bundle();
                        if (b != null) {
                            b.putInt("memberTemplateEventId", currentEditEventId);
                            b.putInt("memberTemplateViewType", Types.SendType.EVENT.getValue());
                            b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
                            b.putInt("memberTemplateExtraCloseView", 1);
                            if (languages != null) {
                                b.putSerializable("Languages", languages);
                                b.putSerializable("DefaultLanguage", defaultLanguage);
                            }
                            b.putString("InvitationInfoStr", Globals.currentActivity.getString(R.string.ADD_PROSPECT_EVENT_RECIPIENT));
                        }

                        Fragment newFragment = new SendView();
                        newFragment.setArguments(b);
                        FragmentUtil.add(newFragment);
                    }
                });
            }
            // Non-owners then have the same button replaced by attend or cancel-attend, depending
            // on whether they are attending. This runs after the block above, so a non-owner of a
            // public event ends up with the attend tag while the invitee button stays visible. The
            // two labels get 130 dp and 80 dp widths.
            if (!eventItemArg.owner) {
                if (eventItemArg.attending) {
                    btn1.setText(R.string.CANCEL_ATTEND_LBL);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
                    params.width = Lib.convertDpToPixel(getActivity(), 130);
                    btn1.setLayoutParams(params);
                    btn1.setTag(cancelAttendBtnTag);
                }
                else {
                    btn1.setText(R.string.ATTEND_LBL);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
                    params.width = Lib.convertDpToPixel(getActivity(), 80);
                    btn1.setLayoutParams(params);
                    btn1.setTag(attendBtnTag);
                }
            }
            btn.setText(R.string.BACK_LBL);
        }
        else {
            // Edit-screen branch: the date field opens a picker, the text fields join the Next
            // order, and the save button gets the save tag.
            TextView tv = (TextView) eventSendView.findViewById(R.id.eventSendnameSubMainList2TV);
            tv.setText(getString(R.string.EVENT_EDIT_LBL));

            EditText et = (EditText) eventSendView.findViewById(R.id.dateTEId);
            et.setClickable(true);
            // The click handler parses the date field's current text. If parsing fails, cal keeps
            // the current time, so the picker opens at now.
            et.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {

                    EditText et = (EditText) eventSendView.findViewById(R.id.dateTEId);
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
                    try {
                        cal.setTime(sdf.parse(et.getText().toString()));
                    } catch (ParseException e) {
                    }

                    // Save for date picker
                    dateTimeSliderOrigDate = Calendar.getInstance();
                    dateTimeSliderOrigDate.setTime(cal.getTime());

                    showDateTimeSliderDialog(cal);
                }
            });

            // Order of the Next button: title, description, street, city, zip code, telephone. The
            // date field is left out because it is set through the picker.
            fields = new ArrayList<EditText>();
            fields.add((EditText) eventSendView.findViewById(R.id.titleTEId));
            fields.add((EditText) eventSendView.findViewById(R.id.descTEId));
            fields.add(mEtStreet);
            fields.add(mEtCity);
            fields.add((EditText) eventSendView.findViewById(R.id.zipCodeTEId));
            fields.add((EditText) eventSendView.findViewById(R.id.telephoneTEId));
            for (EditText etField: fields) {
                // Each field records itself in fieldInFocus when it gains focus; losing focus does
                // not clear it, so it keeps the last field that had focus.
                etField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            fieldInFocus = (EditText)v;
                        }
                    }
                });
            }

            final Button btn1 = (Button) eventSendView.findViewById(R.id.eventSendButtonSave);
            btn1.setTag(saveBtnTag);

            final Button btn2 = (Button) eventSendView.findViewById(R.id.eventSendButtonEventFooterRight);
            btn2.setVisibility(View.INVISIBLE);

        }

        // Any default locale other than US English, such as en_GB, changes the zip label to the
        // postal-code label. The comparison uses the locale's string form, so en_US must match
        // exactly.
        if (!Locale.getDefault().toString().equals(Locale.US.toString())) {
            TextView zipCodeTV = (TextView) eventSendView.findViewById(R.id.zipCodeTVId);
            zipCodeTV.setText(getString(R.string.EVENT_POSTALCODE_LBL));
        }

        // A new event has no invitees or attendees, so both rows are hidden on its form.
        if (!readOnly && eventItemArg == null) {
            // Hide Invitees and Attendees since this is a new event
            TableRow tr = (TableRow)eventSendView.findViewById(R.id.inviteesTRId);
            tr.setVisibility(View.INVISIBLE);
            tr = (TableRow)eventSendView.findViewById(R.id.attendeesTRId);
            tr.setVisibility(View.INVISIBLE);
        }

        // The event type row is removed from the edit form's table, so the type spinner is not in
        // edit mode; that is why the lookup below checks for null and why sendNewEvent never reads
        // a type.
        if (!readOnly) {
            TableLayout table = (TableLayout)eventSendView.findViewById(R.id.eventTL);
            TableRow row = (TableRow)eventSendView.findViewById(R.id.typeRowId);
            table.removeView(row);
        }

        if (!readOnly && eventItemArg != null) {
            String types[] = getResources().getStringArray(R.array.event_type_items);
            int index = Lib.getIndexFromArray(types, eventItemArg.type.toInitCapString());
            Spinner s = (Spinner) eventSendView.findViewById(R.id.typeSId);
            if (s != null) {
                s.setSelection(index);
            }
            // The category is selected only when found, that is when the index is greater than -1;
            // otherwise the spinner keeps its current position.
            index = Lib.getIndexFromArray(eventCategories, eventItemArg.category);
            if (index > -1) {
                s = (Spinner) eventSendView.findViewById(R.id.categorySId);
                s.setSelection(index, false);
            }

            // MX is turned into Mexico so it matches the country label list, as on the detail
            // screen.
            final String country = eventItemArg.country.equals("MX") ? "Mexico" : eventItemArg.country;

            index = Lib.getIndexFromArray(Globals.sCountries, country);
            // Selecting the country in code also triggers the country listener after layout, which
            // installs a new state adapter and resets the state selection.
            mSpCountry.setSelection(index);

            Log.i("StateSpinner", "Edit country: " + eventItemArg.country);
            int position = mSpCountry.getSelectedItemPosition();
            Log.i("StateSpinner", "Current country position: " + position);
            // The state table for the selected country is loaded now, so the state index below is
            // looked up among the right country's keys.
            setupStatesAdapterData(position);
            setupStateAdapterData();
            mSpState.setAdapter(mStateAdapter);

            // The stored state is looked up among the keys of the selected country's table, the
            // same list the state spinner shows.
            final int indexFinal = Lib.getIndexFromArray(mStates, eventItemArg.state);

            Log.i("StateSpinner", "Edit state: " + eventItemArg.state);
            Log.i("StateSpinner", "Edit index: " + indexFinal);
            Log.i("StateSpinner", "Edit item: " + mSpState.getItemAtPosition(indexFinal));

            mSpState.setSelection(indexFinal);

            // Applies the state a second time after 100 ms: the country listener, which runs after
            // this method returns, replaces the state adapter and loses the selection made just
            // above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSpState.setSelection(indexFinal);
                }
            }, 100);


            // Public, global and audience selections come from each value's text form matched
            // against its resource array, the same way as on the detail screen.
            String publicTypes[] = getResources().getStringArray(R.array.event_public_items);
            index = Lib.getIndexFromArray(publicTypes, eventItemArg.publicType.toString());
            Spinner s1 = (Spinner) eventSendView.findViewById(R.id.publicSId);
            s1.setSelection(index);
            String globalTypes[] = getResources().getStringArray(R.array.event_global_items);
            index = Lib.getIndexFromArray(globalTypes, eventItemArg.globalType.toString());
            Spinner s2 = (Spinner) eventSendView.findViewById(R.id.globalSId);
            s2.setSelection(index);

            String audiences[] = getResources().getStringArray(R.array.event_audience_items);
            index = Lib.getIndexFromArray(audiences, eventItemArg.audience.toString(getActivity()));
            Spinner s3 = (Spinner) eventSendView.findViewById(R.id.audienceSId);
            s3.setSelection(index);
        }

        // Edit mode wires the keyboard toolbar buttons found inside the form, in addition to those
        // found from parentView in onCreateView.
        if (!readOnly) {

            Button b2 = (Button)eventSendView.findViewById(R.id.eventkeyboardToolbarRightEntryB);
            if (b2 != null) {
                b2.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        keyboardToolbarEntryNextCB(v);
                    }
                });
            }

            Button b3 = (Button)eventSendView.findViewById(R.id.eventSendkeyboardToolbarLeftEntryB);
            if (b3 != null) {
                b3.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        keyboardToolbarEntryCloseCB(v);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // These calls pair with the registrations in onCreateView. A receiver or layout listener
        // left registered would keep handling messages and layouts for a destroyed view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
        parentView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Hides the soft keyboard using the window token of the last focused field. It does nothing
     * when no field has had focus or the field is not attached to a window.
     */
    public void keyboardToolbarEntryCloseCB(View view) {

        if (fieldInFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && fieldInFocus.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(fieldInFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Finds the focused field's position in fields and moves focus to the next one. For example,
     * with focus in city at index 3, zip code at index 4 gets focus; from telephone at index 5
     * there is no next field, so the keyboard is closed instead. If no field in the list matches,
     * nothing happens.
     */
    public void keyboardToolbarEntryNextCB(View view) {
        int index = 0;
        for (EditText et: fields) {
            if (et == fieldInFocus) {
                if (index+1 < fields.size()) {
                    EditText newEt = fields.get(index+1);
                    newEt.requestFocus();
                }
                else {
                    keyboardToolbarEntryCloseCB(null);
                }
                break;
            }
            index++;
        }
    }

    /**
     * Starts MapViewActivity with the event's coordinates under the extras lat and lon. Only the
     * map button calls this, and it is wired only when location is present.
     */
    void showMap() {

        Bundle b = new Bundle();

        if (b != null) {
            b.putDouble("lat", eventItemArg.location.getLatitude());
            b.putDouble("lon", eventItemArg.location.getLongitude());
            Intent intent = new Intent(getActivity(), MapViewActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    /**
     * Checks the form before sending. Only the title is required: a null or empty title builds the
     * message, shows it in an alert, and returns true so the caller sends nothing.
     */
    Boolean errorsExist(String title) {
        Boolean retValue = false;

        String errorStr = "";
        if (title == null || title.length() == 0) {
            errorStr += getString(R.string.EVENT_TITLE_LBL) + " " + getString(R.string.ACTIVATE_IS_REQUIRED_LBL) +  " ";
            retValue = true;
        }

        if (retValue) {
            Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.INVITE_MSG_ERROR_MSG), errorStr, getString(R.string.OK_LBL));
        }

        return retValue;
    }

    /**
     * Start date of the open picker, saved by the date field's click handler, so a rejected choice
     * reopens the picker where it began.
     */
    Calendar dateTimeSliderOrigDate;
    /**
     * Receives the picker result. The date field is looked up in the edit layout, which is the
     * only layout that opens the picker.
     */
    private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
        @Override
        public void onDateSet(DateSlider view, Calendar selectedDate) {
            EditText et = (EditText)((RelativeLayout)parentView.findViewById(R.id.eventViewEditRL)).findViewById(R.id.dateTEId);
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("MM-dd-yyyy hh:mm a");
            // A time earlier than now is rejected: the picker reopens at its starting date and an
            // alert explains that the date must be in the future, while the field keeps its old
            // text. Otherwise the field shows the chosen time in the shared pattern.
            if (selectedDate.before(Calendar.getInstance())) {
                showDateTimeSliderDialog(dateTimeSliderOrigDate);
                Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.EVENT_NEW_DATE_FUTURE_FAIL_MSG));
            }
            else {
                et.setText(sdf.format(selectedDate.getTime()));
            }
        }
    };

    /**
     * Each call makes a new picker dialog bound to mDateTimeSetListener and starting at cal.
     */
    public void showDateTimeSliderDialog(Calendar cal) {
        // Create dialog and display
        Dialog dialog = new DateTimeSlider(getActivity(), mDateTimeSetListener, cal);
        dialog.show();
    }

    /**
     * Refreshes the invitee and attendee counts on the detail layout from the given item, and only
     * for owners. When the detail layout is absent, nothing changes.
     */
    public void updateInviteesAttendees(EventItem eventItemArg) {
        if (eventItemArg.owner) {
            RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.eventViewViewRL);
            if (rl != null) {
                EditText et = (EditText) rl.findViewById(R.id.inviteesTEId);
                et.setText(String.valueOf(eventItemArg.numberOfInvitees));
                et = (EditText) rl.findViewById(R.id.attendeesTEId);
                et.setText(String.valueOf(eventItemArg.numberOfAttendees));
            }
        }
    }

    /**
     * Reads every form field from the edit layout, validates the title, builds a new EventItem
     * from the values, and sends it. eventIdArg -1 sends a new event; any other id sends a
     * modification.
     */
    void sendNewEvent(int eventIdArg) {
        RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.eventViewEditRL);
        EditText et = (EditText)rl.findViewById(R.id.titleTEId);
        String title = et.getText().toString();
        et = (EditText)rl.findViewById(R.id.dateTEId);
        String date = et.getText().toString();
        et = (EditText)rl.findViewById(R.id.descTEId);
        String desc = et.getText().toString();
        Spinner s = (Spinner) rl.findViewById(R.id.categorySId);
        // Spinner values are taken as the selected items' text; the public, global and audience
        // labels are converted back to their types below.
        String category = s.getSelectedItem().toString();
        s = (Spinner) rl.findViewById(R.id.countrySId);
        String country = s.getSelectedItem().toString();
        s = (Spinner) rl.findViewById(R.id.stateSId);
        String state = s.getSelectedItem().toString();
        s = (Spinner) rl.findViewById(R.id.publicSId);
        String publicType = s.getSelectedItem().toString();
        s = (Spinner) rl.findViewById(R.id.globalSId);
        String globalType = s.getSelectedItem().toString();
        s = (Spinner) rl.findViewById(R.id.audienceSId);
        String audience = s.getSelectedItem().toString();
        et = (EditText)rl.findViewById(R.id.streetTEId);
        String street = et.getText().toString();
        et = (EditText)rl.findViewById(R.id.cityTEId);
        String city = et.getText().toString();
        et = (EditText)rl.findViewById(R.id.zipCodeTEId);
        String zipCode = et.getText().toString();
        et = (EditText)rl.findViewById(R.id.telephoneTEId);
        String telephone = et.getText().toString();

        if (!errorsExist(title)) {
            // eventItemArg is replaced with a new item built from the form, so fields the form
            // does not hold, such as owner, attending and location, start at EventItem's defaults
            // until the reply fills them.
            eventItemArg = new EventItem();
            eventItemArg.eventId = eventIdArg;
            eventItemArg.title = title;

            // If the date text does not match the pattern, the parse error is ignored and cal
            // keeps the current time.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
            try {
                cal.setTime(sdf.parse(date));
            } catch (ParseException e) {
            }
            eventItemArg.date = cal;

            eventItemArg.description = desc;
            // The spinner labels are converted back with fromString; audience needs the activity
            // as it is converted with one, as in initView.
            eventItemArg.publicType = Types.EventPublicType.fromString(publicType);
            eventItemArg.globalType = Types.EventGlobalType.fromString(globalType);
            eventItemArg.audience = Types.EventAudienceType.fromString(getActivity(), audience);
            eventItemArg.category = category;
            eventItemArg.street = street;
            eventItemArg.city = city;
            eventItemArg.state = state;
            eventItemArg.zipCode = zipCode;
            eventItemArg.telephone = telephone;
            eventItemArg.country = country;

            // A new event waits for the server's reply with a progress dialog. A modification
            // shows progress, sends, and leaves the form at once through backBtnCB rather than
            // waiting for the reply.
            if (eventItemArg.eventId == -1) {
                Lib.ShowProgress(getActivity());
                EventMessage.send(eventItemArg);
            } else {
                Lib.ShowProgress(getActivity());
                EventModifyMessage.send(eventItemArg);
                backBtnCB();
            }

            // Marks that a save was sent, so the new-event reply closes the form unless it asks
            // about invitations.
            closeOnMsgRcv = true;

            // Close keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard from whatever view has focus; each step is null-checked because
            // focus or its window may be gone.
            if (imm != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens a new EventView in edit mode for the current item and removes this one. Only the item,
     * the mode and both category lists are passed, so the new screen starts with no selected date,
     * no languages and reminders off.
     */
    void modifyEvent() {
        Fragment newFragment = new EventView();
        Bundle b = new Bundle();
        if (b != null) {

            b.putSerializable("EventItem", eventItemArg);
            b.putBoolean("EventItemReadOnly", false);
            b.putStringArray("EventCategories", eventCategories.toArray(new String[eventCategories.size()]));
            boolean[] eventCategoriesHideRowsB = Lib.convertBooleanArraytobooleanArray(eventCategoriesHideRows);
            b.putBooleanArray("EventCategoriesHideRows", eventCategoriesHideRowsB);
            newFragment.setArguments(b);

            FragmentUtil.remove();

            FragmentUtil.add(newFragment);
        }
    }

    /**
     * Asks whether to attend. Both the Yes and No choices send attending as true and differ only
     * in the third argument; each marks the item as attending before the reply and closes its
     * dialog, which the helper stores in the clicked view's tag.
     */
    void attendEvent() {
        Lib.ShowAlertDialog(getActivity(), null, getActivity().getText(R.string.EVENT_ATTEND_MSG).toString(),
                getActivity().getText(R.string.YES_LBL).toString(), getActivity().getText(R.string.NO_LBL).toString(),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // attending is set before the server answers; the reply in handleMsg then
                        // overwrites it with the server's value.
                        eventItemArg.attending = true;
                        Lib.ShowProgress(getActivity());
                        EventAttendMessage.send(currentEditEventId, true, true);
                        Dialog dialog = (Dialog)v.getTag();
                        dialog.cancel();
                    }
                },
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        eventItemArg.attending = true;
                        Lib.ShowProgress(getActivity());
                        EventAttendMessage.send(currentEditEventId, true, false);
                        Dialog dialog = (Dialog)v.getTag();
                        dialog.cancel();
                    }
                });
    }

    /**
     * Asks whether to stop attending. Only Yes has a handler, which clears attending, shows
     * progress and sends the change; the null second listener leaves No to the dialog helper.
     */
    void cancelAttendEvent() {
        Lib.ShowAlertDialog(getActivity(), null, getActivity().getText(R.string.EVENT_CANCEL_MSG).toString(),
                getActivity().getText(R.string.YES_LBL).toString(), getActivity().getText(R.string.NO_LBL).toString(),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        eventItemArg.attending = false;
                        Lib.ShowProgress(getActivity());
                        EventAttendMessage.send(currentEditEventId, false, false);
                        Dialog dialog = (Dialog)v.getTag();
                        dialog.cancel();
                    }
                },
                null);
    }

    /**
     * Handles a server reply for one of the four event message types. A reply without Status shows
     * a network error; any status other than 1 shows the reply's Text or a generic error; status 1
     * updates eventItemArg from the reply's Event object and redraws.
     */
    private void handleMsg(int msgType, JSONObject responseObj) {

        if (responseObj != null)
        {
            int status;
            String text = null;
            try {
                status = responseObj.getInt("Status");

                // Text is optional: its absence leaves text null, which later means no success
                // alert and the generic message on failure.
                try {
                    text = responseObj.getString("Text");
                } catch (JSONException ex) {
                }

            } catch (JSONException e1) {
                Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), 
                        getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));
                return;
            }

            // Any status other than 1 is a failure. Invite failures are not shown here, as the
            // existing comment notes.
            if (status != 1)
            {
                if (text == null) {
                    text = getActivity().getString(R.string.NETWORK_ERROR_MSG);
                }
                // SendView shows its own failures (32).
                if (msgType != Constants.MsgTypeEventInvite) {
                    Lib.ShowSimpleAlertDialog(getActivity(), null, text, getActivity().getString(R.string.OK_LBL));
                }
            }
            else 
            {
                // In each case a missing Event object or a mistyped field throws JSONException,
                // which is caught at the end of the case, leaving the fields copied so far in
                // place and skipping initView and the alerts.
                switch(msgType) {
                    case Constants.MsgTypeNewEvent:
                    {
                        try {
                            // Each known field replaces the item's value only when present and not
                            // null; missing fields keep what sendNewEvent set.
                            final JSONObject row = responseObj.getJSONObject("Event");

                            if (!row.isNull("DateTime")) {
                                eventItemArg.date = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("DateTime")));
                            }
                            if (!row.isNull("Title")) {
                                eventItemArg.title = row.getString("Title");
                            }
                            if (!row.isNull("CreatedByFirstName")) {
                                eventItemArg.createdByFirstName = row.getString("CreatedByFirstName");
                            }
                            if (!row.isNull("CreatedByLastName")) {
                                eventItemArg.createdByLastName = row.getString("CreatedByLastName");
                            }
                            if (!row.isNull("Description")) {
                                eventItemArg.description = row.getString("Description");
                            }
                            if (!row.isNull("Type")) {
                                eventItemArg.type = Types.EventType.of(row.getInt("Type"));
                            }
                            if (!row.isNull("ZipCode")) {
                                eventItemArg.zipCode = row.getString("ZipCode");
                            }
                            if (!row.isNull("Telephone")) {
                                eventItemArg.telephone = row.getString("Telephone");
                            }

                            // The counts are reset to -1 before reading, so a reply without them
                            // leaves -1 rather than the old number.
                            eventItemArg.numberOfInvitees = -1;
                            if (!row.isNull("NumberOfInvitees")) {
                                eventItemArg.numberOfInvitees = row.getInt("NumberOfInvitees");
                            }
                            eventItemArg.numberOfAttendees = -1;
                            if (!row.isNull("NumberOfAttendees")) {
                                eventItemArg.numberOfAttendees = row.getInt("NumberOfAttendees");
                            }
                            if (!row.isNull("Category")) {
                                eventItemArg.category = row.getString("Category");
                            }
                            if (!row.isNull("Street")) {
                                eventItemArg.street = row.getString("Street");
                            }
                            if (!row.isNull("City")) {
                                eventItemArg.city = row.getString("City");
                            }
                            if (!row.isNull("State")) {
                                eventItemArg.state = row.getString("State");
                            }
                            if (!row.isNull("Country")) {
                                eventItemArg.country = row.getString("Country");
                            }
                            if (!row.isNull("EventId")) {
                                eventItemArg.eventId = row.getInt("EventId");
                            }
                            if (!row.isNull("Owner")) {
                                int ownerInt = row.getInt("Owner");
                                eventItemArg.owner = (ownerInt > 0);
                            }
                            if (!row.isNull("Attending")) {
                                int attendingInt = row.getInt("Attending");
                                eventItemArg.attending = (attendingInt > 0);
                            }

                            // A location is built only when both Lat and Lon are present;
                            // otherwise it is cleared, which also hides the map button on the next
                            // initView.
                            if (!row.isNull("Lat") && !row.isNull("Lon")) {
                                eventItemArg.location = new Location("");
                                eventItemArg.location.setLatitude(row.getDouble("Lat"));
                                eventItemArg.location.setLongitude(row.getDouble("Lon"));
                            } else {
                                eventItemArg.location = null;
                            }

                            // Missing Public, Global and Audience fall back to YES, NO and
                            // EVERYONE.
                            if (!row.isNull("Public")) {
                                eventItemArg.publicType = Types.EventPublicType.of(row.getInt("Public"));
                            } else {
                                eventItemArg.publicType = Types.EventPublicType.YES;
                            }

                            if (!row.isNull("Global")) {
                                eventItemArg.globalType = Types.EventGlobalType.of(row.getInt("Global"));
                            } else {
                                eventItemArg.globalType = Types.EventGlobalType.NO;
                            }

                            if (!row.isNull("Audience")) {
                                eventItemArg.audience = Types.EventAudienceType.of(row.getInt("Audience"));
                            } else {
                                eventItemArg.audience = Types.EventAudienceType.EVERYONE;
                            }

                            // Redraws the still-editable form from the saved item. This also sets
                            // currentEditEventId to the id the server assigned, which the Yes
                            // handler below reads when opening SendView.
                            initView();

                            // Display Alert View
                            if (text != null) {
                                // A reply with Members asks whether to send invitations now: Yes
                                // opens SendView for the new event, No closes the form through
                                // backBtnCB. Without Members the reply's text is shown in a simple
                                // alert.
                                if (!responseObj.isNull("Members")) {

                                    Lib.ShowAlertDialog(Globals.currentActivity,
                                            null,
                                            getActivity().getString(R.string.NEW_EVENT_SEND_INVITATIONS_MSG),
                                            getActivity().getString(R.string.YES_LBL),
                                            getActivity().getString(R.string.NO_LBL),
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    Dialog dialog = (Dialog)v.getTag();
                                                    dialog.cancel();

                                                    Bundle b = new Bundle();
                                                    if (b != null) {
                                                        b.putInt("memberTemplateEventId", currentEditEventId);
                                                        b.putInt("memberTemplateViewType", Types.SendType.EVENT.getValue());
                                                        b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
                                                        b.putInt("memberTemplateExtraCloseView", 1);
                                                        if (languages != null) {
                                                            b.putSerializable("Languages", languages);
                                                            b.putSerializable("DefaultLanguage", defaultLanguage);
                                                        }
                                                        b.putString("InvitationInfoStr", Globals.currentActivity.getString(R.string.ADD_PROSPECT_EVENT_RECIPIENT));
                                                    }

                                                    Fragment newFragment = new SendView();
                                                    newFragment.setArguments(b);
                                                    FragmentUtil.add(newFragment);
                                                }
                                            },
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    Dialog dialog = (Dialog)v.getTag();
                                                    dialog.cancel();

                                                    backBtnCB();
                                                }
                                            }
                                    );
                                }
                                else {
                                    Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, text,
                                            getActivity().getString(R.string.OK_LBL));
                                }
                            }
                            // The form that sent the new event closes, unless the user is asked
                            // whether to invite members.
                            if (closeOnMsgRcv && responseObj.isNull("Members")) {
                                // Runs when a save was sent from this form and there is no
                                // invitation question; when Members is present, the dialog's No
                                // handler closes the form instead.
                                backBtnCB();
                            }
                        }
                        catch (JSONException e) {
                        }

                        break;
                    }
                    // Attend replies update only attending and reminder, then redraw the button.
                    case Constants.MsgTypeEventAttend:
                    {
                        try {
                            final JSONObject row = responseObj.getJSONObject("Event");

                            if (!row.isNull("EventId")) {
                                int eventIdArg = row.getInt("EventId");
                            }

                            if (eventItemArg != null) {
                                if (!row.isNull("Attending")) {
                                    int attendingInt = row.getInt("Attending");
                                    eventItemArg.attending = (attendingInt > 0);
                                }

                                if (!row.isNull("Reminder")) {
                                    int reminderInt = row.getInt("Reminder");
                                    eventItemArg.reminder = (reminderInt > 0);
                                }
                            }

                            // The button is searched in the whole current activity, not just this
                            // fragment's view, and only changed when found.
                            Button attendBtn = ((Button)Globals.currentActivity.findViewById(R.id.eventSendButtonSave));
                            if (attendBtn != null) {
                                String btnLbl;
                                if (eventItemArg.attending) {
                                    btnLbl = Globals.currentActivity.getString(R.string.CANCEL_ATTEND_LBL);
                                    attendBtn.setText(R.string.CANCEL_ATTEND_LBL);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendBtn.getLayoutParams();
                                    params.width = Lib.convertDpToPixel(getActivity(), 130);
                                    attendBtn.setLayoutParams(params);
                                    attendBtn.setTag(cancelAttendBtnTag);
                                }
                                else {
                                    btnLbl = Globals.currentActivity.getString(R.string.ATTEND_LBL);
                                    attendBtn.setText(R.string.ATTEND_LBL);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendBtn.getLayoutParams();
                                    params.width = Lib.convertDpToPixel(getActivity(), 80);
                                    attendBtn.setLayoutParams(params);
                                    attendBtn.setTag(attendBtnTag);
                                }
                                // The width is then set on the same params object to the label's
                                // measured text width plus 20 pixels.
                                Rect bounds = new Rect();
                                Paint textPaint = attendBtn.getPaint();
                                textPaint.getTextBounds(btnLbl, 0, btnLbl.length(), bounds);
                                RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) attendBtn.getLayoutParams();
                                paramsRL.width = bounds.width() + 20;
                            }

                            // initView then reapplies the button label, width and tag from
                            // eventItemArg, so the server's attending value decides the final
                            // state.
                            initView();

                            // Display Alert View
                            if (text != null) {
                                Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, text,
                                        getActivity().getString(R.string.OK_LBL));
                            }
                        }
                        catch (JSONException e) {
                        }

                        break;
                    }
                    // Modify replies copy the same fields as a new-event reply, plus reminder, but
                    // only while eventItemArg exists; initView runs either way.
                    case Constants.MsgTypeEventModify:
                    {
                        try {
                            final JSONObject row = responseObj.getJSONObject("Event");

                            if (!row.isNull("EventId")) {
                                int eventIdArg = row.getInt("EventId");
                            }

                            if (eventItemArg != null) {
                                if (!row.isNull("DateTime")) {
                                    eventItemArg.date = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("DateTime")));
                                }
                                if (!row.isNull("Title")) {
                                    eventItemArg.title = row.getString("Title");
                                }
                                if (!row.isNull("CreatedByFirstName")) {
                                    eventItemArg.createdByFirstName = row.getString("CreatedByFirstName");
                                }
                                if (!row.isNull("CreatedByLastName")) {
                                    eventItemArg.createdByLastName = row.getString("CreatedByLastName");
                                }
                                if (!row.isNull("Description")) {
                                    eventItemArg.description = row.getString("Description");
                                }
                                if (!row.isNull("Type")) {
                                    eventItemArg.type = Types.EventType.of(row.getInt("Type"));
                                }
                                if (!row.isNull("ZipCode")) {
                                    eventItemArg.zipCode = row.getString("ZipCode");
                                }
                                if (!row.isNull("Telephone")) {
                                    eventItemArg.telephone = row.getString("Telephone");
                                }

                                eventItemArg.numberOfInvitees = -1;
                                if (!row.isNull("NumberOfInvitees")) {
                                    eventItemArg.numberOfInvitees = row.getInt("NumberOfInvitees");
                                }
                                eventItemArg.numberOfAttendees = -1;
                                if (!row.isNull("NumberOfAttendees")) {
                                    eventItemArg.numberOfAttendees = row.getInt("NumberOfAttendees");
                                }
                                if (!row.isNull("Category")) {
                                    eventItemArg.category = row.getString("Category");
                                }
                                if (!row.isNull("Street")) {
                                    eventItemArg.street = row.getString("Street");
                                }
                                if (!row.isNull("City")) {
                                    eventItemArg.city = row.getString("City");
                                }
                                if (!row.isNull("State")) {
                                    eventItemArg.state = row.getString("State");
                                }
                                if (!row.isNull("Country")) {
                                    eventItemArg.country = row.getString("Country");
                                }
                                if (!row.isNull("EventId")) {
                                    eventItemArg.eventId = row.getInt("EventId");
                                }
                                if (!row.isNull("Owner")) {
                                    int ownerInt = row.getInt("Owner");
                                    eventItemArg.owner = (ownerInt > 0);
                                }
                                if (!row.isNull("Attending")) {
                                    int attendingInt = row.getInt("Attending");
                                    eventItemArg.attending = (attendingInt > 0);
                                }
                                if (!row.isNull("Reminder")) {
                                    int reminderInt = row.getInt("Reminder");
                                    eventItemArg.reminder = (reminderInt > 0);
                                }

                                if (!row.isNull("Lat") && !row.isNull("Lon")) {
                                    eventItemArg.location = new Location("");
                                    eventItemArg.location.setLatitude(row.getDouble("Lat"));
                                    eventItemArg.location.setLongitude(row.getDouble("Lon"));
                                } else {
                                    eventItemArg.location = null;
                                }

                                if (!row.isNull("Public")) {
                                    eventItemArg.publicType = Types.EventPublicType.of(row.getInt("Public"));
                                } else {
                                    eventItemArg.publicType = Types.EventPublicType.YES;
                                }

                                if (!row.isNull("Global")) {
                                    eventItemArg.globalType = Types.EventGlobalType.of(row.getInt("Global"));
                                } else {
                                    // In modify replies a missing Global falls back to YES.
                                    eventItemArg.globalType = Types.EventGlobalType.YES;
                                }

                                if (!row.isNull("Audience")) {
                                    eventItemArg.audience = Types.EventAudienceType.of(row.getInt("Audience"));
                                } else {
                                    eventItemArg.audience = Types.EventAudienceType.EVERYONE;
                                }
                            }
                            initView();

                            // Display Alert View
                            if (text != null) {
                                Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, text,
                                        getActivity().getString(R.string.OK_LBL));
                            }
                        }
                        catch (JSONException e) {
                        }

                        break;
                    }
                    // Invite replies refresh the item the same way, with Global defaulting to NO,
                    // and redraw without showing any alert.
                    case Constants.MsgTypeEventInvite:
                    {
                        try {
                            final JSONObject row = responseObj.getJSONObject("Event");

                            if (!row.isNull("EventId")) {
                                int eventIdArg = row.getInt("EventId");
                            }

                            if (eventItemArg != null) {
                                if (!row.isNull("DateTime")) {
                                    eventItemArg.date = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("DateTime")));
                                }
                                if (!row.isNull("Title")) {
                                    eventItemArg.title = row.getString("Title");
                                }
                                if (!row.isNull("CreatedByFirstName")) {
                                    eventItemArg.createdByFirstName = row.getString("CreatedByFirstName");
                                }
                                if (!row.isNull("CreatedByLastName")) {
                                    eventItemArg.createdByLastName = row.getString("CreatedByLastName");
                                }
                                if (!row.isNull("Description")) {
                                    eventItemArg.description = row.getString("Description");
                                }
                                if (!row.isNull("Type")) {
                                    eventItemArg.type = Types.EventType.of(row.getInt("Type"));
                                }
                                if (!row.isNull("ZipCode")) {
                                    eventItemArg.zipCode = row.getString("ZipCode");
                                }
                                if (!row.isNull("Telephone")) {
                                    eventItemArg.telephone = row.getString("Telephone");
                                }

                                eventItemArg.numberOfInvitees = -1;
                                if (!row.isNull("NumberOfInvitees")) {
                                    eventItemArg.numberOfInvitees = row.getInt("NumberOfInvitees");
                                }
                                eventItemArg.numberOfAttendees = -1;
                                if (!row.isNull("NumberOfAttendees")) {
                                    eventItemArg.numberOfAttendees = row.getInt("NumberOfAttendees");
                                }
                                if (!row.isNull("Category")) {
                                    eventItemArg.category = row.getString("Category");
                                }
                                if (!row.isNull("Street")) {
                                    eventItemArg.street = row.getString("Street");
                                }
                                if (!row.isNull("City")) {
                                    eventItemArg.city = row.getString("City");
                                }
                                if (!row.isNull("State")) {
                                    eventItemArg.state = row.getString("State");
                                }
                                if (!row.isNull("Country")) {
                                    eventItemArg.country = row.getString("Country");
                                }
                                if (!row.isNull("EventId")) {
                                    eventItemArg.eventId = row.getInt("EventId");
                                }
                                if (!row.isNull("Owner")) {
                                    int ownerInt = row.getInt("Owner");
                                    eventItemArg.owner = (ownerInt > 0);
                                }
                                if (!row.isNull("Attending")) {
                                    int attendingInt = row.getInt("Attending");
                                    eventItemArg.attending = (attendingInt > 0);
                                }
                                if (!row.isNull("Reminder")) {
                                    int reminderInt = row.getInt("Reminder");
                                    eventItemArg.reminder = (reminderInt > 0);
                                }
                                if (!row.isNull("Lat") && !row.isNull("Lon")) {
                                    eventItemArg.location = new Location("");
                                    eventItemArg.location.setLatitude(row.getDouble("Lat"));
                                    eventItemArg.location.setLongitude(row.getDouble("Lon"));
                                } else {
                                    eventItemArg.location = null;
                                }

                                if (!row.isNull("Public")) {
                                    eventItemArg.publicType = Types.EventPublicType.of(row.getInt("Public"));
                                } else {
                                    eventItemArg.publicType = Types.EventPublicType.YES;
                                }

                                if (!row.isNull("Global")) {
                                    eventItemArg.globalType = Types.EventGlobalType.of(row.getInt("Global"));
                                } else {
                                    eventItemArg.globalType = Types.EventGlobalType.NO;

                                }

                                if (!row.isNull("Audience")) {
                                    eventItemArg.audience = Types.EventAudienceType.of(row.getInt("Audience"));
                                } else {
                                    eventItemArg.audience = Types.EventAudienceType.EVERYONE;

                                }
                            }

                            initView();
                        }
                        catch (JSONException e) {
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Picks up replies for the four event message types. The progress dialog is removed before
     * parsing, so it goes away even when the message is missing or not valid JSON; every
     * exception, including those from handleMsg, is caught and ignored.
     */
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
            switch(msgType) {
            case Constants.MsgTypeNewEvent:
            case Constants.MsgTypeEventAttend:
            case Constants.MsgTypeEventModify:
            case Constants.MsgTypeEventInvite: {
                try{
                    Lib.RemoveProgress();
                    String jsonStr = intent.getStringExtra("msgMsg");
                    if (jsonStr != null) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        handleMsg(msgType, jsonObj);
                    }
                }
                catch(Exception e) {
                }

                break;
                
                }
            }
        }
    };

    /**
     * Updates the progress dialog for the four event message types. A missing msgProgressType
     * counts as PROGRESS_RETRY2, and every value other than PROGRESS_RETRY1 shows the second retry
     * dialog.
     */
    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
            switch(msgType) {
            case Constants.MsgTypeNewEvent:
            case Constants.MsgTypeEventAttend:
            case Constants.MsgTypeEventModify:
            case Constants.MsgTypeEventInvite: {
                try{
                    Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
                    if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
                        Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                    }
                    else {
                        Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
                    }
                }
                catch(Exception e) {
                }
                

                break;
                
                }
            }
        }
    };

    /**
     * Error broadcasts for the four event message types. When the app's activity is visible the
     * progress dialog is removed and an error alert shown at once; otherwise only pendingPop is
     * set.
     */
    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
            switch(msgType) {
            case Constants.MsgTypeNewEvent:
            case Constants.MsgTypeEventAttend:
            case Constants.MsgTypeEventModify:
            case Constants.MsgTypeEventInvite: {
                try{
                    if (NmApplication.isActivityVisible()) {
                        Lib.RemoveProgress();
                        Lib.ShowErrorAlertDialog(null, false);
                    }
                    else {
                        pendingPop = true;
                    }
                }
                catch(Exception e) {
                }

                break;
               
                }
            }
        }
    };
}
