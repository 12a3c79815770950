/*
 * Lists members for SendView, choosing the row layout by sendType. EVENT uses checkbox rows for
 * multiple selection, and every other type uses radio rows, where one tap picks a member. The
 * selection lives in each MemberSendItem's checked field, which is written by the checkbox
 * listener or set by a radio click. A radio click then calls showTemplateListView() for MEMBER or
 * VIDEO, or sendCB() otherwise. After 250 ms it removes memberListView from viewsendTopRL and
 * collapses that layout to zero height. Items come from ArrayAdapter's own list, which starts
 * empty.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.MemberSendItem;
import com.pridalor.pearlpowermobile.model.Types;

public class SendViewMemberListAdapter extends ArrayAdapter<MemberSendItem> 
{
	Context context;
	SendView memberSendView;
	
	public SendViewMemberListAdapter(Context contextArg, SendView memberSendViewArg)
	{
		// No list is passed here, so the adapter is empty until items are added through
		// ArrayAdapter.
		super(contextArg, R.layout.viewsendmemberlistrow_radio);        		
		
		context = contextArg;
		
		memberSendView = memberSendViewArg;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // convertView is never reused; each call inflates a fresh row.
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = null;
	    
	    if (memberSendView.sendType == Types.SendType.EVENT)
	    {
	    	rowView = inflater.inflate(R.layout.viewsendmemberlistrow_checkbox, parent, false);
	    }
	    else
	    {
	    	rowView = inflater.inflate(R.layout.viewsendmemberlistrow_radio, parent, false);
	    }
	    
	    // Each widget is tagged with this item, so its listener updates the item of the row it
	    // belongs to.
	    final MemberSendItem memberSendItem = getItem(position);	    	    	    	   
	    
	    // One radio with member name
		final RadioButton rb = (RadioButton) rowView.findViewById(R.id.radio0);
		
		// Null in the checkbox layout, which has no radio0.
		if (rb != null)
		{						
			rb.setTag(memberSendItem);
			
			rb.setOnClickListener(new OnOneClickListener() 
			{
			    @Override
			    public void onOneClick(View v) 
			    {
			    	MemberSendItem memberSendItem = (MemberSendItem) v.getTag();

			    	// Set checked to true
			    	memberSendItem.checked = true;

			    	// MEMBER and VIDEO go on to template choice, while any other type sends at
			    	// once.
			    	if (memberSendView.sendType == Types.SendType.MEMBER || memberSendView.sendType == Types.SendType.VIDEO)
			    	{
						memberSendView.showTemplateListView();
			    	}
			    	else
			    	{
			    		// Send
			    		memberSendView.sendCB();
			    	}
			    	
			    	// Remove relative layout with short delay
			    	Handler handler = new Handler();
			    	// The Handler is created on the click thread's looper, and the delay lets the
			    	// tapped radio draw before the list is removed.
			    	handler.postDelayed(new Runnable() 
			    	{
			    	    @Override
			    	    public void run() 
			    	    {
					    	RelativeLayout rl = (RelativeLayout) memberSendView.parentView.findViewById(R.id.viewsendTopRL);
					    	
					    	rl.removeView(memberSendView.memberListView);
					    	
			                // Set 0 height
			                rl.getLayoutParams().height = 0;
			                // Setting the height to 0 and requesting layout collapses the emptied
			                // top area.
			                rl.requestLayout();			    	            
			    	    }
			    	}, 250);  	
			    }	            	
			});	
		}
		
		// Rows can have multiple checkboxes with member name
	    final CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkbox0);	    
	    	    
		// Null in the radio layout, which has no checkbox0.
		if (cb != null)
		{
            // Get checked
            if (memberSendItem.checked)
            {
            	// The state is set before the listener is attached, so restoring it does not write
            	// back to the item.
            	cb.setChecked(true);
            }
            else
            {
            	cb.setChecked(false);
            }			
            
		    cb.setTag(memberSendItem);
		    
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
			    @Override
			    public void onCheckedChanged(CompoundButton btn, boolean isChecked) 
			    {
			    	MemberSendItem memberSendItem = (MemberSendItem) btn.getTag();
			    	
			    	memberSendItem.checked = isChecked;
			    }
			});
			
			// Event search - make checkbox invisible if already invited
			if (memberSendView.sendType == Types.SendType.EVENT && memberSendItem.attending != Types.EventAttendingType.NOTINVITED)
		    {
				// INVISIBLE keeps the checkbox's space, so names stay aligned with the rows that
				// can still be selected.
				cb.setVisibility(View.INVISIBLE);
		    }
			else
			{
				// Make it visible
				cb.setVisibility(View.VISIBLE);
			}			
		}
	    	    
	    // Member name and role, used on all rows
		final TextView tv = (TextView) rowView.findViewById(R.id.textviewTop); 
		
		tv.setText(memberSendItem.firstName + " " + memberSendItem.lastName);
		
		final TextView tv1 = (TextView) rowView.findViewById(R.id.textviewBottom);  
		
		// The role label is the toString of the RoleType found for the stored role value.
		tv1.setText(Types.RoleType.of(memberSendItem.role).toString());
		
		// For event select, we display invited type in another textview
		final TextView tv2 = (TextView) rowView.findViewById(R.id.textviewBottomRight);
		
		// Present only in layouts that have textviewBottomRight. It is reset to black on each call
		// and turns red only for EVENT rows whose member is NOTINVITED.
		if (tv2 != null)
		{
			String strTmp = "";
			
			tv2.setTextColor(Color.BLACK);
			
			if (memberSendView.sendType == Types.SendType.EVENT)
			{
				strTmp = memberSendItem.attending.toString();
				
				// Red if not invited at all
				if (memberSendItem.attending == Types.EventAttendingType.NOTINVITED)
				{
					tv2.setTextColor(Color.RED);
				}
			}
			
			// Non-EVENT rows get an empty string here.
			tv2.setText(strTmp);
		}
	    
		return rowView;
	}
}
