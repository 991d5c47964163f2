package com.nornevia.readlaw.subject;

import com.dd.plist.NSArray;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import app.subject.list.SubjectStore;

import java.util.ArrayList;

/**
 * A subject: a named, ordered collection of law ids and child subjects. As a property list it is
 * an array whose first element is the name, followed by the members in order: an integer is a law
 * id, an array a child subject in the same form. A user subject and all its children carry the
 * groupId of the root (its sbid in user.dat); each change of one is saved through
 * SubjectStore.updateSubject.
 */
public class Subject {
    public String name;
    public int depth;
    public int groupId;
    private final ArrayList<Object> items = new ArrayList<>();

    public Subject(String name) {
        this.name = name;
    }

    /** Adds a child subject or a law id (an Integer) at the end. */
    public void add(Object item) {
        if (item instanceof Subject) {
            Subject child = (Subject) item;
            child.depth = depth + 1;
            child.groupId = groupId;
        }
        items.add(item);
        SubjectStore.updateSubject(groupId);
    }

    public void remove(Object item) {
        items.remove(item);
        SubjectStore.updateSubject(groupId);
    }

    public void setName(String name) {
        this.name = name;
        SubjectStore.updateSubject(groupId);
    }

    /** The members in order, subjects and law ids mixed, in a new list. */
    public ArrayList<Object> getItems() {
        return new ArrayList<>(items);
    }

    public Subject getChild(int position) {
        return (Subject) items.get(position);
    }

    /** The law ids of this subject itself, without those of its child subjects. */
    public ArrayList<Integer> getLeafIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Integer)
                ids.add((Integer) item);
        }
        return ids;
    }

    /** Whether the law id is a member of this subject itself. */
    public boolean containsId(int lawId) {
        return items.contains(lawId);
    }

    /** The descendant subjects, each followed by its own descendants. */
    public ArrayList<Subject> flatten() {
        ArrayList<Subject> subjects = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Subject) {
                subjects.add((Subject) item);
                subjects.addAll(((Subject) item).flatten());
            }
        }
        return subjects;
    }

    public String getIndentedName() {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; ++i)
            indent.append("\u3000\u3000");
        return indent + name;
    }

    public NSArray toNode() {
        NSObject[] node = new NSObject[items.size() + 1];
        node[0] = new NSString(name);
        for (int i = 0; i < items.size(); ++i) {
            Object item = items.get(i);
            node[i + 1] = item instanceof Subject ? ((Subject) item).toNode() : new NSNumber((Integer) item);
        }
        return new NSArray(node);
    }

    public static Subject fromNode(NSArray node, int groupId, int depth) {
        Subject subject = new Subject(node.objectAtIndex(0).toString());
        subject.groupId = groupId;
        subject.depth = depth;
        for (int i = 1; i < node.count(); ++i) {
            NSObject item = node.objectAtIndex(i);
            if (item instanceof NSArray)
                subject.items.add(fromNode((NSArray) item, groupId, depth + 1));
            else
                subject.items.add(((NSNumber) item).intValue());
        }
        return subject;
    }
}
