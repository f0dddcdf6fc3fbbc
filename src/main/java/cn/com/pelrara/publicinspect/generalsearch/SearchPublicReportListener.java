/*
 * Handles a search-item click by parsing the item's key string into an int report type, with 0
 * passed as the fallback. It then opens MyCaseActivity with that type as "report_type", using the
 * context given at construction.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspect.util.TypeConvert;

public class SearchPublicReportListener implements GeneralSearchFragment.ISeachClick
{

    @Override
    public void onSearch(GeneralSearchFragment.SearchItem data)
    {
        Intent i;
        int rType = TypeConvert.parseInt(data.getSkey(), 0);
        i = new Intent(context, MyCaseActivity.class);
        i.putExtra("report_type", rType);

        context.startActivity(i);
    }
    private Context context;

    public SearchPublicReportListener(Context context)
    {
        super();
        this.context = context;

    }

}
