/*
 * Shows a signed-in user's saved addresses, loaded ten per page from the server, and lets the user
 * pick one, edit one or add a new one. Each request goes through OkHttp, and its result comes back
 * as a Message to the handler. The handler updates the shared list, the adapter and the page
 * counters on the main thread: what 1 and 0 answer a page 1 load, and what 5 and 2 answer a
 * load-more. Four views (list, waiting, empty and network) are switched so that one shows at a
 * time. A picked address leaves as a ChoiceAddressEvent on EventBus, a RefreshEvent reloads page
 * 1, and the registration in initView is paired with the unregistration in onDestroy.
 */
package com.example.administrator.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.ChoiceAddressAdapter;
import com.example.administrator.me.event.ChoiceAddressEvent;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.AddressBean;
import com.example.administrator.me.usercenter_entity.AddressEntity;
import com.example.administrator.me.usercenter_entity.AddressItemBean;
import com.example.administrator.me.utils.AniUtil;
import com.example.administrator.me.utils.MyLinearLayoutManager;
import com.example.administrator.me.utils.SpUtils;
import com.example.administrator.me.utils.StringUtil;
import com.example.administrator.me.utils.ToastUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back icon, the add button and the retry texts of the empty
 * and network views.
 */
public class ChoiceAddressActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private RecyclerView recyclerView;
    private ChoiceAddressAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Button btn_addAddress;
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Rows behind the adapter. Address rows are Type_item entities, and once the last page has
     * arrived one Type_footer entity with null data is added. The list is cleared only when a page
     * 1 response arrives.
     */
    private List<AddressEntity> list_data = new ArrayList<>();
    private MyLinearLayoutManager layoutManager;
    /**
     * Read from the starting intent. It is sent with every list request and passed on to the
     * editor screen.
     */
    private String token = "";
    /**
     * Also from the intent; it is only handed to the adapter.
     */
    private String checkedId = "";
    /**
     * The page last requested. onLoadMore raises it before sending, and a failed load-more lowers
     * it again.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * The server's page total from the latest successful page. Starting at 1 means no load-more is
     * sent before the first page arrives.
     */
    private int pageCount = 1;
    private StringUtil stringUtil = new StringUtil();
    private ImageView img_back;
    private TextView tv_title;

    private LinearLayout ll_waiting, ll_network, ll_empty;

    private TextView tv_network, tv_empty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choice_address);
        StatusBarCompat.setStatusBarColor(ChoiceAddressActivity.this, Color.WHITE);
        token = getIntent().getStringExtra("access_token");
        checkedId = getIntent().getStringExtra("checkedId");
        // Runs after token is read, because initView sends the first request with it.
        initView();
    }

    private void initView() {
        // Registered before any request, so a RefreshEvent can reach the activity for its whole
        // life.
        EventBus.getDefault().register(ChoiceAddressActivity.this);
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_head);
        tv_title.setText("地址选择");
        recyclerView = findViewById(R.id.rv_ChoiceAddress);
        refreshLayout = findViewById(R.id.refresh_ChoiceAddress);
        btn_addAddress = findViewById(R.id.btn_AddAddress);

        ll_waiting = findViewById(R.id.ll_waiting);
        ll_network = findViewById(R.id.ll_network);
        ll_empty = findViewById(R.id.ll_empty);

        tv_network = findViewById(R.id.tv_network);
        tv_empty = findViewById( R.id.tv_empty );

        // The waiting view stays until the first response picks the normal, empty or network view.
        waitinState();
        img_back.setOnClickListener(ChoiceAddressActivity.this);
        btn_addAddress.setOnClickListener(ChoiceAddressActivity.this);
        tv_empty.setOnClickListener( ChoiceAddressActivity.this );
        tv_network.setOnClickListener( ChoiceAddressActivity.this );

        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets list_data and checkedId. Rows added to list_data later show after
        // notifyDataSetChanged.
        adapter = new ChoiceAddressAdapter(list_data, checkedId);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(childClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps turning until handler case 0 or 1 stops it; load-more results
                // never touch it.
                refreshLayout.setRefreshing(true);
                doRefresh();
            }
        });
        // The scroll listener is attached before the first load, but its pageCount guard blocks
        // extra pages until a page has reported its total.
        doLoadMore();
        getAddressList(token, currentPage, pageSize);

    }

    private void doLoadMore() {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // pageCount starts at 1 and is overwritten by every successful page, so more pages
                // are requested only after the server reports them. currentPage is advanced before
                // the request is sent, and lowered again if that load-more fails (case 2 or 5).
                if (pageCount > currentPage) {
                    currentPage++;
                    getAddressList_LoadMOre(token, currentPage, pageSize);
                }
            }
        });
    }

    /**
     * Resets only the page number. The old rows stay until a response reaches handler case 1,
     * which clears them.
     */
    private void doRefresh() {
        currentPage = 1;
        getAddressList(token, currentPage, pageSize);
    }

    /**
     * EventBus's default thread mode runs this on the posting thread. doRefresh only sets a field
     * and starts a thread, so no view is touched here.
     */
    @Subscribe
    public void doRefreshEvent(RefreshEvent event) {
        doRefresh();
    }

    /**
     * The parameters shadow the fields, so the request carries the page value passed at call time,
     * even if currentPage changes afterwards.
     */
    private void getAddressList(final String access_token, final int currentPage, final int pageSize) {
        // The extra thread only builds the request; enqueue runs the call on OkHttp's own threads.
        // Both callbacks run off the main thread, so they report through the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(stringUtil.getAddressList())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any I/O failure, such as no connection, reaches case 0 and shows the
                        // network view.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status ends up here, so the raw body goes to parseData. There a
                        // body that is not JSON falls into the network view.
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Sends the same request as getAddressList, but routes the results to cases 2 and 5, so the
     * rows already shown are kept. With pageCount 3, the first scroll to the end sends page 2
     * here.
     */
    private void getAddressList_LoadMOre(final String access_token, final int currentPage, final int pageSize) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FormBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .build();
                Request request = new Request.Builder().post(body).url(stringUtil.getAddressList()).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        // Unlike a refresh, a load-more response is parsed with Gson on the
                        // callback thread. Its code is checked only for 0; any other code just
                        // shows the message, with no logout path. A body that is not an address
                        // page counts as a failed load-more.
                        AddressBean addressBean;
                        try {
                            addressBean = gson.fromJson(data, AddressBean.class);
                        } catch (Exception e) {
                            addressBean = null;
                        }
                        if (addressBean == null) {
                            handler.sendEmptyMessage(2);
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = addressBean;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }


    private void netDonotWork() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.VISIBLE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void waitinState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.VISIBLE);
    }

    private void emptyState() {
        refreshLayout.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    private void normalState() {
        refreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        ll_network.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
    }

    /**
     * The handler is built without a Looper argument while the activity is being constructed, so
     * it uses the main looper, and every view change below happens on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.setRefreshing(false);
                    netDonotWork();
                    break;
                case 1:
                    refreshLayout.setRefreshing(false);
                    // Clearing before parsing makes a page 1 response replace the old rows instead
                    // of appending to them. The list is emptied even if parsing then fails; the
                    // network view hides it.
                    list_data.clear();;
                    adapter.notifyDataSetChanged();
                    String data = (String) msg.obj;
                    parseData(data);
                    break;
                case 2:
                    // A failed load-more keeps the rows already shown, shows a toast and lowers the
                    // page again, so the next scroll asks for the same page.
                    currentPage--;
                    ToastUtil.showToast_S(context, "检查网络连接");
                    break;
                case 5:
                    AddressBean addressBean = (AddressBean) msg.obj;
                    // Code 0 appends the page. Any other code undoes the page advance made in
                    // onLoadMore.
                    if (addressBean.getCode() == 0) {
                        setAddressData(addressBean);
                    } else {
                        currentPage--;
                        ToastUtil.showToast_S(context, addressBean.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Opens the editor screen with every field as an extra; the address text goes under the key
     * "address". The add button passes empty strings for all fields, including id, while the edit
     * icon passes the row's values and its id.
     */
    private void addOrEditAddress(String access_token, String realname, final
    String mobile, final String
                                                  addresstext, final String
                                                  province, final String
                                                  city, final String
                                                  area, final String
                                                  datavalue, final
                                          String isdefault, final String id) {
        Intent intent = new Intent(context, AddNewAddressActivity.class);

        intent.putExtra("access_token", access_token);//token
        intent.putExtra("realname", realname);
        intent.putExtra("mobile", mobile);
        intent.putExtra("address", addresstext);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("area", area);
        intent.putExtra("datavalue", datavalue);
        intent.putExtra("isdefault", isdefault);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_AddAddress:
                addOrEditAddress(token, "", "", "", "", "", "", "", "", "");
                break;
            case R.id.tv_empty:
                // Animates the tapped retry text and reloads page 1. The current state view stays
                // until the response chooses the next one.
                AniUtil.forView(tv_empty, 100.0, 2.0);
                doRefresh();
                break;
            case R.id.tv_network:
                AniUtil.forView(tv_network, 100.0, 2.0);
                doRefresh();
                break;
        }
    }

    /**
     * Appends one page of addresses. For example, with pagecount 3 the third page of 4 items sets
     * pageCount to 3, shows the list and adds 4 rows, giving 24 in all. Because currentPage 3
     * equals pageCount 3, a footer row follows.
     */
    private void setAddressData(AddressBean addressBean) {
        pageCount = addressBean.getData().getPagecount();
        // An empty page after page 1 changes nothing: no rows, no footer and no state change. An
        // empty page 1 shows the empty view.
        if (addressBean.getData().getList().size() > 0) {
            normalState();
            // Each server item is copied field by field into an AddressItemBean and wrapped as a
            // Type_item row; the adapter is notified after each row.
            for (int i = 0; i < addressBean.getData().getList().size(); i++) {
                String id = addressBean.getData().getList().get(i).getId();
                String uniacid = addressBean.getData().getList().get(i).getUniacid();
                String openid = addressBean.getData().getList().get(i).getOpenid();
                String realname = addressBean.getData().getList().get(i).getRealname();
                String mobile = addressBean.getData().getList().get(i).getMobile();
                String province = addressBean.getData().getList().get(i).getProvince();
                String city = addressBean.getData().getList().get(i).getCity();
                String area = addressBean.getData().getList().get(i).getArea();
                String address = addressBean.getData().getList().get(i).getAddress();
                String isdefault = addressBean.getData().getList().get(i).getIsdefault();
                String zipcode = addressBean.getData().getList().get(i).getZipcode();
                String deleted = addressBean.getData().getList().get(i).getDeleted();
                String street = addressBean.getData().getList().get(i).getStreet();
                String datavalue = addressBean.getData().getList().get(i).getDatavalue();
                String streetdatavalue = addressBean.getData().getList().get(i).getStreetdatavalue();
                AddressItemBean addressItemBean = new AddressItemBean(id, uniacid, openid, realname, mobile, province, city, area, address,
                        isdefault, zipcode, deleted, street, datavalue, streetdatavalue);
                AddressEntity addressEntity = new AddressEntity(AddressEntity.Type_item, addressItemBean);
                list_data.add(addressEntity);
                adapter.notifyDataSetChanged();
            }
            // The footer only comes on the last page. When pageCount is 1 it comes right after
            // page 1, and onLoadMore never fires a request.
            if (currentPage == pageCount) {
                AddressEntity entity = new AddressEntity(AddressEntity.Type_footer, null);
                list_data.add(entity);
                adapter.notifyDataSetChanged();
            }
        } else if (currentPage == 1 && addressBean.getData().getList().size() == 0) {
            emptyState();
        }
    }

    /**
     * Handles page 1 responses only. The body is read as plain JSON first, so the code can be
     * checked before Gson maps it.
     */
    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Both "code" and "message" must be present. If either is missing, or another code
            // than 0 or 130 comes, the network view shows, whose tap reloads page 1.
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");

            if (code == 0)//成功
            {
                // Gson maps the body to the typed bean only after code 0 is confirmed.
                AddressBean addressBean = gson.fromJson(data, AddressBean.class);
                setAddressData(addressBean);
            } else if (code == 130) {
                ToastUtil.showToast_S(context, message);
                SpUtils.clear(context);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            } else {
                ToastUtil.showToast_S(context, message);
                netDonotWork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netDonotWork();
        }
    }

    /**
     * The position indexes list_data directly, so it matches the adapter row that was tapped.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter
            .OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                // Copies the tapped row's fields into the editor intent; the row itself is not
                // changed here.
                case R.id.img_edit:
                    String realname = list_data.get(position)
                            .getData().getRealname();
                    String mobile = list_data.get(position).getData().getMobile();
                    String addresstext = list_data.get(position).getData().getAddress();
                    String province = list_data.get(position).getData().getProvince();
                    String city = list_data.get(position).getData().getCity();
                    String area = list_data.get(position).getData().getArea();
                    String datavalue = list_data.get(position).getData().getDatavalue();
                    String isdefault = list_data.get(position).getData().getIsdefault();
                    String id = list_data.get(position)
                            .getData().getId();
                    addOrEditAddress(token, realname, mobile, addresstext, province, city, area, datavalue, isdefault, id);//重用
                    break;
                // Picks the address. The row's whole AddressItemBean goes to subscribers in a
                // ChoiceAddressEvent, and the screen closes.
                case R.id.item_choiceAddress:
                    AddressItemBean chosedAddressData = list_data.get(position).getData();
                    EventBus.getDefault().post(new ChoiceAddressEvent(chosedAddressData));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the register call in initView, so EventBus drops its reference to this finished
        // activity.
        EventBus.getDefault().unregister(ChoiceAddressActivity.this);
        super.onDestroy();
    }
}
