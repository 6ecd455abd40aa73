/*
 * Holds one option of a survey question and moves it between Android components as a Parcelable.
 * writeToParcel emits the six fields in a fixed order, and CREATOR reads them back in that same
 * order through the full constructor, so both sides must change together.
 */
package cn.mellerex.wepi.mclient.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 调查项实体类
 *
 */
public class SurveyOptionModel extends BaseModel implements Parcelable {
    public String id; // 调查项id，调查问题可有多个调查项
    public int orderNum; // 顺序号
    public String title; // 调查项标题

    /**
     * Values other than 0 or 1 are not interpreted here and pass through parceling unchanged.
     */
    public int selected; // 是否选中, val=0 表示未选中，val=1 表示已选中
    public String content; // 答案，如果是单选或多选时，这个标识选中的那个选项。
    // 如果是选择答案是文本框填空时，这个表示用户的内容

    public int type; // 类型

    public SurveyOptionModel(String id, int orderNum, String title,
                             int selected, String content, int type) {
        this.id = id;
        this.orderNum = orderNum;
        this.title = title;
        this.selected = selected;
        this.content = content;
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, orderNum, title, selected, content, type, and createFromParcel reads
        // in exactly this order; swapping two writes of the same kind would silently swap the
        // values rather than fail.
        dest.writeString(this.id);
        dest.writeInt(this.orderNum);
        dest.writeString(this.title);

        dest.writeInt(this.selected);
        dest.writeString(this.content);
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<SurveyOptionModel> CREATOR = new Parcelable.Creator<SurveyOptionModel>() {
        public SurveyOptionModel createFromParcel(Parcel source) {
            String id = source.readString();
            int orderNum = source.readInt();
            String title = source.readString();

            int selected = source.readInt();
            String content = source.readString();
            int type = source.readInt();

            return new SurveyOptionModel(id, orderNum, title, selected, content, type);
        }

        // Used by Parcel when it reads arrays of options; every slot starts as null.
        public SurveyOptionModel[] newArray(int size) {
            return new SurveyOptionModel[size];
        }
    };

}
