/*
 * Callback told when the agent image path is ready.
 */
package com.library.hdfclibrary.interfaces;

public interface AgentImageInterface {
    public void onAgentImagePathRetrieved(String path);
}
