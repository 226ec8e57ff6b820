/*
 * Lets a single callback hear about every key down and every IME action, each paired with the
 * box's text at that moment. It also shows an optional ProgressBar for the span of the framework's
 * suggestion filtering. Both the listener and the indicator may be null; the matching step is then
 * skipped and the box behaves as its base class.
 */
package com.welmevan.animal.collections.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.welmevan.animal.collections.listener.KeyedValue;
import com.welmevan.animal.collections.listener.ResultCallback;

/**
 * Search box that reports key presses and IME actions as KeyedValue(current text, KeyEvent). An
 * IME action arrives as a KeyEvent whose action is the IME action id, and shows a loading
 * indicator while suggestions are filtered.
 */
public class RingAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private ResultCallback<KeyEvent> eventListener;
    private ProgressBar loadingIndicator;

    public RingAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(ResultCallback<KeyEvent> eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * The text is read when this is called, so whether the value holds the text before or after an
     * edit depends on calling this ahead of the super call.
     */
    private void emit(KeyEvent event) {
        if (eventListener != null) {
            eventListener.onResult(new KeyedValue<>(getText().toString(), event));
        }
    }

    /**
     * Key downs are reported before the box handles them, so a delete sees the text it removes
     * from.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            emit(event);
        }
        // Key ups and multiple-key events pass through without being reported.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The two-argument KeyEvent constructor takes (action, code), so listeners must read
        // getAction() for the IME id (for example a search action), not a down or up state. The
        // event is emitted before super runs any action.
        emit(new KeyEvent(actionCode, KeyEvent.KEYCODE_UNKNOWN));
        super.onEditorAction(actionCode);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            // Shown as soon as filtering is requested; onFilterComplete hides it once results are
            // back.
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            // GONE rather than INVISIBLE, so the indicator also gives up its layout space.
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
