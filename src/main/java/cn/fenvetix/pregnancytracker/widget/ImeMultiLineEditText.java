/*
 * Multi-line text field with sentence capitalisation that still shows an action key on the soft
 * keyboard, by rewriting the editor options whenever an input method connects.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class ImeMultiLineEditText extends EditText {
    public ImeMultiLineEditText(Context context) {
        super(context);
        initialize();
    }

    public ImeMultiLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ImeMultiLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initialize() {
        // Only the one- and two-argument constructors apply this input type.
        setInputType(  InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
        );

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        InputConnection ic = super.onCreateInputConnection(outAttrs);
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Any action whose value shares a bit with IME_ACTION_DONE becomes DONE. For NEXT (5), 5 &
        // 6 is 4, so the XOR clears 5 and then DONE (6) is set. NONE (1) gives 0 and is left
        // alone.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the DONE action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }

        // Multi-line fields normally request no enter action; clearing that flag lets the keyboard
        // show the chosen action instead of a newline key.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }
}
