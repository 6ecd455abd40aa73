/*
 * Activity that queries the device's external MediaStore for images, and for videos when asked,
 * off the UI thread, then lists the groups they fall into so the user can open one and pick items.
 * initView runs initUI, setTitle and initData in that order, because initData starts the AsyncTask
 * whose result is drawn into the views that initUI looked up. The task hands a list of maps, each
 * read as a name and its items, to mHandler. mHandler stores that list in the static maps and
 * binds an FListViewAdapter to it. The selection, the opened group's items and the loaded maps
 * live in static fields that other album classes read and change through the static accessors, and
 * the back action clears them.
 */
package cn.mellerex.wepi.mclient.controller.common.view.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.PathSubDirectory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多媒体控制类，主要控制文件，视频等多媒体资源获取
 * <p/>
 * AlbumControlView
 */
public class AlbumControlView extends BaseActivity {

    /**
     * Message code posted by LoadMultimediaData.onPostExecute and matched in mHandler.
     */
    private final int LOAD_MENU_MULTIMEDIA = 104;
    private FListViewAdapter listAdapter;    // 目录
    private ListView listLV;                // listview
    private static List<ImageBean> imageList;
    /**
     * Items the user has ticked, shared by every instance; addSelChildPath creates it lazily and
     * the back action resets it to null.
     */
    private static ArrayList<ImageBean> selectChildsPath;        // 目录中的子项选择

    private LinearLayout notDateLLyt;
    /**
     * Count already chosen before this screen opened and the cap on the total; both are forwarded
     * to AlbumContentPicker as extras.
     */
    private int currentSize = 0, maxSize = 5;
    /**
     * Per-item byte limit, 20 MB (20,971,520 bytes) by default; being static, it keeps the value
     * from the last launch, and FGridViewChild checks item sizes against it.
     */
    public static int meltimediaSize = 1024 * 1024 * 20;
    /**
     * Loaded groups, one map per row of the list view; changMaps edits thumbnail paths inside it
     * by row and item index.
     */
    private static List<Map<String, List<ImageBean>>> maps;

    private boolean ifShowVideo = true;//if show video

    @Override
    public void initView() {
        setContentView(R.layout.contro_album_layout);
        initUI();
        setTitle();
        initData();
    }

    private void initUI() {
        listLV = (ListView) findViewById(R.id.menu_context_list);
        notDateLLyt = (LinearLayout) findViewById(R.id.not_data_llay);
    }

    private void initData() {
        SimpleProgressDialog.show(this);
        Intent intent = getIntent();
        currentSize = intent.getIntExtra("currentSize", 0);
        // A missing extra or a zero both give 5, e.g. maxSize=0 yields 5 and maxSize=9 yields 9.
        maxSize = intent.getIntExtra("maxSize", 5) == 0 ? 5 : intent
                .getIntExtra("maxSize", 5);
        // Any nonzero ifShowVideo extra turns video loading on; if the extra is absent, only
        // images are loaded.
        ifShowVideo = (0 == intent.getIntExtra("ifShowVideo", 0)) ? false : true;
        // A zero or absent extra keeps the current static limit instead of setting it to zero.
        meltimediaSize = (intent.getIntExtra("meltimediaSize", meltimediaSize) == 0) ? meltimediaSize : intent.getIntExtra("meltimediaSize", meltimediaSize);
        LoadMultimediaData task = new LoadMultimediaData(this);
        // The boolean becomes params[0] in doInBackground; mHandler dismisses the progress dialog
        // shown above once the results arrive.
        task.execute(ifShowVideo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one used to open AlbumContentPicker; a RESULT_OK from it is passed
        // back to this activity's caller and the screen closes, while any other result leaves the
        // list open.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Returns the subList view from start up to end, with end clamped to the list size; e.g. 12
     * items with start 10 and end 20 give items 10 and 11. Changes to the view write through to
     * the source list.
     */
    private List<ImageBean> grupListImageBean(List<ImageBean> imageList, int start, int end) {
        List<ImageBean> list = new ArrayList<ImageBean>();
        if (imageList.size() > end) {
            list = imageList.subList(start, end);
        } else {
            list = imageList.subList(start, imageList.size());
        }
        return list;
    }

    private void setTitle() {
        setRightBtn(0, null, true);
        setActionBarTitle(R.string.album_munu_title);
        setActionBarBackListener(new OnActionBarBackListener() {

            @Override
            public void onBack(MenuItem item) {
                hideSoftkeyboard();
                // Clearing the static state here makes the next launch start with no selection and
                // no cached groups; PathSubDirectory.maps is cleared along with it.
                maps = null;
                listAdapter = null;
                PathSubDirectory.maps = null;
                selectChildsPath = null;
                AlbumControlView.this.finish();
            }
        });
    }

    /**
     * Duplicates are not checked here; FGridViewChild only adds a bean whose selected flag is off.
     */
    public static void addSelChildPath(ImageBean bean) {
        if (selectChildsPath == null) {
            selectChildsPath = new ArrayList<ImageBean>();
        }
        selectChildsPath.add(bean);
    }

    public static List<ImageBean> getImageList() {
        return imageList;
    }

    /**
     * Does nothing when no selection list exists yet; List.remove finds the bean with equals.
     */
    public static void removeSelChildPath(ImageBean bean) {
        if (selectChildsPath != null) {
            selectChildsPath.remove(bean);
        }
    }

    public static ArrayList<ImageBean> getSelectChildsPath() {
        return selectChildsPath;
    }

    public static void setSelectChildsPath(ArrayList<ImageBean> selectChildsPath) {
        AlbumControlView.selectChildsPath = selectChildsPath;
    }


    public static List<Map<String, List<ImageBean>>> getMaps() {
        return maps;
    }

    /**
     * Sets the thumbnail path of item listIndex in every list of the map at row listMapIndex; maps
     * must be loaded and both indexes in range, or get throws. FGridViewChild and FListViewAdapter
     * call it after writing a video's PNG thumbnail, so the cached groups point at that PNG.
     */
    public static void changMaps(int listMapIndex, int listIndex, String path) {
        Map<String, List<ImageBean>> temp = maps.get(listMapIndex);
        for (String key : temp.keySet()) {
            List<ImageBean> list = temp.get(key);
            list.get(listIndex).setThumPath(path);
        }
    }

    /**
     * Runs the MediaStore queries on a background thread; it returns null when nothing was found,
     * otherwise the grouping built by PathSubDirectory.getMultimedialMenu.
     */
    public class LoadMultimediaData extends AsyncTask<Boolean, Integer, List<Map<String, List<ImageBean>>>> {

        private Context mContext;
        private List<ImageBean> mulList;

        public LoadMultimediaData(Context context) {
            mContext = context;
        }

        // 全部视频 全部图片

        @Override
        protected List<Map<String, List<ImageBean>>> doInBackground(
                Boolean... params) {
            // Images are appended before videos, so in mulList every image comes before any video.
            mulList = new ArrayList<ImageBean>();

            if (params[0]) {
                getImagePath();
                getVideoPath();
            } else {
                getImagePath();
            }

            List<Map<String, List<ImageBean>>> mapsList = null;
            // A device with no media yields null, which mHandler treats the same as an empty list.
            if (mulList.size() > 0) {
                mapsList = PathSubDirectory.getMultimedialMenu(mulList);
            }
            return mapsList;
        }

        @Override
        protected void onPostExecute(List<Map<String, List<ImageBean>>> result) {
            // onPostExecute already runs on the UI thread; the result still goes through mHandler,
            // whose switch does the binding.
            Message mag = new Message();
            mag.what = LOAD_MENU_MULTIMEDIA;
            mag.obj = result;
            mHandler.sendMessage(mag);
        }

        private boolean getVideoPath() {
            // With no selection and no sort order, the query returns every external video row in
            // the provider's default order.
            Cursor cursor = mContext.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEO, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The path and the thumbnail path both come from the DATA column, so a video's
                    // thumbnail path starts as the video file itself until a PNG is made for it.
                    int _DisplayName = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    int displaySize = cursor.getColumnIndex(MediaColumns.SIZE);
                    int videoThumId = cursor.getColumnIndex(MediaColumns.DATA);

                    do {
                        // A row that fails to read is printed and skipped, and the loop goes on
                        // with the next row.
                        try {
                            String strDisplayName = cursor.getString(_DisplayName);
                            String thumPath = cursor.getString(videoThumId);
                            ImageBean bean = new ImageBean(cursor.getLong(id), strDisplayName, false, "video", cursor.getLong(displaySize),
                                    thumPath);
                            mulList.add(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return true;
        }

        private boolean getImagePath() {
            // Same query shape as for videos, against the external images table.
            Cursor cursor = mContext.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The path and the thumbnail path both come from the DATA column, so an image
                    // serves as its own thumbnail.
                    int _DisplayName = cursor.getColumnIndex(Images.Media.DATA);
                    int id = cursor.getColumnIndex(Images.Media._ID);
                    int displaySize = cursor.getColumnIndex(MediaColumns.SIZE);
                    int thumpath = cursor.getColumnIndex(MediaColumns.DATA);
                    do {
                        try {
                            String strDisplayName = cursor.getString(_DisplayName);
                            ImageBean bean = new ImageBean(cursor.getLong(id), strDisplayName, false, "image", cursor.getLong(displaySize),
                                    cursor.getString(thumpath));
                            mulList.add(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return true;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage may touch views.
     */
    public Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case LOAD_MENU_MULTIMEDIA:
                    maps = (List<Map<String, List<ImageBean>>>) msg.obj;
                    // With no results, the empty-state layout is shown, the list is hidden and the
                    // progress dialog is closed.
                    if (maps == null || maps.size() == 0) {
                        notDateLLyt.setVisibility(View.VISIBLE);
                        listLV.setVisibility(View.GONE);
                        SimpleProgressDialog.dismiss();
                        break;
                    }
                    notDateLLyt.setVisibility(View.GONE);
                    listLV.setVisibility(View.VISIBLE);
                    listAdapter = new FListViewAdapter(AlbumControlView.this, new FListViewAdapter.MultimedMenuOnClick() {
                        @Override
                        public void onclickMultimeMenu(Map<String, List<ImageBean>> imageMap, int menuLevel) {
                            // If a map holds several keys, the last one iterated decides both
                            // imageList and the title.
                            String StrKey = null;
                            for (String key : imageMap.keySet()) {
                                // imageList is static and exposed through getImageList.
                                imageList = imageMap.get(key);
                                StrKey = key;
                            }
                            // An empty group opens nothing; menuLevel is the row position, which
                            // FGridViewChild later uses as the row index for changMaps.
                            if (imageList.size() > 0) {
                                Intent i = new Intent(AlbumControlView.this, AlbumContentPicker.class);
                                i.putExtra("currentSize", currentSize);
                                i.putExtra("maxSize", maxSize);
                                i.putExtra("title", StrKey);
                                i.putExtra("menuLevel", menuLevel);
                                startActivityForResult(i, 2);
                            }
                        }
                    });
                    listAdapter.setmDataSource(maps);
                    listLV.setAdapter(listAdapter);
                    SimpleProgressDialog.dismiss();
                    break;
            }
        }

        ;
    };

    /**
     * Projection for the image query; the loop reads only DATA, _ID and SIZE by name.
     */
    private final static String[] STORE_IMAGES = {Images.Media.DISPLAY_NAME, Images.Media.LATITUDE, Images.Media.LONGITUDE, Images.Media._ID,
            Images.Media.DATA, MediaColumns.SIZE, Images.Media._ID, Images.Media.DATA};

    /**
     * Projection for the video query; the loop reads only DATA, _ID and SIZE by name.
     */
    private final static String[] STORE_VIDEO = {Video.Media.DISPLAY_NAME, Video.Media.DATA, Video.Media._ID, Video.Media.SIZE, Video.Media._ID,
            Video.Media.DATA};
}
