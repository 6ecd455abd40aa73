/*
 * Shows a downsampled bitmap in an ImageView driven by PhotoViewAttacher for dragging and zooming,
 * with CropFrameView drawn on top. The confirm button maps the frame through the inverse of the
 * image matrix into bitmap pixels, crops, caps the size and saves a JPEG under
 * Config.IMAGE_FLODER. An async task then sends two requests in order: the upload returns a token,
 * which the second request carries. A one-element array passes the token from the background step
 * to the UI callback.
 */
package cn.mellerex.wepi.mclient.controller.common.view.cropimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.photoview.PhotoViewAttacher;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.FileUploadFileRespModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.model.vo.UserInformUpdateReq;
import cn.mellerex.wepi.mclient.si.service.upload.UploadInfo;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.File;

/**
 * 头像/企业logo裁剪并上传
 * <p>
 * Intent 参数：MY_ICON_CROP_PATH 原图路径，MYINFO_MODEL 用户（或企业）信息，
 * iscompany 为 true 时更新企业 logo。<br>
 * 拖动、缩放图片使要保留的部分落在方框内，点“确定”后裁出方框内的正方形图片，
 * 上传（410001）得到图片 token，再提交资料修改（350003）；成功后 RESULT_OK 返回。
 */
public class CropImageUI extends BaseActivity {

    /** 原图解码时的最大边长 */
    private static final int MAX_DECODE_SIZE = 1280;
    /** 裁出图片的最大边长 */
    private static final int MAX_CROP_SIZE = 480;

    private ImageView imageView;
    private CropFrameView frameView;
    /**
     * The decoded, downsampled image; crop coordinates are in its pixels.
     */
    private Bitmap bitmap;
    /**
     * May be null; the user id then falls back to the stored login id.
     */
    private UserInformResult model;
    private boolean isCompany;

    @Override
    public void initView() {
        String path = getIntent().getStringExtra("MY_ICON_CROP_PATH");
        model = (UserInformResult) getIntent().getSerializableExtra("MYINFO_MODEL");
        isCompany = getIntent().getBooleanExtra("iscompany", false);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameView = new CropFrameView(this);
        layout.addView(frameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        bitmap = decodeBitmap(path);
        // If decoding fails, a toast is shown and the activity finishes before the attacher or the
        // confirm button is set up.
        if (bitmap == null) {
            WepiToastUtil.showShort(this, getString(R.string.common_image_upload_fail));
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        // cropBitmap later reads the ImageView's current image matrix to map the frame back onto
        // the bitmap.
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndUpload();
            }
        });
    }

    private static Bitmap decodeBitmap(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit within 1280, e.g. 4000x3000 needs 4 (giving
        // 1000x750), since 2 still leaves 2000x1500. If the file cannot be read, the reported size
        // is not positive, the loop stops at 1 and the second decode returns null.
        while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 裁出方框内的图片
     */
    private Bitmap cropBitmap() {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted gives no crop.
        if (!imageView.getImageMatrix().invert(inverse)) {
            return null;
        }
        // A copy is taken so offset and mapRect do not change the frame view's shared rect.
        RectF rect = new RectF(frameView.getFrameRect());
        // The frame is in view coordinates, and the image matrix applies inside the padding, so
        // the padding is removed first.
        rect.offset(-imageView.getPaddingLeft(), -imageView.getPaddingTop());
        // Maps the frame into bitmap pixels, e.g. with the image shown at scale 0.5 and offset x
        // 100, a frame left edge of 300 becomes bitmap x (300-100)/0.5 = 400.
        inverse.mapRect(rect);
        // Clamped to the bitmap bounds, so a frame that hangs past the image edge yields a smaller
        // crop that may not be square.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(rect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom));
        // A frame lying wholly outside the image gives no crop.
        if (right <= left || bottom <= top) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        // The longer side is capped at 480 with the aspect ratio kept, e.g. 960x720 is scaled by
        // 0.5 to 480x360.
        int size = Math.max(cropped.getWidth(), cropped.getHeight());
        if (size > MAX_CROP_SIZE) {
            float scale = (float) MAX_CROP_SIZE / size;
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * scale),
                    Math.round(cropped.getHeight() * scale), true);
        }
        return cropped;
    }

    private void cropAndUpload() {
        Bitmap cropped = cropBitmap();
        String fileName = "crop_" + System.currentTimeMillis() + ".jpg";
        // A failed crop and a failed save both end with the generic failure toast, and no request
        // is sent.
        if (cropped == null || !ImageUtils.saveBitmap2Sd(cropped, Config.IMAGE_FLODER, fileName)) {
            WepiToastUtil.showShort(this, getString(R.string.common_image_upload_fail));
            return;
        }
        final File file = new File(Config.IMAGE_FLODER, fileName);
        // The model's user id is used when present and not empty; otherwise the id stored at
        // login.
        final String userId = model != null && !StringUtils.isEmpty(model.userId) ? model.userId
                : getSp().getString(SPConfig.LOG_USER_ID, "");
        // A one-element array lets the background step write the token and onPostExecute read it;
        // it stays null unless the upload returned a FileUploadFileRespModel.
        final String[] token = new String[1];

        asyncMessage(null, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(CropImageUI.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                // 上传图片，取得图片 token
                String to = "2001";
                UploadInfo uploadInfo = new UploadInfo("S" + to, to, getSp().getString(SPConfig.LOG_SESSION_ID, ""),
                        "p", file.getAbsolutePath(), String.valueOf(file.length()), null);
                Request uploadReq = new Request();
                uploadReq.setServiceCode(410001);
                uploadReq.putParam(uploadInfo);
                Response uploadResp = requestMessage(uploadReq);
                // An upload that fails is returned as it is. Because the token is then null,
                // onPostExecute treats the result as a failure even when its result code matches.
                if (uploadResp == null || uploadResp.getResultCode() != Config.WEPI_HTTP_STATUS
                        || !(uploadResp.getResult() instanceof FileUploadFileRespModel)) {
                    return uploadResp;
                }
                token[0] = ((FileUploadFileRespModel) uploadResp.getResult()).getToken();

                // 修改头像或企业 logo
                UserInformUpdateReq updateReq = new UserInformUpdateReq();
                updateReq.userId = userId;
                // For a company, the company id comes from the model, or is null without one, and
                // the token goes in as the company logo; otherwise it becomes the personal logo.
                if (isCompany) {
                    updateReq.companyId = model != null ? model.getCompanyId() : null;
                    updateReq.setCompanyLogo(token[0]);
                } else {
                    updateReq.logo = token[0];
                }
                Request request = new Request();
                request.setServiceCode(350003);
                request.putParam(updateReq);
                return requestMessage(request);
            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response resp = (Response) result;
                // Success needs the update response to match WEPI_HTTP_STATUS and a token from the
                // upload.
                if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS && token[0] != null) {
                    if (!isCompany) {
                        // Only a personal avatar token is cached in preferences under the user id;
                        // a company logo is not.
                        getSp().setStringByUserId(userId, SPConfig.LOG_USER_LOGO, token[0]);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // A null response gives an empty message, so the generic failure text is
                    // shown; otherwise the text for the result code is used if there is one.
                    String msg = resp == null ? "" : getErrorMsg(CropImageUI.this, resp.getResultCode());
                    WepiToastUtil.showShort(CropImageUI.this,
                            StringUtils.isEmpty(msg) ? getString(R.string.common_image_upload_fail) : msg);
                }
            }

            @Override
            public void onError(Exception result) {
                // Any exception from the task shows the generic failure text after closing the
                // progress dialog.
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showShort(CropImageUI.this, getString(R.string.common_image_upload_fail));
            }
        });
    }

    /**
     * 居中的正方形裁剪框，框外半透明遮盖
     */
    private static class CropFrameView extends View {
        /**
         * Paints the four bands around the frame.
         */
        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF frameRect = new RectF();

        CropFrameView(Context context) {
            super(context);
            maskPaint.setColor(0x99000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            // A 2dp border stroke converted to pixels.
            borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        RectF getFrameRect() {
            // A centered square 80% of the shorter side, e.g. a 1080x1920 view gives side 864,
            // left 108 and top 528.
            float size = Math.min(getWidth(), getHeight()) * 0.8f;
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            frameRect.set(left, top, left + size, top + size);
            // The same RectF is returned on every call, so callers that change it must copy it
            // first.
            return frameRect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF rect = getFrameRect();
            // Top and bottom bands span the full width, and left and right strips fill the space
            // between them, leaving the frame uncovered before its border is stroked.
            canvas.drawRect(0, 0, getWidth(), rect.top, maskPaint);
            canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, rect.top, rect.left, rect.bottom, maskPaint);
            canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, maskPaint);
            canvas.drawRect(rect, borderPaint);
        }
    }
}
