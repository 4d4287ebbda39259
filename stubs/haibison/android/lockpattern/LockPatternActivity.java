/*
 * Stand-in for the pattern-lock library's LockPatternActivity, which no registry here serves:
 * a 3x3 grid of numbered buttons (tags "cell1".."cell9"), tapped in order, with "Clear"
 * (tag "clear") and "Done" (tag "done"). ACTION_CREATE_PATTERN takes a pattern of at least
 * MIN_CELLS cells twice and returns it as a char[] ('1'..'9') under EXTRA_PATTERN, keeping it
 * while AlpSettings.Security auto-save is on. ACTION_COMPARE_PATTERN checks the kept pattern;
 * after MAX_RETRIES wrong tries it returns RESULT_FAILED with EXTRA_RETRY_COUNT. Back leaves
 * with the default result, RESULT_CANCELED.
 */
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import haibison.android.lockpattern.utils.AlpSettings;

public class LockPatternActivity extends Activity implements View.OnClickListener {

    private static final String CLASSNAME = "haibison.android.lockpattern.LockPatternActivity";
    public static final String ACTION_CREATE_PATTERN = CLASSNAME + ".CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = CLASSNAME + ".COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = CLASSNAME + ".PATTERN";
    public static final String EXTRA_RETRY_COUNT = CLASSNAME + ".RETRY_COUNT";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 2;

    private static final int MIN_CELLS = 4, MAX_RETRIES = 3;

    private final StringBuilder mEntered = new StringBuilder();
    private char[] mFirstPattern;
    private int mRetryCount;
    private TextView mMessage, mEnteredView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mMessage = new TextView(this);
        mMessage.setTag("message");
        mEnteredView = new TextView(this);
        mEnteredView.setTag("entered");
        root.addView(mMessage);
        root.addView(mEnteredView);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 1; i <= 9; i++) {
            grid.addView(newButton(String.valueOf(i), "cell" + i));
        }
        root.addView(grid);
        LinearLayout actions = new LinearLayout(this);
        actions.addView(newButton("Clear", "clear"));
        actions.addView(newButton("Done", "done"));
        root.addView(actions);
        setContentView(root);
        showMessage(isCreate() ? "Draw an unlock pattern of at least " + MIN_CELLS + " cells"
                : "Draw your unlock pattern");
    }

    private Button newButton(String text, String tag) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(this);
        return button;
    }

    private boolean isCreate() {
        return ACTION_CREATE_PATTERN.equals(getIntent().getAction());
    }

    private void showMessage(String message) {
        mMessage.setText(message);
        mEntered.setLength(0);
        mEnteredView.setText("");
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if (tag.startsWith("cell")) {
            char cell = tag.charAt(4);
            // A cell can be used only once in a pattern.
            if (mEntered.indexOf(String.valueOf(cell)) < 0) {
                mEntered.append(cell);
                mEnteredView.setText(mEntered);
            }
        } else if (tag.equals("clear")) {
            mEntered.setLength(0);
            mEnteredView.setText("");
        } else if (isCreate()) {
            onCreateDone(mEntered.toString().toCharArray());
        } else {
            onCompareDone(mEntered.toString().toCharArray());
        }
    }

    private void onCreateDone(char[] pattern) {
        if (mFirstPattern == null) {
            if (pattern.length < MIN_CELLS) {
                showMessage("Connect at least " + MIN_CELLS + " cells, try again");
            } else {
                mFirstPattern = pattern;
                showMessage("Draw the pattern again to confirm");
            }
        } else if (!Arrays.equals(mFirstPattern, pattern)) {
            showMessage("The patterns don't match, draw it again to confirm");
        } else {
            if (AlpSettings.Security.isAutoSavePattern(this)) {
                AlpSettings.Security.setPattern(this, pattern);
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
        }
    }

    private void onCompareDone(char[] pattern) {
        if (Arrays.equals(AlpSettings.Security.getPattern(this), pattern)) {
            setResult(RESULT_OK);
            finish();
        } else if (++mRetryCount >= MAX_RETRIES) {
            setResult(RESULT_FAILED, new Intent().putExtra(EXTRA_RETRY_COUNT, mRetryCount));
            finish();
        } else {
            showMessage("Wrong pattern, try again");
        }
    }
}
