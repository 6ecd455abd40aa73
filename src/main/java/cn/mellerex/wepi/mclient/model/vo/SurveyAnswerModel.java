/*
 * Represents one chosen option for a survey question and can travel in a Parcel. Two answers are
 * equal when both question id and option id match. optionContent is ignored by equals and
 * hashCode, so a hash set holds at most one answer per question and option pair.
 */
package cn.mellerex.wepi.mclient.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 问卷答案实体类
 */
public class SurveyAnswerModel extends BaseModel implements Parcelable {
	/**
	 * 问题Id
	 */
	public String quId;

	/**
	 * 答案ID
	 */
	public String optionId;
	/**
	 * 选项内容
	 */
	public String optionContent;

	public SurveyAnswerModel() {
	}

	public SurveyAnswerModel(String quId, String optionId, String optionContent) {
		this.quId = quId;
		this.optionId = optionId;
		this.optionContent = optionContent;
	}

	@Override
	public boolean equals(final Object o) {
		if(this == o){
			return true;
		}

		if(o == null || getClass() != o.getClass()){
			return false;
		}

		SurveyAnswerModel that = (SurveyAnswerModel) o;

		// Both ids on this object must be non-null, or this throws; nulls on the other object just
		// compare unequal.
		return optionId.equals(that.optionId) && quId.equals(that.quId);
	}

	@Override
	public int hashCode() {
		// Combines the same two ids as equals with the usual 31 multiplier, so equal answers share
		// a hash code; a null id throws here too.
		int result = quId.hashCode();
		result = 31 * result + optionId.hashCode();
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(quId);
		dest.writeString(optionId);
		dest.writeString(optionContent);
	}

	public static final Parcelable.Creator<SurveyAnswerModel> CREATOR = new Parcelable.Creator<SurveyAnswerModel>() {
		@Override
		public SurveyAnswerModel createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three reads match writeToParcel's
			// order of quId, optionId, optionContent.
			return new SurveyAnswerModel(source.readString(), source.readString(), source.readString());
		}

		@Override
		public SurveyAnswerModel[] newArray(int size) {
			return new SurveyAnswerModel[size];
		}
	};

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SurveyAnswerModel{");
		sb.append("quId='").append(quId).append('\'');
		sb.append(", optionId='").append(optionId).append('\'');
		sb.append(", optionContent='").append(optionContent).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
