package com.telteno.common.style;

import com.telteno.common.util.ResourceUtils;

/**
 * Handles main product customization. Currently there are two product customizations - FSC and DT.<p>
 *
 * @hidden
 */
public final class ProductCustomization {
    /**
     * List of available customizations with their names.
     */
    public enum Customization {
        FSC ("fsc"),
        DT ("dt");

        private final String customizationName;

        private Customization(String customizationName) { this.customizationName = customizationName; }

        /**
         * @return the name of this customization.
         */
        public String getCustomizationName() { return customizationName; }
    }

    // Set on-demand.
    private static Customization currentCustomization = null;

    /**
     * Returns the current customization. If customization is not initialized yet, initializes it.
     * @return the customization currently used in the application.
     */
    public static Customization getCurrentCustomization() {
        // The resource is read on the first call only. Later calls return the cached value, so
        // changing the resource has no effect for the life of this class.
        if (currentCustomization == null) {
            currentCustomization = getCustomization();
        }
        return currentCustomization;
    }

    private static Customization getCustomization() {
        String value = ResourceUtils.getDefaultResourceString("currentCustomization");
        // Case is ignored, so "FSC" and "Dt" both match. Any other value, including a missing one,
        // throws.
        if (Customization.FSC.getCustomizationName().equalsIgnoreCase(value)) return Customization.FSC;
        if (Customization.DT.getCustomizationName().equalsIgnoreCase(value)) return Customization.DT;
        throw new RuntimeException("Unknown product customization");
    }

    private ProductCustomization() { }
}
