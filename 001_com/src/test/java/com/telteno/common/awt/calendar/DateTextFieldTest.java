/*
 * Checks that typing the date delimiter into an empty day field of a German-format date field
 * leaves the text as it was, rather than filling in zeros.
 */
package com.telteno.common.awt.calendar;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DateTextFieldTest {

    @Test
    void emptyDayIsNotLeftAsZeros() throws Exception {
        Locale locale = Locale.getDefault();
        // The field is built after the German default is set, and the old default is restored in
        // finally so that other tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            DateTextField field = new DateTextField();
            String empty = field.getText();

            // the delimiter typed in the empty day field
            field.getDocument().insertString(0, ".", null);

            assertEquals(empty, field.getText());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
