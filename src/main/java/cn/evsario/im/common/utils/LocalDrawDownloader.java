package cn.evsario.im.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.evsario.im.ui.contact.ContactLogic;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import im.yixin.sdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalDrawDownloader extends BaseImageDownloader {

    public LocalDrawDownloader(Context context) {
        super(context);
    }

    public LocalDrawDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        Uri uri = Uri.parse(imageUri);
        InputStream imageStream = null;
        if (!StringUtil.isBlank(imageUri) && imageUri.startsWith("wp://")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // wp://g/<groupId>：本地生成的群组头像
            if ("g".equals(uri.getHost())) {
                String groupId = imageUri.substring(imageUri.lastIndexOf("/") + 1);
                Bitmap bmp = ContactLogic.getChatroomPhoto(groupId);

                // PNG is lossless, so the quality of 100 is ignored, and the whole encoded bitmap
                // is held in memory.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns the
                // bytes written.
                baos.close();
                imageStream = new ByteArrayInputStream(baos.toByteArray());
            } else {
                imageStream = super.getStreamFromOtherSource(imageUri, extra);
            }
        } else {
            imageStream = super.getStreamFromOtherSource(imageUri, extra);
        }
        return imageStream;
    }
}
