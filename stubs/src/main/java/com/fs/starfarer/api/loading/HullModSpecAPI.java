// Stand-in for the game's HullModSpecAPI.
package com.fs.starfarer.api.loading;

public class HullModSpecAPI {
    private final String id;

    public HullModSpecAPI(String id) { this.id = id; }

    public String getId() { return id; }
}
