/*
 * Shows a picture album. A background thread fetches the images for the newsId extra through
 * SaxManager, and the Handler created with the activity posts the result back to the UI thread,
 * where it becomes the gallery's adapter. Selecting a thumbnail loads its full image
 * asynchronously into the ImageSwitcher, whose child views come from makeView. If the fetch yields
 * null, the gallery stays empty.
 */
package com.alriRo.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.alriRo.items.GalleryImages;
import com.alriRo.utils.AsyncImageLoader;
import com.alriRo.utils.GalleryAdapter;
import com.alriRo.utils.SaxManager;

import java.util.List;

/**
 * 图集浏览：下方缩略图，上方显示选中的大图
 */
public class GalleryImageViewActivity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

    private Gallery gallery;
    private ImageSwitcher imageSwitcher;
    private AsyncImageLoader imageLoader;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallary_image_view);
        imageLoader = new AsyncImageLoader(this);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.giv_imgswitcher);
        imageSwitcher.setFactory(this);
        gallery = (Gallery) findViewById(R.id.giv_gallery);
        gallery.setOnItemSelectedListener(this);
        findViewById(R.id.album_image_goback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final String newsId = getIntent().getStringExtra("newsId");
        // The fetch runs off the main thread, and only the posted Runnable touches views, because
        // views may only be changed on the thread that created them.
        new Thread() {

            @Override
            public void run() {
                final List<GalleryImages> images = new SaxManager(9).getAlbumGalleryImages(newsId);/*获取图集*/
                handler.post(new Runnable() {
                    public void run() {
                        if (images != null) {
                            gallery.setAdapter(new GalleryAdapter(GalleryImageViewActivity.this, images));
                        }
                    }
                });
            }
        }.start();
    }

    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // Loads are not cancelled when the selection moves on, so each callback compares its
        // captured position with the current selection; a late result for thumbnail 2 that arrives
        // after thumbnail 5 is selected is dropped.
        imageLoader.loadDrawable(((GalleryImages) parent.getItemAtPosition(position)).getImageUrl(), 0, new AsyncImageLoader.AsyncImageLoaderCallback() {
            public void imageLoaded(Drawable imageDrawable) {
                if (gallery.getSelectedItemPosition() == position) {/*只显示仍被选中的图片*/
                    imageSwitcher.setImageDrawable(imageDrawable);
                }
            }
        });
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    public View makeView() {
        // FIT_CENTER with full-size layout params scales each picture to fit the switcher while
        // keeping its aspect ratio.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return imageView;
    }
}
