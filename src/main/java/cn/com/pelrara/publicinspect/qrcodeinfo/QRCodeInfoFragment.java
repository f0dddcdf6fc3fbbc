/*
 * Fragment form of the QR code screen, hosted in MainActivity. The whole layout is inflated in
 * onCreate and kept in rootView, which onCreateView then hands back. The title, back button and a
 * MainActivity back-stack entry are set before the image source is chosen. The download task,
 * callbacks and toasts use getMainActivity() as their context.
 */
package cn.com.pelrara.publicinspect.qrcodeinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;

import com.zxing.encoding.EncodingHandler;

import java.io.File;

/**
 * Same flow as QRCodeInfoActivity: on the ZY route the image is generated in memory, otherwise it
 * is the cached or downloaded file.
 */
public class QRCodeInfoFragment extends BaseFragment {
    private TextView versionText;
    private ImageView qrCodeImage;
    /**
     * Built once in onCreate. Because the fragment lifecycle calls onCreate before onCreateView,
     * this is already set when onCreateView returns it.
     */
    private ViewGroup rootView;
    //二维码图片要存放的地址
    private String qrCodePath = Directory.FILE_CONFIG + SysConfig.getNowcitycode() + "-qr.png";

    @Override
    public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Whatever the base class builds is discarded in favour of the prebuilt rootView.
        super.onCreateView(inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the layout's root layout params are not applied
        // against a container.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.qrcodeinfo, null);
        buildTitle("二维码",true,rootView,R.id.qrcodeinfo_title,R.id.qrcodeinfo_back);
        // Registers "二维码" with MainActivity's back-button handling so the host can show and unwind
        // this screen.
        getMainActivity().addBackButton(new MainActivity.BackButtonBO("二维码", null));
        // This must follow the inflation above, because the views are looked up inside rootView.
        initViews();
        if (SysConfig.isZY()) {
            generateQrCode();
        } else {
            loadQrCode();
        }
        MonitorStatUtil.updateActiveNum("codeNum");
    }

    private void initViews() {
        versionText = (TextView) rootView.findViewById(R.id.curvertion_info_leftpart);
        versionText.setText(versionText.getText() + SysConfig.curAPKVersion);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.qrcodeimg);
    }

    /**
     * 显示本地二维码图片
     */
    private void showLocalQrCode() {
        File file = new File(qrCodePath);
        // A missing file is ignored, leaving the image view as it was.
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(qrCodePath);
                // A null from decodeFile on a corrupt file just blanks the view.
                qrCodeImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * 加载二维码图片
     */
    private void loadQrCode() {
        File file = new File(qrCodePath);
        if (file.exists()) {
            showLocalQrCode();
        } else {
            //创建下载任务,downloadUrl就是下载链接
            MediaDownloadTask fileDownloadTask = new MediaDownloadTask(getMainActivity());
            String downloadUrl = SysConfig.getServerURL() + "/view/publicinspect/download/apk/publicinspect.png";
            fileDownloadTask.setPreViewTitle("正在生成二维码");
            // 下载成功时，显示图片
            fileDownloadTask
                    .setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
                        @Override
                        public void doWhenDownloadSuccess() {
                            // Reads back the file the task was told to write at qrCodePath.
                            showLocalQrCode();
                        }
                    });
            //下载失败时，提示
            fileDownloadTask
                    .setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
                        @Override
                        public void doWhenDownloadFail() {
                            // The view is hidden so the failed image leaves no blank area.
                            qrCodeImage.setVisibility(View.GONE);
                            Toast.makeText(getMainActivity(), "生成二维码失败！", Toast.LENGTH_LONG).show();
                        }
                    });
            //开始执行下载任务
            fileDownloadTask.execute(downloadUrl, qrCodePath);
        }
    }

    /**
     * 动态生成二维码图片
     */
    private void generateQrCode() {
        try {
            // Encoding happens synchronously inside onCreate, and the bitmap is not kept in a
            // field.
            qrCodeImage.setImageBitmap(EncodingHandler.createQRCode(SysConfig.getServerURL() + "/down/down.jsp", 400));
        } catch (Exception e) {
            Logger.error("[QRCodeInfoFragment]", "生成二维码失败", e);
            Toast.makeText(getMainActivity(), "生成二维码失败", Toast.LENGTH_SHORT).show();
        }
    }
}
