/*
 * Builds a vertical detail view from a DetailValueInfo. An optional title comes first, then one
 * grouped block of rows. createRows turns typed items into rows, gathers loose images into one
 * picture box and then appends rows from the older title/content lists. createItemRow chooses a
 * widget by parameter type and attaches the action click, while createMapRow and titled are
 * helpers it shares. If there is no data or no row, the group block is left out.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.mclient.si.activity.MapViewActivity;
import cn.mellerex.wepi.mclient.si.view.widget.ESPictureBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESTextViewBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESView;
import cn.mellerex.wepi.mclient.si.view.widget.ESViewGroupLayout;
import cn.mellerex.wepi.mclient.si.view.widget.audio.ESAudioShowBox;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.protocol.base.AudioInfo;
import cn.mellerex.wepi.si.protocol.base.DetailItemInfo;
import cn.mellerex.wepi.si.protocol.base.DetailValueInfo;
import cn.mellerex.wepi.si.protocol.base.ImgInfo;
import cn.mellerex.wepi.si.protocol.base.ListValueInfo;
import cn.mellerex.wepi.si.protocol.base.MapInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * wepi 详情响应的显示。标准详情每项按参数类型显示为文字行、地址行、图片、音频、多行内容或列表；
 * 带 action 的项可点击，回调 onEsClick(行, -1, DetailItemInfo)。
 * ifGroup 为 true 时本控件自成一组，显示分组背景。
 */
public class ResultDetailView extends LinearLayout {

	/**
	 * Given to array, contact and list rows and used for action clicks. It may be null, and the
	 * action click checks for that.
	 */
	private ESView.ESClickListener clickListener;

	public ResultDetailView(Context context, DetailValueInfo detailValueInfo, boolean ifGroup,
			ESView.ESClickListener clickListener) {
		super(context);
		this.clickListener = clickListener;
		setOrientation(VERTICAL);
		// Null data gives an empty vertical layout instead of an exception.
		if (detailValueInfo == null) {
			return;
		}

		if (!StringUtils.isEmpty(detailValueInfo.getTitle())) {
			TextView title = new TextView(context);
			title.setText(detailValueInfo.getTitle());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Converts 8 dp to pixels for the current screen density.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					getResources().getDisplayMetrics());
			title.setPadding(padding, padding, padding, padding);
			addView(title);
		}

		List<View> rows = createRows(context, detailValueInfo);
		// With no rows only the title, if any, is shown, and no group is added.
		if (rows.isEmpty()) {
			return;
		}
		ESViewGroupLayout group = new ESViewGroupLayout(context);
		group.addView(rows);
		if (!ifGroup) {
			// ESViewGroupLayout is told not to show its group background unless ifGroup is true.
			group.showGroupBackground(false);
		}
		addView(group, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private List<View> createRows(Context context, DetailValueInfo detailValueInfo) {
		List<View> rows = new ArrayList<View>();
		// Items are of mixed types, so each is checked with instanceof. Items of any other type
		// are skipped.
		List<?> items = detailValueInfo.getItems();
		List<ImgInfo> images = new ArrayList<ImgInfo>();
		if (items != null) {
			for (Object item : items) {
				if (item instanceof DetailItemInfo) {
					rows.add(createItemRow(context, (DetailItemInfo) item));
				} else if (item instanceof MapInfo) {
					rows.add(createMapRow(context, null, (MapInfo) item));
				} else if (item instanceof ImgInfo) {
					// Loose images are only collected here, so they are shown together after all
					// text and map rows, whatever their position in the list.
					images.add((ImgInfo) item);
				}
			}
		}
		// 图片详情的全部图片放在一个图片框中
		if (!images.isEmpty()) {
			rows.add(new ESPictureBox(context, images.toArray(new ImgInfo[images.size()])));
		}

		// 旧格式：itemTitles 与 itemContents 一一对应
		List<String> titles = detailValueInfo.getItemTitles();
		List<String> contents = detailValueInfo.getItemContents();
		if (titles != null && contents != null) {
			// Only complete pairs are used. Example: 3 titles and 2 contents give at most 2 rows.
			int count = Math.min(titles.size(), contents.size());
			for (int i = 0; i < count; i++) {
				// A pair is skipped only when both title and content are empty.
				if (StringUtils.isEmpty(titles.get(i)) && StringUtils.isEmpty(contents.get(i))) {
					continue;
				}
				rows.add(new ESTextViewBox(context, titles.get(i), contents.get(i)));
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private View createItemRow(Context context, final DetailItemInfo item) {
		View row;
		switch (item.getParamType()) {
		case Map:
			// Assumes the parameter is a MapInfo array. An empty array falls back to a plain
			// title/content row.
			MapInfo[] maps = (MapInfo[]) item.getParam();
			if (maps.length == 0) {
				row = new ESTextViewBox(context, item.getTitle(), item.getContent());
			} else {
				LinearLayout column = new LinearLayout(context);
				column.setOrientation(VERTICAL);
				for (MapInfo map : maps) {
					// Every address row of this item repeats the item title.
					column.addView(createMapRow(context, item.getTitle(), map));
				}
				row = column;
			}
			break;
		case Img:
			row = titled(context, item.getTitle(), new ESPictureBox(context, (ImgInfo[]) item.getParam()));
			break;
		case Audio:
			row = titled(context, item.getTitle(), new ESAudioShowBox(context, (AudioInfo[]) item.getParam()));
			break;
		// Array and contact items return early with their own click handling, so the action
		// listener below is never attached to them.
		case Array:
		case Contact:
			ResultDetailItemArrayView arrayView = new ResultDetailItemArrayView(context, item);
			arrayView.setEsClickListener(clickListener);
			return arrayView;
		case List:
			ResultListView listView = new ResultListView(context, false);
			// The parameter is assumed to be a list of ListValueInfo. The cast is unchecked, so a
			// list of another type would fail later, when the elements are used.
			listView.setDataList((List<ListValueInfo>) item.getParam());
			listView.setItemClickListener(clickListener);
			row = titled(context, item.getTitle(), listView);
			break;
		default:
			row = new ESTextViewBox(context, item.getTitle(), item.getContent());
			break;
		}

		// Only items with a non-empty action become clickable. The position is -1 because detail
		// rows have no list index.
		if (!StringUtils.isEmpty(item.getAction())) {
			final View clickRow = row;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onEsClick(clickRow, -1, item);
					}
				}
			});
		}
		return row;
	}

	/**
	 * 地址行：点击打开地图查看位置
	 */
	private View createMapRow(final Context context, String title, final MapInfo map) {
		ESTextViewBox row = new ESTextViewBox(context, title, map.getAddress());
		// Shows the row icon to mark the address as tappable.
		row.setIconVisiable(true);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapViewActivity.class);
				// A null or non-numeric coordinate becomes 0.0, so the map opens at 0,0 rather
				// than failing.
				intent.putExtra("latitude", toDouble(map.getLatitude()));
				intent.putExtra("longitude", toDouble(map.getLongitude()));
				intent.putExtra("locationInfo", map.getAddress());
				context.startActivity(intent);
			}
		});
		return row;
	}

	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 有标题时在内容上方加一行标题
	 */
	private View titled(Context context, String title, View content) {
		// An empty title returns the content itself, without a wrapping layout.
		if (StringUtils.isEmpty(title)) {
			return content;
		}
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		// The title is drawn as a text row with empty content above the wrapped view.
		column.addView(new ESTextViewBox(context, title, ""));
		column.addView(content);
		return column;
	}
}
