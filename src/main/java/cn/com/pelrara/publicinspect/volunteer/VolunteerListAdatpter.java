/*
 * Backs a list of UserBO rows. Entries of type UserBO.TYPE_TAG render as plain section headers,
 * and all other entries render as user rows with an optional checkbox. When checkboxes are shown,
 * getView sends each checkbox change to select or deselect, which keep selectedSet plus a per-ID
 * counter, and then notifies OnSelectListener; users matched by isPreselected are drawn checked
 * and disabled. Callers read the selection with getSelectPersonList or getSelectList and reset it
 * with clearSelectList. Data must be supplied through a constructor or setMdata before the list
 * asks for getCount.
 */
package cn.com.pelrara.publicinspect.volunteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VolunteerListAdatpter extends BaseAdapter {
	private Context context;
	private List<UserBO> data;
	/**
	 * Selected users. Membership follows UserBO equality, and a user leaves the set only after any
	 * extra selections recorded in selectCounts are undone.
	 */
	private HashSet<UserBO> selectedSet = new HashSet<UserBO>();
	/**
	 * Already-chosen users, matched by ID. When this list is set, originalIdList is not consulted.
	 */
	private ArrayList<UserBO> originalList;
	private ArrayList<String> originalIdList;
	private OnSelectListener onSelectListener;
	private boolean showCheckBox = false;
	/**
	 * Counts, per user ID string, the selections beyond the first; the first select of a user is
	 * held by selectedSet alone.
	 */
	private HashMap<String, Integer> selectCounts = new HashMap<String, Integer>();
    public VolunteerListAdatpter(Context context) {
		super();
		this.context = context;
	}
	
	public VolunteerListAdatpter(Context context,List<UserBO> data) {
		super();
		this.context = context;
		this.data=data;
	}
	
	public VolunteerListAdatpter(Context context, List<UserBO> userList,boolean showCheckBox) {
		this(context,userList);
		this.showCheckBox = showCheckBox;
	}

	public void setOriginalList(ArrayList<UserBO> originalList){
		this.originalList = originalList;
	}
	public void setOriginalIDList(ArrayList<String> originalList){
		this.originalIdList = originalList;
	}
	public void setMdata(List<UserBO> list){
		this.data = list;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public UserBO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final UserBO user = this.getItem(position);
		if (convertView == null) {
			// Children are looked up once per inflated row and cached in a ViewHolder via setTag,
			// so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.volunteer_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.contact_list_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			viewHolder.info = (TextView) convertView.findViewById(R.id.contact_list_item_info);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_list_item_select);
			viewHolder.flag = (TextView) convertView.findViewById(R.id.contact_search_listitem_flag);
			viewHolder.infoLayout = convertView.findViewById(R.id.contact_search_listitem_info);
			viewHolder.info.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (user.getType() == UserBO.TYPE_TAG) {
			viewHolder.flag.setVisibility(View.VISIBLE);
			viewHolder.infoLayout.setVisibility(View.GONE);

			viewHolder.flag.setText(user.getUserName());
			// Header rows drop any click listener left by a recycled user row and get a
			// transparent background instead of the list-item drawable.
			convertView.setOnClickListener(null);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.g_transparent));
		} else {
			viewHolder.flag.setVisibility(View.GONE);
			viewHolder.infoLayout.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.g_list_item);

			if (!showCheckBox) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.checkBox.setOnCheckedChangeListener(null);
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				// The listener is cleared before restoring the checked state, so that setChecked
				// on a recycled view does not fire the previous row's listener and select or
				// deselect the wrong user.
				viewHolder.checkBox.setOnCheckedChangeListener(null);
				if (isSelected(user))
					viewHolder.checkBox.setChecked(true);
				else
					viewHolder.checkBox.setChecked(false);
				viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) 
									select(user);
								else {
									deselect(user);
								}
								if (onSelectListener != null)
									onSelectListener.onSelect();
							}
						});
				// This runs after the listener is attached, so checking a preselected user who is
				// not yet selected fires the listener, adds the user to selectedSet and notifies
				// onSelectListener. Disabling the box keeps the user from unchecking it.
				if (isPreselected(user)) {
					viewHolder.checkBox.setChecked(true);
					viewHolder.checkBox.setEnabled(false);
				} else {
					viewHolder.checkBox.setEnabled(true);
				}
			}

			viewHolder.name.setText(user.getUserName());
			viewHolder.icon.setImageResource(R.drawable.g_default_contact);
			viewHolder.icon.setTag(null);
			viewHolder.info.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * With no counter entry, or a counter of 0, the user leaves selectedSet; otherwise the counter
	 * drops by one. Example: select, select, deselect, deselect sets the counter to 1, then 0,
	 * then removes the user.
	 */
	private void deselect(UserBO user) {
		Integer count = selectCounts.get(user.getUserID()+"");
		if (count == null)
			count = 0;
		if (count == 0)
			selectedSet.remove(user);
		else
			selectCounts.put(user.getUserID()+"", count - 1);
	}

	private void select(UserBO user) {
		// add returns false when an equal user is already in the set, so only repeat selections
		// are counted.
		if (selectedSet.add(user) == false) {
			Integer count = selectCounts.get(user.getUserID()+"");
			if (count == null)
				selectCounts.put(user.getUserID()+"", 1);
			else
				selectCounts.put(user.getUserID()+"", count + 1);
		}
	}

	private boolean isSelected(UserBO person) {
		return selectedSet.contains(person);
	}

	/**
	 * Matches by user ID against the UserBO entries in originalList or, if that list is null,
	 * against the ID strings in originalIdList. Returns false when both are null.
	 */
	private boolean isPreselected(UserBO user) {
		if (originalList != null) {
			for (int i = 0; i < originalList.size(); i++) {
				if (originalList.get(i).getUserID() == user.getUserID())
					return true;
			}
		} else if (originalIdList != null) {
			for (int i = 0; i < originalIdList.size(); i++) {
				if (originalIdList.get(i).equals(user.getUserID()+""))
					return true;
			}
		}
		return false;
	}

	
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		CheckBox checkBox;
		TextView flag;
		View infoLayout;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void onSelect();
	}

	/**
	 * Copies the set into a new list, so the order follows HashSet iteration rather than list
	 * position.
	 */
	public ArrayList<UserBO> getSelectPersonList() {
		return new ArrayList<UserBO>(selectedSet);
	}
	public ArrayList<UserBO> getSelectList() {
		ArrayList<UserBO> list = null;
		if (selectedSet == null)
			return null;
		list = new ArrayList<UserBO>();
		for (UserBO bo : selectedSet) {
			list.add(bo);
		}
		return list;
	}
	
	//清空选择
	public void clearSelectList(){
		if(selectedSet!=null)
			selectedSet.clear();
	}
}
