/*
 * Feeds a Gallery with 80x80 ImageViews, one per GalleryImages entry. Each thumbnail arrives later
 * through an AsyncImageLoader callback bound to its view.
 */
package com.alriRo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alriRo.items.GalleryImages;
import com.alriRo.views.R;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	 AsyncImageLoader imgLoader;
	private Context context;
	private List<GalleryImages> galleryImages;
	public GalleryAdapter(Context context,List<GalleryImages> imgs){
		this.context=context;
		this.galleryImages=imgs;
		// One loader is created per adapter and shared by every getView call.
		this.imgLoader =new AsyncImageLoader(context);
	}
	@Override
	public int getCount() {
		return galleryImages.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
		// Each call builds a new view. It shows the imageload background until the callback
		// supplies the thumbnail.
		ImageView imgView = new ImageView(context); 
		GalleryImages img=galleryImages.get(position);
		imgView.setBackgroundResource(R.drawable.imageload);    //设置背景
		imgView.setPadding(1, 1, 3, 3);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);     //设置显示比例
		imgView.setLayoutParams(new Gallery.LayoutParams(80, 80));
		imgLoader.loadDrawable(img.getThumbUrl(), 5,new loadComeplete(imgView));
        return imgView; 
	}
    /**
     * Holds the ImageView created in one getView call, so each loaded drawable lands on the view
     * that requested it.
     */
    private class loadComeplete implements AsyncImageLoader.AsyncImageLoaderCallback{
		 private ImageView view;
		 public loadComeplete(ImageView view){
			 this.view=view;
		 }
		@Override
		public void imageLoaded(Drawable imageDrawable) {
			 view.setImageDrawable(imageDrawable);
		}
    	
    }
}
