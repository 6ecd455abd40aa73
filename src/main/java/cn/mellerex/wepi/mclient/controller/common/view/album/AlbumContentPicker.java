/*
 * Album picker screen that pages the image list from AlbumControlView into a drag grid, pageSize
 * items at a time, and keeps a horizontal strip of thumbnails for the current selection. Selection
 * is held in AlbumControlView's shared list and in each ImageBean's select flag. The grid adapter
 * reports toggles back through delImage, and tapping a strip thumbnail removes its entry. The
 * confirm button puts the selection into the launching intent as "data", sets the shared selection
 * to null and finishes with RESULT_OK. Before doing so, it warns when the total size exceeds 1 MB
 * and the device is not on WiFi.
 */
package cn.mellerex.wepi.mclient.controller.common.view.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.DragGridView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.PhotoAlbumViewListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AlbumContentPicker extends BaseActivity implements PhotoAlbumViewListener {
    private HorizontalScrollView hsContianer;
    DragGridView imagGridList;
    List<ImageBean> allImagepaths = new ArrayList<ImageBean>();
    LoadImagePathListener loadImageListe;
    ArrayList<ImageBean> selImagepaths;
    RelativeLayout rlyt;
    LinearLayout thumLlyt;
    Intent intent = null;
    int currentSize = 0;
    int maxSize = 5;
    /**
     * pageNumber is 1-based: page n covers indices (n-1)*pageSize up to n*pageSize of
     * allImagepaths.
     */
    int pageNumber = 1;
    int pageSize = 36;
    int pageStart = 0;
    /**
     * Edge length in pixels of strip thumbnails; initData replaces it with the dip_height_4
     * dimension.
     */
    int width = 90;
    FGridViewAdapter gridAdapter;
    int menuLevel = 0;
    int listNumber = 0;
    boolean topScroll = true;
    /**
     * Cleared once a slice reaches the end of the album, or when the album is empty; after that,
     * load-more only calls onLoadMoreComplete(true).
     */
    boolean ifLoadMore = true;

    @Override
    public void initView() {
        setContentView(R.layout.contro_album_content_content_layout);
        initUI();
        setTitle();
        initData();
    }

    private void initUI() {
        hsContianer = (HorizontalScrollView) findViewById(R.id.sel_thumbnails_hsv);
        imagGridList = (DragGridView) findViewById(R.id.my_img_list);
        thumLlyt = (LinearLayout) findViewById(R.id.sel_thumbnails_llyt);

    }

    private void initData() {
        SimpleProgressDialog.show(this);
        width = (int) getResources().getDimension(R.dimen.dip_height_4);
        intent = getIntent();
        currentSize = intent.getIntExtra("currentSize", 0);
        // A missing maxSize extra and a zero one both fall back to 5.
        maxSize = intent.getIntExtra("maxSize", 5) == 0 ? 5 : intent.getIntExtra("maxSize", 5);
        menuLevel = intent.getIntExtra("menuLevel", 0);
        allImagepaths = AlbumControlView.getImageList();
        setActionBarTitle(intent.getStringExtra("title"));
        // Runs before the adapter is built, so the select flags it sets on allImagepaths are
        // already in place when the first page is shown.
        loadSelMulti();
        if (allImagepaths.size() > 0) {
            // The adapter gets the selection limits and this activity as its
            // PhotoAlbumViewListener, so toggles in the grid arrive in delImage.
            gridAdapter = new FGridViewAdapter(this, maxSize, currentSize, menuLevel, this);
            // The first page covers indices 0 to pageSize; gridAdapter exists only when the album is
            // non-empty, and the load-more callback below uses it unchecked.
            gridAdapter.setmDataSource(getImageData(0, pageSize));
            imagGridList.setAdapter(gridAdapter);
            // The adapter also serves as the grid's RecyclerListener, so it is told when item
            // views are recycled.
            imagGridList.getGridView().setRecyclerListener(gridAdapter);
        } else {
            ifLoadMore = false;
        }
        // Registered even for an empty album; ifLoadMore is already false then, so the callback
        // never reaches the null adapter.
        loadImageMore();
        SimpleProgressDialog.dismiss();
    }

    private void loadImageMore() {
        imagGridList.setOnRefreshLoadingMoreListener(new DragGridView.OnRefreshLoadingMoreListener() {
            @Override
            public void onGridViewRefresh() {
            }

            @Override
            public void onGridViewLoadMore() {
                if (ifLoadMore) {
                    pageNumber++;
                    // With 50 images, the first page was 0 to 36, so page 2 asks for 36 to 72.
                    // getImageData clips that to 36 to 50 and clears ifLoadMore, so the next call
                    // only completes loading.
                    gridAdapter.setmDataSource(getImageData((pageNumber - 1) * pageSize, pageNumber * pageSize));
                    imagGridList.updateFooter(View.GONE);
                } else {
                    imagGridList.onLoadMoreComplete(true);
                }
            }
        });
    }

    private List<ImageBean> getImageData(int start, int end) {
        System.out.println(start + "=========" + end);
        List<ImageBean> list = new ArrayList<ImageBean>();
        // The full slice is taken only when more than end items exist; otherwise it stops at the
        // list size and paging ends, so an album of exactly 36 images ends after the first page.
        // subList returns a view backed by allImagepaths.
        if (allImagepaths.size() > end) {
            list = allImagepaths.subList(start, end);
        } else {
            ifLoadMore = false;
            System.out.println(start + "=========" + allImagepaths.size());
            list = allImagepaths.subList(start, allImagepaths.size());
        }
        return list;
    }

    /**
     * Divides by 1048576 and keeps two decimals with BigDecimal.ROUND_UP, e.g. 1572864
     * bytes gives 1.5.
     */
    private static float bytes2mb(float totalSize) {
        BigDecimal filesize = new BigDecimal(totalSize);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        return filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
    }

    private void setTitle() {
        setRightBtnEnabled(false);
        setRightBtn(R.string.define_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selImagepaths = AlbumControlView.getSelectChildsPath();
                float totalSize = 0f;
                // A null or empty selection leaves the total at 0, so the result is returned
                // without a prompt.
                if (selImagepaths != null && selImagepaths.size() > 0) {
                    for (ImageBean imageBean : selImagepaths) {
                        totalSize = totalSize + imageBean.getSize();
                    }
                }
                // Sizes are summed in bytes. Two 600000-byte images give 1200000 bytes, which is
                // 1.15 MB after rounding up and triggers the check; exactly 1048576 bytes gives
                // 1.00 and does not.
                if (bytes2mb(totalSize) > 1.0f) {
                    if (!SystemUtils.isWifi(AlbumContentPicker.this)) {

                        ConfirmDialog dialog = new ConfirmDialog(AlbumContentPicker.this, getResources()
                                .getString(R.string.common_info), "您当前处于非WIFI环境,请注意移动数据流量", true, "去设置", "知道了");
                        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

                            @Override
                            public void onResult() {
                                // 进入无线网络配置界面
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    // Settings opens on top of this screen, which is not finished,
                                    // so the selection is still held when the user returns.
                                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                } else {
                                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            }
                        });
                        dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {

                            @Override
                            public void onResult() {
                                // Same return path as below: the extra is written before the
                                // shared selection is set to null.
                                intent.putExtra("data", selImagepaths);
                                AlbumControlView.setSelectChildsPath(null);
                                // 删除视频截图临时文件夹
                                MultimediaContentsTool.deleVoideFolder();
                                selImagepaths = null;
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        dialog.show(); // 一定要记得调用才能显示出来
                        // Returning here leaves finishing the activity to the dialog's buttons.
                        return;
                    }
                }

                // The selection is put into the intent from getIntent() before AlbumControlView's
                // selection is set to null, and that same intent becomes the activity result.
                intent.putExtra("data", selImagepaths);
                AlbumControlView.setSelectChildsPath(null);
                // 删除视频截图临时文件夹
                MultimediaContentsTool.deleVoideFolder();
                selImagepaths = null;
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * 加载选择的图片
     */
    private void loadSelMulti() {
        ArrayList<ImageBean> list = AlbumControlView.getSelectChildsPath();
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            loadBottomImage(list.get(i));
            setSelebean(list.get(i));
        }
        setRightBtnEnabled(true);
    }

    private void setSelebean(ImageBean bean) {
        // Path matching ignores case and does not stop at the first hit, so every album entry with
        // that path is flagged.
        for (int i = 0; i < allImagepaths.size(); i++) {
            if (bean.getPath().equalsIgnoreCase(allImagepaths.get(i).getPath())) {
                allImagepaths.get(i).setIfSelect(true);;
            }

        }
    }

    /**
     * 底部选择的图片列表
     * 
     * @param bean
     *            选择的图片
     **/
    private void loadBottomImage(final ImageBean bean) {
        try {
            LayoutInflater inflater = LayoutInflater.from(AlbumContentPicker.this);
            final View gc = inflater.inflate(R.layout.contro_album_content_bottom_item, null);
            final RelativeLayout ivllay = (RelativeLayout) gc.findViewById(R.id.image_llay);
            ImageView iv = (ImageView) gc.findViewById(R.id.image);
            ImageView markIv = (ImageView) gc.findViewById(R.id.footer_video_mark);
            // The thumbnail is decoded at width by width pixels.
            Bitmap bitmap = ImageUtils.createBitmap(bean.getThumPath(), width, width);
            // 判断文件类型
            if (bean.getType().equalsIgnoreCase("image")) {
                markIv.setVisibility(View.GONE);
            } else if (bean.getType().equalsIgnoreCase("video")) {
                markIv.setVisibility(View.VISIBLE);
            }
            // When no bitmap could be made, the item is never added to the strip.
            if (bitmap != null) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The strip item is only hidden, not removed from thumLlyt.
                        ivllay.setVisibility(View.GONE);
                        boolean delOK = false;
                        // The album lookup compares paths exactly. The first match is deselected,
                        // dropped from the shared selection and sent by path to
                        // MessageObservable's observers.
                        for (int i = 0; i < allImagepaths.size(); i++) {
                            if (bean.getPath().equals(allImagepaths.get(i).getPath())) {
                                AlbumControlView.removeSelChildPath(bean);
                                allImagepaths.get(i).setIfSelect(false);
                                MessageObservable.getInstance().notifyObservers(bean.getPath());
                                delOK = true;
                                break;
                            }
                        }
                        // When the path is not in the album, the shared selection is searched
                        // ignoring case instead.
                        if (!delOK) {
                            List<ImageBean> list = AlbumControlView.getSelectChildsPath();
                            for (int i = 0; i < list.size(); i++) {
                                if (bean.getPath().equalsIgnoreCase(list.get(i).getPath())) {
                                    AlbumControlView.removeSelChildPath(bean);
                                }
                            }
                        }
                        // The confirm button stays enabled only while the shared selection is
                        // non-empty.
                        if (AlbumControlView.getSelectChildsPath().size() == 0) {
                            setRightBtnEnabled(false);
                        } else {
                            setRightBtnEnabled(true);
                        }
                    }
                });
                iv.setImageBitmap(bitmap);
                // delImage matches this path tag to find the item later.
                gc.setTag(bean.getPath());
                thumLlyt.addView(gc);
                // Posting defers the scroll until after the new child is laid out, so the strip
                // ends on its newest thumbnail.
                hsContianer.post(new Runnable() {
                    @Override
                    public void run() {
                        hsContianer.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building the item is printed, and the item is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void delImage(ImageBean bean) {
        // A bean that is no longer selected hides every strip item tagged with its path; a
        // selected one gets a new thumbnail.
        if (!bean.isIfSelect()) {
            for (int i = 0; i < thumLlyt.getChildCount(); i++) {
                if (bean.getPath().toString().equals(thumLlyt.getChildAt(i).getTag().toString())) {
                    thumLlyt.getChildAt(i).setVisibility(View.GONE);
                }
            }

        } else {
            loadBottomImage(bean);
        }
        // A null shared selection counts as empty here.
        if (AlbumControlView.getSelectChildsPath() == null || AlbumControlView.getSelectChildsPath().size() == 0) {
            setRightBtnEnabled(false);
        } else {
            setRightBtnEnabled(true);
        }
    }

    interface LoadImagePathListener {
        public void loadImageOK();
    }
}
