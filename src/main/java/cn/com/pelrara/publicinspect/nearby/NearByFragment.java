/*
 * Builds the "nearby" screen: a grid of eight shortcut cells and a list of main categories, each
 * with its subcategories. onCreate inflates the layout, finds its views, then runs setupData.
 * setupData turns the parallel arrays below into NearByGridBO and MainTypeBO/SubTypeBO objects and
 * hands them to the two adapters. The grid is bound through XGridView.setAdapter. The list rows
 * come from NearByListAdapter.getView and are added by hand into a LinearLayout. onCreateView only
 * returns the view already built in onCreate.
 */
package cn.com.pelrara.publicinspect.nearby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.XGridView;

import java.util.ArrayList;
import java.util.List;

public class NearByFragment extends BaseFragment {

    /**
     * Inflated once in onCreate, so every onCreateView call hands back this same view instead of
     * inflating a new one.
     */
    private ViewGroup rootView=null;
    
    private List<NearByGridBO> gridItems;
    private LinearLayout gridPanel;
    private XGridView gridView;
    private NearByGridAdapter gridAdapter;
    
    private List<MainTypeBO> mainTypes;
    private LinearLayout listPanel;
    private NearByListAdapter listAdapter;
    
    /**
     * gridIcons, gridNames and gridUrls are parallel: index i of each describes the same grid
     * cell. The setupData loop checks only the first two lengths, so gridUrls needs at least as
     * many entries as the loop runs.
     */
    private int[] gridIcons={
            R.drawable.nearby_group,R.drawable.nearby_food,R.drawable.nearby_hotel,R.drawable.nearby_beauty,
            R.drawable.nearby_bank,R.drawable.nearby_cafe,R.drawable.nearby_scenic,R.drawable.nearby_takeout
    };
    private String[] gridNames={"团购","美食","订酒店","丽人","银行","咖啡","景点","购物"};
    private String[] gridUrls={
            "http://m.dianping.com/tuan/nanchang/c/0_11326_10_-1_",
            "http://m.dianping.com/shoplist/134/r/11326/c/10/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/60/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/50/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/237/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/132/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/139/s/s_-1",
            "http://m.dianping.com/shoplist/134/r/11326/c/20/s/s_-1"
    };
    
    
    
    /**
     * typeNames, typeIcons and subTypeNames are parallel by main-type index, and each inner row
     * holds that type's subtypes. NearByListAdapter has six label slots per row, so a row may hold
     * at most six names.
     */
    private String[] typeNames={"美食","酒店"};
    private int[] typeIcons={R.drawable.nearby_type_meishi,R.drawable.nearby_type_jiudian};
    private String[][] subTypeNames={
            {"中餐","小吃快餐","川菜","西餐","火锅","肯德基"},
            {"快捷酒店","星级酒店","青年旅社","旅馆","招待所","特价酒店"}
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated with no parent during onCreate, before any container exists, which
        // is why onCreateView can return it unchanged.
        rootView = (ViewGroup) (LayoutInflater.from(getActivity()).inflate(R.layout.near_by_fragment, null));
        // Must run before setupData, which writes into gridView and listPanel.
        bindViews();
        setupData();
    }
    
    private void bindViews()
    {
        gridPanel=(LinearLayout)rootView.findViewById(R.id.near_by_gridpanel);
        gridView=(XGridView)rootView.findViewById(R.id.near_by_gridview);
        listPanel=(LinearLayout)rootView.findViewById(R.id.near_by_list);
    }
    private void setupData()
    {
        gridItems=new ArrayList<NearByFragment.NearByGridBO>();
        // The loop stops at the smallest of 8, gridIcons.length and gridNames.length; with eight
        // entries in each array this gives eight cells.
        for(int i=0;i<8 && i<gridIcons.length && i<gridNames.length;i++)
        {
            NearByGridBO bo=new NearByGridBO();
            bo.setItemName(gridNames[i]);
            bo.setItemDrawable(gridIcons[i]);bo.setItemUrl(gridUrls[i]);
            gridItems.add(bo);
        }
        // The fragment is passed in so the adapter can reach the main activity for inflating cells
        // and launching pages.
        gridAdapter=new NearByGridAdapter(this, gridItems);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        
        
        mainTypes=new ArrayList<NearByFragment.MainTypeBO>();
        // Stops at the shorter of typeNames and typeIcons, giving two main types here;
        // subTypeNames must have a row for each index reached.
        for(int i=0;i<typeNames.length && i<typeIcons.length;i++)
        {
            MainTypeBO bo=new MainTypeBO();
            bo.setTypeName(typeNames[i]);
            bo.setTypeDrawable(typeIcons[i]);
            List<SubTypeBO> sublist=new ArrayList<NearByFragment.SubTypeBO>();
            for(int j=0;j<subTypeNames[i].length;j++)
            {
                SubTypeBO subTypeBO=new SubTypeBO();
                // Each subtype keeps a back reference to its main type, so the two objects point
                // at each other.
                subTypeBO.setMainType(bo);
                subTypeBO.setTypeName(subTypeNames[i][j]);
                sublist.add(subTypeBO);
            }
            bo.setSubTypes(sublist);
            mainTypes.add(bo);
        }
        listAdapter=new NearByListAdapter(this, mainTypes);
        // Clears the panel so it holds only these rows. The rows come from getView called
        // directly, with no list view attached, so all rows are built at once. Each row is full
        // width, as tall as its content, with a 30-pixel bottom margin.
        listPanel.removeAllViews();
        for(int i=0;i<listAdapter.getCount();i++)
        {
            View view=listAdapter.getView(i, null, listPanel);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin=30;
            listPanel.addView(view, params);
        }
        
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value from super is ignored; the prebuilt rootView is returned instead.
        super.onCreateView(inflater, container,savedInstanceState);
        
        return rootView;
    }
    
    /**
     * One grid cell: its label, a drawable resource id and the page address that the grid adapter
     * passes to the web view. It is a non-static inner class, so instances are created inside
     * NearByFragment, as setupData does.
     */
    public class NearByGridBO
    {
        private String itemName;
        private int itemDrawable;
        private String itemUrl;
        
        public String getItemName() {
            return itemName;
        }
        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
        public int getItemDrawable() {
            return itemDrawable;
        }
        public void setItemDrawable(int itemDrawable) {
            this.itemDrawable = itemDrawable;
        }
        public String getItemUrl() {
            return itemUrl;
        }
        public void setItemUrl(String itemUrl) {
            this.itemUrl = itemUrl;
        }
    }
    
    
    /**
     * One list row: label, icon resource id and the list of subtypes that NearByListAdapter writes
     * into the row's six slots.
     */
    public class MainTypeBO
    {
        private String typeName;
        private int typeDrawable;
        private List<SubTypeBO> subTypes;
        
        public String getTypeName() {
            return typeName;
        }
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        public int getTypeDrawable() {
            return typeDrawable;
        }
        public void setTypeDrawable(int typeDrawable) {
            this.typeDrawable = typeDrawable;
        }
        public List<SubTypeBO> getSubTypes() {
            return subTypes;
        }
        public void setSubTypes(List<SubTypeBO> subTypes) {
            this.subTypes = subTypes;
        }
    }
    
    /**
     * A subtype label plus the main type it belongs to, as set in setupData.
     */
    public class SubTypeBO
    {
        private String typeName;
        private MainTypeBO mainType;
        
        public String getTypeName() {
            return typeName;
        }
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        public MainTypeBO getMainType() {
            return mainType;
        }
        public void setMainType(MainTypeBO mainType) {
            this.mainType = mainType;
        }
    }
    
    
    
}
