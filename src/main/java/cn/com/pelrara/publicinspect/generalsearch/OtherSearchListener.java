/*
 * Turns a chosen search result into an Android action. onSearch takes the ContentBO held as the
 * item's key and compares its content type, ignoring case, with the SearchType labels. It then
 * starts a VIEW intent on the value as a URI, opens the dialer, or opens an SMS composer, each
 * through the Context given at construction. Types matching none of the three labels do nothing.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.pelrara.publicinspect.ContentBO;

public class OtherSearchListener implements GeneralSearchFragment.ISeachClick
{

    private Context context;
    public static final String  NOT_REACT    = "clickNotReacted";
    /**
     * Labels are matched with equalsIgnoreCase, so the upper-case "MSG" label matches a "msg"
     * content type just as "url" and "dial" match in any case.
     */
    public enum SearchType {

        URL("url"),
        MSG("MSG"),
        DIAL("dial");

        private String label = "";

        private SearchType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    public OtherSearchListener(Context context){
        this.context = context;
    }

    @Override
    public void onSearch(GeneralSearchFragment.SearchItem searchItem) {
        if (searchItem != null && searchItem.getKey() != null) {
            // The key must be a ContentBO or this cast throws ClassCastException, and a null
            // content type throws at the first comparison.
            ContentBO content = (ContentBO) searchItem.getKey();
            if (content.getContenttype().equalsIgnoreCase(SearchType.URL.toString())) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(content.getContentvalue()));
                context.startActivity(intent);
            } else if (content.getContenttype().equalsIgnoreCase(SearchType.DIAL.toString())) {
                Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel://"+content.getContentvalue()));
                context.startActivity(intent);
            }else if (content.getContenttype().equalsIgnoreCase(SearchType.MSG.toString())){
                Intent intent = new Intent("android.intent.action.SENDTO",Uri.parse("smsto://"+content.getContentvalue()));
                context.startActivity(intent);
            }
        }
    }
}
