/*
 * Base page for one survey question. initialFragment picks the subclass by question type and seeds
 * answers from the question's options and any saved results. It also writes every field into the
 * arguments, so onCreate can restore them when the system recreates the fragment without the
 * factory. onCreateView shows the numbered title and hands the answer area to buildAnswersView.
 * Subclasses keep answers current through fetchAnswerText and the option helpers, and
 * getAnswerData merges in their text answers.
 */
package cn.mellerex.wepi.mclient.controller.survey.question;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.survey.QuestionBoardActivity;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyAnswerModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyOptionModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyQuestionModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyResultModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 问卷中一道题的页面：题目标题，下方由子类构建作答区域。
 * <p>
 * 作答结果保存在 answers 中；getAnswerData 返回 answers 并以子类的附加文本答案（简答、“其他”项）覆盖。
 * 问卷已完成或已截止时作答区域只读。
 */
public abstract class QuestionFragment extends BaseFragment {

	/**
	 * initialFragment writes these argument keys and onCreate reads them back, so both sides must
	 * use the same keys.
	 */
	private static final String ARG_QUESTION = "QUESTION";
	private static final String ARG_ORDER_NUM = "ORDER_NUM";
	private static final String ARG_IS_DONE = "IS_DONE";
	private static final String ARG_IS_EXPIRED = "IS_EXPIRED";
	private static final String ARG_ANSWERS = "ANSWERS";

	/** 简答题 */
	private static final int QUESTION_TYPE_ESSAY = 3;
	/** 问卷已完成的状态 */
	private static final int SURVEY_STATUS_FINISH = 1;

	/** 当前题目（与问卷数据共用同一对象，选项的选中状态和内容直接写回） */
	protected SurveyQuestionModel question;
	/** 题号，从1开始 */
	protected int orderNum;
	/** 问卷已完成 */
	protected boolean isDone;
	/** 问卷已截止 */
	protected boolean isExpired;
	protected Resources res;
	protected Context ctx;
	/** 本题的答案 */
	protected Set<SurveyAnswerModel> answers = new HashSet<SurveyAnswerModel>();

	/** buildAnswersView 返回的作答区域 */
	private ViewGroup answersView;

	/**
	 * 按题型创建第 orderNum 题（从1开始）的页面：简答题为 EssayQuestionFragment，其余为 MultiChoiceFragment。
	 * 已暂存的本题答案与题目中已选中的选项作为初始答案。
	 */
	public static QuestionFragment initialFragment(SurveyModel surveyData, SurveyResultModel surveyResult, int orderNum) {
		// orderNum is 1-based, so question 1 reads index 0.
		SurveyQuestionModel question = surveyData.getQuestions().get(orderNum - 1);
		QuestionFragment fragment;
		if (question.type == QUESTION_TYPE_ESSAY) {
			fragment = new EssayQuestionFragment();
		} else {
			fragment = new MultiChoiceFragment();
		}
		fragment.question = question;
		fragment.orderNum = orderNum;
		// The survey counts as done only when its status equals SURVEY_STATUS_FINISH. Either
		// isDone or isExpired disables the option buttons in setupOptionAttrs.
		fragment.isDone = surveyData.getStatus() == SURVEY_STATUS_FINISH;
		fragment.isExpired = surveyData.isExpired();
		fragment.answers.addAll(initialAnswers(question, surveyResult));

		Bundle args = new Bundle();
		args.putParcelable(ARG_QUESTION, question);
		args.putInt(ARG_ORDER_NUM, orderNum);
		args.putBoolean(ARG_IS_DONE, fragment.isDone);
		args.putBoolean(ARG_IS_EXPIRED, fragment.isExpired);
		// answers is copied into a list because a Bundle stores a parcelable ArrayList, not a Set.
		args.putParcelableArrayList(ARG_ANSWERS, new ArrayList<SurveyAnswerModel>(fragment.answers));
		fragment.setArguments(args);
		return fragment;
	}

	private static Set<SurveyAnswerModel> initialAnswers(SurveyQuestionModel question, SurveyResultModel surveyResult) {
		Set<SurveyAnswerModel> result = new HashSet<SurveyAnswerModel>();
		// An option becomes an answer when it has an id and is selected, or, on essay questions,
		// when it already has text. Text is carried only for options of type 4 and for essay
		// questions; other choices carry null content.
		for (SurveyOptionModel option : question.options) {
			boolean essayWithText = question.type == QUESTION_TYPE_ESSAY && !StringUtils.isEmpty(option.content);
			if (option.id != null && (option.selected == 1 || essayWithText)) {
				String content = (option.type == 4 || question.type == QUESTION_TYPE_ESSAY) ? option.content : null;
				result.add(new SurveyAnswerModel(question.id, option.id, content));
			}
		}
		// Stored results for this question then override the answers built from options.
		// HashSet.add keeps an existing equal element, so remove-then-add swaps in the stored one.
		// Results with a null optionId or another question id are skipped.
		if (surveyResult != null && surveyResult.results != null) {
			for (SurveyAnswerModel answer : surveyResult.results) {
				if (question.id != null && question.id.equals(answer.quId) && answer.optionId != null) {
					result.remove(answer);
					result.add(answer);
				}
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 由系统重建时字段为空，从参数恢复
		Bundle args = getArguments();
		// question is null only when the fragment was created without the factory, such as on
		// system recreation. A factory-built instance keeps its fields and skips this block.
		if (question == null && args != null) {
			question = args.getParcelable(ARG_QUESTION);
			orderNum = args.getInt(ARG_ORDER_NUM);
			isDone = args.getBoolean(ARG_IS_DONE);
			isExpired = args.getBoolean(ARG_IS_EXPIRED);
			ArrayList<SurveyAnswerModel> saved = args.getParcelableArrayList(ARG_ANSWERS);
			if (saved != null) {
				answers.addAll(saved);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ctx = getActivity();
		res = getResources();
		View view = inflater.inflate(R.layout.fragment_survey_question, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.survey_question_title);
		// For example, orderNum 3 with the title "Age" shows "3. Age", and a null title leaves
		// just "3. ".
		titleView.setText(orderNum + ". " + (question.title == null ? "" : question.title));
		ViewGroup answerContainer = (ViewGroup) view.findViewById(R.id.survey_answer_container);
		// The subclass's answer area is kept so focusDefaultView can move focus to it.
		answersView = buildAnswersView(answerContainer);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 最后一题显示为提交按钮（问卷可作答时）
		if (getActivity() instanceof QuestionBoardActivity) {
			((QuestionBoardActivity) getActivity()).showSubmitBtnForLastQuestion();
		}
	}

	/**
	 * 在 answerContainer 中构建作答区域，返回作答区域的根
	 */
	protected abstract ViewGroup buildAnswersView(ViewGroup answerContainer);

	/**
	 * 文本输入的答案（简答内容、“其他”项内容）
	 */
	public abstract Set<SurveyAnswerModel> getExtraAnswerData();

	/**
	 * 本题的全部答案：已选的答案，文本答案以当前输入为准
	 */
	public Set<SurveyAnswerModel> getAnswerData() {
		// Works on a copy, so answers itself is left untouched. Extra answers replace equal
		// entries by remove-then-add, so an answer stored for an option is swapped for one holding
		// the current input.
		Set<SurveyAnswerModel> result = new HashSet<SurveyAnswerModel>(answers);
		Set<SurveyAnswerModel> extra = getExtraAnswerData();
		if (extra != null) {
			result.removeAll(extra);
			result.addAll(extra);
		}
		return result;
	}

	/**
	 * 由输入框当前文本得到的答案。选项取自输入框的 tag，没有时取其父布局的 tag；
	 * 文本为空或“其他”项未选中时没有答案。
	 */
	protected Set<SurveyAnswerModel> getExtraAnswerData(EditText editText) {
		Set<SurveyAnswerModel> extra = new HashSet<SurveyAnswerModel>();
		if (editText == null || question == null) {
			return extra;
		}
		Object tag = editText.getTag();
		// Falls back to the parent's tag when the input itself carries no option tag.
		if (!(tag instanceof SurveyOptionModel) && editText.getParent() instanceof View) {
			tag = ((View) editText.getParent()).getTag();
		}
		if (tag instanceof SurveyOptionModel) {
			SurveyOptionModel option = (SurveyOptionModel) tag;
			String text = editText.getText().toString();
			// Options of type 4 count only when selected, while any other type counts whenever
			// text is present. For example, a type 4 option with selected 0 and some text gives no
			// answer.
			boolean chosen = option.type != 4 || option.selected == 1;
			if (option.id != null && chosen && !StringUtils.isEmpty(text)) {
				extra.add(new SurveyAnswerModel(question.id, option.id, text));
			}
		}
		return extra;
	}

	/**
	 * 记录选项的文本答案，并把内容和选中状态写回选项
	 */
	protected void fetchAnswerText(SurveyOptionModel option, String text) {
		// Writes back into the question model shared with the survey data, so the option stays
		// selected with this text if the page is rebuilt.
		option.content = text;
		option.selected = 1;
		SurveyAnswerModel answer = new SurveyAnswerModel(question.id, option.id, text);
		// Removing first makes an earlier answer for the same option get replaced rather than
		// kept.
		answers.remove(answer);
		answers.add(answer);
	}

	/**
	 * 选项按钮的公共属性：标题、tag 为选项、选中状态，只读时不可操作
	 */
	protected void setupOptionAttrs(SurveyOptionModel option, CompoundButton button) {
		button.setTag(option);
		button.setText(option.title);
		// getDimension already returns pixels, hence COMPLEX_UNIT_PX.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.sp_size_1));
		// A transparent button drawable hides the default check indicator, leaving only the text
		// and its checked state.
		button.setButtonDrawable(android.R.color.transparent);
		button.setChecked(option.selected == 1);
		button.setEnabled(!(isDone || isExpired));
	}

	/**
	 * 清除选项的选中状态
	 */
	protected void cleanOptionSelectedFlag(String optionId) {
		if (question == null || optionId == null) {
			return;
		}
		for (SurveyOptionModel option : question.options) {
			if (optionId.equals(option.id)) {
				// Only the model flag changes; entries in answers are left as they are.
				option.selected = 0;
			}
		}
	}

	/**
	 * 让作答区域取得焦点，解除输入框的焦点
	 */
	public void focusDefaultView() {
		View root = getView();
		if (root != null) {
			// Clears focus from whichever child holds it, such as a text input, before handing
			// focus to the answer area.
			View focused = root.findFocus();
			if (focused != null) {
				focused.clearFocus();
			}
		}
		if (answersView != null) {
			answersView.requestFocus();
		}
	}
}
