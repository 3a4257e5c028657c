/*
 * Translates Windows three-letter language codes into java.util.Locale objects through one lookup
 * table built when the class is initialized. The static block calls register once per code.
 * register lower-cases the code with Locale.ENGLISH, passes a no-duplicate-key condition to
 * AssertUtils.assertTrue and stores the Locale. getLocaleByWindowsLanguageCode applies the same
 * lower-casing before reading the table, so lookups ignore case. Within this class the table is
 * written only during initialization.
 */
package com.telteno.common.util;

import com.telteno.common.lang.AssertUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LocaleUtils {
    /**
     * Keys are lower-case Windows codes and values are the matching Locale; the field is
     * package-private, so code in the same package can read it directly.
     */
    static final Map<String,Locale> WIN_LANG_TO_LOCALE;
    static {
        // Must exist before the first register call, because register reads and writes it.
        WIN_LANG_TO_LOCALE = new HashMap<String,Locale>();
        // Windows three-letter language abbreviations mapped to ISO language and country codes

        register("AFK", "af", "ZA");

        // Each entry pairs a key with an ISO language and country. The duplicate check covers keys
        // only, so several keys may yield equal locales.
        register("SQI", "sq", "AL");

        register("AMH", "am", "ET");

        // Arabic gets one key per country, all with language ar, so the key alone decides which
        // country the result carries.
        register("ARG", "ar", "DZ");

        register("ARH", "ar", "BH");

        register("ARE", "ar", "EG");

        register("ARI", "ar", "IQ");

        register("ARJ", "ar", "JO");

        register("ARK", "ar", "KW");

        register("ARB", "ar", "LB");

        register("ARL","ar", "LY");

        register("ARM", "ar", "MA");

        register("ARO", "ar", "OM");

        register("ARQ", "ar", "QA");

        register("ARA", "ar", "SA");

        register("ARS", "ar", "SY");

        register("ART", "ar", "TN");

        register("ARU", "ar", "AE");

        register("ARY", "ar", "YE");

        register("HYE", "hy", "AM");

        register("ASM", "as", "IN");

        register("AZE", "az", "AZ");

        register("BAS", "ba", "RU");

        register("EUQ", "eu", "ES");

        register("BEL", "be", "BY");

        register("BNG", "bn", "");

        register("BSC", "bs", "BA");

        // BSB yields the same bs_BA Locale as BSC.
        register("BSB","bs", "BA");

        register("BRE", "br", "FR");

        register("BGR", "bg", "BG");

        register("CAT", "ca", "ES");

        register("ZHH", "zh", "HK");

        register("ZHM", "zh", "MO");

        register("CHS",  "zh", "CN");

        register("ZHI", "zh", "SG");

        register("CHT", "zh", "TW");

        register("COS", "co", "FR");

        register("HRV", "hr", "HR");

        register("HRB", "hr", "BA");

        register("CSY", "cs", "CZ");

        register("DAN", "da", "DK");

        // PRS and FAR both use language fa, with countries AF and IR.
        register("PRS", "fa", "AF");

        register("DIV", "dv", "MV");

        register("NLB", "nl", "BE");

        register("NLD", "nl", "NL");

        register("ENA", "en", "AU");

        register("ENL", "en", "BZ");

        register("ENC", "en", "CA");

        register("ENB", "en", "");

        register("ENN", "en", "IN");

        register("ENI", "en", "IE");

        register("ENJ", "en", "JM");

        register("ENM", "en", "MY");

        register("ENZ", "en", "NZ");

        register("ENP", "en", "PH");

        register("ENE", "en", "SG");

        register("ENS", "en", "ZA");

        register("ENT", "en", "TT");

        // ENG and ENU separate en_GB from en_US, so the country in the result depends on the exact
        // code.
        register("ENG", "en", "GB");

        register("ENU", "en", "US");

        register("ENW", "en", "ZW");

        register("ETI", "et", "EE");

        register("FOS", "fo", "FO");

        register("FIN", "fi", "FI");

        register("FRB", "fr", "BE");

        register("FRC", "fr", "CA");

        register("FRA", "fr", "FR");

        register("FRL", "fr", "LU");

        register("FRM", "fr", "MC");

        register("FRS", "fr", "CH");

        register("FYN", "fy", "NL");

        register("GLC", "gl", "ES");

        register("KAT", "ka", "GE");

        register("DEA", "de", "AT");

        register("DEU", "de", "DE");

        register("DEC", "de", "LI");

        register("DEL", "de", "LU");

        register("DES", "de", "CH");

        register("ELL", "el", "GR");

        register("KAL", "kl", "GL");

        register("GUJ", "gu", "IN");

        register("HAU", "ha", "NG");

        register("HEB", "he", "IL");

        register("HIN", "hi", "IN");

        register("HUN", "hu", "HU");

        register("ISL", "is", "IS");

        register("IBO", "ig", "NG");

        register("IND", "id", "ID");

        // IUK and IUS produce equal iu_CA locales.
        register("IUK", "iu", "CA");

        register("IUS", "iu", "CA");

        register("IRE", "ga", "IE");

        register("XHO", "xh", "ZA");

        register("ZUL", "zu", "ZA");

        register("ITA", "it", "IT");

        register("ITS", "it", "CH");

        register("JPN", "ja", "JP");

        register("KDI", "kn", "IN");

        register("KKZ", "kk", "KZ");

        register("KHM", "km", "KH");

        register("KIN", "rw", "RW");

        register("SWK", "sw", "KE");

        register("KOR", "ko", "KR");

        register("KYR", "ky", "KG");

        register("LAO", "lo", "LA");

        register("LVI", "lv", "LV");

        register("LTH", "lt", "LT");

        register("LBX", "lb", "LU");

        register("MKI", "mk", "MK");

        register("MSB", "ms", "BN");

        register("MSL", "ms", "MY");

        register("MYM", "ml", "IN");

        register("MLT", "mt", "MT");

        register("MRI", "mi", "NZ");

        register("MAR", "mr", "IN");

        register("MON", "mn", "MN");

        register("MNG", "mn", "CN");

        register("NEP", "ne", "NP");

        // NOR and NON share country NO but differ in language, nb versus nn, so they resolve to
        // different locales.
        register("NOR",  "nb", "NO");

        register("NON",  "nn", "NO");

        register("OCI", "oc", "FR");

        register("ORI", "or", "IN");

        register("PAS", "ps", "AF");

        register("FAR", "fa", "IR");

        register("PLK", "pl", "PL");

        register("PTB", "pt", "BR");

        register("PTG", "pt", "PT");

        register("PAN", "pa", "IN");

        register("QUB", "qu", "BO");

        register("QUE", "qu", "EC");

        register("QUP", "qu", "PE");

        register("ROM", "ro", "RO");

        register("RMC", "rm", "CH");

        register("RUS", "ru", "RU");

        // The three Sami entries share language se and differ only by country: FI, NO and SE.
        register("SMG","se", "FI");

        register("SME", "se", "NO");

        register("SMF", "se", "SE");

        register("SAN", "sa", "IN");

        // SRN and SRS both give sr_BA, while SRB and SRL both use country SP.
        register("SRN", "sr", "BA");

        register("SRB", "sr", "SP");

        register("SRS", "sr", "BA");

        register("SRL", "sr", "SP");

        register("TSN", "tn", "ZA");

        register("SIN", "si", "LK");

        register("SKY", "sk", "SK");

        register("SLV", "sl", "SI");

        register("ESP", "es", "");

        register("ESS", "es", "AR");

        register("ESB", "es", "BO");

        register("ESL", "es", "CL");

        register("ESO", "es", "CO");

        register("ESC", "es", "CR");

        register("ESD", "es", "DO");

        register("ESF", "es", "EC");

        register("ESE", "es", "SV");

        register("ESG", "es", "GT");

        register("ESH", "es", "HN");

        register("ESM", "es", "MX");

        register("ESI", "es", "NI");

        register("ESA", "es", "PA");

        register("ESZ", "es", "PY");

        register("ESR", "es", "PE");

        register("ESU", "es", "PR");

        register("ESN", "es", "ES");

        register("EST", "es", "US");

        register("ESY", "es", "UY");

        register("ESV", "es", "VE");

        register("SVF", "sv", "FI");

        register("SVE", "sv", "SE");

        register("TAJ", "tg", "TJ");

        register("TAM", "ta", "IN");

        register("TTT", "tt", "RU");

        register("TEL", "te", "IN");

        register("THA", "th", "TH");

        register("BOB", "bo", "CN");

        register("TRK", "tr", "TR");

        register("TUK", "tk", "TM");

        register("UIG", "ug", "CN");

        register("UKR", "uk", "UA");

        register("HSB", "wen", "DE");

        register("URD", "ur", "PK");

        register("UZB", "uz", "UZ");

        register("VIT", "vi", "VN");

        register("CYM", "cy", "GB");

        register("WOL", "wo", "SN");

        // The key for III is stored as "iii" because register lower-cases with Locale.ENGLISH.
        register("III", "ii", "CN");

        register("YOR", "yo", "NG");

        // SWE maps to sv_SE, just like SVE.
        register("SWE", "sv", "SE");
    }

    private static void register(final String winLangCode, final String isoLang, final String isoCountry) {
        // Builds the Locale from the two parts; for example ("ENU","en","US") stores a Locale
        // whose toString is en_US.
        register(winLangCode, new Locale(isoLang, isoCountry));
    }

    private static void register(final String winLangCode, final Locale locale) {
        // The condition is false when the lower-cased code is already a key, so repeating a code
        // or adding a case variant such as "enu" after "ENU" is reported. The message holds the
        // code, the locale's toString and its display name, which is rendered in the JVM's default
        // locale.
        AssertUtils.assertTrue(!WIN_LANG_TO_LOCALE.containsKey(winLangCode.toLowerCase(Locale.ENGLISH)), winLangCode + ": " + locale.toString() + " (" + locale.getDisplayName() + ')');
        // Lower-casing with Locale.ENGLISH keeps keys independent of the default locale; under a
        // Turkish default, "III".toLowerCase() would produce dotless letters and miss "iii".
        WIN_LANG_TO_LOCALE.put(winLangCode.toLowerCase(Locale.ENGLISH), locale);
    }

    public static Locale getLocaleByWindowsLanguageCode(String winLangCode) {
        // Example: "Deu", "DEU" and "deu" all find de_DE. An unregistered code returns null, and a
        // null argument throws NullPointerException from toLowerCase.
        return WIN_LANG_TO_LOCALE.get(winLangCode.toLowerCase(Locale.ENGLISH));
    }

    private LocaleUtils() {
    }
}
