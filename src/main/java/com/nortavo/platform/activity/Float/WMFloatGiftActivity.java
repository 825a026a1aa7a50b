/*
 * Lists gifts in the floating window and lets the user claim one. onCreate starts
 * presenter.loadGifts, and showGifts posts message 1 to the handler, which builds a new adapter
 * over the presenter's gift list. Each row's button reports a click event and passes the gift id
 * to presenter.claimGift. showGiftCode opens a dialog whose button copies the given code to the
 * clipboard. hideLoading and showToast forward to MessageUtil.
 */
package com.nortavo.platform.activity.Float;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.model.WMGift;
import com.nortavo.platform.presenter.Float.GiftPresenter;
import com.nortavo.platform.viewinterface.Float.FloatMainView;

import java.util.List;

/**
 * 礼包
 */

public class WMFloatGiftActivity
		extends
		WMFloatBaseActivity<FloatMainView, GiftPresenter>
		implements FloatMainView{

	private ListView listView;

	private GiftAdapter adapter;
	/**
	 * Created on the main thread, so showGifts() can post message 1 from any thread. Message 1
	 * rebuilds the adapter from the presenter's current gift list.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new GiftAdapter(WMFloatGiftActivity.this,
						presenter.getGiftList());
				listView.setAdapter(adapter);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class inflates the gift layout and names its
		// tracker after it.
		layoutName = "wm_activity_float_gift";
		super.onCreate(savedInstanceState);
		setTitle("礼包中心");
		listView = (ListView) findViewById(ResourceUtil.getId(this,
				"wm_gift_list"));
		// The list stays empty until showGifts is called. listView must already be found by then,
		// because the handler sets its adapter.
		this.presenter.loadGifts();
	}

	@Override
	public final void showGifts() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public final void hideLoading() {
		MessageUtil.hideLoading(this);
	}

	@Override
	public final void showToast(String msg) {
		MessageUtil.showToast(msg);
	}

	@Override
	public final void showGiftCode(final String code) {
		// code is final so the listener can still read it when the dialog button is pressed.
		DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				LogUtil.debug("which=" + which);
				// This is android.content.ClipboardManager, whose setText puts the code on the
				// clipboard as plain text.
				ClipboardManager clip = (ClipboardManager) WMFloatGiftActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);

				clip.setText(code);
				MessageUtil.showToast("复制成功");
				dialog.dismiss();
			}
		};
		MessageUtil.showDialog(this, "礼包卡号", code, listen);
	}

	@Override
	public void setTitle(int i) {
		super.setTitle(i);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected final GiftPresenter createPresenter() {
		return new GiftPresenter();
	}

	public final class GiftAdapter extends BaseAdapter {

		private List<WMGift> items;
		private Context context;

		public GiftAdapter(Context context, List<WMGift> data) {
			this.items = data;
			this.context = context;
		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		private WMGift getGiftAt(int position) {
			return this.items.get(position);
		}

		@Override
		public final Object getItem(final int i) {
			return this.getGiftAt(i);
		}

		@Override
		public final long getItemId(int position) {

			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			// No view recycling here: each call inflates a fresh row. The row is sized to a
			// quarter of the list height minus 2, for example 198 pixels for an 800-pixel list.
			convertView = LayoutInflater.from(this.context).inflate(
					ResourceUtil.getLayoutId(this.context, "wm_gift_item"),
					null);
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							WMFloatGiftActivity.this.listView.getWidth(),
							WMFloatGiftActivity.this.listView.getHeight() / 4
									- 2));

			TextView titleTextView = (TextView) convertView
					.findViewById(ResourceUtil.getId(this.context,
							"wm_gift_title")), contentTextView = (TextView) convertView
					.findViewById(ResourceUtil.getId(this.context,
							"wm_gift_content"));
			Button btn = ((Button) convertView.findViewById(ResourceUtil.getId(
					this.context, "wm_gift_get")));
			final WMGift gift = this.getGiftAt(position);
			final String title = gift.getTitle();
			final String content = gift.getContent();
			titleTextView.setText(title);
			// The listener captures this row's gift, so the id sent to claimGift belongs to the
			// row that was pressed. tracker is the base-class reporter named after
			// wm_activity_float_gift.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					tracker.report("gift_get_click");
					final int id = gift.getId();
					presenter.claimGift(id);
				}
			});
			contentTextView.setText(content);

			return convertView;
		}

	}

}
