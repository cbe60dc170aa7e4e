/*
 * Immutable record of what GuiManager is waiting for from one player: the View, mode, optional key
 * and list page. The factories fix the combinations, with viewOnly keeping a page and no key, and
 * edit and delete always using page 1.
 */
package com.lorbera.gui;

public class PendingEdit {
    public final View view;
    public final Mode mode;
    /**
     * Null for VIEW_ONLY entries and for edits started from the emerald button.
     */
    public final String key;
    public final int page;

    private PendingEdit(View view, Mode mode, String key, int page) {
        this.view = view;
        this.mode = mode;
        this.key = key;
        this.page = page;
    }

    public static PendingEdit viewOnly(View view, int page) { return new PendingEdit(view, Mode.VIEW_ONLY, null, page); }
    public static PendingEdit edit(View view, String keyOrNull) { return new PendingEdit(view, Mode.EDIT, keyOrNull, 1); }
    public static PendingEdit delete(View view, String key) { return new PendingEdit(view, Mode.DELETE, key, 1); }
}
