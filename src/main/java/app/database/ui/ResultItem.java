/*
 * Search hit: a law id plus a display name that reads "..." until set.
 */
package app.database.ui;

public class ResultItem {
    public int lawId;
    public String text = null;

    public ResultItem(int lawId) {
        this.lawId = lawId;
    }

    public String getText() {
        return text == null ? "..." : text;
    }
}
