/*
 * Exposes three static func methods that read game, channel and media from the game info held by
 * ConfigService, looking it up again on every call.
 */
package com.melleria.overseas.func;

import com.melleria.config.ConfigService;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;

/**
 * 游戏基础信息查询
 */
@AFunc
public class GameInfoFunc {

    @AFuncMethod
    public static String getGame() {
        // The game info from ConfigService is dereferenced directly, so it must be available
        // before any of these methods runs.
        return ConfigService.getService().getGameInfo().getGame();
    }

    @AFuncMethod
    public static String getChannel() {
        return ConfigService.getService().getGameInfo().getChannel();
    }

    @AFuncMethod
    public static String getMedia() {
        return ConfigService.getService().getGameInfo().getMedia();
    }
}
