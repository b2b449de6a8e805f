/*
 * Lets the user pick photos for a template. Once storage permission is held, init binds the views
 * and starts a PickPresenter, and the view reports its directories back through showData. The
 * directory popup selects which folder the centre grid shows. Taps on the grid append paths to
 * selectedPhotosPath, which the bottom strip displays, and taps in the strip remove them; the
 * count, the remaining-count tip and the Next button are kept in step. The photo limit and
 * template ids come from a sticky TemplateEvent. Next posts a sticky TemplateBean with the chosen
 * paths and opens EditActivity.
 */
package com.dorvedor.pintu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvedor.pintu.adapter.PhotoAdapter;
import com.dorvedor.pintu.adapter.PhotoGridAdapter;
import com.dorvedor.pintu.adapter.PopupDirectoryListAdapter;
import com.dorvedor.pintu.bean.TemplateBean;
import com.dorvedor.pintu.event.TemplateEvent;
import com.dorvedor.pintu.listener.SimpleOnItemClickListener;
import com.dorvedor.pintu.model.photo.Directory;
import com.dorvedor.pintu.presenter.PickPresenter;
import com.dorvedor.pintu.view.IPickView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickActivity extends CZBaseActivity implements IPickView {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    static final int REQUEST_WRITE_CODE = 101;

    RecyclerView centerRecyclerView;
    RecyclerView bottomRecyclerView;
    TextView tvDirName;
    ImageView ivArrow;
    FrameLayout fLTopBar;
    TextView tvLimitTips;
    TextView tvCount;
    TextView tvNext;

    PhotoAdapter bottomPhotoAdapter;
    PhotoGridAdapter centerPhotoGridAdapter;
    PopupDirectoryListAdapter popupListAdapter;
    /**
     * Paths chosen so far, in tap order. The list is created in init and handed to the bottom
     * PhotoAdapter, so each change to it is followed by notifyDataSetChanged.
     */
    ArrayList<String> selectedPhotosPath;
    TemplateEvent mEvent;

    ListPopupWindow listPopupWindow;

    /**
     * The template's photo count, replaced by onTemplateEvent. It drives the remaining-count tips,
     * while maxCount is the cap checked before adding. The value 4 applies when no event arrives.
     */
    int DEFAULT_MAX_COUNT = 4;
    int maxCount = DEFAULT_MAX_COUNT;
    /**
     * Kept equal to the size of selectedPhotosPath: each add, remove and clear updates both.
     */
    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick);
        // Registering here delivers any sticky TemplateEvent at once on this main thread. The
        // limit is therefore already set when init writes the first tip.
        EventBus.getDefault().register(this);
        checkPermiss();

    }

    void checkPermiss() {
        // Below API 23 permissions are granted at install, so init runs directly. Otherwise, if
        // write access is missing, init waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_CODE);

            } else {
                init();
            }
        } else {
            init();
        }
    }

    void init() {
        selectedPhotosPath = new ArrayList<>();
        centerRecyclerView = (RecyclerView) findViewById(R.id.center_recycler_view);
        bottomRecyclerView = (RecyclerView) findViewById(R.id.bottom_recycler_view);
        tvDirName = (TextView) findViewById(R.id.tv_dir_name);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        fLTopBar = (FrameLayout) findViewById(R.id.pick_top_bar);
        tvLimitTips = (TextView) findViewById(R.id.tv_limit_tips);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvNext = (TextView) findViewById(R.id.tv_next);

        // Next stays disabled until at least one photo is chosen.
        tvNext.setEnabled(false);
        tvLimitTips.setText("你还可以选择" + DEFAULT_MAX_COUNT + "张照片");
        tvCount.setText("0");

        // Until showData runs, listPopupWindow and bottomPhotoAdapter stay null, which pickOnClick
        // checks before using them.
        PickPresenter pickPresenter = new PickPresenter(this);
        pickPresenter.start();
    }


    @Override
    public void loading() {

    }

    @Override
    public void showData(final List<Directory> directories) {
        // The grid's click handler uses bottomPhotoAdapter, which is created on the next line.
        // Both are set up here, before any tap can reach the grid.
        setPopupWindow(directories);
        setCenterRecyclerView(directories);
        setBottomRecyclerView();
    }

    void setBottomRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        bottomRecyclerView.setLayoutManager(layoutManager);
        bottomPhotoAdapter = new PhotoAdapter(this, selectedPhotosPath);
        bottomRecyclerView.setAdapter(bottomPhotoAdapter);
        bottomPhotoAdapter.setOnItemClickListener(new SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View v, String imgPath) {
                super.onItemClick(v, imgPath);
                // Tapping a thumbnail in the strip deselects it. Example with a limit of 4: going
                // from 2 selected to 1 sets the tip to 3 remaining. Reaching 0 disables Next.
                selectedPhotosPath.remove(imgPath);
                bottomPhotoAdapter.notifyDataSetChanged();
                selectedCount--;
                tvCount.setText(selectedCount + "");
                int count = DEFAULT_MAX_COUNT - selectedCount;
                tvLimitTips.setText("你还可以选择" + count + "张照片");
                if (selectedCount < 1) {
                    tvNext.setEnabled(false);
                }
            }
        });
    }

    void setCenterRecyclerView(final List<Directory> directories) {

        // Three vertical columns. Moving items between spans fills gaps left when items of
        // differing heights shift.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        centerRecyclerView.setLayoutManager(layoutManager);
        centerPhotoGridAdapter = new PhotoGridAdapter(this, directories);
        centerRecyclerView.setAdapter(centerPhotoGridAdapter);
        centerRecyclerView.setItemAnimator(new DefaultItemAnimator());

        centerPhotoGridAdapter.setOnItemClickListener(new SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View v, String imgPath) {
                super.onItemClick(v, imgPath);
                if (v instanceof View) {
                    // The cap is checked before adding. Example with maxCount 4: at 3 selected, a
                    // tap adds the fourth path and shows count 4 with 0 remaining. The next tap
                    // only shows the toast.
                    if (selectedCount >= maxCount) {
                        Toast.makeText(PickActivity.this, String.format("你最多可以选择%1$d张图片", maxCount), Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPhotosPath.add(imgPath);
                        bottomPhotoAdapter.notifyDataSetChanged();
                        // Scrolls the strip to the newly added thumbnail so it is visible.
                        bottomRecyclerView.smoothScrollToPosition(selectedPhotosPath.indexOf(imgPath));
                        selectedCount++;
                        tvCount.setText(selectedCount + "");
                        int count = DEFAULT_MAX_COUNT - selectedCount;
                        tvLimitTips.setText("你还可以选择" + count + "张照片");
                        if (selectedCount > 0) {
                            tvNext.setEnabled(true);
                        }
                    }
                }

            }
        });
    }

    void setPopupWindow(final List<Directory> directories) {
        popupListAdapter = new PopupDirectoryListAdapter(this, directories);
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 300 dp converted to pixels for the screen density, for example 600 px at density 2.0.
        listPopupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                300, getResources().getDisplayMetrics()));
        listPopupWindow.setAdapter(popupListAdapter);
        listPopupWindow.setAnchorView(fLTopBar);
        // The popup is modal, so a touch outside dismisses it, and the dismiss listener below
        // resets the arrow.
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.TOP);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();
                ivArrow.setRotation(0f);
                Directory directory = directories.get(position);
                tvDirName.setText(directory.getName());
                // The popup rows and the grid adapter were built from the same directories list,
                // so the tapped position selects the matching directory in the grid.
                centerPhotoGridAdapter.setCurrentDirectoryIndex(position);
                centerPhotoGridAdapter.notifyDataSetChanged();
            }
        });

        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setRotation(0f);
            }
        });
    }

    void showPopupWindow() {
        // Toggles the popup, turning the arrow to 180 degrees while it is open. The isFinishing
        // check keeps the window from being shown on an activity that is closing.
        if (listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
            ivArrow.setRotation(0f);
        } else {
            if (!isFinishing()) {
                listPopupWindow.show();
                ivArrow.setRotation(180f);
            }
        }

    }

    @Override
    public void error(String errorMsg) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // init runs only when both storage permissions are granted. If either is denied, the
        // screen stays unbound, and of the buttons only back does anything.
        if (requestCode == REQUEST_WRITE_CODE) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                init();
            }
        }
    }

    public void pickOnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The popup and the selection strip exist only once the photos have loaded.
            case R.id.ll_dir_switcher:
                if (listPopupWindow != null) {
                    showPopupWindow();
                }
                break;
            case R.id.tv_clear_selected:
                if (bottomPhotoAdapter != null) {
                    clearSelected();
                }
                break;
            case R.id.tv_next:
                // Next needs a template event for the layout and image ids. The sticky post keeps
                // the bean for subscribers that register after it is sent.
                if (selectedPhotosPath != null && mEvent != null) {
                    if (selectedPhotosPath.size() > 0) {
                        TemplateBean templateBean = new TemplateBean(mEvent.getLayoutID(), mEvent.getImageID(), selectedPhotosPath);
                        EventBus.getDefault().postSticky(templateBean);
                        startActivity(new Intent(this, EditActivity.class));
                    }
                }
                break;
        }
    }

    /**
     * Empties the selection, sets the count to 0, resets the tip to the full limit and disables
     * Next.
     */
    void clearSelected() {
        selectedPhotosPath.clear();
        bottomPhotoAdapter.notifyDataSetChanged();
        selectedCount = 0;
        tvCount.setText(selectedCount + "");
        int count = DEFAULT_MAX_COUNT - selectedCount;
        tvLimitTips.setText("你还可以选择" + count + "张照片");
        tvNext.setEnabled(false);

    }

    /**
     * Because the subscription is sticky, an event posted before this activity existed is still
     * received on register. The event's image count becomes both the shown limit and the cap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTemplateEvent(TemplateEvent event) {
        if (event != null) {
            DEFAULT_MAX_COUNT = event.getImageCount();
            maxCount = DEFAULT_MAX_COUNT;
            this.mEvent = event;
        }
    }

    /**
     * Looks up the banner container once and caches it in the inherited mBannerContainer.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if(mBannerContainer==null){
            mBannerContainer=(LinearLayout)findViewById(R.id.banner);
        }
        return mBannerContainer;
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
