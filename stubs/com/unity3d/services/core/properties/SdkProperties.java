// Stand-in for the Unity Ads SDK (not served in this registry): only what this project calls.
package com.unity3d.services.core.properties;

public class SdkProperties {
    public enum InitializationState { NOT_INITIALIZED, INITIALIZING, INITIALIZED_SUCCESSFULLY, INITIALIZED_FAILED }

    private static volatile InitializationState state = InitializationState.NOT_INITIALIZED;

    public static InitializationState getCurrentInitializationState() {
        return state;
    }

    public static void setInitializeState(InitializationState newState) {
        state = newState;
    }
}
