// Stand-in for MineColonies' VisibleCitizenStatus: the status icon and text shown above a citizen.
package com.minecolonies.api.entity.citizen;

public class VisibleCitizenStatus {
    public static final VisibleCitizenStatus WORKING = new VisibleCitizenStatus("com.minecolonies.gui.visiblestatus.working");
    public static final VisibleCitizenStatus SLEEP = new VisibleCitizenStatus("com.minecolonies.gui.visiblestatus.sleeping");

    private final String translationKey;

    public VisibleCitizenStatus(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() { return translationKey; }
}
