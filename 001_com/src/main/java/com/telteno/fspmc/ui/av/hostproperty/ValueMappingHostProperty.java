/*
 * Presents one host column whose value comes from one of several delegate properties, chosen by
 * matching the enclosing property's value, turned to text, against a list of regex patterns.
 * getValue, getVisualValueRepresentation and compareValuesFor all resolve the delegate through
 * getActualHostProperty and then forward the call to it. Patterns and delegates are parallel
 * lists: the pattern at index i selects the delegate at index i. The constructor checks that both
 * lists have the same size.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.FunctionUtils;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.lang.AssertUtils;

import java.util.List;
import java.util.regex.Pattern;

public final class ValueMappingHostProperty extends AbstractHostProperty {

    private final ItemProperty<Host> enclosingHostProperty;
    private final List<Pattern> valuePatterns;
    private final List<ItemProperty<Host>> hostProperties;

    public ValueMappingHostProperty(final ItemProperty<Host> enclosingHostProperty,
                                    final List<Pattern> valuePatterns,
                                    final List<ItemProperty<Host>> hostProperties) {
        super(enclosingHostProperty.getName(), enclosingHostProperty.getId());
        AssertUtils.checkParamIsNotNull(valuePatterns);
        AssertUtils.checkParamIsNotNull(hostProperties);
        // Equal sizes keep every index a pattern can match valid for hostProperties.get(i) in
        // getActualHostProperty.
        AssertUtils.checkParam(valuePatterns.size() == hostProperties.size());

        this.enclosingHostProperty = enclosingHostProperty;
        this.valuePatterns = valuePatterns;
        this.hostProperties = hostProperties;
    }

    @Override
    public Object getValue(final Host item) {

        ItemProperty<Host> actualHostProperty = getActualHostProperty(item);
        if (actualHostProperty != null) {
            return actualHostProperty.getValue(item);
        }
        return null;
    }

    @Override
    public String getVisualValueRepresentation(final Host item) {

        ItemProperty<Host> actualHostProperty = getActualHostProperty(item);
        if (actualHostProperty != null) {
            return actualHostProperty.getVisualValueRepresentation(item);
        }

        // No pattern matched this host's enclosing value, so there is no delegate to ask.
        return NA;
    }

    @Override
    public int compareValuesFor(final Host item1, final Host item2) {

        ItemProperty<Host> actualHostProperty1 = getActualHostProperty(item1);
        ItemProperty<Host> actualHostProperty2 = getActualHostProperty(item2);

        // The delegate comparison is used only when both hosts resolve to the same delegate. If
        // they map to different delegates, or item1 maps to none, the superclass comparison
        // decides.
        if (actualHostProperty1 != null && actualHostProperty1.equals(actualHostProperty2)) {
            return actualHostProperty1.compareValuesFor(item1, item2);
        } else {
            return super.compareValuesFor(item1, item2);
        }
    }

    private ItemProperty<Host> getActualHostProperty(final Host host) {

        final String value = getEnclosingHostPropertyValueStr(host);

        // The first pattern that matches wins, so the list order sets priority when several
        // patterns fit the same value.
        for (int i = 0; i < valuePatterns.size(); i++) {
            Pattern pattern = valuePatterns.get(i);
            // matches() must cover the whole string, so a pattern "on" does not select for the
            // value "online".
            if (pattern.matcher(value).matches()) {
                return hostProperties.get(i);
            }
        }

        return null;
    }

    private String getEnclosingHostPropertyValueStr(final Host host) {
        return FunctionUtils.valueToString(enclosingHostProperty.getValue(host));
    }
}
