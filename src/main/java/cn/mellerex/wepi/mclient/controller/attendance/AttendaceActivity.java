/*
 * Runs a clock-in screen that collects a location fix, photos, or both, and posts them as one
 * attendance record. The location path starts a location client whose listener fills longitude,
 * latitude and address, then asks mHandler to stop the client and re-check the submit button. The
 * photo path captures to mPath, prepares the image and a thumbnail in treatPic, inserts the photo
 * into mDataSource before the trailing placeholder, and uploads it with uploadImg. Photo state
 * codes, the address fields and the isUploading flag are shared by these paths and gate both the
 * submit button and submit().
 */
package cn.mellerex.wepi.mclient.controller.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.contacts.uploadFile.FileArgu;
import cn.mellerex.wepi.mclient.controller.contacts.uploadFile.UpLoadFileUtil;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.vo.FileUploadFileRespModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ImageUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendaceActivity extends BaseActivity implements View.OnClickListener{
    //日期和分钟
    TextView vDateMonth;
    TextView vDay;
    // 定位位置※
    RelativeLayout  vLocateCon;
    // 照片※
    LinearLayout  vPhotoCon;
    //照片列表
    GridView vGridView;
    TextView vLocationText;
    // 定位
    RelativeLayout vLocateBtn;
    // 定位刷新
    ImageView vLocationRefrsh;
    // 拍照按钮
    RelativeLayout vPhoteBtn;
    // 下部功能栏
    LinearLayout vFunCon;
    // 下部按下后的图标
    ImageView vLowBtnIcon;
    // 下部功能按钮
    RelativeLayout vLowFunBtn;
    // 清除定位
    ImageView vTrash;

    //图片列表数据源

    private List<AttenPhotoFile> mDataSource;
    //拍照保存路径
    private String mPath;
    //gridvew 适配器
    PhotoAdapter mAdapter;
    LocationClient mLocClient;
    AnimationDrawable mRefreshAnim;
    /**
     * STOP_LOCATION and UPDATE_TIME are message codes for mHandler, while TAKE_PHOTO and
     * RETURN_PHOTO are activity request codes, so these values only need to be distinct within
     * each channel.
     */
    final int STOP_LOCATION = 1;
    final int TAKE_PHOTO = 2;
    final int RETURN_PHOTO = 3;
    final int UPDATE_TIME = 4;
    /**
     * Shown in the location text when a fix has no address, and every address check treats this
     * text like an empty address.
     */
    final String FAIL_TIP = "获取地址失败";
    /**
     * Read and written only through the two synchronized accessors below, which lock mObject.
     */
    private boolean isUploading;
    /**
     * 定位数据
     */
    String longitude;
    String latitude;
    String address;
    /**
     * Thumbnails keyed by the photo path; treatPic fills the map and the same map is handed to
     * PhotoAdapter.
     */
    public Map<String,Bitmap> mSmallPic = new HashMap<String,Bitmap>();
    /**
     * Volatile so the clock thread started in timecount sees onDestroy clear it and leaves its
     * loop.
     */
    public volatile boolean mFlag = true;
   Object mObject = new Object();

    private boolean getUploadingState() {
        synchronized (mObject) {

            return isUploading;
        }
    }

    private void setUploadingState(boolean flag) {
        synchronized (mObject) {

            isUploading = flag;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sent by the location listener after its first callback, so the client stops after
            // one fix instead of repeating every scan interval.
            if (msg.what == STOP_LOCATION) {
                if (mLocClient != null) {
                    mLocClient.stop();
                }
                if (mRefreshAnim != null) {
                    mRefreshAnim.stop();
                    // Nulling the animation makes the next rollFresh fetch it again from the
                    // refresh icon's background.
                    mRefreshAnim = null;
                }
                swithSubmitBtnState();
            }  else if (msg.what == UPDATE_TIME) {
                Date mDate = new Date();
                String mTimeFomat = "HH:mm";
                SimpleDateFormat mFor = new SimpleDateFormat(mTimeFomat);
                vDay.setText(mFor.format(mDate));
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void initView() {
        // initialUI must run first because setData, timecount and handleGridView all use the views
        // it binds.
        setContentView(R.layout.activity_attendance);
        initialUI();
        setData();
        timecount();
         handleGridView();
    }

    @Override
    protected void onDestroy() {
        mFlag = false;
        // Drops any queued clock update; a thread still in its sleep can post one more before it
        // sees mFlag and ends.
        mHandler.removeMessages(UPDATE_TIME);
        super.onDestroy();
    }

    public void swithSubmitBtnState() {
        // The list ends with a placeholder, so a size above 1 means at least one photo; with
        // exactly one photo (size 2) it must be uploaded (state 0), with more photos any states
        // enable the button, and a usable address enables it on its own. Example: one photo
        // uploading, no address, disabled; once that upload ends in state 0, enabled.
        if (((mDataSource != null)&&( mDataSource.size() > 1)&& (mDataSource.size() != 2 || mDataSource.get(0).getState() == 0) )|| (address != null && !address.equals("") && !address.equals(FAIL_TIP))) {
            setRightBtnEnabled(true);
        } else {
            setRightBtnEnabled(false);
        }
    }

    void timecount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mFlag stays true until the screen is destroyed, so this thread runs until then,
                // posting a clock refresh every 4 seconds.
                while (mFlag) {
                    try {
                        // An interrupt is swallowed and the loop simply continues while mFlag is
                        // true.
                        Thread.currentThread().sleep(4000);
                        mHandler.sendEmptyMessage(UPDATE_TIME);
                    } catch (InterruptedException e) {

                    }
                }
            }
        }).start();
    }

    private void handleGridView() {
        mDataSource = new ArrayList<AttenPhotoFile>();
        // The placeholder with state -1 stays the last item, because photos are inserted at size-1
        // and the removal in onActivityResult skips state -1.
        AttenPhotoFile mDefaultFile = new AttenPhotoFile();
        // -1 为末尾的拍照占位项
        mDefaultFile.setState(-1);
        mDataSource.add(mDefaultFile);
        mAdapter = new PhotoAdapter(mDataSource,this,mSmallPic);
        vGridView.setAdapter(mAdapter);
        vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AttenPhotoFile mFile = mDataSource.get(position);
                // 状态：-1 占位，0 上传成功，2 上传失败
                if (mFile.getState() == -1) {
                    takePic();
                } else if (mFile.getState() == 0) {
                    Intent i = new Intent(AttendaceActivity.this, PhotoViewActivity.class);
                    // Passes the whole list, placeholder included; the viewer is expected to
                    // return the kept photos under the same key.
                    i.putExtra("PASS_VALUE", (Serializable)mDataSource);
                    i.putExtra("CURRENT_ITEM", position);
                    startActivityForResult(i, RETURN_PHOTO);

                } else if (mFile.getState() == 2) {
                    uploadImg(mFile);
                }


            }
        });
    }

    /**
     * Creates the parent folder and an empty file so the camera has a target; an IOException is
     * only printed and the File is still returned.
     */
    private File createFile(String parentPath, String filepath)

    {
        File filedir = new File(parentPath);

        if (!filedir.exists())
            filedir.mkdirs();

        File file = new File(filepath);
        if (!file.exists()) {
            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;

    }

    public void  takePic() {

        // Kept in a field because the capture result arrives later in onActivityResult and
        // treatPic reads this path then.
        mPath = Config.IMAGE_FLODER + System.currentTimeMillis() + ".jpg";
        File file = createFile(Config.IMAGE_FLODER, mPath);
        Intent intentChoosePic = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        intentChoosePic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intentChoosePic,  TAKE_PHOTO);
    }

    public void afterPhoto(int resultCode) {
        // A cancelled capture leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
                // Capturing switches the layout from the function bar to the photo section before
                // showLowBtn adjusts the low button.
                vFunCon.setVisibility(View.GONE);
                vPhotoCon.setVisibility(View.VISIBLE);
                showLowBtn();
                 AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {


                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(Object result) {
                      if (result != null) {
                            AttenPhotoFile mAttenPhoto = (AttenPhotoFile) result;
                            // Inserts before the placeholder: from [placeholder] the photo goes to
                            // index 0, giving [photo, placeholder].
                            mDataSource.add(mDataSource.size() - 1, mAttenPhoto);
                            mAdapter.notifyDataSetChanged();
                            uploadImg(mAttenPhoto);
                        }


                    }

                    @Override
                    public void onError(Exception result) {


                    }

                    @Override
                    public Object doInBackground(Object... params) {


                        return treatPic(mPath);

                    }
                });

        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only the capture branch looks at resultCode, inside afterPhoto; the viewer branch reads
        // data directly.
        if (requestCode == TAKE_PHOTO ) {
            afterPhoto(resultCode);

        } else if (requestCode == RETURN_PHOTO) {
            List<AttenPhotoFile> mTempData = (List<AttenPhotoFile>)data.getSerializableExtra("PASS_VALUE");
            List<String> pos = new ArrayList<String>();
            // First pass collects paths of real photos that are missing from the list the viewer
            // returned. Example: [a, b, placeholder] with [a] returned gives pos = [b].
            for (int i = 0; i < mDataSource.size() ; i++) {
                 if (mDataSource.get(i).getState() != -1) {
                      boolean mFlag = false;
                     for (int k = 0; k < mTempData.size(); k++) {
                    if (mDataSource.get(i).getPath().equals(mTempData.get(k).getPath())) {
                                    mFlag =  true;
                                    break;
                                 }

                            }
                     if (!mFlag) {
                               pos.add(mDataSource.get(i).getPath());

                             }

                         }

                 }

           // Second pass removes each collected path from mDataSource by matching the path.
           if (pos.size() > 0) {
                    for (int o = 0; o < pos.size(); o++) {
                  for (int l = 0; l < mDataSource.size(); l++) {

                     if (pos.get(o).equals(mDataSource.get(l).getPath())) {

                      mDataSource.remove(l);

                               }

                         }

                      }

                }

          // Removing photos can drop the list below the submit rule, so the button is re-checked.
          swithSubmitBtnState();
          mAdapter.notifyDataSetChanged();

      }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void uploadImg(AttenPhotoFile mAttenPhoto) {
        // Set before the task starts and cleared in onPostExecute; submit() refuses to send while
        // it is true.
        setUploadingState(true);
        // 1 为上传中
        mAttenPhoto.setState(1);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {


            }

            @Override
            public void onPostExecute(Object result) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();

                 }
                swithSubmitBtnState();
                setUploadingState(false);

            }

            @Override
            public void onError(Exception result) {

            }

            @Override
            public Object doInBackground(Object... params) {
                // params[0] is mAttenPhoto, passed as the second argument of execute.
                AttenPhotoFile mTemp = (AttenPhotoFile)params[0];
                boolean upLoadState ;
             UpLoadFileUtil mUpLoadFile = new UpLoadFileUtil(new File(mTemp.getPath()), "p");

                // A stored token and server URL mean an earlier attempt ran, so the upload resumes
                // from the size the server reports. -1 marks failure, a smaller size resends from
                // that offset, an equal size counts as done, and a larger size marks failure and
                // clears the token and URL so the next retry starts fresh. Example: a 50000-byte
                // file with 20000 reported resends from "20000".
                if (mTemp.getGraphicServerUrl() != null && mTemp.getToken() != null) {

                    long size = mUpLoadFile.QuerryFinishSize(new File(mTemp.getPath()), new FileArgu(mTemp.getToken(), mTemp.getGraphicServerUrl()));
                  if (size == -1) {
                        mTemp.setState(2);
                    } else {
                        File mFile = new File(mTemp.getPath());
                       if (size < mFile.length() ) {
                              upLoadState =  mUpLoadFile.sendFile(new File(mTemp.getPath()), new FileArgu(mTemp.getToken(),
                                   mTemp.getGraphicServerUrl()), String.valueOf(size));

                            if (upLoadState) {
                               mTemp.setState(0);
                            } else {
                                mTemp.setState(2);
                            }
                        }
                        else if (size == mFile.length()) {
                            mTemp.setState(0);
                        }
                        else {

                            mTemp.setState(2);
                            mTemp.setGraphicServerUrl(null);
                            mTemp.setToken(null);
                        }

                    }


                } else {
                     // No earlier attempt: fetch a token first, then send the whole file from
                     // offset "0".
                     boolean mFlag  = getUploadImgToken(mUpLoadFile, mTemp);
                       if (mFlag) {
                           upLoadState =  mUpLoadFile.sendFile(new File(mTemp.getPath()), new FileArgu(mTemp.getToken(),
                                   mTemp.getGraphicServerUrl()),"0");

                            if (upLoadState) {
                                mTemp.setState(0);
                            } else {
                                mTemp.setState(2);

                            }

                        } else {

                                mTemp.setState(2);
                        }
                }




               return null;
            }



        } , mAttenPhoto);

    }

    /**
     * Sends the photo model in the request; only when the result code equals
     * Config.WEPI_HTTP_STATUS are the token and server URL copied onto the photo and true
     * returned, otherwise the photo is left unchanged.
     */
    public boolean getUploadImgToken( UpLoadFileUtil mUpLoadFile,AttenPhotoFile mTemp) {
        boolean mFlag = false;
        Request mRequest = new Request();
        mRequest.putParam(mTemp);
        Response respUp = mUpLoadFile.getToken(mRequest);
          if (respUp.getResultCode() == Config.WEPI_HTTP_STATUS) {
              FileUploadFileRespModel upMode =  (FileUploadFileRespModel)respUp.getResult();
            mTemp.setToken(upMode.getToken());
            mTemp.setGraphicServerUrl(upMode.getGraphicServerUrl());
             mFlag = true;
        }
        return mFlag;

    }


       /**
        * Maps the EXIF orientation to a clockwise angle of 90, 180 or 270; any other orientation,
        * or a read error, gives 0.
        */
       public int readPictureDegree(String path) {
          int degree  = 0;
          try {
                  ExifInterface  exifInterface = new ExifInterface(path);
                 int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                  switch (orientation) {
                          case ExifInterface.ORIENTATION_ROTATE_90:
                                  degree = 90;
                                  break;
                           case ExifInterface.ORIENTATION_ROTATE_180:
                                  degree = 180;
                                  break;
                           case ExifInterface.ORIENTATION_ROTATE_270:
                                 degree = 270;
                                 break;
                          }
              } catch (IOException e) {
                          e.printStackTrace();
                      }
          return degree;
           }

        public Bitmap rotaingImageView(int angle , Bitmap bitmap) {

             Matrix matrix = new Matrix();
             // Rotating the whole bitmap with filtering set to true returns a new upright bitmap
             // with width and height swapped for 90 and 270.
             matrix.postRotate(angle);
          // 创建新的图片
          Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                       bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return resizedBitmap;
            }


    /**
     * Returns null when the file is missing or no thumbnail can be made, and afterPhoto then adds
     * nothing. The resized image is saved over the original file name after rotation, so the
     * uploaded file and the thumbnail share the rotated pixels.
     */
    protected AttenPhotoFile treatPic(String mTemppath) {
        AttenPhotoFile mAttenFile = null;
        File file = new File(mTemppath);
        if (file != null && file.exists()) {
              // The EXIF angle is read from the original file before saveBitmap2Sd overwrites it
              // with the rotated image.
              int degree = readPictureDegree(mTemppath);
              Bitmap bitmap = ImageUtils.resizeImage(mTemppath, false);
              bitmap = rotaingImageView(degree, bitmap);
              ImageUtils.saveBitmap2Sd(bitmap, Config.IMAGE_FLODER, file.getName());
            if (bitmap != null) {
                // The thumbnail is a square whose side is the dimension resource in pixels,
                // truncated to int.
                int viewhw = (int) getResources().getDimension(R.dimen.sp_size_6);
                Bitmap thumBitmap = ThumbnailUtils.extractThumbnail(bitmap, viewhw,viewhw);
                if (thumBitmap != null) {

                         mAttenFile = new AttenPhotoFile();

                             // The key equals the path set on the next line, because takePic
                             // builds mPath from the same folder and file name.
                             mSmallPic.put(mTemppath,  thumBitmap);

                                mAttenFile.setPath(Config.IMAGE_FLODER + file.getName());
                                // Starts in state 1 because afterPhoto passes it straight to
                                // uploadImg.
                                mAttenFile.setState(1);
                                File mFile =  new File(mAttenFile.getPath());
                               mAttenFile.setfilename(mFile.getName());
                                // Read after the save, so this is the size of the resized file
                                // that gets uploaded.
                                mAttenFile.setContentLength(String.valueOf(mFile.length()));

                  }
              }

          }

        return mAttenFile;


     }

    private void initialUI() {

        vDateMonth = (TextView)findViewById(R.id.month_day);
        vDay = (TextView)findViewById(R.id.atten_time);
        vLocateCon = (RelativeLayout)findViewById(R.id.atten_location_container);
        vPhotoCon = (LinearLayout)findViewById(R.id.atten_photo_container);
        vLocateBtn = (RelativeLayout)findViewById(R.id.locate_btn);
        vLocateBtn.setOnClickListener(this);
        vPhoteBtn = (RelativeLayout)findViewById(R.id.camera_btn);
        vPhoteBtn.setOnClickListener(this);
        vFunCon = (LinearLayout)findViewById(R.id.atten_fun_container);
        vLowFunBtn = (RelativeLayout)findViewById(R.id.low_fun_btn);
        vLowFunBtn.setOnClickListener(this);
        vLowBtnIcon = (ImageView)findViewById(R.id.low_fun_icon);
        vLocationRefrsh = (ImageView)findViewById(R.id.fresh);
        vLocationRefrsh.setOnClickListener(this);
        vLocationText = (TextView)findViewById(R.id.loaction_text);
        vTrash = (ImageView)findViewById(R.id.atten_trash);
        vTrash.setOnClickListener(this);
        vGridView = (GridView)findViewById(R.id.photo_grid_view);
        // The right button starts disabled and is enabled only by swithSubmitBtnState.
        setActionBarTitle("考勤");
        setRightBtn("打卡",new View.OnClickListener() {
            public void onClick(View v) {
                CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);
                // An empty local company table shows a dialog instead of submitting.
                List<CompanyModel> mModel = mCompanyDao.queryEntInform(null, null);
                if (mModel != null && mModel.size() > 0) {
                    submit();
                } else {
                    ConfirmDialog mDialog = new ConfirmDialog(AttendaceActivity.this, "提示", "您还没有加入单位，暂时无法提交考勤数据，请赶紧加入您的单位吧!", false);
                    mDialog.show();
                }

            }
        }, true);
        setRightBtnEnabled(false);
    }

    /**
     * Returns true as soon as any item is in state 0; the placeholder never matches, and an empty
     * or null list gives false.
     */
    private boolean  cheakUploadSucess() {
        boolean mFlag = false;
        if (mDataSource != null && mDataSource.size() > 0) {
            for (int i = 0; i < mDataSource.size(); i++) {
                 if (mDataSource.get(i).getState() == 0) {
                     mFlag = true;

                     return mFlag;
                       }
                   }
            return mFlag;
             }

           return mFlag;

        }

    public void submit() {

        // The outer test asks for at least one photo or a usable address. The inner test asks that
        // no upload is running and that there are either no photos or at least one uploaded.
        // Example: address set and one failed photo makes size 2 with no state 0, so the second
        // toast is shown.
        if ((mDataSource != null && mDataSource.size() > 1) || (address != null && !address.equals("") && !address.equals(FAIL_TIP))) {
          if (!getUploadingState() && (mDataSource.size() <=1  || cheakUploadSucess())) {
              SubmitRequest mSubmitParm = new SubmitRequest();
              List<String> mTokenArry = null;
              if (mDataSource != null && mDataSource.size() > 1) {
                  mTokenArry = new ArrayList<String>();
                  for (int i = 0; i < mDataSource.size(); i++) {
                      // Only uploaded photos contribute, each by the token its upload used; failed
                      // or pending photos are left out.
                      if (mDataSource.get(i).getState() == 0) {
                          mTokenArry.add(mDataSource.get(i).getToken());

                      }

                  }

              }
              if (mTokenArry != null && mTokenArry.size() > 0) {
                  mSubmitParm.setPic(mTokenArry);
              }
              // Coordinates are sent only together with a usable address.
              if (address !=null && !address.equals("") && !address.equals(FAIL_TIP)) {
                  mSubmitParm.setAddress(address);
                  mSubmitParm.setLatitude(latitude);
                  mSubmitParm.setLongitude(longitude);

              }
              BaseSharedPreferences sp = BaseSharedPreferences.getInstance(this);;
              // An absent user id is sent as an empty string.
              String userId = sp.getString(SPConfig.LOG_USER_ID, "");
              mSubmitParm.setUserId(userId);
              SimpleProgressDialog.show(this);
              AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

                  @Override
                  public void onPreExecute() {

                  }

                  @Override
                  public Object doInBackground(Object... params) {
                      SubmitRequest   mSubmit = (SubmitRequest)params[0];
                      Request mRequst = new Request();
                      mRequst.putParam(mSubmit);
                      NetworkServiceHelper helper = new NetworkServiceHelper("2011","S2011", "15");
                      Response mRep = helper.doSyncPost(mRequst, SubmitResp.class);
                     return mRep;
                  }

                  @Override
                  public void onPostExecute(Object result) {
                      SimpleProgressDialog.dismiss();
                      if (result != null) {
                          Response resp = (Response)result;
                          // A non-null result counts as success: the create time is stored for
                          // this user under "ATTENDENCE_TIME" and the screen closes.
                          if (resp.getResult() != null) {
                              SubmitResp r = (SubmitResp) resp.getResult();
                              System.out.println(r.getCreateTime());
                              BaseSharedPreferences sp = BaseSharedPreferences.getInstance(AttendaceActivity.this);
                              ;
                              String userID = sp.getString(SPConfig.LOG_USER_ID, "");
                              sp.setStringByUserId(userID, "ATTENDENCE_TIME", r.getCreateTime());
                              Toast.makeText(AttendaceActivity.this, "打卡成功", 600).show();
                              finish();
                          } else {
                              Toast.makeText(AttendaceActivity.this, "打卡失败", 800).show();
                          }

                        } else {
                          Toast.makeText(AttendaceActivity.this, "打卡失败", 800).show();
                      }

                  }

                  @Override
                  public void onError(Exception result) {
                      // A thrown error also dismisses the progress dialog, so it does not stay on
                      // screen.
                      SimpleProgressDialog.dismiss();
                      Toast.makeText(AttendaceActivity.this, "打卡失败", 800).show();
                  }
              },  mSubmitParm);


          } else {
              Toast.makeText(this, "正在提交图片，请稍后再打卡", 600).show();
          }

        } else {
            Toast.makeText(this, "请完善数据", 600).show();
        }

     }

    public void getLoaction() {
        // Each call builds a new client; the previous one is only stopped by the STOP_LOCATION
        // handling.
        mLocClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 是否打开gps
        // Address type "all" is what makes getAddrStr return text, which the listener needs to
        // count a fix as valid.
        option.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(1000); // 设置定位请求的时间间隔
        mLocClient.setLocOption(option);

        mLocClient.registerLocationListener(getLocationListener());
        mLocClient.start();
    }

    public BDLocationListener getLocationListener() {
        BDLocationListener myListener = new BDLocationListener() {
            public void onReceiveLocation(BDLocation location) {
                // A fix without address text counts as a failure, and the coordinates are cleared
                // along with the address.
                if (location != null && location.getAddrStr()!= null && !location.getAddrStr().equals("")) {
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                    address = location.getAddrStr();
                    vLocationText.setText(location.getAddrStr());
                } else {
                    longitude = null;
                    latitude = null;
                    address = null;
                    vLocationText.setText(FAIL_TIP);

                }

                // Sent in both branches, so every callback stops the client and the animation.
                mHandler.sendEmptyMessage(STOP_LOCATION);

            }
            public void onReceivePoi(BDLocation poi) {

            }
        };

        return myListener;

    }

    /**
     * Sets the date line once; only the time line is refreshed later by UPDATE_TIME.
     */
    public void setData() {
         String mF = "MM月dd日  EEEE";
        Date mDate = new Date();
        SimpleDateFormat mFormat = new SimpleDateFormat(mF);
        vDateMonth.setText(mFormat.format(mDate));
        String mTimeFomat = "HH:mm";
        SimpleDateFormat mFor = new SimpleDateFormat(mTimeFomat);
        vDay.setText(mFor.format(mDate));

     }

     void rollFresh () {

         if (mRefreshAnim == null) {
             mRefreshAnim = (AnimationDrawable)vLocationRefrsh.getBackground();
         }
         // Restarting a running animation sends it back to its first frame before a new location
         // request.
         if (mRefreshAnim.isRunning()) {

             mRefreshAnim.stop();
         }
         mRefreshAnim.start();
         getLoaction();
     }

    @Override
    public void onClick(View v) {

          if (v.getId() == R.id.locate_btn) {
              vFunCon.setVisibility(View.GONE);
              vLocateCon.setVisibility(View.VISIBLE);
              rollFresh();
              showLowBtn();
         } else if (v.getId() == R.id.camera_btn) {
              takePic();

         } else if (v.getId() == R.id.low_fun_btn) {
              // The low button opens whichever section is not yet shown: with location showing it
              // opens photos and starts a capture, otherwise it opens location.
              if (vLocateCon.getVisibility() == View.VISIBLE) {
                    vPhotoCon.setVisibility(View.VISIBLE);
                     takePic();
              } else  {
                    vLocateCon.setVisibility(View.VISIBLE);
                  rollFresh();

              }
              vLowFunBtn.setVisibility(View.GONE);

        } else if (v.getId() == R.id.fresh) {
              // Ignored while the animation runs, which lasts until STOP_LOCATION arrives, so only
              // one request is in flight from this button.
              if (mRefreshAnim == null || !mRefreshAnim.isRunning()) {
                  vLocationText.setText("");
                  rollFresh();
              }
         }  else if (v.getId() == R.id.atten_trash) {
              // Clearing the location fields can disable submit when no uploaded photo remains, so
              // the button is re-checked.
              vLocationText.setText("");
              longitude = null;
              latitude = null;
              address = null;
              swithSubmitBtnState();
              vLocateCon.setVisibility(View.GONE);
              showLowBtn();
         }

    }
     private void showLowBtn() {
            // Four cases: both sections shown hides the low button; only location shows it with
            // the camera icon; neither brings back the function bar; only photos shows it with the
            // location icon.
            if (vLocateCon.getVisibility() == View.VISIBLE && vPhotoCon.getVisibility() == View.VISIBLE) {
                vLowFunBtn.setVisibility(View.GONE);
            } else if (vLocateCon.getVisibility() == View.VISIBLE && vPhotoCon.getVisibility() != View.VISIBLE) {
                vLowFunBtn.setVisibility(View.VISIBLE);
                vLowBtnIcon.setBackgroundResource(R.drawable.atten_camera);
            } else if (vLocateCon.getVisibility() != View.VISIBLE && vPhotoCon.getVisibility() != View.VISIBLE) {
                vFunCon.setVisibility(View.VISIBLE);
                vLowFunBtn.setVisibility(View.GONE);
            } else {
                vLowFunBtn.setVisibility(View.VISIBLE);
                vLowBtnIcon.setBackgroundResource(R.drawable.atten_loca);

            }

    }






}
