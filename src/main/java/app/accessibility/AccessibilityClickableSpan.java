package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Helper class for rendering additional clickable spans in given widgets, such as TextView, EditText, etc..
 */
public final class AccessibilityClickableSpan extends ClickableSpan {
    /**
     * Span id.
     */
    public final int spanId;

    /**
     * Node info compat instance.
     */
    public final AccessibilityNodeInfoCompat nodeInfo;

    /**
     * Action identifier.
     */
    public final int action;

    /**
     * Instantiate a clickable span that performs an action on the given accessibility node info.
     *
     * @param spanId
     *         the span id.
     * @param node
     *         the owner node.
     * @param action
     *         the action to perform.
     */
    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat node, int action) {
        this.spanId = spanId;
        this.nodeInfo = node;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        // Bundle arguments.
        final Bundle arguments = new Bundle();
        // The span id travels in the action arguments under this key, so whoever handles the
        // action can tell which span was clicked.
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);

        // Runs the action fixed at construction on the owner node; a click never chooses a
        // different node or action.
        nodeInfo.performAction(action, arguments);
    }
}
