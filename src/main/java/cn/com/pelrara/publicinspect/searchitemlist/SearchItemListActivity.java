/*
 * Shows the names of a serialized list of search items passed in the "list" extra and, when one is
 * tapped, opens that item's content value as a web address in whichever app handles ACTION_VIEW.
 * The activity finishes at once when the extra is absent or empty, so an empty list is never
 * shown.
 */
package cn.com.pelrara.publicinspect.searchitemlist;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.ContentBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchItemListActivity extends BaseActivity
{
    List<GeneralSearchFragment.SearchItem> searchItems = new ArrayList<GeneralSearchFragment.SearchItem>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        searchItems = (List<GeneralSearchFragment.SearchItem>)getIntent().getSerializableExtra("list");
        if (searchItems == null || searchItems.size() <= 0 )
        {
            finish();
            return;
        }
        
        // The titles array keeps the same index as searchItems, so the clicked position maps
        // straight back to its item.
        String[] titles = new String[searchItems.size()];
        for (int i = 0 ; i < searchItems.size(); i++)
        {
            titles[i] = searchItems.get(i).getName();
        }
        
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.WHITE);
        // A cache color hint of 0 (transparent) stops the list from drawing a dark background over
        // the white one while it scrolls.
        listView.setCacheColorHint(0);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.search_list_item_textview, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Each item's key must be a ContentBO; any other key type throws
                // ClassCastException here.
                String url = ((ContentBO)searchItems.get(position).getKey()).getContentvalue().trim();
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                {
                    url = "http://" + url;
                }
                
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
        
        this.setContentView(listView);
    }
    
}
