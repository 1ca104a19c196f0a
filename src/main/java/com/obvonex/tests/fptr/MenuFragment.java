/*
 * Shows the app's test pages as a sectioned list and tells the hosting MainActivity which page to
 * open. onActivityCreated builds a fixed list of MenuItem entries and groups them into
 * SeparatedListAdapter sections. In multi-pane mode it opens the page for the saved position at
 * once. A click stores the list position, and showSelectedFragment maps that position back to an
 * entry's id. The checked position survives re-creation through the saved-state bundle under the
 * key "curChoice".
 */
package com.obvonex.tests.fptr;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends ListFragment {
	/**
	 * List position of the last chosen row, counting header rows as well; 0 when nothing was
	 * saved.
	 */
	int mCurCheckPosition;
	/**
	 * Set only between onAttach and onDetach; the cast in onAttach requires the host to be a
	 * MainActivity.
	 */
	private MainActivity myActivity = null;
	private List<MenuItem> items = null;
	
	/** attach this fragment to activity */
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		myActivity = (MainActivity) a;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (icicle != null) {
			// Restore last state for checked position.
			mCurCheckPosition = icicle.getInt("curChoice", 0);
		}else
			mCurCheckPosition = 0;
	}	
	
	/** Create menu items */
	@Override   
	public void onActivityCreated(Bundle savedInstanceState) {       
		super.onActivityCreated(savedInstanceState);       

		// Must run first, because the section loop below and showSelectedFragment both read items.
		createMenuItems();
		
		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity()); 
		ArrayAdapter<String> arr = new ArrayAdapter<String>(getActivity(), R.layout.menu_list_item);
		// A group item closes the run of entries gathered since the previous group item: its text
		// and that run go to addSection, and a new empty adapter starts. So entries must come
		// before their group item, and any entries after the last group item would not be added.
		for(MenuItem item : items){
			if(item.id() == MenuItem.ID_GROUP){
				adapter.addSection(item.text(), arr);
				arr = new ArrayAdapter<String>(getActivity(), R.layout.menu_list_item);
			}else{
				arr.add(item.text());
			}
		}
		
		setListAdapter(adapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Show the fragment for the currently checked position beside the list. In portrait a page
		// starts only when an entry is picked, not again when this screen is recreated.
		if (myActivity.isMultiPane())
			showSelectedFragment();
	}       

	private void createMenuItems(){
		items = new ArrayList<MenuItem>();
		
		items.add(new MenuItem("Устройство", MenuItem.ID_DEVICE));
		items.add(new MenuItem("Режим", MenuItem.ID_MODE));
		items.add(new MenuItem("Смена", MenuItem.ID_SESSION));
		items.add(new MenuItem("Дата/Время", MenuItem.ID_DATETIME));
		items.add(new MenuItem("Периферия", MenuItem.ID_PERIPHERY));
		items.add(new MenuItem("Регистры", MenuItem.ID_REGISTRY));
		
		items.add(new MenuItem("ОБЩЕЕ", MenuItem.ID_GROUP));
		items.add(new MenuItem("Регистрация", MenuItem.ID_REGISTRATION));
		items.add(new MenuItem("Внесение/выплата", MenuItem.ID_CASHIN_CASHOUT));
		
		items.add(new MenuItem("РЕГИСТРАЦИЯ", MenuItem.ID_GROUP));
		items.add(new MenuItem("Текст", MenuItem.ID_PRINT_STRING));
		items.add(new MenuItem("Штрихкод", MenuItem.ID_PRINT_BARCODE));
		items.add(new MenuItem("Клише", MenuItem.ID_CLICHE));
		
		items.add(new MenuItem("ПЕЧАТЬ", MenuItem.ID_GROUP));
		items.add(new MenuItem("Отчет", MenuItem.ID_REPORTS));		
		
		items.add(new MenuItem("ОТЧЕТЫ", MenuItem.ID_GROUP));
		items.add(new MenuItem("Нижний уровень", MenuItem.ID_LOW_LEVEL));
		
		items.add(new MenuItem("Сервис", MenuItem.ID_GROUP));
		items.add(new MenuItem("О программе", MenuItem.ID_ABOUT));		
		
		items.add(new MenuItem("ИНФОРМАЦИЯ", MenuItem.ID_GROUP));
	}
	
	@Override
	public void onSaveInstanceState(Bundle icicle){
		super.onSaveInstanceState(icicle);
		// Same key that onCreate reads back.
		icicle.putInt("curChoice", mCurCheckPosition);
	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		mCurCheckPosition = pos;
		showSelectedFragment();
	}

	/** detach activity from this fragment */
	@Override
	public void onDetach() {
		super.onDetach();
		myActivity = null;
	}
	
	/**
	 * Position 1 gives items[0] (ID_DEVICE); position 7 gives items[6], a group item, and position
	 * 0 gives index -1, and both of these open ID_NOTFOUND.
	 */
	private void showSelectedFragment(){
		// −1 because of group names
		int pos = mCurCheckPosition - 1;
		if (pos >= 0 && pos < items.size()){
			int id = items.get(pos).id();
			if (id == MenuItem.ID_GROUP){
				myActivity.showFragmentByID(MenuItem.ID_NOTFOUND);
			}else{
				myActivity.showFragmentByID(id);
			}
		}else{
			myActivity.showFragmentByID(MenuItem.ID_NOTFOUND);
		}		
	}
}
