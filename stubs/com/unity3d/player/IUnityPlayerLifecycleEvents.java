// Stand-in for the Unity engine's IUnityPlayerLifecycleEvents (com.unity3d.player): the host's player callbacks.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {

    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
