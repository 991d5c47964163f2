// Stand-in for the law service's data store (laws, outlines, names, subjects) and its data update SQL; not the real data.
package standin;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The data set read from standin/data/laws.xml on the class path. */
final class LawData {
    /** One node of a law's outline: level code, text, children. */
    static final class Item {
        final String code;
        final String text;
        final List<Item> children = new ArrayList<>();

        Item(String code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    static final class Law {
        int ulid, level, effect, revision;
        String corename, owner, edate;
        double rlrank;
        boolean bundled, free;
        Item root;
        /** Every outline node in pre-order, as LawParser.parseLaw(xml, 3) lists them. */
        final List<Item> nodes = new ArrayList<>();
        String xml;
    }

    final int version;
    final Map<Integer, Law> laws = new LinkedHashMap<>();
    final NSDictionary levelNames = new NSDictionary();
    final NSDictionary effectNames = new NSDictionary();
    final List<NSArray> subjects = new ArrayList<>();

    LawData() throws Exception {
        Element data;
        try (InputStream in = LawData.class.getResourceAsStream("/standin/data/laws.xml")) {
            data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        version = Integer.parseInt(data.getAttribute("version"));
        for (Element e : elements(data)) {
            switch (e.getTagName()) {
                case "level": levelNames.put(e.getAttribute("value"), e.getAttribute("name")); break;
                case "effect": effectNames.put(e.getAttribute("value"), e.getAttribute("name")); break;
                case "law": Law law = law(e); laws.put(law.ulid, law); break;
                case "subject": subjects.add(subject(e)); break;
            }
        }
    }

    private static Law law(Element e) {
        Law law = new Law();
        law.ulid = Integer.decode(e.getAttribute("id"));
        law.corename = e.getAttribute("name");
        law.owner = e.getAttribute("owner");
        law.level = Integer.parseInt(e.getAttribute("level"));
        law.effect = Integer.parseInt(e.getAttribute("effect"));
        law.edate = e.getAttribute("edate");
        law.rlrank = Double.parseDouble(e.getAttribute("rlrank"));
        law.revision = Integer.parseInt(e.getAttribute("revision"));
        law.bundled = Boolean.parseBoolean(e.getAttribute("bundled"));
        law.free = Boolean.parseBoolean(e.getAttribute("free"));
        if (law.level / 8 != law.ulid >>> 29)
            throw new IllegalStateException("level and id category differ: " + law.corename);

        law.root = new Item("0", law.corename);
        int chapter = 0, article = 0;
        for (Element c : elements(e)) {
            Item ch = new Item("1", "第" + numeral(++chapter) + "章\u3000" + c.getAttribute("t"));
            for (Element a : elements(c)) {
                ++article;
                ch.children.add(new Item("2b" + article, "第" + numeral(article) + "条\u3000" + a.getTextContent().trim()));
            }
            law.root.children.add(ch);
        }
        StringBuilder xml = new StringBuilder();
        outline(law.root, law.nodes, xml);
        law.xml = xml.toString();
        return law;
    }

    /** Lists the node and its descendants in pre-order and writes them as LawParser's XML. */
    private static void outline(Item item, List<Item> nodes, StringBuilder xml) {
        nodes.add(item);
        xml.append("<n l=\"").append(item.code).append("\"><t>").append(escapeXml(item.text)).append("</t>");
        for (Item child : item.children)
            outline(child, nodes, xml);
        xml.append("</n>");
    }

    /** A subject as Subject.fromNode reads it: [name, lawId or child subject, ...]. */
    private static NSArray subject(Element e) {
        List<NSObject> members = new ArrayList<>();
        members.add(new NSString(e.getAttribute("name")));
        for (Element m : elements(e))
            members.add(m.getTagName().equals("subject") ? subject(m) : new NSNumber(Integer.decode(m.getAttribute("id"))));
        return new NSArray(members.toArray(new NSObject[0]));
    }

    /** Update file 1: every law's metadata and the level and effect names. */
    String metaSql() {
        StringBuilder sql = new StringBuilder();
        for (Law l : laws.values())
            sql.append(String.format("insert or replace into metainfo values(%d,%s,%s,%d,%d,%s,%s);\n",
                    l.ulid, quote(l.corename), quote(l.owner), l.level, l.effect, quote(l.edate), l.rlrank));
        sql.append("delete from conv;\n");
        sql.append("insert into conv values(").append(blob(levelNames.toXMLPropertyList()))
                .append(",").append(blob(effectNames.toXMLPropertyList())).append(");\n");
        return sql.toString();
    }

    /** Update file 2: the bundled laws' content, the system subjects and the new version. */
    String contentSql() {
        StringBuilder sql = new StringBuilder();
        for (Law l : laws.values())
            if (l.bundled)
                sql.append(String.format("insert or replace into content values(%d,%d,%s);\n", l.ulid, l.revision, quote(l.xml)));
        sql.append("delete from subject;\n");
        for (NSArray s : subjects)
            sql.append("insert into subject values(").append(blob(s.toXMLPropertyList())).append(");\n");
        sql.append("PRAGMA user_version = ").append(version).append(";\n");
        return sql.toString();
    }

    static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }

    /** Chinese numeral for 1..99, as in 第十二条. */
    static String numeral(int k) {
        String d = "零一二三四五六七八九";
        if (k < 10)
            return d.substring(k, k + 1);
        return (k >= 20 ? d.substring(k / 10, k / 10 + 1) : "") + "十" + (k % 10 > 0 ? d.substring(k % 10, k % 10 + 1) : "");
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A property list as an SQL blob literal (the app reads these columns with getBlob). */
    static String blob(String plist) {
        StringBuilder hex = new StringBuilder("X'");
        for (byte b : plist.getBytes(java.nio.charset.StandardCharsets.UTF_8))
            hex.append(String.format("%02X", b));
        return hex.append("'").toString();
    }

    static String quote(String s) {
        return "'" + s.replace("'", "''") + "'";
    }
}
