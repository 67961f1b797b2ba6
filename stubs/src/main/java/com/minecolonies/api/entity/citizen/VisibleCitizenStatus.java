// Stand-in for MineColonies' VisibleCitizenStatus: the status icon and text shown above a citizen.
package com.minecolonies.api.entity.citizen;

public class VisibleCitizenStatus {

    private final String translationKey;

    public VisibleCitizenStatus(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() { return translationKey; }
}
