/*
 * Mutable holder for the manifest game settings plus the media value. ConfigService.getGameInfo
 * takes it from ConfigRequest and may then overwrite media. Every field is a plain string with no
 * default, so each one is null until set.
 */
package com.melleria.config.entity;

/**
 * Game settings from the host manifest (ConfigRequest); media is the agent id of the config.
 */
public class GameConfig {
    private String mainactivity;
    private String game;
    private String gameName;
    private String channel;
    /**
     * Kept as text, and nothing here checks it against Android's orientation values.
     */
    private String screenOrientation;
    private String sdkVer;
    private String channels;
    private String defaultLanguage;
    /**
     * Set by ConfigService.getGameInfo from agentConfig.agentId. It stays null until then, or when
     * that section is absent.
     */
    private String media;

    public String getMainactivity() {
        return mainactivity;
    }

    public void setMainactivity(String mainactivity) {
        this.mainactivity = mainactivity;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
