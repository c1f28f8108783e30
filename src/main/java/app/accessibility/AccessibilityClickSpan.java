/*
 * A text span whose click forwards its fixed action id to an AccessibilityDelegate's
 * performAction, with its span id packed in a Bundle.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickSpan extends ClickableSpan
{
    private final int spanId;
    private final AccessibilityDelegate listener;
    private final int actionId;

    public AccessibilityClickSpan(int spanId, AccessibilityDelegate listener, int actionId)
    {
        this.spanId = spanId;
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget)
    {
        Bundle arguments = new Bundle();
        // The clicked view is not passed on, so this span id under ACCESSIBILITY_CLICKABLE_SPAN_ID
        // is the only thing that tells the delegate which span was tapped.
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID",
            spanId);
        listener.performAction(
            actionId,
            arguments);
    }
}
