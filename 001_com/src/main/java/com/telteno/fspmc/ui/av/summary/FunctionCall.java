/*
 * Evaluates a Function on an argument taken from the current GUI selection and formats its display
 * text with a MessageFormat pattern.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.Function;
import com.telteno.common.lang.AssertUtils;
import com.telteno.fspmc.FspmcApi;

import java.text.MessageFormat;

public final class FunctionCall {
    /**
     * Each constant reads its argument fresh from the GUI manager every time it is asked.
     */
    public static enum Argument {
        SELECTED_HOSTS {
            Object getValue(FspmcApi fspmc) {
                return fspmc.getFspmcGUIManager().getHostsUnderSelectedDomains();
            }
        },
        SELECTED_HOST {
            Object getValue(FspmcApi fspmc) {
                Domain selectedDomain = fspmc.getFspmcGUIManager().getSelectedDomain();
                // Only a selected Host is passed on; a selected plain domain gives null.
                if (selectedDomain instanceof Host) {
                    return selectedDomain;
                }
                return null;
            }
        };

        abstract Object getValue(FspmcApi fspmc);
    }

    private final FspmcApi fspmc;
    private final Argument arg;
    private final Function function;
    private final String varName;
    private final MessageFormat format;

    public FunctionCall(FspmcApi fspmc, Argument arg, Function function, String varName, String formatString) {
        AssertUtils.checkParamIsNotNull(fspmc);
        AssertUtils.checkParamIsNotNull(formatString); //can be an empty string!
        this.fspmc = fspmc;
        this.arg = arg;
        this.function = function;
        this.varName = varName;
        // The pattern is compiled once, and the function's display text fills argument {0}. For
        // example, "{0} hosts" with "5" gives "5 hosts".
        this.format = new MessageFormat(formatString);
    }

    public String getVarName() {
        return varName;
    }

    public Object getValue() {
        if (function == null) {
            return null;
        }
        // With no function the result is null; with no argument kind, null is passed to the
        // function.
        return function.getValue(arg == null ? null : arg.getValue(fspmc));
    }

    public boolean getBooleanValue() {
        Object value = getValue();
        // True only for Boolean.TRUE; null and every other value give false.
        return Boolean.TRUE.equals(value);
    }

    public String getVisualValueRepresentation() {
        if (function == null) {
            return "<could not create function>";
        }
        return format.format(new Object[] { function.getVisualValueRepresentation(arg == null ? null : arg.getValue(fspmc)) });
    }
}
