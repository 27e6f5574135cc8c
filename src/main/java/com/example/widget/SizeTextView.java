package com.example.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A TextView that counts a number from one value to another over {@code duration} ms, shown with
 * a fixed number of decimals and a postfix (e.g. "ms", "%"), and tells the end listener when the
 * count is done. Written in Java so that callers may use both {@code setDuration(..)} and
 * {@code duration = ..}.
 */
public class SizeTextView extends AppCompatTextView {

    public interface OnEndListener {
        void onEnd();
    }

    /**
     * The count lasts 1000 ms unless setDuration changes it.
     */
    private long duration = 1000;
    private String postfix = "";
    /**
     * Below 0, the decimals come from the input strings. "1.5" to "10" shows one decimal, ending
     * at "10.0".
     */
    private int scale = -1;
    private BigDecimal from = BigDecimal.ZERO;
    private BigDecimal to = BigDecimal.ZERO;
    private ValueAnimator animator;
    private OnEndListener onEndListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The count starts on the next message, so that duration, postfix and scale set right after
    // the range still apply to it.
    private final Runnable starter = this::startCount;

    public SizeTextView(Context context) {
        super(context);
    }

    public SizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPostfixString(String postfix) {
        this.postfix = postfix == null ? "" : postfix;
    }

    public void setScaleNumber(int scale) {
        this.scale = scale;
    }

    public void setOnEndListener(OnEndListener listener) {
        this.onEndListener = listener;
    }

    /** Shows the number at once, without counting. */
    public void setNumberString(String number) {
        stop();
        BigDecimal value = parse(number);
        // The decimals come from this one string, unless a scale was set.
        setText(format(value, scaleOf(number, number)));
    }

    /** Counts from {@code from} to {@code to}. */
    public void setRange(String from, String to) {
        stop();
        this.from = parse(from);
        this.to = parse(to);
        // The start value is shown at once, so nothing stale shows before the count begins.
        final int digits = scaleOf(from, to);
        setText(format(this.from, digits));
        handler.post(starter);
    }

    public void animateNumber(String from, String to) {
        setRange(from, to);
    }

    public void setSpeedText(String from, String to) {
        setRange(from, to);
    }

    private void startCount() {
        final BigDecimal start = from;
        final BigDecimal end = to;
        // scale is read when the count starts, so a value set just after setRange still applies.
        final int digits = scale >= 0 ? scale : Math.max(start.scale(), end.scale());
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            // The float fraction becomes a long exact decimal. format rounds it to the shown
            // decimals.
            BigDecimal fraction = new BigDecimal(animation.getAnimatedFraction());
            setText(format(end.subtract(start).multiply(fraction).add(start), digits));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also calls onAnimationEnd. Without this flag, a stopped count would jump to
            // its end value and call the end listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // The exact end value is shown at the finish, whatever the last animated frame
                // showed.
                setText(format(end, digits));
                if (onEndListener != null) {
                    onEndListener.onEnd();
                }
            }
        });
        animator.start();
    }

    private void stop() {
        // Removing the pending starter keeps a count that has not begun yet from starting after a
        // newer call.
        handler.removeCallbacks(starter);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the count so no text updates or end callback arrive once the view is off screen.
        stop();
        super.onDetachedFromWindow();
    }

    private int scaleOf(String a, String b) {
        if (scale >= 0) {
            return scale;
        }
        // A negative scale, such as "1E+3" at -3, is raised to 0.
        return Math.max(Math.max(parse(a).scale(), parse(b).scale()), 0);
    }

    private String format(BigDecimal value, int digits) {
        // Rounds half up. 2.345 at 2 decimals shows "2.35".
        return value.setScale(digits, RoundingMode.HALF_UP).toPlainString() + postfix;
    }

    private static BigDecimal parse(String text) {
        try {
            // A null text throws NullPointerException here, which is caught below and counts as 0.
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            // "null", "" or any other text that is not a number counts as 0.
            return BigDecimal.ZERO;
        }
    }
}
