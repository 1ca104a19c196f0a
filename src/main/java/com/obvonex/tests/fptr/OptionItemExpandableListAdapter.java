/*
 * Shows driver settings as an expandable list, one group per OptionItemGroup and one row per
 * OptionItem. getChildView picks a row layout by the item's model type and looks layouts and view
 * ids up by name through res.get. It fills the widgets from the option and attaches listeners that
 * write user changes back into that same option object. A fresh row is inflated on every call
 * without using convertView, and the options outlive the rows, so values persist when rows are
 * rebuilt. Group and child ids are computed from positions.
 */
package com.obvonex.tests.fptr;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvonex.drivers.fptr.settings.OptionItem;
import com.obvonex.drivers.fptr.settings.OptionItemCheckbox;
import com.obvonex.drivers.fptr.settings.OptionItemDateEdit;
import com.obvonex.drivers.fptr.settings.OptionItemDevice;
import com.obvonex.drivers.fptr.settings.OptionItemLineEdit;
import com.obvonex.drivers.fptr.settings.OptionItemNumericEdit;
import com.obvonex.drivers.fptr.settings.OptionItemSpinner;
import com.obvonex.drivers.fptr.settings.OptionItemTimeEdit;
import com.obvonex.drivers.fptr.settings.res;

import java.util.List;

public class OptionItemExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity activity;   
    /**
     * Kept by reference, so counts and lookups follow later changes to the list.
     */
    private List<OptionItemGroup> sections; 
	    
    public OptionItemExpandableListAdapter(Activity activity, List<OptionItemGroup> sections) { 
       this.activity = activity;   
       this.sections = sections; 
   } 
	  
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		  
		OptionItemGroup section = sections.get(groupPosition);
		OptionItem item = section.get(childPosition);	
		
		int resID;
		// Any model type without its own case falls to the plain text layout.
		switch(item.getModelType()){
			default:
				resID = res.get(activity, "fptr_option_item_text", "layout");
				break;
			case itCheckBox:
				resID = res.get(activity, "fptr_option_item_checkbox", "layout");
				break;
			case itSpinner:
				resID = res.get(activity, "fptr_option_item_spinner", "layout");
				break;
			case itNumericEdit:
				resID = res.get(activity, "fptr_option_item_numeric_edit", "layout");
				break;
			case itDevice:
				resID = res.get(activity, "fptr_option_item_bluetooth_device", "layout");
				break;
			case itLineEdit:
				resID = res.get(activity, "fptr_option_item_line_edit", "layout");
				break;
			case itDateEdit:
				resID = res.get(activity, "fptr_option_item_date_edit", "layout");
				break;
			case itTimeEdit:
				resID = res.get(activity, "fptr_option_item_time_edit", "layout");
				break;
		}

		// Inflating against parent without attaching gives the row the parent's layout parameters.
		View rowView = inflater.inflate(resID, parent, false); 
		// Sets only the left padding, to 20 pixels, and keeps the layout's other paddings.
		rowView.setPadding(20, rowView.getPaddingTop(), rowView.getPaddingRight(), rowView.getPaddingBottom());
		  
        //Get the text view
		TextView textView = (TextView)rowView.findViewById(res.get(activity, "text", "id"));
		// Every row layout must hold views named text and textHint, or setText below throws on
		// null.
		TextView textHintView = (TextView)rowView.findViewById(res.get(activity, "textHint", "id"));
		textView.setText(item.getText());
		textHintView.setText(item.getTextHint());
		
		switch(item.getModelType()){
			case itCheckBox:{
				final OptionItemCheckbox option = (OptionItemCheckbox)item;
				CompoundButton btnCheck = (CompoundButton)rowView.findViewById(res.get(activity, "checkBox", "id"));
				btnCheck.setChecked(option.isChecked());
				// The tag ties the button to its option; the listener reads the option back from
				// it.
				btnCheck.setTag(option);
				// Registered after setChecked, so filling in the stored value does not mark the
				// option as changed.
				btnCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							OptionItemCheckbox option = (OptionItemCheckbox)buttonView.getTag();
							option.setChecked(isChecked);
							option.setValueChanged(true);
					  }
					});				
				break;
			}
			case itNumericEdit:{
				OptionItemNumericEdit option = (OptionItemNumericEdit)item;
				EditText edText = (EditText)rowView.findViewById(res.get(activity, "numericedit", "id"));
				edText.setText(option.getEdit());
				edText.setTag(option);
				// Consumes every editor action. On Done it hides the keyboard and clears focus,
				// which, when the field had focus, fires the focus listener below to store the
				// text; then it marks the option changed.
				edText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					    if (actionId == EditorInfo.IME_ACTION_DONE) {
					    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					    	v.clearFocus();
					    	
					    	OptionItemNumericEdit option = (OptionItemNumericEdit)v.getTag();
							option.setValueChanged(true);
					    }
					    return true;
					}
				});
				edText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					public void onFocusChange(View v, boolean hasFocus){
						EditText editText = (EditText)v;
						// The text is copied into the option only when focus leaves the field;
						// leaving it without Done stores the text but does not mark the option
						// changed.
						if (!hasFocus){
					    	OptionItemNumericEdit option = (OptionItemNumericEdit)v.getTag();
							option.setEdit(editText.getText().toString());
						}
					} 
				});
				break;
			}
			// Display only: the name and address get no listeners.
			case itDevice:{
				OptionItemDevice option = (OptionItemDevice)item;
				TextView txt = (TextView)rowView.findViewById(res.get(activity, "textDevice", "id"));
				txt.setText(option.getDeviceName());
				
				txt = (TextView)rowView.findViewById(res.get(activity, "textDeviceAddr", "id"));
				txt.setText(option.getDeviceAddr());
				
				break;
			}
			case itSpinner:{
				final OptionItemSpinner option = (OptionItemSpinner)item;
				Spinner spinner = (Spinner)rowView.findViewById(res.get(activity, "spinner", "id"));

				// Entries come from option.getValues(), and the stored index is selected before
				// the listener is set.
				ArrayAdapter<String> adap = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, option.getValues());
				adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adap);
				spinner.setPrompt(option.getPrompt());
				spinner.setSelection(option.getSelectedItem());
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
						// The position is stored directly, without setValueChanged, unlike the
						// check box and edit rows.
						option.setSelectedItem(position);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent){
						// With nothing selected the option holds -1.
						option.setSelectedItem(-1);
					}
				});
				break;
			}
			case itLineEdit:{
				OptionItemLineEdit option = (OptionItemLineEdit)item;
				EditText edText = (EditText)rowView.findViewById(res.get(activity, "edit", "id"));
				edText.setText(option.getEdit());
				edText.setTag(option);
				// Same Done and focus handling as the numeric edit, on the line edit's own view
				// and option type.
				edText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					    if (actionId == EditorInfo.IME_ACTION_DONE) {
					    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					    	v.clearFocus();
					    	
					    	OptionItemLineEdit option = (OptionItemLineEdit)v.getTag();
							option.setValueChanged(true);
					    }
					    return true;
					}
				});
				edText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					public void onFocusChange(View v, boolean hasFocus){
						EditText editText = (EditText)v;
						if (!hasFocus){
					    	OptionItemLineEdit option = (OptionItemLineEdit)v.getTag();
							option.setEdit(editText.getText().toString());
						}
					} 
				});
				
				break;
			}
			case itDateEdit:{
				// Date and time rows only show the stored text; no listener is attached here, and
				// the tag links the view to its option.
				OptionItemDateEdit option = (OptionItemDateEdit)item;
				TextView txtDate = (TextView)rowView.findViewById(res.get(activity, "txtDate", "id"));
				txtDate.setText(option.getEdit());			
				txtDate.setTag(option);
				break;
			}
			case itTimeEdit:{
				OptionItemTimeEdit option = (OptionItemTimeEdit)item;
				TextView txtTime = (TextView)rowView.findViewById(res.get(activity, "txtTime", "id"));
				txtTime.setText(option.getEdit());
				txtTime.setTag(option);
				break;
			}
		}
		return rowView;   
	}

	public int getGroupCount() {
		return sections.size();
	}
	
	public int getChildrenCount(int groupPosition) {
		// Positions at or past the end give 0 rather than an exception.
		return groupPosition >= sections.size() ? 0 : sections.get(groupPosition).size();
	}
	
	public Object getGroup(int groupPosition) {
		return groupPosition >= sections.size() ? null : sections.get(groupPosition);
	}
	
	public Object getChild(int groupPosition, int childPosition) {	
		// Either position at or past the end gives null.
		return groupPosition >= sections.size() ? null : 
			childPosition >= sections.get(groupPosition).size() ? null : sections.get(groupPosition).get(childPosition);
	}
	
	/**
	 * Ids start at 1, so no group id is 0.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition + 1;
	}
	
	public long getChildId(int groupPosition, int childPosition) {
		// Group 2, child 5 gives 3*1000+5 = 3005. Ids stay distinct while each group has fewer
		// than 1000 children, and they stay stable only while groups and children keep their
		// positions.
		return getGroupId(groupPosition)*1000 + childPosition;
	}
	
	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View groupView = inflater.inflate(res.get(activity, "fptr_option_item_header", "layout"), parent, false);  
        TextView sectionView = (TextView)groupView.findViewById(res.get(activity, "header", "id"));
        ImageView image = (ImageView)groupView.findViewById(res.get(activity, "imgArrow", "id"));
        // Up arrow when the group is open, down arrow when it is closed.
        image.setImageDrawable(activity.getResources().getDrawable(
        		isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float));
        sectionView.setText(sections.get(groupPosition).sectionName());     

        return groupView;		
	}
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * A named section of options whose member list is held by reference. isValuesUpdated starts
	 * false and changes only through setValuesUpdated; nothing in the adapter reads it.
	 */
	public static class OptionItemGroup {  
		private boolean isValuesUpdated;
		
	    private List<OptionItem> sectionMembers;   
	    private String sectionName; 
	    public OptionItemGroup(String sectionName, List<OptionItem> sectionMembers) {  
	    	isValuesUpdated = false;
	        this.sectionMembers = sectionMembers;   
	        this.sectionName = sectionName; 
	   }  
	    public OptionItem get(int position) { return this.sectionMembers.get(position); }  
	    public String sectionName() { return this.sectionName; }  
	    public int size() { return this.sectionMembers.size(); }
	    public boolean isValuesUpdated(){ return isValuesUpdated; }
	    public void setValuesUpdated(boolean updated){ isValuesUpdated = updated; }
	}
}
