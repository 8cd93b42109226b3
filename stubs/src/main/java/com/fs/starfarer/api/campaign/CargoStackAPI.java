// Stand-in for the game's CargoStackAPI: a stack of weapons (or of anything else, with no spec).
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.loading.WeaponSpecAPI;

public class CargoStackAPI {
    private final WeaponSpecAPI weaponSpec;
    public final float size;

    public CargoStackAPI(WeaponSpecAPI weaponSpec, float size) {
        this.weaponSpec = weaponSpec;
        this.size = size;
    }

    public boolean isWeaponStack() { return weaponSpec != null; }
    public WeaponSpecAPI getWeaponSpecIfWeapon() { return weaponSpec; }
}
