// Stand-in for the help-chat SDK's net.garrimex.utils.Styles.
// getNoTemplateFaqContent gives the text of an FAQ answer without its HTML template: scripts, styles and tags
// are dropped (a line break for <br> and block ends), character entities decoded, blank runs collapsed.
package net.garrimex.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Styles {
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    public static String getNoTemplateFaqContent(String content) {
        if (content == null) {
            return "";
        }
        String text = content
                .replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "")
                .replaceAll("(?s)<!--.*?-->", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|li|h[1-6]|tr)\\s*>", "\n")
                .replaceAll("<[^>]*>", "");

        Matcher matcher = ENTITY.matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(decodeEntity(matcher.group(1), matcher.group())));
        }
        matcher.appendTail(decoded);

        return decoded.toString()
                .replace('\u00a0', ' ')
                .replaceAll("[ \\t\\x0B\\f\\r]+", " ")
                .replaceAll(" *\n[ \n]*", "\n")
                .trim();
    }

    private static String decodeEntity(String name, String whole) {
        if (name.startsWith("#x") || name.startsWith("#X")) {
            return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
        }
        if (name.startsWith("#")) {
            return new String(Character.toChars(Integer.parseInt(name.substring(1))));
        }
        switch (name) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return " ";
            default:
                return whole;
        }
    }
}
