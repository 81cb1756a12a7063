/*
 * Implements Html.TagHandler with two stacks. lists has one entry per open list; itemStarts has
 * the output offset where each open item began. When an item closes, the handler works out its
 * bullet and nesting level and spans it from that offset to the current end of the output.
 */
package com.selmemex.mobilesdk.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the list tags HtmlFormatter renames (unordered, ordered, listitem): each item on its own
 * line with a bullet, or its number in an ordered list, indented by its nesting level.
 */
public final class ListTagHandler implements Html.TagHandler {
    private static final int MARGIN = 40;
    /** One entry per open list: -1 for an unordered list, else the last number given. */
    private final Deque<Integer> lists = new ArrayDeque<>();
    private final Deque<Integer> itemStarts = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("unordered") || tag.equals("ordered")) {
            if (opening) {
                lists.push(tag.equals("ordered") ? 0 : -1);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
        } else if (tag.equals("listitem")) {
            // Runs for both the open and the close tag. Each item therefore starts on a fresh
            // line, and at close the item's span includes its trailing newline.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
            if (opening) {
                itemStarts.push(output.length());
            } else if (!itemStarts.isEmpty()) {
                String bullet = "\u2022";
                Integer number = lists.peek();
                // Only an ordered list's top entry is 0 or more. It is bumped and shown, so the
                // first item turns 0 into 1 and reads "1.". An item outside any list has no top
                // entry and keeps the bullet.
                if (number != null && number >= 0) {
                    lists.pop();
                    lists.push(number + 1);
                    bullet = (number + 1) + ".";
                }
                // A top-level list has size 1, giving level 0. A list nested inside an item has
                // size 2, giving level 1. With no open list the size is 0, and the -1 is clamped
                // to 0.
                int level = Math.max(lists.size() - 1, 0);
                output.setSpan(new BulletSpan(MARGIN, level, bullet), itemStarts.pop(), output.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
