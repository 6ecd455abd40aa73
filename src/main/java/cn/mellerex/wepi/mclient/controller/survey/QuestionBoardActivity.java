/*
 * Runs a one-question-at-a-time survey screen that loads a survey by id, collects answers into one
 * shared result model, checks that every question is answered and submits the result. onCreate
 * reads the survey id and any saved answers. onResume then loads the survey, either from the local
 * database or, when flagged dirty, from the server, and sorts its questions. The first question
 * fragment is shown and the number-grid jumper is built. The right action-bar button keeps a
 * string tag (NOT_YET, MAYBE, ALREADY) that processSubmitButtonAction reads to decide between
 * advancing and submitting. A survey counts as editable only while its status is 0 and it has not
 * expired.
 */
package cn.mellerex.wepi.mclient.controller.survey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.survey.question.QuestionFragment;
import cn.mellerex.wepi.mclient.dao.SurveyDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyAnswerModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyOptionModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyQuestionModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyResultModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionBoardActivity extends BaseActivity {

    private static final String TAG = "QuestionBoardActivity";
    public static final String FLAG_SURVEY_ID = "SURVEY_ID";
    /**
     * Intent and saved-state boolean read into isDirty; when true, the first load fetches the
     * survey from the server and shows a progress dialog.
     */
    public static final String FLAG_SURVEY_STATUS_CHANGED = "SURVEY_STATUS_CHANGED";
    /**
     * 用于标记是否进入最后一个问题且所有问题均已作答
     */
    private static final String FLAG_COMPLEMENT_ALREADY = "ALREADY";
    /**
     * 用于标记是否已进入最后一个问题
     */
    private static final String FLAG_COMPLEMENT_MAYBE = "MAYBE";
    /**
     * 用于标记是否未完成作答
     */
    private static final String FLAG_COMPLEMENT_NOT_YET = "NOT_YET";
    /**
     * 问卷保存标记
     */
    private static final String FLAG_SURVEY_RESULT = "SURVEY_RESULT";
    /**
     * 问题保存标记
     */
    private static final String FLAG_CURRENT_QUESTION_NUM = "CURRENT_QUESTION_NUM";

    /**
     * 已完成
     */
    public static final int SURVEY_STATUS_FINISH = 1;

    /**
     * 问题页面Fragment的标签前缀
     */
    public static final String PREFIX_QUESTION_FRAGMENT = "QUESTION_FRAGMENT_";

    /**
     * Set in onCreate and used by the jumper adapter to inflate grid cells.
     */
    private LayoutInflater inflater;

    private ViewGroup questionContainer;
    private GridView questionJumper;
    private View jumpContainer;
    /**
     * Right action-bar button; its tag holds one of the FLAG_COMPLEMENT_* strings, which decides
     * whether a tap advances to the next question or submits.
     */
    private TextView submitBtn;

    private String surveyId;

    // 临时的答案保存
    private SurveyResultModel surveyResult;

    private QuestionFragment currentQuestionFragment;

    // 集成了服务端的答案数据和临时的答案保存
    private SurveyModel surveyData;
    /**
     * 0 means no question is shown yet; the load callback resets it to 0 so that
     * appendNextFragment moves to question 1.
     */
    private int currentQuestionNum; // 从1开始
    private QuestionJumperAdapter jumperAdpter;

    private Resources res;
    /**
     * Cleared after the first load finishes, so any later load reads the local database instead of
     * the server.
     */
    private boolean isDirty;
    private Gson gsonInst;

    /**
     * Joined with the user id as "userId companyId" to form the key for every SurveyDao lookup and
     * update.
     */
    String companyId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 允许复杂对象的key序列化存储
        gsonInst = new GsonBuilder().enableComplexMapKeySerialization().create();
        res = getResources();

        // Must run before the null check below, because surveyId comes only from the intent or the
        // saved state.
        initData(savedInstanceState);
        // 获得Layout解释器
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // i/o容错和保护
        if (surveyId == null) {
            WepiToastUtil.showLong(this, "该问卷暂时无法作答！");
            finish();
        }
    }

    private void initData(Bundle savedInstanceState) {
        userId = getSp().getString(SPConfig.LOG_USER_ID, "0");
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        Intent intent = getIntent();
        if (intent != null) {
            surveyId = intent.getStringExtra(FLAG_SURVEY_ID);
            isDirty = intent.getBooleanExtra(FLAG_SURVEY_STATUS_CHANGED, false);
        }

        if (savedInstanceState != null) {
            currentQuestionNum = savedInstanceState.getInt(FLAG_CURRENT_QUESTION_NUM, 1);
        }

        restoreSurveyResult(savedInstanceState);
    }

    /**
     * Saved state overrides the intent's survey id and dirty flag. With no saved result, a fresh
     * result keyed by surveyId is created. surveyData is still null during onCreate, since only
     * the load in onResume sets it, so the entity-id branch has no effect on this path.
     */
    private void restoreSurveyResult(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            surveyId = savedInstanceState.getString(FLAG_SURVEY_ID);
            if (savedInstanceState.containsKey(FLAG_SURVEY_RESULT)) {
                surveyResult = savedInstanceState.getParcelable(FLAG_SURVEY_RESULT);
            }
            isDirty = savedInstanceState.getBoolean(FLAG_SURVEY_STATUS_CHANGED, false);
        }

        if (surveyResult == null) {
            surveyResult = new SurveyResultModel();
            surveyResult.id = surveyId;
        }
        surveyResult.userId = userId;
        if (surveyData != null) {
            surveyResult.id = surveyData.getEntityId();
        }
    }

    /**
     * Stamps the current user and, once loaded, the survey's entity id on the result before
     * parceling it, so restored answers carry the right owner.
     */
    private void storeSurveyResult(Bundle outState) {
        if (surveyResult != null) {
            surveyResult.userId = userId;
            if (surveyData != null) {
                surveyResult.id = surveyData.getEntityId();
            }
            outState.putParcelable(FLAG_SURVEY_RESULT, surveyResult);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_question_board);
        questionContainer = (ViewGroup) findViewById(R.id.survey_question_container);
        // 定制action bar
        customActionBar();
        // While the survey can still be answered, back asks for confirmation; otherwise it closes
        // the screen at once.
        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                // 如果尚在问卷调查中，需提示用户退出后再做其它操作
                if (surveyData != null && surveyData.getStatus() == 0 && !surveyData.isExpired()) {
                    showExitDialog();
                    return;
                } else {
                    hideSoftkeyboard();
                    finish();
                }
            }
        });
    }

    /**
     * Needs loaded surveyData, so it is called only from a successful load and only while
     * questionJumper is still null. Grid positions are 0-based and question numbers are 1-based,
     * so tapping position 2 loads question 3.
     */
    private void initQuestionJumper() {
        questionJumper = (GridView) findViewById(R.id.survey_question_numbers);
        jumperAdpter = new QuestionJumperAdapter(this);
        jumperAdpter.changeDataSource(surveyData.getQuestions());
        questionJumper.setAdapter(jumperAdpter);
        questionJumper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position: " + position + ", id: " + id);
                // 仅问题出于可编辑状态时，合并答案数据和重置问题中无效的答案
                if (surveyData != null && surveyData.getStatus() == 0) {
                    mergeAnswerData();
                }
                // 隐藏题目
                shownJumperView(false);
                // 装载问题
                appendSpecialFragment(position + 1);
            }
        });
        // The grid's parent acts as an overlay; touching it closes the jumper, and returning true
        // consumes the touch so the question underneath does not receive it.
        jumpContainer = (LinearLayout) questionJumper.getParent();
        jumpContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                shownJumperView(false);
                return true;
            }
        });
    }

    /**
     * 显示最后一题的提交按钮
     */
    public void showSubmitBtnForLastQuestion() {
        // Acts only while the last question is current: an editable survey gets the submit label
        // and the MAYBE tag, anything else just a disabled button.
        if (surveyData != null && currentQuestionNum == surveyData.getQuestions().size()) {
            // 如果处于可用状态，显示为提交按钮
            if (surveyData.getStatus() == 0 && !surveyData.isExpired()) {
                showSubmitBtn();
            } else {
                enableSubmitButton(false);
            }
        }
    }

    public boolean isLastQuestion() {
        return surveyData != null && currentQuestionNum == surveyData.getQuestions().size();
    }

    /**
     * 使action bar的两个button点击可用/不可用
     * 
     * @param isEnabled
     */
    public void enableAllActionButton(boolean isEnabled) {
        View view = getSupportActionBar().getCustomView();
        TextView leftTv = (TextView) view.findViewById(R.id.left_ab_btn);
        TextView rightTv = (TextView) view.findViewById(R.id.right_ab_btn);
        enableActionButton(leftTv, isEnabled);
        enableActionButton(rightTv, isEnabled);
    }

    /**
     * 显示题目视图
     * 
     * @param isShown
     */
    public void shownJumperView(boolean isShown) {
        // 当完成问卷时，按钮的交互由“选题”与“提交”切换变为仅“选题”
        if (!isShown && isLastQuestion() && isFinishStatus()) {
            enableSubmitButton(false);
        } else {
            enableSubmitButton(!isShown);
        }
        if (isShown) {
            hideSoftkeyboard();
            jumpContainer.setVisibility(View.VISIBLE);
            questionJumper.setVisibility(View.VISIBLE);
            // The grid circles are recomputed only when the slide-in ends, so they show answers
            // merged just before the jumper opened.
            Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.survey_showin_picker);
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // 刷新本地回复数据
                    jumperAdpter.refreshQuzDoneIndex();
                    jumperAdpter.notifyDataSetChanged();
                }
            });
            inAnim.setInterpolator(new AnticipateOvershootInterpolator(0.1f));
            questionJumper.startAnimation(inAnim);
        } else {
            jumpContainer.setVisibility(View.GONE);
            questionJumper.setVisibility(View.GONE);
        }
    }

    /**
     * Dereferences surveyData without a check; shownJumperView reaches it only after
     * isLastQuestion has confirmed data is loaded.
     */
    private boolean isFinishStatus() {
        return SURVEY_STATUS_FINISH == surveyData.getStatus();
    }

    /**
     * Shows question orderNum (1-based) chosen from the jumper and sets the button before swapping
     * fragments. With 5 questions on an editable survey, orderNum 5 gives the submit label and the
     * MAYBE tag; orderNum 3 gives "next" and NOT_YET.
     */
    private QuestionFragment appendSpecialFragment(int orderNum) {
        FragmentManager fm = getSupportFragmentManager();
        QuestionFragment questionFragment = null;
        boolean isOperable = surveyData.getStatus() == 0 && !surveyData.isExpired();
        boolean isLastQuestion = orderNum == surveyData.getQuestions().size();
        if (orderNum >= 0 && orderNum <= surveyData.getQuestions().size()) {
            // 可编辑并且最后一题显示为提交按钮
            if (!isLastQuestion) {
                submitBtn.setText(R.string.survey_next);
                enableSubmitButton(true);
            } else {
                if (isOperable)
                    submitBtn.setText(R.string.survey_submit);
                enableSubmitButton(isOperable);
            }

            if (isOperable && isLastQuestion) {
                submitBtn.setTag(FLAG_COMPLEMENT_MAYBE);
            } else {
                submitBtn.setTag(FLAG_COMPLEMENT_NOT_YET);
            }

            SurveyQuestionModel question = surveyData.getQuestions().get(orderNum - 1);
            // 校验内容
            eraseUncorrectedOptionData(question);
            // 装载指定问题的Fragment视图
            questionFragment = (QuestionFragment) fm.findFragmentByTag(PREFIX_QUESTION_FRAGMENT + question.id);
            // Fragments are tagged by question id. Because replace drops the previous fragment, a
            // hit here is the question already on screen; then no transaction runs and only the
            // last-question button state is refreshed.
            if (questionFragment == null) {
                questionFragment = QuestionFragment.initialFragment(surveyData, surveyResult, orderNum);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.survey_question_container, questionFragment, PREFIX_QUESTION_FRAGMENT + question.id);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                // 变更题号引用指针
                currentQuestionNum = orderNum;
                currentQuestionFragment = questionFragment;
                hideSoftkeyboard();
            } else {
                showSubmitBtnForLastQuestion();
            }
        }

        return questionFragment;
    }

    /**
     * Advances to currentQuestionNum + 1 and wraps to 1 past the end. After a load, 0 becomes 1;
     * with 3 questions, current 3 gives 4, which wraps to 1. Unlike appendSpecialFragment, it
     * leaves the button text and tag unchanged.
     */
    private QuestionFragment appendNextFragment() {
        QuestionFragment questionFragment = null;
        FragmentManager fm = getSupportFragmentManager();
        SurveyQuestionModel questionModel = null;
        int nextFgNum = currentQuestionNum + 1;
        if (surveyData != null) {
            // 如遇当前页面为初始状态,则默认显示第一题
            nextFgNum = surveyData.getQuestions().size() < nextFgNum ? 1 : nextFgNum;
            questionModel = nextFgNum <= surveyData.getQuestions().size() ? surveyData.getQuestions().get(nextFgNum - 1)
                    : null;
        }

        if (questionModel == null) {
            Log.w(TAG, "无对应的问题数据，问题顺序编号" + nextFgNum);
        } else {
            // 校验内容
            eraseUncorrectedOptionData(questionModel);
            // 装载指定问题的Fragment视图
            questionFragment = (QuestionFragment) fm.findFragmentByTag(PREFIX_QUESTION_FRAGMENT + questionModel.id);
            if (questionFragment == null) {
                questionFragment = QuestionFragment.initialFragment(surveyData, surveyResult, nextFgNum);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.survey_question_container, questionFragment, PREFIX_QUESTION_FRAGMENT + questionModel.id);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                // 变更题号引用指针
                currentQuestionNum = nextFgNum;
                currentQuestionFragment = questionFragment;
                hideSoftkeyboard();
            } else {
                // An existing fragment with this tag is reused, but the current number and
                // fragment still move to it so that merges target the right question.
                currentQuestionNum = nextFgNum;
                currentQuestionFragment = questionFragment;
            }
            hideSoftkeyboard();
        }

        return questionFragment;
    }

    /**
     * Both buttons first merge the visible question's answers: the left one toggles the number
     * grid, the right one runs the advance-or-submit logic.
     */
    private void customActionBar() {
        setRightBtnEnabled(true);
        // 设置标题
        setActionBarTitle(R.string.survey_question_title);

        // 设置按钮
        setRightTwoBtn(R.string.survey_selection, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "开始选题控件");
                mergeAnswerData();
                toggleJumperView();
            }
        }, R.string.survey_next, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "跳转到下一题");
                // 合并答案数据数据
                mergeAnswerData();
                processSubmitButtonAction((TextView) v);
            }
        });
        // Looked up after setRightTwoBtn so that the custom view holding the right button already
        // exists.
        submitBtn = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.right_ab_btn);
    }

    /**
     * The tag is read before anything can change it. MAYBE checks completeness, then either sets
     * the tag back to NOT_YET and shows a toast, or moves it to ALREADY and submits. NOT_YET on
     * the last question only reports the missing count. ALREADY submits directly. With no
     * submission, a non-last question moves to the next one.
     */
    private void processSubmitButtonAction(final TextView btnView) {
        String state = (String) btnView.getTag();
        // 校验状态
        boolean alreadySubmit = false;
        boolean isLastQuestion = isLastQuestion();

        if (currentQuestionFragment != null) {
            // 尽可能解除目前存在焦点的组件焦点
            currentQuestionFragment.focusDefaultView();
            hideSoftkeyboard();

            // 合并数据
            if (isOperabled()) {
                // The click handler has already merged, but this second, overwrite-style merge
                // adds the fragment's answers without first clearing the question's other stored
                // answers.
                mergeAnswerData(currentQuestionFragment.getAnswerData());
                // 一题问卷，在作答完毕时，无法进入校验的else if块，需将其特殊处理
                if (isLastQuestion && surveyData.getQuestions().size() == 1) {
                    btnView.setTag(FLAG_COMPLEMENT_MAYBE);
                    state = FLAG_COMPLEMENT_MAYBE;
                }
            }

            // 如果已经完成，不再执行操作
            if (isLastQuestion && surveyData.getStatus() == SURVEY_STATUS_FINISH) {
                enableSubmitButton(false);
                return;
            }
        }

        // 变更按钮文字
        btnView.setText(isLastQuestion ? res.getText(R.string.survey_submit, "完成") : res.getText(R.string.survey_next, "下一题"));

        // 执行问卷提交事务
        if (FLAG_COMPLEMENT_MAYBE.equals(state)) {
            // 校验是否已完整作答
            int notCmpSize = checkAnswersComplement();
            if (notCmpSize != 0) {
                btnView.setTag(FLAG_COMPLEMENT_NOT_YET);
                WepiToastUtil.showLong(this, getString(R.string.survey_tips_not_complement, notCmpSize));
                return;
            } else {
                // 允许提交
                btnView.setTag(FLAG_COMPLEMENT_ALREADY);
                // 执行提交动作
                alreadySubmit = submitAnswers();
            }
        } else if (FLAG_COMPLEMENT_NOT_YET.equals(state)) {
            if (currentQuestionNum == surveyData.getQuestions().size()) {
                int notCmpSize = checkAnswersComplement();
                if (notCmpSize > 0) {
                    WepiToastUtil.showLong(this, getString(R.string.survey_tips_not_complement, notCmpSize));
                }
            }
        } else if (FLAG_COMPLEMENT_ALREADY.equals(state)) {
            // 执行提交动作
            alreadySubmit = submitAnswers();
        }

        // alreadySubmit means the request was started, not that it succeeded; the callbacks
        // re-enable the button on failure. For example, at question 2 of 4 with NOT_YET, nothing
        // is submitted and question 3 is shown.
        if (alreadySubmit) {
            // 提交完毕，则本按钮不可用
            enableSubmitButton(false);
        } else {
            // 未提交则切换一题
            if (surveyData != null && currentQuestionNum < surveyData.getQuestions().size()) {
                // 切换到下一个问题
                appendNextFragment();
            }
        }
    }

    /**
     * Same editability rule used elsewhere in this class: status 0 and not expired.
     */
    private boolean isOperabled() {
        return surveyData.getStatus() == 0 && !surveyData.isExpired();
    }

    private void toggleJumperView() {
        if (jumpContainer == null) {
            return;
        }
        shownJumperView(jumpContainer.getVisibility() == View.GONE ? true : false);
    }

    /**
     * Returns true as soon as the request is handed to asyncMessage; success or failure arrives
     * later in the callbacks. If anything is unanswered, it sets the tag to NOT_YET, disables the
     * button and reports the count instead.
     */
    private boolean submitAnswers() {
        boolean submitted = false;
        Log.d(TAG, "开始提交答案：" + surveyResult);
        int notCmpSize = checkAnswersComplement();
        if (notCmpSize > 0) {
            Log.d(TAG, "提交中断，答案不完整：" + surveyResult);
            submitBtn.setTag(FLAG_COMPLEMENT_NOT_YET);
            enableSubmitButton(false);
            WepiToastUtil.showLong(this, getString(R.string.survey_tips_not_complement, notCmpSize));
        } else {
            // 构建提交请求并封装问卷数据
            Request submitRequest = new Request();
            submitRequest.setServiceCode(520003);
            // The id sent to the server is the survey id from the intent or saved state,
            // overwriting the entity id written while saving state.
            surveyResult.id = surveyId;
            submitRequest.putParam(surveyResult);
            asyncMessage(submitRequest, new AsyncTask.TaskCallback() {

                @Override
                public void onPreExecute() {
                    String title = getResources().getString(R.string.survey_submit_progress);
                    SimpleProgressDialog.show(QuestionBoardActivity.this, title, true);
                    // 提交中状态锁定，不允许再提交
                    enableSubmitButton(false);
                }

                @Override
                public Object doInBackground(Object... params) {
                    // 与服务端交互
                    Response response = ServiceFacade.App.callService((Request) params[0]);
                    // 提交成功后
                    if (response.getResultCode() == Config.WEPI_HTTP_STATUS) {
                        // 更新到数据库
                        updateSurveyState(SURVEY_STATUS_FINISH);
                    }
                    return response;
                }

                @Override
                public void onPostExecute(Object result) {
                    Response response = (Response) result;
                    // 提交成功后
                    if (response.getResultCode() == Config.WEPI_HTTP_STATUS) {
                        // 提交中状态锁定，不允许再提交
                        enableSubmitButton(false);
                        WepiToastUtil.showShort(
                                QuestionBoardActivity.this,
                                getResources().getString(R.string.survey_submit_success, "感谢你的参与！"));
                        // The in-memory status is set as well, because updateSurveyState changes
                        // it only when a local row exists; the screen then closes.
                        surveyData.setStatus(SURVEY_STATUS_FINISH);
                        enableSubmitButton(false);
                        finish();
                    } else {
                        // On failure the button is enabled again so the user can retry; the
                        // answers stay in surveyResult.
                        enableSubmitButton(true);
                        WepiToastUtil.showShort(QuestionBoardActivity.this,
                                getResources().getString(R.string.survey_submit_error, "问卷调查提交失败！"));
                    }
                    SimpleProgressDialog.dismiss();
                }

                @Override
                public void onError(Exception result) {
                    Log.e(TAG, "提交问卷数据发生错误", result);
                    SimpleProgressDialog.dismiss();
                    // 提交中状态锁定，并设置为可提交
                    enableSubmitButton(true);
                    WepiToastUtil.showShort(QuestionBoardActivity.this,
                            getResources().getString(R.string.survey_submit_error, "问卷调查提交失败！"));
                }
            });
            submitted = true;
        }

        return submitted;
    }

    /**
     * Reads the user and company ids again with "" as default. If the survey has no local row,
     * nothing changes, including the in-memory status. statusChanged is set to 1, whereas a server
     * refresh sets it to 0.
     */
    private void updateSurveyState(int status) {
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        SurveyModel surveyModel = SurveyDao.getSurveyByEntityId(surveyId, userId + " " + companyId);
        if (surveyModel != null) {
            surveyModel.setStatus(status);
            surveyModel.setStatusChanged(1);
            SurveyDao.update(surveyModel, userId + " " + companyId);
            surveyData.setStatus(status);
        }
    }

    private void enableSubmitButton(boolean isEnabled) {
        enableActionButton(submitBtn, isEnabled);
    }

    /**
     * Disabling sets both enabled and clickable to false and switches to the dim text colour.
     */
    private void enableActionButton(TextView actBtn, boolean isEnabled) {
        actBtn.setEnabled(isEnabled);
        actBtn.setClickable(isEnabled);
        if (isEnabled) {
            actBtn.setTextColor(getResources().getColor(R.drawable.btn_ab_right_btn_select));
        } else {
            actBtn.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.pure_white_alpha));
        }
    }

    /**
     * 合并答案数据
     */
    public void mergeAnswerData() {
        // 如果问卷已完成或者超过调查期限，直接返回
        if (surveyData == null || surveyData.getStatus() == SURVEY_STATUS_FINISH || surveyData.isExpired()) {
            return;
        }

        Set<SurveyAnswerModel> mergeData = new HashSet<SurveyAnswerModel>();
        if (currentQuestionFragment != null && currentQuestionFragment.getAnswerData() != null) {
            mergeData = currentQuestionFragment.getAnswerData();
            // 首先清除当前问题的所有答案
            cleanAnswersForCurrentQuestion();
            surveyResult.results.addAll(mergeData);
            removeIllegalAnswers(surveyResult.results);
        }

        // 校验当前和马上进入的问题，重置非法数据
        eraseUncorrectedAllOptionData();
    }

    /**
     * Maps the 1-based current number to the sorted question list; for example, 2 selects index 1.
     * It then removes every answer whose quId matches that question's id.
     */
    private void cleanAnswersForCurrentQuestion() {
        SurveyQuestionModel question = currentQuestionNum <= surveyData.getQuestions().size() ? surveyData
                .getQuestions().get(currentQuestionNum - 1) : null;
        if (question != null) {
            String curQuzId = question.id;
            Set<SurveyAnswerModel> pendingRemoveAnswers = new HashSet<SurveyAnswerModel>();
            for (SurveyAnswerModel answerModel : surveyResult.results) {
                if (answerModel.quId.equals(curQuzId)) {
                    pendingRemoveAnswers.add(answerModel);
                }
            }
            surveyResult.results.removeAll(pendingRemoveAnswers);
        }
    }

    /**
     * 合并答案数据
     * 
     * @param answerData
     */
    public void mergeAnswerData(Collection<SurveyAnswerModel> answerData) {
        // 覆写式赋值
        surveyResult.results.removeAll(answerData);
        surveyResult.results.addAll(answerData);
        removeIllegalAnswers(surveyResult.results);
        eraseUncorrectedAllOptionData();
    }

    /**
     * 移除不合法的答案
     * 
     * @param answerData
     */
    private Collection<SurveyAnswerModel> removeIllegalAnswers(Collection<SurveyAnswerModel> answerData) {
        Map<String, SurveyQuestionModel> quzIndex = genQuzIndex();
        Set<SurveyAnswerModel> pendingRemoveAnswers = new HashSet<SurveyAnswerModel>();

        for (SurveyAnswerModel answerModel : answerData) {
            SurveyQuestionModel quz = quzIndex.get(answerModel.quId);
            if (quz == null || StringUtils.isEmpty(answerModel.quId)
                    || !checkLegalAnswerContent(quz, answerModel)) {
                pendingRemoveAnswers.add(answerModel);
            }
        }
        answerData.removeAll(pendingRemoveAnswers);

        return pendingRemoveAnswers;
    }

    /**
     * 填空题在无内容的情况下需要重置选中状态
     */
    private void eraseUncorrectedAllOptionData() {
        if (surveyData == null || surveyData.getQuestions() == null || surveyData.getQuestions().size() == 0) {
            return;
        }
        for (SurveyQuestionModel question : surveyData.getQuestions()) {
            eraseUncorrectedOptionData(question);
        }
    }

    /**
     * 填空题在无内容的情况下需要重置选中状态
     * 
     * @param question
     */
    private void eraseUncorrectedOptionData(SurveyQuestionModel question) {
        if (question != null && question.options != null && question.options.size() > 0) {
            for (SurveyOptionModel option : question.options) {
                // 填空题在无内容的情况下需要重置选中状态
                if (4 == option.type && StringUtils.isEmpty(option.content)) {
                    option.selected = 0;
                }
            }
        }
    }

    /**
     * 校验是否完整地作答
     * 
     * @return 0表示完全作答；大于0表示未完整作答的数量
     */
    public int checkAnswersComplement() {
        int questionSize = surveyData.getQuestions().size();
        Set<String> answerQuz = new HashSet<String>();
        Map<String, SurveyQuestionModel> quzIndex = genQuzIndex();
        for (SurveyAnswerModel answerModel : surveyResult.results) {
            if (answerModel.optionId != null && checkLegalAnswerContent(quzIndex.get(answerModel.quId), answerModel)) {
                answerQuz.add(answerModel.quId);
            }
        }
        int answerSize = answerQuz.size();
        return questionSize - answerSize;
    }

    /**
     * Maps question id to question; if two questions share an id, the later one in list order
     * wins.
     */
    private Map<String, SurveyQuestionModel> genQuzIndex() {
        Map<String, SurveyQuestionModel> quzIndex = new HashMap<String, SurveyQuestionModel>();
        for (SurveyQuestionModel questionModel : surveyData.getQuestions()) {
            quzIndex.put(questionModel.id, questionModel);
        }
        return quzIndex;
    }

    /**
     * 检查合法答案的内容
     * 
     * @param questionModel
     * @param answerModel
     * @return
     */
    private boolean checkLegalAnswerContent(SurveyQuestionModel questionModel, SurveyAnswerModel answerModel) {
        boolean legal = false;
        if (questionModel != null && questionModel.id != null && answerModel != null && answerModel.optionId != null
                && questionModel.id.equals(answerModel.quId)) {
            for (SurveyOptionModel optionModel : questionModel.options) {
                if (optionModel.id.equals(answerModel.optionId)) {
                    // 检查选项是填空的情况下是否具有内容，如果为空则为不完整作答
                    if (optionModel.type == 4
                            && (4 != optionModel.type || StringUtils
                                    .isEmpty(answerModel.optionContent))) {
                        return legal;
                    }
                    legal = true;
                    break;
                }
            }
        }
        return legal;
    }

    /**
     * Loading only while no fragment is shown keeps a return from the background from resetting
     * the current question.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 只有问卷第一次打开的时候，才加载问卷数据
        if (currentQuestionFragment == null) {
            asyncLoadSurveyData();
        }
    }

    /**
     * 加载Survey
     */
    private void asyncLoadSurveyData() {
        // No request object is passed; the load goes through loadSurveyData inside the task
        // instead.
        asyncMessage(null, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                currentQuestionNum = 0;
                if (QuestionBoardActivity.this.isDirty) {
                    SimpleProgressDialog.show(QuestionBoardActivity.this, "加载中...", true);
                }
            }

            @Override
            public Object doInBackground(Object... params) {
                return loadSurveyData();
            }

            @Override
            public void onPostExecute(Object result) {
                // Anything other than Boolean.TRUE, including null, counts as a failed load, and
                // then no question or jumper is created.
                boolean loadSuccess = Boolean.TRUE.equals(result);
                if (loadSuccess) {
                    QuestionFragment newQuestionFragment = appendNextFragment();
                    if (newQuestionFragment != null) {
                        currentQuestionFragment = newQuestionFragment;
                    }
                    // 问题持有者初始化
                    if (questionJumper == null) {
                        initQuestionJumper();
                    }
                }
                // 刷新状态复位
                if (isDirty) {
                    SimpleProgressDialog.dismiss();
                    isDirty = false;
                }
            }

            @Override
            public void onError(Exception result) {
                Log.e(TAG, "加载问卷数据发送错误", result);
                WepiToastUtil.showLong(QuestionBoardActivity.this, "加载调查问卷数据出错，请稍后重试！");
            }
        });
    }

    /**
     * Stores the survey id, the current number and the answers so that restoreSurveyResult can
     * rebuild them after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FLAG_SURVEY_ID, surveyId);
        outState.putInt(FLAG_CURRENT_QUESTION_NUM, currentQuestionNum);
        storeSurveyResult(outState);
    }

    /**
     * Returns true only when surveyData ends up non-null. When not dirty, the survey is read from
     * the database under the "userId companyId" key; a missing row returns false at once without
     * touching surveyData, and a found one is also marked read.
     */
    private boolean loadSurveyData() {
        boolean loaded = false;
        if (StringUtils.isEmpty(surveyId)) {
            WepiToastUtil.showLong(this, getResources().getString(R.string.survey_load_unkown));
        } else {
            SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(
                    WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
            String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
            // When dirty, data comes from the server and is written to the database. If the server
            // returns nothing, surveyData stays null and the load is reported as failed.
            if (isDirty) {
                // 从服务端刷新数据并更新到数据库
                refreshSurveyData();
            } else {
                SurveyModel found = SurveyDao.getSurveyByEntityId(surveyId, userId + " " + companyId);
                // 本地数据容错
                if (found == null) {
                    return loaded;
                }
                surveyData = found;
                setReadFlagForQuestion();
            }

            // 服务端容错,排序问题以供调查展示
            if (surveyData != null) {
                // Sorts questions in place by ascending orderNum, so orderNums 3, 1, 2 become 1,
                // 2, 3; the 1-based numbering, the jumper and submission all rely on this order.
                Collections.sort(surveyData.getQuestions(), new Comparator<SurveyQuestionModel>() {

                    @Override
                    public int compare(SurveyQuestionModel lhs, SurveyQuestionModel rhs) {
                        return lhs.orderNum - rhs.orderNum;
                    }
                });
            }
            loaded = surveyData != null;
        }
        return loaded;
    }

    /**
     * Synchronous server call. The result is cast to SurveyModel, stamped with this survey's id
     * and statusChanged 0, then written to the database before being used. Its boolean result is
     * not read by loadSurveyData, which checks surveyData instead.
     */
    private boolean refreshSurveyData() {
        boolean refreshed = false;
        Response response = requestMessage(prepareSurveyDetailsRequest());
        SurveyModel remoteSurveyData = (SurveyModel) response.getResult();
        if (remoteSurveyData != null) {
            remoteSurveyData.setEntityId(surveyId);
            remoteSurveyData.setStatusChanged(0);
            SurveyDao.update(remoteSurveyData, userId + " " + companyId);
            surveyData = remoteSurveyData;
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * The details request carries the survey id and the user id as extended parameters along with
     * its service code.
     */
    private Request prepareSurveyDetailsRequest() {
        Request request = new Request();
        request.setServiceCode(520002);
        request.setExtend("id", surveyId);
        request.setExtend("userId", userId);
        return request;
    }

    /**
     * Replaces the question list in place with the questions parsed from the survey's metaInfo
     * JSON. Parsing happens before clear, so malformed JSON is logged and the list is left
     * untouched.
     */
    @SuppressWarnings("unused")
    private void reloadQuestionData() {
        try {
            List<SurveyQuestionModel> questions = gsonInst.fromJson(surveyData.getMetaInfo(),
                    new TypeToken<List<SurveyQuestionModel>>() {
                    }.getType());
            surveyData.getQuestions().clear();
            surveyData.getQuestions().addAll(questions);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "解析问卷调查json数据出错", e);
        }
    }

    /**
     * Sets only the label and the MAYBE tag; the button's enabled state is left unchanged.
     */
    public void showSubmitBtn() {
        submitBtn.setText(res.getText(R.string.survey_submit, "提交"));
        submitBtn.setTag(FLAG_COMPLEMENT_MAYBE);
    }

    /**
     * Only a confirm listener is attached; confirming hides the keyboard and closes the screen,
     * and the answers are not submitted.
     */
    private void showExitDialog() {
        ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.survey_exit_title),
                getString(R.string.survey_exit_msg), true, getString(R.string.survey_exit_sure),
                getString(R.string.survey_exit_continue));
        dlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

            @Override
            public void onResult() {
                hideSoftkeyboard();
                finish();
            }
        });
        dlg.show();
    }

    public int getCurrentQuestionNum() {
        return currentQuestionNum;
    }

    /**
     * Inner adapter that reads the outer activity's surveyData, inflater and res, so it must be
     * created only after a successful load.
     */
    public class QuestionJumperAdapter extends BaseListAdapter {

        /**
         * Ids of questions that have at least one legal answer; rebuilt only by
         * refreshQuzDoneIndex.
         */
        private Set<String> quzDoneIndex = new HashSet<String>();

        public QuestionJumperAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return surveyData.getQuestions().size();
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.item_survey_question_picker, null);
            return itemView;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            LinearLayout holderView = (LinearLayout) view;
            TextView tvNum = (TextView) holderView.getChildAt(0);
            SurveyQuestionModel quzModel = (SurveyQuestionModel) getItem(position);
            // Each number cell is forced to a fixed square size from a dimension resource.
            tvNum.setWidth((int) res.getDimension(R.dimen.dip_spacing_3));
            tvNum.setHeight((int) res.getDimension(R.dimen.dip_spacing_3));
            tvNum.setText("" + (position + 1));
            // A cell is filled when its question is answered, or for every question once the
            // survey is finished.
            if (quzDoneIndex.contains(quzModel.id) || isFinishStatus()) {
                tvNum.setBackgroundResource(R.drawable.survey_filled_circle);
                tvNum.setTextColor(res.getColor(cn.mellerex.wepi.mclient.R.color.white));
            } else {
                tvNum.setBackgroundResource(R.drawable.survey_empty_circle);
                tvNum.setTextColor(res.getColor(cn.mellerex.wepi.mclient.R.color.item_gray));
            }
        }

        /**
         * Also prunes illegal answers from the shared surveyResult before collecting ids, so
         * opening the jumper can change the stored answers.
         */
        public void refreshQuzDoneIndex() {
            removeIllegalAnswers(surveyResult.results);
            quzDoneIndex.clear();
            for (SurveyAnswerModel r : surveyResult.results) {
                quzDoneIndex.add(r.quId);
            }
        }
    }

    /**
     * Mirrors the action-bar back rule: while the survey is editable the hardware back key opens
     * the exit dialog and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (KeyEvent.KEYCODE_BACK == keyCode && surveyData != null && surveyData.getStatus() == 0
                && !surveyData.isExpired()) {
            showExitDialog();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 设置问卷的为已读状态
     */
    private void setReadFlagForQuestion() {
        SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(
                WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
        String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
        SurveyDao.updateReadByServerid(surveyId, userId + " " + companyId);
    }

}
