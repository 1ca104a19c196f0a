/*
 * Joins several adapters into one list, each section preceded by a header row drawn from its title
 * by a separate adapter of header strings. Every lookup walks the sections in the order they were
 * added, taking each section's size (its rows plus one header) off the position until the position
 * falls inside one section. View types are numbered so that 0 is the header and each section's own
 * types follow those of the sections before it.
 */
package com.obvonex.tests.fptr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * List of sections: each section's title shows as a header row above the rows of its adapter.
 * Positions count the headers, so position 0 is the first header.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;

	/**
	 * LinkedHashMap keeps the sections in the order added, which is the order of the titles in
	 * headers, so section n's header row is headers item n.
	 */
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final ArrayAdapter<String> headers;

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.menu_list_header);
	}

	public void addSection(String title, Adapter adapter) {
		headers.add(title);
		sections.put(title, adapter);
	}

	@Override
	public Object getItem(int position) {
		// With sections of 2 and 1 rows, position 4 skips the first section's 3 rows, leaving 1,
		// which is the second section's item 0; a position past the end returns null.
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			int size = section.getValue().getCount() + 1;
			if (position == 0)
				return section.getKey();
			if (position < size)
				return section.getValue().getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// The headers' type, then each section's own types
		int total = 1;
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// If the first section has 2 types, type grows from 1 to 3 after it, so the second
		// section's type 0 is reported as 3.
		int type = 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionNum = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getView(sectionNum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionNum++;
		}
		return null;
	}
}
