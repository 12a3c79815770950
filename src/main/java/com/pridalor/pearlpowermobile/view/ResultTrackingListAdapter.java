/*
 * Adapts the owning ResultTrackingListView's resultTrackingList into rows that show an item's
 * creation date on the first line and "weight value unit" on the second. getView reads items
 * straight from that view's list field and picks the unit string from its mWeightAbbrUnitStringId.
 * A new row is inflated on every call, and a null item yields a row with its layout text left
 * unset.
 */
package com.pridalor.pearlpowermobile.view;

import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.ResultTrackingItem;
import com.pridalor.pearlpowermobile.util.Lib;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ResultTrackingListAdapter extends ArrayAdapter<ResultTrackingItem> 
{
	ResultTrackingListView resultTrackingListView;
	Typeface font;
	/**
	 * The pattern gives the full English month name, a two-digit day and a four-digit year, always
	 * in the US locale whatever the device locale is.
	 */
	SimpleDateFormat dateFormat;
	int displayWidth;
	
	// Constructor
	public ResultTrackingListAdapter(ResultTrackingListView resultTrackingListViewArg)
	{
		// The same list object is handed to ArrayAdapter for counting, while getView indexes
		// resultTrackingListView.resultTrackingList directly.
		super(Globals.currentActivity, R.layout.listrowresulttracking, resultTrackingListViewArg.resultTrackingList);        
		
        // Get display
        Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();  
        
        // Get width
        displayWidth = Lib.getWidth(display);		
        
		// Set view
		resultTrackingListView = resultTrackingListViewArg;
		
		// Init font        
		font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), "HelveticaNeue-CondensedBold.otf");
		
		// Set up date format
		dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
	}		
	
	// View for single row
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		// Inflate selected layout resource
	    View row = Globals.currentActivity.getLayoutInflater().inflate(R.layout.listrowresulttracking, parent, false);
	    
	    // Get current result tracking item
	    ResultTrackingItem resultTrackingItem = resultTrackingListView.resultTrackingList.get(position);
	    
	    // Make sure we have an item
	    if (resultTrackingItem != null)
	    {
		    // Result tracking line 1
		    TextView line1TV = (TextView) row.findViewById(R.id.resultTrackingListLine1TV);
		    
		    // Result tracking line 2
		    TextView line2TV = (TextView) row.findViewById(R.id.resultTrackingListLine2TV);
		    
		    // Line1 TV
		    line1TV.setTypeface(font, Typeface.NORMAL);
		    line1TV.setTextSize(16);
		    line1TV.setText(dateFormat.format(resultTrackingItem.createDate.getTime()));
		    
		    // Line2
		    line2TV.setTypeface(font, Typeface.NORMAL);
		    line2TV.setTextSize(14);
		    // The weight is appended as-is, between the WEIGHT_LBL label and the unit abbreviation
		    // resource.
		    line2TV.setText(Globals.currentActivity.getString(R.string.WEIGHT_LBL) + ": " + resultTrackingItem.weight + " " + Globals.currentActivity.getString(resultTrackingListView.mWeightAbbrUnitStringId));
	    }
				
		return row;
	}	
}
