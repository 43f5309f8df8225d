/*
 * Shows the guide pager and, unless the user leaves first, moves on to login by itself. Opening it
 * clears the first-start flag and schedules task three seconds out. Each tick posts a message
 * whose handler either advances one page and reschedules, or, on the last page, opens
 * LoginActivity, cancels pending ticks and finishes. The skip button and starting a drag lead to
 * the same exit. currentPage is shared: the timer reads and advances it, and the swipe listener
 * overwrites it.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ViewPager vp_guide;
    private ImageView iv;
    private ImageView iv_guide_skip;
    /**
     * Filled once in initView with a single inflated page, so it holds one view.
     */
    private ArrayList<View> pageList = new ArrayList<>();

    private int currentPage = 0;//当前第几页
    /**
     * The only message code the handler acts on; other codes fall through the switch.
     */
    private final int emptyMessage = -1;
    private Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case emptyMessage:
                    // With the single page, size minus one is 0, so the first tick, three seconds
                    // after opening, goes straight to login.
                    if(currentPage == pageList.size()-1){
                        startActivity(LoginActivity.class,null);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        // Removes any queued task before the activity finishes.
                        handler.removeCallbacks(task);
                        finishActivity();
                    }else {
                        // Advances one page and schedules the next tick, so each page shows for
                        // three seconds.
                        currentPage++;
                        vp_guide.setCurrentItem(currentPage);
                        autoScroll();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        super.onCreate(savedInstanceState);

        //处理第一次进入app
        GlobalVarManage.setIsFirstStart(mContext,false);
        // First tick; after this the handler reschedules itself on each non-final page.
        autoScroll();
    }

    @Override
    protected void initView() {
        iv_guide_skip = (ImageView) findViewById(R.id.iv_guide_skip);
        View view = View.inflate(mContext, R.layout.item_guide, null);
        iv = (ImageView) view.findViewById(R.id.iv_item_guide);
        iv.setBackgroundResource(R.drawable.bg_start);
        pageList.add(view);

        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        // The adapter serves pages straight from pageList.
        vp_guide.setAdapter(new MyPagerAdapter());
    }
    private void autoScroll(){
        handler.postDelayed(task, 3000);
    }
    @Override
    protected void initData() {

    }
    @Override
    protected void setListener() {
        iv_guide_skip.setOnClickListener(this);
        vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the timer's page index in step with manual swipes.
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The scroll state is 0 idle, 1 dragging, 2 settling. With one page, the size is
                // 1, so starting a drag opens login.
                if(pageList.size() == state){
                    startActivity(LoginActivity.class,null);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    handler.removeCallbacks(task);
                    finishActivity();
                }

            }
        });
    }

    private Runnable task = new Runnable() {
        public void run() {
            // The runnable only turns the timer tick into an emptyMessage for the handler to
            // process.
            Message msg=handler.obtainMessage();
            msg.what=emptyMessage;
            handler.sendMessage(msg);
        }
    };

    /**
     * 适配器
     */
    private class MyPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by the view itself, since instantiateItem returns it.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same stored view is reattached each time, so a page keeps its state between
            // visits.
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageList.get(position));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending tick from opening login after this screen is gone.
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_guide_skip:
                // The pending tick is cancelled first so the timer does not also open login.
                handler.removeCallbacks(task);
                startActivity(LoginActivity.class,null);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                handler.removeCallbacks(task);
                finishActivity();
                break;
        }
    }
}
