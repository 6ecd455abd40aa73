/*
 * Produces avatar bitmaps for contacts and groups: either a decoded image file with a bundled
 * fallback, or a group picture made by drawing a WePiUserHeaderDrawable into a new bitmap. Both
 * methods read the context stored by init, so init must run before either is called.
 */
package cn.evsario.im.ui.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import cn.evsario.im.R;
import cn.evsario.im.storage.GroupSqlManager;

/**
 * 联系人、群组头像
 */
public class ContactLogic {

    /** 本地生成的群组头像边长（dp） */
    private static final int GROUP_PHOTO_SIZE_DP = 48;

    /**
     * Held statically so later calls can reach resources without being handed a context each time.
     */
    private static Context mContext;

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so a static reference never
        // holds an activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * 读取本地头像文件，读不出时用默认头像
     */
    public static Bitmap getPhoto(String path) {
        // decodeFile yields null for a missing or undecodable file, which is what switches to the
        // default picture.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_header_96);
        }
        return bitmap;
    }

    /**
     * 本地生成的群组头像：按群组编号取底色，显示群组名称（没有名称时显示编号）的后两个字
     */
    public static Bitmap getChatroomPhoto(String groupId) {
        String name = GroupSqlManager.getGroupName(groupId);
        // The group id goes in as the mobile argument, so its last character picks the colour; a
        // group with no stored name shows the last two characters of its id.
        WePiUserHeaderDrawable drawable = new WePiUserHeaderDrawable(mContext, groupId, name == null ? groupId : name);
        // Converts dp to pixels with rounding, e.g. density 3.0 gives 48 * 3 + 0.5 = 144.5,
        // truncated to 144; density 1.5 gives 72.
        int size = (int) (GROUP_PHOTO_SIZE_DP * mContext.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }
}
