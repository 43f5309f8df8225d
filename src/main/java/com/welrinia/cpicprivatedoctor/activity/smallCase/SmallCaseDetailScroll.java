/*
 * Shows one small case in a list. initData first draws at once from the item the list screen
 * handed over through the static setCaseVO, then fetches the full case by its ID and redraws from
 * the response. setCaseVO must be called before this activity starts, because initData reads
 * caseVO straight away. After a successful fetch, the handed-over object is marked read. Because
 * it is the same object held in SmallCaseActivity's list, that screen shows it as read when it
 * resumes.
 */
package com.welrinia.cpicprivatedoctor.activity.smallCase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.adapter.SmallCaseDetailInListAdapter;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseItemVO;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.model.SmallCaseModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 微病历详情：先显示列表带来的病历，再向服务器取完整病历（服务器同时记为已读）。
 */
public class SmallCaseDetailScroll extends BaseActivity {
	/**
	 * 由 SmallCaseAdapter 在启动本页前传入，与列表中的是同一个对象
	 */
	private static SmallCaseItemVO caseVO;

	private ImageView iv_titlebar_left;
	private TextView tv_titlebar_title;
	private ProgressBar pb_title;
	private ListView lv_smallCase;
	private SmallCaseModel model;

	/**
	 * Stores the reference as given; a later call replaces it for the next opening.
	 */
	public static void setCaseVO(SmallCaseItemVO vo) {
		caseVO = vo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_small_case_detail_scroll);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		pb_title = (ProgressBar) findViewById(R.id.pb_title);
		lv_smallCase = (ListView) findViewById(R.id.lv_smallCase);
		pb_title.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		tv_titlebar_title.setText(R.string.title_detail_case);
		// This first draw uses the list item's own content, so something shows before the network
		// answers.
		showCase(caseVO);
		model = new SmallCaseModel(mContext);
		// The ID is sent in its string form.
		model.getSmallCaseInfoByIdForMobile("" + caseVO.getID(), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pb_title.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pb_title.setVisibility(View.GONE);
				JsonObject jsrst = ErrorCodeManage.resultToJson(responseInfo.result);
				if (ErrorCodeManage.isSuccess(jsrst.getCode())) {
					showCase(model.resultToCase(responseInfo.result).getData());
					// 服务器已记为已读，列表中的同一对象也标为已读
					caseVO.setIsReaded();
				} else {
					// On an error code, the list-item version stays on screen and the item is not
					// marked read.
					ToastUtils.showErrorToast(mContext, ErrorCodeManage.getCodeMes(jsrst));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pb_title.setVisibility(View.GONE);
				ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
			}
		});
	}

	private void showCase(SmallCaseItemVO vo) {
		// A new adapter is made on each call, so the second draw replaces the first instead of
		// adding to it.
		lv_smallCase.setAdapter(new SmallCaseDetailInListAdapter(mContext, vo.getSMALLCASECONTENT(), vo));
	}

	@Override
	protected void setListener() {
		iv_titlebar_left.setOnClickListener(this);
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
}
