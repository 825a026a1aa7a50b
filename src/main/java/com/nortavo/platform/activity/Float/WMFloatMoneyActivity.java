/*
 * Builds an M币 recharge page with two grids: one of amounts taken from presenter.amounts, whose
 * last cell is an editable custom amount, and one of three pay channels. An amount is chosen by
 * tapping a cell, by typing in or touching the custom box, or by the default posted in onCreate.
 * Each of these paths restyles the grid cells, writes the amount into both money labels and
 * records selectedNumIndex. A channel is chosen by tapping its cell or its check icon, or by the
 * posted default, and this sets payChannel. The pay button reads
 * presenter.amounts[selectedNumIndex], checks it against minAmount and payChannel, fills payInfo
 * and hands it to PayCenter with payListener. onActivityResult also passes payListener to
 * PayCenter.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.presenter.Float.AmountListPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值页面
 */
public class WMFloatMoneyActivity extends WMFloatBaseActivity<Object, AmountListPresenter>{

    TextView totalMoneyText;//充值M币
    TextView realMoneyText;//支付RMB
    private TextView payButton;
    GridView numsGrid; //金额
    GridView waysGrid; //支付方式
    /**
     * Reused for every payment, and each pay click overwrites its amount, server id, extend info
     * and order id.
     */
    private WMPayInfo payInfo = new WMPayInfo();
    /**
     * Lowest amount accepted at pay time. An empty custom amount counts as 0 and is refused.
     */
    private int minAmount = 10;

    PayWayAdapter waysAdapter;
    private AmountAdapter numsAdapter;
    /**
     * Position in presenter.amounts of the chosen amount. It is -1 until the posted default
     * selection sets it to 0, and the pay button reads the amount at this position.
     */
    int selectedNumIndex = -1;
    /**
     * Position of the chosen pay channel. It starts at 0, the WeChat entry that is first in the
     * channel list.
     */
    int selectedWayIndex = 0; //默认微信支付
    /**
     * Stays none until a channel is chosen, and while it is none the pay button shows a dialog
     * instead of paying. The default posted in onCreate sets it to the first channel's key.
     */
    PayCenter.PayChannel payChannel = PayCenter.PayChannel.none;

    /**
     * Message 1 applies the same default selection of the first amount as the runnable posted to
     * numsGrid in onCreate.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    int index = 0;
                    TextView numsText;
                    LinearLayout layout;
                    // Cells are restyled only when the target is not already the selected one.
                    if (index != selectedNumIndex) {
                        // Walks every cell: the target gets the selected background and white
                        // text, and the rest get the normal background and blue text.
                        for (int i = 0; i < numsGrid.getCount(); i++) {
                            numsText = (TextView)numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_nums"));
                            layout = (LinearLayout)numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_item"));
                            if (index == i) {
                                layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_selected_bg")));
                                numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorWhiteText")));
                            } else {
                                layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_bg")));
                                numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorBlueFocus")));
                            }
                        }
                    }

                    // Both values parse the same amount string, so the two labels show the same
                    // number, e.g. "30" puts 30 in each.
                    int mb = Integer.parseInt(presenter.amounts[index]);
                    int rmb = Integer.parseInt(presenter.amounts[index]);

                    realMoneyText.setText(String.valueOf(mb));
                    totalMoneyText.setText(String.valueOf(rmb));

                    tracker.report("pay_money_click_" + mb);
                    selectedNumIndex = index;
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutName = "wm_activity_float_money";
        super.onCreate(savedInstanceState);

        setTitle("充值M币");

        //初始化支付按钮
        payButton = (TextView) findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "wm_money_paybtn"));
        payButton.setOnClickListener(payClickListener);

        realMoneyText = (TextView) findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "pay_real_money_txt")); // 显示真实价格
        totalMoneyText = (TextView) findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "pay_total_money_txt")); // 显示充值M币

        //客服
        TextView qq = (TextView) findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "wm_kefu_qq"));
        TextView wechat = (TextView) findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "wm_kefu_wechat"));

        qq.setText("QQ客服:" + GlobalState.getInstance().session.getKefuQQ());
        wechat.setText("微信客服:" + GlobalState.getInstance().session.getKefuWechat());

        //M币金额区域
        numsGrid = (GridView) findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "nums_gridview"));
        presenter.amountItems = new ArrayList<>();

        //金额触发默认选择
        presenter.buildAmountList(); //绑定金额
        // The adapter gets the array object that presenter.amounts refers to after
        // buildAmountList, so later writes through presenter.amounts into that array are what the
        // adapter reads.
        numsAdapter = new AmountAdapter(presenter.amounts, WMFloatMoneyActivity.this);
        numsGrid.setAdapter(numsAdapter);
        numsGrid.setOnItemClickListener(numsItemClickListener);
        // Deferred with post so it runs after onCreate, when the grid's cells can be fetched with
        // getChildAt. It makes the first amount the default selection and shows it in both labels.
        numsGrid.post(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                TextView numsText;
                LinearLayout layout;
                if (index != selectedNumIndex) {
                    for (int i = 0; i < numsGrid.getCount(); i++) {
                        numsText = (TextView)numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_nums"));
                        layout = (LinearLayout)numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_item"));
                        if (index == i) {
                            layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_selected_bg")));
                            numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorWhiteText")));
                        } else {
                            layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_bg")));
                            numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorBlueFocus")));
                        }
                    }
                }
                int mb = Integer.parseInt(presenter.amounts[index]);
                int rmb = Integer.parseInt(presenter.amounts[index]);
                realMoneyText.setText(String.valueOf(mb));
                totalMoneyText.setText(String.valueOf(rmb));
                tracker.report("pay_money_click_" + mb);
                selectedNumIndex = 0;
            }
        });

        //支付方式区域
        waysGrid = (GridView) findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "ways_gridview"));
        // Each channel is a map. PayWayAdapter draws "image" and "title" and shows the check icon
        // from "selected", and the "key" entry becomes payChannel when that channel is chosen.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> item = new HashMap<String, Object>();
        item.put("title", "微信");
        item.put("image", ResourceUtil.getDrawableId(this, "wm_pay_channel_wechat"));
        item.put("key", PayCenter.PayChannel.weixin);
        item.put("desc", "");
        // Only the WeChat entry starts marked selected, which matches the default position 0.
        item.put("selected", true);
        list.add(item);

        Map<String, Object> alipay = new HashMap<String, Object>();
        alipay.put("title", "支付宝");
        alipay.put("image", ResourceUtil.getDrawableId(this, "wm_pay_channel_alipay"));
        alipay.put("key", PayCenter.PayChannel.alipay);
        alipay.put("desc", "");
        alipay.put("selected", false);
        list.add(alipay);

        Map<String, Object> ybank = new HashMap<String, Object>();
        ybank.put("title", "网银");
        ybank.put("image", ResourceUtil.getDrawableId(this, "wm_pay_channel_union"));
        ybank.put("key", PayCenter.PayChannel.unionpay);
        ybank.put("desc", "");
        ybank.put("selected", false);
        list.add(ybank);

        waysAdapter = new PayWayAdapter(list, WMFloatMoneyActivity.this);
        waysGrid.setAdapter(waysAdapter);
        waysGrid.setOnItemClickListener(waysItemClickListener);
        // Deferred like the amount default: it shows the check icon on the first channel only and
        // sets payChannel to that channel's key, so paying works without tapping a channel.
        waysGrid.post(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                ImageView imageView;
                for (int i = 0; i < waysGrid.getCount(); i++) {
                    imageView = (ImageView)waysGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "wm_money_payway_selected"));
                    if (index == i) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
                payChannel = (PayCenter.PayChannel) waysAdapter.getPayWay(index).get("key");

                tracker.report("pay_channel_click_" + index); //BI记录点击的第几个支付方式
                selectedWayIndex = index;
                selectedWayIndex = 0;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens that a pay channel opens are handed to PayCenter along with
        // payListener.
        PayCenter.getPayCenter().handleActivityResult(requestCode, resultCode, data, this.payListener);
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
    protected final AmountListPresenter createPresenter() {
        return new AmountListPresenter();
    }

    /**
     * 填充充值列表
     */
    final class AmountAdapter extends BaseAdapter {

        /**
         * The array passed in, which on this page is presenter.amounts. Its last entry backs the
         * custom-amount cell.
         */
        private String[] amounts;

        private Context mContext;

        public AmountAdapter(String[] amount, Context context) {
            amounts = amount;
            mContext = context;
        }

        @Override
        public int getCount() {
            return amounts.length;//返回数组的长度
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int i) {
            return amounts[i];
        }

        /**
         * A new cell is inflated on every call, and the recycled view passed in is ignored.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            //获得充值金额item布局
            view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "wm_money_item"), viewGroup, false);

            // Each cell gets a third of the grid's size after fixed margins, e.g. a 306 by 310
            // grid gives 100 by 100 cells.
            view.setLayoutParams(new AbsListView.LayoutParams((numsGrid.getWidth() - 6) / 3, (numsGrid.getHeight() - 10) / 3));

            TextView numText = (TextView) view.findViewById(ResourceUtil.getId(mContext, "mb_nums"));
            EditText numCustom = (EditText) view.findViewById(ResourceUtil.getId(mContext, "mb_input"));

            numText.setText(amounts[position].toString());

            //判定是否为最后一个，是的话就显示自定义金额
            if (position == getCount() - 1) {
                numText.setVisibility(View.GONE);
                numCustom.setVisibility(View.VISIBLE);

                SpannableString spannableString = new SpannableString("其他金额");
                // The true argument makes 13 a dip size, so the hint keeps the same physical size
                // across screen densities.
                AbsoluteSizeSpan size = new AbsoluteSizeSpan(13, true);

                spannableString.setSpan(size, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                numCustom.setHint(new SpannedString(spannableString));
                numCustom.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Digits only and at most 5 of them, so the watcher's Integer.valueOf gets at most
                // 99999.
                numCustom.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
                numCustom.setVisibility(View.VISIBLE);

                //监听输入框数值的变化
                numCustom.addTextChangedListener(customAmountWatcher);
                numCustom.setOnTouchListener(new View.OnTouchListener() { // 监听点击数字框
                    public boolean onTouch(View v, MotionEvent event) {
                        EditText custom = (EditText) v;
                        String edit = custom.getText().toString();
                        // An empty box leaves the selection unchanged: an amount must be typed
                        // before touching the box selects the cell.
                        if (!"".equals(edit)) { // 如果自定义金额框有数字才加背景
                            // The custom cell is always at the last index.
                            int index = presenter.amounts.length - 1; // 选择最后那个item
                            TextView numsText;
                            LinearLayout layout;
                            if (index != selectedNumIndex) { // 如果选择的不是已选择中的那个
                                for (int i = 0; i < numsGrid.getCount(); i++) {
                                    // 获取每个GRID
                                    numsText = (TextView) numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_nums")); // 得到数字文字文件
                                    layout = (LinearLayout) numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_item")); // 得到背景
                                    if (index == i) { // 如果是当前所选的gird，设置所选背景
                                        layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_selected_bg")));
                                        numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorWhiteText")));
                                    } else {
                                        layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this,"wm_money_item_bg")));
                                        numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorBlueFocus")));
                                    }
                                }
                            }

                            // 显示充值M币，和金额
                            int mb = Integer.parseInt(presenter.amounts[index]);
                            int rmb = Integer.parseInt(presenter.amounts[index]);

                            realMoneyText.setText(String.valueOf(mb));
                            totalMoneyText.setText(String.valueOf(rmb));

                            tracker.report("pay_money_click_" + mb);
                            selectedNumIndex = presenter.amounts.length - 1; // 选择当前点击
                        }
                        // Returning false leaves the touch unconsumed, so the edit box still
                        // handles it, for example by taking focus for typing.
                        return false;
                    }
                });

            } else {
                numText.setVisibility(View.VISIBLE);
                numCustom.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * 填充支付类型
     */
    final class PayWayAdapter extends BaseAdapter {

        /**
         * The list built in onCreate. The check-icon click below writes "selected" flags into
         * these maps.
         */
        private List<Map<String, Object>> payWays;
        private Context mContext;

        public PayWayAdapter(List<Map<String, Object>> way, Context content) {
            payWays = way;
            mContext = content;
        }

        @Override
        public int getCount() {
            return payWays.size();
        }

        @Override
        public Object getItem(int i) {
            return getPayWay(i);
        }

        public Map<String, Object> getPayWay(int i) {
            return payWays.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "wm_money_payway_item"), viewGroup, false);

            ImageView img_icon = (ImageView)view.findViewById(ResourceUtil.getId(mContext, "wm_money_payway_image"));
            TextView title = (TextView)view.findViewById(ResourceUtil.getId(mContext, "wm_money_payway_title"));
            ImageView img_choose = (ImageView)view.findViewById(ResourceUtil.getId(mContext, "wm_money_payway_selected"));

            final Map<String, Object> map = getPayWay(position);
            //设置图标和标题
            img_icon.setImageResource(Integer.valueOf(map.get("image").toString()));
            title.setText(map.get("title").toString());

            //默认选中的支付方式
            if (Boolean.parseBoolean(map.get("selected").toString())) {
                img_choose.setVisibility(View.VISIBLE);
            } else {
                img_choose.setVisibility(View.GONE);
            }

            //监听事件
            img_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < payWays.size(); i ++) {
                        if (i == position) {
                            getPayWay(i).put("selected", true);
                        } else {
                            getPayWay(i).put("selected", false);
                        }
                    }
                    notifyDataSetChanged();

                    payChannel = (PayCenter.PayChannel) map.get("key");
                }
            });
            return view;
        }
    }

    /**
     *  选择金额，按理说是充值的金额
     */
    private AdapterView.OnItemClickListener numsItemClickListener = new AdapterView.OnItemClickListener() {
        // Handles a tap on an amount cell, where index is the cell's position in
        // presenter.amounts.
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            int position = index;
            TextView numsText;
            LinearLayout layout;
            // Skips restyling when the tapped cell is already selected.
            if (position != selectedNumIndex) {
                for (int i = 0; i < numsGrid.getCount(); i++) {
                    numsText = (TextView)numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_nums"));
                    layout = (LinearLayout)numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_item"));
                    if (position == i){
                        layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_selected_bg")));
                        numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorWhiteText")));
                    } else {
                        layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_bg")));
                        numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorBlueFocus")));
                    }
                }
            }

            int mb = Integer.parseInt(presenter.amounts[index]);
            int rmb = Integer.parseInt(presenter.amounts[index]);

            realMoneyText.setText(String.valueOf(mb));
            totalMoneyText.setText(String.valueOf(rmb));

            tracker.report("pay_money_click_" + mb);
            selectedNumIndex = position;
        }
    };

    private AdapterView.OnItemClickListener waysItemClickListener = new AdapterView.OnItemClickListener() {
        // Handles a tap on a channel cell: the check icon shows only on that cell, and the entry's
        // "key" becomes payChannel.
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            int position = index;
            ImageView imageView;
            for (int i = 0; i < waysGrid.getCount(); i++) {
                imageView = (ImageView)waysGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "wm_money_payway_selected"));
                if (position == i){
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            //获取支付方式
            payChannel = (PayCenter.PayChannel)waysAdapter.getPayWay(position).get("key");

            // The event records the tapped position, e.g. "pay_channel_click_1" for 支付宝.
            tracker.report("pay_channel_click_" + index);//BI记录点击的第几个支付方式
            selectedWayIndex = position;
        }
    };

    //点击充值
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //判断充值是否合法
            if (view.getId() == ResourceUtil.getId(WMFloatMoneyActivity.this, "wm_money_paybtn")) // 检测是否点击“支付”按钮
            {
                tracker.report("pay_click");
                // With the custom cell selected, this reads whatever the watcher last stored at
                // the last position.
                String sNum = presenter.amounts[selectedNumIndex]; // 得到用户选择充值金额
                // An empty custom box leaves "其他金额" in the array, and it is read here as 0 so the
                // minimum check rejects it.
                if (sNum.equals("其他金额")) { // 如果是自定义金额且没输入内容
                    sNum = "0";
                }
                LogUtil.error("sNum=" + sNum);

                // For example, a custom amount of 5 is below minAmount 10, so the toast
                // "金额必须不小于10元" shows and nothing is paid.
                if (Integer.valueOf(sNum) < minAmount) {
                    MessageUtil.showToast("金额必须不小于" + minAmount + "元");
                    return;
                }

                // Checked only after the amount has passed.
                if (payChannel == PayCenter.PayChannel.none) {
                    MessageUtil.showDialog(WMFloatMoneyActivity.this, null, "请选择支付方式", null);
                    return;
                }

                payInfo.setAmount(Integer.valueOf(sNum).toString()); //保存金额
                payInfo.setServerId("0");

                // For example, an amount of 30 gives "充值30个M币".
                payInfo.setExtendInfo("充值" + sNum + "个M币");

                // The order id is built from the current time in milliseconds and the current
                // user's id.
                String orderId = System.currentTimeMillis() + GlobalState.getInstance().currentUser.getUserId();
                LogUtil.error("fucking," + orderId);
                payInfo.setOrderId(orderId);

                // Starts the payment through PayCenter with the chosen channel, the payInfo filled
                // above and payListener.
                PayCenter.getPayCenter().pay(WMFloatMoneyActivity.this, payChannel, payInfo, payListener, false);
            }
        }
    };

    private TextWatcher customAmountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Writes the typed number into the last amounts entry, normalised through Integer, e.g.
        // "007" is stored as "7", then selects that cell and refreshes the totals. Clearing the
        // box puts back "其他金额", which the pay button refuses.
        @Override
        public void afterTextChanged(Editable s) {
            //将金额输出到金额变量
            if (!"".equals(s.toString())) {
                presenter.amounts[presenter.amounts.length - 1] = Integer.valueOf(s.toString()).toString();

                // From here on it repeats the selection steps of a tap on the last cell, so the
                // typed amount becomes the current choice.
                int index = presenter.amounts.length - 1;

                TextView numsText;
                LinearLayout layout;
                if (index != selectedNumIndex) {
                    for (int i = 0; i < numsGrid.getCount(); i++) {
                        numsText = (TextView) numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_nums"));// 得到数字文字文件
                        layout = (LinearLayout) numsGrid.getChildAt(i).findViewById(ResourceUtil.getId(WMFloatMoneyActivity.this, "mb_item"));// 得到背景
                        if (index == i) {// 如果是当前所选的gird，设置所选背景
                            layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_selected_bg")));
                            numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorWhiteText")));
                        } else {
                            layout.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMoneyActivity.this, "wm_money_item_bg")));
                            numsText.setTextColor(getResources().getColor(ResourceUtil.getColorId(WMFloatMoneyActivity.this, "colorBlueFocus")));
                        }
                    }
                }

                int mb = Integer.parseInt(presenter.amounts[index]);
                int rmb = Integer.parseInt(presenter.amounts[index]);

                realMoneyText.setText(String.valueOf(mb));
                totalMoneyText.setText(String.valueOf(rmb));

                tracker.report("pay_money_click_" + mb);

                if (selectedNumIndex != presenter.amounts.length - 1) { // 如果选择的不是最后那个item
                    selectedNumIndex = presenter.amounts.length - 1; // 选择当前点击
                }

            } else {
                presenter.amounts[presenter.amounts.length - 1] = "其他金额";
            }
        }
    };

    //支付回调监听
    private WMPayListener payListener = new WMPayListener() {

        @Override
        public void onPayFailed(WMError error) {
            MessageUtil.showToast(error.message);
            tracker.report("pay_failed");
        }

        @Override
        public void onPayCompleted() {
            MessageUtil.showToast("充值成功");
            tracker.report("pay_success");
        }
    };
}
