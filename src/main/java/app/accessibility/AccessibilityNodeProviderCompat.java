package app.accessibility;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for accessing features in {@link AccessibilityNodeProvider}.
 */
public class AccessibilityNodeProviderCompat {
    /**
     * Underlying platform provider; null below API 16.
     */
    public final Object provider;

    /**
     * Creates a provider backed by the platform implementation for the running API level.
     */
    public AccessibilityNodeProviderCompat() {
        // KitKat and above get Api19Impl, which also routes findFocus. Jelly Bean gets the base
        // wrapper. Below API 16 there is no platform AccessibilityNodeProvider, so provider stays
        // null and callers must allow for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            provider = new Api19Impl(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            provider = new ProviderImpl(this);
        } else {
            provider = null;
        }
    }

    /**
     * Instantiate an accessibility node provider.
     *
     * @param provider
     *         the underlying system object.
     */
    public AccessibilityNodeProviderCompat(Object provider) {
        // Wraps the given object as is, with no type check, so getProvider returns exactly what
        // was passed.
        this.provider = provider;
    }

    /**
     * Get the backing object.
     *
     * @return the provider.
     */
    public Object getProvider() {
        return provider;
    }

    /**
     * Equivalent to {@link AccessibilityNodeProvider#createAccessibilityNodeInfo(int)} dealing with compat-layer classes.
     *
     * @param virtualViewId
     *         the virtual view id.
     *
     * @return the node info, null by default.
     */
    public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        // By default there is no node. The platform wrapper passes null through instead of
        // unwrapping, so subclasses override these methods to expose virtual views.
        return null;
    }

    /**
     * Equivalent to {@link AccessibilityNodeProvider#performAction(int, int, Bundle)} dealing with compat-layer classes.
     *
     * @param virtualViewId
     *         the virtual view id.
     * @param action
     *         the action to perform.
     * @param arguments
     *         the action arguments.
     *
     * @return true if succeeded.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // By default every action is reported as not handled.
        return false;
    }

    /**
     * Equivalent to {@link AccessibilityNodeProvider#findAccessibilityNodeInfosByText(String, int)} dealing with compat-layer classes.
     *
     * @param text
     *         the text.
     * @param virtualViewId
     *         the virtual view id.
     *
     * @return the found nodes.
     */
    public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Null, not an empty list; ProviderImpl then returns null to the platform.
        return null;
    }

    /**
     * Equivalent to {@link AccessibilityNodeProvider#findFocus(int)} dealing with compat-layer classes.
     *
     * @param focus
     *         the focus.
     *
     * @return the node info.
     */
    public AccessibilityNodeInfoCompat findFocus(int focus) {
        return null;
    }

    /**
     * Compat wrapper.
     */
    public static class ProviderImpl extends AccessibilityNodeProvider {
        /**
         * Compat class holder.
         */
        public final AccessibilityNodeProviderCompat compat;

        /**
         * Instantiate a provider.
         *
         * @param compat
         *         the compat layer provider.
         */
        public ProviderImpl(AccessibilityNodeProviderCompat compat) {
            this.compat = compat;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            // All logic lives in the compat object; this class only converts between compat and
            // platform node types.
            final AccessibilityNodeInfoCompat compatInfo = compat.createAccessibilityNodeInfo(virtualViewId);
            if (compatInfo == null) {
                return null;
            }

            return compatInfo.unwrap();
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            final List<AccessibilityNodeInfoCompat> compatInfos = compat.findAccessibilityNodeInfosByText(text, virtualViewId);
            if (compatInfos == null) {
                return null;
            }

            // Unwrap.
            final List<AccessibilityNodeInfo> list = new ArrayList<>();
            // Each compat node is unwrapped into a new list; a null element in the compat list
            // would throw NullPointerException here.
            for (int i = 0, size = compatInfos.size(); i < size; ++i) {
                list.add(compatInfos.get(i).unwrap());
            }

            return list;
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return compat.performAction(virtualViewId, action, arguments);
        }
    }

    /**
     * Provider extension for {@link Build.VERSION_CODES#KITKAT} and above.
     */
    public static class Api19Impl extends ProviderImpl {
        /**
         * Instantiate an implementation for {@link Build.VERSION_CODES#KITKAT} and above.
         *
         * @param compat
         *         the compat provider.
         */
        public Api19Impl(AccessibilityNodeProviderCompat compat) {
            super(compat);
        }

        /**
         * AccessibilityNodeProvider gained findFocus in API 19, so only this subclass overrides
         * it.
         */
        @Override
        public AccessibilityNodeInfo findFocus(int focus) {
            final AccessibilityNodeInfoCompat compatInfo = this.compat.findFocus(focus);
            if (compatInfo == null) {
                return null;
            } else {
                return compatInfo.unwrap();
            }
        }
    }
}
