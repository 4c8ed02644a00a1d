package co.midatix.brilliant.Conf;

/**
 * Writes the digits 0-9 of a text as Arabic-Indic digits; every other character stays.
 */
public class ArabicNumers {

    public static String rep(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            sb.append(c >= '0' && c <= '9' ? (char) ('\u0660' + (c - '0')) : c);
        }
        return sb.toString();
    }
}
