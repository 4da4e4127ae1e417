/*
 * Picks an AudioProfile for the current device from the manufacturer and model strings that
 * DeviceUtils reports. isLegacyAudioDevice and getAudioConfig run the same checks in the same
 * order, so the first returns true exactly when the second returns something other than the
 * generic fallback. Brands are compared without regard to case. For Coolpad/Yulong, K-Touch and
 * Hedy, a match in the lowercased model string is also enough. When a branch is added or removed
 * in one method, the other must change the same way or the two will disagree.
 */
package com.symevan.profile;

import com.symevan.utils.DeviceUtils;

/**
 * 设备专属音频参数分析
 */
public final class ParameterTable {

    // Pre-allocate strategy configs
    private static AudioProfile motorolaConfig = new Profile8kRightFirstSorted();
    /**
     * Each profile is created once, when the class loads. Every matching call returns that same
     * instance, so all callers on one brand share one object.
     */
    private static AudioProfile samsungConfig = new ModelRateProfile();
    private static AudioProfile htcConfig = new Profile8kLeftFirstWide();
    private static AudioProfile xiaomiConfig = new XiaomiAudioConfig();
    private static AudioProfile sonyEricssonConfig = new Profile8kLeftFirstF();
    private static AudioProfile meizuConfig = new Profile8kLeftFirstC();
    private static AudioProfile coolpadConfig = new Profile8kLeftFirst();
    private static AudioProfile ktouchConfig = new Profile8kRightFirst();
    private static AudioProfile lenovoConfig = new Profile8kRightFirstAlt();
    private static AudioProfile philipsConfig = new Profile8kLeftFirstD();
    private static AudioProfile huaweiConfig = new ModelAwareProfile();
    private static AudioProfile hedyConfig = new Profile8k10kLeftFirst();
    private static AudioProfile lgeConfig = new Profile8kLeftFirstB();
    private static AudioProfile rk30sdkConfig = new Profile8kLeftFirstE();
    private static AudioProfile nubiaConfig = new MonoLeftProfile();
    private static AudioProfile gioneeConfig = new Profile10kLeftFirst();
    private static AudioProfile alpsConfig = new Profile10kRightFirst();
    private static AudioProfile bbkConfig = new BbkAudioConfig();
    /**
     * Returned by getAudioConfig when no branch matches, for example for a brand such as "Google".
     */
    private static AudioProfile genericConfig = new Profile8kLeftFirstAlt();

    /**
     * 设备是否存在专属的音频参数
     * @return 若存在则返回true
     */
    public static boolean isLegacyAudioDevice() {
        // Only the first matching branch matters here, since every branch returns true.
        String brand = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getModel();
        if ("motorola".equalsIgnoreCase(brand)) {
            return true;
        } else if ("samsung".equalsIgnoreCase(brand)) {
            return true;
        } else if ("htc".equalsIgnoreCase(brand)) {
            return true;
        } else if ("xiaomi".equalsIgnoreCase(brand)) {
            return true;
        } else if ("sony ericsson".equalsIgnoreCase(brand)) {   // 索尼爱立信
            return true;
        } else if ("meizu".equalsIgnoreCase(brand)) {
            return true;
        } else if ("coolpad".equalsIgnoreCase(brand)                           //酷派
                || "yulong".equalsIgnoreCase(brand)                            // 宇龙(酷派)
                || (model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0)
                    ? true :
               "k-touch".equalsIgnoreCase(brand)                               //天语
                || model.toLowerCase().indexOf("k-touch") >= 0 ? true : false) {
            // The condition reads as (coolpad or yulong brand, or a model containing either) ?
            // true : ((k-touch brand or a model containing "k-touch") ? true : false), because ?:
            // binds more loosely than ||. So a match from either family reaches this line.
            return true;
        } else if ("lenovo".equalsIgnoreCase(brand)) {
            return true;
        } else if ("philips".equalsIgnoreCase(brand)) {
            return true;
        } else if ("huawei".equalsIgnoreCase(brand)) {
            return true;
        } else if ("hedy".equalsIgnoreCase(brand)                            // Hedy
                || model.toLowerCase().indexOf("hedy") >= 0 ? true : false) {
            // Reached by the brand "hedy" in any case, or by a model such as "X-Hedy2", whose
            // lowercase form contains "hedy".
            return true;
        } else if ("lge".equalsIgnoreCase(brand)) {
            return true;
        } else if ("rk30sdk".equalsIgnoreCase(brand)) {
            return true;
        } else if ("nubia".equalsIgnoreCase(brand)) {
            return true;
        } else if ("GiONEE".equalsIgnoreCase(brand)) {
            // Because equalsIgnoreCase is used, "gionee" and "GIONEE" match as well.
            return true;
        } else if ("alps".equalsIgnoreCase(brand)) {
            return true;
        } else if ("BBK".equalsIgnoreCase(brand)) {
            return true;
        }

        // No branch matched, so getAudioConfig returns genericConfig for this device.
        return false;
    }

    /**
     * 获取专属设备的音频参数
     * @return 音频参数对象
     */
    public static AudioProfile getAudioConfig() {
        // Branch order settles overlaps. A "motorola" brand whose model contains "coolpad" gets
        // motorolaConfig, because the manufacturer test runs first.
        String manu = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getModel();
        if ("motorola".equalsIgnoreCase(manu)) {
            return motorolaConfig;
        } else if ("samsung".equalsIgnoreCase(manu)) {
            return samsungConfig;
        } else if ("htc".equalsIgnoreCase(manu)) {
            return htcConfig;
        } else if ("xiaomi".equalsIgnoreCase(manu)) {
            return xiaomiConfig;
        } else if ("sony ericsson".equalsIgnoreCase(manu)) {    // SONY ERICSSON
            return sonyEricssonConfig;
        } else if ("meizu".equalsIgnoreCase(manu)) {
            return meizuConfig;
        } else if ("coolpad".equalsIgnoreCase(manu)                           //酷派
                || "yulong".equalsIgnoreCase(manu)                            // 宇龙(酷派)
                || model.toLowerCase().indexOf("coolpad") >= 0
                || model.toLowerCase().indexOf("yulong") >= 0) {
            // Coolpad is tested before K-Touch, so a model containing both "coolpad" and "k-touch"
            // gets coolpadConfig.
            return coolpadConfig;
        } else if ("k-touch".equalsIgnoreCase(manu)                               //天语
                || model.toLowerCase().contains("k-touch")) {
            // contains here and indexOf >= 0 in isLegacyAudioDevice give the same result for the
            // same model string.
            return ktouchConfig;
        } else if ("lenovo".equalsIgnoreCase(manu)) {
            return lenovoConfig;
        } else if ("philips".equalsIgnoreCase(manu)) {
            return philipsConfig;
        } else if ("huawei".equalsIgnoreCase(manu)) {
            return huaweiConfig;
        } else if ("hedy".equalsIgnoreCase(manu)                            // Hedy
                || model.toLowerCase().indexOf("hedy") >= 0) {
            // A model match works even when the brand differs, unless an earlier brand branch has
            // already matched.
            return hedyConfig;
        } else if ("lge".equalsIgnoreCase(manu)) {
            return lgeConfig;
        } else if ("rk30sdk".equalsIgnoreCase(manu)) {
            return rk30sdkConfig;
        } else if ("nubia".equalsIgnoreCase(manu)) {
            return nubiaConfig;
        } else if ("GiONEE".equalsIgnoreCase(manu)) {
            return gioneeConfig;
        } else if ("alps".equalsIgnoreCase(manu)) {
            return alpsConfig;
        } else if ("BBK".equalsIgnoreCase(manu)) {
            return bbkConfig;
        }

        return genericConfig;
    }
}
