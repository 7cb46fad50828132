/*
 * Shows the user's shipping addresses as a paged list and lets the user refresh it, load more
 * pages, set a default, edit, add or delete an address. Each request starts a new Thread that only
 * enqueues an OkHttp POST carrying the token. The callbacks post numbered messages to the
 * main-thread handler, which changes list_data, the adapter and the four screen states. Refresh
 * sets currentPage back to 1, and case 1 clears the list before parsing, so page 1 replaces the
 * list while load-more pages append to it. A successful set-default or delete triggers that
 * refresh. EventBus is registered in initView and unregistered in onDestroy.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.me.R;
import com.example.administrator.me.adapter.AddressManageAdapter;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.listener.EndlessRecyclerOnScrollListener;
import com.example.administrator.me.usercenter_entity.AddressBean;
import com.example.administrator.me.usercenter_entity.AddressEntity;
import com.example.administrator.me.usercenter_entity.AddressItemBean;
import com.example.administrator.me.usercenter_entity.BackBean;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends Activity implements View.OnClickListener{
  private Context context=this;
  private ImageView img_back;
  private TextView tv_title;
  private RecyclerView recyclerView;
  private MyLinearLayoutManager layoutManager;
  private AddressManageAdapter adapter;
  private OkHttpClient client=new OkHttpClient();
  private Gson gson=new Gson();
  /**
   * Backing list handed to the adapter by reference, so each change here is followed by
   * notifyDataSetChanged. It holds Type_item entries plus a Type_footer entry appended when the
   * last page has been loaded.
   */
  private List<AddressEntity> list_data=new ArrayList<>();
  /**
   * Filled in onCreate from the launching intent's "access_token" extra and sent with every
   * request, including the edit and add screens.
   */
  private String token="";
  /**
   * currentPage is the 1-based page last requested and pageCount comes from the last parsed
   * response. Example: with pageCount 3, scrolling requests page 2, then page 3, then nothing more
   * because 3 > 3 is false.
   */
  private int currentPage=1;
  private int pageSize=10;
  private int pageCount=1;
  private StringUtil stringUtil=new StringUtil();
  private SwipeRefreshLayout refreshLayout;
  private LinearLayout ll_waiting,ll_network,ll_empty;
  private Button btn_addAddress;
  private TextView tv_empty,tv_network;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_address_manage);
    StatusBarCompat.setStatusBarColor(this,Color.WHITE);
    // The token must be read before initView, because initView already sends the first request
    // with it.
    token=getIntent().getStringExtra("access_token");
        initView();
    }

  private void initView() {
    // From here a RefreshEvent posted anywhere in the app reloads page 1 through onEvent.
    EventBus.getDefault().register(this);
    img_back=findViewById(R.id.img_back);
    tv_title=findViewById(R.id.tv_head);
    tv_title.setText("收货地址");
    recyclerView=findViewById(R.id.rv_AddressManage);
    refreshLayout=findViewById(R.id.refresh_AddressManage);
    btn_addAddress=findViewById(R.id.btn_AddAddress);
    ll_waiting=findViewById(R.id.ll_waiting);
    ll_network=findViewById(R.id.ll_network);
    ll_empty=findViewById(R.id.ll_empty);
    tv_network=findViewById(R.id.tv_network);
    tv_empty=findViewById(R.id.tv_empty);
    // The waiting view stays up until the first response picks the normal, empty or network state.
    waitinState();
    img_back.setOnClickListener(this);
    btn_addAddress.setOnClickListener(this);
    tv_empty.setOnClickListener(this);
    tv_network.setOnClickListener(this);
    layoutManager=new MyLinearLayoutManager(context,LinearLayout.VERTICAL,false);
    recyclerView.setLayoutManager(layoutManager);
    adapter=new AddressManageAdapter(list_data);
    recyclerView.setAdapter(adapter);
    // childClickListener is a field initializer, so it is already set when onCreate reaches this
    // line, even though it is declared further down.
    adapter.setOnItemChildClickListener(childClickListener);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Refreshing is turned off again in cases 0 and 1.
        refreshLayout.setRefreshing(true);
        doRefresh();
      }
    });
    // The scroll listener is attached before the first page is requested, and it only acts once
    // pageCount allows a next page.
    doLoadMore();
    getAddressList(token,currentPage,pageSize);
  }
  private void doLoadMore() {
    recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
      @Override
      public void onLoadMore() {
        if (pageCount>currentPage){
          // currentPage is advanced before the request; a failed load-more lowers it again (case 2
          // with arg1 1, or case 5 with a non-zero code).
          currentPage++;
          getAddressList_LoadMOre(token,currentPage,pageSize);
        }
      }
    });
  }
  /**
   * Resets paging and refetches page 1. It does not clear the list itself; case 1 does that when
   * the reply arrives, so old rows stay visible until then.
   */
  private void doRefresh() {
    currentPage=1;
    getAddressList(token,currentPage,pageSize);
  }
  /**
   * The default EventBus thread mode delivers on the posting thread. doRefresh only sets
   * currentPage and starts a request, and every view change still goes through the handler.
   */
  @Subscribe
  public void onEvent(RefreshEvent event){
    doRefresh();
  }
  /**
   * The parameters shadow the fields, so the request uses the values captured at call time. The
   * raw body goes to the handler as case 1 and is parsed on the main thread by parseData. The body
   * is read whatever the HTTP status is, so an error page also ends in parseData.
   */
  private void getAddressList(final String access_token, final int currentPage, final int pageSize){
    new Thread(){
      @Override
      public void run() {
        super.run();
        RequestBody requestBody=new FormBody.Builder().add("access_token",access_token)
                .add("page",currentPage+"").add("pagesize",pageSize+"").build();
        Request request=new Request.Builder().post(requestBody).url(StringUtil.getAddressList()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            handler.sendEmptyMessage(0);
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            String body=response.body().string();
            Message message=handler.obtainMessage();
            message.what=1;
            message.obj=body;
            handler.sendMessage(message);
          }
        });
      }
    }.start();
  }
  /**
   * Sends the same request as getAddressList. It differs in reporting every failure as case 2 with
   * arg1 1, so the handler can undo the currentPage increment made in onLoadMore.
   */
  private void getAddressList_LoadMOre(final String access_token, final int currentPage, final int pageSize){
    new Thread(){
      @Override
      public void run() {
        super.run();
        RequestBody requestBody=new FormBody.Builder().add("access_token",access_token)
                .add("page",currentPage+"").add("pagesize",pageSize+"").build();
        Request request=new Request.Builder().post(requestBody).url(StringUtil.getAddressList()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            handler.sendMessage(handler.obtainMessage(2,1,0));
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            String body=response.body().string();
            // Unlike the first page, load-more parses here on the background thread and skips the
            // code-130 handling in parseData. A body that is not an address page counts as a failure.
            AddressBean addressBean;
            try{addressBean=gson.fromJson(body,AddressBean.class);}catch(Exception e){addressBean=null;}
            if(addressBean==null){handler.sendMessage(handler.obtainMessage(2,1,0));return;}
            Message message=handler.obtainMessage();
            message.what=5;
            message.obj=addressBean;
            handler.sendMessage(message);
          }
        });
      }
    }.start();
  }
  /**
   * A row that is already default only keeps its box checked and shows a toast. Otherwise the row
   * id is posted, and the reply comes back as case 3, or as case 2 with arg1 0, which leaves
   * currentPage alone. position indexes list_data directly, so it must point at an item row, whose
   * getData is set.
   */
  private void setDefault(final CheckBox cb, int position, final String access_token, final String id){
    if(list_data.get(position).getData().getIsdefault().equals("1")){
      //已经是默认的
      cb.setChecked(true);
      ToastUtil.showToast_S(context,"已经是默认的，不用再次设置");
    }else{
      new Thread(){
        @Override
        public void run() {
          super.run();
          RequestBody requestBody=new FormBody.Builder().add("access_token",access_token).add("id",id).build();
          Request request=new Request.Builder().post(requestBody).url(stringUtil.getSetDefaultAddress()).build();
          client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
              handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
              String body=response.body().string();
              BackBean backBean;
              try{backBean=gson.fromJson(body,BackBean.class);}catch(Exception e){backBean=null;}
              if(backBean==null){handler.sendEmptyMessage(2);return;}
              Message message=handler.obtainMessage();
              message.what=3;
              message.obj=backBean;
              handler.sendMessage(message);
            }
          });
        }
      }.start();
    }
  }
  /**
   * Deletes as soon as the row's delete view is tapped. The reply comes back as case 4, or as case
   * 2 on a network or parse failure. Success reloads page 1, so the removed row disappears only
   * after that reload.
   */
  private void deleteAddress(final String access_token, final String id){
    new Thread(){
      @Override
      public void run() {
        super.run();
        RequestBody requestBody=new FormBody.Builder().add("access_token",access_token).add("id",id).build();
        Request request=new Request.Builder().post(requestBody).url(stringUtil.getDelAddress()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            handler.sendEmptyMessage(2);
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            String body=response.body().string();
            BackBean backBean;
            try{backBean=gson.fromJson(body,BackBean.class);}catch(Exception e){backBean=null;}
            if(backBean==null){handler.sendEmptyMessage(2);return;}
            Message message=handler.obtainMessage();
            message.what=4;
            message.obj=backBean;
            handler.sendMessage(message);
          }
        });
      }
    }.start();
  }
  /**
   * netDonotWork, waitinState, emptyState and normalState each show exactly one of the four
   * containers and hide the other three, so calling any of them fully defines what is on screen.
   */
  private void netDonotWork() {
    refreshLayout.setVisibility(View.GONE);
    ll_empty.setVisibility(View.GONE);
    ll_network.setVisibility(View.VISIBLE);
    ll_waiting.setVisibility(View.GONE);
  }
  private void waitinState(){
    refreshLayout.setVisibility(View.GONE);
    ll_empty.setVisibility(View.GONE);
    ll_network.setVisibility(View.GONE);
    ll_waiting.setVisibility(View.VISIBLE);
  }
  private void emptyState(){
    refreshLayout.setVisibility(View.GONE);
    ll_empty.setVisibility(View.VISIBLE);
    ll_network.setVisibility(View.GONE);
    ll_waiting.setVisibility(View.GONE);
  }
  private void normalState(){
    refreshLayout.setVisibility(View.VISIBLE);
    ll_empty.setVisibility(View.GONE);
    ll_network.setVisibility(View.GONE);
    ll_waiting.setVisibility(View.GONE);
  }
  /**
   * Created on the main thread, so handleMessage runs there; the OkHttp callbacks run on
   * background threads and only post messages here, leaving every view change to this handler.
   * Codes: 0 first-page failure, 1 first-page raw body, 2 any other failure (arg1 1: a load-more),
   * 3 set-default result, 4 delete result, 5 parsed load-more page.
   */
  private Handler handler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what){
        // Example: loading page 3 fails, so currentPage drops back to 2, and the next scroll to
        // the end asks for page 3 again. Set-default and delete failures use arg1 0 and only show
        // the toast.
        case 2:
          if(msg.arg1==1)currentPage--;
          ToastUtil.showToast_S(context,"检查网络连接");
          break;
        // A first-page network failure replaces the whole list area with the network view, even if
        // rows from an earlier load were showing.
        case 0:
          refreshLayout.setRefreshing(false);
          netDonotWork();
          break;
        // The list is cleared before parsing. If the body then fails to parse, the list stays
        // empty behind the network view.
        case 1:
          refreshLayout.setRefreshing(false);
          list_data.clear();
          adapter.notifyDataSetChanged();
          String body=(String)msg.obj;
          parseData(body);
          break;
        // Appends to the existing rows without clearing. A non-zero code undoes the page increment
        // so the same page can be requested again.
        case 5:
          AddressBean addressBean_loadmore=(AddressBean) msg.obj;
          if(addressBean_loadmore.getCode()==0){
            setAddressData(addressBean_loadmore);
          }else{
            currentPage--;
            ToastUtil.showToast_S(context,addressBean_loadmore.getMessage());
          }
          break;
        // Both outcomes show the server message. Only success reloads page 1, which brings the new
        // default flags into the rows.
        case 3:
          BackBean backBean_setDefault=(BackBean)msg.obj;
          if(backBean_setDefault.getCode()==0){
            ToastUtil.showToast_S(context,backBean_setDefault.getMessage());
            doRefresh();
          }else{
            ToastUtil.showToast_S(context,backBean_setDefault.getMessage());
          }
          break;
        case 4:
          BackBean backBean_del=(BackBean)msg.obj;
          if(backBean_del.getCode()==0){
            ToastUtil.showToast_S(context,backBean_del.getMessage());
            doRefresh();
          }else{
            ToastUtil.showToast_S(context,backBean_del.getMessage());
          }
          break;
      }
    }
  };
  /**
   * position is an index into list_data, which the adapter shares. Each branch reads getData() of
   * that entry, which is filled only for item rows.
   */
  private BaseQuickAdapter.OnItemChildClickListener childClickListener=new BaseQuickAdapter.OnItemChildClickListener() {
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
      switch (view.getId()){
        case R.id.checkbox_setDefault:
          CheckBox cb=(CheckBox)adapter.getViewByPosition(recyclerView,position,R.id.checkbox_setDefault);
          setDefault(cb,position,token,list_data.get(position).getData().getId());
          break;
        case R.id.ll_Edit:
          String realname=list_data.get(position).getData().getRealname();
          String mobile=list_data.get(position).getData().getMobile();
          String address=list_data.get(position).getData().getAddress();
          String province=list_data.get(position).getData().getProvince();
          String city=list_data.get(position).getData().getCity();
          String area=list_data.get(position).getData().getArea();
          String datavalue=list_data.get(position).getData().getDatavalue();
          String isdefault=list_data.get(position).getData().getIsdefault();
          String id=list_data.get(position).getData().getId();
          // Opens the edit screen with the row's current values, including its id.
          addOrEditAddress(token,realname,mobile,address,province,city,area,datavalue,isdefault,id);
          break;
        case R.id.ll_Delete:
          deleteAddress(token,list_data.get(position).getData().getId());
          break;
      }
    }
  };
  /**
   * Extra keys are what AddNewAddressActivity reads. district goes under "area".
   */
  private void addOrEditAddress(String token,String realName,String mobile,String address,
                                String province,String city,String district,String datavalue,String isDefault,String id){
    Intent intent=new Intent(context,AddNewAddressActivity.class);
    intent.putExtra("access_token",token);
    intent.putExtra("realname",realName);
    intent.putExtra("mobile",mobile);
    intent.putExtra("address",address);
    intent.putExtra("province",province);
    intent.putExtra("city",city);
    intent.putExtra("area",district);
    intent.putExtra("datavalue",datavalue);
    intent.putExtra("isdefault",isDefault);
    intent.putExtra("id",id);
    startActivity(intent);
  }
  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.img_back:
        finish();
        break;
      case R.id.btn_AddAddress:
        // Opens the same screen as editing, with an empty string for every field, id included,
        // instead of a row's values.
        addOrEditAddress(token,"","","","","","","","","");
        break;
      // The empty and network views both retry by reloading page 1 after the tap animation.
      case R.id.tv_empty:
        AniUtil.forView(tv_empty,100,2);
        doRefresh();
        break;
      case R.id.tv_network:
        AniUtil.forView(tv_network,100,2);
        doRefresh();
        break;

    }
  }
  /**
   * Called only for first-page replies (case 1). Code 130 shows the message, clears the stored
   * preferences, posts LogoutEvent and closes this screen. Load-more replies never reach this
   * method.
   */
  private void parseData(final String body){
    try {
      // Only code and message are read first, so the 130 and error branches work without the full
      // address structure. Another code or a JSONException shows the network view, whose tap
      // reloads page 1.
      JSONObject jsonObject=new JSONObject(body);
      int code=jsonObject.getInt("code");
      String message=jsonObject.getString("message");
      if(code==0){
        AddressBean addressBean=gson.fromJson(body,AddressBean.class);
        setAddressData(addressBean);
      }else if(code==130){
        ToastUtil.showToast_S(context,message);
        SpUtils.clear(context);
        EventBus.getDefault().post(new LogoutEvent());
        finish();
      }else{
        ToastUtil.showToast_S(context,message);
        netDonotWork();
      }
    } catch (JSONException e) {
      e.printStackTrace();
      netDonotWork();
    }
  }

  /**
   * Sets pageCount from the reply, then wraps each returned item in an AddressItemBean inside a
   * Type_item entity and appends it. Example: with pagecount 2, a page-2 reply with 3 items
   * appends those 3 rows and then the footer, because currentPage equals pageCount.
   */
  private void setAddressData(AddressBean addressBean){
    pageCount=addressBean.getData().getPagecount();
    // A non-empty page always switches to the normal state, which for a load-more page is already
    // the state on screen.
    if(addressBean.getData().getList().size()>0){
      normalState();
      for(int i=0;i<addressBean.getData().getList().size();i++){
        String id=addressBean.getData().getList().get(i).getId();
        String uniacid=addressBean.getData().getList().get(i).getUniacid();
        String openid=addressBean.getData().getList().get(i).getOpenid();
        String realname=addressBean.getData().getList().get(i).getRealname();
        String mobile=addressBean.getData().getList().get(i).getMobile();
        String province=addressBean.getData().getList().get(i).getProvince();
        String city=addressBean.getData().getList().get(i).getCity();
        String area=addressBean.getData().getList().get(i).getArea();
        String address=addressBean.getData().getList().get(i).getAddress();
        String isdefault=addressBean.getData().getList().get(i).getIsdefault();
        String zipcode=addressBean.getData().getList().get(i).getZipcode();
        String deleted=addressBean.getData().getList().get(i).getDeleted();
        String street=addressBean.getData().getList().get(i).getStreet();
        String datavalue=addressBean.getData().getList().get(i).getDatavalue();
        String streetdatavalue=addressBean.getData().getList().get(i).getStreetdatavalue();
        AddressItemBean addressItemBean=new AddressItemBean(id,uniacid,openid,realname,mobile,province,city,area,
                address,isdefault,zipcode,deleted,street,datavalue,streetdatavalue);
        AddressEntity addressEntity=new AddressEntity(AddressEntity.Type_item,addressItemBean);
        list_data.add(addressEntity);

        adapter.notifyDataSetChanged();
      }
      if(currentPage==pageCount){
        // footer entry shown after the last page
        AddressEntity addressEntity=new AddressEntity(AddressEntity.Type_footer,null);
        list_data.add(addressEntity);
        adapter.notifyDataSetChanged();
      }
    }else if(currentPage==1&&addressBean.getData().getList().size()==0){
      emptyState();
    }
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
