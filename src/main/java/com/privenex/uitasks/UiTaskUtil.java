/*
 * Finds nodes in accessibility window trees and reads other packages' string resources by name, so
 * texts to match follow the device language. The find methods filter the hits of
 * findAccessibilityNodeInfosByText or ByViewId; the search methods walk the tree depth first
 * through getChild. Each node look-up returns the first match or null, and a null root gives null.
 */
package com.privenex.uitasks;

import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Node look-ups. The find helpers use the node API's own text and view-id look-ups; the search
 * helpers walk the subtree. A button is a node whose class is a Button; a panel is the node that
 * holds a child with the text.
 */
public class UiTaskUtil {
    public static String TAG = UiTaskUtil.class.getSimpleName();

    public static String PACKAGE_SETTINGS = "com.android.settings";
    public static String PACKAGE_SYSTEM = "android";

    /**
     * A string resource of another package by name, in the device's language; null when the
     * package or the key is missing.
     */
    public static String getString(String key, String pkg) {
        try {
            // Throws for a package that is not installed; the catch turns that into null.
            Resources r = UiTaskLib.getContext().getPackageManager().getResourcesForApplication(pkg);
            // getIdentifier gives 0 for an unknown name, checked so getString is not called with
            // it.
            int id = r.getIdentifier(key, "string", pkg);
            return id == 0 ? null : r.getString(id);
        } catch (Exception e) {
            LogHelper.logx(e);
            return null;
        }
    }

    public static void traverseNode(AccessibilityNodeInfo node) {
        if (node == null)
            return;
        // Only logs, one line per node, parent before children: class, view id and text.
        LogHelper.log(TAG, node.getClassName() + " " + node.getViewIdResourceName() + " : " + node.getText());
        for (int i = 0; i < node.getChildCount(); i++)
            traverseNode(node.getChild(i));
    }

    static boolean isKind(AccessibilityNodeInfo node, String kind) {
        // Matches the end of the class name, so android.widget.ImageButton also counts as a
        // Button.
        return node.getClassName() != null && node.getClassName().toString().endsWith(kind);
    }

    static boolean isButton(AccessibilityNodeInfo node) {
        return isKind(node, "Button");
    }

    static boolean hasText(AccessibilityNodeInfo node, String text) {
        // The whole text must match, ignoring case: "OK" matches "ok", "Okay" does not.
        return node.getText() != null && node.getText().toString().equalsIgnoreCase(text);
    }

    static AccessibilityNodeInfo getClickableAncestor(AccessibilityNodeInfo node) {
        // Starts at the node itself, so a clickable node is returned as is; null when nothing up
        // to the root is clickable.
        while (node != null && !node.isClickable())
            node = node.getParent();
        return node;
    }

    /**
     * The first node of the subtree, root included, that has a child with the text.
     */
    public static AccessibilityNodeInfo searchPanelByChildText(AccessibilityNodeInfo root, String text) {
        return searchPanel(root, text, false);
    }

    public static AccessibilityNodeInfo searchClickablePanelByChildText(AccessibilityNodeInfo root, String text) {
        return searchPanel(root, text, true);
    }

    /**
     * A node's children are all checked before any recursion, so a panel wins over panels inside
     * it.
     */
    static AccessibilityNodeInfo searchPanel(AccessibilityNodeInfo node, String text, boolean clickable) {
        if (node == null || text == null)
            return null;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            // The clickable test is on the parent, not on the child with the text; a non-clickable
            // match is passed over and the search goes on below it.
            if (child != null && hasText(child, text) && (!clickable || node.isClickable()))
                return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = searchPanel(node.getChild(i), text, clickable);
            if (found != null)
                return found;
        }
        return null;
    }

    public static AccessibilityNodeInfo findClickablePanelByChildTextAndResourceName(AccessibilityNodeInfo root, String text, String id) {
        if (root == null || text == null)
            return null;
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(text)) {
            // The first hit with that id decides, even when it has no clickable ancestor and a
            // later hit would; id must not be null.
            if (id.equals(node.getViewIdResourceName()))
                return getClickableAncestor(node);
        }
        return null;
    }

    public static AccessibilityNodeInfo findClickablePanelByChildText(AccessibilityNodeInfo root, String text) {
        if (root == null || text == null)
            return null;
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(text)) {
            // Hits without a clickable ancestor are skipped and the next hit is tried.
            AccessibilityNodeInfo panel = getClickableAncestor(node);
            if (panel != null)
                return panel;
        }
        return null;
    }

    public static AccessibilityNodeInfo findButtonByText(AccessibilityNodeInfo root, String text) {
        return findByText(root, text, "Button");
    }

    public static AccessibilityNodeInfo findTextViewByText(AccessibilityNodeInfo root, String text) {
        return findByText(root, text, "TextView");
    }

    /**
     * The first node with the text whose class name ends with the kind, a Button or a TextView.
     */
    static AccessibilityNodeInfo findByText(AccessibilityNodeInfo root, String text, String kind) {
        if (root == null || text == null)
            return null;
        // The look-up matches text containing the words, so for "Stop" a Button "Force stop" is
        // also returned; the kind check only filters by class.
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(text)) {
            if (isKind(node, kind))
                return node;
        }
        return null;
    }

    public static AccessibilityNodeInfo findButtonById(AccessibilityNodeInfo root, String id) {
        if (root == null)
            return null;
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByViewId(id)) {
            // Of the nodes with that full resource id, such as "pkg:id/name", the first Button is
            // returned.
            if (isButton(node))
                return node;
        }
        return null;
    }

    public static AccessibilityNodeInfo searchButtonByText(AccessibilityNodeInfo node, String text) {
        if (node == null || text == null)
            return null;
        // A button is tested before its children, so an outer button wins over one nested in it.
        if (isButton(node) && hasText(node, text))
            return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = searchButtonByText(node.getChild(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Adds every button of the subtree whose text is not in ignoreList.
     */
    public static void searchAllButtons(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> result, List<String> ignoreList) {
        if (node == null)
            return;
        // A button without text is always added; the ignore check is exact and case-sensitive,
        // unlike hasText.
        if (isButton(node) && (node.getText() == null || !ignoreList.contains(node.getText().toString())))
            result.add(node);
        for (int i = 0; i < node.getChildCount(); i++)
            searchAllButtons(node.getChild(i), result, ignoreList);
    }

    public static AccessibilityNodeInfo searchButtonNotHavingText(AccessibilityNodeInfo root, List<String> texts) {
        List<AccessibilityNodeInfo> buttons = new ArrayList<>();
        searchAllButtons(root, buttons, texts);
        // The first button in depth-first order whose text is not in texts; null when there are
        // none.
        return buttons.isEmpty() ? null : buttons.get(0);
    }
}
