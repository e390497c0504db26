package org.geysermc.geyser.api;

import java.util.UUID;

/**
 * Stand-in for the Geyser API, which is not served: only the members the plug-in calls. Bedrock
 * players carry Floodgate-style UUIDs, whose most significant 64 bits are 0; the stand-in hosts
 * give such a UUID to a player joined with "bedrock".
 */
public final class GeyserApi {
    private static final GeyserApi API = new GeyserApi();

    public static GeyserApi api() {
        return API;
    }

    public boolean isBedrockPlayer(UUID uuid) {
        return uuid.getMostSignificantBits() == 0;
    }
}
