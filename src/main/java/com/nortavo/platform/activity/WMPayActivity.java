/*
 * Lets the user pick a payment channel for one product and start payment, acting as the WindowView
 * that a PayPresenter drives. onCreate hands the intent's "data" extra to the presenter, inflates
 * a portrait or landscape layout, and wires the same listeners to whichever set of views it found.
 * Channel buttons, the red-packet checkbox and the next button report to the presenter, which
 * answers through showCardPopup, showCoinPopup, showBalance, showMessage and the other view
 * methods. The chosen channel lives in the presenter, and the button highlight is redrawn from it
 * after a state restore. Both popups share one popupWindow field, so opening one dismisses any
 * other that is still showing.
 */
package com.nortavo.platform.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.FloatWindow;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.definedview.WMPayButton;
import com.nortavo.platform.pay.center.PayCenter.PayChannel;
import com.nortavo.platform.presenter.PayPresenter;
import com.nortavo.platform.viewinterface.WindowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值通道选择页面
 *
 **/
public class WMPayActivity extends WMBaseActivity<WindowView, PayPresenter> implements WindowView {

	/**
	 * These views are looked up in onCreate from whichever orientation layout was inflated, and
	 * the listeners and showRedPacket use them afterwards.
	 */
	private TextView redPacketText;
	private CheckBox redPacketCheckBox;
	private LinearLayout redPacketLayout;
	private TextView realAmountText;
	private TextView redPacketMoneyLine;
	private Button nextButton;

	/**
	 * Holds every channel button in buttonMap insertion order; selectChannelButtons scans this
	 * list to set the highlight.
	 */
	private List<WMPayButton> payButtons = new ArrayList<WMPayButton>();

	/**
	 * Card face value as a string; it starts at "10", changes when a row in the card-value list is
	 * picked, and is passed to payByCard.
	 */
	private String selectedCardValue = "10";
	/**
	 * The popup currently open from showCardPopup or showCoinPopup; it is set to null when a
	 * showing popup is replaced or in onDestroy.
	 */
	private PopupWindow popupWindow;

	/**
	 * Supplies a new PayPresenter for the base class to use as presenter.
	 */
	@Override
	protected PayPresenter createPresenter() {
		return new PayPresenter();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The presenter must be loaded before any view is filled, because the red-packet check,
		// the product labels and channel support below all read from it. The starting intent must
		// carry extras with a "data" string.
		presenter.loadPayConfig(
				this.getIntent().getExtras().getString("data"));

		ImageView payBack;
		TextView productName;
		TextView productAmount;
		Map<String, WMPayButton> buttonMap = new LinkedHashMap<String, WMPayButton>();
		// Portrait and landscape use separate layouts whose view ids differ only by the _portrait
		// suffix, so the rest of the class compares against both ids and works with either layout.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setContentView(ResourceUtil.getLayoutId(WMPayActivity.this, "wm_activity_pay_portrait"));
			payBack = (ImageView) findViewById(ResourceUtil.getId(this, "pay_back_portrait"));
			redPacketLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,"show_use_redpacket_layout_portrait"));
			redPacketCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this,"use_redpacket_checkbox_portrait"));
			redPacketText = (TextView) findViewById(ResourceUtil.getId(this,"use_redpacket_text_portrait"));
			productName = (TextView) findViewById(ResourceUtil.getId(this, "txt_product_name_portrait"));
			productAmount = (TextView) findViewById(ResourceUtil.getId(this, "txt_product_amount_portrait"));
			redPacketMoneyLine = (TextView) findViewById(ResourceUtil.getId(this,"money_show_red_line_portrait"));
			realAmountText = (TextView) findViewById(ResourceUtil.getId(this,"txt_product_real_amount_portrait"));
			// Each key is used three ways: as the drawable name for the button icon, as the key
			// into textMap, and, through this insertion order, as the source of channel indexes 0
			// to 4 in the loop below.
			buttonMap.put("wm_pay_channel_alipay", (WMPayButton) findViewById(ResourceUtil.getId(this, "wmpbtn_alipay_portrait")));
			buttonMap.put("wm_pay_channel_wechat", (WMPayButton) findViewById(ResourceUtil.getId(this, "wmpbtn_weixinpay_portrait")));
			buttonMap.put("wm_pay_channel_union", (WMPayButton) findViewById(ResourceUtil.getId(this, "wmpbtn_unionpay_portrait")));
			buttonMap.put("wm_pay_channel_mobile", (WMPayButton) findViewById(ResourceUtil.getId(this, "wmpbtn_sftcard_portrait")));
			buttonMap.put("wm_pay_channel_mb", (WMPayButton) findViewById(ResourceUtil.getId(this,  "wmpbtn_nortavo_portrait")));
			nextButton = (Button) findViewById(ResourceUtil.getId(this,  "btn_pay_next_portrait"));
		}else{
			setContentView(ResourceUtil.getLayoutId(WMPayActivity.this, "wm_activity_pay"));
			payBack = (ImageView) findViewById(ResourceUtil.getId(this,  "pay_back"));
			redPacketLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,"show_use_redpacket_layout"));
			redPacketCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this,"use_redpacket_checkbox"));
			redPacketText = (TextView) findViewById(ResourceUtil.getId(this,"use_redpacket_text"));
			productName = (TextView) findViewById(ResourceUtil.getId(this,"txt_product_name"));
			productAmount = (TextView) findViewById(ResourceUtil.getId(this,"txt_product_amount"));
			redPacketMoneyLine = (TextView) findViewById(ResourceUtil.getId(this,"money_show_red_line"));
			realAmountText = (TextView) findViewById(ResourceUtil.getId(this,"txt_product_real_amount"));
			buttonMap.put("wm_pay_channel_alipay", (WMPayButton) findViewById(ResourceUtil.getId(this,  "wmpbtn_alipay")));
			buttonMap.put("wm_pay_channel_wechat", (WMPayButton) findViewById(ResourceUtil.getId(this,  "wmpbtn_weixinpay")));
			buttonMap.put("wm_pay_channel_union", (WMPayButton) findViewById(ResourceUtil.getId(this,  "wmpbtn_unionpay")));
			buttonMap.put("wm_pay_channel_mobile", (WMPayButton) findViewById(ResourceUtil.getId(this,  "wmpbtn_sftcard")));
			buttonMap.put("wm_pay_channel_mb", (WMPayButton) findViewById(ResourceUtil.getId(this,  "wmpbtn_nortavo")));
			nextButton = (Button) findViewById(ResourceUtil.getId(this, "btn_pay_next"));
		}
		payBack.setOnClickListener(payClickListener);

		// The discount label and reduced price are filled in only when the presenter allows a red
		// packet. Whether they are shown is decided by showRedPacket and the checkbox listener.
		if(presenter.isCanUseRedPacket()) {
			//设置红包优惠
			String str = getResources().getString(ResourceUtil.getStringId(this, "wmPayUseRedpacket"));
			// wmPayUseRedpacket and wmPayCNY are format strings, and the red-packet value and
			// reduced price are inserted exactly as the presenter returns them.
			String discount = String.format(str, presenter.getRedPacket());
			redPacketText.setText(discount);
			String strAmount = getResources().getString(ResourceUtil.getStringId(this, "wmPayCNY"));
			String amount = String.format(strAmount, presenter.getRealMoney());
			realAmountText.setText(amount);
		}
		//适配不同的分辨率
		String dp = getResources().getString(ResourceUtil.getDimenId(this,"wmPayUseRedpacketCheckboxWidth"));
		// The dimension comes back in string form, for example "20.0dip". Splitting on "dip"
		// leaves "20.0", which dipToPx converts for the checkbox drawable.
		float widthF = Float.parseFloat(dp.split("dip")[0]);
		Drawable drawable= getResources().getDrawable(ResourceUtil.getDrawableId(this, "wm_checkbox_red_select"));
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here. With a
		// width of 20 at density 2.0, right and bottom land at 40 pixels and left and top at 1.
		drawable.setBounds(1,1,dipToPx(widthF), dipToPx(widthF)); //左、上、右、下边界
		// Puts the sized drawable above the checkbox text, in the top slot.
		redPacketCheckBox.setCompoundDrawables(null, drawable, null, null);
		redPacketCheckBox.setOnClickListener(redPacketClickListener);
		redPacketText.setOnClickListener(redPacketClickListener);

		String str = getResources().getString(ResourceUtil.getStringId(this, "wmPayGameb"));
	 	// The wmPayGameb format takes the product description first and then its name.
	 	String productNameStr = String.format(str, presenter.getPayInfo().description, presenter.getPayInfo().name);
		productName.setText(productNameStr);
		str = getResources().getString(ResourceUtil.getStringId(this, "wmPayCNY"));
		productNameStr = String.format(str, presenter.getPayInfo().amount);
		productAmount.setText(productNameStr);
	 	// Display names for the channel buttons, keyed the same way as buttonMap.
	 	Map<String, String> textMap =  new HashMap<String, String>();
	 	textMap.put("wm_pay_channel_alipay", "支付宝");
	 	textMap.put("wm_pay_channel_wechat", "微信支付");
	 	textMap.put("wm_pay_channel_union", "银联支付");
	 	textMap.put("wm_pay_channel_mobile", "手机卡支付");
	 	textMap.put("wm_pay_channel_mb", "无名币支付");
	 	// index counts buttons in buttonMap order. isChannelSupported(0) therefore controls
	 	// alipay, 1 wechat, 2 union, 3 mobile card and 4 the mb channel, and reordering the puts
	 	// above changes which flag hides which button.
	 	int index = 0;
		for(String key : buttonMap.keySet()) {
			WMPayButton button = buttonMap.get(key);
			// Because the key is also the drawable name, each channel needs a drawable with
			// exactly that name.
			button.setImageResource(ResourceUtil.getDrawableId(WMPayActivity.this, key));
			button.setText(textMap.get(key));
			button.setOnClickListener(payClickListener);
			// 根据配置显示或隐藏支付渠道
		 	button.setVisibility(presenter.isChannelSupported(index) ? View.VISIBLE : View.GONE);
			payButtons.add(button);
			index++;
		}
		// WeChat is highlighted and selected as the default. Both ids are passed because only one
		// of them exists in the inflated layout.
		selectChannelButtons(ResourceUtil.getId(this, "wmpbtn_weixinpay"), ResourceUtil.getId(this, "wmpbtn_weixinpay_portrait"));
		presenter.selectChannel(PayChannel.weixin);
		
		nextButton.setOnClickListener(payClickListener);
		
	}

	@Override
	public void showMessage(String msg, boolean isFinished) {
		// An empty msg shows no toast but still lets the finish step run.
		if (!"".equals(msg)) {
			MessageUtil.showToast(msg);
		}
		// The presenter's payment is cancelled before the page closes, in the same order
		// showCancelDialog uses.
		if (isFinished) {
			presenter.cancelPay();
			finish();
		}
	}

	/**
	 * Converts dip to pixels and rounds half up by adding 0.5 before truncating: 15 dip at density
	 * 1.5 gives 22.5, plus 0.5 is 23.
	 */
	private int dipToPx(float dip)
	{
		float density = getResources().getDisplayMetrics().density;
		return (int)(dip * density + 0.5f);
	}

	/**
	 * Marks selected each button whose id equals either argument and clears every other button, so
	 * when the two ids are one channel's portrait and landscape ids, only that channel looks
	 * selected.
	 */
	public void selectChannelButtons(int id1, int id2) {
		for (WMPayButton button : payButtons) {
			if (button.getId() == id1 || button.getId() == id2) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
		}
	}

	/**
	 * Shared by the checkbox and its label. Each click flips the checked state, the struck-through
	 * price, the real amount and the presenter flag together, so they never disagree. The checkbox
	 * has already toggled itself when its own click arrives, so that toggle is undone first.
	 */
	private OnClickListener redPacketClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Example with an unchecked box: the tap checks it, the toggle here unchecks it, and
			// the else branch then checks it and turns the discount on. A tap on the label skips
			// the toggle and flips state the same way.
			if (v == redPacketCheckBox) redPacketCheckBox.toggle();
			if (redPacketCheckBox.isChecked()) {
				redPacketCheckBox.setChecked(false);
				redPacketMoneyLine.setVisibility(View.GONE);
				realAmountText.setVisibility(View.GONE);
				presenter.setUseRedPacket(false);
			}
			else {
				redPacketCheckBox.setChecked(true);
				redPacketMoneyLine.setVisibility(View.VISIBLE);
				realAmountText.setVisibility(View.VISIBLE);
				presenter.setUseRedPacket(true);
			}
		}
	};
	
	/**
	 * Shared by the back image, every channel button and the next button. Each branch tests both
	 * the landscape and portrait id. Picking a channel changes only the highlight and the
	 * presenter's channel, and payment starts only from next.
	 */
	private  OnClickListener payClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//返回按钮
			if(v.getId() == ResourceUtil.getId(WMPayActivity.this,"pay_back") || 
					v.getId() == ResourceUtil.getId(WMPayActivity.this,"pay_back_portrait")) {
				// Back asks for confirmation instead of closing the page at once.
				showCancelDialog();
			}
			else if(v.getId() == ResourceUtil.getId(WMPayActivity.this,  "wmpbtn_alipay") ||
					v.getId() == ResourceUtil.getId(WMPayActivity.this,  "wmpbtn_alipay_portrait")){
				LogUtil.debug("支付宝");
				selectChannelButtons(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay_portrait"));
				presenter.selectChannel(PayChannel.alipay);
			}
			else if(v.getId() == ResourceUtil.getId(WMPayActivity.this,  "wmpbtn_weixinpay") ||
					v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay_portrait")){
				LogUtil.debug("微信支付");
				selectChannelButtons(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay_portrait"));
				presenter.selectChannel(PayChannel.weixin);
			}
			else if(v.getId() == ResourceUtil.getId(WMPayActivity.this,  "wmpbtn_unionpay") ||
					v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay_portrait")){
				LogUtil.debug("银联支付");
				selectChannelButtons(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay_portrait"));
				presenter.selectChannel(PayChannel.unionpay);
			}
			else if(v.getId() == ResourceUtil.getId(WMPayActivity.this,  "wmpbtn_sftcard") ||
					v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard_portrait")){
				LogUtil.debug("易宝支付");
				selectChannelButtons(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard_portrait"));
				presenter.selectChannel(PayChannel.sftcard);
			}
			else if(v.getId() == ResourceUtil.getId(WMPayActivity.this,  "wmpbtn_nortavo") ||
					v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo_portrait")){
				LogUtil.debug("wumingb支付");
				selectChannelButtons(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo_portrait"));
				presenter.selectChannel(PayChannel.wumingb);
			}
			else if(v.getId() == ResourceUtil.getId(WMPayActivity.this,  "btn_pay_next") || 
					v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_pay_next_portrait")){
				LogUtil.debug("下一步");
				// pay gets true here and false from the coin popup's confirm button. Any exception
				// is printed and the page stays open.
				try {
					presenter.pay(WMPayActivity.this, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Only the positive button cancels the payment and closes the page; any other button just
	 * dismisses the dialog.
	 */
	public void showCancelDialog () {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.debug("which=" + which);
				dialog.dismiss();
				if (DialogInterface.BUTTON_POSITIVE == which) {
					presenter.cancelPay();
					finish();
				}
			}
		};
		MessageUtil.showConfirmDialog(this, "提示", "确定要放弃支付吗？", "确定", listener);
  	}

	@Override
	public void showFloatPanel() {
		// Delegates to the WMPlatform singleton rather than to FloatWindow directly.
		WMPlatform.getInstance().showFloatPanel();
	}

	@SuppressLint("InflateParams") 
	@Override
	public void showCardPopup() {

		// A popup that is still showing is dismissed first. Its dismiss listener restores full
		// window alpha, and then this popup dims the window again.
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// params is the window's current attribute object. Alpha 0.5 dims the activity window
		// behind the popup, and the dismiss listener keeps the same object so it can set alpha
		// back to 1.
		final WindowManager.LayoutParams params = getWindow().getAttributes();  
	    params.alpha = 0.5f;  
		LayoutInflater inflater = LayoutInflater.from(this); 
  		View view = inflater.inflate(ResourceUtil.getLayoutId(WMPayActivity.this, "wm_pay_view_sftcard"), null);
		// The popup fills the screen. It is created non-focusable and made focusable just below,
		// so its text fields can take input.
		popupWindow = new PopupWindow(view, 
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupWindow.setOutsideTouchable(false);  
		popupWindow.setFocusable(true);
    	popupWindow.showAtLocation(view, Gravity.CENTER, Gravity.CENTER, Gravity.CENTER);
    	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	params.alpha = 1f;  
            	getWindow().setAttributes(params);  
            }
        });
	    // The dim takes effect only when setAttributes is called; changing alpha alone does not
	    // apply it.
	    getWindow().setAttributes(params);
    	popupWindow.setAnimationStyle(ResourceUtil.getStyleId(this, "PopupAnimation"));  
        popupWindow.update();  
        
        final EditText txtCardNo = (EditText) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "txt_card_no"));
        final EditText txtCardPwd = (EditText) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "txt_card_pwd"));
        
        final TextView cardValueText = (TextView) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "btn_card_money"));
        
        // When the popup opens, the label shows the current value in the wmPaySFTCardVal format.
        String str = getResources().getString(ResourceUtil.getStringId(this, "wmPaySFTCardVal"));
	 	String cardVal = String.format(str, selectedCardValue);
	 	cardValueText.setText(cardVal);
	 	cardValueText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// These are the face values offered. Each row shows the value with 元 appended and
				// keeps the bare value under "data", and a new map is made for every row, so the
				// list holds seven separate entries.
				String[] cardValAry = new String[]{"10","20","30","50","100","300","500"};
				LayoutInflater inflater =  LayoutInflater.from(WMPayActivity.this);
				View view2 = inflater.inflate(ResourceUtil.getLayoutId(WMPayActivity.this, "wm_dialog_list"), null);
				ListView list = (ListView)view2.findViewById(ResourceUtil.getId(WMPayActivity.this, "list_view"));
				List<HashMap<String,String>> listdata=new ArrayList<HashMap<String,String>>();
				HashMap<String,String> temp=new HashMap<String, String>();
				for(int i=0;i<cardValAry.length;i++){
					temp.put("cardval", cardValAry[i] + "元");
					temp.put("data", cardValAry[i]);
					listdata.add(temp);
					temp=new HashMap<String, String>();
				}
				// The adapter binds only the "cardval" text to the view with id "textview" in each
				// row.
				final SimpleAdapter adapter=new SimpleAdapter(WMPayActivity.this, listdata, ResourceUtil.getLayoutId(WMPayActivity.this, "wm_dialog_list_item"), new String[]{"cardval"}, new int[]{ResourceUtil.getId(WMPayActivity.this, "textview")});
				list.setAdapter(adapter);
				Builder builder1=new AlertDialog.Builder(new ContextThemeWrapper(WMPayActivity.this, ResourceUtil.getStyleId(WMPayActivity.this, "WMListDialogStyle")));
				builder1.setView(view2);
				// The dialog is not cancelable, so it closes only when a row is picked.
				builder1.setCancelable(false);
				final AlertDialog alertDialog=builder1.create();
				list.setOnItemClickListener(new OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick (AdapterView<?> adapterView, View view, int position, long id) {
						// Picking the fifth row, position 4, sets both the label and
						// selectedCardValue to "100". The label then shows the bare value, without
						// the format used when the popup opened.
						Map<String,String> temp=(Map<String, String>) adapter.getItem(position);
						cardValueText.setText(temp.get("data"));
						selectedCardValue = temp.get("data");
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});
	 	
	 	// Opening the card popup also sets the presenter's channel to sftcard, while the button
	 	// highlight is left as it was.
	 	presenter.selectChannel(PayChannel.sftcard);
	 	
	 	OnClickListener btnListener = new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// Card number and password are trimmed and must both be non-empty before payByCard
				// runs. After either toast the popup stays open so the user can correct the entry.
				if(v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_ok")) {
					String cardNo = txtCardNo.getText().toString().trim();
			        String cardPwd = txtCardPwd.getText().toString().trim();
			        if(MessageUtil.isEmpty(cardNo)) {
			        	MessageUtil.showToast("充值卡号不能为空");
			        	return;
			        }
			        if(MessageUtil.isEmpty(cardPwd)) {
			        	MessageUtil.showToast("充值卡密码不能为空");
			        	return;
			        }
			
			        presenter.payByCard(WMPayActivity.this, cardNo, cardPwd, selectedCardValue);
				}
				else if(v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_cancel")) {
					// Cancel only dismisses the popup. The dismiss listener restores window alpha,
					// and the field still refers to the dismissed instance.
					popupWindow.dismiss();
				} 
			}
		};
        
	        
        Button btn = (Button) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "btn_ok"));
		btn.setOnClickListener(btnListener);
		
		ImageView btn2 = (ImageView) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "btn_cancel"));
		btn2.setOnClickListener(btnListener);
	}

	/**
	 * Shows the balance popup for the wumingb channel, with the same dimming and replacement rules
	 * as showCardPopup().
	 */
	@SuppressLint("InflateParams") 
	@Override
	public void showCoinPopup() {
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		LayoutInflater inflater = LayoutInflater.from(this); 
  		final View view = inflater.inflate(ResourceUtil.getLayoutId(WMPayActivity.this, "wm_pay_view_wumingb"), null);
		popupWindow = new PopupWindow(view, 
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
    	popupWindow.showAtLocation(view, Gravity.CENTER, Gravity.CENTER, Gravity.CENTER);
    	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
				params.alpha = 1f;
            	getWindow().setAttributes(params);  
            }
        });
	    getWindow().setAttributes(params);
    	popupWindow.setAnimationStyle(ResourceUtil.getStyleId(this, "PopupAnimation")); 
        popupWindow.update();  
         
        // txtMoney is final because it goes to fetchCoinBalance and is later written by
        // showBalance or showBalanceFailed.
        final TextView txtMoney = (TextView) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "txtview_money"));
        TextView txtAmount = (TextView) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "txtview_amount"));
        String str = getResources().getString(ResourceUtil.getStringId(this, "wmPayWMUserMoney"));
         
        // A placeholder until fetchCoinBalance reports back. Success goes to showBalance and
        // failure to showBalanceFailed, both with txtMoney.
        String amountText = "loading...";
		String userMoney = String.format(str, amountText);
        txtMoney.setText(userMoney);
        
        str = getResources().getString(ResourceUtil.getStringId(this, "wmPayWMConsume"));
        // The amount to spend is the product amount, shown in the wmPayWMConsume format under the
        // balance.
        amountText = presenter.getPayInfo().getAmount()+"";
		String moneyUsed = String.format(str, amountText);
        txtAmount.setText(moneyUsed);
	        
	        OnClickListener btnListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_ok")) {
						try {
							// This passes false, while the next button in payClickListener passes
							// true. An exception is printed and the popup stays open.
							presenter.pay(WMPayActivity.this, false);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					else if(v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_cancel")) {
						popupWindow.dismiss();
					} 
				}
			};
			
			LogUtil.error("moneystart");
			// The request starts only after both labels are set, so its result replaces the
			// loading text and is not overwritten by it.
			presenter.fetchCoinBalance(txtMoney);

	        Button btn = (Button) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "btn_ok"));
			btn.setOnClickListener(btnListener);
			
			ImageView btn2 = (ImageView) view.findViewById(ResourceUtil.getId(WMPayActivity.this, "btn_cancel"));
			btn2.setOnClickListener(btnListener);
	}

	/**
	 * The view must be the TextView handed to fetchCoinBalance. It receives the failure text in
	 * place of the balance.
	 */
	@Override
	public void showBalanceFailed(View view) {
		TextView textView = (TextView) view;
		String status = "加载失败，请稍后重试";
		textView.setText(status);
	}
	
	@Override
	public void showBalance(View view, String balance) {
		// The cast requires the TextView that was passed to fetchCoinBalance. The balance goes
		// into the same wmPayWMUserMoney format that first held the loading text.
		TextView textView = (TextView) view;
		String str = getResources().getString(ResourceUtil.getStringId(this, "wmPayWMUserMoney"));
		String userMoney = String.format(str, balance);
		textView.setText(userMoney);
	}
	
	@Override
	public void openRealNameCheck() {
		// Starts WMCertActivity with extra src set to 1, and this page stays open underneath.
		Intent intent = new Intent(this, WMCertActivity.class);
		intent.putExtra("src", 1);
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the selected channel is saved, so PayChannel must stay Serializable for this to
		// work.
		outState.putSerializable("mPayChannel", presenter.getPayChannel());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restore runs after onCreate has already selected WeChat, so the saved channel replaces
		// that default in both the presenter and the highlight. A value matching no branch leaves
		// the WeChat highlight in place.
		PayChannel mPayChannel = (PayChannel) savedInstanceState.getSerializable("mPayChannel");
		presenter.selectChannel(mPayChannel);
		if (PayChannel.alipay == mPayChannel) {
			selectChannelButtons(ResourceUtil.getId(this, "wmpbtn_alipay"), ResourceUtil.getId(this, "wmpbtn_alipay_portrait"));
		} else if (PayChannel.weixin == mPayChannel) {
			selectChannelButtons(ResourceUtil.getId(this, "wmpbtn_weixinpay"), ResourceUtil.getId(this, "wmpbtn_weixinpay_portrait"));
		} else if (PayChannel.unionpay == mPayChannel) {
			selectChannelButtons(ResourceUtil.getId(this, "wmpbtn_unionpay"), ResourceUtil.getId(this, "wmpbtn_unionpay_portrait"));
		} else if (PayChannel.sftcard == mPayChannel) {
			selectChannelButtons(ResourceUtil.getId(this, "wmpbtn_sftcard"), ResourceUtil.getId(this, "wmpbtn_sftcard_portrait"));
		} else if (PayChannel.wumingb == mPayChannel) {
			selectChannelButtons(ResourceUtil.getId(this, "wmpbtn_nortavo"), ResourceUtil.getId(this, "wmpbtn_nortavo_portrait"));
		}
	}

	/**
	 * The floating window is closed while this page is shown, and showFloatPanel() brings the
	 * panel back.
	 */
	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    FloatWindow.getInstance().close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press opens the cancel dialog, not key repeats. The method returns false
		// for every key, so no key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showCancelDialog();
		}
		return false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the presenter unchanged, after the base class has
        // seen it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup that is still showing is dismissed so it does not outlive the destroyed
		// activity.
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void showRedPacket(boolean isEnabled, boolean isUseRedPack) {
		// When disabled, the whole red-packet row is hidden along with the struck-through price
		// and the real amount. When enabled, the row is shown, and the two price views are made
		// visible only if isUseRedPack; otherwise they keep their current state.
		if (isEnabled) {
			redPacketLayout.setVisibility(View.VISIBLE);
			if (isUseRedPack){
				redPacketMoneyLine.setVisibility(View.VISIBLE);
				realAmountText.setVisibility(View.VISIBLE);
			}
		} else {
			redPacketLayout.setVisibility(View.GONE);
			redPacketMoneyLine.setVisibility(View.GONE);
			realAmountText.setVisibility(View.GONE);
		}
	}
}
