/*
 * Checks that LanguageLocale turns a bare language code into a Locale with a country, here pt into
 * pt-BR.
 */
package bible.with.commentaries.whereasheigh;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class LanguageLocaleTest {

    @Test
    public void aLanguageGetsItsDefaultCountry() {
        assertEquals(new Locale("pt", "BR"), LanguageLocale.INSTANCE.forLanguage("pt"));
    }
}
