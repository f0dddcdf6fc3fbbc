/*
 * Holds the left and right coordinate-info row and list views of one chat row, plus the pair
 * chosen for the current message.
 */
package cn.com.pelrara.publicinspect.im.coinfo;

import android.view.View;
import android.widget.ListView;

public class IMCoinfoViewHolder {
    public View coinfoRowLeft;
    public ListView listViewLeft;

    public View coinfoRowRight;
    public ListView listViewRight;

    public class CoinfoView {
        public View coinfoRow;
        public ListView listView;
    }

    public CoinfoView coinfoView;
}
