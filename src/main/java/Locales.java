/**
 * Parallel tables pairing numeric language ids with two-letter codes by index.
 */
interface Locales
{
    public static final int[] languageIds = { 289, 288 };
    public static final String[] languageCodes = { "EN", "DE" };
}
