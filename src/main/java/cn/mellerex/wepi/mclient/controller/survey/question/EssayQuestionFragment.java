/*
 * Shows a free-text answer box for a survey question and keeps the fragment's answers in step with
 * what the user types. buildAnswersView wraps one EditText in a vertical LinearLayout and binds it
 * to the question's first option through the view tag. After every edit, the answers are cleared
 * and rebuilt from the current text. The box is read-only once the survey is done or expired.
 * onViewCreated uses the EditText, so buildAnswersView must have run first.
 */
package cn.mellerex.wepi.mclient.controller.survey.question;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.SurveyAnswerModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyOptionModel;

import java.util.Set;

/**
 * 简答题
 */
public class EssayQuestionFragment extends QuestionFragment {

    private static final String TAG = EssayQuestionFragment.class.getSimpleName();

    /**
     * The only input view, created in appendEssayContent; its tag is the question's first option,
     * or null when the question has no options.
     */
    private EditText tvEssayContent;


    @Override
    protected ViewGroup buildAnswersView(ViewGroup answerContainer) {
        // The wrapper layout is added to the container and also returned to the caller.
        LinearLayout ll = initContentLayout();
        appendEssayContent(ll);
        answerContainer.addView(ll);
        return ll;
    }

    @Override
    public Set<SurveyAnswerModel> getExtraAnswerData() {
        return getExtraAnswerData(tvEssayContent);
    }

    private LinearLayout initContentLayout(){
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(lp);
        return ll;
    }

    private void appendEssayContent(LinearLayout ll){
        // Stays null for a question with no options; a null tag fails the instanceof check in
        // afterTextChanged, so no answer is ever recorded.
        SurveyOptionModel optionModel = null;

        if(question.options.size()>0){
            optionModel = question.options.get(0);
        }
        tvEssayContent = new EditText(getActivity());
        tvEssayContent.setTag(optionModel);
        tvEssayContent.setEnabled(!(isDone || isExpired));
        tvEssayContent.setClickable(!(isDone || isExpired));
        // getDimension already returns pixels, so the size is applied as px to avoid scaling it a
        // second time.
        tvEssayContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.sp_size_1));
        // Prefills the box with any content already stored on the option.
        tvEssayContent.setText(optionModel != null ? optionModel.content : "");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(tvEssayContent, lp);

        tvEssayContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing first means the answers reflect only the latest text, and emptying the
                // box leaves no answer at all.
                answers.clear();
                if(editable.length()>0 && tvEssayContent.getTag() instanceof  SurveyOptionModel){
                    fetchAnswerText((SurveyOptionModel) tvEssayContent.getTag(), editable.toString());
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus is requested even when the box is disabled; the keyboard only opens when editing
        // is allowed.
        tvEssayContent.requestFocus();
        if(!(isDone || isExpired)){
            getBaseActivity().showSoftkeyboard(tvEssayContent);
        }
    }

}
