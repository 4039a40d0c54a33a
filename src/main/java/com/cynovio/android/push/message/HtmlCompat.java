package com.cynovio.android.push.message;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/** Html compat. */
public class HtmlCompat {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private HtmlCompat() {
    }

    /**
     * Creates a styled character sequence from HTML string.
     * The siganture changed from api level 24 or higher.
     * <table>
     * <tr><th>Platform</th><th>Flags</th></tr>
     *
     * <tr>
     * <td>{@link Build.VERSION_CODES#N 24} and above</td>
     * <td>{@link Html#FROM_HTML_MODE_LEGACY}</td>
     * </tr>
     *
     * <tr>
     * <td>Under {@link Build.VERSION_CODES#N 24}</td>
     * <td>(no flags)</td>
     * </tr>
     *
     * </table>
     *
     * @param htmlString HTML string.
     * @return The resulting text.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    public static @NonNull
    CharSequence fromHtmlString(@NonNull String htmlString) {
        // An empty string is returned as is, without calling the HTML parser.
        if (TextUtils.isEmpty(htmlString)) {
            return htmlString;
        }
        // The two-argument overload exists from API 24. FROM_HTML_MODE_LEGACY keeps the block
        // spacing of the older single-argument call, so text looks the same on every version.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(htmlString);
    }
}
