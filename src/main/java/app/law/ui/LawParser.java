package app.law.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One node of a parsed law document. The static methods build these nodes from XML.
 */
public class LawParser {
    // Level digit taken from the first character of the node attribute
    public int level = 1;
    // Number after the level (and the 'b' marker), -1 when absent
    public int number = -1;
    // Set when the level digit is followed by 'b'
    public boolean isBold = false;
    // Text content of the node
    public String text = "";

    // Sequential id of the node within the parsed document
    public int id = -1;

    /**
     * Shared by all parses and reset in parseLaw, so ids are only sequential while one parse runs
     * at a time.
     */
    static public int sequence = 0;

    public Spannable spannable = null;

    // Set in parseLaw when the next collected item has a deeper level
    public boolean hasChildren = false;
    // Child nodes, linked only when flag bit 4 is set
    public LinkedList<LawParser> children = new LinkedList<>();

    // Flag bits for parseNode: 1 collects non-bold nodes, 2 collects bold nodes, 4 links children to their parent

    /** Parses a term node from XML. One invocation parses a node and all its children, so it is fired once on the root node and parses the document.
     * @param parser XML parser
     * @param output Output list that receives the nodes selected by the flag
     * @param flag bit set of 1, 2 and 4
     * @return the parsed node
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static LawParser parseNode(XmlPullParser parser, ArrayList<LawParser> output, int flag) throws IOException, XmlPullParserException {
        // Advances at most one event. On the first call this moves from the document start onto
        // the root tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            parser.next();
        }
        String startTagName = parser.getName();
        LawParser self = new LawParser();
        self.id = sequence;
        sequence++;

        // The attribute is taken by position, not by name, so it must be the first one on every
        // node.
        String levelString = parser.getAttributeValue(0);
        try {
            // first character is the level, the rest is an optional 'b' bold marker and a number, e.g. "3b5"
            self.level = Integer.parseInt(levelString.substring(0, 1));
            if (self.level == 0) {
                // level 0 node, current value: isBold false, number -1
            } else {
                int cl = levelString.length();
                if (cl > 1) {
                    // cl > 1, so charAt 1 is safe
                    if (levelString.charAt(1) == 'b') {
                        self.isBold = true;
                        if (cl > 2) {
                            self.number = Integer.parseInt(levelString.substring(2));
                        } else {
                            // bold, level > 0 node without number
                            // current value: isBold: true, level > 0, number = -1
                        }
                    } else {
                        self.isBold = false;
                        self.number = Integer.parseInt(levelString.substring(1));
                    }
                } else {
                    // level > 0 without number and not bold
                    // current value: isBold: false, level > 0, number = -1
                    self.isBold = false;
                }
            }
        } catch (Exception e) {
            // Any malformed value, e.g. "3x" or an empty string, falls back to level 1, bold,
            // number -1.
            Log.e("parse law content xml error", e.toString());
            self.level = 1;
            self.number = -1;
            self.isBold = true;
        }
        // The text is expected two events after the start tag. getText gives null on a tag event,
        // so then the text becomes empty and no extra step is made.
        parser.next();
        parser.next();
        // text
        self.text = parser.getText();
        if (self.text == null) {
            self.text = "";
        } else {
            parser.next(); // Move past the text
        }
        // If this node should be collected, add to the collection list
        if ((flag & 1) != 0 && !self.isBold) {
            output.add(self);
        }
        if ((flag & 2) != 0 && self.isBold) {
            output.add(self);
        }

        parser.next(); // Move to next tag
        // Each child call consumes its own end tag, so this loop stops only at this node's end
        // tag.
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals(startTagName)) {
            if ((flag & 4) != 0) {
                self.children.add(parseNode(parser, output, flag));
            } else {
                // Children are parsed but not linked
                parseNode(parser, output, flag);
            }
        }
        parser.next();
        return self;
    }

    static public ArrayList<LawParser> parseLaw(String document, int flag) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(document));
        ArrayList<LawParser> output = new ArrayList<>(256);
        // Ids restart at 0 for every document.
        sequence = 0;
        parseNode(parser, output, flag); // Parse the term and fill the list
        // 在每一个List项中填入准确的hasChildren.
        for (int i = 0, size = output.size(); i < size; ++i) {
            LawParser itemAt = output.get(i);
            if (itemAt.level == 0) {
                continue;
            }

            if (itemAt.isBold == true) {
                continue;
            }

            // 如果这个是最后一个item
            if (i == size - 1) {
                itemAt.hasChildren = false;
                break;
            }

            LawParser next = output.get(i + 1);
            if (itemAt.level < next.level) {
                itemAt.hasChildren = true;
            } else {
                itemAt.hasChildren = false;
            }
        }

        return output;
    }

    public Spannable highlightKeywords(String query) {
        String text = this.text;
        // Tokens are split on whitespace, and only the first, case-sensitive occurrence of each
        // token is colored.
        String[] tokens = query.split("\\s+");
        Spannable output = new SpannableString(text);
        for (String keyword : tokens) {
            int pos = text.indexOf(keyword);
            if (pos != -1) {
                output.setSpan(new ForegroundColorSpan(Color.BLUE), pos, pos+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return output;
    }

    /**
     * Built once and cached, so later changes to text do not show up. With the first U+3000 at
     * index 3, characters 0 to 2 turn blue; at index 10 or later nothing is colored.
     */
    public Spannable getSpannable() {
        if (spannable == null) {
            spannable = new SpannableString(text);
            int spaceIndex = text.indexOf('\u3000');
            // only accept the first occurrence of blank char and where it is in the first 10
            if (spaceIndex != -1) {
                if (spaceIndex < 10) {
                    spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
