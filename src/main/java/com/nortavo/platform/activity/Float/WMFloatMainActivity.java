/*
 * Runs the floating panel's main screen: a grid of activity blocks, the user's name, coin balance
 * and VIP level with progress, and buttons that open the payment, sign-in, red-packet and VIP
 * pages. Each onResume asks the NewsPresenter to load blocks and user info. The NewsView callbacks
 * refreshBlocks and refreshUserInfo only post messages 0x01 and 0x02 to the handler, which
 * rebuilds the grid from presenter.newsList or fills the header from GlobalState's session. Both
 * the back key and goBack show the floating panel again before this screen closes.
 */
package com.nortavo.platform.activity.Float;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.BitmapUtil;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.ImageLoaderHelper;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.model.ActivityBlock;
import com.nortavo.platform.model.WMPrefsHelper;
import com.nortavo.platform.model.WMUserInfo;
import com.nortavo.platform.presenter.Float.NewsPresenter;
import com.nortavo.platform.viewinterface.Float.NewsView;

import java.util.List;

public class WMFloatMainActivity extends WMFloatBaseActivity<NewsView, NewsPresenter> implements
		NewsView {
	private int gridWidth;
	private GridView blockGrid;
	private TextView usernameView;

	private TextView moneyView;
	private ProgressBar vipProgress;
	private TextView vipLevelView;
	private TextView nextVipLevelView;
	private Button payButton;
	private Button signButton;
	private Button vipButton;
	ImageView faceImage;
	private TextView autoLoginText;
	private ImageView newBadgeImage;
	Switch autoLoginSwitch;
	private BlockGridAdapter blockAdapter;
	/**
	 * Shared by the red-packet and VIP click handlers. Each handler returns at once while it is
	 * true, and clears it right after startActivity.
	 */
	Boolean clickLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// set layoutName
		layoutName = "wm_activity_floatpanel";

		super.onCreate(savedInstanceState);

		final Activity activity = this;

		// find views
		blockGrid = (GridView) findViewById(ResourceUtil.getId(this,
				"wm_info_blocklist"));
		usernameView = (TextView) findViewById(ResourceUtil.getId(this,
				"wm_info_username"));

		moneyView = (TextView) findViewById(ResourceUtil.getId(this,
				"wm_info_money"));
		payButton = (Button) findViewById(ResourceUtil.getId(this,
				"wm_info_pay_button"));
		signButton = (Button) findViewById(ResourceUtil.getId(this,
				"wm_info_sign_button"));
		newBadgeImage = (ImageView)findViewById(ResourceUtil.getId(this, "wm_info_block_image_hasnew"));
		faceImage = (ImageView)findViewById(ResourceUtil.getId(this, "wm_info_face"));
		autoLoginSwitch = (Switch)findViewById(ResourceUtil.getId(this, "wm_autologin_ckbox"));
		autoLoginText = (TextView)findViewById(ResourceUtil.getId(this, "wm_autologin_txt"));
		ImageView redPacketView = (ImageView)findViewById(ResourceUtil.getId(this, "wm_info_redpacket"));
		vipButton = (Button) findViewById(ResourceUtil.getId(this,
				"wm_info_vip"));
		// Shows the cached name straight away; the 0x02 message later overwrites it from the
		// session.
		usernameView.setText(NewsPresenter.getUserName());

		vipProgress = (ProgressBar) findViewById(ResourceUtil.getId(this,
				"wm_info_vip_progress"));
		vipLevelView = (TextView) findViewById(ResourceUtil.getId(this,
				"wm_info_vip_level"));
		nextVipLevelView = (TextView) findViewById(ResourceUtil.getId(this,
				"wm_info_vip_next_level"));

		gridWidth = blockGrid.getWidth();

		// A transparent selector keeps tapped cells from drawing a highlight.
		blockGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		blockGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list that case 0x01 hands to the adapter, so grid
				// cells and blocks line up.
				ActivityBlock block = presenter.newsList.get(position);
				
				LogUtil.error(block.getClassName());
				// An empty class name makes the tap a no-op, with no tracking or navigation. A
				// null name falls through to Class.forName, which throws; the catch below swallows
				// that, so it also does nothing.
				if("".equals(block.getClassName())){
					return;
				}
				Intent intent = new Intent();
			
				try {
					Class<?> cls = Class.forName(block.getClassName());
					intent.setClass(activity, cls);
				} catch (Exception e1) {
					e1.printStackTrace();
					// A class this SDK doesn't have: the block does nothing, as an empty name.
					return;
				}

			
				// The url and title extras are added only when the block has a path; otherwise the
				// target class opens with no extras.
				if(block.getPath() != null){
					intent.putExtra("url", block.getPath());
					intent.putExtra("title", block.getName());
				}

				// The event name embeds the block id, for example id 3 gives "model_3_click". Only
				// block id 1 also calls readNews, and it does so before the activity starts.
				tracker.report("model_"+block.getId()+"_click");
				if(block.getId() == 1){
					presenter.readNews();
				}

				startActivity(intent);
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.report("main_pay_click");
				Intent intent = new Intent(activity,WMFloatMoneyActivity.class);
				activity.startActivity(intent);
			}
		});

		signButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.report("main_sign_click");
				Intent intent = new Intent(activity, WMFloatWebViewNewActivity.class);
				intent.putExtra("url", ServerConfig.userSignUrl);
				// The sign-in page passes an empty ext_url, while the red-packet page passes its
				// info URL under the same key.
				intent.putExtra("ext_url", ""); 
				intent.putExtra("title", "签到");
				activity.startActivity(intent);
			}
		});
		
		autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// The choice is stored as "1" or "0" and mirrored into GlobalState, so later
					// reads see it without going back to prefs.
					WMPrefsHelper.saveString(activity, "1");
					GlobalState.getInstance().autoLoginEnabled = true;
				}else{
					WMPrefsHelper.saveString(activity, "0");
					GlobalState.getInstance().autoLoginEnabled = false;
				}
			}
			
		});
		
		// The listener is already attached here. If this call changes the switch state, the
		// listener writes the same value back to prefs and GlobalState.
		autoLoginSwitch.setChecked(GlobalState.getInstance().autoLoginEnabled);
		
		redPacketView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(clickLocked) return;
				clickLocked = true;
				tracker.report("main_redpacket_click");
				Intent intent = new Intent(activity, WMFloatWebViewNewActivity.class);
				intent.putExtra("url", ServerConfig.userRedpacketUrl);
				intent.putExtra("ext_url", ServerConfig.userRedpacketInfoUrl);
				intent.putExtra("title", "红包使用规则");
				activity.startActivity(intent);
				clickLocked = false;
			}
		});

		vipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(clickLocked) return;
				clickLocked = true;
				tracker.report("main_vipicon_click");
				Intent intent = new Intent(activity, WMFloatWebViewNewActivity.class);
				intent.putExtra("url", ServerConfig.userVipUrl);
				intent.putExtra("title", "示例VIP特权");
				activity.startActivity(intent);
				clickLocked = false;
			}
		});
		autoLoginText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the label toggles the switch exactly as a direct tap would, firing the
				// same listener.
				autoLoginSwitch.performClick();
			}
		});
	}

	/**
	 * This Handler is built during construction on the main thread, so it uses that thread's
	 * looper. View updates from refreshBlocks and refreshUserInfo therefore run there, whichever
	 * thread posted them.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0x01:
				// A new adapter is built on each 0x01 message over the current presenter.newsList,
				// replacing the old one.
				blockAdapter = new BlockGridAdapter(WMFloatMainActivity.this,
						presenter.newsList);
				blockGrid.setAdapter(blockAdapter);
				break;
			case 0x02:
				// Assumes GlobalState's session is already set when 0x02 arrives.
				WMUserInfo s = GlobalState.getInstance().session;				
				usernameView.setText(s.getUsername());

				moneyView.setText("M币余额：" + s.getMoney());
				vipLevelView.setText("V" + s.getVipLevel());		
				nextVipLevelView.setText("V"+s.getVipNextLevel());
				// getVipProgress must be a decimal integer string; anything else makes parseInt
				// throw a NumberFormatException.
				vipProgress.setProgress(Integer.parseInt(s.getVipProgress()));	
				vipButton.setText("VIP" + s.getVipLevel());
				
				String faceUrl = s.getFace();
			
				final Activity activity =  WMFloatMainActivity.this;
				ImageLoaderHelper.display(faceUrl, faceImage, activity, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
						// On a failed download, the bundled drawable is rendered into a bitmap at
						// its intrinsic size, then scaled and rounded like a loaded image.
						Drawable drawable = activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "wm_info_face"));
						int w = drawable.getIntrinsicWidth();  
				        int h = drawable.getIntrinsicHeight();  
				           
				        // A drawable that is not fully opaque needs an alpha channel, so it gets
				        // ARGB_8888 at 4 bytes per pixel. An opaque one uses RGB_565 at 2 bytes
				        // per pixel.
				        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);  
				        Canvas canvas = new Canvas(bitmap);  
				        drawable.setBounds(0, 0, w, h);  
				        drawable.draw(canvas);  
				        // Both paths show a 100x100 bitmap with corner radius 10, so the fallback
				        // looks the same as a loaded face.
				        Bitmap zoomedBitmap = BitmapUtil.zoom(bitmap, 100,
								100);
						Bitmap roundedBitmap = BitmapUtil.round(zoomedBitmap, 10.0f);
						faceImage.setImageBitmap(roundedBitmap);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Bitmap zoomedBitmap = BitmapUtil.zoom(loadedImage, 100,
								100);
						Bitmap roundedBitmap = BitmapUtil.round(zoomedBitmap, 10.0f);
						faceImage.setImageBitmap(roundedBitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
					
				});
				
				boolean showPay = s.getShowPay();
	

				// The pay button is shown only when the session allows payment; GONE also frees
				// its space in the layout.
				if(showPay){
					payButton.setVisibility(View.VISIBLE);
				}else{
					payButton.setVisibility(View.GONE);
				}
				
				int isSign = s.getSign();
				// The badge shows only when the sign value is 0; any other value hides it.
				if(isSign  == 0){
					newBadgeImage.setVisibility(View.VISIBLE);
				}else{
					newBadgeImage.setVisibility(View.GONE);
				}
			
				
				break;
			}
			// Returning false also lets Handler.handleMessage run, which does nothing for a plain
			// Handler.
			return false;
		}
		
	});
	@Override
	protected void onResume() {
		super.onResume();
		presenter.loadNews();
		presenter.loadUserInfo();
		usernameView.setText(NewsPresenter.getUserName());
	}

	@Override
	public void refreshBlocks() {		

		handler.sendEmptyMessage(0x01);

	}
	
	@Override
	public void refreshUserInfo() {
		handler.sendEmptyMessage(0x02);
	}

	/**
	 * Wraps the list reference it is given, so it reads whatever presenter.newsList held when case
	 * 0x01 created it.
	 */
	public final class BlockGridAdapter extends BaseAdapter {

		private Context mContext;
		private List<ActivityBlock> blockItems;


		public BlockGridAdapter(Context c, List<ActivityBlock> blocks) {
			mContext = c;
			blockItems = blocks;
		}
	

		public int getCount() {
			return blockItems.size();
		}

		public Object getItem(int position) {
			return blockItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so cells are
			// never recycled.
			convertView = LayoutInflater.from(mContext).inflate(
					ResourceUtil.getLayoutId(mContext, "wm_info_grid_item"),
					null);

			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			// Each cell is a sixth of 80% of the display width and a quarter of 80% of its height.
			// A 1920x1080 display gives 1536/6 = 256 by 864/4 = 216 pixels.
			int width = (int) (display.getWidth() * 0.8);
			   
		    // height
		    int height = (int) (display.getHeight() * 0.8);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width / 6, height / 4);
			convertView.setLayoutParams(layoutParams);
			ImageView image = (ImageView) convertView.findViewById(ResourceUtil
					.getId(mContext, "wm_info_block_image"));
			ImageView newImage = (ImageView) convertView.findViewById(ResourceUtil
					.getId(mContext, "wm_info_block_image_hasnew"));
			TextView text = (TextView) convertView.findViewById(ResourceUtil
					.getId(mContext, "wm_info_block_text"));
			
			ActivityBlock block = blockItems.get(position);
			String title = block.getName();
			
			String imgUrl = block.getImageUrl();
			int hasNew = block.getHasNew();
			
			ImageLoaderHelper.display(imgUrl, image, mContext, null);
			text.setText(title);
			
			// The badge shows only for a positive hasNew; zero or a negative value hides it.
			if(hasNew > 0){
				newImage.setVisibility(View.VISIBLE);
			
			}else{
				newImage.setVisibility(View.GONE);
			}			
			
			return convertView;
		}

	}
	
	@Override
    public void onAttachedToWindow() {
       
        super.onAttachedToWindow();
   
        // Called every time this activity's window attaches.
        WMPlatform.getInstance().destory();

    }
   
    @Override
	protected void goBack() {		
		// Shows the floating panel before the base class handles going back.
		WMPlatform.getInstance().showFloatPanel();
		super.goBack();
	}
    
    
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event)
{
    
    // Only the first back press is handled, with repeat count 0: it shows the panel, finishes, and
    // consumes the event. Every other key returns false without calling super, so the base class
    // never sees it.
    if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount()==0)
    {
    	WMPlatform.getInstance().showFloatPanel();
    	WMFloatMainActivity.this.finish();
    	return true;
    }
    return false;
    
}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}

	@Override
	protected NewsPresenter createPresenter() {
		return new NewsPresenter();
	}
}
