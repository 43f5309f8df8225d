/*
 * Lists the medical cases of one category, chosen by the type and typeName extras, with pull-up
 * paging of ten cases per request. initData shows the cases cached under the category's type code
 * and then, when online, asks the server for page one. A shared callback either replaces the list
 * and that category's cache with page one, or appends a later page. onLoadMore asks for the page
 * after the last one the server reported. Tapping a row opens MedicalDetailActivity with that case
 * and a flag saying whether it belongs to the cached first page.
 */
package com.welrinia.cpicprivatedoctor.activity.medical;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.common.view.XListView;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.adapter.MedicalCaseAdapter;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.welrinia.cpicprivatedoctor.model.CaseModel;
import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class MedicalTypeInfoListActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private List<MedicalCaseVO> dataList;
	private List<MedicalCaseVO> cacheVoList;
	private List<MedicalCaseVO> cachesList;
	
	private XListView listView;
	private MedicalCaseAdapter medicalCaseAdapter;
	private ImageView img_default;
	private TextView tv_default,tv_titlebar_title;
	private ImageView iv_titlebar_left;
	
	private CaseModel model;
	private int type;
	private String titleName;
	
	private final int ITEMNUMOFSIGLEPAGE=10;//每页条数
	private final int FIRSTPAGE=1;
	private ProgressBar pt_title;
	private int curOpenedPos=-1;//当前开启的列表位置
	
	/**
	 * Set from the server's currentPage on each successful response rather than counted locally;
	 * onLoadMore requests this value plus one.
	 */
	private int  curRefreshPage=FIRSTPAGE;//当前刷新的页码
	
	private ArrayList<MedicalCaseVO> testVoList = new ArrayList<MedicalCaseVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_medical_type_info_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		tv_default = (TextView) findViewById(R.id.textView);
		img_default = (ImageView) findViewById(R.id.imageView);
		listView = (XListView) findViewById(R.id.listRecord);
		pt_title = (ProgressBar) findViewById(R.id.pb_title);

		// Only pull-up loading is offered; pull-down refresh is also turned off in setListener,
		// and onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		setNoDataEffectShow(false);
	}

	@Override
	protected void setListener() {
		iv_titlebar_left.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void setNoDataEffectShow(boolean show) {
		int visible = show ?View.VISIBLE:View.GONE;
		img_default.setVisibility(visible);
		tv_default.setVisibility(visible);
	}

	@Override
	protected void initData() {
		dataList = new ArrayList<MedicalCaseVO>();
		// dataList and its adapter must exist before fillCacheData, which appends to the list and
		// notifies the adapter.
		medicalCaseAdapter = new MedicalCaseAdapter(this, dataList);
		listView.setAdapter(medicalCaseAdapter);
		// type is read before fillCacheData because the cache lookup uses it as the module key; a
		// missing extra gives -1, looked up as "-1".
		type = getIntent().getIntExtra("com.welrinia.privatedoctor.medical.type", -1);
		titleName = getIntent().getStringExtra("com.welrinia.privatedoctor.medical.typeName");
		tv_titlebar_title.setText(titleName);
		
		fillCacheData();
		model = new CaseModel(this);
		if(NetStatusUtils.isNetworkConnected(mContext)){
			// The cached cases of this type stay until page one replaces them. Offline, the cached
			// rows stay on screen.
			model.getOneSplitImageList(GlobalVarManage.getPatientID(mContext), type, FIRSTPAGE, ITEMNUMOFSIGLEPAGE, getOneSplitImageListCallBack);
		}
	}

	private void fillCacheData() {
		// Cases are cached per category: type 5, for example, reads the entries whose belongModule
		// is "5".
		List<MedicalCaseVO> cacheList = CachManager.getInstance(mContext).findAllCacheBelongModule(MedicalCaseVO.class,type+"");
		dataList.clear();
		if(cacheList!=null && cacheList.size()>0){
			pushDataToList(cacheList);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finishActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the list's header row, so the first case arrives as 1.
		curOpenedPos=position;
		openCaseDetail();
	}
	
	private void openCaseDetail(){
		Intent intent = new Intent(mContext, MedicalDetailActivity.class);
		// 列表带有头部视图，位置需减一
		intent.putExtra("com.welrinia.privatedoctor.medical.caseData", dataList.get(curOpenedPos-1));
		// Only page one is cached, so the flag is true for positions 1 to 10 (indexes 0 to 9);
		// position 11, the first case of page two, gives false.
		intent.putExtra("com.welrinia.privatedoctor.medical.needSaveCache", curOpenedPos<=ITEMNUMOFSIGLEPAGE);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {}
	
	@Override
	public void onLoadMore() {
		// Offline, the footer's loading state is ended at once so it does not keep spinning.
		if(!NetStatusUtils.isNetworkConnected(mContext)){
			ToastUtils.showTextToast(mContext, R.string.tip_net_error);
			listView.stopLoadMore();
			return;
		}
		// With an empty list there is no page to follow, so loading is stopped instead of
		// requested.
		if(dataList.size()>0){
			if(NetStatusUtils.isNetworkConnected(mContext)){
				// After page 1 has loaded, curRefreshPage is 1, so page 2 is asked for here.
				model.getOneSplitImageList(GlobalVarManage.getPatientID(mContext), type,curRefreshPage+1, ITEMNUMOFSIGLEPAGE, getOneSplitImageListCallBack);
			}
		}else{
			listView.stopLoadMore();
		}
	}
	
	private int tempAddId=0;
	/** 获取病历图片列表的回调 */
	private RequestCallBack<String> getOneSplitImageListCallBack = new RequestCallBack<String>() {
		// Serves both the first-page and load-more requests; each onStart replaces load with a new
		// modal loading dialog.
		Dialog load = null;

		@Override
		public void onStart() {
			load = new Dialog(mContext, R.style.dialog_untran);
			View view = View.inflate(mContext, R.layout.dialog_loading, null);
			load.setContentView(view);
			progress = (ProgressBar) view.findViewById(R.id.pb_loading);
			progress.setVisibility(ProgressBar.VISIBLE);
			load.setCanceledOnTouchOutside(false);
			load.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			load.dismiss();
			JsonObject jsrst = ErrorCodeManage.resultToJson(responseInfo.result);
			if(mContext!=null){
				if (ErrorCodeManage.isSuccess(jsrst.getCode())) {
					
					JsonObject<List<MedicalCaseVO>> jsonObject = model.resultToObjList(responseInfo.result);
					List<MedicalCaseVO> tempListVo = jsonObject.getData();
					// The branch below is chosen by the page number in the response, not by which
					// request was sent.
					curRefreshPage=jsonObject.getCurrentPage();
					// Page one replaces both the visible rows and this category's cache; later
					// pages are only appended on screen and are not cached.
					if(curRefreshPage==FIRSTPAGE){
						dataList.clear();
						pushDataToList(tempListVo);
						CachManager.getInstance(mContext).removeAllCacheForModule(MedicalCaseVO.class,type+"");
						// The cases are tagged with the patient ID and type code after they are
						// displayed, so fillCacheData can find them later under this category.
						for (MedicalCaseVO temp : tempListVo) {
							temp.userID = GlobalVarManage.getPatientID(mContext);
							temp.belongModule = type+"";
						}
						CachManager.getInstance(mContext).addAll(tempListVo);
					}else{
						pushDataToList(tempListVo);
						// Ends the footer's loading state once a later page has been appended.
						listView.stopLoadMore();
					}
					
				} else {
					// On an error code the rows stay as they were; only the footer state is reset
					// and the server message shown.
					listView.stopLoadMore();
					ToastUtils.showErrorToast(mContext,ErrorCodeManage.getCodeMes(jsrst));
				}
			}
			
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			load.dismiss();
			listView.stopLoadMore();
			ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
		}
	};
	
	/*
	 * 传入需要添加到的List，即可添加到List，并刷新数据更新到界面
	 */
	private void pushDataToList(List<MedicalCaseVO> listVo) {
		// Appends in order and redraws; callers clear dataList first when the rows are to be
		// replaced.
		dataList.addAll(listVo);
		medicalCaseAdapter.notifyDataSetChanged();
	}
}
