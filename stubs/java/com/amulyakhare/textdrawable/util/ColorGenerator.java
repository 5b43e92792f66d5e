// Stand-in for TextDrawable (com.amulyakhare.textdrawable), not served by any registry:
// picks a colour from a fixed palette for a key, always the same colour for the same key.
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ColorGenerator {

    /** Opaque material-style colours. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = Collections.unmodifiableList(colors);
    }

    /** The colour for the key: the palette entry at the key's hash code modulo the palette size. */
    public int getColor(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        return colors.get((hash & 0x7FFFFFFF) % colors.size());
    }
}
