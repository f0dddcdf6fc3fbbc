/*
 * Shows the current user's submitted cases as list rows and handles the actions each row offers.
 * getView inflates a row once, caches its views in a ViewHolder stored as the view's tag, and then
 * calls updateCaseListItemData to fill the row from one PublicReportBO. That method sets
 * visibility from the case's type, state, failed flag and sending flag, in that order, so later
 * checks override earlier ones. It also wires the row's buttons: resend goes through
 * ReportDAO.reportALL, delete removes the local record and asks the server to delete, and the
 * feedback button opens ReportSatisfyActivity. mData is shared by reference with the caller, and a
 * delete removes the item from it and broadcasts "cn.com.pelrara.mydao.delCase".
 */
package cn.com.pelrara.publicinspect.mycase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.home.CaseDetailActivity;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.report.ReportDAO;
import cn.com.pelrara.publicinspect.report.ReportSatisfyActivity;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.share.ShareBO;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的报料列表适配器
 */
@SuppressLint("UseSparseArrays")
public class MyCaseListAdapter extends BaseAdapter
{
    /**
     * Used to inflate rows, read resources and start activities and broadcasts; inside
     * updateCaseListItemData the parameter of the same name is used instead, and getView passes
     * this field into it.
     */
    protected Context context;
    /**
     * Stays null until setmData is called, and getCount treats null as an empty list; the list is
     * held by reference, so removals made by a delete change the caller's list too.
     */
    private List<PublicReportBO> mData;
    /**
     * Keys are the numbers 1 to 3, mapped to drawable ids; both maps are filled once by
     * initIconMaps from the constructor.
     */
    private HashMap<Integer, Integer> typeIconMap = new HashMap<>();
    private HashMap<Integer, Integer> stateIconMap = new HashMap<>();

    /**
     * 构造函数
     *
     * @param context
     */
    public MyCaseListAdapter(Context context)
    {
        super();
        this.context = context;
        mData = null;
        initIconMaps();
    }

    /**
     * Returns the same list object the adapter renders, so the fragment's handler can change items
     * in place and then call notifyDataSetChanged.
     */
    public List<PublicReportBO> getmData()
    {
        return mData;
    }

    /**
     * Stores the reference without notifying; the caller must call notifyDataSetChanged
     * afterwards, as the fragment's handler does.
     */
    public void setmData(List<PublicReportBO> mData)
    {
        this.mData = mData;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so the list view draws nothing before data arrives.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public PublicReportBO getItem(int position)
    {
        PublicReportBO bo = null;
        // With three items, position 3 fails the check and returns null; with mData null, getCount
        // is 0, so position 0 also returns null.
        if (position < getCount())
        {
            bo = mData.get(position);
        }
        return bo;
    }

    @Override
    public long getItemId(int id)
    {
        // The row id is simply the position; ids are not tied to a particular case.
        return id;
    }

    /**
     * Builds the share payload from a case: one local file and one http path per photo, added to
     * two parallel lists at the same index, plus the share text.
     */
    public ShareBO createShareBoFromReportBo(PublicReportBO reportBO)
    {
        ArrayList<String> imgs = new ArrayList<>();// 用于分享的图片列表
        ArrayList<String> imgPaths = new ArrayList<>();// 用于分享的网络图片列表
        // 将报事多媒体放进分享信息的图片list中
        for (MultimediaBO mb : reportBO.getPhotoList())
        {
            imgs.add(mb.getFile());
            imgPaths.add(mb.getHttpPath());
        }
        String cityName = SysConfig.getNowcityName(); // 获取当前城市名
        String cityAppName = context.getResources().getString(R.string.app_name);// 应用名
        // For city "A" and app name "B" the prefix becomes "AB"; with no city the app name alone
        // is used. Either way the text reads 【prefix】 followed by the case content.
        if (cityName != null)
        {// 有城市名
            cityAppName = cityName + cityAppName;
        }
        String shareTxt = "【" + cityAppName + "】" + reportBO.getContent();

        // The last two ShareBO arguments are passed as empty strings.
        return new ShareBO(imgs, imgPaths, shareTxt, "", "");
    }

    /**
     * The type keys 1 to 3 map to the report, suggest and advice icons, and the state keys 1 to 3
     * map to the suspending, handling and solved icons.
     */
    private void initIconMaps()
    {
        typeIconMap.put(1, R.drawable.icon_report);
        typeIconMap.put(2, R.drawable.icon_suggest);
        typeIconMap.put(3, R.drawable.icon_advice);

        stateIconMap.put(1, R.drawable.icon_state_suspending);
        stateIconMap.put(2, R.drawable.icon_state_handling);
        stateIconMap.put(3, R.drawable.icon_state_solved);
    }

    /**
     * 打开或者下载多媒体
     *
     * @param filePath
     * @param httpPath
     */
    private void openOrDownloadMedia(String filePath, String httpPath)
    {
        // filePath is the local copy. If it already exists it is opened at once; otherwise it is
        // downloaded first, and the same File object is opened when the download finishes.
        final File mediaFile = new File(filePath);
        if (mediaFile.exists())
        {
            FileUtil.openMedia(context, mediaFile);
        }
        else
        {
            MediaDownloadTask task = new MediaDownloadTask(context);
            // Both listeners are attached before execute so the task can report back whichever way
            // it ends; the success path opens the file just written.
            task.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener()
            {
                @Override
                public void doWhenDownloadSuccess()
                {
                    FileUtil.openMedia(context, mediaFile);
                }
            });
            task.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener()
            {
                @Override
                public void doWhenDownloadFail() {
                    Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT).show();
                }
            });
            // The argument order is the remote path first, then the local destination.
            task.execute(httpPath, filePath);
        }
    }

    /**
     * 绑定报事列表数据
     *
     * @param context
     * @param holder
     * @param bo
     */
    public void updateCaseListItemData(final Context context, final ViewHolder holder, final PublicReportBO bo)
    {
        // Rows are recycled, so the review-opinion area is hidden first. It is shown again only
        // for a non-report type that has a non-empty opinion.
        holder.checkOptionLayout.setVisibility(View.GONE);
        //报事失败时显示重发和删除按钮
        if (bo.isFailed())
        {
            holder.retrySendButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.satisfyButton.setVisibility(View.GONE);
        }
        else
        {
            //恢复显示其他元素
            holder.retrySendButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);


            //上报类型隐藏审核意见；其他类型有审核意见时显示审核意见
            if (bo.getTypeID() == PublicReportBO.REPORT_TYPEID)
            {
                holder.checkOptionLayout.setVisibility(View.GONE);
            }
            else
            {
                if (!TextUtils.isEmpty(bo.getCheckOpinion()))
                {
                    holder.checkOptionLayout.setVisibility(View.VISIBLE);
                    holder.checkOptionText.setText(bo.getCheckOpinion());
                }
            }
            holder.stateLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
        }

        // 设置点击事件
        holder.caseImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Only the first photo is opened on tap; a case without photos ignores the tap.
                if (bo.getPhotoList().size() > 0)
                {
                    // 打开图片
                    String fileName = bo.getPhotoList().get(0).getFile(); // 文件名称
                    String httpPath = bo.getPhotoList().get(0).getHttpPath();  //文件在服务器上的路径

                    //打开或者下载文件
                    openOrDownloadMedia(fileName, httpPath);
                }
            }
        });

        //利用bo参数加载casePhoto 图片
        ArrayList<MultimediaBO> photos = bo.getPhotoList();
        // A failed case has not been uploaded, so the loader is given the photo's own file path. A
        // sent case is given the file path with ".thumb" appended, next to the thumbnail URL.
        if (photos.size() > 0)
        {// 有报事图片
            if (bo.isFailed())
            {// 发送失败，还没有上传
                int img_w = holder.caseImage.getWidth();

                //使用 ImageLoader加载图片
                ImageLoader.getInstance().load(holder.caseImage, 0, photos.get(0).getHttpThumbPath(), photos.get(0).getFile());

                holder.caseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
            {// 报事成功
                int img_w = holder.caseImage.getWidth();
                //加载缩略图
                ImageLoader.getInstance().load(holder.caseImage, 0, photos.get(0).getHttpThumbPath(), photos.get(0).getFile() + ".thumb");

                holder.caseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        else
        {
            // A placeholder picture is used when the case has no photos, which also clears any
            // image left in a recycled row.
            holder.caseImage.setImageResource(R.drawable.pic_no_mid);
        }
        // These defaults are reset on every bind: deal time and unit hidden, report time shown.
        // The type and state branch below then changes them for finished report-type cases.
        holder.dealTimeLayout.setVisibility(View.GONE);
        holder.unitLayout.setVisibility(View.GONE);
        holder.timeLayout.setVisibility(View.VISIBLE);
        // 报事类型图片显示
        if (bo.getTypeID() == PublicReportBO.REPORT_TYPEID)
        {// 上报
            holder.typeImage.setImageResource(R.drawable.type_shangbao);
            String dealname = "";
            switch (bo.getStateID())
            {
                case PublicReportBO.SOLVED_STATEID:
                    dealname = "处置时间：";
                    holder.dealTimeLayout.setVisibility(View.VISIBLE);
                    holder.dealTimeText.setText(bo.getDealTime());
                    holder.unitLayout.setVisibility(View.VISIBLE);
                    holder.unitNameText.setText(bo.getCurUnit());
                    holder.timeLayout.setVisibility(View.GONE);
                    break;
                case PublicReportBO.CLOSED_STATEID:
                case PublicReportBO.REPLYED_STATEID:
                    dealname = "结案时间：";
                    holder.dealTimeLayout.setVisibility(View.VISIBLE);
                    holder.dealTimeText.setText(bo.getDealTime());
                    holder.timeLayout.setVisibility(View.GONE);
                    break;
                case PublicReportBO.DONOTHING_STATEID:
                    dealname = "作废时间：";
                    holder.dealTimeLayout.setVisibility(View.VISIBLE);
                    holder.dealTimeText.setText(bo.getDealTime());
                    holder.timeLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // The label is set even when it is empty, so a recycled row does not keep the previous
            // case's label.
            holder.dealTimeNameText.setText(dealname);
        }
        else if (bo.getTypeID() == PublicReportBO.SUGGEST_TYPEID)
        {// 投诉
            holder.dealTimeLayout.setVisibility(View.GONE);
            holder.typeImage.setImageResource(R.drawable.type_tousu);
        }
        else if (bo.getTypeID() == PublicReportBO.ADVICE_TYPEID)
        {//咨询
            holder.dealTimeLayout.setVisibility(View.GONE);
            holder.typeImage.setImageResource(R.drawable.type_liuyan);
        }
        // Feedback is offered only for closed or replied cases. A satisfyID above 0 means feedback
        // was already given, so the button reads "已反馈" instead of "反馈".
        if (bo.getStateID() == PublicReportBO.CLOSED_STATEID
                || bo.getStateID() == PublicReportBO.REPLYED_STATEID)
        {
            holder.satisfyButton.setVisibility(View.VISIBLE);
            if (bo.getSatisfyID() > 0)
            {//已评价
                holder.satisfyButton.setText("已反馈");
            }
            else
            {//未评价
                holder.satisfyButton.setText("反馈");
            }

        }
        else
        {
            holder.satisfyButton.setVisibility(View.GONE);
        }

        //显示报事时间
        holder.timeText.setText(bo.getReportTime());

        //特殊地址转化,#转换成空格
        String contentStr = bo.getContent();
        // Every '#' becomes a space, so "A#B" is shown as "A B".
        contentStr = contentStr.replace("#", " ");
        holder.contentText.setText(contentStr);
        holder.contentText.setClickable(false);

        holder.satisfyButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {// 点击事件
                Intent browserIntent = new Intent(context, ReportSatisfyActivity.class);
                // The whole case travels as the "reportBO" extra, which requires PublicReportBO to
                // be Serializable or Parcelable.
                browserIntent.putExtra("reportBO", bo);
                context.startActivity(browserIntent);
            }
        });

        // 报事状态描述显示
        holder.stateNameText.setText(CaseDAO.getStateName(bo.getStateID(), bo));

        // 作废意见
        if (bo.getStateID() == PublicReportBO.DONOTHING_STATEID && !TextUtils.isEmpty(bo.getFinishOpinion()))
        {
            holder.dealOptionLayout.setVisibility(View.VISIBLE);
            holder.dealOptionText.setText(bo.getFinishOpinion());
            holder.dealOptionNameText.setText("作废意见：");
        }
        else if ((bo.getStateID() == PublicReportBO.CLOSED_STATEID
                || bo.getStateID() == PublicReportBO.REPLYED_STATEID)
                && !TextUtils.isEmpty(bo.getFinishOpinion()))
        {// 结案意见
            holder.dealOptionLayout.setVisibility(View.VISIBLE);
            holder.dealOptionText.setText(bo.getFinishOpinion());
            holder.dealOptionNameText.setText("结案意见：");
        }
        else
        {
            holder.dealOptionLayout.setVisibility(View.GONE);
        }

        // 设置发送中、发送成功、发送失败时的按钮显示
        if (bo.isSending())
        {
            holder.deleteButton.setVisibility(View.GONE);
            holder.retrySendButton.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
        }
        else
        {
            //已发送
            if (!bo.isFailed())
            {
                holder.deleteButton.setVisibility(View.GONE);
                holder.retrySendButton.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
            }
            else
            {
                //发送失败
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.retrySendButton.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
            }
        }

        // 设置重发按钮事件
        holder.retrySendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 显示重新发送报事的确认框
                new AlertDialog.Builder(context)
                        .setMessage("是否确认提交？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        dialog.dismiss();
                                        // 设置发送中，并刷新
                                        bo.setSending(true);
                                        holder.deleteButton.setVisibility(View.GONE);
                                        holder.retrySendButton.setVisibility(View.GONE);
                                        holder.timeText.setVisibility(View.GONE);

                                        // 获取实体数据库类(DAO)
                                        ReportDAO dao = new ReportDAO();

                                        // 发送报事数据
                                        dao.reportALL(bo, context);

                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // 关闭确认框
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        });

        // 设置删除按钮事件
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(context)
                        .setMessage("是否确认删除？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        dialog.dismiss();

                                        // 如果有报事ID，将本地记录标记为删除并通知服务器删除
                                        if (bo.getReportID() > 0)
                                        {
                                            // The Handler is created here, inside a dialog click
                                            // on the UI thread, so the posted Runnable that
                                            // touches mData and calls notifyDataSetChanged runs on
                                            // that thread.
                                            final Handler handler = new Handler();
                                            new Thread()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    //设置数据库记录为删除状态
                                                    bo.setNeedDelete(1);
                                                    boolean result = bo.saveRecord();
                                                    if (result)
                                                    {//修改数据库成功
                                                        handler.post(new Runnable()
                                                        {
                                                            public void run()
                                                            {
                                                                //广播删除了报事，刷新上层的数量
                                                                Intent intent = new Intent("cn.com.pelrara.mydao.delCase");
                                                                context.sendBroadcast(intent);
                                                                // 移除列表索引的数据项
                                                                mData.remove(bo);
                                                                // 刷新列表
                                                                notifyDataSetChanged();
                                                            }
                                                        });
                                                    }

                                                    //然后去删除云端
                                                    new ReportDAO().delReport(bo);

                                                }
                                            }.start();
                                        }
                                        else
                                        {
                                            // 设置删除单条实体方法参数
                                            ReportRecord dal = new ReportRecord();

                                            // 获取实体数据库类(DAO)并调用删除实体单条方法
                                            if (dal.deleteRecord(bo.getUniqueID()))
                                            {
                                                // 移除列表索引的数据项
                                                mData.remove(bo);
                                                //广播删除了报事，刷新上层的数量
                                                Intent intent = new Intent("cn.com.pelrara.mydao.delCase");
                                                context.sendBroadcast(intent);
                                                // 刷新列表
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // 关闭确认框
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        });

        try
        {
            int typeIcon = typeIconMap.get(bo.getTypeID());
            BitmapFactory.decodeResource(context.getResources(), typeIcon);
        }
        catch (Exception e)
        {
            BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_report);
        }

        try
        {
            int stateIcon = stateIconMap.get(bo.getStateID());
            BitmapFactory.decodeResource(context.getResources(), stateIcon);
        }
        catch (Exception e)
        {
            BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_report);
        }
    }

    @Override
    public View getView(final int positions, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row is inflated and its views looked up once, with the holder stored in the tag. A
        // recycled row reuses its holder, which is why every bind must reset each visibility it
        // changes.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.case_list_item, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.case_list_item_eventTime_txt);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.case_list_item_content_txt1);
            holder.stateNameText = (TextView) convertView.findViewById(R.id.case_list_item_statename_txt1);
            holder.unitNameText = (TextView) convertView.findViewById(R.id.case_list_item_unitname_txt1);
            holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.case_list_state_ll);
            holder.unitLayout = (LinearLayout) convertView.findViewById(R.id.case_list_unit_ll);
            holder.dealOptionLayout = (LinearLayout) convertView.findViewById(R.id.case_list_item_dealoption_lly);
            holder.dealOptionText = (TextView) convertView.findViewById(R.id.case_list_item_dealoption_txt);
            holder.dealOptionNameText = (TextView) convertView.findViewById(R.id.case_list_item_dealoption_txt_name);
            holder.dealTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_deal_time);
            holder.dealTimeText = (TextView) convertView.findViewById(R.id.case_list_item_dealTime_txt);
            holder.dealTimeNameText = (TextView) convertView.findViewById(R.id.txt_dealtime_name);
            holder.retrySendButton = (Button) convertView.findViewById(R.id.retry_send1);
            holder.deleteButton = (Button) convertView.findViewById(R.id.del_failedreport1);
            holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.img_ll);
            holder.caseImage = (ImageView) convertView.findViewById(R.id.jm_case_list_img);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.jm_case_list_type_img);
            holder.processButton = (Button) convertView.findViewById(R.id.mycase_process_btn1);
            holder.satisfyButton = (Button) convertView.findViewById(R.id.mycase_satisfy);
            holder.checkOptionLayout = (LinearLayout) convertView.findViewById(R.id.case_list_item_checkoption_lly);
            holder.checkOptionText = (TextView) convertView.findViewById(R.id.case_list_item_checkoption_txt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is taken from the current mData at this position, and the click listeners
        // capture this same object.
        final PublicReportBO bo = getItem(positions);

        updateCaseListItemData(context, holder, bo);

        // item点击事件
        if ((!bo.isFailed()))
        {
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // 进入报事详情界面
                    Intent intent = new Intent();

                    intent.setClass(context, CaseDetailActivity.class);
                    intent.putExtra("reportBO", bo);

                    context.startActivity(intent);
                }
            });
        }
        else
        {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * 列表项的复合对像。
     */
    class ViewHolder
    {
        TextView timeText; // 报事时间
        TextView contentText; // 报事内容

        TextView stateNameText; // 报事状态描述
        public TextView unitNameText; //单位名称

        LinearLayout stateLayout;

        LinearLayout dealOptionLayout; // 处理意见布局控件
        TextView dealOptionText; // 处理意见内容
        TextView dealOptionNameText;

        Button retrySendButton; // 重发报事按钮
        Button deleteButton;    // 删除报事按钮
        Button processButton;   // 处理过程按钮
        Button satisfyButton;   // 点击满意度跳转按钮

        LinearLayout imageLayout; // 图象布局控件
        ImageView typeImage; // 报事类型图象
        ImageView caseImage; // 报事图片

        LinearLayout checkOptionLayout; // 审核意见布局控件
        TextView checkOptionText; // 审核意见

        public LinearLayout unitLayout;
        public LinearLayout dealTimeLayout;
        public TextView dealTimeText;
        public TextView dealTimeNameText;
        public LinearLayout timeLayout;
    }
}
