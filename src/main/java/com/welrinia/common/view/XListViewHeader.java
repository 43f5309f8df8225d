/*
 * Pull-down header for XListView. The caller drives its visible height through setVisiableHeight,
 * and its content is pinned to the bottom so it is revealed from below as the header grows.
 * setState moves between normal, ready and refreshing: it switches between arrow and spinner,
 * rotates the arrow and picks the hint, and mRefreshHint overrides the normal hint. The time label
 * starts with the time the view was built and is updated each time a refresh ends.
 */
package com.welrinia.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * XListView 的下拉头部。可见高度随手指下拉变化，内容贴底显示。
 */
public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    private View mRefreshTimeView;
    private int mState = STATE_NORMAL;
    /** 调用方设置的提示语，为空时使用默认下拉提示 */
    private String mRefreshHint;

    public XListViewHeader(Context context) {
        super(context);
        // 初始可见高度为0
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // Zero height keeps the header invisible until a caller enlarges it.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
        mRefreshTimeView = findViewById(R.id.xlistview_header_refresh_time);
        mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
    }

    public void setRefreshHint(String hint) {
        mRefreshHint = hint;
        // A new hint shows at once only in the normal state; in ready or refreshing it is kept and
        // applied on the next return to normal.
        if (mState == STATE_NORMAL) {
            mHintTextView.setText(hint);
        }
    }

    public void isRefreshTimeShown(boolean shown) {
        mRefreshTimeView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setState(int state) {
        // Repeating the current state is ignored, so the refresh-end time below only updates on a
        // real REFRESHING to NORMAL change.
        if (state == mState) return;
        mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        switch (state) {
        case STATE_NORMAL:
            mArrowImageView.setRotation(0);
            if (mRefreshHint != null) {
                mHintTextView.setText(mRefreshHint);
            } else {
                mHintTextView.setText(R.string.xlistview_header_hint_normal);
            }
            // 从刷新中回到普通状态即刷新结束，记下时间
            if (mState == STATE_REFRESHING) {
                mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
            }
            break;
        case STATE_READY:
            mArrowImageView.setRotation(180);
            mHintTextView.setText(R.string.xlistview_header_hint_ready);
            break;
        case STATE_REFRESHING:
            mHintTextView.setText(R.string.xlistview_header_hint_loading);
            break;
        }
        mState = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0, e.g. a drag that would give -12 leaves the header
        // fully collapsed.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height last set on the container, which starts at 0.
        return mContainer.getLayoutParams().height;
    }
}
