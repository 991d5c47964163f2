/*
 * Checks, without the full screens, how a law's XML outline turns into rows and how the reading
 * screen searches and folds them. The node helper builds the nested n/t markup that LawParser
 * reads, and LAW is one small law built from it. displayer feeds a string to a detached
 * LawDisplayerFragment through its static loadContent, so the lists it fills can be inspected
 * directly. The tests read collapsedItems, visibleItems and hasChildren after each call, so they
 * depend on those fields being updated in place.
 */
package com.nornevia.readlaw;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.law.ui.LawDisplayerFragment;
import app.law.ui.LawParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that reading a law rests on: the outline's codes, the in-law search, collapsing. */
@RunWith(RobolectricTestRunner.class)
public class LawRulesTest {
    /**
     * The code goes in the l attribute and the text in t. Children are nested inside the parent's
     * n element, after its text.
     */
    static String node(String code, String text, String... children) {
        return "<n l=\"" + code + "\"><t>" + text + "</t>" + String.join("", children) + "</n>";
    }

    /**
     * Eight nodes in document order, ids 0 to 7. The last code does not follow the pattern of the
     * others.
     */
    static final String LAW = node("0", "示例法",
            node("1", "第一章\u3000总则",
                    node("2b1", "第一条\u3000合同当事人的权利。"),
                    node("2b2", "第二条\u3000合同的订立。",
                            node("3", "（一）当事人的义务"))),
            node("12", "第二章\u3000履行"),
            node("2b", "附则：当事人合同。"),
            node("3x", "错码"));

    /**
     * AppDriver.start must run first. highlightedIds must be a set rather than null before
     * loadContent, since the reload later in this class shows a different list once it holds an
     * id.
     */
    static LawDisplayerFragment displayer(String xml) throws Exception {
        AppDriver.start();
        LawDisplayerFragment f = new LawDisplayerFragment();
        f.highlightedIds = new HashSet<>();
        f.preparedContent = xml;
        LawDisplayerFragment.loadContent(f);
        return f;
    }

    static List<String> texts(List<LawParser> nodes) {
        List<String> texts = new ArrayList<>();
        for (LawParser n : nodes)
            texts.add(n.text);
        return texts;
    }

    @Test
    public void levelBoldAndNumberCodes() throws Exception {
        // Flag 7 returns all eight rows, while flags 2 and 1 each return four, so those two split
        // the law between them.
        ArrayList<LawParser> nodes = LawParser.parseLaw(LAW, 7);
        assertEquals(8, nodes.size());
        // Worked from the codes: 2b1 gives level 2, bold and number 1, and 12 gives level 1, not
        // bold and number 2. Codes 0, 1, 3 and 2b get number -1.
        int[][] expected = { // level, bold, number
                {0, 0, -1}, {1, 0, -1}, {2, 1, 1}, {2, 1, 2}, {3, 0, -1}, {1, 0, 2}, {2, 1, -1}, {1, 1, -1}};
        for (int i = 0; i < nodes.size(); i++) {
            LawParser n = nodes.get(i);
            assertEquals("level of " + i, expected[i][0], n.level);
            assertEquals("bold of " + i, expected[i][1] == 1, n.isBold);
            assertEquals("number of " + i, expected[i][2], n.number);
            // Ids follow document order, so a row's id is also its index in the full list.
            assertEquals("id of " + i, i, n.id);
        }
        // hasChildren is true when the next row is deeper and false when the next row is
        // shallower.
        assertTrue("a chapter with deeper rows after it", nodes.get(1).hasChildren);
        assertFalse("a row followed by a shallower one", nodes.get(4).hasChildren);
        assertEquals(2, nodes.get(1).children.size());
        assertEquals("flag 2 lists the bold rows only", 4, LawParser.parseLaw(LAW, 2).size());
        assertEquals("flag 1 lists the others", 4, LawParser.parseLaw(LAW, 1).size());

        // The colour span ends after the first three characters, the article label 第一条 before the
        // ideographic space.
        Spanned heading = nodes.get(2).getSpannable();
        ForegroundColorSpan[] spans = heading.getSpans(0, heading.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, heading.getSpanEnd(spans[0]));
    }

    @Test
    public void findNodesRanksBoldRowsByWordsMatchedOrFindsTheRowNumber() throws Exception {
        LawDisplayerFragment f = displayer(LAW);
        // The two rows holding both words (第一条, then 附则) come before the one holding only 合同.
        // Between equals, document order is kept.
        assertEquals(List.of("第一条\u3000合同当事人的权利。", "附则：当事人合同。", "第二条\u3000合同的订立。"),
                texts(f.findNodes("合同 当事人")));
        // A bare number is matched against row numbers among bold rows: 2b2 has number 2, while
        // the non-bold 12, also number 2, is not returned.
        assertEquals(List.of("第二条\u3000合同的订立。"), texts(f.findNodes("2")));
        assertEquals("no row has number 9: searched as text", List.of(), texts(f.findNodes("9")));
        assertEquals("non-bold rows are not searched", List.of(), texts(f.findNodes("义务")));
    }

    @Test
    public void outlineCollapsesAndExpands() throws Exception {
        LawDisplayerFragment f = displayer(LAW);
        // With nothing highlighted, the collapsed list leaves out the bold rows, including 附则 at
        // level 2 directly under the root.
        assertEquals("collapsed: the title and level-1 rows with their non-bold subtrees",
                List.of("示例法", "第一章\u3000总则", "第二章\u3000履行", "错码"), texts(f.collapsedItems));
        assertEquals(f.collapsedItems.size(), f.visibleItems.size());
        assertTrue(f.visibleItems.get(1).hasChildren == false);

        // With a highlight set and collapsedItems emptied, the reload shows all eight rows.
        f.highlightedIds.add(3);
        f.collapsedItems.clear();
        LawDisplayerFragment.loadContent(f);
        assertEquals("with a highlight the whole law shows", 8, f.visibleItems.size());

        // collapseItem is given an adapter over the same visibleItems list first.
        f.lawAdapter = new app.law.ui.LawTreeAdapter(org.robolectric.RuntimeEnvironment.getApplication(),
                f.visibleItems, f.highlightedIds);
        // Folding row 1 removes its three descendants (ids 2, 3 and 4), leaving five rows.
        f.collapseItem(1, f.visibleItems.get(1));
        assertEquals(List.of("示例法", "第一章\u3000总则", "第二章\u3000履行", "附则：当事人合同。", "错码"),
                texts(f.visibleItems));
        // updateExpandedState recomputes hasChildren from the following row: 第二章 at position 2 is
        // followed by the level-2 附则, while 错码 at position 4 is the last row.
        f.updateExpandedState(2);
        assertTrue("a level-1 row followed by a deeper row", f.visibleItems.get(2).hasChildren);
        f.updateExpandedState(4);
        assertFalse(f.visibleItems.get(4).hasChildren);
    }

    @Test
    public void aDeniedLicenceOrUnreadableContentFails() throws Exception {
        // The denial marker in place of XML raises LicenseDeniedException. An unterminated tag or
        // a missing closing n raises DataMissingException.
        try {
            displayer("SERVICE-DENIAL-BY-BAD-LICENSE");
            fail();
        } catch (app.storage.LicenseDeniedException expected) {
        }
        for (String unreadable : new String[] {"<n", "<n l=\"0\"><t>示例法</t>"})
            try {
                displayer(unreadable);
                fail(unreadable);
            } catch (app.storage.DataMissingException expected) {
            }
    }
}
