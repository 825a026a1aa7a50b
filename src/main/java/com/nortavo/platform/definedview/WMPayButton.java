/*
 * Selectable payment-method row. The attribute constructor inflates wm_channel_item into this
 * LinearLayout and keeps its check mark, icon and label, which the setters then fill in.
 * setSelected stores the flag and shows or hides the check mark to match, and getSelected returns
 * the stored flag.
 */
package com.nortavo.platform.definedview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;

/**
 * 支付方式的按钮
 */
public class WMPayButton extends LinearLayout {

	private ImageView selectImageView = null;

	private ImageView mImageView = null;

	private TextView mTextView = null;

	private boolean mIsSelected = false;

	public WMPayButton(Context context) {
		super(context);
	}

	public WMPayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated children directly to the button, so the
		// findViewById calls below can find them.
		inflater.inflate(ResourceUtil.getLayoutId(context, "wm_channel_item"),
				this);
		selectImageView = (ImageView) this.findViewById(ResourceUtil.getId(context,
				"mb_selected"));
		mImageView = (ImageView) this.findViewById(ResourceUtil.getId(context, "wm_money_payway_image"));
		mTextView = (TextView) this.findViewById(ResourceUtil.getId(context, "wm_money_payway_text"));
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setText(String strId) {
		mTextView.setText(strId);
	}

	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
		if (mIsSelected) {
			selectImageView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so an unselected row leaves no space for the mark.
			selectImageView.setVisibility(View.GONE);
		}
	}

	public boolean getSelected() {
		return this.mIsSelected;
	}
}
