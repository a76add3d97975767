/*
 * A schedule block made of parts, each with a name, details, color and label flag. Color, display
 * text and the names check are computed on first use and cached. getDisplayText sorts the parts
 * list in place, drops repeats and builds styled text, showing names only when the parts disagree
 * on them.
 */
package com.elvitra.skolschema;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* package */ class BlockXR implements BlockIdContainerXR {
    final BlockIdXR blockId;
    /**
     * Raw list that every method casts to PartXR, so it must hold only PartXR elements.
     */
    final List parts;

    public BlockXR(BlockIdXR blockId, List parts) {
        this.blockId = blockId;
        this.parts = parts;
    }

    private Boolean namesDifferCache = null;

    /**
     * Built on the first call only. Later calls return it unchanged, even if they pass a different
     * label or margin.
     */
    private CharSequence displayTextCache = null;
    private String colorCache = null;

    public String getColor() {
        if (colorCache != null) {
            return colorCache;
        }
        String result = null;
        // Returns the shared color when all parts agree, and "#FFFFFF" as soon as two differ. With
        // no parts the result is null and is not cached. Example: "#FF0000", "#FF0000" gives
        // "#FF0000"; adding "#00FF00" gives "#FFFFFF".
        for (PartXR part : (List<PartXR>) parts) {
            if (result == null || part.color.equals(result)) {
                result = part.color;
            } else {
                result = "#FFFFFF";
                break;
            }
        }
        colorCache = result;
        return colorCache;
    }
    public CharSequence getDisplayText(final String substitutionGroupLabel,
                                       final int bulletMargin) {
        if (displayTextCache == null) {
            List<CharSequence> partList = new ArrayList<>();

            Set<String> keysSeen = new HashSet<>();

            // Always sort schedule alphabetically
            Collections.sort(parts, new Comparator<PartXR>() {
                // Orders by name, then by details, treating null details as an empty string. A
                // part without details therefore sorts no later than any same-name part with
                // details.
                public int compare(PartXR p1, PartXR p2) {
                    int result = p1.name.compareTo(p2.name);
                    if (result != 0
                            || (p1.details == null && p2.details == null)) {
                        return result;
                    }
                    if (p1.details == null) {
                        return "".compareTo(p2.details);
                    } else if (p2.details == null) {
                        return p1.details.compareTo("");
                    }
                    return p1.details.compareTo(p2.details);
                }
            });
            for (PartXR part : (List<PartXR>) parts) {
                // Only parts with non-null details are skipped as repeats, so parts lacking
                // details are all kept. Example: two "Anna" parts with details "Room 1" yield one
                // line.
                String deduper = part.name + "; " + part.details;
                if (part.details != null && keysSeen.contains(deduper)) {
                    continue;
                }
                boolean hasSubject = false;
                SpannableStringBuilder text = new SpannableStringBuilder();
                // The name, plus the label in parentheses for flagged parts, appears in bold only
                // when the parts have different names; otherwise it is left out.
                if (hasMultipleNames()) {
                    text.append(part.name);
                    if (part.hasLabel) {
                        text.append(" (").append(substitutionGroupLabel).append(")");
                    }
                    text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hasSubject = true;
                }
                if (part.details != null) {
                    if (hasSubject) {
                        text.append("; ");
                    }
                    text.append(part.details);
                }
                partList.add(text);
                keysSeen.add(deduper);
            }
            // Two or more entries become a bullet list, a single entry is returned as is, and none
            // gives an empty string.
            if (partList.size() > 1) {
                displayTextCache = Helpers.createBulletList(bulletMargin, partList);
            } else if (partList.size() > 0) {
                displayTextCache = partList.get(0);
            } else {
                displayTextCache = "";
            }
        }
        return displayTextCache;
    }
    public boolean hasMultipleNames() {
        if (namesDifferCache != null) {
            return namesDifferCache;
        }
        String lastTeacher = null;
        for (PartXR part : (List<PartXR>) parts) {
            // Compares each name with the first one seen. Any mismatch caches true; an empty or
            // uniform list caches false.
            if (lastTeacher == null || part.name.equals(lastTeacher)) {
                lastTeacher = part.name;
            } else {
                namesDifferCache = true;
                break;
            }
        }
        if (namesDifferCache == null) {
            namesDifferCache = false;
        }
        return namesDifferCache;
    }

    public CharSequence getNameOrDefault(String substitutionGroupLabel, String defaultName) {
        // Requires at least one part. With an empty list, hasMultipleNames is false and
        // parts.get(0) throws IndexOutOfBoundsException.
        if (hasMultipleNames()) {
            return defaultName;
        }
        /*
        * consider contents of first part only, because if
            the name is the same on all parts, it will
          be the same on the first one, too.
          */
        PartXR firstPart = (PartXR) parts.get(0);
        if (firstPart.hasLabel) {
            return firstPart.name + " (" + substitutionGroupLabel + ")";
        } else {
            return firstPart.name;
        }
    }
}
