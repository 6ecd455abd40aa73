package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.widget.BaseAdapter;

/**
 * 选人控件中列表的适配器基类
 */
public abstract class CustomAdapter extends BaseAdapter {
}
