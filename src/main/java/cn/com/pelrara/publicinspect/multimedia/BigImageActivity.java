/*
 * Shows a single image full screen. It reads the "url" string extra from the launching intent and
 * hands it to Picasso, which loads that image asynchronously into the layout's image view.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;

import com.squareup.picasso.Picasso;

public class BigImageActivity extends Activity
{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        String url = getIntent().getStringExtra("url");
        ImageView imageView = (ImageView) findViewById(R.id.image);
        Picasso.with(this).load(url)
                .into(imageView);
    }
}
