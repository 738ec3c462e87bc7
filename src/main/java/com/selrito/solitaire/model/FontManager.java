/*
 * Hands out typeface providers for font paths and keeps each provider it creates in a list for
 * reuse. getFont probes the list with an AssetTypeface built from the path and returns the
 * matching entry, or else builds a new one. The Sketchflow path gets an asset-backed typeface and
 * any other path a default NamedTypeface. FontType names the selectable fonts with a stable type
 * id, their path and a display name.
 */
package com.selrito.solitaire.model;

import android.content.Context;

import com.selrito.solitaire.entity.AssetTypeface;
import com.selrito.solitaire.entity.NamedTypeface;
import com.selrito.solitaire.entity.TypefaceProvider;

import java.util.ArrayList;
import java.util.List;

public class FontManager {

  /**
   * Created eagerly; the private constructor makes this the only instance.
   */
  private static final FontManager instance = new FontManager();

  private final List<TypefaceProvider> loadedFonts = new ArrayList<>();

  public static FontManager getInstance() {
    return instance;
  }

  private FontManager() {}

  public TypefaceProvider getFont(Context context, String fontPath) {
    TypefaceProvider loadedFont = new AssetTypeface(fontPath);
    // indexOf matches by equals, so reuse depends on how AssetTypeface and NamedTypeface compare
    // with this probe.
    final int position = loadedFonts.indexOf(loadedFont);
    if (position != -1) {
      loadedFont = loadedFonts.get(position);
    } else {
      switch (fontPath) {
        case "fonts/sketchflowprint.ttf":
            loadedFont = new AssetTypeface(context, fontPath, "Sketchflow");
            break;
        default:
            // Any path other than the Sketchflow one, such as "Default", gets this provider.
            loadedFont = new NamedTypeface("Default", "Default", null, 0);
            break;
      }
      loadedFonts.add(loadedFont);
    }

    return loadedFont;
  }

  public enum FontType {
    SKETCHFLOW(0, "fonts/sketchflowprint.ttf", "Sketchflow"),
    DEFAULT(1, "Default", "Default");

    /**
     * Persisted id, kept apart from the ordinal; FontPickerDialogFragment saves it, while the grid
     * uses the ordinal.
     */
    private final int typeId;

    private final String fontPath;

    private final String displayName;

    private FontType(int typeId, String fontPath, String displayName) {
      this.fontPath = fontPath;
      this.displayName = displayName;
      this.typeId = typeId;
    }

    public String getFontPath() {
      return this.fontPath;
    }

    public int getTypeId() {
      return this.typeId;
    }

    public static FontType fromTypeId(int typeId) {
      for (FontType fontType : values()) {
        if (fontType.getTypeId() == typeId) {
          return fontType;
        }
      }
      // Unknown ids fall back to SKETCHFLOW; for example, fromTypeId(7) gives SKETCHFLOW and
      // fromTypeId(1) gives DEFAULT.
      return SKETCHFLOW;
    }
  }
}
