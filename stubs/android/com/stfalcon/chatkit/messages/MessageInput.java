// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** A text field and a send button; the button hands the text to the InputListener and clears the field if it accepts. */
public class MessageInput extends LinearLayout {
    private final EditText messageInput;
    private final ImageButton messageSendButton;
    private InputListener inputListener;

    public MessageInput(Context context) { this(context, null); }
    public MessageInput(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs only reach LinearLayout: the stub reads none of the library's input attributes,
        // such as the hint, and has no attachment button.
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageInput = new EditText(context);
        messageInput.setHint("Enter a message");
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        messageSendButton = new ImageButton(context);
        messageSendButton.setImageResource(android.R.drawable.ic_menu_send);
        messageSendButton.setContentDescription("Send");
        messageSendButton.setEnabled(false);
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                messageSendButton.setEnabled(s.length() > 0);
            }
        });
        messageSendButton.setOnClickListener(v -> {
            String text = messageInput.getText().toString();
            if (inputListener != null && inputListener.onSubmit(text)) messageInput.setText("");
        });
    }

    public void setInputListener(InputListener inputListener) { this.inputListener = inputListener; }
    public EditText getInputEditText() { return messageInput; }
    public ImageButton getButton() { return messageSendButton; }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }
}
