/*
 * Holds one survey question with its options and parcels it, nested option list included. The
 * options are written with writeList and read back with readArrayList, which rebuilds each element
 * through the option type's own CREATOR.
 */
package cn.mellerex.wepi.mclient.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 调查问题实体类
 *
 */
public class SurveyQuestionModel extends BaseModel implements Parcelable {
    public String id;
    public int orderNum; // 顺序号
    public String title; // 调查问题标题

    public int type; // 类型 1 单选题， 2 多选题， 3 文本框

    /**
     * Created up front so the constructor can append into it; the caller's list is not kept, so
     * later changes to it do not reach this object.
     */
    public List<SurveyOptionModel> options = new ArrayList<SurveyOptionModel>(); // 调查选项

    public SurveyQuestionModel(String id, int orderNum, String title, int type, List<SurveyOptionModel> options) {
        this.id = id;
        this.orderNum = orderNum;
        this.title = title;
        this.type = type;
        // A null options argument throws NullPointerException here.
        this.options.addAll(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(orderNum);
        dest.writeString(title);

        dest.writeInt(type);
        // Each option is written together with its class name, so reading needs a class loader
        // that can find the option class.
        dest.writeList(options);
    }

    public static final Parcelable.Creator<SurveyQuestionModel> CREATOR = new Parcelable.Creator<SurveyQuestionModel>() {
        public SurveyQuestionModel createFromParcel(Parcel source) {
            String id = source.readString();
            int orderNum = source.readInt();
            String title = source.readString();

            int type = source.readInt();

            // The option class's loader is passed so that each element can be resolved back to
            // SurveyOptionModel.
            List<SurveyOptionModel> options = source.readArrayList(SurveyOptionModel.class.getClassLoader());
            return new SurveyQuestionModel(id, orderNum, title, type, options);
        }

        public SurveyQuestionModel[] newArray(int size) {
            return new SurveyQuestionModel[size];
        }
    };

}
