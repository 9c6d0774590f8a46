// Stand-in of React Native's ViewManager: only the type a ReactPackage hands the host (this app has none).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
