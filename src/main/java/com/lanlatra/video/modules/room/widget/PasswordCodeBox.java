/*
 * Shows a four-digit password entry as four separate boxes fed by one EditText. The constructor
 * loads the shake animation, inflates the layout into this view, binds the boxes and the input,
 * and then attaches a text watcher. After each edit the watcher stores the text, notifies the
 * listener once at least four characters are present, and copies one character into each box.
 * showTip either shows a message and shakes the boxes, or hides the tip and empties the input,
 * which through the watcher also blanks every box.
 */
package com.lanlatra.video.modules.room.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.basic.widget.CommonTextView;
import com.lanlatra.video.modules_player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码框
 */
public class PasswordCodeBox extends RelativeLayout {

    /**
     * 密码控件数组
     */
    private CommonTextView[] codeViews;
    public EditText codeInput;
    /**
     * Every loop uses this as the box count, but bindViews fills exactly four slots, so a larger
     * value would leave null entries in codeViews.
     */
    private static int codeCount = 4;
    /**
     * 手输密码的值
     */
    private String inputContent;
    private InputCompleteListener inputCompleteListener;
    /**
     * 抖动效果
     */
    private Animation shakeAnimation;
    private TextView tipView;
    private Context context;
    private List<String> codes = new ArrayList<>();

    private void addTextWatcher() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputContent = codeInput.getText().toString();
                // Fires on every edit while the text has at least four characters, not only on the
                // edit that reaches four: typing "12" calls nothing, while "1234" passes "1234" to
                // the listener.
                if (inputCompleteListener != null && inputContent.length() >= codeCount) {
                    inputCompleteListener.onInputComplete(inputContent);
                }

                // Box j shows character j or stays blank, so after "12" the boxes read 1, 2,
                // empty, empty.
                for (int j = 0; j < codeCount; j++) {
                    if (j < inputContent.length()) {
                        codeViews[j].setText(String.valueOf(inputContent.charAt(j)));
                    } else {
                        codeViews[j].setText("");
                    }
                }
            }
        });
    }


    private void bindViews(View view) {
        codeViews = new CommonTextView[codeCount];
        codeViews[0] = view.findViewById(R.id.tv_code1);
        codeViews[1] = view.findViewById(R.id.tv_code2);
        codeViews[2] = view.findViewById(R.id.tv_code3);
        codeViews[3] = view.findViewById(R.id.tv_code4);
        codeInput = view.findViewById(R.id.et_code);
        tipView = view.findViewById(R.id.tv_tip);
    }


    private void init() {
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_player_room_password_shake);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing this as root attaches the layout to this view, so findViewById on the returned
        // view finds the children. bindViews must run before addTextWatcher because the watcher
        // reads codeInput.
        View v = LayoutInflater.from(context).inflate(R.layout.activation_code_box, this);
        bindViews(v);
        addTextWatcher();
    }

    public PasswordCodeBox(Context con, AttributeSet attr) {
        super(con, attr);
        this.context = con;
        init();
    }

    /**
     * Returns null until the watcher has run once, and after that the latest full text of the
     * input.
     */
    public String getInputContent() {
        return inputContent;
    }


    /**
     * 提示输入密码错误或密码长度错误等
     */
    public void showTip(boolean showTip, String tip) {
        tipView.setVisibility(showTip ? View.VISIBLE : View.GONE);
        tipView.setText(tip);
        if (showTip) {
            //抖动,密码错误
            for (int i = 0; i < codeCount; i++)
                codeViews[i].startAnimation(shakeAnimation);
        } else {
            // Clearing the text triggers afterTextChanged, which sets inputContent to an empty
            // string and blanks all four boxes.
            codeInput.setText("");
            codes.clear();
        }
    }


    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }
}
