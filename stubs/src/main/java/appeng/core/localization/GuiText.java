// Stand-in for AE2's GuiText: translation keys of AE2's interface texts.
package appeng.core.localization;

public enum GuiText {
    IOBuses;

    public String getTranslationKey() { return "gui.ae2." + name(); }
}
