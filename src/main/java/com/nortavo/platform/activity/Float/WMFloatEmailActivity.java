/*
 * Shows in-app messages as a list and swaps to a detail pane, inside the same floating window,
 * when one is tapped. The presenter owns the message list, and onCreate starts loadEmails.
 * showEmails posts message 1 to the handler, as do the remove and back buttons, and the handler
 * builds a fresh adapter over the presenter's current list. Opening an unread message marks it
 * read in that list and calls readEmail. The detail pane's remove button calls removeEmail and
 * then returns to the list.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.model.WMMessage;
import com.nortavo.platform.presenter.Float.EmailPresenter;
import com.nortavo.platform.viewinterface.Float.EmailView;

import java.util.List;

/**
 * 消息（站内信）
 */

public class WMFloatEmailActivity
		extends
		WMFloatBaseActivity<EmailView, EmailPresenter> implements EmailView {

	private ListView listView;
	private LinearLayout detailLayout;
	private TextView detailTitle, detailContent; // 站内信详细
	private Button removeButton, listBackButton;

	private EmailAdapter adapter;
	/**
	 * The field initializer runs when the activity is constructed on the main thread, so the
	 * handler is bound to the main looper and message 1 may be posted from any thread. The adapter
	 * is rebuilt rather than notified, so a replaced list reference is also picked up.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new EmailAdapter(WMFloatEmailActivity.this,
						presenter.getEmailList());
				listView.setAdapter(adapter);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, which inflates this layout and names the tracker after
		// it.
		layoutName = "wm_activity_float_email";
		super.onCreate(savedInstanceState);
		setTitle("消息中心");
		listView = (ListView) findViewById(ResourceUtil.getId(this,
				"wm_email_list"));
		detailLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"wm_email_detail"));
		detailTitle = (TextView) findViewById(ResourceUtil.getId(this,
				"email_detail_title"));
		detailContent = (TextView) findViewById(ResourceUtil.getId(this,
				"email_detail_content"));
		detailContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		removeButton = (Button) findViewById(ResourceUtil.getId(this,
				"remove_email_btn"));
		listBackButton = (Button) findViewById(ResourceUtil.getId(this,
				"back_email_list_btn"));

		// Results reach the list only through showEmails and the handler. A message posted here is
		// handled only after onCreate returns and listView is set.
		this.presenter.loadEmails();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WMMessage email = presenter.getEmailList()
						.get(position);
				// The id and position reach the presenter before the detail pane, and with it the
				// remove button, becomes visible.
				presenter.setEmailId(email.getId());
				presenter.setEmailPos(position);
				// Only an unread message (flag 0) is flipped to 1 and written back into the
				// presenter's list before readEmail, so reopening it makes no second call.
				if (email.getHasRead() == 0) {
					email.setHasRead(1);
					List<WMMessage> temp = presenter.getEmailList();
					temp.set(position, email);
					presenter.setEmailList(temp);
					presenter.readEmail();
				}
				detailTitle.setText(email.getTitle());
				// Replaces the scrolling method set at creation so links in the HTML content can
				// be tapped; LinkMovementMethod still scrolls.
				detailContent
						.setMovementMethod(LinkMovementMethod.getInstance());
				detailContent
						.setText(Html.fromHtml(email.getContent()));
				// Clears the scroll position left over from the previously opened message.
				detailContent.scrollTo(0, 0);
				listView.setVisibility(View.GONE);
				detailLayout.setVisibility(View.VISIBLE);
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				presenter.removeEmail();
				detailLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Rebuilding the adapter redraws the rows from the presenter's list after
				// removeEmail or a read-flag change.
				handler.sendEmptyMessage(1);
			}
		});
		listBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				detailLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public final void showEmails() {
		handler.sendEmptyMessage(1);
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
	protected final EmailPresenter createPresenter() {
		return new EmailPresenter();
	}

	public final class EmailAdapter extends BaseAdapter {

		private List<WMMessage> items;
		private Context context;

		public EmailAdapter(Context context, List<WMMessage> data) {
			this.items = data;
			this.context = context;
		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		private WMMessage getItemAt(int position) {
			return this.items.get(position);
		}

		@Override
		public final Object getItem(final int i) {
			return this.getItemAt(i);
		}

		@Override
		public final long getItemId(int position) {

			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored and a new row is inflated every time, so the unread
			// background set below never carries over to a read row.
			convertView = LayoutInflater.from(this.context).inflate(
					ResourceUtil.getLayoutId(this.context, "wm_email_item"),
					null);
			// Each row is a quarter of the list height less 2 pixels; an 800-pixel list gives
			// 198-pixel rows.
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							WMFloatEmailActivity.this.listView.getWidth(),
							WMFloatEmailActivity.this.listView.getHeight() / 4
									- 2));

			TextView titleTextView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "wm_email_title")), contentTextView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"wm_email_content"));
			final WMMessage email = this.getItemAt(position);
			ImageView newImageView = ((ImageView) convertView
					.findViewById(ResourceUtil.getId(this.context,
							"wm_email_title_new")));
			if (email.getHasRead() != 1) {
				newImageView.setVisibility(View.VISIBLE);
				// 设置背景图片
				convertView
						.setBackgroundResource(ResourceUtil.getDrawableId(
								this.context, "wm_email_notice_item_bg"));
			} else {
				newImageView.setVisibility(View.GONE);
			}
			final String title = email.getTitle();
			final String content = email.getContent();
			titleTextView.setText(title);
			contentTextView.setText(Html.fromHtml(content));

			return convertView;
		}

	}

}
