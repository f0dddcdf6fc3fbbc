/*
 * Flattens sections into one list, where each section is a header row followed by its content
 * adapter's rows. Positions are resolved by walking the sections in insertion order and
 * subtracting each section's size (its content count plus one) until the position falls inside
 * one. Headers live in a MoreListHeaderApater whose indexes match that same order.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.Model.MoreListBo;

import java.util.LinkedHashMap;
import java.util.Map;

public class MoreListAdapter extends BaseAdapter {

	/**
	 * LinkedHashMap keeps insertion order so that section indexes line up with header indexes. A
	 * repeated title would replace the content adapter while still appending another header.
	 */
	public final Map<String, MoreListContentAdapter> sections = new LinkedHashMap<String, MoreListContentAdapter>();

	public final MoreListHeaderApater headers;

	public static final int TYPE_SECTION_HEADER = 0;

	public MoreListAdapter(Activity context) {
		headers = new MoreListHeaderApater(context,
				R.layout.more_list_item_section_header);
	}

	public void addSection(MoreListBo moreListBO,
			MoreListContentAdapter section) {
		this.headers.add(moreListBO);
		this.sections.put(moreListBO.getTitle(), section);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return areAllItemsSelectable();
	}

	@Override
	public int getViewTypeCount() {
		// one type for headers, plus the types of every section's content
		int total = 1;
		// With each MoreListContentAdapter using the single default view type, three sections give
		// 1 + 3 = 4 types.
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public Object getItem(int position) {
		// For example, with each section two rows long, position 3 skips the first section (3 - 2
		// = 1) and maps to item 0 of the second. Position 0 within a section returns its title
		// string.
		for (Object section : this.sections.keySet()) {
			MoreListContentAdapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		// Each content adapter reports one row, so three sections give six rows.
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Content types start at 1 and are shifted by the type counts of earlier sections, so no
		// section's types collide with another's or with the header type 0. The method returns -1
		// past the end.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled so they cannot be clicked; content rows are enabled.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			MoreListContentAdapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return adapter.getView(sectionnum, convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
