/*
 * Shows upload rows for FileMolde items, each with a numbered label, the file name, a status text
 * and a delete icon. getView fills a row from the current list. changStatu rewrites only the
 * status text of a row view already on screen, so progress can change without rebuilding the list.
 * Both paths use setStatu for the text. Delete taps pass the row's position and model to the
 * listener given at construction.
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

import java.util.List;

public class FileUploadAdapter extends BaseAdapter {
    private Context mContext;

    private List<FileMolde> mDataSource;

    private OnItemDelClickListener mListener;

    public FileUploadAdapter(Context mContext, OnItemDelClickListener listener) {
        this.mContext = mContext;
        this.mListener = listener;
    }

    public void changStatu(View view, FileMolde detailModle) {
        // Views that were not built by this adapter carry no ViewHolder tag and are ignored rather
        // than causing a cast failure.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.itemStatuTv.setText(setStatu(detailModle));
        view.setTag(holder);
    }

    public void setDataSource(List<FileMolde> dataSource) {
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
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_fileupload_adapter, null);
            mHolder = new ViewHolder();
            mHolder.itemNameTv = (TextView) convertView.findViewById(R.id.file_name);
            mHolder.itemStatuTv = (TextView) convertView.findViewById(R.id.file_state);
            mHolder.itemDelIv = (ImageView) convertView.findViewById(R.id.file_del);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final FileMolde file = mDataSource.get(position);
        mHolder.itemNameTv.setText(getFileMark(position) + file.getFileName());
        // The status is set on every bind because a reused row still shows the previous item's
        // text.
        mHolder.itemStatuTv.setText(setStatu(file));
        // The listener is replaced on every bind so that a reused row reports its current position
        // and model.
        mHolder.itemDelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemDelClickListener(position, file);
            }
        });
        return convertView;
    }

    public String setStatu(FileMolde model) {
        String mStaut = "";
        // 0: 上传失败, 1: 上传中, 2: 上传完成
        if (model.getStatu() == 0) {
            mStaut = "(重新上传)";
        } else if (1 == model.getStatu()) {
            mStaut = "(" + model.getPercent() + "%" + ")";
        } else if (2 == model.getStatu()) {
            mStaut = "(" + model.getFileSize() + "kb" + ")";
        }
        return mStaut;
    }

    public String getFileMark(int position) {
        String number = StringUtils.numberLowerToUpper(position, mContext);
        String title = mContext.getResources().getString(R.string.mail189_accessories);
        // The label is the first two characters of the string resource, then the number text for
        // the position, then a space.
        return title.substring(0, 2) + number + " ";
    }

    public class ViewHolder {
        private TextView itemNameTv;
        private TextView itemStatuTv;
        private ImageView itemDelIv;
    }

    public interface OnItemDelClickListener {
        void onItemDelClickListener(int position, FileMolde model);
    }
}
