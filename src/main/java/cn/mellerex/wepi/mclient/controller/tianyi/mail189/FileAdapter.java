/*
 * Builds list rows for local files, each showing a numbered label, the file name and a delete
 * icon. setDataSource supplies the list and getView builds or reuses a row and fills it in.
 * Tapping the delete icon passes the row's position and File to the listener given at
 * construction; the adapter itself removes nothing.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter {
    private Context mContext;

    private List<File> mDataSource;

    private OnItemDelClickListener mListener;

    public FileAdapter(Context mContext, OnItemDelClickListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    public void setDataSource(List<File> dataSource) {
        this.mDataSource = dataSource;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before setDataSource is called.
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        if (convertView == null) {
            // Each row view is inflated once and then reused, and the holder kept in its tag saves
            // repeated findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_fileupload_adapter, null);
            mHolder = new ViewHolder();
            mHolder.itemNameTv = (TextView) convertView.findViewById(R.id.file_name);
            mHolder.itemStatuTv = (TextView) convertView.findViewById(R.id.file_state);
            mHolder.itemDelIv = (ImageView) convertView.findViewById(R.id.file_del);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // This adapter never shows a status, so the field is hidden again on every bind, including
        // reused rows.
        mHolder.itemStatuTv.setVisibility(View.GONE);
        final File file = mDataSource.get(position);
        mHolder.itemNameTv.setText(getFileMark(position) + file.getName());
        // The listener is replaced on every bind so that a reused row reports its current position
        // and file.
        mHolder.itemDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemDelClickListener(position, file);
            }
        });
        return convertView;
    }

    public String getFileMark(int position) {
        String number = StringUtils.numberLowerToUpper(position, mContext);
        String title = mContext.getResources().getString(R.string.mail189_accessories);
        // The label is the first two characters of the string resource, then the number text for
        // the position, then a space; a resource shorter than two characters throws here.
        return title.substring(0, 2) + number + " ";
    }

    public class ViewHolder {
        private TextView itemNameTv;
        private TextView itemStatuTv;
        private ImageView itemDelIv;
    }

    public interface OnItemDelClickListener {
        void onItemDelClickListener(int position, File model);
    }
}
