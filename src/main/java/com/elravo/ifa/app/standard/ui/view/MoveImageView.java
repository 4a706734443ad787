/*
 * Image view that can be shifted by hand: setLocation moves its frame by x and y from where it
 * currently is.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MoveImageView extends ImageView {
	
	private int moveY = 0;
	
	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MoveImageView(Context context) {
		super(context);
	}
	
	public void setLocation(int x, int y) {
		moveY = y;
		// The offsets add to the current edges, so calls accumulate: a left edge of 10 with x of 5
		// becomes 15, then 20 on the next call.
		this.setFrame(this.getLeft() + x, this.getTop() + y, this.getRight() + x, this.getBottom() + y);
	}
}
