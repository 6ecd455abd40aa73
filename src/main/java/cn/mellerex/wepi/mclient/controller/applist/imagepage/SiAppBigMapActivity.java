package cn.mellerex.wepi.mclient.controller.applist.imagepage;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.util.List;

/**
 * 应用截图大图：左右滑动浏览，点击图片关闭。
 * Intent 参数：appmapurl 截图地址列表，appNo 应用编号，position 先显示的截图序号。
 */
public class SiAppBigMapActivity extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    public void initView() {
        showActionBar(false);
        List<String> urls = (List<String>) getIntent().getSerializableExtra("appmapurl");
        // With no screenshots the activity closes instead of showing an empty black screen.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        String appNo = getIntent().getStringExtra("appNo");
        // An out-of-range position is clamped by setCurrentScreen to the nearest screen.
        int position = getIntent().getIntExtra("position", 0);

        Workspace workspace = new Workspace(this);
        workspace.setBackgroundColor(Color.BLACK);
        for (String url : urls) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setClickable(true);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageCacheUtil.loadImage(image, R.drawable.pic_default, ImageAdapter.fullImageUrl(appNo, url));
            workspace.addView(image);
        }
        setContentView(workspace);
        // Called after the children are added, because clamping depends on the child count. Width
        // is still 0 before layout, so onLayout scrolls to this screen once the view is sized.
        workspace.setCurrentScreen(position);
    }
}
