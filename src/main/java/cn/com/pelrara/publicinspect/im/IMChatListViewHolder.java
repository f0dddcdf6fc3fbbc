package cn.com.pelrara.publicinspect.im;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.im.add.IMAddViewHolder;
import cn.com.pelrara.publicinspect.im.coinfo.IMCoinfoViewHolder;
import cn.com.pelrara.publicinspect.widget.RoundImageView;

/**
 * The views of one chat row built by IMChatListAdapterUtil: the time tip, the left (received) and
 * right (own) bubbles, and the attachment and layer parts that IMAddViewUtil and IMCoinfoViewUtil
 * fill in.
 */
public class IMChatListViewHolder {
    public TextView tvTip;
    public View tipRow;

    public View leftRow;
    public ImageView ivVoiceLeft;
    public TextView tvUserNameLeft;
    public TextView tvContentLeft;
    public RoundImageView ivUserImgLeft;
    public ProgressBar loadingLeft;

    public View rightRow;
    public ImageView ivVoiceRight;
    public TextView tvUserNameRight;
    public TextView tvContentRight;
    public RoundImageView ivUserImgRight;
    public View msgSendingRight;
    public View msgUnLoadRight;

    public IMAddViewHolder addViewHolder;
    public IMCoinfoViewHolder coinfoHolder;
}
