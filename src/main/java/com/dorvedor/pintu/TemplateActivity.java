/*
 * Shows the template catalogue as a two-column grid with one bottom tab per category. If the
 * static TemplateConfig.templateMap is empty, TemplateConfig.get() runs on a new thread and the
 * grid is built afterwards on the main thread; otherwise the grid is built at once. mEvents is the
 * one list the adapter reads, so switching tabs refills it in place and notifies the adapter. A
 * tap sends VIP users, or anyone choosing a free template, to PickActivity with a sticky event;
 * other users tapping a VIP template go to PreviewActivity. The tab bar hides while the grid moves
 * and returns when it stops.
 */
package com.dorvedor.pintu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lafonapps.alipaycommon.utils.VipUtils;
import com.dorvedor.pintu.adapter.DefaultItemDecoration;
import com.dorvedor.pintu.adapter.TemplateAdapter;
import com.dorvedor.pintu.constants.TemplateConfig;
import com.dorvedor.pintu.event.TemplateEvent;
import com.dorvedor.pintu.listener.OnTemplateItemClickListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TemplateActivity extends CZBaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    View mTitleBar;
    RecyclerView mRecyclerView;
    TabLayout mBottomTabLayout;
    TemplateAdapter mAdapter;

    /**
     * The adapter is given this same list object, so setData and onTabSelected change its contents
     * in place; assigning a new list here would leave the adapter showing the old one.
     */
    List<TemplateEvent> mEvents = new ArrayList<>();

    /** The first template load; disposed when the screen is destroyed. */
    Disposable mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        init();
    }

    void init(){
        initViews();
        initData();
    }

    void initViews(){
        mTitleBar = findViewById(R.id.title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mBottomTabLayout = (TabLayout) findViewById(R.id.bottom_tab_layout);
        // Two vertical columns, staggered so items of different heights pack without row gaps.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(20));
        // Listeners are attached before any data loads, so the tab listener is already in place
        // when setData adds the tabs.
        addListener();
    }

    void initData(){
        // templateMap is a static field, so it can already be filled from an earlier visit; then
        // the grid is built synchronously with no background work.
        int size = TemplateConfig.templateMap.size();
        if(size > 0){
            setData(size);
        }else{
            // The subscription is kept in mLoading so onDestroy can cancel it before the callback
            // touches views of a finished activity.
            mLoading = Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // Runs off the main thread; its result is read back through templateMap,
                        // and the emitted 1 only signals that loading has ended.
                        TemplateConfig.get();
                        emitter.onNext(1);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer flag) throws Exception {
                    // If the load still left the map empty, nothing is built and the grid and tabs
                    // stay blank.
                    if(TemplateConfig.templateMap.size() > 0){
                        setData(TemplateConfig.templateMap.size());
                    }
                }
            });
        }
    }

    void setData(int size){
        String[] categoryNames = TemplateConfig.CATEGORY_NAME_ARRAY;
        // Needs the first category name to be a key in the map with a non-null list, or addAll
        // throws.
        List<TemplateEvent> events = TemplateConfig.templateMap.get(categoryNames[0]);
        mEvents.addAll(events);
        mAdapter = new TemplateAdapter(this,mEvents);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnTemplateItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes mEvents as it is now, that is, the currently selected tab's
                // category.
                TemplateEvent event = mEvents.get(position);
                if(event != null){
                    // A VIP state of 1 opens PickActivity for every template, VIP or not.
                    if(VipUtils.getVipState() == 1){
                        // Posted sticky so PickActivity can still receive the event after it
                        // starts and registers.
                        EventBus.getDefault().postSticky(event);
                        startActivity(new Intent(TemplateActivity.this, PickActivity.class));
                    }else{
                        // Only reached by users who are not VIP: a VIP template opens a preview
                        // carrying its image id instead of the picker.
                        if(event.isVip()){
                            Intent intent = new Intent(TemplateActivity.this,PreviewActivity.class);
                            intent.putExtra("image_id",event.getImageID());
                            // Shared-element transitions need API 21, so older devices get a plain
                            // start; the tapped view is the shared element under the name PHOTO.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(TemplateActivity.this,view,"PHOTO");
                                startActivity(intent,optionsCompat.toBundle());
                            }else{
                                startActivity(intent);
                            }
                        }else{
                            EventBus.getDefault().postSticky(mEvents.get(position));
                            startActivity(new Intent(TemplateActivity.this, PickActivity.class));
                        }
                    }
                }
            }
        });
        // Adds one tab per map entry, labelled from CATEGORY_NAME_ARRAY in order, so the array
        // must hold at least size names. TabLayout selects the first tab it receives, which calls
        // onTabSelected, clears mEvents and reloads category 0; the adapter must already be set by
        // this point.
        for(int i = 0; i < size; i++){
            mBottomTabLayout.addTab(mBottomTabLayout.newTab().setText(categoryNames[i]));
        }
    }

    void addListener(){
        mBottomTabLayout.addOnTabSelectedListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /**
                 *  RecyclerView.SCROLL_STATE_IDLE     0  当前屏幕静止
                 *  RecyclerView.SCROLL_STATE_DRAGGING 1  用户操作之后屏幕滚动
                 *  RecyclerView.SCROLL_STATE_SETTLING 2  由惯性滑动导致产生的屏幕滚动
                 */
                Log.e("onScrollStateChanged","newState : "+ newState );
                //canScrollVertically（int direction):判定某View是否可以向上/向下滚动，1为向上滚动，-1为向下滚动
                if(!recyclerView.canScrollVertically(1)) {
                    Log.e("onScrollStateChanged","newState : "+ newState + " = 到底");
                    // Both branches restore the bar; the switch below then decides whether it
                    // stays visible.
                    mBottomTabLayout.animate().alpha(1.0f).translationY(0).setDuration(200).start();
                } else {
                    Log.e("onScrollStateChanged","newState : "+ newState + " = 到顶");
                    mBottomTabLayout.animate().alpha(1.0f).translationY(0).setDuration(200).start();
                }
                // Net effect: while dragging or flinging, the bar fades out and slides down by its
                // own height to sit just off the bottom edge; when scrolling stops it slides back.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Log.e("onScrollStateChanged","newState : "+ newState + " = 静止");
                        mBottomTabLayout.animate().alpha(1.0f).translationY(0).setDuration(200).start();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.e("onScrollStateChanged","newState : "+ newState + " = 手指拖拽滑动");
                        mBottomTabLayout.animate().alpha(0.0f).translationY(mBottomTabLayout.getHeight()).setDuration(200).start();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.e("onScrollStateChanged","newState : "+ newState + " = 惯性自动滑动");
                        mBottomTabLayout.animate().alpha(0.0f).translationY(mBottomTabLayout.getHeight()).setDuration(200).start();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy>0  表示向下滑动
                if(dy > 0){
                    Log.e("onScrolled","dy : "+ dy + " = 向上滑动");
                }else {
                    Log.e("onScrolled","dy : "+ dy + " = 向下滑动");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen, the VIP icon opens VipActivity, and other ids are ignored.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_vip:
                startActivity(new Intent(TemplateActivity.this,VipActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The list is cleared before refilling so categories never mix. Tabs were added in array
        // order, so tab 2 loads CATEGORY_NAME_ARRAY[2].
        mEvents.clear();
        int position = tab.getPosition();
        List<TemplateEvent> events = TemplateConfig.templateMap.get(TemplateConfig.CATEGORY_NAME_ARRAY[position]);
        mEvents.addAll(events);
        // mAdapter is never null here, because tabs exist only after setData has created it.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the map was already loaded and no background work started.
        if(mLoading != null){
            mLoading.dispose();
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached in the inherited mBannerContainer field.
        if(mBannerContainer == null){
            mBannerContainer = (LinearLayout) findViewById(R.id.banner);
        }
        return mBannerContainer;
    }
}
