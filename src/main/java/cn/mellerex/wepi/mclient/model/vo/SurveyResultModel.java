/*
 * Collects a user's answers to one survey into a request payload and parcels them. Answers are
 * kept in a HashSet, so duplicates, as judged by the answer type's equals and hashCode, collapse
 * into one. Parceling flattens the set to an array, and the reader rebuilds the set from that
 * array through the list constructor.
 */
package cn.mellerex.wepi.mclient.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 向服务端发起提交调查答案请求参数实体类
 *
 */
public class SurveyResultModel extends BaseModel implements Parcelable {
    public String userId; // 电话号码

    public String id; // 当前调查id

    /**
     * A HashSet has no fixed iteration order, so answers can be written and printed in a different
     * order from the one they were added in.
     */
    public Set<SurveyAnswerModel> results = new HashSet<SurveyAnswerModel>(); // 所有选择调查项

    public SurveyResultModel() {

    }

    public SurveyResultModel(String userId, String id, List<SurveyAnswerModel> answers) {
        this.userId = userId;
        this.id = id;
        // A null answers list throws NullPointerException here.
        results.addAll(answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.id);

        // Each element is written with its class name, so the answer type itself must be writable
        // by Parcel.
        dest.writeArray(this.results.toArray());
    }

    public static final Parcelable.Creator<SurveyResultModel> CREATOR = new Parcelable.Creator<SurveyResultModel>() {
        public SurveyResultModel createFromParcel(Parcel source) {
            String userId = source.readString();
            String id = source.readString();

            // This class's loader is used to resolve the class of the answer elements while
            // reading.
            Object[] data = source.readArray(SurveyResultModel.class.getClassLoader());
            // Arrays.asList wraps the array without copying it, and the constructor then adds its
            // elements to a fresh set.
            List temps = Arrays.asList(data);
            return new SurveyResultModel(userId, id, temps);
        }

        public SurveyResultModel[] newArray(int size) {
            return new SurveyResultModel[size];
        }
    };

    @Override
    public String toString() {
        return "SurveyResultModel{" +
                "userId='" + userId + '\'' +
                ", id='" + id + '\'' +
                ", results=" + results +
                '}';
    }
}
