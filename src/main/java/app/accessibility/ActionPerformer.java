package app.accessibility;

import android.os.Bundle;
import android.view.View;

/**
 * Callback that performs an action on a view.
 */
public interface ActionPerformer {
    /**
     * Perform an action over the given view.
     *
     * @param resource
     *         the view.
     * @param action
     *         the action arguments.
     *
     * @return true if succeed, false otherwise.
     */
    boolean perform(View resource, ActionArgs action);

    /**
     * Arguments passed to {@link #perform(View, ActionArgs)}.
     */
    public abstract class ActionArgs {
        /**
         * Set a bundle with the argument values for the action.
         *
         * @param bundle
         *         the bundle.
         */
        public void setBundle(Bundle bundle) {

        }
    }

    /**
     * Member classes of an interface are implicitly static, so these need no outer instance. None
     * overrides setBundle, so each leaves the action bundle unchanged.
     */
    public final class TapAction extends ActionArgs {

    }

    public final class LongPressAction extends ActionArgs {

    }

    public final class SwipeAction extends ActionArgs {

    }

    public final class ScrollAction extends ActionArgs {

    }

    public final class PinchAction extends ActionArgs {

    }

    public final class ZoomAction extends ActionArgs {

    }

    public final class DragAction extends ActionArgs {

    }
}
