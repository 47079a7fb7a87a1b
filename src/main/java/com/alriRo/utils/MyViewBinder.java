/*
 * Binds SimpleAdapter data to ImageViews. Byte arrays are decoded to bitmaps, null clears the
 * image, and anything else falls back to default binding.
 */
package com.alriRo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MyViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		
		if (view instanceof ImageView & data instanceof byte[]) {
			ByteArrayInputStream bais;
			try {
				bais = new ByteArrayInputStream((byte[]) data);
				// If the bytes are not a decodable image, decodeStream returns null and the view
				// ends up cleared.
				Bitmap bitmap = BitmapFactory.decodeStream(bais);
				bais.close();
				
				ImageView iv = (ImageView) view;
				iv.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		else if(data == null & view instanceof ImageView){
			((ImageView) view).setImageBitmap(null);
			return true;
		}
		
		// Returning false tells SimpleAdapter to apply its own binding.
		return false;
	}

}
