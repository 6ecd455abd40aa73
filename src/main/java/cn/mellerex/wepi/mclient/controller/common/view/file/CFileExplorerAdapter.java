/*
 * Feeds a ListView with the entries of one directory and keeps each file row's check mark in step
 * with the selection list shared through CFileExplorerMenuActivity.getSelFile(). Directory rows
 * hide the check mark. File rows show it checked when the shared list already holds the file.
 * check() toggles a row: deselecting always succeeds, while selecting first has to pass the count
 * and size limits given to the constructor, and shows a toast when it fails.
 */
package cn.mellerex.wepi.mclient.controller.common.view.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.utils.FileUtils;

import java.io.File;
import java.util.List;

public class CFileExplorerAdapter extends BaseAdapter{
	private File[] files = new File[0];
	private Context context;
	private int fileMaxSize;
	private int fileMaxCount;
	
	public CFileExplorerAdapter(Context context,int fileMaxSize,int fileMaxCount){
		this.context = context;
		this.fileMaxSize = fileMaxSize;
		this.fileMaxCount = fileMaxCount;
	}
	
	/**
	 * 选中
	 * @param view
	 * @param file
	 */
	public void check(View view, File file) {
		// Only rows built by getView carry a Holder tag; any other view is ignored and the
		// selection stays unchanged.
		if(view!=null&&view.getTag() instanceof Holder){
			Holder holder = (Holder)view.getTag();
			//已选文件列表
			List<File> list = CFileExplorerMenuActivity.getSelFile();

			// File.equals compares abstract paths, so the same file reached by a different path
			// string counts as a different entry.
			if(list.contains(file)){
				//取消选择
				holder.checkButton.setBackgroundResource(R.drawable.checkbox_setting_default);
				list.remove(file);
			}else{
				//选择
				if(!checkFile(file)){
					// A rejected file leaves both the check mark and the list unchanged.
					return;
				}
				holder.checkButton.setBackgroundResource(R.drawable.checkbox_setting_focused);
				list.add(file);
			}
			view.setTag(holder);
		}
	}
	
	//已经选择文件
	public boolean isFileSelect(File currFile){
		List<File> list = CFileExplorerMenuActivity.getSelFile();
		boolean isSelect = false;
		for (int i = 0; i < list.size(); i++) {
			File selFile = list.get(i);
			// Equal paths already imply equal names, so in effect the path comparison decides.
			boolean equals_path_equals_name = currFile.getPath().equals(selFile.getPath()) && currFile.getName().equals(selFile.getName());
			if(equals_path_equals_name){
				isSelect = true;
				break;
			}
		}
		return isSelect;
	}
	
	public void setData(File[] files){
		// Null, as returned by listFiles for an unreadable directory, becomes an empty list rather
		// than a null array that getCount would fail on.
		this.files = files == null ? new File[0]:files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int index) {
		return files[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		Holder mHolder;
		// Reused rows keep their Holder in the tag, so views are looked up only when a row is
		// first inflated.
		if(convertView == null){
			mHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.common_file_explorer_adapter, null);
			mHolder.textView = (TextView)convertView.findViewById(R.id.common_file_explorer_filename);
			mHolder.imageView = (ImageView)convertView.findViewById(R.id.common_file_explorer_icon);
			mHolder.checkButton = (TextView)convertView.findViewById(R.id.common_file_explorer_check);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder)convertView.getTag();
		}
		
		File file = (File)getItem(index);
		mHolder.textView.setText(file.getName());
		// Anything that is not a regular file is drawn as a folder with no check mark, so only
		// regular files can be selected.
		if(!file.isFile()){
			mHolder.imageView.setBackgroundResource(R.drawable.icon_folder);
			mHolder.checkButton.setVisibility(View.GONE);
		}else{
			mHolder.imageView.setBackgroundResource(R.drawable.icon_files);
			if(FileUtils.getFileSize(file) > 0){
				mHolder.textView.setText(file.getName());
			}
			// A recycled row may still show an earlier file's check state, so the mark is set
			// explicitly in both branches.
			if(isFileSelect(file)){
				mHolder.checkButton.setBackgroundResource(R.drawable.checkbox_setting_focused);
			}else{
				mHolder.checkButton.setBackgroundResource(R.drawable.checkbox_setting_default);
			}
			mHolder.checkButton.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * 检查文件能否被选择（个数和大小限制）
	 * @param file
	 * @return
	 */
	private boolean checkFile(File file){
		boolean ok = false;
		List<File> list = CFileExplorerMenuActivity.getSelFile();
		// The count is checked first. Example: with fileMaxCount 5 and 5 files already chosen, a
		// sixth file is rejected before its size is read.
		if(list.size() >= fileMaxCount){
			WepiToastUtil.showShort(context, "最多只能选择" + fileMaxCount + "个文件");
		}else if (FileUtils.getFileSize(file) > fileMaxSize){
			WepiToastUtil.showShort(context, "文件超过"+fileMaxSize+"KB");
		}else{
			ok = true;
		}
		return ok;
	}
	
	private class Holder{
		private TextView textView;//文件名
		private ImageView imageView;//图标
		private TextView checkButton;//选择图标
	}
}
