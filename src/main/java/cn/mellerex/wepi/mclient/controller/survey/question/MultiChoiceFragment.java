/*
 * Builds a multiple-choice answer list where options of type 2 are plain checkboxes and an option
 * of type 4 is a checkbox paired with a free-text "other" field. Every checkbox reports to
 * onCheckedChanged, which removes the option's answer and, when checked, re-adds it and marks the
 * option selected; unchecking clears the flag instead. The "other" field's text watcher updates
 * that option's answer and stored content, but only while its box is checked. Focus on the field
 * ticks its box, and leaving the field empty unticks it. Options of any other type get no view.
 */
package cn.mellerex.wepi.mclient.controller.survey.question;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.SurveyAnswerModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyOptionModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.Set;

/**
 * 多选题
 */
public class MultiChoiceFragment extends QuestionFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set in appendExtraOption; stays null when no option has type 4, which is why the non-type-4
     * branch of onCheckedChanged checks for null.
     */
    private EditText extraOptionText;
    /**
     * Cleared when the type-4 box is toggled and set when any other box is toggled; it gates the
     * focus listener that ticks the type-4 box.
     */
    private boolean ignoredExtraOptionFocus = false;

    @Override
    protected ViewGroup buildAnswersView(ViewGroup answerContainer) {
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        //容器自身可获取焦点，避免第一项自动获取焦点
        ll.setFocusable(true);
        ll.setFocusableInTouchMode(true);
        appendAllCheckBox(ll);
        answerContainer.addView(ll, lp);
        return ll;
    }

    @Override
    public Set<SurveyAnswerModel> getExtraAnswerData() {
        return getExtraAnswerData(extraOptionText);
    }

    private void appendAllCheckBox(ViewGroup container) {
        // Views are appended in the order of question.options.
        for (SurveyOptionModel option : question.options) {
            if (option.type == 2) {
                buildOptionView(container, option);
            } else if (option.type == 4) {
                appendExtraOption(container, option);
            }
        }
    }

    private ViewGroup appendExtraOption(ViewGroup container, SurveyOptionModel option) {
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp);

        final CheckBox cb = new CheckBox(ctx);
        setupOptionAttrs(option, cb);
        // The box's own label is removed so the EditText beside it serves as the option's text.
        cb.setText(null);
        cb.setOnCheckedChangeListener(MultiChoiceFragment.this);
        cb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_checkbox_selector, 0, 0, 0);

        
        final EditText et = new EditText(ctx);

        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.sp_size_1));
        // Limits the free text to 140 characters.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        et.setHint(res.getText(R.string.survey_option_other));
        et.setEnabled(!(isDone || isExpired));
        /**
         * 先判断选中，再判断文本框是否为空
         */
        et.setText(option.selected == 1 && !StringUtils.isEmpty(option.content) ? option.content : null);

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!ignoredExtraOptionFocus && hasFocus && !cb.isChecked()) {
                    getBaseActivity().showSoftkeyboard(et);
                    ((CheckBox)view).setChecked(true);
                }
            }
        });

        // This watcher is attached after setText above, so the prefilled text does not trigger it.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                SurveyOptionModel optionModel= (SurveyOptionModel) cb.getTag();
                // Text typed while the box is unchecked is not recorded here; it is picked up by
                // onCheckedChanged when the box is later checked.
                if (cb.isChecked()) {
                    SurveyAnswerModel answer = new SurveyAnswerModel();
                    if (optionModel.type == 4 && extraOptionText != null) {
                        answer.optionContent = editable.toString();
                        optionModel.content = answer.optionContent;
                        optionModel.selected = 1;
                    }
                    answer.optionId = optionModel.id;
                    answer.quId = question.id;
                    // Remove-then-add lets an entry the answer set counts as equal be replaced by
                    // one carrying the latest text.
                    answers.remove(answer);
                    answers.add(answer);
                }
            }
        });

         et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Entering the field ticks its box; leaving it with no text unticks it, so a
                // checked "other" option without text does not stay selected.
                if (hasFocus && !cb.isChecked()) {
                    getBaseActivity().showSoftkeyboard((EditText) view);
                    cb.setChecked(true);
                }
                if (!hasFocus && cb.isChecked() && StringUtils.isEmpty(et.getText().toString())) {
                    cb.setChecked(false);
                }
            }
        });
        extraOptionText = et;

        LinearLayout.LayoutParams lpCb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpEt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative left margin, equal to the text size, pulls the field left toward the
        // checkbox.
        lpEt.leftMargin = 0 - (int) res.getDimension(R.dimen.sp_size_1);
        ll.addView(cb, lpCb);
        ll.addView(et, lpEt);

        ViewGroup.LayoutParams containerLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(ll, containerLp);
        ll.setTag(option);
        return ll;
    }

    private void buildOptionView(ViewGroup optionGroup, SurveyOptionModel optionModel) {
        // Each ordinary option is one full-width checkbox handled by the shared onCheckedChanged.
        CheckBox cb = new CheckBox(ctx);
        setupOptionAttrs(optionModel, cb);
        cb.setOnCheckedChangeListener(this);
        cb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_checkbox_selector, 0, 0, 0);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionGroup.addView(cb, lp);
        // Sets the same listener again; the call above already did so.
        cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Buttons without an option-model tag are ignored.
        if (compoundButton.getTag() instanceof SurveyOptionModel) {
            SurveyOptionModel optionModel = (SurveyOptionModel) compoundButton.getTag();
            // The answer starts with null content and is always removed first, so it is re-added
            // below only if the box is now checked.
            SurveyAnswerModel answerModel = new SurveyAnswerModel(question.id, optionModel.id, null);
            answers.remove(answerModel);
            if(optionModel.type == 4){
                // For the "other" option, the answer carries the field's current text.
                answerModel.optionContent = extraOptionText.getText().toString();
                ignoredExtraOptionFocus = false;
                // Ticking the box moves focus into the field and opens the keyboard, unless the
                // field already has focus.
                if (isChecked && !extraOptionText.hasFocus()){
                    extraOptionText.requestFocus();
                    getBaseActivity().showSoftkeyboard(extraOptionText);
                }
                // This adds an answer with text only when checked; when unchecking, the
                // cleanOptionSelectedFlag call below handles the flag.
                if (isChecked && !StringUtils.isEmpty(extraOptionText.getText().toString())){
                    answers.add(answerModel);
                    optionModel.selected = 1;
                }
                if (!isChecked){
                    extraOptionText.clearFocus();
                    getBaseActivity().hideSoftkeyboard();
                }
            } else {
                // Toggling a regular option takes focus away from the "other" field and hides the
                // keyboard.
                ignoredExtraOptionFocus = true;
                if(extraOptionText!=null) {
                    extraOptionText.clearFocus();
                }
                getBaseActivity().hideSoftkeyboard();
            }

            // Checked: record the answer and mark the option selected. Unchecked: clear the
            // selected flag through the base helper.
            if (isChecked) {
                answers.add(answerModel);
                optionModel.selected = 1;
            } else {
                cleanOptionSelectedFlag(optionModel.id);
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard closed whenever the fragment comes back to the foreground.
        getBaseActivity().hideSoftkeyboard();
    }
}
