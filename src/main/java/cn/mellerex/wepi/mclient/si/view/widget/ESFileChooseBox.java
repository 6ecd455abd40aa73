/*
 * Lets a form user attach pictures. A debounced tap on the add icon opens an ESPhotoPickerMenu,
 * whose capture callback hands the picked path to treatPic. treatPic resizes the image, saves it
 * under a random .jpg name and records a FileInfo in fileInfoList. That list is the state shared
 * by isReady, which needs every entry at status 2, and by getValue, which writes the names as a
 * bracketed list of quoted strings. A second path runs FileUploadRunnable, which merges files into
 * the list, posts the new ones to MHandler to build rows on the handler's thread, then calls
 * uploadFile.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.service.upload.FileInfo;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ESFileChooseBox extends LinearLayout implements ESBaseInterface, ESPhotoPickerMenu.ESCaptureListener {
    /**
     * Limit checked by showFilePicker against the size of fileInfoList; with 5 entries already
     * held, a further tap shows a toast instead of opening the picker.
     */
    private static int MAX_PHOTO_SIZE = 5;
    private LinearLayout llFileRoot;
    private SiMainActivity caller;
    private ESPhotoPickerMenu esPhotoPickerMenu = null;
    /**
     * Settings parsed from the control's config string; each parseConfig call replaces it.
     */
    private Config config = null;
    /**
     * Attached files in the order added; changed by treatPic, the runnable and each row's remove
     * icon, and read by isReady and getValue.
     */
    private List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    /**
     * Paths the runnable skips when it calls uploadFile.
     */
    private List<String> fileOkPaths = new ArrayList<String>();
    private MHandler handler;
    /**
     * Row views keyed by file name, so a second file with the same name replaces the earlier
     * mapping.
     */
    private Map<String, View> mapView = new HashMap<String, View>();
    private LinearLayout llPicRoot;
    /**
     * Time of the last accepted tap, shared by the add icon and every row's remove icon, so a tap
     * on either starts the same debounce window.
     */
    private long lastClickTime = 0L;

    public ESFileChooseBox(Context context, ControlInfo info) {
        super(context);
        // The context must be a SiMainActivity or this cast throws ClassCastException; the tag
        // keeps the ControlInfo that getValue reads back later.
        caller = (SiMainActivity) context;
        setTag(info);
        setBackgroundResource(R.drawable.bg_si_photograph);

        int pading = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_1);
        setPadding(pading, pading, pading, pading);
        init(context, info);
        // getId() later passes this fixed id to ESPhotoPickerMenu.show.
        setId(538182419);
    }

    private boolean isQuickClick() {
        // lastClickTime starts at 0, so the first tap always passes; only the click handlers
        // update it, so a dropped tap does not extend the window.
        return System.currentTimeMillis() - lastClickTime < cn.mellerex.wepi.mclient.constant.Config.TIME_QUICK_CLICK;
    }

    @Override
    public void init(Context context, ControlInfo info) {
        // Config is parsed first, then the layout is inflated and attached, then the handler is
        // created.
        parseConfig(info.getConfig());
        this.setGravity(Gravity.CENTER);
        View inv = initView();
        this.addView(inv);

        // A Handler built with no looper argument binds to the looper of the thread running init,
        // so rows posted by the runnable are built on that thread.
        handler = new MHandler();
    }

    private View initView() {
        View inv = View.inflate(caller, R.layout.common_file_explorer_box, null);
        llPicRoot = (LinearLayout) inv.findViewById(R.id.common_file_explorer_atta_picroot);
        llFileRoot = (LinearLayout) inv.findViewById(R.id.common_file_explorer_atta_fileoot);
        ImageView tv = (ImageView) inv.findViewById(R.id.common_file_explorer_atta_add);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps inside the quick-click window are dropped; the toast appears only in debug
                // builds.
                if (isQuickClick()) {
                    if (cn.mellerex.wepi.mclient.constant.Config.DEBUG)
                        WepiToastUtil.showShort(caller, "\u4eb2\uff0c\u60a8\u70b9\u5f97\u592a\u5feb\u4e86\u54e6");
                    return;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                showFilePicker();
            }
        });

        return inv;
    }

    private void showFilePicker() {
        // The count includes every entry in fileInfoList, whatever its status.
        if (fileInfoList.size() < MAX_PHOTO_SIZE) {
            hideSoftkeyboard();
            // A new menu is built on each open; the field keeps the latest one so destroy can
            // dismiss it.
            esPhotoPickerMenu = new ESPhotoPickerMenu(caller, this);
            esPhotoPickerMenu.show(getId());
        } else {
            caller.showToastShort("\u9644\u4ef6\u4e2a\u6570\u5df2\u8fbe\u5230\u6700\u5927");
        }
    }

    protected void hideSoftkeyboard() {
        View view = caller.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) caller.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view
                    .getWindowToken(), 0);
        }
    }

    public void setTitle(String title) {
        //do nothing
    }

    @Override
    public boolean isReady() {
        // An empty list counts as ready; otherwise the first entry whose status is not 2 makes the
        // result false and ends the loop.
        boolean isReady = true;
        if (fileInfoList.size() != 0) {
            for (FileInfo fileInfo : fileInfoList) {
                if (fileInfo.status != 2) {
                    isReady = false;
                    break;
                }
            }
        }

        return isReady;
    }

    @Override
    public String getValue() {
        ControlInfo ci = (ControlInfo) getTag();
        // A required control with no files yields "", so the caller sees no value; a control that
        // is not required yields "[]". Two files a.jpg and b.jpg give ["a.jpg","b.jpg"]. Names are
        // not escaped.
        if (ci.isNotNull() && fileInfoList.size() == 0) {
            return "";
        } else {
            //返回文件列表
            StringBuilder fileLinks = new StringBuilder();
            fileLinks.append("[");
            for (FileInfo fileInfo : fileInfoList) {
                fileLinks.append("\"");
                fileLinks.append(fileInfo.fileName);
                fileLinks.append("\"");
                fileLinks.append(",");
            }

            // A length of 1 means only "[" was written, so there is no trailing comma to drop.
            if (fileLinks.length() > 1) {
                //去掉最后一个","
                fileLinks.setLength(fileLinks.length() - 1);
            }

            fileLinks.append("]");
            return fileLinks.toString();
        }
    }

    @Override
    public void parseConfig(String strConfig) {
        // A fresh Config means keys absent from the string keep their defaults.
        config = new Config();

        if (strConfig != null && !"".equals(strConfig.trim())) {
            // The expected form is key:value pairs separated by semicolons; a pair without exactly
            // one colon is skipped. For example, "maxSize:2048;autoRun:TRUE" sets maxSize to 2048
            // and autoRun to true. A non-numeric maxSize or maxCount throws NumberFormatException
            // here.
            String[] cfgs = strConfig.split("\\;");
            if (cfgs.length != 0) {
                for (String cfg : cfgs) {
                    String[] attribute = cfg.split("\\:");
                    if (attribute.length == 2) {
                        if ("autoRun".equals(attribute[0].trim())) {
                            // The value is not trimmed, so "autoRun: true" with a space gives
                            // false.
                            config.autoRun = "true".equalsIgnoreCase(attribute[1]) ? true : false;
                        } else if ("maxSize".equals(attribute[0].trim())) {
                            config.maxSize = Integer.valueOf(attribute[1].trim());
                        } else if ("maxCount".equals(attribute[0].trim())) {
                            config.maxCount = Integer.valueOf(attribute[1].trim());
                        } else if ("pickerType".equals(attribute[0].trim())) {
                            config.pickerType = attribute[1];
                        }
                    }
                }
            }
        }
    }

    protected void treatPic(String picPath) {

        File picFile = new File(picPath);
        // A missing file returns quietly and records nothing.
        if (picFile == null || !picFile.exists()) {
            return;
        }

        try {
            boolean isPngFile = ImageUtils.isPngFile(picFile);
            Bitmap bitmap = ImageUtils.resizeImage(picPath, isPngFile);
            // A random UUID name keeps each save from overwriting an earlier one with the same
            // source name.
            String fileName = UUID.randomUUID() + ".jpg";
            ImageUtils.saveBitmap2Sd(bitmap, cn.mellerex.wepi.mclient.constant.Config.IMAGE_FLODER, fileName);

            int tbnheight = (int) getResources().getDimension(R.dimen.dip_height_5);
            // A square thumbnail whose side is the dip_height_5 dimension; the entry is recorded
            // only when extraction returns a bitmap.
            Bitmap bt = ThumbnailUtils.extractThumbnail(bitmap, tbnheight, tbnheight);
            if (bt != null) {
                ImageUtils.toRoundCorner(bt, 12);
                if (bt != null && !bt.isRecycled()) {
                    bt.recycle();
                }

                bitmap.recycle();

                // The stored path is IMAGE_FLODER joined directly to the generated name; fileName
                // is what getValue reports.
                FileInfo finfo = new FileInfo(cn.mellerex.wepi.mclient.constant.Config.IMAGE_FLODER + fileName, fileName);
                fileInfoList.add(finfo);
            }

        } catch (Exception e) {
            // Any failure in resizing or saving is printed, and the picture is not added.
            e.printStackTrace();
        }
    }

    private void uploadFile(FileInfo finfo) {

        // Reads the session id and the user id, both defaulting to "", and prefixes the id with
        // "U", so user id 42 gives "U42".
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        String sid = sp.getString(SPConfig.LOG_SESSION_ID, "");
        String account = "U" + sp.getString(SPConfig.LOG_USER_ID, "");
    }

    public void destroy() {
        // Dismisses only the most recently created picker menu, and only if it is still on screen.
        if (esPhotoPickerMenu != null && esPhotoPickerMenu.isShowing()) {
            esPhotoPickerMenu.dismiss();
        }
    }

    @Override
    public void onCaptureResult(int resultType, String filepath, ESPhotoPickerMenu.MediaType mediaType) {
        // The path goes to treatPic whatever resultType and mediaType are.
        treatPic(filepath);

    }

    /**
     * Defaults kept when the config string omits a key.
     */
    class Config {
        int maxSize = 5 * 1024; //默认最大5M
        String pickerType = "";
        boolean autoRun = false;
        int maxCount = 5; //最大个数
    }

    /**
     * Merges a list of files into fileInfoList, sends the newly added ones to MHandler to build
     * rows, then calls uploadFile for each entry whose path is not in fileOkPaths. A null list
     * does nothing.
     */
    private class FileUploadRunnable implements Runnable {
        private List<File> files;

        public FileUploadRunnable(List<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            if (files != null) {
                List<FileInfo> tmpList = new ArrayList<FileInfo>();
                for (File file : files) {
                    // Duplicates are matched on the exact path. With /a/x.jpg already listed, the
                    // input [/a/x.jpg, /a/y.jpg] adds only y.
                    boolean exists = false;

                    FileInfo fileinfo = new FileInfo(file.getPath(), file.getName());

                    for (FileInfo finfo : fileInfoList) {
                        if (finfo.filePath.equals(file.getPath())) {
                            exists = true;
                        }
                    }

                    if (!exists) {
                        fileInfoList.add(fileinfo);
                        tmpList.add(fileinfo);
                    }
                }

                // The message is sent even when nothing is new; the handler then inflates no rows.
                Message message = new Message();
                message.obj = tmpList;
                handler.sendMessage(message);

                // The loop walks the whole list, not just the new entries, so earlier entries
                // missing from fileOkPaths are passed to uploadFile again.
                for (FileInfo fileInfo : fileInfoList) {
                    if (!fileOkPaths.contains(fileInfo.filePath)) {
                        uploadFile(fileInfo);
                    }
                }
            }

        }
    }

    /**
     * Overrides dispatchMessage, so it runs for every message. msg.obj must be a List of FileInfo:
     * any other object throws ClassCastException, and a null obj throws NullPointerException in
     * the loop.
     */
    private class MHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            List<FileInfo> mylist = (List<FileInfo>) msg.obj;
            for (final FileInfo info : mylist) {
                final View view = View.inflate(caller, R.layout.common_file_atta_item, null);
                TextView tv = (TextView) view.findViewById(R.id.common_file_atta_item_tv);
                tv.setText(info.fileName);

                ImageView iv = (ImageView) view.findViewById(R.id.common_file_atta_item_iv);
                // The remove icon starts hidden; when tapped, it drops both the row and its list
                // entry so the two stay in step.
                iv.setVisibility(View.GONE);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isQuickClick()) {
                            if (cn.mellerex.wepi.mclient.constant.Config.DEBUG)
                                WepiToastUtil.showShort(caller, "\u4eb2\uff0c\u60a8\u70b9\u5f97\u592a\u5feb\u4e86\u54e6");
                            return;
                        } else {
                            lastClickTime = System.currentTimeMillis();
                        }

                        llFileRoot.removeView(view);
                        fileInfoList.remove(info);
                    }
                });

                mapView.put(info.fileName, view);

                //以下设置进度条
                view.setBackgroundResource(android.R.drawable.progress_horizontal);
                AnimationDrawable ad = (AnimationDrawable) view.getBackground();
                if (ad != null) {
                    ad.start();
                }

                // Rows are appended in the order of the posted list.
                llFileRoot.addView(view);
            }

            // Calling super keeps normal Handler dispatch after the rows are added.
            super.dispatchMessage(msg);
        }
    }
}
