/*
 * Agent section of the config. Its agentId becomes GameConfig's media.
 */
package com.melleria.config.entity;

public class AgentConfig {
    private String agentId;

    public String getAgentId() {
        return agentId;
    }
}
