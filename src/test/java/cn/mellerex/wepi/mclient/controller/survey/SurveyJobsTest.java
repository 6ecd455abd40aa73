/*
 * Drives the survey screens end to end under Robolectric. Each case starts a local server, logs
 * in, finds the survey tile on the home grid, opens the survey list and then a survey's question
 * board. It then checks both the screens and what the server recorded. open() and answer() chain
 * the screens: a click only records the intent it started, so each step takes that intent through
 * TaskHome.next and builds the activity from it by hand. The helpers walk the question container's
 * view tree to find options and text boxes, and answers() reads back the answers the server stored
 * for a survey id.
 */
package cn.mellerex.wepi.mclient.controller.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.task.TaskHome;
import cn.mellerex.wepi.mclient.dao.SurveyDao;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;
import standin.server.StandInServer;

/** Surveys (调查问卷), from the home tile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

    /**
     * Started before each case and stopped after it; helpers read and change its data sections
     * directly.
     */
    private StandInServer server;
    /**
     * Set by open() and reused by answer(), so answer() works only after open() has filled the
     * list.
     */
    private ListView surveys;
    /**
     * Kept so a case can pause and resume the list screen to make it reload after a submit.
     */
    private ActivityController<SurveyListActivity> listScreen;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /** Logs in as 张伟, opens the survey list and then the survey at the list position (from 1). */
    private QuestionBoardActivity open(int position) throws Exception {
        // Returns the home tabs after login; the grid of app tiles may still be loading, hence the
        // wait below.
        FragmentTabsPager home = TaskHome.login("13800000001", "123456");
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        // A one-element array lets the lambda record the found position; it stays -1 until a tile
        // of the survey app type appears.
        int[] at = { -1 };
        TestHost.waitFor(() -> {
            // The scan keeps the last matching tile, so if two tiles share the type the higher
            // position is clicked.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((SiApp) grid.getAdapter().getItem(i)).getAppType() == AppListConfig.survey.getAppType()) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // The click only records the started intent; the next line takes it with TaskHome.next and
        // builds the list activity from it.
        grid.performItemClick(null, at[0], at[0]);
        listScreen = Robolectric.buildActivity(SurveyListActivity.class, TaskHome.next(SurveyListActivity.class)).setup();
        SurveyListActivity list = listScreen.get();
        surveys = (ListView) list.findViewById(R.id.list);
        // The ListView's adapter is a HeaderViewListAdapter because the list has a header, and its
        // count would include that header; the wrapped count of 2 means both surveys have arrived.
        TestHost.waitFor(() -> ((HeaderViewListAdapter) surveys.getAdapter()).getWrappedAdapter().getCount() == 2);
        return answer(position);
    }

    /** Taps the survey at the list position (from 1) and waits for its first question. */
    private QuestionBoardActivity answer(int position) throws Exception {
        // Position 0 is the list header, which is why survey positions count from 1.
        surveys.performItemClick(null, position, position);
        QuestionBoardActivity board = Robolectric.buildActivity(QuestionBoardActivity.class,
                TaskHome.next(QuestionBoardActivity.class)).setup().get();
        // The title gains the "1. " prefix only once the first question is rendered; until then
        // title() may return an empty string.
        TestHost.waitFor(() -> title(board).startsWith("1. "));
        return board;
    }

    private static String title(QuestionBoardActivity board) {
        TextView t = (TextView) board.findViewById(R.id.survey_question_title);
        // Returns an empty string instead of failing while the title view is not there yet, so
        // waits can keep polling it.
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Collects v and all its descendants depth first, each parent before its children.
     */
    private static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The option of the shown question with that text. */
    private static CompoundButton option(QuestionBoardActivity board, String text) {
        List<View> all = new ArrayList<View>();
        views(board.findViewById(R.id.survey_question_container), all);
        for (View v : all) {
            // Both radio buttons and check boxes extend CompoundButton; the first one whose text
            // is exactly equal wins.
            if (v instanceof CompoundButton && text.equals(((CompoundButton) v).getText().toString())) {
                return (CompoundButton) v;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private static EditText textBox(QuestionBoardActivity board) {
        List<View> all = new ArrayList<View>();
        views(board.findViewById(R.id.survey_question_container), all);
        for (View v : all) {
            // Returns the first EditText in tree order, so a question with several text boxes only
            // exposes its first.
            if (v instanceof EditText) {
                return (EditText) v;
            }
        }
        throw new AssertionError("no text box");
    }

    private static void next(QuestionBoardActivity board, String title) throws Exception {
        // The same action-bar button moves to the next question and, on the last one, submits;
        // waiting on the title prefix confirms the move happened.
        board.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(() -> title(board).startsWith(title));
    }

    private JsonArray answers(String surveyId) {
        // Returns null when no stored survey has that id, so callers would then fail on get or
        // size.
        for (JsonElement e : server.section("surveys")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(surveyId)) {
                return e.getAsJsonObject().getAsJsonArray("answers");
            }
        }
        return null;
    }

    @Test
    public void surveyIsAnsweredQuestionByQuestionAndSubmitted() throws Exception {
        QuestionBoardActivity board = open(1); // 员工食堂满意度调查, newest first
        assertEquals("1. 您对菜品满意吗？", title(board));
        List<Long> updated = new ArrayList<Long>(); // the list is stored with the server's update times
        for (SurveyModel stored : SurveyDao.getAllSurvey("100001 c1001")) {
            updated.add(stored.getLastUpdateTime());
        }
        // Sorted so the assertion does not depend on the order in which getAllSurvey returns rows.
        java.util.Collections.sort(updated);
        assertEquals("[1410000000000, 1420070400000]", updated.toString());
        option(board, "满意").performClick();
        next(board, "2. ");
        option(board, "午餐").performClick();
        next(board, "3. ");
        // On the last question the action button's label has switched to the submit text.
        assertEquals(board.getString(R.string.survey_submit), ((TextView) board.findViewById(R.id.right_ab_btn)).getText().toString());
        textBox(board).setText("多些蔬菜");
        board.findViewById(R.id.right_ab_btn).performClick();
        // The board finishes only after the submit succeeds; the thanks toast comes with it.
        TestHost.waitFor(() -> board.isFinishing());
        assertEquals("感谢你的参与！", ShadowToast.getTextOfLatestToast());

        JsonObject mine = answers("s1").get(0).getAsJsonObject();
        assertEquals("100001", mine.get("userId").getAsString());
        List<String> chosen = new ArrayList<String>();
        for (JsonElement r : mine.getAsJsonArray("results")) {
            JsonObject a = r.getAsJsonObject();
            // Each result becomes its optionId, plus "=" and the typed text when the option
            // carries content; for the third question that gives o31=多些蔬菜.
            chosen.add(a.get("optionId").getAsString() + (a.has("optionContent") ? "=" + a.get("optionContent").getAsString() : ""));
        }
        java.util.Collections.sort(chosen);
        assertEquals("[o11, o22, o31=多些蔬菜]", chosen.toString());

        listScreen.pause().resume(); // back on the list: it shows the survey finished
        SurveyAdapter shown = (SurveyAdapter) ((HeaderViewListAdapter) surveys.getAdapter()).getWrappedAdapter();
        // Polls until the reload triggered by resume reports status 1 for the answered survey.
        TestHost.waitFor(() -> shown.getEntity(1).getStatus() == 1);
        QuestionBoardActivity again = answer(1); // read-only, with the answers given
        // A finished survey reopens with the earlier choice checked but disabled.
        assertTrue(option(again, "满意").isChecked());
        assertFalse(option(again, "满意").isEnabled());
    }

    @Test
    public void otherOptionUncheckedAfterTypingIsNotSubmitted() throws Exception {
        QuestionBoardActivity board = open(1);
        option(board, "满意").performClick();
        next(board, "2. ");
        option(board, "午餐").performClick();
        EditText other = textBox(board);
        // The check box of the "other" option is taken as the first child of the row that holds
        // its text box.
        CompoundButton otherBox = (CompoundButton) ((ViewGroup) other.getParent()).getChildAt(0);
        otherBox.performClick();
        other.setText("夜宵");
        otherBox.performClick(); // unchecked again
        next(board, "3. ");
        textBox(board).setText("多些蔬菜");
        board.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(() -> board.isFinishing());

        List<String> chosen = new ArrayList<String>();
        for (JsonElement r : answers("s1").get(0).getAsJsonObject().getAsJsonArray("results")) {
            chosen.add(r.getAsJsonObject().get("optionId").getAsString());
        }
        java.util.Collections.sort(chosen);
        // Only o22 is sent for question 2; the text typed while the other box was checked is
        // dropped once the box is unchecked.
        assertEquals("[o11, o22, o31]", chosen.toString());
    }

    @Test
    public void refusedSubmitCanBeRetried() throws Exception {
        QuestionBoardActivity board = open(1);
        option(board, "满意").performClick();
        next(board, "2. ");
        option(board, "午餐").performClick();
        next(board, "3. ");
        textBox(board).setText("多些蔬菜");
        JsonObject elsewhere = new JsonObject(); // 张伟 answered it on his other phone meanwhile
        elsewhere.addProperty("userId", "100001");
        elsewhere.add("results", new JsonArray());
        // Adding an answer from the same user to the server's data before submitting makes the
        // server refuse the submit.
        answers("s1").add(elsewhere);
        board.findViewById(R.id.right_ab_btn).performClick();
        TestHost.waitFor(() -> "问卷调查提交失败！".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit keeps the board open with the button enabled, so it can be pressed
        // again.
        assertFalse(board.isFinishing());
        assertTrue(board.findViewById(R.id.right_ab_btn).isEnabled());
    }

    @Test
    public void unansweredQuestionsAreRefusedAtSubmit() throws Exception {
        QuestionBoardActivity board = open(1);
        next(board, "2. ");
        next(board, "3. ");
        // Submitting with nothing chosen is stopped on the device: the toast is formatted with 3,
        // nothing reaches the server and no answer is stored.
        board.findViewById(R.id.right_ab_btn).performClick();
        assertEquals(board.getString(R.string.survey_tips_not_complement, 3), ShadowToast.getTextOfLatestToast());
        assertFalse(board.isFinishing());
        assertFalse(server.received().contains("S2008/2008/9"));
        assertEquals(0, answers("s1").size());
    }

    @Test
    public void expiredSurveyOpensReadOnly() throws Exception {
        QuestionBoardActivity board = open(2); // 年会节目投票, ended
        assertEquals("1. 您最喜欢的节目", title(board));
        // An ended survey shows its options and its action button disabled.
        assertFalse(option(board, "合唱").isEnabled());
        assertFalse(board.findViewById(R.id.right_ab_btn).isEnabled());
    }
}
