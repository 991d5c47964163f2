/*
 * Holds one law hit from full-text search: the indices of the hit nodes and the revision to read.
 * load() fetches that revision's text, parses it, and turns each listed node into a HighlightItem
 * carrying the search tokens, then sets loaded so later calls do nothing.
 */
package app.database.ui;

import app.law.ui.LawParser;
import app.storage.ContentStore;
import app.storage.DataMissingException;
import app.storage.LicenseDeniedException;

import java.util.ArrayList;

public class FulltextGroup extends ResultItem {
    public boolean expanded = false; // 是否已经将法条展开
    public boolean loaded = false;
    public String[] tokens;

    public Object[] nodeIds;
    public int revision;
    public ArrayList<HighlightItem> children;

    public FulltextGroup(int lawId, Object[] nodeIds, int revision, String[] tokens) {
        super(lawId);
        this.nodeIds = nodeIds;
        this.revision = revision;
        this.tokens = tokens;
    }

    public void load() throws DataMissingException, LicenseDeniedException {
        if (loaded)
            return;

        // Storage exceptions are thrown before any parsing. A parse failure instead leaves a
        // single placeholder child with loaded still false, so the next load() rebuilds the list.
        children = new ArrayList<>(nodeIds.length);
        ArrayList<LawParser> nodes;
        String rawText = ContentStore.getContent(lawId, revision);
        try {
            nodes = LawParser.parseLaw(rawText, 3);
        } catch (Exception e) {
            children.add(new HighlightItem(lawId, 0, "抱歉，命中条目节点生成失败", null));
            return;
        }
        for (Object nodeId : nodeIds) {
            // Each node id serves as an index into the parsed node list, so it must be an Integer
            // below nodes.size().
            int id = (int) nodeId;
            LawParser nd = nodes.get(id);
            children.add(new HighlightItem(lawId, nd.id, nd.text, tokens));
        }

        loaded = true;
    }
}
