/*
 * Wraps an edit field and a separate hint view in a relative layout, showing the hint only while
 * the field is empty and hiding the cursor along with it. The ids of both children come from
 * layout attributes. When no field id is given, a multi-line field is created and the hint is
 * pinned to its top-left corner. The layout takes every touch event for itself and passes it on to
 * the field.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.fenvetix.pregnancytracker.R;

public class EditTextWithHint extends RelativeLayout {

    private Context mCtxt;
    private EditText mEditText;
    private View mHintView;
    private TouchDelegate mTouchDelegate;
    private int mEditTextId = 0;
    private int mHintId = 0;

    public EditTextWithHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public EditTextWithHint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        mCtxt = context;
        if (attrs != null) {
            final TypedArray typedArray = mCtxt.obtainStyledAttributes(
                attrs, R.styleable.EditTextWithHint);
            // Reads the attributes by position, so the edit-text id must be the first entry of the
            // styleable and the hint id the second; a missing entry leaves that id at 0.
            mEditTextId = typedArray.getResourceId(0, 0);
            mHintId = typedArray.getResourceId(1, 0);
            typedArray.recycle();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The hint id must name a child of this layout, because mHintView is used below without a
        // null check.
        mHintView = findViewById(mHintId);

        if (mEditTextId == 0) {

            mEditText = new ImeMultiLineEditText(mCtxt);
            mEditText.setId(R.id.multiline_edit_text);

            // Index 0 puts the new field first among the children, so the hint that follows is
            // drawn over it.
            this.addView(mEditText, 0);

            // Copies the hint's existing layout params and adds alignment rules against the new
            // field's id.
            LayoutParams lp = new LayoutParams(mHintView.getLayoutParams());
            lp.addRule(ALIGN_TOP, R.id.multiline_edit_text);
            lp.addRule(ALIGN_LEFT, R.id.multiline_edit_text);
            mHintView.setLayoutParams(lp);

        } else {

            mEditText = (EditText) findViewById(mEditTextId);

        }

        mEditText.setCursorVisible(false);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("text", "changed");

                // Empty text shows the hint and hides the cursor; any character hides the hint and
                // shows the cursor.
                if (s.length() <= 0) {
                    mHintView.setVisibility(VISIBLE);
                    mEditText.setCursorVisible(false);
                } else {
                    mHintView.setVisibility(GONE);
                    mEditText.setCursorVisible(true);
                }
            }
        });

        // Sets the initial hint state from text already present at inflation, since the watcher
        // only fires on later changes.
        if (mEditText.getText().length() > 0) {
            mHintView.setVisibility(GONE);
        } else {
            mHintView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch event, from the first one, to this layout's
        // onTouchEvent instead of to its children.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is handed to the field in this layout's coordinates. The field's result is
        // ignored so that this layout keeps receiving the rest of the gesture.
        mEditText.onTouchEvent(event);
        return true;
    }

    public EditText getEditText() {
        return mEditText;
    }

}
