// Stand-in for Play Core in-app updates (not served in this registry): only what this project calls.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
}
