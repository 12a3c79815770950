/*
 * Spinner adapter over a copy of a JSONArray of strings, with an empty entry added at index 0 so
 * the spinner first shows a blank choice. The closed spinner shows each entry as a plain text
 * item. In the drop-down, the blank row is an empty View and the other rows are checked text
 * items. isDefaultValue starts true and turns false once any drop-down row is built or
 * defaultValueIsSet is called.
 */
package com.pridalor.pearlpowermobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class SpinnerAdapterBlankDefaultJsonArray extends BaseAdapter implements SpinnerAdapter {
    private Activity activity;
    private JSONArray array;
    private boolean isDefaultValue;

    public SpinnerAdapterBlankDefaultJsonArray(Activity activityArg, JSONArray arrayArg) {
        this.activity = activityArg;
        this.isDefaultValue = true;
        // Index 0 is the blank entry, and input entry i lands at i+1. For example, ["A","B"]
        // becomes ["", "A", "B"] with a count of 3. Entries whose getString fails are dropped,
        // which shifts later entries down by one.
        this.array = new JSONArray();
        this.array.put("");
        for (int i = 0; i < arrayArg.length(); i++) {
            String data = null;
            try {
                data = arrayArg.getString(i);
            } catch (JSONException e) {
            }
            if (data != null) {
                this.array.put(data);
            }
        }
    }

    @Override
    public int getCount() {
        return this.array.length();
    }

    @Override
    public Object getItem(int index) {
        Object data = null;
        try {
            // An index out of range makes get throw; the exception is caught and null is returned.
            data = this.array.get(index);
        } catch (JSONException e) {
        }
        return data;
    }

    @Override
    public long getItemId(int index) {
        Object data = null;
        try {
            data = this.array.get(index);
        } catch (JSONException e) {
        }
        // The id equals the position, or 0 when the entry cannot be read, such as for an index out
        // of range.
        return data != null ? index : 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call, and convertView is not reused.
        TextView textView = (TextView) View.inflate(this.activity, android.R.layout.simple_spinner_item, null);
        String data = null;
        try {
            data = this.array.getString(position);
        } catch (JSONException e) {
        }
        if (data != null) {
            textView.setText(data);
        }
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The blank entry gets an empty View, so that row has no text in the list.
        if (position == 0) {
            View blankView = new View(this.activity);
            this.isDefaultValue = false;
            return blankView;
        }
        CheckedTextView textView = (CheckedTextView) View.inflate(this.activity, android.R.layout.simple_spinner_dropdown_item, null);
        String data = null;
        try {
            data = this.array.getString(position);
        } catch (JSONException e) {
        }
        if (data != null) {
            textView.setText(data);
        }
        // Clears the default flag as soon as any drop-down row is built, blank or not.
        this.isDefaultValue = false;
        return textView;
    }

    public boolean isDefaultValue() {
        return this.isDefaultValue;
    }

    public void defaultValueIsSet() {
        this.isDefaultValue = false;
    }
}
