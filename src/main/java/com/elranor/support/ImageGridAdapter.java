package com.elranor.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.elranor.app.R;

import java.io.File;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private int columnWidth;
	private File directory;
	private String[] paths;
	private d_2 displayOptions;

	/**
	 * The directory must exist and be listable. Otherwise list returns null and the loop below
	 * throws.
	 */
	public ImageGridAdapter(Context context, File directory) {
		super();
		this.context = context;

		// Three square columns fill the screen width. For a width of 1080 px, each cell is 360 px.
		columnWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
		this.directory = directory;
		paths = this.directory.list();
		
		org.a.a.a.a.a(paths);
		
		for(int i=0; i<paths.length; i++) {
			// Each file name is replaced in place by a file URI string built on the directory's
			// absolute path.
			paths[i] = "file:///" + this.directory.getAbsolutePath() + "/" + paths[i];
		}

		displayOptions = new f_2()
				.a(R.drawable.refresh)
				.b(R.drawable.block)
				.c(R.drawable.block)
				.a(true)
				.b(true)
				.c(true)
				.a(Bitmap.Config.RGB_565)
				.a();

		com.a.a.b.h config = new com.a.a.b.j(this.context)
				.a(displayOptions)
				.a();
		
		com.a.a.b.g.a().a(config);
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
		// Items have no stable ids, so the position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Recycled views are reused as they are. Only new views get the square layout and
        // center-crop setup.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(0, 0, 0, 0);
        } else {
            imageView = (ImageView) convertView;
        }
        
        com.a.a.b.g.a().a(paths[position], imageView, displayOptions);
        return imageView;
	}

}
