/*
 * Wraps an Android Dialog around the dialog_single_input layout and offers chained setters for its
 * title, its text field and its two buttons. builder() inflates the layout, keeps the title and
 * field views in fields and creates the dialog, so it has to run before any setter, getText, show
 * or dismiss. Called earlier, those meet null fields and throw a NullPointerException. Each setter
 * changes the kept views in place and returns this, so calls can be chained.
 */
package com.bellaro.das.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellaro.das.R;

/**
 * A dialog with a title, one text field and the buttons cancel and confirm:
 * new SingleInputDialog(context).builder(), then the setters, then show().
 */
public class SingleInputDialog {
    private final Context context;
    /**
     * Created in builder() and null until then.
     */
    private Dialog dialog;
    private TextView tvTitle;
    private EditText etText;

    public SingleInputDialog(Context context) {
        this.context = context;
    }

    public SingleInputDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_input, null);
        tvTitle = view.findViewById(R.id.tv_title);
        etText = view.findViewById(R.id.et_text);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        return this;
    }

    public SingleInputDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public SingleInputDialog setText(String text) {
        etText.setText(text);
        return this;
    }

    public SingleInputDialog setInputType(int type) {
        etText.setInputType(type);
        return this;
    }

    /**
     * Replaces any earlier listener. Nothing here closes the dialog on a click, so the listener
     * calls dismiss() itself when the dialog should close.
     */
    public SingleInputDialog setCancelButton(View.OnClickListener listener) {
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        return this;
    }

    public SingleInputDialog setConfirmButton(View.OnClickListener listener) {
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(listener);
        return this;
    }

    public SingleInputDialog setKeyEditText(View.OnKeyListener listener) {
        etText.setOnKeyListener(listener);
        return this;
    }

    /**
     * String.valueOf turns the field's Editable into a plain String, so an empty field gives "".
     */
    public String getText() {
        return String.valueOf(etText.getText());
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
