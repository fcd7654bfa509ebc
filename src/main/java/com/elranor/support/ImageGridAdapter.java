/*
 * Grid adapter over the files of one directory, showing each file as a square thumbnail a third of
 * the screen wide. The constructor lists the directory once, reverses the listing and turns each
 * name into a file URI. It also initializes the shared Universal Image Loader singleton with
 * caching display options. getView then asks that loader to fill new or recycled ImageViews
 * asynchronously. paths is set only in the constructor, so files added later are not shown.
 */
package com.elranor.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elranor.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import org.apache.commons.lang3.ArrayUtils;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private int columnWidth;
	private File directory;
	private String[] paths;
	private DisplayImageOptions displayOptions;

	public ImageGridAdapter(Context context, File directory) {
		super();
		this.context = context;

		// On a 1080-pixel-wide screen each cell is 360x360.
		columnWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
		this.directory = directory;
		paths = this.directory.list();
		
		// Reversing the listing puts its last entries first in the grid.
		ArrayUtils.reverse(paths);
		
		for(int i=0; i<paths.length; i++) {
			paths[i] = "file:///" + this.directory.getAbsolutePath() + "/" + paths[i];
		}

		// Placeholders cover loading and failure; RGB_565 uses half the memory per pixel of
		// ARGB_8888 by dropping alpha.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.refresh)
				.showImageForEmptyUri(R.drawable.block)
				.showImageOnFail(R.drawable.block)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context)
				.defaultDisplayImageOptions(displayOptions)
				.build();
		
		// ImageLoader is a process-wide singleton, so this configuration applies to every other
		// use of it.
		ImageLoader.getInstance().init(config);
	}
	
	public String getPath(int position) {
		return paths[position];
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return this.getPath(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids because the list does not change after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only new cells get the square size and crop; a recycled view already has them.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(0, 0, 0, 0);
        } else {
            imageView = (ImageView) convertView;
        }
        
        // Loads the image asynchronously, showing the loading placeholder until it arrives.
        ImageLoader.getInstance().displayImage(paths[position], imageView, displayOptions);
        return imageView;
	}

}
