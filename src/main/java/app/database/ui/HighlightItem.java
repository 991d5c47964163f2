/*
 * Represents one hit line of a law, whose coloured text is built on the first getSpannable call
 * and reused after that.
 */
package app.database.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class HighlightItem {
    public int lawId;
    public int nodeId;
    public String plainText;
    public SpannableString spannable;
    public String[] tokens;

    public HighlightItem(int lawId, int nodeId, String plainText, String[] tokens) {
        this.lawId = lawId;
        this.nodeId = nodeId;
        this.plainText = plainText;
        this.spannable = null;
        this.tokens = tokens;
    }

    public Spannable getSpannable() {
        // The styled text is computed only once; changing plainText or tokens afterwards does not
        // alter the cached spannable.
        if (spannable == null) {
            spannable = new SpannableString(plainText);
            // 用蓝色将所有 token 在文本中的首次出现高亮显示
            if (tokens != null && tokens.length != 0) {
                for (String token : tokens) {
                    // Only the first match of each token is coloured; for example, token "law" in
                    // "law of law" colours characters 0 to 3, end exclusive. Tokens that overlap
                    // each get their own span.
                    int targetPos = plainText.indexOf(token);
                    if (targetPos == -1)
                        continue;

                    ForegroundColorSpan colorful = new ForegroundColorSpan(Color.BLUE); // 蓝色
                    spannable.setSpan(colorful, targetPos, targetPos + token.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
