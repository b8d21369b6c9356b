// Stand-in for Play Core in-app updates (not served in this registry): only what this project calls.
// Nothing registers or fires one in this project; only its type is used.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
}
