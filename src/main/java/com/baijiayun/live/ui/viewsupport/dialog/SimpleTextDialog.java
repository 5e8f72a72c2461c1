package com.baijiayun.live.ui.viewsupport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.baijiayun.live.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * A text with an OK button that counts down from 5 and then jumps; a click on it jumps at once.
 * Jumping closes the dialog and runs the jump given.
 */
public class SimpleTextDialog extends Dialog {
    TextView mBtnDialogOk;
    private final Runnable onJump;
    private Disposable countdown;

    public SimpleTextDialog(Context context, String text, Runnable onJump) {
        super(context);
        this.onJump = onJump;
        setContentView(R.layout.dialog_simple_text);
        ((TextView) findViewById(R.id.dialog_simple_text_content)).setText(text);
        mBtnDialogOk = findViewById(R.id.dialog_simple_text_ok);
        mBtnDialogOk.setOnClickListener(new JumpOnClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ticks once at once, then every second. Ticks are delivered on the main thread so the
        // consumer can change the button.
        countdown = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConfirmCountdownConsumer(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding stops the countdown, and the next onStart starts a new one.
        countdown.dispose();
    }

    public void jump() {
        // Disposed first, so no later tick can jump a second time.
        countdown.dispose();
        dismiss();
        onJump.run();
    }
}
