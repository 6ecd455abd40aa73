/*
 * Draws a round avatar: a filled circle whose colour comes from the last character of the mobile
 * string, with up to two trailing characters of the name centred on it in white. The constructor
 * fixes colour and text. setFontSize, setAlpha and setColorFilter change the two paints and
 * request a redraw. draw lays both out inside whatever bounds are set.
 */
package cn.evsario.im.ui.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import cn.mellerex.wepi.mclient.utils.ImageUtils;

/**
 * 本地生成的用户头像：按手机号末位取底色的圆，中间是姓名的后两个字
 */
public class WePiUserHeaderDrawable extends Drawable {

    private final Context mContext;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;

    /**
     * @param mobile   手机号（决定底色）
     * @param userName 姓名（显示后两个字）
     */
    public WePiUserHeaderDrawable(Context context, String mobile, String userName) {
        mContext = context;
        // A null or empty mobile uses 'a', and 'a' - '0' is 49, so it takes the same path as any
        // other non-digit.
        char last = mobile == null || mobile.length() == 0 ? 'a' : mobile.charAt(mobile.length() - 1);
        // 末位不是 '0'-'9' 时差值转成 char 后大于 9，取默认底色
        mBgPaint.setColor(ImageUtils.calcHeaderBgColor((char) (last - '0')));
        String name = userName == null ? "" : userName.trim();
        // Keeps the last two characters, e.g. "张小明" becomes "小明"; one- or two-character names are
        // shown whole, and null becomes empty text.
        mText = name.length() > 2 ? name.substring(name.length() - 2) : name;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // This must come after mContext is assigned, because setFontSize reads the display metrics
        // through it.
        setFontSize(14.0f);
    }

    /**
     * 文字大小，单位sp
     */
    public void setFontSize(float fontSize) {
        // Converts sp to pixels with the user's font scale, e.g. 14sp at density 2 and font scale
        // 1 becomes 28px.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
                mContext.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The radius is half the shorter side, so non-square bounds still give a circle centred in
        // them.
        canvas.drawCircle(cx, cy, Math.min(bounds.width(), bounds.height()) / 2f, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The ascent is negative and the descent positive, so subtracting their average centres
        // the glyphs vertically, e.g. ascent -30 and descent 8 average to -11, which puts the
        // baseline at cy + 11.
        canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBgPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
