/*
 * Makes RadioButtons in separate TableRows act as one single-choice group. As each row is added,
 * its RadioButton children get the group as click listener. A click unchecks the previous button
 * and checks the clicked one. Callers read the checked id, or the checked text in brackets.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class GridRadioButtonGroup extends TableLayout implements View.OnClickListener{
	private static final String TAG = GridRadioButtonGroup.class.getSimpleName();
	private RadioButton checkedButton;
	
	public GridRadioButtonGroup(Context context) {
		super(context);
	}
	public GridRadioButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onClick(View view) {
		RadioButton radioButton=(RadioButton)view;
		if(checkedButton!=null){
			checkedButton.setChecked(false);
		}
		radioButton.setChecked(true);
		checkedButton=radioButton;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Every direct child must be a TableRow or the cast throws; only buttons already in the
		// row at this point are wired to the group.
		setChildrenOnClickListener((TableRow)child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		setChildrenOnClickListener((TableRow)child);
	}
	
	private void setChildrenOnClickListener(TableRow row){
		int count=row.getChildCount();
		for(int i=0;i<count;i++){
			View view=row.getChildAt(i);
			if(view instanceof RadioButton){
				view.setOnClickListener(this);
			}
		}
	}
	public int getCheckedRadioButtonId(){
		return checkedButton!=null ?checkedButton.getId():-1;
	}
	public String getCheckedRadioButtonText(){
		// With no button checked this returns an empty string; a button labelled "A" gives "【A】".
		return checkedButton!=null ?"【"+checkedButton.getText().toString() +"】":"";
	}
}
