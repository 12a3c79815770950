/*
 * Builds each row of SendView's template list from a JSONObject item, inflating a new view on
 * every call without reusing convertView. Header rows get no tap handler. A tap on a template row
 * writes the chosen id into SendView's templateId before calling showTemplatePreviewView, so
 * SendView sees the choice even before the preview opens.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template list rows for SendView: a category header (an item holding only "Category") or a
 * template ("TemplateId", "Name"). Tapping a template chooses it and opens its preview.
 */
public class SendViewTemplateListAdapter extends ArrayAdapter<JSONObject>
{
	Context context;
	SendView memberSendView;

	public SendViewTemplateListAdapter(Context contextArg, SendView memberSendViewArg)
	{
		// The row layout given to the superclass is never used for drawing, because getView
		// inflates its own layouts.
		super(contextArg, R.layout.viewsendtemplatelistrow);

		context = contextArg;

		memberSendView = memberSendViewArg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		JSONObject item = getItem(position);
		View rowView;

		// Category header
		if (item.isNull("TemplateId"))
		{
			// isNull covers both a missing and a JSON-null TemplateId, so any item without a
			// usable id is drawn as a header.
			rowView = inflater.inflate(R.layout.viewsendtemplatelistcategory, parent, false);
			TextView tv = (TextView) rowView.findViewById(R.id.templateCategoryTV);
			tv.setText(item.optString("Category"));
			tv.setTypeface(SendView.font, Typeface.BOLD);
			return rowView;
		}

		rowView = inflater.inflate(R.layout.viewsendtemplatelistrow, parent, false);
		TextView tv = (TextView) rowView.findViewById(R.id.templateNameTV);
		tv.setText(item.optString("Name"));
		tv.setTypeface(SendView.font);

		// The item is kept as the view's tag so the listener reads the id from the view that was
		// tapped.
		rowView.setTag(item);
		rowView.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				try {
					// The chosen template is what SendView previews, sends and returns to
					memberSendView.templateId = ((JSONObject) v.getTag()).getInt("TemplateId");
				} catch (JSONException e) {
					// When TemplateId isn't a number, templateId keeps its earlier value and no
					// preview opens.
					return;
				}
				memberSendView.showTemplatePreviewView(memberSendView.templateId);
			}
		});

		return rowView;
	}
}
