/*
 * Shows the menu of report types to start a new report. onCreate inflates a sheet panel into the
 * InfPanel and builds the items with loadSheetItems. populateSheetItems then inflates one
 * clickable row per item. Items come from the content configuration under key "0", keeping at most
 * three entries whose funcid is "1"; without that configuration a fixed set of three is used. A
 * click starts ReportActivity with the item's type ID, name, hint and page type as extras, and the
 * back button finishes the activity.
 */
package cn.com.pelrara.publicinspect.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.ContentBO;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.widget.InfPanel;

import java.util.ArrayList;
import java.util.List;

public class ReportHomeActivity extends BaseActivity {
	private InfPanel sheetPanel;
	private View sheetPanelView;
	private ViewGroup sheetItemContainer;
	private List<SheetItemBO> sheetItems;
	private ArrayList<ContentBO> contentList;
	private List<String> labels = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporthome);
		
		sheetPanel = (InfPanel) findViewById(R.id.sheet_panel);
		sheetPanel.setVisibility(View.VISIBLE);
		// The panel is inflated without a parent, so its fill-parent layout parameters are
		// supplied when it is added to the InfPanel.
		sheetPanelView = LayoutInflater.from(this).inflate(R.layout.sheet_panel_layout, null);
		sheetItemContainer = (ViewGroup) sheetPanelView.findViewById(R.id.sheet_panel_item);
		LinearLayout.LayoutParams sheetPanelViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		sheetPanel.getInfLayout().addView(sheetPanelView, sheetPanelViewLayoutParams);
		
		// populateSheetItems reads sheetItems, so loadSheetItems must run first.
		loadSheetItems();
		populateSheetItems();
		setTitleBar("新上报",true);
	}
	//设置顶部标题
	private void setTitleBar(String title, boolean isBack){
    	TextView titleView = (TextView) this.findViewById(R.id.reporthome_title);
    	Button backBtn = (Button) this.findViewById(R.id.reporthome_back); 	
    	titleView.setText(title);
    	if(isBack == true){
    		backBtn.setVisibility(View.VISIBLE);
    		backBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ReportHomeActivity.this.finish();
				}
    		});
    	}else{
    		backBtn.setVisibility(View.GONE);
    	}
    }
	
	private void populateSheetItems(){
		int pos = 0;
		// Row backgrounds follow position: one item uses setting_full; otherwise the first uses
		// setting_up, the last setting_down and any others setting_middle. For example, three
		// items get up, middle, down and two get up, down.
		for(pos = 0; pos < sheetItems.size(); pos++){
			SheetItemBO item = sheetItems.get(pos);
			LinearLayout sheetIconNameHintLayout = (LinearLayout) LayoutInflater.from(ReportHomeActivity.this).inflate(R.layout.sheet_icon_name_hint_open, null);
			TextView sheetNameTextView = (TextView) sheetIconNameHintLayout.findViewById(R.id.sheet_name);
			ImageView sheetIconImageView = (ImageView) sheetIconNameHintLayout.findViewById(R.id.sheet_icon);
			TextView sheetHintTextView = (TextView) sheetIconNameHintLayout.findViewById(R.id.sheet_hint);
			sheetNameTextView.setText(item.getName());
			sheetHintTextView.setText(item.getHint());
			sheetIconImageView.setBackgroundResource(item.getIcon());
			if(sheetItems.size() == 1){
				sheetIconNameHintLayout.setBackgroundResource(R.drawable.setting_full);
			}else{
				if(pos == 0) {
					sheetIconNameHintLayout.setBackgroundResource(R.drawable.setting_up);
				}else {
					if(pos == sheetItems.size() - 1) {
						sheetIconNameHintLayout.setBackgroundResource(R.drawable.setting_down);
					}else{
						sheetIconNameHintLayout.setBackgroundResource(R.drawable.setting_middle);
					}	
				}
			}
			sheetItemContainer.addView(sheetIconNameHintLayout);
			sheetIconNameHintLayout.setClickable(true);
			// A final copy of the loop index lets each listener open its own item.
			final int finalPos = pos;
			sheetIconNameHintLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onSheetItemClick(finalPos);
				}
			});
		}
	}
	
	
	private void loadSheetItems(){
		// A null configuration falls back to the three defaults below. A configuration with no
		// funcid "1" entries leaves the list empty and shows no rows.
		contentList = MainActivity.ContentConfig.get("0");
		sheetItems = new ArrayList<SheetItemBO>();
		if(contentList != null){
			int pos = 0;
            for(ContentBO each : contentList){
                if (pos >= 3)
                    break;
                SheetItemBO sheetItem = null;
                // Entries with another funcid are skipped without advancing pos, so the type
                // depends on order among matching entries. The first match becomes type 1 with the
                // report icon, the second type 2, the third type 3, and each takes its content
                // value parsed as an int with 0 as the fallback.
                if (each.getFuncid().equals("1")) {
	                if (pos % 3 == 0){
	                    sheetItem = new SheetItemBO(1, R.drawable.icon_report,StringConfigDAO.ShouYeCanstant.reportHomeType1,StringConfigDAO.ShouYeCanstant.reportHint1, TypeConvert.parseInt(each.getContentvalue(), 0));
	                }
	                else if (pos % 3 == 1){
	                    sheetItem = new SheetItemBO(2 , R.drawable.icon_advice,StringConfigDAO.ShouYeCanstant.reportHomeType2,StringConfigDAO.ShouYeCanstant.reportHint2,TypeConvert.parseInt(each.getContentvalue(), 0));
	                }
	                else{
	                    sheetItem = new SheetItemBO(3 , R.drawable.icon_suggest,StringConfigDAO.ShouYeCanstant.reportHomeType3,StringConfigDAO.ShouYeCanstant.reportHint3,TypeConvert.parseInt(each.getContentvalue(), 0));
	                }
                    pos++;
                    sheetItems.add(sheetItem);
                }
                    
			}
		}else{
			// The defaults pass 1, 2 and 3 as the last constructor argument, in the same order as
			// the configured types.
			SheetItemBO sheetItem = new SheetItemBO(1, R.drawable.icon_report, StringConfigDAO.ShouYeCanstant.reportHomeType1, StringConfigDAO.ShouYeCanstant.reportHint1, 1);
			sheetItems.add(sheetItem);
			sheetItem = new SheetItemBO(2 , R.drawable.icon_advice, StringConfigDAO.ShouYeCanstant.reportHomeType2, StringConfigDAO.ShouYeCanstant.reportHint2, 2);
			sheetItems.add(sheetItem);
			sheetItem = new SheetItemBO(3 , R.drawable.icon_suggest, StringConfigDAO.ShouYeCanstant.reportHomeType3, StringConfigDAO.ShouYeCanstant.reportHint3, 3);
			sheetItems.add(sheetItem);
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void onSheetItemClick(int index) {
		Intent intent = new Intent();
		intent.setClass(ReportHomeActivity.this, ReportActivity.class);
		// The extras keys "item", "title", "hint" and "pageType" are the ones ReportActivity reads
		// from this intent.
		intent.putExtra("item", sheetItems.get(index).getTypeID());
		intent.putExtra("title", sheetItems.get(index).getName());
		intent.putExtra("hint",sheetItems.get(index).getHint());
		intent.putExtra("pageType", sheetItems.get(index).getPageType());
		ReportHomeActivity.this.startActivity(intent);
	}
}
