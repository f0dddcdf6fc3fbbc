/*
 * Screen that shows a QR code. onCreate sets up the title, back button and version text, then
 * takes the image from one of two sources. If SysConfig.isZY() is true, a server download-page URL
 * is encoded into a bitmap in memory. Otherwise it shows a PNG cached at qrCodePath, and if that
 * file is absent it downloads the file first and shows it on success. The usage counter "codeNum"
 * is bumped on every creation, whichever source is used.
 */
package cn.com.pelrara.publicinspect.qrcodeinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;

import com.zxing.encoding.EncodingHandler;

import java.io.File;

/**
 * 二维码
 */
public class QRCodeInfoActivity extends BaseActivity {
    private TextView versionText;
    private ImageView qrCodeImage;
    private Button backButton;
    private TextView titleView;
    //二维码图片要存放的地址
    private String qrCodePath = Directory.FILE_CONFIG + SysConfig.getNowcitycode() + "-qr.png";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcodeinfo);
        initViews();
        // Only the non-ZY branch touches the disk or network. The ZY branch never reads or writes
        // qrCodePath.
        if (SysConfig.isZY()) {
            //动态生成二维码
            generateQrCode();
        } else {
            loadQrCode();
        }
        // This runs right after the image source is chosen, before any download finishes, so it
        // counts visits, not successful displays.
        MonitorStatUtil.updateActiveNum("codeNum");
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.qrcodeinfo_back);
        titleView = (TextView) findViewById(R.id.qrcodeinfo_title);
        versionText = (TextView) findViewById(R.id.curvertion_info_leftpart);
        // The version is appended to whatever text the layout already holds for this view.
        versionText.setText(versionText.getText() + SysConfig.curAPKVersion);
        qrCodeImage = (ImageView) findViewById(R.id.qrcodeimg);
        titleView.setText("二维码");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                QRCodeInfoActivity.this.finish();
            }
        });
    }

    /**
     * 显示本地二维码图片
     */
    private void showLocalQrCode() {
        File file = new File(qrCodePath);
        // If the file is missing, the method returns quietly and the image view keeps its previous
        // content.
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(qrCodePath);
                // BitmapFactory.decodeFile returns null for an undecodable file, and setting null
                // simply leaves the view blank rather than throwing.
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
        // Once a download has written the file, every later visit for that city reuses it without
        // contacting the server.
        if (file.exists()) {
            showLocalQrCode();
        } else {
            //创建下载任务,downloadUrl就是下载链接
            MediaDownloadTask fileDownloadTask = new MediaDownloadTask(this);
            String downloadUrl = SysConfig.getServerURL() + "/view/publicinspect/download/apk/publicinspect.png";
            fileDownloadTask.setPreViewTitle("正在生成二维码");
            // 下载成功时，显示图片
            fileDownloadTask
                    .setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
                        @Override
                        public void doWhenDownloadSuccess() {
                            // The file written by the task at qrCodePath (the second argument to
                            // execute) is reread from disk through the same display path as the
                            // cached case.
                            showLocalQrCode();
                        }
                    });
            //下载失败时，提示
            fileDownloadTask
                    .setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
                        @Override
                        public void doWhenDownloadFail() {
                            // The view is hidden on failure, so no empty frame stays on screen.
                            qrCodeImage.setVisibility(View.GONE);
                            Toast.makeText(QRCodeInfoActivity.this, "生成二维码失败！", Toast.LENGTH_LONG).show();
                        }
                    });
            //开始执行下载任务downloadUrl就是任务的url链接
            fileDownloadTask.execute(downloadUrl, qrCodePath);
        }
    }

    /**
     * 动态生成二维码图片
     */
    private void generateQrCode() {
        Bitmap qrCodeBitmap = null;
        try {
            // The URL is rebuilt from the current server setting on each call, so nothing is
            // cached and no file is written.
            qrCodeBitmap = EncodingHandler.createQRCode(SysConfig.getServerURL() + "/down/down.jsp", 400);
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        } catch (Exception e) {
            // On failure the image view stays empty; the error is logged and a short toast is
            // shown.
            Logger.error("[QRCodeInfoActivity]", "生成二维码失败", e);
            Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
        }
    }
}
