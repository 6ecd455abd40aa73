/*
 * Shows a labelled drop-down form field built from a ControlInfo: a title view and an ESDropList
 * sit side by side. The list is filled first from the inline key/value data and then, when a
 * dataSrc is set, from a dictionary request sent through the SiMainActivity. The config string
 * decides whether a selection change runs the page's function action. Each selection change, and
 * each Observer update, asks the activity to lay out the extend controls whose filter values
 * contain the current value. When the list's null-click listener fires, the data is fetched again,
 * throttled against quick repeated clicks.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.api.SIApi;
import cn.mellerex.wepi.mclient.si.entity.NormalSpinerItemData;
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.parser.info.ControlInfo;
import cn.mellerex.wepi.si.parser.info.ESExtendItem;
import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.BaseRequestInfo;
import cn.mellerex.wepi.si.protocol.base.DictInfo;
import cn.mellerex.wepi.si.protocol.dict.request.DictRequest;
import cn.mellerex.wepi.si.protocol.dict.response.DictResponse;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;

import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class ESDropListBox extends LinearLayout implements ESBaseInterface, ESDropList.ESDropListListener, Observer {

    private ESTextView esTvTitle;
    private ESDropList esDropList;
    private Config config;
    private SiMainActivity caller;
    /**
     * Only consumed when autoRun is on; while autoRun is off it stays true.
     */
    private boolean isFirstChanged = true;//初始化需要忽略第一次自动查询

    /**
     * Time in ms of the last accepted refetch click; starting at 0 means the first click never
     * counts as quick.
     */
    private long lastClickTime = 0;

    public ESDropListBox(Context context, ControlInfo controlInfo) {
          super(context);
          caller = (SiMainActivity) context;
          // The tag is set before init, while esDropList is still null, so at first only this view
          // carries the ControlInfo; getRealExtendControlNameArray reads it from here.
          setTag(controlInfo);
          init(context, controlInfo);
    }

    public ESDropListBox(Context context, ControlInfo controlInfo, List<? extends NormalSpinerItemData> keyValueList) {
          super(context);
          caller = (SiMainActivity) context;
          setTag(controlInfo);
          init(context, controlInfo);
          // Replaces whatever parseData put in the list from inline data; a later dict response
          // may replace it again.
          setDataList(keyValueList);
    }

    /**
     * 判断快速连续点击
     * @return 快速点击返回true,正常点击返回false
     */
    private boolean isQuickClick() {
        // Quick means fewer than TIME_QUICK_CLICK ms since the last accepted click; rejected
        // clicks do not update lastClickTime, so repeated tapping cannot keep extending the
        // window.
        return System.currentTimeMillis() - lastClickTime < cn.mellerex.wepi.mclient.constant.Config.TIME_QUICK_CLICK;
    }

    @Override
    public void init(Context context, final ControlInfo controlInfo) {
          int pading = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_6));
          this.setPadding(pading, 0, pading, 0);

          //title
          esTvTitle = new ESTextView(context);
          //dropList
          esDropList = new ESDropList(context);
          //注册监听
          esDropList.setDropListListener(this);

          // Config must be parsed before parseData fills the list, since onSelectedItemChanged
          // reads config.autoRun.
          parseConfig(controlInfo.getConfig());

          parseData(controlInfo.getData());

          // Title height is 40 scaled by HEIGHT_SCALE and rounded, e.g. a scale of 1.5 gives 60.
          int height = Math.round(40 * ESViewManager.HEIGHT_SCALE);
          this.esTvTitle.setHeight(height);
          // No orientation is set, so the layout is horizontal; with both children MATCH_PARENT
          // the negative leftover width is split by weight, leaving the title about 22% and the
          // list about 78% (on 1000 px, 220 and 780).
          LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.78f);
          LinearLayout.LayoutParams paramDropList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.22f);
          this.esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.si_item_gray));
          this.esTvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
          this.esTvTitle
                    .setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));

          addView(esTvTitle, param);
          addView(esDropList, paramDropList);

          LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
          setLayoutParams(p);
          setGravity(Gravity.CENTER_VERTICAL);

          // Runs after the layout is built; with no dataSrc nothing is requested and the inline
          // data stays.
          getDataListAync(controlInfo);

        // Each time this listener fires the data is requested again, unless the previous accepted
        // click was too recent; the too-fast toast is shown only when DEBUG is on.
        esDropList.setDropListNullClickListener(new ESDropList.OnDropListNullClickListener() {

            @Override
            public void onClick() {
                if (ESDropListBox.this.isQuickClick()) {
                    if (cn.mellerex.wepi.mclient.constant.Config.DEBUG) {
                        WepiToastUtil.showShort(caller, "亲，您点得太快了哦");
                    }
                } else {
                    lastClickTime = System.currentTimeMillis();
                    getDataListAync(controlInfo);
                }
            }
        });
    }


    public void setDataList(List<? extends NormalSpinerItemData> keyValueList) {
    	if (esDropList != null) {
            esDropList.setDataList(keyValueList);
		}
    }

    /**
     * Forwards the tag to the inner list once it exists, so after construction both views carry
     * the same ControlInfo on later calls.
     */
    @Override
    public void setTag(Object obj) {
          super.setTag(obj);
          if (esDropList != null) {
              esDropList.setTag(obj);
        }
    }

    public void setTitle(String title) {
          if (esTvTitle != null) {
              esTvTitle.setText(title);
        }
    }

    public void setHint(String hint) {
    	if (esDropList != null) {
    		esDropList.setHint(hint);
    	}
    }

    @Override
    public String getValue() {
          return esDropList.getValue();
    }

    @Override
    public void parseConfig(String strConfig) {
          // Format is name:value pairs separated by ';', e.g. "readOnly:false;autoRun:true" gives
          // readOnly false and autoRun true. Each call starts from the defaults, so omitted keys
          // fall back to readOnly true, autoRun false and tips null.
          config = new Config();
          if (strConfig == null || "".equals(strConfig.trim())) {
              return;
        }
          String[] atts = strConfig.split("\\;");
          if (atts.length == 0) {
              return;
        }

          for (String s : atts) {
              String[] nameValue = s.split("\\:");
              // Pairs that do not split into exactly two parts are skipped, e.g. "tips:a:b".
              // Values are not trimmed, so "autoRun: true" leaves autoRun false.
              if (nameValue.length == 2) {
                  if ("readOnly".equals(nameValue[0].trim())) {
                      config.readOnly = "true".equalsIgnoreCase(nameValue[1]);
                  } else if ("tips".equals(nameValue[0].trim())) {
                      config.tips = nameValue[1];
                  } else if ("autoRun".equals(nameValue[0].trim())) {
                      config.autoRun = "true".equalsIgnoreCase(nameValue[1]);
                  }
              }
        }
    }

    @Override
    public boolean isReady() {
          return true;
    }

    @SuppressWarnings({ "static-access" })
    private void getDataListAync(final ControlInfo controlInfo) {
        // 根据dataSrc填充dropList,向服务器获取数据
          String dataSrc = controlInfo.getDataSrc();
        if (dataSrc != null && !"".equals(dataSrc)) {
              BaseRequestInfo baseRequestInfo;
              // The dataSrc is parsed into a request whose content is cast to DictRequest, stamped
              // with the caller's appId, userId and seqId, and serialized to JSON before the
              // background task starts.
              baseRequestInfo = cn.mellerex.wepi.si.protocol.Protocol.parserUrl(controlInfo.getDataSrc());

              DictRequest dictRequest = (DictRequest)baseRequestInfo.getContent();

              final BaseInfo baseInfo = caller.getRequestBaseInfo();
              dictRequest.getDictRequestInfo().setAppId(baseInfo.getAppId());
              dictRequest.getDictRequestInfo().setUserId(baseInfo.getUserId());
              dictRequest.getDictRequestInfo().setSeqId(baseInfo.getSeqId());
              final String requestData = baseRequestInfo.getJson();

            // The background step returns what SIApi.request gives; onPostExecute expects a
            // two-element array of status and payload and ignores any other shape, and onError
            // drops errors silently.
            caller.asyncMessage(null, new AsyncTask.TaskCallback() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    int status = 0;
                    Object[] objs = (Object[]) result;
                    if (objs != null && objs.length == 2) {
                        if (objs[0] != null) {
                            status = (Integer) objs[0];
                        }
                        // On the success status the payload is parsed and loaded by
                        // HandleRunnable, posted 100 ms later on a new Handler.
                        if (status == cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS) {
                            HandleRunnable updateRunner = new HandleRunnable((String) objs[1]);
                            Handler handler = new Handler();
                            handler.postDelayed(updateRunner, 100);
                        } else {
                            // Code 300201 is matched against the payload rather than the status;
                            // any other failure shows the message for the status, which stays 0
                            // when the array holds no status.
                            if ("300201".equals(objs[1])) {
                                WepiToastUtil.showLong(caller, caller.getErrorMsg(caller, 300201));
                            } else {
                                WepiToastUtil.showLong(caller, caller.getErrorMsg(caller, status));
                            }
                        }
                    }
                }

                @Override
                public Object doInBackground(Object... params) {
                    SIApi api = new SIApi();
                    return api.request(baseInfo.getAppId(), requestData);
                }
                @Override
                public void onError(Exception result) {
                }
            });
        }
    }

    /**
     * Only an ArrayList of maps with "key" and "value" entries is used; a missing entry throws
     * before setDataList, so one bad element discards the whole inline list.
     */
    private void parseData(Object data) {
          if (data == null) {
              return;
        }
          if (data instanceof ArrayList) {
              try {
                  List<NormalSpinerItemData> list = new ArrayList<NormalSpinerItemData>();
                  @SuppressWarnings("unchecked")
                  List<StringMap> objList = (ArrayList<StringMap>) data;
                  for (int i = 0; i < objList.size(); i++) {
                      StringMap obj = objList.get(i);
                      NormalSpinerItemData itemData = new NormalSpinerItemData(obj.get("key").toString(), obj.get("value")
                                .toString());
                      list.add(itemData);
                }
                  esDropList.setDataList(list);
              } catch (Exception e) {

                  e.printStackTrace();

            }
        }
    }

    @Override
    public void onSelectedItemChanged(int pos, NormalSpinerItemData data) {
        // Layout of the extend controls runs on every change, including the ignored first one, and
        // receives null when the control has no extend controls.
        caller.layoutAllViews(getRealExtendControlNameArray());
        // With autoRun on, the first change is swallowed once and every later change runs the
        // function action.
        if (this.config.autoRun) {
            if (isFirstChanged) {//忽略初始化触发事件
                isFirstChanged = false;
                return;
            }

            caller.doFunctionAction();
        }
    }

    /**
     * 是否自动执行功能
     */
    public void autoRun() {
        // Unlike onSelectedItemChanged, this ignores isFirstChanged and runs the action whenever
        // autoRun is on.
        if (this.config.autoRun) {
            caller.doFunctionAction();
        }
    }

    /**
     * Returns null when the ControlInfo has no extend controls; otherwise the items whose filter
     * values contain the current value, possibly an empty list. E.g. value "2" with filters
     * ["1","2"] and ["3"] keeps only the first item.
     */
    private List<ESExtendItem> getRealExtendControlNameArray() {
        ControlInfo ctlInfo = (ControlInfo) this.getTag();
        String currValue;
        List<ESExtendItem> resultArray;

        if (ctlInfo == null || ctlInfo.getExtendControlArray() == null
                || ctlInfo.getExtendControlArray().size() == 0) {
            resultArray = null;
        } else {
            currValue = getValue();
            resultArray = new ArrayList<ESExtendItem>();
            List<ESExtendItem> allItemArray = ctlInfo.getExtendControlArray();
            for (ESExtendItem item : allItemArray) {
                List<String> filterValues = item.getFilterValues();
                if (filterValues != null && filterValues.contains(currValue)) {
                    resultArray.add(item);
                }
            }
        }
        return resultArray;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Unlike a selection change, nothing is laid out when the result is null or empty.
        List<ESExtendItem> itemList = getRealExtendControlNameArray();
        if (itemList != null && itemList.size() > 0) {
            caller.layoutAllViews(itemList);
        }
    }

    class Config {
          boolean readOnly;
          String tips;
          boolean autoRun;

          public Config() {
              // readOnly defaults to true and autoRun to false when the config string omits them.
              this.readOnly = true;
              this.autoRun = false;
          }
    }

    private class HandleRunnable implements Runnable {
          private String response;

          public HandleRunnable(String response) {
              this.response = response;
          }

          @Override
          public void run() {
                // Only a Dict response replaces the list; other actions and a null data list leave
                // the current items in place.
                BaseInfo baseInfo = cn.mellerex.wepi.si.protocol.Protocol.parserResponse(response);

            if (baseInfo != null) {
                  ProtocolType pt = ProtocolType.fromContent(baseInfo.getAction());
                  switch (pt) {
                  case Dict:
                DictResponse dictResponse = (DictResponse) baseInfo;
                      List<DictInfo> dictList = dictResponse.getData();
                      if (dictList != null) {
                          List<NormalSpinerItemData> itemDataList = new ArrayList<NormalSpinerItemData>();
                          for (DictInfo dict : dictList) {
                              NormalSpinerItemData data = new NormalSpinerItemData(dict.getKey(), dict.getValue());
                              itemDataList.add(data);
                        }
                          esDropList.setDataList(itemDataList);
                    }
                default:
                    break;
                }
            }
        }
    }
}
