/*
 * Left-side chat row for a shared contact card. It reuses the text holder's card layout, fills it
 * from the UserBO parsed out of the packet's AddContactInfo argument, and opens the contact's
 * detail page on tap.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.volunteer.VolunteerDetailActivity;
import cn.com.im.socketlibrary.packet.ImPacket;

/**
 * 左侧名片holder。
 */
public class ViewHolderLeftContact extends ViewHolderLeftText {


    public ViewHolderLeftContact(Context context) {
        super(context);

    }

    @Override
    public void findViews() {
        super.findViews();
        //初始化视图
        msgLayout.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvSubContent.setVisibility(View.VISIBLE);

    }


    @Override
    public void fillData(final ImPacket packet) {
        super.fillData(packet);

        final UserBO userBO = UserBO.getUsreBO("" + packet.getArg("AddContactInfo"));
        tvTitle.setText(userBO.getUnitName());
        // The content line shows the unit name and is hidden when that is empty; the sub-line does
        // the same for the cell phone.
        if (CommonUtil.isStrValid(userBO.getUnitName())) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(userBO.getUnitName());
        } else {
            tvContent.setVisibility(View.GONE);
        }

        if (CommonUtil.isStrValid(userBO.getCellPhone())) {
            tvSubContent.setVisibility(View.VISIBLE);
            tvSubContent.setText(userBO.getCellPhone());
        } else {
            tvSubContent.setVisibility(View.GONE);
        }

        textLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, VolunteerDetailActivity.class);
                // Only the UserBO goes over, as "bo"; unlike the avatar tap, no "humanid" extra is
                // set.
                intent.putExtra("bo", userBO);
                context.startActivity(intent);
            }
        });

    }


}
